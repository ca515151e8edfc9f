package com.selrifen.androidar.data.representation.vector;

import com.selrifen.androidar.data.representation.model.Renderable;

/**
 * 
 * 4-point floating point vector (x, y, z, w), contains only data. Used for homogeneous positions,
 * directions, colours and axis-angle rotations (axis in x, y, z and the angle in degrees in w).
 */

public class Vector4f extends Renderable
{
	private static final long serialVersionUID = 1L;

	public float[] points;

	public Vector4f()
	{
		this.points = new float[4];
	}

	public Vector4f(final float x, final float y, final float z, final float w)
	{
		this.points = new float[4];
		this.points[0] = x;
		this.points[1] = y;
		this.points[2] = z;
		this.points[3] = w;
	}

	public Vector4f(final Vector3f vector, final float w)
	{
		this.points = new float[4];
		this.copyFromV3f(vector, w);
	}

	/**
	 * Returns the live points array rather than a copy, so changes made through it alter this
	 * vector.
	 */
	public float[] ToArray()
	{
		return this.points;
	}

	/**
	 * Copies x, y and z from the given vector and sets w.
	 */
	public void copyFromV3f(final Vector3f vector, final float w)
	{
		this.points[0] = vector.points[0];
		this.points[1] = vector.points[1];
		this.points[2] = vector.points[2];
		this.points[3] = w;
	}

	/**
	 * Adds the vector to x, y and z and the given value to w.
	 */
	public void add(final Vector3f vector, final float w)
	{
		this.points[0] += vector.points[0];
		this.points[1] += vector.points[1];
		this.points[2] += vector.points[2];
		this.points[3] += w;
	}

	/**
	 * Normalises the direction x, y, z and leaves w as it is. A zero-length direction makes x, y
	 * and z NaN.
	 */
	public void normalize()
	{
		final double a = Math.sqrt(this.points[0] * this.points[0] + this.points[1]
			* this.points[1] + this.points[2] * this.points[2]);

		this.points[0] /= a;
		this.points[1] /= a;
		this.points[2] /= a;
	}

	public float getX()
	{
		return this.points[0];
	}

	public float getY()
	{
		return this.points[1];
	}

	public float getZ()
	{
		return this.points[2];
	}

	public void setX(final float x)
	{
		this.points[0] = x;
	}

	public void setY(final float y)
	{
		this.points[1] = y;
	}

	public void setZ(final float z)
	{
		this.points[2] = z;
	}

	public void setW(final float w)
	{
		this.points[3] = w;
	}

	public void setXYZW(final float x, final float y, final float z, final float w)
	{
		this.points[0] = x;
		this.points[1] = y;
		this.points[2] = z;
		this.points[3] = w;
	}

	public float x()
	{
		return this.points[0];
	}

	public float y()
	{
		return this.points[1];
	}

	public float z()
	{
		return this.points[2];
	}

	public float w()
	{
		return this.points[3];
	}

	@Override
	public String toString()
	{
		return "X:" + this.points[0] + " Y:" + this.points[1] + " Z:"
			+ this.points[2] + " W:" + this.points[3];
	}

}
