/*
 * Shows the settings screen from R.xml.preferences and enables the free-duration entry only when
 * the duration list is set to "0". Choosing "0" also opens that entry's dialog immediately. A free
 * duration below the minimum shows a warning toast but is still accepted. clickOnColor handles
 * taps on colour swatches.
 */
package org.rensanor.netlab.liquidhourglass;

import android.graphics.Color;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;

public class PreferencesActivity extends PreferenceActivity {

	/**
	 * Static, so the last selected swatch is remembered across activity instances.
	 */
	private static View lastView = null;
	SparseArray<String> map;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		addPreferencesFromResource(R.xml.preferences);
		initListeners();
		initVisibility();
	}

	private void initVisibility(){
		Preference dur = findPreference(Preferences.KEY_DURATA_LIBERA);
        String durata = PreferenceManager.getDefaultSharedPreferences(this).getString
        		(Preferences.KEY_DURATA, "0");
                
        dur.setEnabled(Long.parseLong(durata) == 0);
	}
	
	public void initListeners() {

		Preference pref = findPreference(Preferences.KEY_DURATA);
		pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				boolean SelezioneManuale = newValue.equals("0");
				Preference dur = findPreference(Preferences.KEY_DURATA_LIBERA);
				dur.setEnabled(SelezioneManuale);
		        if (SelezioneManuale)
		        	openDurataLibera();

				// Returning true lets the new value be saved.
				return true;
			}
		});

		pref = findPreference(Preferences.KEY_DURATA_LIBERA);
		pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				// Only warns; returning true still accepts the short value.
				if (Long.parseLong((String) newValue) < Preferences.DURATA_MIN_SEC)
					MyUtils.msg(PreferencesActivity.this
							.getString(R.string.txtWarningDurataMin));

				return true;
			}
		});

	}
	
	protected void openDurataLibera() {
		PreferenceScreen screen = (PreferenceScreen) findPreference("Preferenze");
        int pos = findPreference(Preferences.KEY_DURATA_LIBERA).getOrder();
        // Simulates a tap at the entry's order position on the screen keyed "Preferenze", so its
        // dialog opens without user action.
        screen.onItemClick(null, null, pos, 0);
	}

	
	public void clickOnColor(View view){
		try{
			ImageView iv = (ImageView) view;
			// The swatch's tag holds the colour string. A string Color.parseColor cannot read
			// lands in the catch.
			int newColor = Color.parseColor(iv.getTag().toString());
			View vp = (View) iv.getParent();
			// The parsed int is stored on the parent view's tag, where the chosen colour can be
			// read.
			vp.setTag(newColor);
			
			if (lastView != null)
				lastView.setEnabled(true);
			// Disabling the chosen swatch marks it as selected, and the previously chosen one is
			// re-enabled.
			iv.setEnabled(false);
			lastView = iv;
		}
		catch (Exception ex){
			MyUtils.msg("Ops... problem selecting color.");
		}
	}
}
