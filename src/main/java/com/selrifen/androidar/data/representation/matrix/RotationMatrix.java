package com.selrifen.androidar.data.representation.matrix;

import com.selrifen.androidar.data.representation.vector.Vector3f;

/**
 * A 4x4 rotation matrix, 16 floats column by column as OpenGL expects.
 */
public class RotationMatrix
{
	public float[] matrix = new float[16];

	/**
	 * The identity.
	 */
	public RotationMatrix()
	{
		Matrix.setIdentityM(this.matrix, 0);
	}

	/**
	 * A rotation of angle degrees about the axis, which need not be unit length.
	 */
	public RotationMatrix(final Vector3f axis, final float angle)
	{
		Matrix.setRotateM(this.matrix, 0, angle, axis.x(), axis.y(), axis.z());
	}

	/**
	 * Stores this * m in m, so m then applies its own rotation first and this one after it.
	 */
	public void multiplyMatrix4x4ByMatrix(final RotationMatrix m)
	{
		final float[] result = new float[16];
		Matrix.multiplyMM(result, 0, this.matrix, 0, m.matrix, 0);
		System.arraycopy(result, 0, m.matrix, 0, 16);
	}

	/**
	 * Rotates the vector in place: v = this * v.
	 */
	public void multiplyVector3fByMatrix(final Vector3f v)
	{
		final float[] result = new float[4];
		Matrix.multiplyMV(result, this.matrix, v.points);
		v.setXYZ(result[0], result[1], result[2]);
	}
}
