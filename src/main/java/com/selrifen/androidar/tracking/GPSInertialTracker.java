package com.selrifen.androidar.tracking;

import android.content.Context;
import android.location.Location;
import android.util.Log;
import android.view.WindowManager;

import com.selrifen.androidar.sensors.gps.GPSEvent;
import com.selrifen.androidar.sensors.gps.GPSListener;
import com.selrifen.androidar.sensors.gps.GPSManager;
import com.selrifen.androidar.sensors.inertial.InertialEvent;
import com.selrifen.androidar.sensors.inertial.InertialListener;
import com.selrifen.androidar.sensors.inertial.InertialManager;
import com.selrifen.androidar.sensors.inertial.InertialManagerLegacy;

import java.util.ArrayList;

/**
 * Tracker combining GPS and inertial sensors. It decides whether to use the
 * new inertial manager or the legacy inertial manager. It makes use of the GPS
 * and Inertial Listener and sends its result to the Tracker Listeners.
 */
public class GPSInertialTracker implements Tracker {
	/** The Location Provider (GPS) */
	protected GPSManager gpsManager;
	/** The Inertial Sensor (Accelerometer and Compass) */
	protected InertialManager inertialManager;

	protected InertialManagerLegacy inertialManagerLegacy;
	/** The Listener for use with the GPS Sensor */
	private GPSListener positionListener;
	/** The Listener for use with the Orientation Sensor (Accelerometer) */
	private InertialListener orientationListener;
	/**
	 * List of all classes that are listening to this classes sensor updates.
	 */
	private ArrayList<TrackerListener> sensorListeners;
	private Object[] sensorListenList;
	private Location oldLocation;
	/** Current Screen Orientation */
	private int oldScreenOrientation = 0;
	/** latest Orientation of the Tracker */
	private float[] oldOrientation = { 0, 0, 0, 0 };

	private boolean usingNewInertialManager = false;

	private static boolean ENFORCE_LEGACY_INERTIAL_MANAGER = true;

	/**
	 * Instantiates the Sensor Listener as well as the Sensor Manager. Sets up
	 * the basic data structure to fire the events.
	 * 
	 * @param context
	 *            app context
	 */
	public GPSInertialTracker(final Context context) {
		setup(context);
		this.sensorListeners = new ArrayList<TrackerListener>();
		oldLocation = new Location("");
	}

	/**
	 * If ENFORCE_LEGACY is false, the new inertial manager is tried first for
	 * instances created afterwards. It is true by default.
	 * 
	 * @param status
	 */
	public static void enforceLegacyInertialManager(final boolean status) {
		ENFORCE_LEGACY_INERTIAL_MANAGER = status;
	}

	@Override
	public void resume() {
		gpsManager.start();

		if (usingNewInertialManager) {
			inertialManager.registerListener();
		} else {
			inertialManagerLegacy.registerListener();
		}
	}

	@Override
	public void pause() {
		gpsManager.stop();

		if (usingNewInertialManager) {
			inertialManager.unregisterListener();
		} else {
			inertialManagerLegacy.unRegisterListener();
		}
	}

	@Override
	public void addSensorListener(final TrackerListener listener) {
		this.sensorListeners.add(listener);
		this.sensorListenList = this.sensorListeners.toArray();
	}

	@Override
	public void removeSensorListener(final TrackerListener listener) {
		this.sensorListeners.remove(listener);
		this.sensorListenList = this.sensorListeners.toArray();
	}

	/**
	 * 
	 * @return true if the inertial sensor uses the gyro. The new intertialManager always uses the Gyro,
	 * the legacy inertial manager reports its own state.
	 */
	public boolean usesGyro() {
		return usingNewInertialManager ? true : inertialManagerLegacy.usesGyro();
	}

	public boolean usesAccelerometer() {
		return usingNewInertialManager ? true : inertialManagerLegacy.usesAccelerometer();
	}

	/**
	 * Turns use of geomagnetic declination on or off.
	 * @param state if true, correct for geomagnetic declination. If false, do not use geomagnetic declination.
	 */
	public void useCorrectGeomagneticDeclination(final boolean state) {
		if (usingNewInertialManager) {
			inertialManager.useCorrectGeomagneticDeclination(state);
			} else {
				inertialManagerLegacy.useCorrectGeomagneticDeclination(state);
			}
	}

	public boolean isUsingNewInertialManager() {
		return usingNewInertialManager;
	}

	@SuppressWarnings("unused")
	private void setup(final Context context) {
		// Sensor Listeners
		this.orientationListener = new InertialListener() {
			/**
			 * The Event that is send to the TrackerListener
			 */
			TrackerEvent event = new TrackerEvent(this);

			/**
			 * the update of orientation
			 */
			@Override
			public void updateOrientation(final InertialEvent sensor_event) {
				// Update the Event source and the current orientation
				this.event.setup(this, sensor_event.getOrientation(),
						oldLocation, oldScreenOrientation,
						TrackerEvent.EVENT_SENSOR_ORIENTATION);
				this.event.setRotation(sensor_event.getQuaternion());

				// Fire the Event
				fireSensorEvent(this.event);
				// Store the last event
				oldOrientation = sensor_event.getOrientation();
			}

		};

		this.positionListener = new GPSListener() {

			@Override
			public void updatePosition(final GPSEvent gps_event) {
				// Fire the Event
				fireSensorEvent(new TrackerEvent(this, oldOrientation,
						gps_event.getLocation(), oldScreenOrientation,
						TrackerEvent.EVENT_SENSOR_LOCATION));
				// Store the last event
				oldLocation = gps_event.getLocation();

				// Update the current Location in the compass/gyro to get the
				// magnetic declination.
				if (usingNewInertialManager) {
					if (inertialManager != null) {
						inertialManager.updateGeomagneticDeclination(gps_event.getLocation()
								.getLatitude(),gps_event.getLocation().getLongitude(),
								gps_event.getLocation().getAltitude());
					}
				}else{
					if (inertialManagerLegacy != null) {
						inertialManagerLegacy.updateGeomagneticDeclination(gps_event.getLocation()
								.getLatitude(),gps_event.getLocation().getLongitude(),
								gps_event.getLocation().getAltitude());
					}
				}
			}
		};

		// Sensor Input Settings
		gpsManager = new GPSManager(context);
		gpsManager.addPositionListener(this.positionListener);

		/**
		 * Initialise the inertial manager to be used.
		 * 
		 * If enforceLegacy is active, IntertialManagerLegacy will be used.
		 * Otherwise InertialManager will be tried; if it can be created
		 * InertialManager will be used, otherwise IntertialManagerLegacy will
		 * be created and used.
		 */
		if (!ENFORCE_LEGACY_INERTIAL_MANAGER) {
			try {
				usingNewInertialManager = true;
				this.inertialManager = new InertialManager(context,
						((WindowManager) context
								.getSystemService(Context.WINDOW_SERVICE))
								.getDefaultDisplay());
				this.inertialManager.addOrientationListener(orientationListener);
			} catch (Exception e) {
				Log.w("GPSInertialTracker",
						"New inertialManager could not be initialised. Falling back to old Inertial Manager",
						e);
				usingNewInertialManager = false;

				this.inertialManagerLegacy = new InertialManagerLegacy(context,
						((WindowManager) context
								.getSystemService(Context.WINDOW_SERVICE))
								.getDefaultDisplay());
				this.inertialManagerLegacy.addOrientationListener(orientationListener);
			}

		} else {
			usingNewInertialManager = false;

			this.inertialManagerLegacy = new InertialManagerLegacy(context,
					((WindowManager) context
							.getSystemService(Context.WINDOW_SERVICE))
							.getDefaultDisplay());
			this.inertialManagerLegacy.addOrientationListener(orientationListener);
		}

	}

	/**
	 * Method calls all SensorListeners
	 * 
	 * @param event
	 *            - Event that holds the parameters
	 */
	private void fireSensorEvent(final TrackerEvent event) {
		if (this.sensorListeners != null) {
			for (int i = 0; i < this.sensorListeners.size(); i++) {
				((TrackerListener) this.sensorListenList[i]).updatePose(event);
			}
		}
	}
}
