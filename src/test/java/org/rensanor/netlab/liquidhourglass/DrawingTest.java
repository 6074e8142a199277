/*
 * Checks the OpenGL hourglass by running ClessidraRenderer against a RecordingGL and reading back
 * its list of calls. drawn() turns one frame's calls into a sequence of shape names, surface()
 * gives the renderer of a started app a 320x480 surface, and frame() sets level and running state
 * and draws once. Further tests cover which texture resource is chosen for a screen size and GL
 * limit, and glClessidra's curve from time to liquid height.
 */
package org.rensanor.netlab.liquidhourglass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.microedition.khronos.opengles.GL10;

@RunWith(RobolectricTestRunner.class)
public class DrawingTest {

	/**
	 * Finds the lim= field that a java.nio Buffer prints in its toString; for a vertex array this
	 * is its length.
	 */
	private static final Pattern LIMIT = Pattern.compile("glVertexPointer.*lim=(\\d+)");

	/** The shapes a frame drew, in order, told apart by the size of their vertex arrays. */
	private static String drawn(RecordingGL gl) {
		StringBuilder shapes = new StringBuilder();
		String vertices = "";
		// Each glDraw call is labelled by the limit of the last vertex pointer before it: "lim=14"
		// then a draw appends "lower ", and an unknown size appends "?".
		for (String call : gl.calls) {
			Matcher m = LIMIT.matcher(call);
			if (m.find())
				vertices = m.group(1);
			else if (call.startsWith("glDraw"))
				shapes.append(vertices.equals("14") ? "lower " : vertices.equals("12") ? "upper "
						: vertices.equals("44") ? "stream " : vertices.equals("8") ? "frame" : "?");
		}
		return shapes.toString();
	}

	private static String frame(ClessidraRenderer renderer, float level, boolean running) {
		RecordingGL gl = new RecordingGL();
		renderer.setPercTime(level);
		renderer.set_isMoving(running);
		renderer.onDrawFrame(gl.gl);
		return drawn(gl);
	}

	/** The renderer of the app's hourglass view, driven as GLSurfaceView would drive it. */
	private static ClessidraRenderer surface(RecordingGL gl) {
		ClessidraRenderer renderer = App.renderer(App.start().get());
		renderer.onSurfaceCreated(gl.gl, null);
		// 320x480 passed as GLSurfaceView would after creating the surface, before any frame is
		// drawn.
		renderer.onSurfaceChanged(gl.gl, 320, 480);
		return renderer;
	}

	@Test
	public void rendererDrawsLiquidStreamAndFrameOfTheAppsHourglass() {
		RecordingGL gl = new RecordingGL();
		ClessidraRenderer renderer = surface(gl);
		renderer.setRotation(40);
		renderer.set_isMoving(true);
		renderer.setPercTime(0.5f);
		// Setup calls are dropped so only the frame's own calls are checked.
		gl.calls.clear();
		renderer.onDrawFrame(gl.gl);

		assertEquals("lower upper stream frame", drawn(gl));
		// A 40-degree turn about the z axis.
		assertTrue(gl.calls.contains("glRotatef[40.0, 0.0, 0.0, 1.0]"));
		// The colour components 0x44, 0x44 and 0x93, each divided by 255 into the 0–1 range
		// glColor4f takes.
		assertTrue(gl.calls.contains("glColor4f[" + 0x44 / 255f + ", " + 0x44 / 255f + ", " + 0x93 / 255f + ", 1.0]"));
		// Texture 0 is bound only after the colour is set back to white.
		assertTrue(gl.calls.indexOf("glBindTexture[3553, 0]") > gl.calls.indexOf("glColor4f[1.0, 1.0, 1.0, 1.0]"));
		assertTrue(gl.calls.get(gl.calls.size() - 2).startsWith("glDrawArrays"));
	}

	@Test
	public void eachBulbIsDrawnOnlyWithLiquidAndTheStreamOnlyWhileRunning() {
		ClessidraRenderer renderer = surface(new RecordingGL());
		// Full and idle: only the upper bulb holds liquid and no stream falls.
		assertEquals("upper frame", frame(renderer, 1, false));
		assertEquals("upper stream frame", frame(renderer, 1, true));
		// Empty: only the lower bulb, and no stream even while running.
		assertEquals("lower frame", frame(renderer, 0, true));
		assertEquals("lower upper frame", frame(renderer, 0.3f, false));
	}

	private static int texture(int screen, int glMax) {
		ClessidraRenderer renderer = new ClessidraRenderer();
		// Set directly so getHourglassRes sees this screen size; e.g. 2000 with a GL limit of 512
		// still picks the 512 texture.
		renderer.screenMaxSize = screen;
		RecordingGL gl = new RecordingGL();
		gl.maxTextureSize = glMax;
		// getHourglassRes is private, so it is called by reflection with the recording GL as its
		// argument.
		return ReflectionHelpers.callInstanceMethod(renderer, "getHourglassRes", ClassParameter.from(GL10.class, gl.gl));
	}

	@Test
	public void textureSizeFollowsTheScreenAndTheGLLimitAndDecodes() {
		assertEquals(R.drawable.clessidra1024, texture(800, 2048));
		assertEquals(R.drawable.clessidra512, texture(480, 2048));
		assertEquals(R.drawable.clessidra512, texture(2000, 512));
		assertEquals(R.drawable.clessidra256, texture(120, 2048));

		MainActivity a = App.start().get();
		for (int id : new int[] {R.drawable.clessidra256, R.drawable.clessidra512, R.drawable.clessidra1024}) {
			Bitmap b = BitmapFactory.decodeResource(a.getResources(), id);
			// Each texture decodes square with a power-of-two side: exactly one bit set in the
			// width.
			assertTrue(b.getWidth() == b.getHeight() && Integer.bitCount(b.getWidth()) == 1);
		}
	}

	@Test
	public void timeToHeightIsASquareRootUpTo0_8ThenALineTo1() {
		glClessidra c = new glClessidra();
		// timeToH(0.25) = sqrt(0.25) = 0.5 on the square-root part.
		assertEquals(0.5f, c.timeToH(0.25f), 1e-6);
		assertEquals(1f, c.timeToH(1f), 1e-6);
		// The two parts join at 0.8 with no jump, to within 1e-3.
		assertEquals(c.timeToH(0.8f), c.timeToH(0.8001f), 1e-3);
		assertEquals(Math.sqrt(0.8), c.timeToH(0.8f), 1e-6);
	}
}
