/*
 * Stand-in for com.google.android.maps.GeoPoint from the old Google Maps add-on for Android (Maps API v1),
 * which no registry serves. Only the members that the project calls: an immutable latitude and longitude in
 * integer micro-degrees.
 */
package com.google.android.maps;

public class GeoPoint {

	private final int latitudeE6;
	private final int longitudeE6;

	public GeoPoint(int latitudeE6, int longitudeE6) {
		this.latitudeE6 = latitudeE6;
		this.longitudeE6 = longitudeE6;
	}

	public int getLatitudeE6() {
		return latitudeE6;
	}

	public int getLongitudeE6() {
		return longitudeE6;
	}
}
