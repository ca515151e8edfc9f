package com.selrifen.androidar.tracking;

/**
 * A source of poses: it starts and stops its sensors and sends every new
 * location or orientation as a TrackerEvent to its listeners.
 */
public interface Tracker {

	/** Starts (or restarts) the sensors. */
	public void resume();

	/** Stops the sensors; no events are sent until resume() is called. */
	public void pause();

	public void addSensorListener(TrackerListener listener);

	public void removeSensorListener(TrackerListener listener);
}
