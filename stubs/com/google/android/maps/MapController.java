/*
 * Stand-in for com.google.android.maps.MapController from the old Google Maps add-on for Android (Maps API
 * v1), which no registry serves: moves and zooms its MapView. Only the members that the project calls.
 */
package com.google.android.maps;

public class MapController {

	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void setCenter(GeoPoint point) {
		mapView.setCenter(point);
	}

	/** Zooms in as far as the view still shows the given latitude and longitude spans about the centre. */
	public void zoomToSpan(int latSpanE6, int lonSpanE6) {
		mapView.zoomToSpan(latSpanE6, lonSpanE6);
	}
}
