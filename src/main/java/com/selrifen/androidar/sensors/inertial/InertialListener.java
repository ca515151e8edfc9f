package com.selrifen.androidar.sensors.inertial;

/**
 * Receives the orientations of an inertial manager.
 */
public interface InertialListener {

	public void updateOrientation(InertialEvent event);
}
