package com.selrifen.androidar.utils;

import android.location.Location;

import com.google.android.maps.GeoPoint;
import com.selrifen.androidar.data.SceneLocation;

/**
 * Distances between geographic coordinates.
 */
public class DistanceTools
{
	/**
	 * Ground distance in metres from a point (in microdegrees) to a scene location (in degrees),
	 * on the WGS84 ellipsoid.
	 */
	public static double distanceBetweenCoordinates(final GeoPoint from, final SceneLocation to)
	{
		final float[] results = new float[1];
		Location.distanceBetween(from.getLatitudeE6() / 1E6, from.getLongitudeE6() / 1E6,
			to.getLatitude(), to.getLongitude(), results);
		return results[0];
	}
}
