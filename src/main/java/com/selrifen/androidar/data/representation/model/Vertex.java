package com.selrifen.androidar.data.representation.model;

import com.selrifen.androidar.data.representation.vector.Vector4f;

/**
 * A vertex position, kept homogeneous (w = 1) so its points can be multiplied by a 4x4 matrix.
 */
public class Vertex extends Vector4f {

	private static final long serialVersionUID = 1L;

	public Vertex(float x, float y, float z) {
		super(x, y, z, 1f);
	}

	public void x(float x) {
		points[0] = x;
	}

	public void y(float y) {
		points[1] = y;
	}

	public void z(float z) {
		points[2] = z;
	}

	/**
	 * Writes this - other into out, with w = 0 since the difference is a direction.
	 */
	public void subtract(Vertex other, Vector4f out) {
		out.points[0] = points[0] - other.points[0];
		out.points[1] = points[1] - other.points[1];
		out.points[2] = points[2] - other.points[2];
		out.points[3] = 0f;
	}
}
