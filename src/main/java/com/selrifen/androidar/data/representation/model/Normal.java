/*
 * Holds a vertex normal as a Vector3f and gives its x, y and z components through named getters.
 */
package com.selrifen.androidar.data.representation.model;

import com.selrifen.androidar.data.representation.vector.Vector3f;

/**
 * A vertex normal.
 */
public class Normal extends Vector3f {

	private static final long serialVersionUID = 1L;

	public Normal(float x, float y, float z) {
		super(x, y, z);
	}

	/**
	 * Index 0 of the inherited points holds x, 1 holds y and 2 holds z.
	 */
	public float getxNormal() {
		return points[0];
	}

	public float getyNormal() {
		return points[1];
	}

	public float getzNormal() {
		return points[2];
	}
}
