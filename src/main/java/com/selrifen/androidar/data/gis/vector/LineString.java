package com.selrifen.androidar.data.gis.vector;

import com.google.android.maps.GeoPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * An open polyline through its points, in order.
 */
public class LineString {

	public List<GeoPoint> points = new ArrayList<GeoPoint>();
}
