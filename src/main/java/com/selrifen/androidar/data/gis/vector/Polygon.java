package com.selrifen.androidar.data.gis.vector;

import com.google.android.maps.GeoPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * A closed ring through its points; the last point joins back to the first.
 */
public class Polygon {

	public List<GeoPoint> points = new ArrayList<GeoPoint>();
}
