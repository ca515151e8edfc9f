package com.selrifen.androidar.data.representation.vector;

import com.selrifen.androidar.data.representation.matrix.RotationMatrix;

/**
 * 
 * Rotation quaternion, stored in points in x, y, z, w order. Products follow the Hamilton
 * convention, so a.multiplyByQuat(b) applies b first and then a.
 */

public class Quaternion extends Vector4f
{
	private static final long serialVersionUID = 1L;

	/**
	 * Starts as the identity rotation (0, 0, 0, 1).
	 */
	public Quaternion()
	{
		super(0.0f, 0.0f, 0.0f, 1.0f);
	}

	public void set(final Quaternion quat)
	{
		System.arraycopy(quat.points, 0, this.points, 0, 4);
	}

	/**
	 * Scales all four components to unit length.
	 */
	public void normalise()
	{
		final double a = Math.sqrt(this.points[0] * this.points[0] + this.points[1]
			* this.points[1] + this.points[2] * this.points[2] + this.points[3]
			* this.points[3]);

		this.points[0] /= a;
		this.points[1] /= a;
		this.points[2] /= a;
		this.points[3] /= a;
	}

	/**
	 * this = this * input.
	 */
	public void multiplyByQuat(final Quaternion input)
	{
		this.multiplyByQuat(input, this);
	}

	/**
	 * output = this * input. All values are read before any is written, so output may be this or
	 * input.
	 */
	public void multiplyByQuat(final Quaternion input, final Quaternion output)
	{
		final float x1 = this.points[0], y1 = this.points[1], z1 = this.points[2], w1 = this.points[3];
		final float x2 = input.points[0], y2 = input.points[1], z2 = input.points[2], w2 = input.points[3];

		output.points[0] = w1 * x2 + x1 * w2 + y1 * z2 - z1 * y2;
		output.points[1] = w1 * y2 - x1 * z2 + y1 * w2 + z1 * x2;
		output.points[2] = w1 * z2 + x1 * y2 - y1 * x2 + z1 * w2;
		output.points[3] = w1 * w2 - x1 * x2 - y1 * y2 - z1 * z2;
	}

	/**
	 * Spherical interpolation from this (t = 0) to target (t = 1) along the shorter arc, written to
	 * output, which may be this or target. Nearly equal rotations are blended linearly.
	 */
	public void slerp(final Quaternion target, final Quaternion output, final float t)
	{
		float bx = target.points[0], by = target.points[1], bz = target.points[2], bw = target.points[3];
		float cos = this.points[0] * bx + this.points[1] * by + this.points[2] * bz
			+ this.points[3] * bw;

		if (cos < 0)
		{
			cos = -cos;
			bx = -bx;
			by = -by;
			bz = -bz;
			bw = -bw;
		}

		float scale0 = 1.0f - t;
		float scale1 = t;

		if (1.0f - cos > 0.000001f)
		{
			final double theta = Math.acos(cos);
			final double sin = Math.sin(theta);
			scale0 = (float)(Math.sin((1.0f - t) * theta) / sin);
			scale1 = (float)(Math.sin(t * theta) / sin);
		}

		output.points[0] = scale0 * this.points[0] + scale1 * bx;
		output.points[1] = scale0 * this.points[1] + scale1 * by;
		output.points[2] = scale0 * this.points[2] + scale1 * bz;
		output.points[3] = scale0 * this.points[3] + scale1 * bw;
	}

	/**
	 * Sets this from the rotation part of a 4x4 matrix stored column by column (OpenGL order,
	 * m[column * 4 + row]).
	 */
	public void setColumnMajor(final float[] m)
	{
		this.setFromRotation(m[0], m[4], m[8], m[1], m[5], m[9], m[2], m[6], m[10]);
	}

	/**
	 * Sets this from the rotation part of a 4x4 matrix stored row by row (m[row * 4 + column]).
	 * Given an OpenGL (column-major) array this gives the inverse rotation.
	 */
	public void setRowMajor(final float[] m)
	{
		this.setFromRotation(m[0], m[1], m[2], m[4], m[5], m[6], m[8], m[9], m[10]);
	}

	private void setFromRotation(final float r00, final float r01, final float r02,
		final float r10, final float r11, final float r12, final float r20, final float r21,
		final float r22)
	{
		final float trace = r00 + r11 + r22;
		float s;

		if (trace > 0)
		{
			s = 0.5f / (float)Math.sqrt(trace + 1.0f);
			this.points[3] = 0.25f / s;
			this.points[0] = (r21 - r12) * s;
			this.points[1] = (r02 - r20) * s;
			this.points[2] = (r10 - r01) * s;
		}
		else if (r00 > r11 && r00 > r22)
		{
			s = 2.0f * (float)Math.sqrt(1.0f + r00 - r11 - r22);
			this.points[3] = (r21 - r12) / s;
			this.points[0] = 0.25f * s;
			this.points[1] = (r01 + r10) / s;
			this.points[2] = (r02 + r20) / s;
		}
		else if (r11 > r22)
		{
			s = 2.0f * (float)Math.sqrt(1.0f + r11 - r00 - r22);
			this.points[3] = (r02 - r20) / s;
			this.points[0] = (r01 + r10) / s;
			this.points[1] = 0.25f * s;
			this.points[2] = (r12 + r21) / s;
		}
		else
		{
			s = 2.0f * (float)Math.sqrt(1.0f + r22 - r00 - r11);
			this.points[3] = (r10 - r01) / s;
			this.points[0] = (r02 + r20) / s;
			this.points[1] = (r12 + r21) / s;
			this.points[2] = 0.25f * s;
		}
	}

	/**
	 * Sets this from angles in degrees: azimuth about the up axis Y, then pitch about X, then roll
	 * about Z (this = yaw * pitch * roll).
	 */
	public void setEulerAngle(final float azimuth, final float pitch, final float roll)
	{
		final double halfYaw = Math.toRadians(azimuth) / 2.0;
		final double halfPitch = Math.toRadians(pitch) / 2.0;
		final double halfRoll = Math.toRadians(roll) / 2.0;

		final float cy = (float)Math.cos(halfYaw), sy = (float)Math.sin(halfYaw);
		final float cp = (float)Math.cos(halfPitch), sp = (float)Math.sin(halfPitch);
		final float cr = (float)Math.cos(halfRoll), sr = (float)Math.sin(halfRoll);

		this.points[0] = cy * sp * cr + sy * cp * sr;
		this.points[1] = sy * cp * cr - cy * sp * sr;
		this.points[2] = cy * cp * sr - sy * sp * cr;
		this.points[3] = cy * cp * cr + sy * sp * sr;
	}

	/**
	 * Returns a new 4x4 rotation matrix of this (unit) quaternion, column-major as OpenGL expects.
	 */
	public RotationMatrix getMatrix4x4()
	{
		final float x = this.points[0], y = this.points[1], z = this.points[2], w = this.points[3];
		final RotationMatrix result = new RotationMatrix();
		final float[] m = result.matrix;

		m[0] = 1.0f - 2.0f * (y * y + z * z);
		m[1] = 2.0f * (x * y + z * w);
		m[2] = 2.0f * (x * z - y * w);

		m[4] = 2.0f * (x * y - z * w);
		m[5] = 1.0f - 2.0f * (x * x + z * z);
		m[6] = 2.0f * (y * z + x * w);

		m[8] = 2.0f * (x * z + y * w);
		m[9] = 2.0f * (y * z - x * w);
		m[10] = 1.0f - 2.0f * (x * x + y * y);

		return result;
	}

}
