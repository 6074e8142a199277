/*
 * Loads the control sounds and the selectable alarm sounds into one SoundPool at construction and
 * plays them on demand. Alarm samples are looked up by raw resource ID through map. The control
 * samples' IDs are exposed as public fields.
 */
package org.rensanor.netlab.liquidhourglass;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseIntArray;

public class SoundHelper {

	private SoundPool soundPool;
	public int pause;
	public int play;
	private SparseIntArray map = new SparseIntArray();
	public int timeoutSoundID=0;
	private Context context;

	public int invert;

	public int stop;	
		
	public SoundHelper(Context context) {
		this.context = context;
		// At most three streams can play at once.
		soundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
		pause = soundPool.load(context, R.raw.pause, 1);
		play =	soundPool.load(context, R.raw.play, 1);
		stop =	soundPool.load(context, R.raw.stop, 1);
		invert = soundPool.load(context, R.raw.invert, 1);
		
		map = new SparseIntArray();
		
		add(R.raw.bellring);
		add(R.raw.gong);
		add(R.raw.metalgong);
		add(R.raw.shipbell);
		add(R.raw.siren);
		add(R.raw.dog);
		add(R.raw.scream);
		add(R.raw.ringtone);
	}

	private void add(int resID){
		// Maps each resource ID to the sample ID returned by SoundPool.load.
		map.append(resID, soundPool.load(context, resID, 1));
	}
	
	public void play(int sound) {
		try{
			soundPool.play(sound, 1, 1, 1, 0, 1);	
		}
		catch(Exception ex){
			MyUtils.msg("Problems with the sound.");
		}
	}
	
	public void playID(int resID) {
		try{
			// A resource that was never added gets 0 from SparseIntArray.get, which is not a
			// loaded sample.
			soundPool.play(map.get(resID), 1, 1, 1, 0, 1);	
		}
		catch(Exception ex){
			MyUtils.msg("Problems with the sound.");
		}
	}	
	
	public void playTimeout(){
		try{
			// timeoutSoundID holds a raw resource ID; 0 falls back to the bell ring.
			if (timeoutSoundID != 0)
				playID(timeoutSoundID);
			else
				playID(R.raw.bellring);
		}
		catch(Exception ex){ 
			MyUtils.msg("Problems with the sound.");
		}
	}
}
