/*
 * Stores three floats in a public points array, with x at index 0, y at 1 and z at 2. The
 * arithmetic methods change this vector in place, while the dot product, cross product and length
 * only read it. Because most operations write straight into points, a caller holding the array
 * from ToArray sees every change.
 */
package com.selrifen.androidar.data.representation.vector;

import com.selrifen.androidar.data.representation.model.Renderable;

/**
 * 
 * 3-point floating point vector, contains only data, no fanciness at all
 */

public class Vector3f extends Renderable
{
	private static final long serialVersionUID = 1L;

	public float[] points;

	public Vector3f()
	{
		this.points = new float[3];
	}

	public Vector3f(final float value)
	{
		this.points = new float[3];
		this.points[0] = value;
		this.points[1] = value;
		this.points[2] = value;
	}

	public Vector3f(final float x, final float y, final float z)
	{
		this.points = new float[3];
		this.points[0] = x;
		this.points[1] = y;
		this.points[2] = z;
	}

	public Vector3f(final Vector3f vector)
	{
		this.points = new float[3];
		this.points[0] = vector.points[0];
		this.points[1] = vector.points[1];
		this.points[2] = vector.points[2];
	}

	/**
	 * Projects a homogeneous 4-component vector. With w non-zero, each of x, y and z is divided by
	 * it, so (2, 4, 6, 2) becomes (1, 2, 3); with w zero the three components are copied as is.
	 */
	public Vector3f(final Vector4f vector)
	{
		this.points = new float[3];
		if (vector.w() != 0)
		{
			this.points[0] = vector.points[0] / vector.points[3];
			this.points[1] = vector.points[1] / vector.points[3];
			this.points[2] = vector.points[2] / vector.points[3];
		}
		else
		{
			this.points[0] = vector.points[0];
			this.points[1] = vector.points[1];
			this.points[2] = vector.points[2];
		}
	}

	/**
	 * Copies the first three entries, so the array must hold at least three or System.arraycopy
	 * throws.
	 */
	public Vector3f(final float[] values)
	{
		this.points = new float[3];

		System.arraycopy(values, 0, this.points, 0, 3);
	}

	/**
	 * Returns the backing array itself, not a copy.
	 */
	public float[] ToArray()
	{
		return this.points;
	}

	public void add(final Vector3f vector)
	{
		this.points[0] += vector.points[0];
		this.points[1] += vector.points[1];
		this.points[2] += vector.points[2];
	}

	public void add(final float[] vector3f)
	{
		this.points[0] += vector3f[0];
		this.points[1] += vector3f[1];
		this.points[2] += vector3f[2];
	}

	public void add(final float addition)
	{
		this.points[0] += addition;
		this.points[1] += addition;
		this.points[2] += addition;
	}

	public void subtract(final Vector3f vector)
	{
		this.points[0] -= vector.points[0];
		this.points[1] -= vector.points[1];
		this.points[2] -= vector.points[2];
	}

	public void subtract(final float[] vector3f)
	{
		this.points[0] -= vector3f[0];
		this.points[1] -= vector3f[1];
		this.points[2] -= vector3f[2];
	}

	public void multiplyByScalar(final float scalar)
	{
		this.points[0] *= scalar;
		this.points[1] *= scalar;
		this.points[2] *= scalar;
	}

	/**
	 * 
	 * Hmmm, element-wise multiplication, naming is a bit nasty...
	 */
	public void multiplyByVec3(final Vector3f mul)
	{
		this.points[0] *= mul.points[0];
		this.points[1] *= mul.points[1];
		this.points[2] *= mul.points[2];
	}

	/**
	 * Divides each component by the length, so a zero vector gives 0 / 0 and every component
	 * becomes NaN. The division is done in double and narrowed back to float.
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

	public void x(final float x)
	{
		this.points[0] = x;
	}

	public void y(final float y)
	{
		this.points[1] = y;
	}

	public void z(final float z)
	{
		this.points[2] = z;
	}

	public void setXYZ(final float x, final float y, final float z)
	{
		this.points[0] = x;
		this.points[1] = y;
		this.points[2] = z;
	}

	public float dotProduct(final Vector3f inputVec)
	{
		return this.points[0] * inputVec.points[0] + this.points[1]
			* inputVec.points[1] + this.points[2] * inputVec.points[2];
	}

	/**
	 * Writes this × inputVec into outputVec one component at a time, so (1, 0, 0) × (0, 1, 0)
	 * gives (0, 0, 1). Later components read this and inputVec after earlier ones are written, so
	 * outputVec must not be the same object as either.
	 */
	public void crossProduct(final Vector3f inputVec, final Vector3f outputVec)
	{
		outputVec.setX(this.points[1] * inputVec.points[2] - this.points[2]
			* inputVec.points[1]);
		outputVec.setY(this.points[2] * inputVec.points[0] - this.points[0]
			* inputVec.points[2]);
		outputVec.setZ(this.points[0] * inputVec.points[1] - this.points[1]
			* inputVec.points[0]);
	}

	/**
	 * Same formula on raw arrays, and for the same reason outputVec must be a different array from
	 * points and inputVec.
	 */
	public void crossProduct(final float[] inputVec, final float[] outputVec)
	{
		outputVec[0] = this.points[1] * inputVec[2] - this.points[2]
			* inputVec[1];
		outputVec[1] = this.points[2] * inputVec[0] - this.points[0]
			* inputVec[2];
		outputVec[2] = this.points[0] * inputVec[1] - this.points[1]
			* inputVec[0];
	}

	/**
	 * Wraps the first three entries of in as a new vector and returns the product in a fresh
	 * Vector3f, leaving this vector unchanged.
	 */
	public Vector3f crossProduct(final float[] in)
	{
		final Vector3f out = new Vector3f();

		this.crossProduct(new Vector3f(in[0], in[1], in[2]), out);

		return out;
	}

	public Vector3f crossProduct(final Vector3f in)
	{
		final Vector3f out = new Vector3f();

		this.crossProduct(in, out);

		return out;
	}

	/**
	 * Euclidean length, so (3, 4, 0) gives 5. The square root is taken in double and then narrowed
	 * to float.
	 */
	public float getLength()
	{
		return (float)Math.sqrt(this.points[0] * this.points[0] + this.points[1]
			* this.points[1] + this.points[2] * this.points[2]);
	}

	/**
	 * The vector (1, 2, 3) prints as X:1.0 Y:2.0 Z:3.0.
	 */
	@Override
	public String toString()
	{
		return "X:" + this.points[0] + " Y:" + this.points[1] + " Z:"
			+ this.points[2];
	}

	/**
	 * Overwrites this vector's components with those of source but keeps the points array itself,
	 * so existing references to it stay valid.
	 */
	public void clone(final Vector3f source)
	{
		System.arraycopy(source.points, 0, this.points, 0, 3);
	}

	public void clone(final float[] source)
	{
		System.arraycopy(source, 0, this.points, 0, 3);
	}

}
