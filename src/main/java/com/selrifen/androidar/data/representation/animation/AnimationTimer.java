package com.selrifen.androidar.data.representation.animation;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The frame clock of the animations. update() is called once per frame, before the scene graph is
 * traversed: it reads the clock and then calls tick() on every listener, so all animations of a
 * frame see the same time.
 */
public class AnimationTimer {

	private final CopyOnWriteArrayList<AnimationTimerListener> listeners = new CopyOnWriteArrayList<AnimationTimerListener>();
	private final long creationTime;
	private volatile long time;

	public AnimationTimer() {
		this.creationTime = System.nanoTime();
		this.time = 0;
	}

	/**
	 * @return milliseconds from the timer's creation to its last update.
	 */
	public long getTime() {
		return this.time;
	}

	public void addListener(AnimationTimerListener listener) {
		listeners.add(listener);
	}

	/**
	 * Advances the clock to now and tells every listener.
	 */
	public void update() {
		this.time = (System.nanoTime() - this.creationTime) / 1000000L;
		for (AnimationTimerListener listener : listeners)
			listener.tick();
	}
}
