package com.selrifen.androidar.data.representation.animation;

import java.io.Serializable;

/**
 * One value of an animation and the animation time, in milliseconds, at which it is reached.
 */
public class KeyFrame<T> implements Serializable {

	private static final long serialVersionUID = 1L;

	private final T object;
	private final long frameTime;

	public KeyFrame(T object, long frameTime) {
		this.object = object;
		this.frameTime = frameTime;
	}

	public long getFrameTime() {
		return this.frameTime;
	}

	public T getKeyFrameObject() {
		return this.object;
	}
}
