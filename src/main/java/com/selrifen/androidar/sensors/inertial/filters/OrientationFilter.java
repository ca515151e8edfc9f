package com.selrifen.androidar.sensors.inertial.filters;

import com.selrifen.androidar.data.representation.vector.Quaternion;

/**
 * A filter that the inertial manager applies to the orientation it gets from
 * the accelerometer and compass.
 */
public interface OrientationFilter<T extends Quaternion> {

	/**
	 * @param values
	 *            the new orientation
	 * @return the filtered orientation
	 */
	public T filterOrientationValues(T values);
}
