package org.rensanor.netlab.liquidhourglass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void startBindsServiceAndShowsFullDuration() {
		MainActivity a = App.start().get();

		assertEquals("  00:30.0", ((TextView) a.findViewById(R.id.textViewConteggio)).getText().toString());
		ImageButton playPause = (ImageButton) a.findViewById(R.id.ImageButtonPlayPause);
		assertEquals(R.drawable.play, shadowOf(playPause.getDrawable()).getCreatedFromResId());
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());
		assertTrue(App.service.pref != null && App.service.snd != null);
		LinearLayout main = (LinearLayout) a.findViewById(R.id.LinearLayoutMain);
		assertTrue(main.getChildAt(main.getChildCount() - 1) instanceof AdView);
	}
}
