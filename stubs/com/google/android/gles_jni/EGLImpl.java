/*
 * Stand-in for the device GPU's EGL (com.google.android.gles_jni.EGLImpl, the EGL10 that
 * javax.microedition.khronos.egl.EGLContext.getEGL() returns). The real class binds a native library in its
 * static initialiser, which does not exist on the JVM. Robolectric cannot shadow it, because it never loads
 * javax.* classes (EGLContext among them) into its sandbox, so EGLContext finds this class on the classpath
 * ahead of android-all's. It answers as one OpenGL ES 3.0 display with two frame buffer configurations,
 * hands out contexts and window surfaces as plain handles, and draws nothing. Only the calls of
 * utils/GLTools and of GLSurfaceView's GL thread do anything; the other EGL10 members throw.
 */
package com.google.android.gles_jni;

import java.util.HashSet;
import java.util.Set;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class EGLImpl implements EGL10 {

	private static final int EGL_OPENGL_ES_BIT = 1;
	private static final int EGL_OPENGL_ES2_BIT = 4;
	private static final int EGL_OPENGL_ES3_BIT = 0x40;
	private static final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
	private static final int EGL_DONT_CARE = -1;
	private static final int RENDERABLE_BITS = EGL_OPENGL_ES_BIT | EGL_OPENGL_ES2_BIT | EGL_OPENGL_ES3_BIT;
	private static final int SURFACE_BITS = EGL10.EGL_WINDOW_BIT | EGL10.EGL_PBUFFER_BIT;

	/** A frame buffer configuration: its attributes as EGL key/value pairs. */
	private static final class Config extends EGLConfig {
		final int[] attribs;

		Config(int id, int r, int g, int b, int a, int depth, int stencil) {
			attribs = new int[] { EGL10.EGL_CONFIG_ID, id, EGL10.EGL_RED_SIZE, r, EGL10.EGL_GREEN_SIZE, g,
					EGL10.EGL_BLUE_SIZE, b, EGL10.EGL_ALPHA_SIZE, a, EGL10.EGL_DEPTH_SIZE, depth,
					EGL10.EGL_STENCIL_SIZE, stencil, EGL10.EGL_RENDERABLE_TYPE, RENDERABLE_BITS,
					EGL10.EGL_SURFACE_TYPE, SURFACE_BITS };
		}

		/** The value of an attribute, or null when the configuration has no such attribute. */
		Integer get(int key) {
			for (int i = 0; i < attribs.length; i += 2) {
				if (attribs[i] == key) {
					return attribs[i + 1];
				}
			}
			return null;
		}
	}

	private static final Config[] CONFIGS = { new Config(1, 5, 6, 5, 0, 16, 0), new Config(2, 8, 8, 8, 8, 24, 8) };

	private static final long DISPLAY_HANDLE = 1;

	private boolean initialised = false;
	private int error = EGL10.EGL_SUCCESS;
	private long nextHandle = 1;
	private final Set<EGLContext> contexts = new HashSet<EGLContext>();
	private final Set<EGLSurface> surfaces = new HashSet<EGLSurface>();

	public EGLDisplay eglGetDisplay(Object nativeDisplay) {
		if (nativeDisplay != EGL10.EGL_DEFAULT_DISPLAY) {
			return fail(EGL10.EGL_BAD_PARAMETER, EGL10.EGL_NO_DISPLAY);
		}
		return new EGLDisplayImpl(DISPLAY_HANDLE);
	}

	public boolean eglInitialize(EGLDisplay display, int[] majorMinor) {
		if (!isDisplay(display)) {
			return fail(EGL10.EGL_BAD_DISPLAY, false);
		}
		initialised = true;
		if (majorMinor != null) {
			majorMinor[0] = 1;
			majorMinor[1] = 4;
		}
		return true;
	}

	public boolean eglTerminate(EGLDisplay display) {
		if (!isDisplay(display)) {
			return fail(EGL10.EGL_BAD_DISPLAY, false);
		}
		initialised = false;
		contexts.clear();
		surfaces.clear();
		return true;
	}

	public boolean eglChooseConfig(EGLDisplay display, int[] attribList, EGLConfig[] configs, int configSize,
			int[] numConfig) {
		if (!checkDisplay(display)) {
			return false;
		}
		if (numConfig == null || numConfig.length < 1 || (configs != null && configSize < 0)) {
			return fail(EGL10.EGL_BAD_PARAMETER, false);
		}
		int found = 0;
		for (Config config : CONFIGS) {
			Boolean matches = matches(config, attribList);
			if (matches == null) {
				return fail(EGL10.EGL_BAD_ATTRIBUTE, false);
			}
			if (matches) {
				if (configs != null && found < Math.min(configSize, configs.length)) {
					configs[found] = config;
				}
				found++;
			}
		}
		numConfig[0] = configs == null ? found : Math.min(found, Math.min(configSize, configs.length));
		return true;
	}

	public boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value) {
		if (!checkDisplay(display)) {
			return false;
		}
		if (!(config instanceof Config)) {
			return fail(EGL10.EGL_BAD_CONFIG, false);
		}
		Integer v = ((Config) config).get(attribute);
		// Only the listed attributes exist here: EGL_SAMPLES, for example, gives
		// EGL_BAD_ATTRIBUTE, though real EGL reports it for every configuration.
		if (v == null) {
			return fail(EGL10.EGL_BAD_ATTRIBUTE, false);
		}
		value[0] = v;
		return true;
	}

	public EGLContext eglCreateContext(EGLDisplay display, EGLConfig config, EGLContext shareContext,
			int[] attribList) {
		if (!checkDisplay(display)) {
			return EGL10.EGL_NO_CONTEXT;
		}
		if (!(config instanceof Config)) {
			return fail(EGL10.EGL_BAD_CONFIG, EGL10.EGL_NO_CONTEXT);
		}
		int clientVersion = 1;
		for (int i = 0; attribList != null && i < attribList.length && attribList[i] != EGL10.EGL_NONE; i += 2) {
			if (attribList[i] != EGL_CONTEXT_CLIENT_VERSION) {
				return fail(EGL10.EGL_BAD_ATTRIBUTE, EGL10.EGL_NO_CONTEXT);
			}
			clientVersion = attribList[i + 1];
		}
		int needed = clientVersion == 1 ? EGL_OPENGL_ES_BIT : clientVersion == 2 ? EGL_OPENGL_ES2_BIT
				: clientVersion == 3 ? EGL_OPENGL_ES3_BIT : 0;
		if ((((Config) config).get(EGL10.EGL_RENDERABLE_TYPE) & needed) == 0) {
			return fail(EGL10.EGL_BAD_CONFIG, EGL10.EGL_NO_CONTEXT);
		}
		EGLContext context = new EGLContextImpl(nextHandle++);
		contexts.add(context);
		return context;
	}

	public EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object nativeWindow,
			int[] attribList) {
		if (!checkDisplay(display)) {
			return EGL10.EGL_NO_SURFACE;
		}
		if (!(config instanceof Config)) {
			return fail(EGL10.EGL_BAD_CONFIG, EGL10.EGL_NO_SURFACE);
		}
		if (nativeWindow == null) {
			return fail(EGL10.EGL_BAD_NATIVE_WINDOW, EGL10.EGL_NO_SURFACE);
		}
		EGLSurface surface = new EGLSurfaceImpl(nextHandle++);
		surfaces.add(surface);
		return surface;
	}

	public boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read, EGLContext context) {
		if (!checkDisplay(display)) {
			return false;
		}
		// Only checks the arguments; unlike EGL, it records no current context or surface for the
		// thread.
		boolean release = context == EGL10.EGL_NO_CONTEXT;
		if (release != (draw == EGL10.EGL_NO_SURFACE) || release != (read == EGL10.EGL_NO_SURFACE)) {
			return fail(EGL10.EGL_BAD_MATCH, false);
		}
		if (!release && !contexts.contains(context)) {
			return fail(EGL10.EGL_BAD_CONTEXT, false);
		}
		if (!release && (!surfaces.contains(draw) || !surfaces.contains(read))) {
			return fail(EGL10.EGL_BAD_SURFACE, false);
		}
		return true;
	}

	/** Nothing is drawn, so there is nothing to show. */
	public boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) {
		if (!checkDisplay(display)) {
			return false;
		}
		return surfaces.contains(surface) || fail(EGL10.EGL_BAD_SURFACE, false);
	}

	public boolean eglDestroySurface(EGLDisplay display, EGLSurface surface) {
		if (!checkDisplay(display)) {
			return false;
		}
		return surfaces.remove(surface) || fail(EGL10.EGL_BAD_SURFACE, false);
	}

	public boolean eglDestroyContext(EGLDisplay display, EGLContext context) {
		if (!checkDisplay(display)) {
			return false;
		}
		// Removes the context at once even if it is current, where EGL defers destroying a current
		// context until it is released.
		return contexts.remove(context) || fail(EGL10.EGL_BAD_CONTEXT, false);
	}

	/** Returns the last error and resets it, as EGL does. */
	public int eglGetError() {
		int last = error;
		error = EGL10.EGL_SUCCESS;
		return last;
	}

	/**
	 * Whether a configuration satisfies an attribute list: sizes are minimums, type masks must all be
	 * present, and the configuration id must be equal. Null means the list holds an unknown attribute
	 * or mask bit.
	 */
	private static Boolean matches(Config config, int[] attribList) {
		boolean ok = true;
		for (int i = 0; attribList != null && i < attribList.length && attribList[i] != EGL10.EGL_NONE; i += 2) {
			int key = attribList[i];
			int wanted = attribList[i + 1];
			Integer has = config.get(key);
			// Any attribute the configuration does not list counts as unknown, so naming a
			// standard one such as EGL_SAMPLES or EGL_BUFFER_SIZE fails the whole call with
			// EGL_BAD_ATTRIBUTE, unlike real EGL, which accepts them.
			if (has == null) {
				return null;
			}
			if (wanted == EGL_DONT_CARE) {
				continue;
			}
			if (key == EGL10.EGL_RENDERABLE_TYPE || key == EGL10.EGL_SURFACE_TYPE) {
				int known = key == EGL10.EGL_RENDERABLE_TYPE ? RENDERABLE_BITS : SURFACE_BITS;
				if ((wanted & ~known) != 0) {
					return null;
				}
				ok &= (has & wanted) == wanted;
			} else if (key == EGL10.EGL_CONFIG_ID) {
				ok &= has == wanted;
			} else {
				ok &= has >= wanted;
			}
		}
		return ok;
	}

	private boolean checkDisplay(EGLDisplay display) {
		if (!isDisplay(display)) {
			return fail(EGL10.EGL_BAD_DISPLAY, false);
		}
		return initialised || fail(EGL10.EGL_NOT_INITIALIZED, false);
	}

	private static boolean isDisplay(EGLDisplay display) {
		return new EGLDisplayImpl(DISPLAY_HANDLE).equals(display);
	}

	public boolean eglCopyBuffers(EGLDisplay display, EGLSurface surface, Object nativePixmap) {
		throw unsupported();
	}

	public EGLSurface eglCreatePbufferSurface(EGLDisplay display, EGLConfig config, int[] attribList) {
		throw unsupported();
	}

	public EGLSurface eglCreatePixmapSurface(EGLDisplay display, EGLConfig config, Object nativePixmap,
			int[] attribList) {
		throw unsupported();
	}

	public boolean eglGetConfigs(EGLDisplay display, EGLConfig[] configs, int configSize, int[] numConfig) {
		throw unsupported();
	}

	public EGLContext eglGetCurrentContext() {
		throw unsupported();
	}

	public EGLDisplay eglGetCurrentDisplay() {
		throw unsupported();
	}

	public EGLSurface eglGetCurrentSurface(int readdraw) {
		throw unsupported();
	}

	public boolean eglQueryContext(EGLDisplay display, EGLContext context, int attribute, int[] value) {
		throw unsupported();
	}

	public String eglQueryString(EGLDisplay display, int name) {
		throw unsupported();
	}

	public boolean eglQuerySurface(EGLDisplay display, EGLSurface surface, int attribute, int[] value) {
		throw unsupported();
	}

	public boolean eglReleaseThread() {
		throw unsupported();
	}

	public boolean eglWaitGL() {
		throw unsupported();
	}

	public boolean eglWaitNative(int engine, Object bindTarget) {
		throw unsupported();
	}

	private static UnsupportedOperationException unsupported() {
		return new UnsupportedOperationException("not in the EGL stand-in");
	}

	private <T> T fail(int code, T result) {
		error = code;
		return result;
	}
}
