/*
 * Turns location-service callbacks into GPSListener calls. The constructor fetches the system
 * LocationManager, start() registers the one LocationListener field with the GPS provider, and
 * stop() removes that same instance, which is why it is kept as a field rather than created per
 * call. Only position changes are forwarded; status and provider enable or disable callbacks do
 * nothing.
 */
package com.selrifen.androidar.sensors.gps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;

/**
 * The Location Provider (GPS). Wraps Android's LocationManager and sends each
 * fix as a GPSEvent to its listeners, on the main thread.
 */
public class GPSManager {

	private LocationManager locationManager;

	private ArrayList<GPSListener> positionListeners = new ArrayList<GPSListener>();

	private LocationListener locationListener = new LocationListener() {

		@Override
		public void onLocationChanged(final Location location) {
			// One event object is built per fix and handed to every registered listener in the
			// order they were added.
			final GPSEvent event = new GPSEvent(GPSManager.this, location);
			for (GPSListener listener : positionListeners) {
				listener.updatePosition(event);
			}
		}

		@Override
		public void onStatusChanged(final String provider, final int status, final Bundle extras) {
		}

		@Override
		public void onProviderEnabled(final String provider) {
		}

		@Override
		public void onProviderDisabled(final String provider) {
		}
	};

	public GPSManager(final Context context) {
		this.locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
	}

	public void addPositionListener(final GPSListener listener) {
		this.positionListeners.add(listener);
	}

	/** Requests fixes from the GPS provider. */
	public void start() {
		// Zero minimum time and zero minimum distance ask for every fix the provider produces,
		// with no throttling.
		this.locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
				0, 0, this.locationListener, Looper.getMainLooper());
	}

	/** Stops the fixes. */
	public void stop() {
		this.locationManager.removeUpdates(this.locationListener);
	}
}
