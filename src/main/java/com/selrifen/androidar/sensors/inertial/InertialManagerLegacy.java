/*
 * Fuses accelerometer (or gravity), magnetometer and gyroscope samples into a device-rotation
 * quaternion plus azimuth, pitch and roll in degrees, and pushes each update to registered
 * InertialListener objects. The constructor probes which sensors exist and the display's natural
 * orientation; registerListener starts the sensor callbacks and unRegisterListener stops them and
 * ends the smoothing thread. Accel and magnetic samples are low-pass filtered, turned into a
 * rotation matrix remapped for the current screen rotation, and converted to an absolute
 * quaternion. With a gyro in use, gyro samples integrate rotation and pull it slightly toward that
 * quaternion; otherwise the quaternion is applied directly or eased toward by a background thread.
 * currentRotation and valuesOrientation are written from the sensor callbacks and from that
 * thread.
 */
package com.selrifen.androidar.sensors.inertial;

import android.content.Context;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.Surface;

import com.selrifen.androidar.data.representation.vector.Quaternion;
import com.selrifen.androidar.sensors.inertial.filters.OrientationFilter;

import java.util.ArrayList;
import java.util.List;

public class InertialManagerLegacy {

	private SensorManager _mSensorManager;
	private float[] orients;

	public static final int ORIENTATION_PHONE_LANDSCAPE = 0;
	public static final int ORIENTATION_PHONE_LANDSCAPE_TURNED_BACK = 1;
	public static final int ORIENTATION_PHONE_PORTRAIT = 2;
	public static final int ORIENTATION_PHONE_PORTRAIT_TURNED_BACK = 3;

	private Quaternion currentRotation;
	private Quaternion accelQuatFinal;

	private float[] gyro;
	private float[] accels;
	private float[] mags;
	private long timestamp;
	/**
	 * Converts nanosecond event timestamps to seconds, e.g. a 20,000,000 ns gap times NS2S gives
	 * 0.02 s.
	 */
	private static final float NS2S = 1.0f / 1000000000.0f;
	/**
	 * Public and static, so every instance shares it; the constructor narrows it, and later
	 * instances find it already narrowed and leave the loop at once.
	 */
	public static float EPSILON = 1.0f;

	/**
	 * inR receives the 4x4 matrix from getRotationMatrix; outR holds its screen-remapped copy,
	 * which is what setOrientationValues reads.
	 */
	private float[] inR = new float[16];
	private float[] I = new float[9];
	private float[] outR = new float[16];
	private float[] outRAccelQuat = new float[16];
	private float[] val = new float[3];

	/**
	 * Weight kept from the previous filtered value, so each new sample contributes 1 - .75 = .25.
	 */
	private float accels_filter_factor = .75f;
	private float mags_filter_factor = .75f;
	private float[] accels_filtered;
	private float[] mags_filtered;

	private float[] valuesOrientation = new float[3];

	private Quaternion accelQuat;

	private Quaternion gyroQuat;
	private Quaternion gyroAccelQuat;
	private Quaternion accelQuatLast;
	private Quaternion vecQuat;
	private Quaternion minus90z;

	/**
	 * Set by magListener after a compass sample; while the compass is used, accelListener produces
	 * nothing until this is true.
	 */
	boolean isReady = false;
	/**
	 * Becomes true once the gyro path seeds currentRotation from the accel quaternion;
	 * gyroListener ignores samples before that.
	 */
	private boolean init = false;

	private boolean useCorrectGeomagneticDeclination = true;
	private Quaternion geomagneticDeclinationQuat;

	private Display display;

	private boolean hasGyro = false;
	private boolean hasAccel = false;
	private boolean hasMagnetometer = false;

	private boolean useCompass = true;
	private boolean useGyro = true;
	private boolean useAccel = true;

	private boolean filterAccel = false;

	private float geomagneticDeclination = 0.0f;

	private boolean smoothedAccel = true;
	private volatile Thread accelSmoothedThread;
	/**
	 * Milliseconds between smoothing steps of the background thread.
	 */
	private int smoothedAccelWait = 16;
	private boolean smoothedThreadStarted = false;
	private volatile boolean smoothedThreadLoop = true;

	private boolean tilt90Degrees = false;

	/**
	 * 0 means natural landscape, 1 natural portrait; -1 only until setDisplay runs in the
	 * constructor.
	 */
	private int naturalScreenOrientation = -1;

	public InertialManagerLegacy(Context context, Display display) {
		_mSensorManager = (SensorManager) context
				.getSystemService(Context.SENSOR_SERVICE);

		// On these API levels natural-landscape devices get the gyro axis swap, the extra
		// quaternion rotation and the roll shift of -90.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			tilt90Degrees = true;
		}

		currentRotation = new Quaternion();
		currentRotation.setZ(-1.0f);
		currentRotation.normalise();

		accelQuatFinal = new Quaternion();

		gyroQuat = new Quaternion();

		gyroAccelQuat = new Quaternion();

		// y = -0.7071 with w = 0.7071 is a -90 degree rotation about the Y axis (cos 45 and sin
		// 45); it is applied to the accel quaternion on natural-landscape devices.
		minus90z = new Quaternion();
		minus90z.setY(-0.7071f);
		minus90z.setW(.7071f);
		minus90z.normalise();

		// determine the machine epsilon for floats
		boolean finished = false;
		// Halves EPSILON until subtracting half of it from 1.0f no longer changes 1.0f; the result
		// is the gyro speed threshold below which the axis is not normalised.
		while (!finished) {
			if (1.0f - EPSILON / 2 == 1.0f) {
				finished = true;
			} else {
				EPSILON /= 2;
			}
		}

		setDisplay(display);

		// Records which sensor types exist; registerListener and unRegisterListener only touch the
		// gyro and magnetometer listeners when these flags are set.
		List<Sensor> sensors = _mSensorManager
				.getSensorList(Sensor.TYPE_ALL);

		java.util.Iterator<Sensor> iter = sensors.iterator();
		while (iter.hasNext()) {
			Sensor s = iter.next();
			if (s.getType() == Sensor.TYPE_ACCELEROMETER) {
				hasAccel = true;
			}

			if (s.getType() == Sensor.TYPE_GYROSCOPE) {
				hasGyro = true;
			}

			if (s.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
				hasMagnetometer = true;
			}
		}

		useCompass = true;

		// Seeds for the low-pass filters: the first accel sample s gives z = 9 * .75 + s * .25,
		// while the zero magnetic seed still weighs .75^4 ≈ .32 after four samples.
		accels_filtered = new float[3];
		accels_filtered[0] = 0f;
		accels_filtered[1] = 0f;
		accels_filtered[2] = 9f;

		mags_filtered = new float[3];
		mags_filtered[0] = 0f;
		mags_filtered[1] = 0f;
		mags_filtered[2] = 0f;

	}

	public void init() {

	}

	/**
	 * Recomputes the natural orientation, so it must be called again if a different display is
	 * used.
	 */
	public void setDisplay(Display display) {
		this.display = display;

		setDefaultOrientation();
	}

	/**
	 * Swaps width and height when the screen is turned 90 or 270 degrees to recover the unrotated
	 * shape, e.g. a display reporting 1920x1080 at ROTATION_90 gives 1080 wide by 1920 high, so
	 * portrait (1).
	 */
	private void setDefaultOrientation() {
		int screenWidth = 0;
		int screenHeight = 0;

		switch (display.getRotation()) {
		case Surface.ROTATION_0:
		case Surface.ROTATION_180:
			Log.i("inertialManager", "Rotation is: 0 or 180");
			screenWidth = display.getWidth();
			screenHeight = display.getHeight();

			break;
		case Surface.ROTATION_90:
		case Surface.ROTATION_270:
			Log.i("inertialManager", "Rotation is: 90 or 270");
			screenWidth = display.getHeight();
			screenHeight = display.getWidth();
			break;
		}

		if (screenWidth > screenHeight) {
			Log.i("intertialManager", "Natural Orientation is landscape");
			naturalScreenOrientation = 0;
		} else {
			Log.i("inertialManager", "Natural Orientation is portrait");
			naturalScreenOrientation = 1;
		}
	}

	/**
	 * Prefers the gravity sensor for the accel listener and falls back to the raw accelerometer;
	 * gyro and magnetometer run at game rate, the accel source at normal rate.
	 */
	public void registerListener() {

		Sensor rotVectSensor = _mSensorManager
				.getDefaultSensor(Sensor.TYPE_GRAVITY);

		if (rotVectSensor == null) {
			rotVectSensor = _mSensorManager
					.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		}

		_mSensorManager.registerListener(accelListener, rotVectSensor,
				SensorManager.SENSOR_DELAY_NORMAL);

		if (hasGyro) {
			_mSensorManager.registerListener(gyroListener,
					_mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE),
					SensorManager.SENSOR_DELAY_GAME);
		}

		if (hasMagnetometer) {
			_mSensorManager.registerListener(magListener,
					_mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD),
					SensorManager.SENSOR_DELAY_GAME);
		}
	}

	/**
	 * Clearing the loop flag and nulling the thread field both end the smoothing loop; the
	 * interrupt cuts short a pending sleep.
	 */
	public void unRegisterListener() {
		if (hasGyro) {
			_mSensorManager.unregisterListener(gyroListener);
		}

		if (hasMagnetometer) {
			_mSensorManager.unregisterListener(magListener);
		}
		_mSensorManager.unregisterListener(accelListener);

		smoothedThreadLoop = false;

		if (accelSmoothedThread != null) {
			accelSmoothedThread.interrupt();
			accelSmoothedThread = null;
		}

	}

	public void filterAccelerometer(boolean state) {
		filterAccel = state;
	}

	public void useCompass(boolean state) {
		useCompass = state;
	}

	public void useGyro(boolean state) {
		useGyro = state;
	}

	public void useAccel(boolean state) {
		useAccel = state;
	}

	public void useCorrectGeomagneticDeclination(boolean state) {
		useCorrectGeomagneticDeclination = state;
	}

	/**
	 * Integrates gyro angular speed over the time between samples into a delta quaternion and
	 * applies it to currentRotation.
	 */
	private SensorEventListener gyroListener = new SensorEventListener() {

		private Quaternion deltaRotationQuat = new Quaternion();

		@Override
		public void onSensorChanged(SensorEvent event) {
			// if we are initialised and the gyro is enabled
			if (init && useGyro) {
				// if we have a last time stamp then we can now calculate the
				// time delta between readings
				if (timestamp != 0) {
					// Example: 20 ms between events gives dT = 0.02.
					final float dT = (event.timestamp - timestamp) * NS2S;

					// Axis of the rotation sample, not normalized yet.
					float axisX;
					float axisY;
					float axisZ;

					// Maps device gyro axes into the same frame as the accel quaternion swap (-x,
					// -z, y), with a different order for natural-landscape devices.
					if (tilt90Degrees && naturalScreenOrientation == 0) {
						axisX = -event.values[1];
						axisY = -event.values[2];
						axisZ = -event.values[0];
					} else {
						axisX = -event.values[0];
						axisY = -event.values[2];
						axisZ = event.values[1];
					}

					// Calculate the angular speed of the sample
					float omegaMagnitude = (float) Math.sqrt(axisX * axisX
							+ axisY * axisY + axisZ * axisZ);

					// Below EPSILON the axis is left unnormalised to avoid dividing by a near-zero
					// speed; the rotation is then tiny anyway.
					if (omegaMagnitude > EPSILON) {
						axisX /= omegaMagnitude;
						axisY /= omegaMagnitude;
						axisZ /= omegaMagnitude;
					}

					// use the time delta and the angular speed to work out how
					// much rotation has taken place
					float thetaOverTwo = omegaMagnitude * dT / 2.0f;
					// A 1 rad/s spin for 0.02 s gives thetaOverTwo = 0.01, so the delta quaternion
					// is about (0.01 * axis, 0.99995).
					float sinThetaOverTwo = (float) Math.sin(thetaOverTwo);
					float cosThetaOverTwo = (float) Math.cos(thetaOverTwo);
					deltaRotationQuat.setX(sinThetaOverTwo * axisX);
					deltaRotationQuat.setY(sinThetaOverTwo * axisY);
					deltaRotationQuat.setZ(sinThetaOverTwo * axisZ);
					deltaRotationQuat.setW(cosThetaOverTwo);
				}

				// Recorded after the delta is built, so the first sample only sets the reference
				// time.
				timestamp = event.timestamp;
				// With the accelerometer enabled, the gyro delta is applied and the result is
				// slerped 2% toward the latest accel/compass quaternion on every gyro sample,
				// which bounds drift.
				if (useAccel) {
					deltaRotationQuat.multiplyByQuat(currentRotation,
							currentRotation);
					currentRotation.slerp(accelQuatFinal, currentRotation, .02f);
				} else {
					// apply the gyro delta to the current rotation
					currentRotation.multiplyByQuat(deltaRotationQuat);
				}

				// Renormalising each step keeps repeated multiplications from growing or shrinking
				// the quaternion.
				currentRotation.normalise();

				setOrientationValues(currentRotation);
				fireOrientationUpdateListener();

			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {

		}

	};

	/**
	 * Angles come from outR, the remapped accel/compass matrix, via getOrientation, converted from
	 * radians to degrees.
	 */
	private void setOrientationValues(Quaternion quat) {
		float[] val = new float[3];
		SensorManager.getOrientation(outR, val);

		float azimuthValue;

		// Example: an azimuth of 175 plus a declination of 10 gives 185, wrapped to -175.
		if (useCompass && useCorrectGeomagneticDeclination) {
			// correct the azimuth by the declination and wrap it to [-180, 180]
			azimuthValue = (float) Math.toDegrees(val[0])
					+ geomagneticDeclination;
			if (azimuthValue > 180f) {
				azimuthValue -= 360f;
			} else if (azimuthValue < -180) {
				azimuthValue += 360f;
			}
		} else {
			azimuthValue = (float) Math.toDegrees(val[0]);
		}

		float pitchValue = (float) Math.toDegrees(val[1]);

		float rollValue = (float) Math.toDegrees(val[2]);

		// Example: a roll of -100 becomes -190, wrapped to 170.
		if (tilt90Degrees && naturalScreenOrientation == 0) {
			rollValue -= 90;

			if (rollValue < -180) {
				rollValue += 360;
			}
		}

		valuesOrientation[0] = azimuthValue;
		valuesOrientation[1] = pitchValue;
		valuesOrientation[2] = rollValue;

	}

	/**
	 * Low-pass filters the magnetic field only while the compass is enabled; otherwise mags stays
	 * untouched.
	 */
	private SensorEventListener magListener = new SensorEventListener() {

		@Override
		public void onSensorChanged(SensorEvent event) {

			if (useCompass) {
				mags = event.values.clone();

				// Example: a filtered 40 and a new reading of 44 give 40 * .75 + 44 * .25 = 41.
				mags_filtered[0] = (mags_filtered[0] * mags_filter_factor)
						+ (mags[0] * (1 - mags_filter_factor));
				mags_filtered[1] = (mags_filtered[1] * mags_filter_factor)
						+ (mags[1] * (1 - mags_filter_factor));
				mags_filtered[2] = (mags_filtered[2] * mags_filter_factor)
						+ (mags[2] * (1 - mags_filter_factor));

				isReady = true;
			}

		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {

		}

	};

	/**
	 * Shared with the smoothing thread: lastTime paces its steps and destination is the target it
	 * eases toward.
	 */
	long lastTime = System.currentTimeMillis();
	Quaternion smoothedAccelQuat = new Quaternion();
	Quaternion destination = new Quaternion();

	/**
	 * Builds the absolute orientation from filtered accel and magnetic vectors; depending on gyro
	 * use and smoothing, it seeds, retargets or directly sets currentRotation.
	 */
	private SensorEventListener accelListener = new SensorEventListener() {

		@Override
		public void onSensorChanged(SensorEvent event) {

			accels = event.values.clone();

			accels_filtered[0] = (accels_filtered[0] * accels_filter_factor)
					+ (accels[0] * (1 - accels_filter_factor));
			accels_filtered[1] = (accels_filtered[1] * accels_filter_factor)
					+ (accels[1] * (1 - accels_filter_factor));
			accels_filtered[2] = (accels_filtered[2] * accels_filter_factor)
					+ (accels[2] * (1 - accels_filter_factor));

			// Continues only when the compass is off or at least one magnetic sample has arrived.
			if ((!useCompass) || (mags != null && isReady)) {

				if (accels != null) {

					// Passes null for the inclination matrix since only the rotation is used.
					SensorManager.getRotationMatrix(inR, null, accels_filtered,
							mags_filtered);

					// Picks the axis remap from the current screen rotation and the natural
					// orientation; the result goes to outR, which only the Euler angles use.
					if (display != null) {
						switch (display.getRotation()) {
						case Surface.ROTATION_0:
							if (naturalScreenOrientation == 0) {
								SensorManager.remapCoordinateSystem(inR,
										SensorManager.AXIS_Z,
										SensorManager.AXIS_MINUS_X, outR);
							} else {
								SensorManager.remapCoordinateSystem(inR,
										SensorManager.AXIS_X,
										SensorManager.AXIS_Z, outR);
							}
							break;
						case Surface.ROTATION_180:
							if (naturalScreenOrientation == 0) {
								SensorManager.remapCoordinateSystem(inR,
										SensorManager.AXIS_MINUS_Z,
										SensorManager.AXIS_MINUS_X, outR);
							} else {
								SensorManager.remapCoordinateSystem(inR,
										SensorManager.AXIS_MINUS_X,
										SensorManager.AXIS_MINUS_Z, outR);
							}
							break;
						case Surface.ROTATION_90:
							if (naturalScreenOrientation == 1) {
								SensorManager.remapCoordinateSystem(inR,
										SensorManager.AXIS_Z,
										SensorManager.AXIS_MINUS_X, outR);
							} else {
								SensorManager.remapCoordinateSystem(inR,
										SensorManager.AXIS_X,
										SensorManager.AXIS_Z, outR);
							}
							break;
						case Surface.ROTATION_270:
							if (naturalScreenOrientation == 1) {
								SensorManager.remapCoordinateSystem(inR,
										SensorManager.AXIS_MINUS_Z,
										SensorManager.AXIS_X, outR);
							} else {
								SensorManager.remapCoordinateSystem(inR,
										SensorManager.AXIS_MINUS_X,
										SensorManager.AXIS_MINUS_Z, outR);
							}
							break;
						}
					}

					if (accelQuat == null) {
						accelQuat = new Quaternion();
					}

					// The quaternion is built from unremapped inR, so its screen alignment comes
					// from the axis swap and rotations below instead.
					accelQuat.setColumnMajor(inR);

					// Maps quaternion axes to (-x, -z, y), the same frame used for the gyro axes
					// in gyroListener.
					float qX = accelQuat.getX();
					float qY = accelQuat.getY();
					float qZ = accelQuat.getZ();

					// AXIS Swap here!
					accelQuat.setX(-qX);
					accelQuat.setY(-qZ);
					accelQuat.setZ(qY);

					if (tilt90Degrees && naturalScreenOrientation == 0) {
						minus90z.multiplyByQuat(accelQuat, accelQuat);
					}

					// Prepends the declination rotation from updateGeomagneticDeclination; it is
					// skipped until that method has run once.
					if (useCompass && useCorrectGeomagneticDeclination
							&& geomagneticDeclinationQuat != null) {
						geomagneticDeclinationQuat.multiplyByQuat(accelQuat,
								accelQuat);
					}

					// With filtering off, or on with no filters registered, the accel quaternion
					// passes through unchanged.
					if (filterAccel) {

						if (filters.size() > 0) {
							for (int i = 0; i < filters.size(); i++) {
								OrientationFilter filter = filters.get(i);
								accelQuatFinal = filter
										.filterOrientationValues(accelQuat);
							}
						} else {
							accelQuatFinal = accelQuat;
						}
					} else {
						accelQuatFinal = accelQuat;
					}

					// With a gyro in use, accel data only seeds currentRotation once; afterwards
					// gyroListener reads accelQuatFinal as its correction target.
					if (hasGyro && useGyro) {
						if (!init) {
							currentRotation.set(accelQuatFinal);
							currentRotation.normalise();
							// TODO: May mess up orientation?
							setOrientationValues(currentRotation);
							init = true;
						}
					} else if (smoothedAccel) {
						// Without a gyro, only the smoothing target is updated here; the thread
						// below moves currentRotation toward it.
						destination.set(accelQuatFinal);
						destination.normalise();

						// Started once on the first event and reused; unRegisterListener nulls the
						// field so the next event starts a fresh thread.
						if (accelSmoothedThread == null) {
							accelSmoothedThread = new Thread(new Runnable() {

								@Override
								public void run() {
									// Comparing the field with the running thread makes an old
									// thread exit once the field is cleared or replaced.
									while (smoothedThreadLoop
											&& accelSmoothedThread == Thread.currentThread()) {
										smoothedThreadStarted = true;
										long current = System
												.currentTimeMillis();
										long elapsed = current - lastTime;

										// Every 16 ms currentRotation moves 20% of the way toward
										// destination; the first pass runs at once because
										// lastTime dates from construction.
										if (elapsed >= smoothedAccelWait) {
											lastTime += elapsed;
											smoothedAccelQuat.set(currentRotation);
											smoothedAccelQuat.slerp(
													destination,
													currentRotation, .2f);
											currentRotation.normalise();
											setOrientationValues(currentRotation);
											fireOrientationUpdateListener();
										} else {
											// Sleeps only the rest of the interval; an interrupt
											// just returns to the loop test.
											try {
												Thread.sleep(smoothedAccelWait - elapsed);
											} catch (InterruptedException e) {
												e.printStackTrace();
											}
										}
									}
									smoothedThreadStarted = false;

								}

							});
							// Set before start so a restart after unRegisterListener, which
							// cleared it, keeps looping.
							smoothedThreadLoop = true;
							accelSmoothedThread.start();
						}

					} else {
						// Neither gyro nor smoothing: the accel quaternion becomes the rotation
						// immediately on each event.
						currentRotation.set(accelQuatFinal);
						currentRotation.normalise();

						setOrientationValues(currentRotation);

						fireOrientationUpdateListener();
					}
				}
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {

		}

	};

	// ******************** LISTENERS ***********************

	private ArrayList<OrientationFilter<?>> filters = new ArrayList<OrientationFilter<?>>();

	/**
	 * Filters are consulted only when filterAccelerometer(true) has been set.
	 */
	public void addOrientationFilter(OrientationFilter<?> filter) {
		filters.add(filter);
	}

	public void removeOrientationFilter(OrientationFilter<?> filter) {
		filters.remove(filter);
	}

	/**
	 * Guarded by its own lock because listeners fire from sensor callbacks and from the smoothing
	 * thread.
	 */
	private ArrayList<InertialListener> listenersOrientation = new ArrayList<InertialListener>();

	public void addOrientationListener(InertialListener listener) {
		synchronized (listenersOrientation) {
			listenersOrientation.add(listener);
		}
	}

	public void removeOrientationListener(InertialListener listener) {
		synchronized (listenersOrientation) {
			listenersOrientation.remove(listener);
		}
	}

	/**
	 * Builds one event per update carrying currentRotation and valuesOrientation and delivers it
	 * to each listener under the list lock.
	 */
	private void fireOrientationUpdateListener() {

		final InertialEvent orientationEvent = new InertialEvent(this);
		orientationEvent.setQuaternion(currentRotation);
		orientationEvent.setOrientation(valuesOrientation);

		synchronized (listenersOrientation) {

			for (InertialListener listener : listenersOrientation) {
				listener.updateOrientation(orientationEvent);
			}
		}

	}

	// ************************** ORIENTATION ***********************************

	public void updateGeomagneticDeclination(double latitude, double longitude, double altitude) {
		// Declination for the given position at the current time, in degrees; it shifts the
		// azimuth in setOrientationValues and rotates the accel quaternion.
		GeomagneticField geomagneticField = new GeomagneticField(
				(float) latitude, (float) longitude, (float) altitude,
				System.currentTimeMillis());
		if (geomagneticField != null) {
			geomagneticDeclination = geomagneticField.getDeclination();
			if (geomagneticDeclinationQuat == null) {
				geomagneticDeclinationQuat = new Quaternion();
			}
			geomagneticDeclinationQuat.setEulerAngle(geomagneticDeclination, 0,
					0);
		}
	}

	public boolean usesGyro() {
		return useGyro;
	}

	public boolean usesAccelerometer() {
		return useAccel;
	}

	public boolean usesCorrectGeomagneticDeclination() {
		return useCorrectGeomagneticDeclination;
	}

	/**
	 * These return the last computed angles in degrees, in the order heading, pitch, roll.
	 */
	public float getHeading() {
		return valuesOrientation[0];
	}

	public float getPitch() {
		return valuesOrientation[1];
	}

	public float getRoll() {
		return valuesOrientation[2];
	}


}
