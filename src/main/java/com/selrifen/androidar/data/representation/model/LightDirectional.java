package com.selrifen.androidar.data.representation.model;

import com.selrifen.androidar.data.representation.vector.Vector3f;
import com.selrifen.androidar.data.representation.vector.Vector4f;

/**
 * Represents a general directional light
 */
public class LightDirectional extends Light {

	/**
	 * Required for Object serialization
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * The light's direction
	 */
	private Vector4f direction;
	/**
	 * The spot light's bounding box width value
	 */
	float boxWidth = 20;
	/**
	 * The spot light's bounding box height value
	 */
	float boxHeight = 20;
	/**
	 * The spot light's bounding box near value
	 */
	float boxNear = -20;
	/**
	 * The spot light's bounding box far value
	 */
	float boxFar = 40;
	/**
	 * The spot light's position in the scene - may be different from the actual
	 * position of the light in the scene graph
	 */
	private Vector3f overridePosition;

	/**
	 * The direction is normalised in place, so the caller's own vector is changed too. A null
	 * direction throws NullPointerException here.
	 */
	public LightDirectional(float x, float y, float z, float angle,
			Vector4f direction) {
		super(x, y, z, angle);
		this.direction = direction;
		direction.normalize();
	}

	public LightDirectional(float x, float y, float z, float angle,
			Vector4f lightAmbient, Vector4f lightSpecular,
			Vector4f lightDiffuse, Vector4f direction) {
		super(x, y, z, angle, lightAmbient, lightSpecular, lightDiffuse);
		this.direction = direction;
		direction.normalize();
	}

	public Vector4f getDirection() {
		return direction;
	}

	/**
	 * Same rule as the constructors: the given vector is kept and normalised in place, and null
	 * throws.
	 */
	public void setDirection(Vector4f direction) {
		this.direction = direction;
		direction.normalize();
	}

	/**
	 * Returns the near value of the spot light's bounding box
	 * 
	 * @return - the near value of the spot light's bounding box
	 */
	public float getBoxNear() {
		return boxNear;
	}

	/**
	 * Returns the far value of the spot light's bounding box
	 * 
	 * @return - the far value of the spot light's bounding box
	 */
	public float getBoxFar() {
		return boxFar;
	}

	/**
	 * Returns the width value of the spot light's bounding box
	 * 
	 * @return - the width value of the spot light's bounding box
	 */
	public float getBoxWidth() {
		return boxWidth;
	}

	/**
	 * Returns the height value of the spot light's bounding box
	 * 
	 * @return - the height value of the spot light's bounding box
	 */
	public float getBoxHeight() {
		return boxHeight;
	}

	/**
	 * Returns the position of the spot light in the scene - may be different
	 * from the actual lights position in the scene graph.
	 * 
	 * @return - the position of the spot light in the scene
	 */
	public Vector3f getOverridePosition() {
		return overridePosition;
	}

	/**
	 * Sets the position of the spot light in the scene - may be different from
	 * the actual lights position in the scene graph.
	 * 
	 * @param position
	 *            - position of the spot light in the scene
	 */
	public void setOverridePosition(Vector3f position) {
		// The override position is null until set. Unlike the box setters, this does not call
		// setDirty.
		this.overridePosition = position;
	}

	/**
	 * Sets the near value of the spot light for the bounding box
	 * 
	 * @param near
	 *            - the near value of the spot light for the bounding box
	 */
	public void setBoxNear(float near) {
		// The default box is 20 by 20 with near -20 and far 40, a depth of 60 units. Each box
		// setter calls setDirty.
		boxNear = near;
		setDirty();
	}

	/**
	 * Sets the far value of the spot light for the bounding box
	 * 
	 * @param far
	 *            - the far value of the spot light for the bounding box
	 */
	public void setBoxFar(float far) {
		boxFar = far;
		setDirty();
	}

	/**
	 * Sets the width value of the spot light for the bounding box
	 * 
	 * @param width
	 *            - the width value of the spot light for the bounding box
	 */
	public void setboxWidth(float width) {
		boxWidth = width;
		setDirty();
	}

	/**
	 * Sets the height value of the spot light for the bounding box
	 * 
	 * @param height
	 *            - the height value of the spot light for the bounding box
	 */
	public void setBoxHeight(float height) {
		boxHeight = height;
		setDirty();
	}
}
