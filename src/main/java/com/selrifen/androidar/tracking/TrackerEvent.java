package com.selrifen.androidar.tracking;

import android.location.Location;

import com.selrifen.androidar.data.representation.vector.Quaternion;

import java.util.EventObject;

/**
 * Event is called if there is input from the sensor. Extends
 * java.util.EventObject.
 * 
 */
public class TrackerEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	/** Event Type for a new Position: Value {@value} */
	public static int EVENT_SENSOR_LOCATION = 0;
	/** Event Type for a new Orientation: Value {@value} */
	public static int EVENT_SENSOR_ORIENTATION = 1;
	
	/**
	 * Tracker Orienation in 3x1 float [x,y,z]
	 */
	private float[] orientation;
	/**
	 * Tracker Position in Lat/Long/Alt
	 */
	private Location location;
	/**
	 * The screen orientation
	 */
	private int screenOrientation;
	/**
	 * Specifies which data this event holds (type). Eg. an orientation.
	 */
	private int eventType;

	private Quaternion rotationQuat;

	/**
	 * Instantiates an event with the parameters
	 * 
	 * @param source
	 *            - Source of the event
	 * @param orientation
	 *            - Holds the Orientation
	 * @param location
	 *            - Holds the Position
	 * @param screenOrientation
	 *            - Current screen orientation
	 * @param eventType
	 *            - Specifies which data this event holds (e.g. position)
	 */
	public TrackerEvent(final Object source, final float[] orientation,
			final Location location, final int screenOrientation,
			final int eventType) {
		super(source);

		this.orientation = orientation;
		this.location = location;
		this.screenOrientation = screenOrientation;
		this.eventType = eventType;
	}

	/**
	 * Instantiates an empty sensor event (without input data for orientation,
	 * position, etc.). Input data can be added later.
	 * 
	 * @param source
	 *            Source of the event
	 */
	public TrackerEvent(final Object source) {
		super(source);

	}

	/**
	 * Sets all parameters of an existing event.
	 * 
	 * @param source
	 *            Source of the event
	 * @param orientation
	 *            3x1 float [x,y,z] for orientation
	 * @param location
	 *            Position in lat,long,alt
	 * @param screenOrientation
	 *            current screen orientation
	 * @param eventType
	 *            Specifies which data is in this event (e.g. location)
	 */
	public void setup(final Object source, final float[] orientation,
			final Location location, final int screenOrientation,
			final int eventType) {
		this.source = source;

		this.orientation = orientation;
		this.location = location;
		this.screenOrientation = screenOrientation;
		this.eventType = eventType;
	}

	/**
	 * 
	 * @return Tracker Orientation in 3x1 float [x,y,z]
	 */
	public float[] getOrientation() {
		return this.orientation;
	}

	/**
	 * 
	 * @return Tracker Position in Lat/Long/Alt
	 */
	public Location getPosition() {
		return this.location;
	}

	/**
	 * 
	 * @return The current Screen Orientation
	 */
	public int getScreenOrientation() {
		return this.screenOrientation;
	}

	public int getEventType() {
		return this.eventType;
	}


	/**
	 * Methods sets the sensor data rotation quaternion)
	 * 
	 * @param rotationQuat
	 */
	public void setRotation(final Quaternion rotationQuat) {
		this.rotationQuat = rotationQuat;
	}

	/**
	 * @return Rotation as quaternion (q)
	 */
	public Quaternion getQuaternion() {
		return this.rotationQuat;
	}

}
