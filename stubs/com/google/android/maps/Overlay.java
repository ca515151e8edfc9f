/*
 * Stand-in for com.google.android.maps.Overlay from the old Google Maps add-on for Android (Maps API v1),
 * which no registry serves: something drawn over the map. MapView hands each draw and each tap on to its
 * overlays.
 */
package com.google.android.maps;

import android.graphics.Canvas;

public abstract class Overlay {

	/** Draws this overlay on the map's canvas; the stand-in calls it once per frame with shadow false. */
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	/** Called with the geo point under a tap, top overlay first; true stops the hand-on. */
	public boolean onTap(GeoPoint p, MapView mapView) {
		return false;
	}
}
