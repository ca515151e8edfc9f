package com.selrifen.androidar.tracking;

/**
 * Receives the poses of a Tracker.
 */
public interface TrackerListener {

	/**
	 * Called for every new location (TrackerEvent.EVENT_SENSOR_LOCATION) or
	 * orientation (TrackerEvent.EVENT_SENSOR_ORIENTATION).
	 * 
	 * @param event
	 *            the new pose
	 */
	public void updatePose(TrackerEvent event);
}
