/*
 * Exercises GPSInertialTracker under Robolectric, with a shadow accelerometer and magnetometer
 * registered before the tracker is created. GPS positions go in through the shadow
 * LocationManager, and sensor readings through the shadow SensorManager. One listener collects
 * every TrackerEvent into a shared list. The list is locked on every access because orientation
 * events are awaited by polling with sleeps. The tests check that location events stop between
 * pause and resume, that headings turn and are smoothed, and that a gyro turn is integrated at
 * very large timestamps.
 */
package com.selrifen.androidar.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.selrifen.androidar.sensors.inertial.InertialOptimizer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GPSInertialTrackerTest {

	/** Gravity and magnetic field of a phone held upright, camera to the north, then to the east. */
	private static final float[] UPRIGHT = { 0, 9.81f, 0 };
	private static final float[] FIELD_NORTH = { 0, -40, -20 };
	/**
	 * Same length as FIELD_NORTH, turned a quarter turn, so only the heading differs between the
	 * two.
	 */
	private static final float[] FIELD_EAST = { -20, -40, 0 };

	private Application app;
	private GPSInertialTracker tracker;
	/**
	 * Filled by the listener and read by the tests; every access synchronizes on the list itself.
	 */
	private final List<TrackerEvent> events = new ArrayList<TrackerEvent>();
	private Sensor accelerometer;
	private Sensor magnetometer;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
		accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
		sensors.addSensor(accelerometer);
		sensors.addSensor(magnetometer);
		tracker = new GPSInertialTracker(app);
		tracker.addSensorListener(new TrackerListener() {
			@Override
			public void updatePose(TrackerEvent event) {
				synchronized (events) {
					events.add(event);
				}
			}
		});
		// Every test starts with the tracker running; tearDown pauses it again.
		tracker.resume();
	}

	@After
	public void tearDown() {
		// Runs after every test, including ones that already paused and resumed the tracker.
		tracker.pause();
	}

	@Test
	public void gpsFixBecomesLocationEventUntilPaused() {
		// One GPS position produces exactly one location event with its coordinates.
		fix(51.5, -0.12);
		assertEquals(1, locationEvents().size());
		Location position = locationEvents().get(0).getPosition();
		assertEquals(51.5, position.getLatitude(), 1e-9);
		assertEquals(-0.12, position.getLongitude(), 1e-9);

		// While paused, a new position produces no event: the count stays at 1.
		tracker.pause();
		fix(51.6, -0.13);
		assertEquals(1, locationEvents().size());

		// After resume the next position arrives as the second location event.
		tracker.resume();
		fix(51.7, -0.14);
		assertEquals(2, locationEvents().size());
		assertEquals(51.7, locationEvents().get(1).getPosition().getLatitude(), 1e-9);
	}

	@Test
	public void turningThePhoneFromNorthToEastTurnsTheHeadingBy90Degrees() throws Exception {
		// 40 readings each so the smoothed heading has settled before it is read.
		float north = headingAfter(FIELD_NORTH, 40);
		float east = headingAfter(FIELD_EAST, 40);
		// A clockwise turn of 90 degrees, within 2.
		assertEquals(90, turn(north, east), 2);
	}

	@Test
	public void aJumpInOneReadingIsSmoothed() throws Exception {
		// legacy inertial manager: the compass low-pass takes a quarter of a new reading
		float north = headingAfter(FIELD_NORTH, 40);
		// Blending 0.75 of the north field with 0.25 of the east field gives an angle of atan(0.25
		// / 0.75) ≈ 18.4 degrees, less than a quarter of 90.
		float oneEast = headingAfter(FIELD_EAST, 1);
		assertEquals(18.4, turn(north, oneEast), 2);

		// compass average: the mean of the last four readings (plus declination), tilt offset by 90
		InertialOptimizer optimizer = new InertialOptimizer(false, 4);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(51.5);
		// With one reading the mean is that reading, so the heading is 100 plus the declination.
		float[] first = optimizer.updateOrientation(new float[] { 100, 10, 0 }, here);
		float declination = optimizer.getDeclinationMagnetic();
		assertEquals(100 + declination, first[0], 1e-3);
		float[] second = optimizer.updateOrientation(new float[] { 140, 30, 20 }, here);
		// Mean of 100 and 140 is 120; the other values are (10 + 30) / 2 = 20 and (0 + 20) / 2 +
		// 90 = 100.
		assertEquals(120 + declination, second[0], 1e-3);
		assertEquals(20, second[1], 1e-3);
		assertEquals(100, second[2], 1e-3);
	}

	@Test
	public void aGyroTurnAfterDaysOfUptimeIsIntegratedOverItsWholeTime() {
		// A separate tracker is built after the gyroscope is registered, so it runs with all three
		// sensors.
		ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
		Sensor gyroscope = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
		sensors.addSensor(gyroscope);
		GPSInertialTracker withGyro = new GPSInertialTracker(app);
		final List<float[]> rotations = new ArrayList<float[]>();
		withGyro.addSensorListener(new TrackerListener() {
			@Override
			public void updatePose(TrackerEvent event) {
				rotations.add(event.getQuaternion().points.clone());
			}
		});
		withGyro.resume();
		try {
			// One compass and one gravity reading give the starting orientation before any gyro
			// reading.
			sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(magnetometer, FIELD_NORTH.clone())
					.setTimestamp(1).build(), magnetometer);
			sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, UPRIGHT.clone())
					.setTimestamp(1).build(), accelerometer);
			// 1 rad/s for 0.2 s, in readings 20 ms apart, after 2^50 ns (about 13 days) of uptime
			for (int k = 0; k <= 10; k++) {
				sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(gyroscope, new float[] { 0, 1, 0 })
						.setTimestamp((1L << 50) + k * 20000000L).build(), gyroscope);
			}
		} finally {
			withGyro.pause();
		}

		// each reading also blends the rotation 2% back toward the accelerometer and compass: 0.98 * (1 - 0.98^10) rad
		float[] first = rotations.get(0), last = rotations.get(rotations.size() - 1);
		// For unit quaternions the angle between them is 2·acos(|dot|); the absolute value treats
		// q and -q as one rotation, and min(1, ...) keeps rounding from pushing acos past its
		// domain.
		double cos = Math.abs(first[0] * last[0] + first[1] * last[1] + first[2] * last[2] + first[3] * last[3]);
		// 0.98 · (1 - 0.98^10) ≈ 0.98 · 0.183 ≈ 0.18 rad.
		assertEquals(0.18, 2 * Math.acos(Math.min(1, cos)), 0.01);
	}

	private void fix(double latitude, double longitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
		// Idling the main looper delivers the simulated position to the tracker before the caller
		// checks events.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Copies the matching events while holding the lock, so callers read the copy without it.
	 */
	private List<TrackerEvent> locationEvents() {
		List<TrackerEvent> found = new ArrayList<TrackerEvent>();
		synchronized (events) {
			for (TrackerEvent event : events) {
				if (event.getEventType() == TrackerEvent.EVENT_SENSOR_LOCATION) {
					found.add(event);
				}
			}
		}
		return found;
	}

	/** Feeds the readings and returns the heading of the orientation events that follow. */
	private float headingAfter(float[] field, int readings) throws InterruptedException {
		ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
		// Each round feeds one magnetometer reading, then one accelerometer reading, stamped with
		// the current elapsed time.
		for (int i = 0; i < readings; i++) {
			sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(magnetometer, field.clone())
					.setTimestamp(SystemClock.elapsedRealtimeNanos()).build(), magnetometer);
			sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, UPRIGHT.clone())
					.setTimestamp(SystemClock.elapsedRealtimeNanos()).build(), accelerometer);
		}
		synchronized (events) {
			// Only events after these readings count.
			events.clear();
		}
		// the second event is surely worked out from the last reading
		for (int waited = 0; waited < 2000; waited += 10) {
			synchronized (events) {
				if (events.size() >= 2) {
					TrackerEvent event = events.get(events.size() - 1);
					assertEquals(TrackerEvent.EVENT_SENSOR_ORIENTATION, event.getEventType());
					assertNotNull(event.getQuaternion());
					// Element 0 of the orientation is read as the heading.
					return event.getOrientation()[0];
				}
			}
			Thread.sleep(10);
		}
		throw new AssertionError("no orientation event");
	}

	/** The clockwise turn from one heading to another, in [0, 360). */
	private static float turn(float from, float to) {
		// Java's % keeps the sign of the dividend, so 360 is added before a second %: from 350 to
		// 80 gives -270, then 90.
		return ((to - from) % 360 + 360) % 360;
	}
}
