/*
 * Reads the timer, sound, colour, screen-on and auto-restart settings from SharedPreferences into
 * fields that start with built-in defaults. Each setting loads in its own try block. A bad value
 * therefore keeps that field's previous value and does not affect the others.
 */
package org.rensanor.netlab.liquidhourglass;

import android.content.SharedPreferences;
import android.graphics.Color;

public class Preferences {
	
	public static final String	KEY_SUONO 			= "Suono";
	public static final String	KEY_DURATA 			= "Durata";
	public static final String	KEY_DURATA_LIBERA 	= "DurataLibera";
	public static final String	KEY_LIQUID_COLOR	= "LiquidColor";
	public static final String	KEY_KEEPSCREENON	= "KeepScreenOn";
	public static final String	KEY_AUTO_RESTART 	= "AutoRestart";
	public static final String	DEFAULT_COLOR 		= "#444493";
	public static final String	DEFAULT_SOUND 		= "bellring";
	public static final long	DURATA_MIN_SEC 		= 5;
	
	private long				_DurataSec			= 30;
	/**
	 * The preset picked from the duration list; 0 selects the free duration stored under
	 * KEY_DURATA_LIBERA.
	 */
	private long				_SelezDurata		= _DurataSec;
	private String				_Suono				= DEFAULT_SOUND;
	private String				_LiquidColor		= DEFAULT_COLOR;
	private boolean				_KeepScreenOn		= true;
	private boolean				_AutoRestart		= false;
	
	Preferences(SharedPreferences sharedpreference) {
		
		load(sharedpreference);
	}
	
	public void load(SharedPreferences sharedpreference) {
		
		//Durata
		try{
			// Values are stored as strings and parsed as longs. A non-numeric value throws and
			// skips the rest of this block, leaving _DurataSec unchanged.
			_SelezDurata = Long.parseLong((sharedpreference.getString
					(KEY_DURATA, String.valueOf(_SelezDurata))));
			
			if (_SelezDurata == 0)
				_DurataSec = Long.parseLong((sharedpreference.getString(
						KEY_DURATA_LIBERA, String.valueOf(_DurataSec))));
			else
				_DurataSec = _SelezDurata;	
			
			// Clamps short durations: a free duration of 3 s becomes 5 s, so getDurataMs returns
			// 5000.
			if (_DurataSec < DURATA_MIN_SEC)
				_DurataSec = DURATA_MIN_SEC;
		
		}catch(Exception ex){}
			
		//Suono
		try{
			_Suono = sharedpreference.getString(KEY_SUONO, _Suono);
		}catch(Exception ex){}
		
		//Colore
		try{
			_LiquidColor =  
					sharedpreference.getString(KEY_LIQUID_COLOR, _LiquidColor);
		}catch(Exception ex){}

		//Screen On
		try{
			_KeepScreenOn =  	
					sharedpreference.getBoolean(KEY_KEEPSCREENON, _KeepScreenOn);
		}catch(Exception ex){}
		
		//AutoRestart
		try{
			_AutoRestart =  
					sharedpreference.getBoolean(KEY_AUTO_RESTART, _AutoRestart);
		}catch(Exception ex){}
		
	}
	
	public int getSelezDurata(){
		return (int) _SelezDurata;
	}
	
	public int getDurataSec(){
		return (int)_DurataSec;
	}

	public long getDurataMs(){
		return _DurataSec * 1000;
	}
	
	public String getSuono(){
		return _Suono;
	}
	
	public void setSuono(String Suono){
		_Suono = Suono;
	}

	public int getLiquidColor(){
		// Parsed on every call; a stored string that Color.parseColor cannot read makes this
		// throw.
		return Color.parseColor(_LiquidColor);
	}
	
	public boolean getKeepScreenOn(){
		return _KeepScreenOn;
	}
	
	public boolean getAutoRestart(){
		return _AutoRestart;
	}
	

}
