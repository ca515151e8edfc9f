/*
 * Stand-in for the device's EGL context handle (com.google.android.gles_jni.EGLContextImpl). The real one
 * builds a GLImpl at once, whose static initialiser binds the GPU's native GL library, and EGL10 itself makes
 * one for EGL_NO_CONTEXT. This one hands GLSurfaceView's GL thread a GL10 that draws nothing: every call
 * returns zero, false or null. Part of the EGL stand-in (see EGLImpl.java beside it).
 */
package com.google.android.gles_jni;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;

public class EGLContextImpl extends EGLContext {

	private final long handle;

	private GL gl;

	public EGLContextImpl(long handle) {
		this.handle = handle;
	}

	@Override
	public synchronized GL getGL() {
		if (gl == null) {
			gl = (GL) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
					new InvocationHandler() {
						@Override
						public Object invoke(Object proxy, Method method, Object[] args) {
							if (method.getDeclaringClass() == Object.class) {
								return method.getName().equals("equals") ? proxy == args[0]
										: method.getName().equals("hashCode") ? System.identityHashCode(proxy)
												: "GL10 stand-in";
							}
							Class<?> r = method.getReturnType();
							return r == boolean.class ? Boolean.FALSE : r == int.class ? Integer.valueOf(0)
									: r == float.class ? Float.valueOf(0) : null;
						}
					});
		}
		return gl;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof EGLContextImpl && ((EGLContextImpl) o).handle == handle;
	}

	@Override
	public int hashCode() {
		return Long.hashCode(handle);
	}
}
