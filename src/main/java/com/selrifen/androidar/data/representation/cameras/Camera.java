package com.selrifen.androidar.data.representation.cameras;

import com.selrifen.androidar.data.representation.GeoCoords;
import com.selrifen.androidar.data.representation.model.Renderable;
import com.selrifen.androidar.data.representation.vector.Quaternion;
import com.selrifen.androidar.data.representation.vector.Vector3f;

/**
 * The view camera: a position, an orientation and the projection parameters.
 * <p>
 * The up vector and the right direction are the camera's own (local) axes, and the rotation
 * quaternion turns world space into view space. With the default up (0, 1, 0) and view direction
 * (0, 0, -1) the right direction is (1, 0, 0), so up x right is the view direction. Field of view
 * angles are in degrees. Every change marks the camera dirty.
 */
public class Camera extends Renderable {

	private static final long serialVersionUID = 1L;

	/**
	 * When true both field of view angles are used; otherwise the horizontal extent follows from
	 * the vertical angle and the aspect ratio of the view.
	 */
	public boolean useFovAspectRatio = true;

	private Vector3f position;
	private GeoCoords geoCoords = new GeoCoords();
	private Vector3f direction;
	private Vector3f upVector = new Vector3f(0, 1, 0);
	private Vector3f rightDirection = new Vector3f();

	/** World to view rotation, identity until updateRotation is called. */
	private Quaternion rotation = new Quaternion();

	private float horizontalFov = 60f;
	private float verticalFov = 45f;
	private float near = 1f;
	private float far = 1000f;

	/**
	 * @param x, y, z the position of the camera in world space
	 * @param dirX, dirY, dirZ the direction the camera looks along before any rotation
	 */
	public Camera(float x, float y, float z, float dirX, float dirY, float dirZ) {
		this.position = new Vector3f(x, y, z);
		this.direction = new Vector3f(dirX, dirY, dirZ);
		this.direction.normalize();
		updateRightDirection();
	}

	/**
	 * Returns the live position vector, so holders of it see later moves.
	 */
	public Vector3f getPosition() {
		return position;
	}

	public void setPosition(float x, float y, float z) {
		position.setXYZ(x, y, z);
		setDirty();
	}

	/**
	 * Returns the live geographic position of the camera, which geo-located scenes are placed
	 * around. It stays unset until the user's location is written into it.
	 */
	public GeoCoords getGeoCoords() {
		return geoCoords;
	}

	/**
	 * Returns the live world to view rotation. A caller may change it in place and then hand it
	 * back through updateRotation.
	 */
	public Quaternion getRotationQuat() {
		return rotation;
	}

	/**
	 * Copies the given world to view rotation into the camera.
	 */
	public void updateRotation(Quaternion rotation) {
		this.rotation.set(rotation);
		setDirty();
	}

	public Vector3f getUpVector() {
		return upVector;
	}

	public void setUpVector(Vector3f up) {
		upVector.clone(up);
		upVector.normalize();
		updateRightDirection();
		setDirty();
	}

	/**
	 * The camera's local right axis: the view direction crossed with the up vector.
	 */
	public Vector3f getRightDirection() {
		return rightDirection;
	}

	private void updateRightDirection() {
		direction.crossProduct(upVector, rightDirection);
		rightDirection.normalize();
	}

	/**
	 * @param hfov the horizontal field of view in degrees
	 * @param vfov the vertical field of view in degrees
	 */
	public void setFov(float hfov, float vfov) {
		this.horizontalFov = hfov;
		this.verticalFov = vfov;
		setDirty();
	}

	public float getHorizontalFovAngle() {
		return horizontalFov;
	}

	public float getVerticalFovAngle() {
		return verticalFov;
	}

	public void setNearFar(float near, float far) {
		this.near = near;
		this.far = far;
		setDirty();
	}

	public void setNear(float near) {
		this.near = near;
		setDirty();
	}

	public void setFar(float far) {
		this.far = far;
		setDirty();
	}

	public float getNear() {
		return near;
	}

	public float getFar() {
		return far;
	}
}
