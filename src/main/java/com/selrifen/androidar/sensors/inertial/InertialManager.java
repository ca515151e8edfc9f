package com.selrifen.androidar.sensors.inertial;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.Display;

/**
 * The inertial manager that always uses the gyro. It works as the legacy one
 * does, but can only be created on a device with a gyroscope.
 */
public class InertialManager extends InertialManagerLegacy {

	/**
	 * @throws UnsupportedOperationException
	 *             if the device has no gyroscope
	 */
	public InertialManager(final Context context, final Display display) {
		super(context, display);
		if (((SensorManager) context.getSystemService(Context.SENSOR_SERVICE))
				.getDefaultSensor(Sensor.TYPE_GYROSCOPE) == null) {
			throw new UnsupportedOperationException("No gyroscope");
		}
	}

	public void unregisterListener() {
		unRegisterListener();
	}
}
