/*
 * Builds a GL10 from a dynamic proxy, so renderer code can run with no GL context and tests can
 * read each call back as "name[args]" in order.
 */
package org.rensanor.netlab.liquidhourglass;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/** A GL10 that records each call as "name[args]" and reports maxTextureSize for GL_MAX_TEXTURE_SIZE. */
class RecordingGL {
	final List<String> calls = new ArrayList<>();
	int maxTextureSize = 2048;
	final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class},
			(proxy, method, args) -> {
				// glGetIntegerv(pname, params, offset) gets maxTextureSize written at the given
				// offset, as a driver would.
				if (method.getName().equals("glGetIntegerv") && (int) args[0] == GL10.GL_MAX_TEXTURE_SIZE)
					((int[]) args[1])[(int) args[2]] = maxTextureSize;
				// A method with no arguments gets a null args array, recorded as "[]".
				calls.add(method.getName() + (args == null ? "[]" : Arrays.toString(args)));
				return null;
			});
}
