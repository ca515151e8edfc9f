package com.selrifen.outdoorar.tracking;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.selrifen.androidar.tracking.GPSInertialTracker;
import com.selrifen.androidar.tracking.Tracker;
import com.selrifen.androidar.tracking.TrackerEvent;
import com.selrifen.androidar.tracking.TrackerListener;

import java.util.ArrayList;

/**
 * The tracker that the components hand to the app. It passes on the events of a
 * {@link GPSInertialTracker} on the UI thread and can put a fixed (mock) location in place of the
 * GPS fixes.
 */
public class OASensorManager implements Tracker {

	private final GPSInertialTracker tracker;
	private final Handler uiHandler = new Handler(Looper.getMainLooper());
	private final ArrayList<TrackerListener> listeners = new ArrayList<TrackerListener>();

	/** The latest GPS fix; a fix of accuracy 0 (unknown) until the first one. */
	private Location rawLocation = new Location("");
	private Location mockLocation = null;
	private float[] orientation = { 0, 0, 0, 0 };
	private int screenOrientation = 0;

	public OASensorManager(Context context) {
		tracker = new GPSInertialTracker(context);
		tracker.addSensorListener(new TrackerListener() {
			@Override
			public void updatePose(TrackerEvent event) {
				// The tracker reuses its orientation event, so a copy goes to the UI thread.
				final TrackerEvent copy = new TrackerEvent(event.getSource(),
						event.getOrientation(), event.getPosition(),
						event.getScreenOrientation(), event.getEventType());
				copy.setRotation(event.getQuaternion());
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						onTrackerEvent(copy);
					}
				});
			}
		});
	}

	@Override
	public void resume() {
		tracker.resume();
	}

	@Override
	public void pause() {
		tracker.pause();
	}

	@Override
	public void addSensorListener(TrackerListener listener) {
		listeners.add(listener);
	}

	@Override
	public void removeSensorListener(TrackerListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Called on the UI thread. From now on every event carries the given position, starting with one at once.
	 */
	public void enableMockLocation(double latitude, double longitude) {
		mockLocation = new Location("mock");
		mockLocation.setLatitude(latitude);
		mockLocation.setLongitude(longitude);
		mockLocation.setTime(System.currentTimeMillis());
		fireLocation(mockLocation);
	}

	/**
	 * Called on the UI thread. Goes back to the GPS fixes, firing the latest one at once if there is one.
	 */
	public void disableMockLocation() {
		mockLocation = null;
		if (rawLocation.getTime() != 0)
			fireLocation(rawLocation);
	}

	/**
	 * @return the latest GPS fix, also while a mock location is in use; never null
	 */
	public Location getCurrentRawLocation() {
		return rawLocation;
	}

	private void onTrackerEvent(TrackerEvent event) {
		if (event.getEventType() == TrackerEvent.EVENT_SENSOR_LOCATION) {
			rawLocation = event.getPosition();
		} else {
			orientation = event.getOrientation();
			screenOrientation = event.getScreenOrientation();
		}
		if (mockLocation != null)
			event.setup(event.getSource(), event.getOrientation(), mockLocation,
					event.getScreenOrientation(), event.getEventType());
		fire(event);
	}

	private void fireLocation(Location location) {
		fire(new TrackerEvent(this, orientation, location, screenOrientation,
				TrackerEvent.EVENT_SENSOR_LOCATION));
	}

	private void fire(TrackerEvent event) {
		for (TrackerListener listener : listeners)
			listener.updatePose(event);
	}

	private void runOnUiThread(Runnable runnable) {
		if (Looper.myLooper() == Looper.getMainLooper())
			runnable.run();
		else
			uiHandler.post(runnable);
	}
}
