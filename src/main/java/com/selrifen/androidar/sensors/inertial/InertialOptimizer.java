package com.selrifen.androidar.sensors.inertial;

import android.hardware.GeomagneticField;
import android.location.Location;

import com.selrifen.androidar.utils.CompassAverageFilter;

/**
 * Smooths orientation readings with average filters and corrects the compass
 * heading by the magnetic declination at the user's position.
 */
public class InertialOptimizer {
	/**
	 * magnetic field object
	 */
	private GeomagneticField geoMagField;
	/**
	 * magnetic declination: difference between geographic north pole and
	 * magnetic north pole
	 */
	private float declinationMagnetic = 0;
	/**
	 * averages the compass readings
	 */
	private CompassAverageFilter compassAverager;
	/**
	 * averages the roll readings
	 */
	private CompassAverageFilter rollAverager;
	/**
	 * averages the tilting readings
	 */
	private CompassAverageFilter tiltingAverager;

	/**
	 * Constructor.
	 * 
	 * @param showComment
	 * @param orderOfAverage
	 * @see CompassAverageFilter#CompassAverageFilter(int, boolean)
	 */
	public InertialOptimizer(boolean showComment, int orderOfAverage) {
		compassAverager = new CompassAverageFilter(orderOfAverage, showComment);
		rollAverager = new CompassAverageFilter(orderOfAverage, showComment);
		tiltingAverager = new CompassAverageFilter(orderOfAverage, showComment);
	}

	/**
	 * Updates the orientation values
	 * 
	 * @param values
	 *            the magnetic rotation values in an array [x,y,z]
	 * @param userLocation
	 *            contains the position of the user for calculating the magnetic
	 *            declination at this position
	 * @return float[] array of actual with magnetic declination
	 */
	public float[] updateOrientation(float[] values, Location userLocation) {
		try {
			geoMagField = new GeomagneticField((float) userLocation.getLatitude(),
					(float) userLocation.getLongitude(), 0, System.currentTimeMillis());

			declinationMagnetic = geoMagField.getDeclination();
		} catch (Exception e) {
		}

		// Adjust orientation to real north
		double compassvalue = values[0] + declinationMagnetic;

		// Only take the new reading if it leaves the +/-4 degree band around the average
		if ((compassvalue % 360) > compassAverager.calculateAverage() + 4
				|| (compassvalue % 360) < compassAverager.calculateAverage() - 4) {
			compassAverager.addValue(compassvalue);
			values[0] = compassAverager.calculateAverage();
		} else {
			values[0] = compassAverager.calculateAverage();
		}

		// Averaging roll readings
		rollAverager.addValue(values[1]);
		values[1] = rollAverager.calculateAverage();

		// Adjust tilting to real horizont
		double tiltingvalue = values[2] + 90.0f;

		tiltingAverager.addValue(tiltingvalue);
		values[2] = tiltingAverager.calculateAverage();

		return values;
	}

	public float getDeclinationMagnetic() {
		return declinationMagnetic;
	}

	public void setTiltingValue(int initValueTilting) {
		for (int i = 0; i < tiltingAverager.getSize(); i++) {
			tiltingAverager.addValue(initValueTilting);
		}
	}

	public void setCompassValue(int initValueCompass) {
		for (int i = 0; i < compassAverager.getSize(); i++) {
			compassAverager.addValue(initValueCompass);
		}
	}

	public void setRollValue(int initValueRoll) {
		for (int i = 0; i < compassAverager.getSize(); i++) {
			rollAverager.addValue(initValueRoll);
		}
	}
}
