package com.selrifen.androidar.data;

import android.location.Location;

import java.io.Serializable;

/**
 * One scene shown as a point of interest around the user: where it is, whether the user wants it shown,
 * and its distance and bearing from the user's last position.
 */
public class PointOfInterest implements Serializable {
	private static final long serialVersionUID = 1L;

	/** The id of the scene this point stands for, as a decimal string. */
	public String id_scene;

	/** The user's show/hide choice; every point starts shown. */
	public boolean isDisplayed = true;

	public String name;
	public String description;
	public String creator;
	public String rating;
	public boolean hasComments;
	public int commentCount;
	public boolean hasPictures;
	public int pictureCount;

	/** Metres from the user, after updatePositionObject. */
	public float distance;

	private double latitude;
	private double longitude;
	/** Bearing from the user to this point, in degrees clockwise from north, 0 to 360. */
	private float angle;

	public PointOfInterest(double latitude, double longitude, String name, String id_scene, String rating,
			boolean hasComments, int commentCount, boolean hasPictures, int pictureCount, String description,
			String creator) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.name = name;
		this.id_scene = id_scene;
		this.rating = rating;
		this.hasComments = hasComments;
		this.commentCount = commentCount;
		this.hasPictures = hasPictures;
		this.pictureCount = pictureCount;
		this.description = description;
		this.creator = creator;
	}

	/**
	 * Recomputes the distance and bearing from the user, now at the given position, to this point.
	 */
	public void updatePositionObject(double userLatitude, double userLongitude) {
		float[] results = new float[2];
		Location.distanceBetween(userLatitude, userLongitude, latitude, longitude, results);
		distance = results[0];
		angle = (results[1] + 360) % 360;
	}

	public float getAngle() {
		return angle;
	}

	/**
	 * The gap in degrees, 0 to 180, between the compass heading and the bearing angle, whichever way round
	 * is shorter.
	 */
	public float GetAnglebetweenObjectAndCompass(float compassDirection, float angle) {
		float gap = Math.abs(angle - compassDirection) % 360;
		return gap > 180 ? 360 - gap : gap;
	}

	public void hideScene() {
		isDisplayed = false;
	}

	public void showScene() {
		isDisplayed = true;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
