package com.selrifen.androidar.sensors.gps;

import android.location.Location;

import java.util.EventObject;

/**
 * A new position from the location provider. Extends java.util.EventObject.
 */
public class GPSEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	/** the fix in lat/long/alt */
	private Location location;

	public GPSEvent(final Object source, final Location location) {
		super(source);
		this.location = location;
	}

	/**
	 * @return the fix in lat/long/alt
	 */
	public Location getLocation() {
		return this.location;
	}
}
