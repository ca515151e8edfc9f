package com.selrifen.androidar.sensors.gps;

/**
 * Receives the fixes of a GPSManager.
 */
public interface GPSListener {

	public void updatePosition(GPSEvent gps_event);
}
