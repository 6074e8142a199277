/*
 * A dialog preference that edits a duration in seconds as hours, minutes and seconds, and persists
 * it as a decimal string. Below Honeycomb the dialog uses three text fields; otherwise it uses
 * three NumberPickers. onCreateDialogView finds the widgets, onBindDialogView fills them from
 * lastSec, and onDialogClosed reads them back, asks the change listener, raises the value to the
 * minimum and saves it. onSetInitialValue loads lastSec from the stored or default string.
 */
package org.rensanor.netlab.liquidhourglass;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;

public class TimePreference extends DialogPreference {

	/**
	 * The duration in seconds, the one value shared between the widgets and the persisted string.
	 */
	private long lastSec = 0;
	private NumberPicker pickerH;
	private NumberPicker pickerM;
	private NumberPicker pickerS;
	private EditText txtH;
	private EditText txtM;
	private EditText txtS;
	
	public TimePreference(Context ctxt){
	    this(ctxt, null);
	}
	public TimePreference(Context ctxt, AttributeSet attrs){
	    super(ctxt, attrs);
		initButtons();
	}
	public TimePreference(Context ctxt, AttributeSet attrs, int defStyle){
	    super(ctxt, attrs, defStyle);
		initButtons();
	}

	/**
	 * Splits seconds into parts: 3725 s gives 1 h, 2 min and 5 s.
	 */
	public static int getHour(long sec) {
	    return (int) (sec / 3600);
	}

	public static int getMinute(long sec) {
	    // The modulo keeps minutes in 0–59 once whole hours are removed.
	    return (int) ((sec / 60) % 60);
	}

	public static int getSecond(long s){
	    return (int) (s % 60);
	    }
	
	private void initButtons(){
	    setPositiveButtonText(R.string.btnApplica);
	    setNegativeButtonText(R.string.btnAnnulla);
	}
	@Override
	protected View onCreateDialogView() {
	    LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    // With a null parent and false, the view is not attached here; the dialog adds it.
	    View view = inflater.inflate(R.layout.durata_picker, null, false);
		
	    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){
		    txtH = (EditText) view.findViewById(R.id.txtH);
		    txtM = (EditText) view.findViewById(R.id.txtM);
		    txtS = (EditText) view.findViewById(R.id.txtS);
	    }
	    else
	    	initPickersHoneyComb(view);
	    
	    return view;
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void initPickersHoneyComb(View view) {
	    pickerH = (NumberPicker) view.findViewById(R.id.PickerH);
	    pickerM = (NumberPicker) view.findViewById(R.id.PickerM);
	    pickerS = (NumberPicker) view.findViewById(R.id.PickerS);
	    
        // Hours range 0–48 and minutes and seconds 0–59, so the largest pick is 48·3600 + 59·60 +
        // 59 = 176,399 s.
        pickerH.setMinValue(   0); pickerH.setMaxValue(48);
        pickerM.setMinValue(   0); pickerM.setMaxValue(59);
        pickerS.setMinValue(   0); pickerS.setMaxValue(59);
	}        
	 
	@Override
	protected void onBindDialogView(View v) {
	    super.onBindDialogView(v);

	    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){
		    txtH.setText(""+getHour(lastSec));
		    txtM.setText(""+getMinute(lastSec));
		    txtS.setText(""+getSecond(lastSec));
		    }
	    else 
	    	setPickersHoneyComb();
	}        

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void setPickersHoneyComb() {
	    pickerH.setValue(getHour(lastSec));
	    pickerM.setValue(getMinute(lastSec));
	    pickerS.setValue(getSecond(lastSec)); 
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
	    super.onDialogClosed(positiveResult);

	    if(positiveResult){
	    	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){
			    try{ 
			    	int h = Integer.parseInt(txtH.getText().toString());
				    int m = Integer.parseInt(txtM.getText().toString());
				    int s = Integer.parseInt(txtS.getText().toString());
		
				    // For example, 1, 2 and 5 give 3725. An empty or non-numeric field makes the
				    // whole value 0, which is raised to the minimum if the listener accepts it.
				    lastSec = (h*3600) + (m*60) + s;
			    }
			    catch (Exception e){
			    	lastSec = 0;
			    }
	    	}
	    	else
	    		readPickersValue();
	    
	    	String time=String.valueOf(lastSec);
	        // The listener sees the unclamped value, so it can warn about a too-short duration
	        // before the value is raised.
	        if(callChangeListener(time)){
	            // Values of 0 to 4 seconds are stored as 5.
	            if(lastSec<Preferences.DURATA_MIN_SEC){
	                lastSec=Preferences.DURATA_MIN_SEC;
	                time=String.valueOf(lastSec);
	            }
	            persistString(time);
	            }
	        }
	}
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void readPickersValue(){
        try{ 
            lastSec = pickerH.getValue() * 3600;
            lastSec += (pickerM.getValue() * 60);
            lastSec += (pickerS.getValue());
          
        }
        catch (Exception e){
        	lastSec = 0;
        }
	}

	@Override 
	protected Object onGetDefaultValue(TypedArray a, int index){
	    // Reads the XML default as a string, matching the string form that gets persisted.
	    return a.getString(index);
	}
	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue){
	    try{
	        String time;
	        if(restoreValue){
	            if(defaultValue==null)
	                time=getPersistedString("15");
	            else 
	                time=getPersistedString(defaultValue.toString());
	            } 
	        else 
	            time=defaultValue.toString();
	        lastSec = (Long.parseLong(time));
	        }
	    catch(Exception error){
	    	lastSec = 0;
	    }
	}
}
