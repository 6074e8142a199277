/*
 * Checks the first screen after App.start() in portrait and in landscape: the counter shows the
 * full 30 s, the button shows the play image, the service is bound once with its preferences and
 * sound helper ready, and the ad view is placed last. assertShown() requires the counter,
 * hourglass and play/pause button to be laid out with height and visible. The landscape test also
 * presses each button to show it still works.
 */
package org.rensanor.netlab.liquidhourglass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void startBindsServiceAndShowsFullDuration() {
		MainActivity a = App.start().get();

		assertEquals("  00:30.0", ((TextView) a.findViewById(R.id.textViewConteggio)).getText().toString());
		ImageButton playPause = (ImageButton) a.findViewById(R.id.ImageButtonPlayPause);
		assertEquals(R.drawable.play, shadowOf(playPause.getDrawable()).getCreatedFromResId());
		// Exactly one connection, so MainActivity binds the service only once on start.
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());
		assertTrue(App.service.pref != null && App.service.snd != null);
		LinearLayout main = (LinearLayout) a.findViewById(R.id.LinearLayoutMain);
		// In portrait the ad view closes the main layout; in landscape it closes the hourglass
		// layout instead.
		assertTrue(main.getChildAt(main.getChildCount() - 1) instanceof AdView);
		assertShown(a);
	}

	@Test
	@Config(qualifiers = "land")
	public void startInLandscapeLaysTheCounterAndWorkingButtonsOverTheHourglass() {
		MainActivity a = App.start().get();

		LinearLayout clessidra = (LinearLayout) a.findViewById(R.id.LinearLayoutClessidra);
		assertTrue(clessidra.getChildAt(clessidra.getChildCount() - 1) instanceof AdView);
		assertShown(a);
		a.findViewById(R.id.ImageButtonPlayPause).performClick();
		assertTrue(App.service.isRunning);
		App.clickButton(a, R.string.stop);
		assertFalse(App.service.isRunning || App.service.isPaused);
		App.clickButton(a, R.string.settings);
		// Each button starts its own activity, read back from the launch queue in order.
		assertEquals(PreferencesActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		App.clickButton(a, R.string.about);
		assertEquals(AboutActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	/** The counter, the hourglass and the play/pause button are laid out with some height and shown. */
	private static void assertShown(MainActivity a) {
		// Height above 0 shows the view was laid out; isShown() needs it and its ancestors visible
		// and attached. The message gives the size on failure.
		for (View v : new View[] { a.findViewById(R.id.textViewConteggio), App.hourglass(a), a.findViewById(R.id.ImageButtonPlayPause) })
			assertTrue(v + " " + v.getWidth() + "x" + v.getHeight(), v.getHeight() > 0 && v.isShown());
	}
}
