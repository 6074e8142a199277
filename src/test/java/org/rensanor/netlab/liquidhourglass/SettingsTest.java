/*
 * Drives PreferencesActivity as reached from the main screen's settings button. openSettings()
 * starts the app and builds the settings activity from the intent MainActivity started for a
 * result. tap() clicks a preference row and returns the newest dialog; choose() and setTime()
 * answer list and number-picker dialogs and run the looper so the value lands in the default
 * shared preferences. The last test returns to MainActivity and checks that duration, colour and
 * alarm sound take effect there.
 */
package org.rensanor.netlab.liquidhourglass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.preference.DialogPreference;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private ActivityController<MainActivity> app;
	private MainActivity main;

	/** Starts the app and opens the settings from its button, as a user would. */
	private PreferencesActivity openSettings() {
		app = App.start();
		main = app.get();
		App.clickButton(main, R.string.settings);
		// Settings are opened for a result, so the intent is taken from that record.
		Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(PreferencesActivity.class, started).setup().get();
	}

	/** Taps the preference with this key in the settings list and returns the dialog it opens. */
	@SuppressWarnings("deprecation")
	private static AlertDialog tap(PreferencesActivity p, String key) {
		ListView list = p.getListView();
		// The preference's order is used as its row position in the list.
		list.performItemClick(null, p.findPreference(key).getOrder(), 0);
		ShadowLooper.idleMainLooper();
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	private static void choose(AlertDialog dialog, int position) {
		dialog.getListView().performItemClick(null, position, 0);
		ShadowLooper.idleMainLooper();
	}

	private static void setTime(Dialog dialog, int h, int m, int s) {
		((NumberPicker) dialog.findViewById(R.id.PickerH)).setValue(h);
		((NumberPicker) dialog.findViewById(R.id.PickerM)).setValue(m);
		((NumberPicker) dialog.findViewById(R.id.PickerS)).setValue(s);
		((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The positive button's handler saves the three picker values; idling lets any posted work
		// finish.
		ShadowLooper.idleMainLooper();
	}

	@SuppressWarnings("deprecation")
	@Test
	public void customDurationEntryEnablesAndOpensItsDialog() {
		PreferencesActivity p = openSettings();
		// The custom duration stays disabled until the duration list picks its custom entry.
		assertFalse(p.findPreference(Preferences.KEY_DURATA_LIBERA).isEnabled());

		// Entry 5 stores "0", which enables the custom duration and opens its dialog straight
		// away.
		choose(tap(p, Preferences.KEY_DURATA), 5);
		assertEquals("0", App.prefs().getString(Preferences.KEY_DURATA, null));
		DialogPreference custom = (DialogPreference) p.findPreference(Preferences.KEY_DURATA_LIBERA);
		assertTrue(custom.isEnabled());
		assertTrue(custom.getDialog().isShowing());
		setTime(custom.getDialog(), 1, 2, 5);
		// 1 h 2 m 5 s is saved in seconds: 3600 + 120 + 5 = 3725.
		assertEquals("3725", App.prefs().getString(Preferences.KEY_DURATA_LIBERA, null));

		choose(tap(p, Preferences.KEY_DURATA), 1);
		// Choosing a fixed duration disables the custom entry again.
		assertFalse(custom.isEnabled());
	}

	@SuppressWarnings("deprecation")
	@Test
	public void customDurationUnderFiveSecondsWarnsAndSavesFive() {
		PreferencesActivity p = openSettings();
		choose(tap(p, Preferences.KEY_DURATA), 5);
		setTime(((DialogPreference) p.findPreference(Preferences.KEY_DURATA_LIBERA)).getDialog(), 0, 0, 3);

		assertEquals(main.getString(R.string.txtWarningDurataMin), ShadowToast.getTextOfLatestToast());
		// 3 s is below the minimum, so a warning shows and 5 is saved instead.
		assertEquals("5", App.prefs().getString(Preferences.KEY_DURATA_LIBERA, null));
	}

	private static boolean checked(ListAdapter rows, int i) {
		// Each row shows its checked state in the radio button ckbox.
		return ((RadioButton) rows.getView(i, null, null).findViewById(R.id.ckbox)).isChecked();
	}

	@Test
	public void colourDialogChecksTheSavedColourAndSavesTheTappedRow() {
		// A colour that is not among ColorValues, so no row matches it.
		App.prefs().edit().putString(Preferences.KEY_LIQUID_COLOR, "#123456").commit();
		PreferencesActivity p = openSettings();
		AlertDialog dialog = tap(p, Preferences.KEY_LIQUID_COLOR);
		ListAdapter rows = dialog.getListView().getAdapter();
		String[] colours = p.getResources().getStringArray(R.array.ColorValues);
		assertEquals(colours.length, rows.getCount());
		assertTrue("unknown colour checks the first row", checked(rows, 0));

		// The row view itself is clicked, not the list item; this saves colours[2] and closes the
		// dialog.
		rows.getView(2, null, dialog.getListView()).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(colours[2], App.prefs().getString(Preferences.KEY_LIQUID_COLOR, null));
		assertFalse(dialog.isShowing());

		// Reopening builds the rows again from the saved colour, so only row 2 is checked.
		rows = tap(p, Preferences.KEY_LIQUID_COLOR).getListView().getAdapter();
		assertTrue(checked(rows, 2));
		assertFalse(checked(rows, 0));
	}

	@Test
	public void savedSettingsApplyBackOnTheMainScreen() {
		PreferencesActivity p = openSettings();
		choose(tap(p, Preferences.KEY_DURATA), 1);
		choose(tap(p, Preferences.KEY_SUONO), 1);
		AlertDialog colours = tap(p, Preferences.KEY_LIQUID_COLOR);
		colours.getListView().getAdapter().getView(1, null, colours.getListView()).performClick();
		// Finishing the settings, then pausing, delivering the result and resuming, follows the
		// order Android uses on return.
		p.finish();

		app.pause();
		// Result code 0 for the intent MainActivity started; the main screen answers with the
		// saved toast.
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), 0, null);
		assertEquals(main.getString(R.string.strSalvato), ShadowToast.getTextOfLatestToast());
		app.resume();
		ShadowLooper.idleMainLooper();

		// Duration entry 1 gives one minute.
		assertEquals("  01:00.0", ((TextView) main.findViewById(R.id.textViewConteggio)).getText().toString());
		RecordingGL gl = new RecordingGL();
		App.renderer(main).onDrawFrame(gl.gl);
		// The new colour shows up as components 0xB0, 0x30 and 0x30 divided by 255 in the next
		// frame.
		assertTrue(gl.calls.contains("glColor4f[" + (0xB0 / 255f) + ", " + (0x30 / 255f) + ", " + (0x30 / 255f) + ", 1.0]"));
		main.findViewById(R.id.ImageButtonPlayPause).performClick();
		// 61 s covers the 60 s duration, and the time-up alarm is the gong chosen as sound entry
		// 1.
		ShadowLooper.idleMainLooper(61, java.util.concurrent.TimeUnit.SECONDS);
		assertTrue(App.sounds().wasResourcePlayed(R.raw.gong));
	}
}
