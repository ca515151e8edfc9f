package com.selrifen.androidar.data.gis.vector;

import com.google.android.maps.GeoPoint;

/**
 * A map point drawn in its own colour.
 */
public class ColourPoint {

	public GeoPoint point;

	/** ARGB colour, as android.graphics.Color gives it. */
	public int colour;

	public ColourPoint(GeoPoint point, int colour) {
		this.point = point;
		this.colour = colour;
	}
}
