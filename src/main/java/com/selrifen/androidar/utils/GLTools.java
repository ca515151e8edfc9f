/*
 * Probes EGL for a matching config and context to choose which GL variant rendering should use,
 * and returns one of Node's platform constants. When the EGL classes cannot be loaded, it returns
 * the desktop GL3 constant. A second method chooses between desktop GL3 and GLES2.0 from the
 * profile of a JOGL context.
 */
package com.selrifen.androidar.utils;

import android.os.Build;

import com.selrifen.androidar.data.representation.graph.Node;

import javax.media.opengl.GL;
import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

public class GLTools {

	/**
	 * Returns GLES30 only when SDK_INT is above 17, a config matches, and a context created with
	 * client version glVersion (3) is neither null nor EGL_NO_CONTEXT. Otherwise it returns
	 * GLES20, or desktop GL3 if an EGL class is missing.
	 */
	public static int getGLVersion() {
		int ret;
		try {
			EGL10 egl = (EGL10) EGLContext.getEGL();
			EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);

			int[] version = new int[2];
			egl.eglInitialize(display, version);

			int EGL_OPENGL_ES2_BIT = 4;
			int EGL_CONTEXT_CLIENT_VERSION = 12440;
			int glVersion = 3;

			// RGB565 config; index 7 holds the renderable type
			int[] configAttribs = {
					EGL10.EGL_RED_SIZE, 5,
					EGL10.EGL_GREEN_SIZE, 6,
					EGL10.EGL_BLUE_SIZE, 5,
					EGL10.EGL_RENDERABLE_TYPE, 0x40, // EGL_OPENGL_ES3_BIT_KHR
					EGL10.EGL_NONE
			};

			EGLConfig[] configs = new EGLConfig[64];
			int[] numConfig = new int[1];
			egl.eglChooseConfig(display, configAttribs, configs, 10, numConfig);

			// With no matching config, the result is GLES20 and no context is attempted.
			if (numConfig[0] > 0) {
				ret = Node.NODE_ANDROID_GLES20;
				if (Build.VERSION.SDK_INT > 17) {
					configAttribs[7] = 0x40;

					int[] attrib_list = {
							EGL_CONTEXT_CLIENT_VERSION, glVersion, EGL10.EGL_NONE
					};

					try {
						EGLContext ctx = egl.eglCreateContext(display, configs[0],
								EGL10.EGL_NO_CONTEXT, attrib_list);
						if (ctx != null && ctx != EGL10.EGL_NO_CONTEXT) {
							ret = Node.NODE_ANDROID_GLES30;
						} else {
							ret = Node.NODE_ANDROID_GLES20;
							// Index 7 holds the renderable type, so setting it to the ES2 bit
							// reruns the config choice for an ES2 context.
							configAttribs[7] = EGL_OPENGL_ES2_BIT;
							egl.eglChooseConfig(display, configAttribs, configs, 10, numConfig);
							attrib_list[0] = EGL_OPENGL_ES2_BIT;
							attrib_list[1] = 2;
							egl.eglCreateContext(display, configs[0],
									EGL10.EGL_NO_CONTEXT, attrib_list);
						}
					} catch (Exception e) {
						e.printStackTrace();
						configAttribs[7] = EGL_OPENGL_ES2_BIT;
						ret = Node.NODE_ANDROID_GLES20;
						egl.eglChooseConfig(display, configAttribs, configs, 10, numConfig);
						attrib_list[0] = EGL_OPENGL_ES2_BIT;
						attrib_list[1] = 2;
						egl.eglCreateContext(display, configs[0],
								EGL10.EGL_NO_CONTEXT, attrib_list);
					}
				}
			} else {
				ret = Node.NODE_ANDROID_GLES20;
			}

			// Runs whenever no exception escapes, so the display is released before returning.
			egl.eglTerminate(display);
		} catch (NoClassDefFoundError e) {
			// Thrown when the EGL classes are absent, which is taken to mean a desktop build.
			ret = Node.NODE_DESKTOP_GL3;
		}

		return ret;
	}

	public static int getGLDesktopVerions(final GL context) {
		int ret;

		// Any profile that is not GL3 is treated as GLES2.0, and the choice is logged.
		if (context.getGLProfile().isGL3()) {
			ret = Node.NODE_DESKTOP_GL3;
			Node.logNotification("GLTools", "Using Desktop GL3\n");
		} else {
			ret = Node.NODE_DESKTOP_GLES20;
			Node.logNotification("GLTools", "Using Desktop GLES2.0\n");
		}

		return ret;
	}
}
