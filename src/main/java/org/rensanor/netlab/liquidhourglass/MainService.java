/*
 * Runs the hourglass countdown in a bound, sticky Android service, so the timer keeps going while
 * clients come and go. A client binds, gets the service through HourglassBinder, registers with
 * setServiceClient, and drives it with play followed by startTimer, then pause, stop and invert.
 * Each CountDownTimer tick writes msRemaining, tells the client and refreshes the ongoing
 * notification. At the end the client is told, or with no client the timeout sound plays. The
 * isRunning and isPaused flags, together with msRemaining, decide where the next run starts.
 */
package org.rensanor.netlab.liquidhourglass;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

public class MainService extends Service {

	/**
	 * Neither snd nor pref is assigned in this class. pref must be set before initState, play,
	 * stop, invert or getPercent, and snd before a finish with no client.
	 */
	public SoundHelper snd;
	public Preferences pref;
	private NotificationCompat.Builder notifyBuilder = null;
	private NotificationManager mNotificationManager = null ;
	private final Binder mBinder = new HourglassBinder();
	private CountDownTimer _Timer = null;
	private IHourglassServiceClient mClient;
	public boolean isRunning = false;
	public boolean isPaused = false;
	/**
	 * -1 means not yet initialised; initState replaces it with the full duration.
	 */
	public long msRemaining = -1;

	public interface IHourglassServiceClient{
		public void onTimeUpdate();
		public void onTimeFinish();
	}
	
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }	
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service after it has been killed for
		// memory.
		return START_STICKY;
	}

	public class HourglassBinder extends Binder {
		public MainService getService() {
			return MainService.this; // we return ourselves
		}
	}
	
	public void setServiceClient(IHourglassServiceClient client){
		mClient = client;
	}

	/**
	 * Built once and then reused. updateNotify does nothing until this has run, so tick text only
	 * appears after startNotifications.
	 */
	private void initNotifyBuilder(){
		if (notifyBuilder == null){
			CharSequence contentTitle = getString(R.string.app_name);
			notifyBuilder = new NotificationCompat.Builder(this)
				.setContentTitle(contentTitle)
				.setSmallIcon(R.drawable.ic_notify_hourglass);
	
			Intent notificationIntent = new Intent(this, MainActivity.class);
			notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP );
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
			notifyBuilder.setContentIntent(contentIntent);
			mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		}		
	}

	public static final int NOTIFY_ID = 1;

	public void startNotifications(){
		initNotifyBuilder();
		Notification n = notifyBuilder.build();
		mNotificationManager.notify(NOTIFY_ID, n);
		
		// Uses the same NOTIFY_ID as the posted notification, so updateNotify replaces the
		// foreground notification in place.
		startForeground(NOTIFY_ID, n);
	}
	
	public void hideNotifications(){
		// Passing true also removes the notification, not just the foreground state.
		stopForeground(true);
	}
	
	/**
	 * After a pause the run resumes from msRemaining; otherwise it starts from the full configured
	 * duration.
	 */
	private long getDurataIniziale(){
		return isPaused ? msRemaining : pref.getDurataMs();
	}

	public void initState(){

		if (msRemaining == -1){
			msRemaining = pref.getDurataMs();
		}
	}
	
	/**
	 * play must have created _Timer before this is called.
	 */
	public void startTimer() {
		_Timer.start();
		startNotifications();
	}
	
	
	public void pause() {
		if (_Timer != null)
			_Timer.cancel();
		isRunning = false;
		isPaused = true;
		
		hideNotifications();		
	}
	
	public float getPercent(){
		// Fraction of time left: 12,000 of 30,000 ms gives 0.4.
		return (float) msRemaining / pref.getDurataMs();
	}
		
	public void updateNotify(String text){
		if (notifyBuilder != null){
			notifyBuilder.setContentText(text);
			Notification n = notifyBuilder.build();
			mNotificationManager.notify(NOTIFY_ID, n);
		}		
	}
	
	public void play(){
		long durataMS = getDurataIniziale();
	
		isRunning = true;
		isPaused = false;
		// Creates the timer without starting it; startTimer starts it. Ticks arrive every 100 ms.
		_Timer = new HourglassTimer(durataMS, 100);
	}

	public void stop(){
		if (_Timer != null){
			_Timer.cancel();
		}
		isRunning = false;
		isPaused = false;
		// isPaused was just cleared, so this resets to the full duration.
		msRemaining = getDurataIniziale();
		
		hideNotifications();
	}
	
	public void invert(){
		if (_Timer != null){
			_Timer.cancel();
		}
		// Swaps remaining and elapsed time: with 30,000 ms total and 12,000 left, 18,000 remain.
		// When paused or stopped only msRemaining changes, and resuming from a pause picks it up
		// through getDurataIniziale.
		msRemaining = pref.getDurataMs() - msRemaining ;
		
		if (isRunning){
			_Timer = new HourglassTimer(msRemaining, 100);
			_Timer.start();				
		}
	}
		
	private class HourglassTimer extends CountDownTimer{
        public HourglassTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }
        @Override
        public void onTick(long millisRemaining) {
        	msRemaining = millisRemaining;
        	if (mClient != null)
        		mClient.onTimeUpdate();
        	updateNotify(MyUtils.getStringCounter(millisRemaining));
        }
        @Override
        public void onFinish() {
			isRunning = false;
			isPaused = false;
			// isPaused is false here, so msRemaining goes back to the full duration, ready for the
			// next run.
			msRemaining = getDurataIniziale();
			
			// With no client registered, the service plays the timeout sound itself.
			if (mClient == null)
				snd.playTimeout();
			else mClient.onTimeFinish();
			
			updateNotify(getString(R.string.strTimeout));
        }
    }	
}
