/*
 * A box given by a position corner and a per-axis size, both kept by reference, with an optional
 * associated object.
 */
package com.selrifen.androidar.data.representation.octree;

import com.selrifen.androidar.data.representation.vector.Vector3f;

public class Cube {
	public Object associatedObject;
	public Vector3f size;
	public Vector3f position;

	public Cube(Vector3f size, Vector3f position) {
		this.size = size;
		this.position = position;
	}
}
