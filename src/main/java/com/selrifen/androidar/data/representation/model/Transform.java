/*
 * Holds the optional parts of a renderable's transform: a translation, a rotation as a
 * four-component vector whose fourth component is the angle, a scale and a raw float matrix. It
 * also holds a static/dynamic flag and a rotation direction. Setters store the given references
 * without copying them, and the is-prefixed checks report which parts are non-null. Only switching
 * between static and dynamic marks the renderable dirty; the component setters do not.
 */
package com.selrifen.androidar.data.representation.model;

import com.selrifen.androidar.data.representation.vector.Vector3f;
import com.selrifen.androidar.data.representation.vector.Vector4f;

public class Transform extends Renderable {
	public static int ROT_CCW = 0;
	public static int ROT_CW = 1;

	private static final long serialVersionUID = 1L;

	public boolean isStatic;
	public Vector3f translation;
	public float[] matrix;
	public Vector4f rotation;

	public int rotationDirection;

	public Vector3f scale;

	/**
	 * A new transform is clockwise and static, and every component stays null until it is set.
	 */
	public Transform() {
		this.rotationDirection = ROT_CW;
		this.isStatic = true;
	};

	public boolean isStatic() {
		return this.isStatic;
	}

	public void setStatic() {
		this.isStatic = true;
		this.setDirty();
	}

	public void setDynamic() {
		this.isStatic = false;
		this.setDirty();
	}

	public void setTranslation(Vector3f translation) {
		this.translation = translation;
	}

	public void setMatrix(float[] mat) {
		this.matrix = mat;
	}

	public void setRotation(Vector4f rotation) {
		this.rotation = rotation;
	}

	/**
	 * @param rotationAxis
	 *            The 4th dimension here is the default angle.
	 */
	@Deprecated
	public void setRotation(Vector3f rotationAxis) {
		// Needs an existing rotation vector, and overwrites only the axis, so the angle in the
		// fourth component is kept.
		this.rotation.setX(rotationAxis.x());
		this.rotation.setY(rotationAxis.y());
		this.rotation.setZ(rotationAxis.z());
	}

	public void setScale(Vector3f scale) {
		this.scale = scale;
	}

	@Deprecated
	public void setRotationAngle(float angle) {
		this.rotation.points[3] = angle;
	}

	@Deprecated
	public void setRotationAngle(Float angle) {
		// Unboxes the argument, so a null angle throws, as does a null rotation.
		this.rotation.points[3] = angle;
	}

	public void setRotationDirection(int direction) {
		this.rotationDirection = direction;
	}

	public int getRotationDirection() {
		return this.rotationDirection;
	}

	/**
	 * @return the translation
	 */
	public Vector3f getTranslation() {
		return this.translation;
	}

	/**
	 * @return the mat matrix
	 */
	public float[] getMatrix() {
		return this.matrix;
	}

	/**
	 * @return rotation
	 */
	public Vector4f getRotation() {
		return this.rotation;
	}

	/**
	 * @return the rotation angle
	 */
	public Float getRotationAngle() {
		// Boxes the stored fourth component, so rotation must be non-null.
		return this.rotation.points[3];
	}

	/**
	 * @return the scale
	 */
	public Vector3f getScale() {
		return this.scale;
	}

	public boolean isTranslation() {
		return (this.translation != null);
	}

	public boolean isRotation() {
		return (this.rotation != null);
	}

	public boolean isScale() {
		return (this.scale != null);
	}

	public boolean isMatrix() {
		return (this.matrix != null);
	}
}
