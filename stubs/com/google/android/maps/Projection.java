/*
 * Stand-in for com.google.android.maps.Projection from the old Google Maps add-on for Android (Maps API v1),
 * which no registry serves: converts between geo points and the pixels of a MapView.
 */
package com.google.android.maps;

import android.graphics.Point;

public interface Projection {

	/** Writes the view pixel of the geo point into out (a new Point when out is null) and returns it. */
	Point toPixels(GeoPoint in, Point out);

	/** The geo point under the view pixel (x, y). */
	GeoPoint fromPixels(int x, int y);
}
