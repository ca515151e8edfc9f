package com.selrifen.androidar.data.representation.model;

import com.selrifen.androidar.data.SceneLocation;
import com.selrifen.androidar.data.representation.GeoCoords;
import com.selrifen.androidar.data.representation.cameras.Camera;
import com.selrifen.androidar.data.representation.vector.Vector3f;

/**
 * Places a scene at its latitude and longitude: the translation is the scene's ground offset in
 * metres from the camera's geographic position, with X to the east, Y up and -Z to the north. It
 * is worked out afresh each time it is read, since the camera moves with the user, and keeps its
 * last value while the camera's position is unknown. Heights are left out, since the altitude of
 * a location fix is too rough to stand a model on.
 */
public class GeoLocationTransform extends Transform {

	private static final long serialVersionUID = 1L;

	/** Mean radius of the earth in metres. */
	private static final double EARTH_RADIUS = 6371008.8;

	private final Camera camera;
	private final SceneLocation location;

	public GeoLocationTransform(Camera camera, SceneLocation location) {
		this.camera = camera;
		this.location = location;
		this.translation = new Vector3f();
		isStatic = false;
		update();
	}

	@Override
	public Vector3f getTranslation() {
		update();
		return this.translation;
	}

	private void update() {
		GeoCoords from = camera.getGeoCoords();
		if (from.getLatitude() == SceneLocation.UNDEFINED || from.getLongitude() == SceneLocation.UNDEFINED)
			return;

		double north = Math.toRadians(location.getLatitude() - from.getLatitude()) * EARTH_RADIUS;
		double east = Math.toRadians(location.getLongitude() - from.getLongitude()) * EARTH_RADIUS
				* Math.cos(Math.toRadians(from.getLatitude()));
		translation.setXYZ((float) east, 0f, (float) -north);
	}
}
