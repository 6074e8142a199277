/*
 * Drives the countdown through MainActivity and the bound MainService, using Robolectric's main
 * looper as the clock. Taps on the play/pause and stop buttons and gestures on the hourglass (tap,
 * fling, long press, sideways drag) are checked against the counter text, the renderer's level,
 * the button image, sounds played through the service's SoundPool, the notification and the
 * screen-on flag. With no duration saved, a new start shows 00:30.0, so 5 s of running leaves
 * 00:25.0 and a level of 25/30.
 */
package org.rensanor.netlab.liquidhourglass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CountdownTest {

	private static void advance(long ms) {
		// Moves the clock forward and runs every message due in that time, so the service's ticks
		// fire as they would in real time.
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
	}

	private static String counter(MainActivity a) {
		return ((TextView) a.findViewById(R.id.textViewConteggio)).getText().toString();
	}

	private static int buttonImage(MainActivity a) {
		ImageButton b = (ImageButton) a.findViewById(R.id.ImageButtonPlayPause);
		// Drawables can't be compared by resource id, so the shadow tells which resource this one
		// was created from.
		return shadowOf(b.getDrawable()).getCreatedFromResId();
	}

	private static Notification notification() {
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Reads the notification that the service posted under its own id.
		return shadowOf(nm).getNotification(MainService.NOTIFY_ID);
	}

	private static void touch(View v, int action, long downTime, float x, float y) {
		// Every event of one gesture shares the same downTime; the event time is the current
		// uptime, and metaState is 0.
		v.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0));
	}

	/** Drags from (x1, y1) to (x2, y2) in four 10 ms steps and lifts the finger. */
	private static void drag(View v, float x1, float y1, float x2, float y2) {
		long down = SystemClock.uptimeMillis();
		touch(v, MotionEvent.ACTION_DOWN, down, x1, y1);
		// Four equal steps, so drag(glass, 100, 50, 100, 250) moves through y = 100, 150, 200 and
		// 250 with x fixed, taking 40 ms of looper time.
		for (int i = 1; i <= 4; i++) {
			advance(10);
			touch(v, MotionEvent.ACTION_MOVE, down, x1 + (x2 - x1) * i / 4, y1 + (y2 - y1) * i / 4);
		}
		touch(v, MotionEvent.ACTION_UP, down, x2, y2);
	}

	@Test
	public void playAndPauseFollowTheServiceTicks() {
		MainActivity a = App.start().get();
		a.findViewById(R.id.ImageButtonPlayPause).performClick();
		advance(5000);

		assertTrue(App.service.isRunning);
		assertEquals("  00:25.0", counter(a));
		// The level is time left over total time: 25 / 30 ≈ 0.83.
		assertEquals(25f / 30, App.renderer(a).getPercTime(), 0.01);
		assertEquals(R.drawable.pause, buttonImage(a));
		assertTrue(App.sounds().wasResourcePlayed(R.raw.play));
		// The keep-screen-on flag is set while running and, as the pause below shows, cleared on
		// pause.
		assertTrue((a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		Notification n = notification();
		assertEquals("  00:25.0", shadowOf(n).getContentText().toString());
		assertEquals(MainActivity.class.getName(),
				shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

		a.findViewById(R.id.ImageButtonPlayPause).performClick();
		advance(5000);
		// Paused, so 5 more seconds pass and the counter stays at 25.
		assertEquals("  00:25.0", counter(a));
		assertEquals(R.drawable.play, buttonImage(a));
		assertTrue(App.sounds().wasResourcePlayed(R.raw.pause));
		assertTrue((a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) == 0);

		a.findViewById(R.id.ImageButtonPlayPause).performClick();
		advance(2000);
		// Resuming starts again from 25 s, so 2 s later it reads 23.
		assertEquals("  00:23.0", counter(a));
	}

	@Test
	public void gesturesOnTheHourglassPlayPauseAndStop() {
		MainActivity a = App.start().get();
		View glass = App.hourglass(a);
		long down = SystemClock.uptimeMillis();
		touch(glass, MotionEvent.ACTION_DOWN, down, 100, 100);
		// Down and up at the same instant and spot count as a single tap.
		touch(glass, MotionEvent.ACTION_UP, down, 100, 100);
		assertTrue("single tap plays", App.service.isRunning);

		drag(glass, 100, 50, 100, 250);
		assertTrue("downward fling pauses", App.service.isPaused);
		drag(glass, 100, 50, 100, 250);
		assertTrue("downward fling plays again", App.service.isRunning);
		advance(3000);

		drag(glass, 100, 250, 100, 50);
		// An upward fling stops and resets, so after 3 s of running the counter is back at the
		// full 30 s.
		assertFalse("upward fling stops", App.service.isRunning || App.service.isPaused);
		assertEquals("  00:30.0", counter(a));

		a.findViewById(R.id.ImageButtonPlayPause).performClick();
		advance(3000);
		down = SystemClock.uptimeMillis();
		touch(glass, MotionEvent.ACTION_DOWN, down, 100, 100);
		// Holding still for 1000 ms before lifting makes this a long press rather than a tap.
		advance(1000);
		touch(glass, MotionEvent.ACTION_UP, down, 100, 100);
		assertFalse("long press stops", App.service.isRunning);
		assertEquals("  00:30.0", counter(a));
	}

	@Test
	public void gesturesBeforeTheServiceConnectsDoNotCrash() {
		// The service never connects, so every gesture comes while mService is still null.
		Application app = RuntimeEnvironment.getApplication();
		// Binding to MainService now fails, so the activity never receives a service and each
		// gesture handler must cope with that.
		shadowOf(app).declareComponentUnbindable(new ComponentName(app, MainService.class));
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		View glass = App.hourglass(a);
		long down = SystemClock.uptimeMillis();
		touch(glass, MotionEvent.ACTION_DOWN, down, 100, 100);
		advance(1000);
		touch(glass, MotionEvent.ACTION_UP, down, 100, 100);
		drag(glass, 100, 250, 100, 50);
		drag(glass, 250, 100, 150, 100);
		// Nothing started, so the button keeps the play image.
		assertEquals(R.drawable.play, buttonImage(a));
	}

	@Test
	public void stopResetsTheTimeAndAnimatesTheLiquidBackToFull() {
		MainActivity a = App.start().get();
		App.clickButton(a, R.string.stop);
		// Stop on a full hourglass plays no stop sound.
		assertFalse("no stop sound when already full", App.sounds().wasResourcePlayed(R.raw.stop));

		a.findViewById(R.id.ImageButtonPlayPause).performClick();
		advance(6000);
		App.clickButton(a, R.string.stop);
		assertTrue(App.sounds().wasResourcePlayed(R.raw.stop));
		assertEquals(30000, App.service.msRemaining);
		assertEquals("  00:30.0", counter(a));
		assertEquals(R.drawable.play, buttonImage(a));
		// Just after the stop the level is still animating back, and it is full 500 ms later.
		assertTrue(App.renderer(a).getPercTime() < 1);
		advance(500);
		assertEquals(1f, App.renderer(a).getPercTime(), 0);
		advance(3000);
		// Stop does not start a new run, so the counter stays at 30 s.
		assertEquals("  00:30.0", counter(a));
	}

	@Test
	public void turningOverLeavesTotalMinusTimeLeft() {
		MainActivity a = App.start().get();
		a.findViewById(R.id.ImageButtonPlayPause).performClick();
		advance(10000);
		// A sideways drag from x = 250 to x = 150 turns the hourglass: after 10 s, 20 s remain,
		// and turning leaves 30 − 20 = 10 s.
		drag(App.hourglass(a), 250, 100, 150, 100);

		assertEquals("  00:10.0", counter(a));
		assertTrue(App.sounds().wasResourcePlayed(R.raw.invert));
		assertEquals(0f, App.renderer(a).getRotation(), 0);
		advance(4000);
		// The timer keeps running after the turn: 10 − 4 = 6 s.
		assertEquals("  00:06.0", counter(a));

		advance(7000);
		// 7 more seconds use up the 6 left, so the lower bulb holds everything.
		assertEquals(0f, App.renderer(a).getPercTime(), 0);
		drag(App.hourglass(a), 250, 100, 150, 100);
		advance(500);
		assertEquals("empty idle hourglass resets", 1f, App.renderer(a).getPercTime(), 0);
		// Turning an empty, stopped hourglass refills it within 500 ms and shows the full 30 s
		// again.
		assertEquals("  00:30.0", counter(a));
	}

	@Test
	public void timesUpShowsZeroPlaysTheAlarmAndRestartsWhenSet() {
		// Saved before the start so the app reads it from the first run.
		App.prefs().edit().putBoolean(Preferences.KEY_AUTO_RESTART, true).commit();
		MainActivity a = App.start().get();
		a.findViewById(R.id.ImageButtonPlayPause).performClick();
		// 50 ms past the 30 s duration, so the time-up handling has run before the checks.
		advance(30050);

		assertTrue(App.sounds().wasResourcePlayed(R.raw.bellring));
		assertEquals(a.getString(R.string.strTimeout), ShadowToast.getTextOfLatestToast());
		assertTrue("auto restart", App.service.isRunning);
		advance(1000);
		// The restarted run is 1 s in: 29 s left.
		assertEquals("  00:29.0", counter(a));
	}

	@Test
	public void timesUpWithoutAutoRestartStopsAtZero() {
		MainActivity a = App.start().get();
		a.findViewById(R.id.ImageButtonPlayPause).performClick();
		advance(31000);

		assertEquals("  00:00.0", counter(a));
		assertEquals(0f, App.renderer(a).getPercTime(), 0);
		assertFalse(App.service.isRunning);
		assertEquals(R.drawable.play, buttonImage(a));
		// At time up the notification text changes from the time to the timeout message.
		assertEquals(a.getString(R.string.strTimeout), shadowOf(notification()).getContentText().toString());
	}

	@Test
	public void inTheBackgroundTheServicePlaysTheAlarmHandedOver() {
		App.prefs().edit().putString(Preferences.KEY_SUONO, "gong").commit();
		ActivityController<MainActivity> c = App.start();
		c.get().findViewById(R.id.ImageButtonPlayPause).performClick();
		advance(1000);
		// The activity goes to the background with 29 s left; the next 30 s run out there, and the
		// service plays the chosen gong, not the bell.
		c.pause();
		advance(30000);

		assertTrue(App.sounds().wasResourcePlayed(R.raw.gong));
		assertFalse(App.sounds().wasResourcePlayed(R.raw.bellring));
		assertFalse(App.service.isRunning);
	}
}
