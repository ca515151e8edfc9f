/*
 * Stand-in for com.google.android.maps.MapActivity from the old Google Maps add-on for Android (Maps API v1),
 * which no registry serves: the Activity that hosts a MapView. Only the members that the project calls.
 */
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {

	/** Tells the map service whether route information is shown; each map screen answers it. */
	protected abstract boolean isRouteDisplayed();
}
