/*
 * Sun light whose position comes from the clock and a stored latitude and longitude, not from what
 * was set. setGeoPosition records the coordinates and raises the update flag, and getPosition
 * raises the flag too once more than updatePeriod has passed. It then builds a unit vector from
 * the day of year, the UTC time of day and those coordinates, writes it into the inherited
 * position object in place and returns that object.
 */
package com.selrifen.androidar.data.representation.model;

import com.selrifen.androidar.data.representation.GeoCoords;
import com.selrifen.androidar.data.representation.matrix.RotationMatrix;
import com.selrifen.androidar.data.representation.vector.Vector3f;
import com.selrifen.androidar.data.representation.vector.Vector4f;

import java.util.Calendar;

public class LightSun extends Light {

	/**
	 * 300000 ms is five minutes; lastUpdateTime starts at 0, so the first getPosition call always
	 * passes the time check.
	 */
	private static long updatePeriod = 300000;// (number of miliseconds between
												// updates)
	private long lastUpdateTime = 0;

	private float angleModifierUpDown;
	private float angleModifierRoll;
	private boolean updatePosition;
	private float lastLatitude;
	private float lastLongitude;
	private float currentLatitude;
	private float currentLongitude;

	public LightSun(float x, float y, float z, float angle) {
		super(x, y, z, angle);
		updatePosition = true;
		this.lightModel = 2899; // GL_LIGHT_MODEL_AMBIENT
	}

	public LightSun(float x, float y, float z, float angle,
			Vector4f lightAmbient, Vector4f lightSpecular,
			Vector4f lightDiffuse) {
		super(x, y, z, angle, lightAmbient, lightSpecular, lightDiffuse);
		this.lightModel = 2899; // GL_LIGHT_MODEL_AMBIENT
	}

	/**
	 * Coordinates are narrowed to float, and the flag makes the next getPosition rebuild the
	 * vector.
	 */
	public void setGeoPosition(GeoCoords geoCoords) {
		lastLatitude = (float) geoCoords.getLatitude();
		lastLongitude = (float) geoCoords.getLongitude();
		updatePosition = true;
	}

	@Override
	public Vector3f getPosition() {

		long currentUpdateTime = System.currentTimeMillis();

		if (currentUpdateTime > lastUpdateTime + updatePeriod) {
			updatePosition = true;
			lastUpdateTime = currentUpdateTime;
		}

		if (updatePosition) {
			float axisAngle = 23.5f;
			Calendar calendar = Calendar.getInstance();
			Calendar dec22Cal = Calendar.getInstance();
			dec22Cal.set(calendar.get(Calendar.YEAR), Calendar.DECEMBER, 21);
			int daysInYear = calendar.getMaximum(Calendar.DAY_OF_YEAR);
			// Days since 21 December of this year, wrapped by daysInYear, which is the calendar's
			// largest day-of-year value rather than this year's length; e.g. with 21 December as
			// day 355, daysInYear 366 and today day 10, (366 - 355 + 10) % 366 = 21.
			int dayOfYear = (daysInYear - dec22Cal.get(Calendar.DAY_OF_YEAR) + calendar
					.get(Calendar.DAY_OF_YEAR)) % daysInYear;

			double yearDayRatio = (double) dayOfYear / daysInYear;
			angleModifierUpDown = (float) Math
					.cos(Math.toRadians(360 * yearDayRatio));
			angleModifierRoll = (float) Math
					.sin(Math.toRadians(360 * yearDayRatio));

			long mSecondsInADay = 86400000;
			// Epoch milliseconds modulo one day give the UTC time of day; at 06:00 the ratio is
			// 0.25, the angle 90 degrees, and currentLongitude becomes lastLongitude - 90.
			long currentTime = System.currentTimeMillis() % mSecondsInADay;
			double timeOfDayRatio = (double) currentTime / mSecondsInADay;
			double timeOfDayAngle = 360 * timeOfDayRatio;
			currentLongitude = (float) (lastLongitude - timeOfDayAngle);
			currentLatitude = lastLatitude;

			// Setup Initial Values
			Vector3f position = super.getPosition();
			// super.getPosition returns the stored position object, so these writes overwrite the
			// light's position in place before the rotation.
			position.setX(0);
			position.setY(1);
			position.setZ(0);

			// rotate for the earth's tilt along its axis of rotation
			Vector3f tiltRotation = new Vector3f(-angleModifierUpDown,
					-angleModifierRoll, 0);
			RotationMatrix tiltRotationMatrix = new RotationMatrix(tiltRotation,
					axisAngle);

			// rotate around the z-axis for the current rotation around its
			// longitude
			Vector3f rotateLongitude = new Vector3f(0, 0, 1);
			RotationMatrix rotateLongitudeMatrix = new RotationMatrix(
					rotateLongitude, -currentLongitude);

			// rotate around the x-axis for the current rotation around its
			// latitude
			Vector3f rotateLatitude = new Vector3f(1, 0, 0);
			RotationMatrix rotateLatitudeMatrix = new RotationMatrix(
					rotateLatitude, -currentLatitude);

			// Combine all the rotations;
			rotateLongitudeMatrix.multiplyMatrix4x4ByMatrix(tiltRotationMatrix);
			rotateLatitudeMatrix.multiplyMatrix4x4ByMatrix(tiltRotationMatrix);

			tiltRotationMatrix.multiplyVector3fByMatrix(position);

			// sunLocation is the same object as position, so these calls write the normalized
			// result back onto it.
			Vector3f sunLocation = super.getPosition();
			position.normalize();
			sunLocation.setX(position.getX());
			sunLocation.setY(position.getY());
			sunLocation.setZ(position.getZ());
		}
		return super.getPosition();
	}
}
