package com.selrifen.androidar.data;

import android.location.Location;

import com.google.android.maps.GeoPoint;
import com.selrifen.androidar.data.representation.model.Renderable;
import com.selrifen.androidar.data.representation.vector.Vector3d;

/**
 * A class representing a Scene Location
 */
public class SceneLocation extends Renderable {

	/** The location. */
	private Vector3d location;

	/** The Constant UNDEFINED. */
	public static final double UNDEFINED = 999;

	private static final long serialVersionUID = 1L;


	/**
	 * Constructor used for initialising the location with an android Location object
	 *
	 * @param l the Location
	 */
	public SceneLocation(Location l){
		// x holds the latitude, y the longitude and z the altitude.
		this.location = new Vector3d(l.getLatitude(), l.getLongitude(), l.getAltitude());
	}

	/**
	 * The constructor
	 */
	public SceneLocation(){
		// 999 lies outside both latitude (±90) and longitude (±180), so it marks an unset
		// location.
		location = new Vector3d(UNDEFINED, UNDEFINED, UNDEFINED);
	}

	/**
	 * Get the latitude of this scene location
	 *
	 * @return the latitude
	 */
	public double getLatitude(){
		return location.x;
	}

	/**
	 * Get the longitude of this scene location
	 *
	 * @return the longitude
	 */
	public double getLongitude(){
		return location.y;
	}

	/**
	 * Get the altitude of this scene location
	 *
	 * @return the altitude
	 */
	public double getAltitude(){
		return location.z;
	}

	/**
	 * Manually set the latitude.
	 *
	 * @param latitude the latitude
	 *
	 * @hide
	 */
	public void setLatitude(double latitude){
		location.x = latitude;
		// Each setter marks the Renderable dirty after changing a coordinate.
		dirty = true;
	}

	/**
	 * Manually set the longitude.
	 *
	 * @param longitude the longitude
	 * 
	 * @hide
	 */
	public void setLongitude(double longitude){
		location.y = longitude;
		dirty = true;
	}

	/**
	 * Manually set the altitude.
	 *
	 * @param altitude the altitude
	 * 
	 * @hide
	 */
	public void setAltitude(double altitude){
		location.z = altitude;
		dirty = true;
	}
	

	/**
	 * Converts this {@link SceneLocation} to a {@link GeoPoint} 
	 *
	 * @return the {@link GeoPoint} equivalent of this
	 * {@link SceneLocation}
	 */
	public GeoPoint toGeoPoint(){
		
		// Converts degrees to integer microdegrees truncated toward zero: -43.5321 becomes
		// -43532100, and UNDEFINED becomes 999000000.
		return new GeoPoint((int)(location.x * 1E6), (int)(location.y * 1E6));
		
	}


}
