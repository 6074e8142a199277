/*
 * Checks the About screen and the feedback prompt that MainActivity shows once the stored
 * "NextSurveyDate" has passed. prompt() moves that date into the past and starts the app again
 * through App.start(), so each call yields a new prompt. answer() taps one list item, runs the
 * queued main-thread work and returns the activity launch the tap caused, or null if there was
 * none. The tests walk the three answers: store, mail and close.
 */
package org.rensanor.netlab.liquidhourglass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AboutAndFeedbackTest {

	/**
	 * 24 * 60 * 60 is computed as an int (86,400), and multiplying by 1000L turns it into a long:
	 * 86,400,000 ms.
	 */
	private static final long DAY = 24 * 60 * 60 * 1000L;
	private MainActivity main;

	/** Starts the app with the survey date passed and returns the prompt it shows. */
	private AlertDialog prompt() {
		// One second in the past, so the start finds the survey due; commit() writes before
		// MainActivity is created and reads the value.
		App.prefs().edit().putLong("NextSurveyDate", System.currentTimeMillis() - 1000).commit();
		main = App.start().get();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private Intent answer(AlertDialog prompt, int item) {
		shadowOf(prompt).clickOnItem(item);
		// Click handlers can post to the main looper, so it is idled before the started activity
		// is read.
		ShadowLooper.idleMainLooper();
		return shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void aboutButtonShowsNameAndVersion() {
		main = App.start().get();
		App.clickButton(main, R.string.about);
		Intent started = shadowOf(main).getNextStartedActivity();
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, started).setup().get();

		View root = about.findViewById(android.R.id.content);
		java.util.ArrayList<View> found = new java.util.ArrayList<>();
		// findViewsWithText appends to the same list, so the counts add up: 1 after the name, then
		// 2 once a view with the version text is found too.
		root.findViewsWithText(found, "Liquid Hourglass", View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, found.size());
		root.findViewsWithText(found, "Version 1.0", View.FIND_VIEWS_WITH_TEXT);
		assertEquals(2, found.size());
	}

	@Test
	public void feedbackPromptComesAfterFourDaysAndOpensTheStore() {
		main = App.start().get();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// A first start with no stored date shows no prompt and schedules it four days ahead; the
		// 60,000 ms delta covers time spent starting.
		assertEquals(System.currentTimeMillis() + 4 * DAY, App.prefs().getLong("NextSurveyDate", 0), 60000);

		AlertDialog prompt = prompt();
		assertEquals(main.getString(R.string.FeedbackQuestion), shadowOf(prompt).getTitle().toString());
		CharSequence[] items = shadowOf(prompt).getItems();
		String[] answers = main.getResources().getStringArray(R.array.FeedbackAnswer);
		assertEquals(3, items.length);
		for (int i = 0; i < 3; i++)
			assertEquals(answers[i], items[i].toString());
		// Showing the prompt pushes the next date 21 days out, so it does not come back on the
		// next start.
		assertEquals(System.currentTimeMillis() + 21 * DAY, App.prefs().getLong("NextSurveyDate", 0), 60000);

		Intent market = answer(prompt, 0);
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=org.rensanor.netlab.liquidhourglass", market.getDataString());
	}

	@Test
	public void secondAnswerMailsSupportThirdOnlyClosesAndNoStoreToasts() {
		Intent chooser = answer(prompt(), 1);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		// The mail subject ends with the app version, 1.0 here.
		assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).endsWith(" v. 1.0"));

		AlertDialog prompt = prompt();
		assertNull(answer(prompt, 2));
		// The third answer starts nothing and dismisses the prompt.
		assertTrue(!prompt.isShowing());

		// With activity checking on, an intent that no installed activity resolves fails to start,
		// so the store answer launches nothing and a toast reports it instead.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		assertNull(answer(prompt(), 0));
		assertEquals(main.getString(R.string.unable_to_show_market), ShadowToast.getTextOfLatestToast());
	}
}
