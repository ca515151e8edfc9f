package com.selrifen.androidar.sensors.inertial;

import com.selrifen.androidar.data.representation.vector.Quaternion;

import java.util.EventObject;

/**
 * The device orientation, as [azimuth, pitch, roll] in degrees and as a
 * quaternion. Extends java.util.EventObject.
 */
public class InertialEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private Quaternion quaternion;

	private float[] orientation;

	public InertialEvent(final Object source) {
		super(source);
	}

	public void setQuaternion(final Quaternion quaternion) {
		this.quaternion = quaternion;
	}

	public Quaternion getQuaternion() {
		return this.quaternion;
	}

	/**
	 * @param orientation
	 *            [azimuth, pitch, roll] in degrees
	 */
	public void setOrientation(final float[] orientation) {
		this.orientation = orientation;
	}

	/**
	 * @return [azimuth, pitch, roll] in degrees
	 */
	public float[] getOrientation() {
		return this.orientation;
	}
}
