/*
 * Hosts the hourglass screen: a GL view drawing the liquid, a play/pause button, a countdown text
 * and an ad banner. Timing lives in MainService, which the activity starts if needed and binds in
 * onResume, then unbinds in onPause. While bound, the activity is the service's client, and
 * onTimeUpdate and onTimeFinish drive the renderer's liquid level and the counter. Gestures come
 * from the view's GestureDetector: a tap toggles play/pause, a vertical fling stops or toggles, a
 * long press stops, and a horizontal drag tilts the glass, inverting it on release past 90
 * degrees.
 */
package org.rensanor.netlab.liquidhourglass;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PointF;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.Date;

public class MainActivity extends FragmentActivity implements GestureDetector.OnGestureListener, MainService.IHourglassServiceClient 
{
    static final int SETTINGS_REQUEST = 1;	// The request code for settings
	private AdView mAdView;
    private ClessidraGLSurfaceView mGLView;

    private MainService mService;
	private boolean isBound = false;
    
    @Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);			

        // Runs before initLayout and checkFeedback; msg and the feedback dialog's choices go
        // through MyUtils.
        MyUtils.init(this);

		initLayout();
        checkFeedback();
	}

    /**
     * Starts the service only when no instance is running, then binds. The started state keeps the
     * service alive after onPause unbinds, and BIND_AUTO_CREATE creates it if it is not there.
     */
    public void bindToService()
    {
        Intent intent = new Intent(this, MainService.class);
        if (!HourglassServiceRunning())
        {
            //Start the service
            startService(intent);
        }
        bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }

    //Runs on the same Thread
    private ServiceConnection mConnection = new ServiceConnection()
    {
        // Registers this activity as the service's client and fills in the service's sound helper
        // and preferences if they are missing. It then applies the liquid color and syncs the GUI
        // to whether the timer is running.
        public void onServiceConnected(ComponentName className, IBinder serviceBinder)
        {
            Log.d("MainActivity","service connected");
            // We've bound to MainService, cast the IBinder and get MainService instance
            MainService.HourglassBinder binder = (MainService.HourglassBinder) serviceBinder;
            mService = binder.getService();
            mService.setServiceClient(MainActivity.this);
            isBound = true;

            // These objects are kept on the service and built only when absent, so later binds
            // reuse those made on the first connection.
            if (mService.snd == null)
            {
                //Initialize SoundHelper
                mService.snd = new SoundHelper(MainActivity.this);
            }

            if (mService.pref == null)
            {
                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                mService.pref = new Preferences(sharedPref);
            }

            mGLView.mRenderer.setColor(mService.pref.getLiquidColor());
            // initState runs after pref is set; onTimeUpdate then pulls the current percentage so
            // the liquid matches the timer before the play or pause GUI is chosen.
            mService.initState();

            onTimeUpdate();
            if (!mService.isRunning)
                mService.hideNotifications();
            if (mService.isRunning)
                playGUI();
            else
                pauseGUI();
        }

        public void onServiceDisconnected(ComponentName className)
        {
            isBound = false;
        }
    };

    /**
     * Compares the class name of every running service reported by ActivityManager;
     * Integer.MAX_VALUE lifts the limit on how many are returned.
     */
    private boolean HourglassServiceRunning()
    {
        ActivityManager manager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) 
        {
            if (MainService.class.getName().equals(service.service.getClassName()))
                return true;
        }
        return false;
    }
    private void initLayout()
	{
        setContentView(R.layout.activity_main);

        btnPlayPause = (ImageButton) findViewById(R.id.ImageButtonPlayPause);
        txtConteggio = (TextView) findViewById(R.id.textViewConteggio);

		mGLView = new ClessidraGLSurfaceView(this);
		// The GL view is built in code and inserted first in LinearLayoutClessidra. In portrait it
		// gets zero height with weight 1 so it fills the space the other views leave; in landscape
		// it takes the full size.
		LinearLayout.LayoutParams lp;
		
		//Tra le proprietà delle view c'è anche il weight (0 di default)
		//Corrisponde all'importanza relativa di ciascuna view rispetto alle altre
		if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT) 
		{ 
		    //Portrait: riquadro grande in alto e riquadro piccolo in basso
		    lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f);
		} 
		else 
		{
			//Landscape: riquadro MOLTO PIU' grande del normale con i bottoni sovrapposti
			lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		}
        LinearLayout ll = (LinearLayout) findViewById(R.id.LinearLayoutClessidra);

        //start of ads********************************************************************
        mAdView = new AdView(this);
        mAdView.setAdSize(AdSize.SMART_BANNER);
        mAdView.setAdUnitId("YOUR_AD_UNIT_ID");

        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        // The emulator is registered as a test device, so ads requested there are test ads.
        adRequestBuilder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
        adRequestBuilder.addTestDevice("YOUR_TEST_DEVICE_ID");
        //end of ads**********************************************************************
        
		ll.addView(mGLView, 0, lp);

        //Add the adView
        if (findViewById(R.id.LinearLayoutMain) == null)
            ll.addView(mAdView);
        else
            ((LinearLayout)findViewById(R.id.LinearLayoutMain)).addView(mAdView);

        // The ad is loaded only after the banner is attached, either to LinearLayoutMain when that
        // layout has it or under the GL view otherwise.
        mAdView.loadAd(adRequestBuilder.build());
	}

    private void checkFeedback()
    {
        try
        {
            //Check if have to show the survey layout
            Date today = new Date();
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
            long prefValue = sharedPref.getLong("NextSurveyDate", 0);
            Date nextSurveyDate;
            // A stored 0 means no date has been saved yet. The first date is today plus
            // 1000*60*60*24*4 = 345,600,000 ms, which still fits in an int.
            if (prefValue == 0) // = new Date(0)
                //Prima volta che entra nella survey, ma la deve fare DOPO 4 giorni di utilizzo dell'app
                nextSurveyDate = new Date(today.getTime()  + (1000 * 60 * 60 * 24 * 4)); //dopo 4 giorni dall'installazione
            else
                nextSurveyDate = new Date(prefValue);

            long newPrefValue = nextSurveyDate.getTime();
            if (today.after(nextSurveyDate))
            {
                FeedbackDialogFragment dialog = new FeedbackDialogFragment();
                dialog.show(getSupportFragmentManager(), "FeedbackDialog");
                // 1000*60*60*24*7*3 = 1,814,400,000 ms, below Integer.MAX_VALUE (2,147,483,647),
                // so the int product does not overflow before it is added to the long time.
                newPrefValue = today.getTime()  + (1000 * 60 * 60 * 24 * 7 * 3); //dopo 3 settimane dall'ultima questionario
            }
            // Writes only on the first run, when 0 becomes the four-day date, or after the dialog
            // has been shown; otherwise the stored date stays as it is.
            if (newPrefValue != prefValue)
            {
                // edit preference to make it store the new value
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putLong("NextSurveyDate", newPrefValue);
                editor.commit();
            }
        }
        catch (Exception e) {}
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        //Salva il suono di fine conteggio da suonare
        if (mService != null)
        {
            // With no client set, the service has no activity to call back into while this one is
            // paused.
            mService.setServiceClient(null);
            // The timeout sound id is resolved from preferences here and left on the sound helper,
            // so it is still there after the activity unbinds.
            mService.snd.timeoutSoundID = getTimeoutSoundID();
        }

        //Stop service binding to not receive timerTick events while activity is not visible
        if (mConnection != null)
        {
            unbindService(mConnection);
        }
        isBound = false;

        //Stop OpenGL activity
        mGLView.onPause();

        mAdView.pause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        mGLView.onResume();
        mAdView.resume();

        //Start service binding to receive timerTick events from service if available
        bindToService();
    }

    @Override
    protected void onDestroy()
    {
        mAdView.destroy();
        
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
    	// Any return from settings reloads preferences, whatever resultCode is, and overwrites the
    	// remaining time with the configured duration.
    	if (requestCode == SETTINGS_REQUEST) 
    	{		//SettingsActivity terminated
	    	if (mService != null)
	    	{
	    		mService.pref.load(PreferenceManager.getDefaultSharedPreferences(this));
	    		mService.msRemaining = mService.pref.getDurataMs();
	    		UpdateStringCounter();
	    		msg(R.string.strSalvato);
	    		//Aggiorna il colore del liquido nella clessidra
	        	mGLView.mRenderer.setColor(mService.pref.getLiquidColor());
	    	}
        }
    }
    
    ImageButton btnPlayPause;
    TextView txtConteggio; 

    /**
     * The sound is chosen from the state before the toggle: the pause sound if running, the play
     * sound otherwise. Nothing happens until the service is bound.
     */
    public void playPause(View view) 
    {
        if (mService != null)
        {
            if (mService.isRunning)
            {
                mService.snd.play(mService.snd.pause);
                pause();
            }
            else
            {
                mService.snd.play(mService.snd.play);
                play();
            }
        }
    }

    /**
     * The service switches to playing first, then the GUI follows, and only then does the tick
     * timer start.
     */
    public void play ()
    {
        if (mService != null)
        {
            mService.play();
            playGUI();
            mService.startTimer();
        }
    }

    public void playGUI ()
    {
        keepScreenOn(true);
        btnPlayPause.setImageResource(R.drawable.pause);
        mGLView.mRenderer.set_isMoving(true);
    }

    /**
     * getIdentifier maps the sound name stored in preferences to a raw resource id, and returns 0
     * when no raw resource has that name.
     */
    private int getTimeoutSoundID()
    {
        //Dichiara una variabile Resources per accedere al file audio
        Resources res = getResources();

        String soundResName = mService.pref.getSuono();
        return res.getIdentifier(soundResName, "raw", getPackageName());
    }

    private void playTimeoutSound()
    {
        // A missing resource is ignored, so the rest of onTimeFinish still runs without a sound.
        try
        {
            mService.snd.playID(getTimeoutSoundID());
        }
        catch (Resources.NotFoundException e) {}
    }

    /**
     * Its only caller here, playPause, has already checked that mService is set.
     */
    public void pause() 
    {
        mService.pause();
        pauseGUI();
    }

    public void pauseGUI()
    {
        btnPlayPause.setImageResource(R.drawable.play);
        keepScreenOn(false);
        mGLView.mRenderer.set_isMoving(false);
    }

    private void keepScreenOn(boolean mustKeep)
    {
        // The && short-circuits, so keepScreenOn(false), and thus pauseGUI, never reads mService;
        // keepScreenOn(true) needs mService.pref loaded.
        if (mustKeep && mService.pref.getKeepScreenOn())
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        else
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * The service flips the glass only while a countdown is running or paused, and the liquid is
     * then refreshed. Otherwise, an empty glass (percTime 0, as onTimeFinish sets it) is reset
     * through stop.
     */
    public void invert()
    {
        if (mService != null && (mService.isRunning || mService.isPaused))
        {
            mService.snd.play(mService.snd.invert);
            mService.invert();
            onTimeUpdate();
        }
        else
        {
            if (mGLView.mRenderer.getPercTime () == 0)
                //In questo caso riporta il countdown al valore iniziale
                stop(null);
        }
    }

    public void stop(View view) 
    {
        // The stop sound plays only when the liquid is not already full, so stopping a glass at
        // its start is silent.
        if (mService != null && mGLView.mRenderer.getPercTime () != 1)
            mService.snd.play(mService.snd.stop);
        if (mService != null)
            mService.stop();
        pauseGUI();

        //ridisegna per impostare il messaggio
        UpdateStringCounter();

        //Set liquid to 100%
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            beginStopAnimation();
        else //Direct liquid set
            mGLView.mRenderer.setPercTime(1f);

        mGLView.mRenderer.set_isMoving(false);
    }
    
    /**
     * Stops the countdown only if bound. stopService ends a service only once nothing is bound to
     * it, so unbinding comes first.
     */
    public void shutdownActivity()
    {
        if (isBound)
        {
            mService.stop();
            unbindService(mConnection);
            isBound = false;
        }

        Intent intent = new Intent(this, MainService.class);
        stopService(intent);
        finish();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void beginStopAnimation()
    {
        // With a single value, ObjectAnimator takes its start from getPercTime and animates to 1
        // over 400 ms by calling setPercTime, found through the property name PercTime.
        ObjectAnimator animator = ObjectAnimator.ofFloat(mGLView.mRenderer, "PercTime", 1f);
        animator.setDuration(400); //0.4 seconds
        animator.start();
    }

    private void UpdateStringCounter()
    {
        if (mService != null)
            txtConteggio.setText(MyUtils.getStringCounter(mService.msRemaining));
    }

    /**
     * Shows zero directly instead of reading msRemaining from the service.
     */
    private void UpdateStringCounterToZero()
    {
        txtConteggio.setText(MyUtils.getStringCounter(0));
    }

    //SETTINGS BUTTON
    public void showSettings(View view) 
    {
    	// Do something in response to button
    	Intent intent = new Intent(this, PreferencesActivity.class);

	    //do not provide any optional data, so I will use startActivityForResult(Intent intent, int requestCode) to launch the activity
		startActivityForResult(intent, SETTINGS_REQUEST);	//I will be notified of activity termination in onActivityResult method
	}

    public void showAbout(View view) 
    {
    	// Do something in response to button
    	Intent intent = new Intent(this, AboutActivity.class);
    	
    	startActivity(intent);
	}

    public void msg (int ID) 
    {
    	MyUtils.msg(ID);
    }
    
    public void msg (String text) 
    {
    	MyUtils.msg(text);
    }

	/**
	 * Returning true here lets GestureDetector go on to report scroll, fling and tap events for
	 * this touch.
	 */
	public boolean onDown(MotionEvent e) 
	{
			return true;
	}
	
	/**
	 * A vertical fling counts only above 800 pixels per second and only when its vertical speed is
	 * more than three times its horizontal speed.
	 */
	private static final int SWIPE_THRESHOLD_VELOCITY = 800;  
	private static final float ANGOLO_POSIZIONE_INVERTITA = 90;

	public boolean onFling(MotionEvent from, MotionEvent to, float velocityX, float velocityY) 
	{
		// ClessidraGLSurfaceView also calls onFling(null, null, 0, 0) on every ACTION_UP, so
		// releasing a drag tilted past 90 degrees inverts even without a fling. With zero speeds
		// the vertical branch does nothing, and rotation returns to 0 in every case. For example,
		// dragging left by 1/8 of the width gives 90, which is not above 90, so there is no
		// invert.
		if (Math.abs(mGLView.mRenderer.getRotation()) > ANGOLO_POSIZIONE_INVERTITA)
		{
			invert();
		}
		else
			if (Math.abs(velocityY)>3*Math.abs(velocityX))
			{
					if(velocityY < -SWIPE_THRESHOLD_VELOCITY)
						stop(null);
					//swipe dall'alto verso il basso
					if(velocityY > SWIPE_THRESHOLD_VELOCITY)
						playPause(null);
			}
		
		mGLView.mRenderer.setRotation(0);

		//controllare come fare il bubbling di questo event
		return false;
	}

	public void onLongPress(MotionEvent e) 
	{
		stop(null);
	}

	/**
	 * Angle in radians, between −π/2 and π/2, between the lines from point1 to point2 and from
	 * point1 to pointMid. It uses tan(a−b) = (tan a − tan b)/(1 + tan a·tan b) on the two slopes.
	 */
	public static float angoloTra3Punti(PointF point1, PointF point2,
			PointF pointMid) {
		float angle1xy = (point2.y - point1.y) / (point2.x - point1.x);
		float angle2xy = (pointMid.y - point1.y) / (pointMid.x - point1.x);
		float arctanArg = (angle1xy - angle2xy) / (1 + angle1xy * angle2xy);
		return ((float) Math.atan(arctanArg));
	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2,
			float distanceX, float distanceY) 
	{
		// Measured from the gesture's first down point, so the angle is absolute. Dragging left
		// across half the width gives 720*0.5 = 360 degrees, and dragging right gives negative
		// angles.
		float deltaAngolo = 720 * (e1.getX() - e2.getX()) / mGLView.getWidth(); //+/-720 gradi su tutta la larghezza dello schermo
		// Snaps toward zero to a multiple of 10 because Java's % keeps the sign of the dividend:
		// 137.4 gives 130 and -137.4 gives -130.
		deltaAngolo -= deltaAngolo % 10;
		
		//Settaggio rotazione
		mGLView.mRenderer.setRotation(deltaAngolo);

		return false;
	}

	public void onShowPress(MotionEvent e) 
	{
	}

	public boolean onSingleTapUp(MotionEvent e) 
	{
			playPause(null);
			return true;
	}
	
	

	/* IHourglassServiceClient implementation */
    public void onTimeFinish()
    {
        // The service calls this when the countdown ends. The glass shows empty, the counter shows
        // zero, the timeout sound plays and the screen may turn off again. With auto-restart, play
        // runs again.
        btnPlayPause.setImageResource(R.drawable.play);
        mGLView.mRenderer.setPercTime(0f); 
        UpdateStringCounterToZero(); //ridisegna per impostare il messaggio
        playTimeoutSound();
        keepScreenOn(false);
        msg(R.string.strTimeout);

        //Autorestart
        if (mService.pref.getAutoRestart())
            play();
    }

    /**
     * Called by the service while this activity is its client, and directly after binding and
     * after invert to resync the liquid and the counter.
     */
    public void onTimeUpdate()
    {
    	//imposta il livello del liquido [0=vuoto..1=pieno]
        mGLView.mRenderer.setPercTime(mService.getPercent());
        //counter formatting function
        UpdateStringCounter();
    }

    
}
