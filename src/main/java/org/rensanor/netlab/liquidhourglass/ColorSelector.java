/*
 * Replaces the plain list dialog of a ListPreference with rows of color swatches built by
 * ColorArrayAdapter. When the dialog is prepared, it reads the current value from the default
 * shared preferences and finds its position among the entry values. It passes that index and
 * itself to the adapter, so a tapped row comes back to SetResult.
 */
package org.rensanor.netlab.liquidhourglass;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.widget.ListAdapter;

public class ColorSelector extends ListPreference {

	public ColorSelector(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this.getContext());

		String sColor = prefs.getString(this.getKey(), Preferences.DEFAULT_COLOR);
		// findIndexOfValue returns a negative number for a color that is not an entry; falling
		// back to 0 checks the first row instead.
		int index = findIndexOfValue(sColor);
		if (index < 0)
			index = 0;

		CharSequence[] vals = getEntryValues();
		String[] colors = new String[vals.length];
		for (int i = 0; i < vals.length; i++) 
			colors[i] = vals[i].toString();
				
		// Crea un ListView personalizzato
		ListAdapter listAdapter = new ColorArrayAdapter(getContext(),
				R.layout.color_row, colors, index, this);
		builder.setAdapter(listAdapter, this);

		// Setta il builder
		super.onPrepareDialogBuilder(builder);
	}

	public void SetResult(String value) {
		// The value is stored only if the change listener accepts it, but the dialog is dismissed
		// either way.
		if (callChangeListener(value)) {
			try {
				SharedPreferences.Editor ed = PreferenceManager
						.getDefaultSharedPreferences(getContext()).edit();
				ed.putString(this.getKey(), value);
				ed.commit();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		getDialog().dismiss();
	}
}
