package org.rensanor.netlab.liquidhourglass;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

/** Starts the app as Android would: MainService created and bound, then MainActivity launched. */
class App {
	static MainService service;

	static ActivityController<MainActivity> start() {
		Application app = RuntimeEnvironment.getApplication();
		service = Robolectric.buildService(MainService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, MainService.class), service.onBind(null));
		return Robolectric.buildActivity(MainActivity.class).setup();
	}

	/** Clicks the main screen's button that shows this text, upright or on its side. */
	static void clickButton(MainActivity a, int textId) {
		for (android.view.View v : a.getWindow().getDecorView().getTouchables())
			if (v instanceof android.widget.Button && ((android.widget.Button) v).getText().equals(a.getString(textId)))
				v.performClick();
	}

	/** The SoundPool that the service's SoundHelper plays through. */
	static ShadowSoundPool sounds() {
		return shadowOf((android.media.SoundPool) ReflectionHelpers.getField(service.snd, "soundPool"));
	}

	/** The hourglass view that MainActivity puts first in LinearLayoutClessidra. */
	static ClessidraGLSurfaceView hourglass(MainActivity a) {
		return (ClessidraGLSurfaceView) ((android.view.ViewGroup) a.findViewById(R.id.LinearLayoutClessidra)).getChildAt(0);
	}

	static ClessidraRenderer renderer(MainActivity a) {
		return hourglass(a).mRenderer;
	}

	static android.content.SharedPreferences prefs() {
		return android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}
}
