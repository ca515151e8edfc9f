package com.selrifen.androidar.data.representation.matrix;

/**
 * Pure-Java 4x4 matrix maths with the conventions of android.opengl.Matrix: matrices are 16
 * floats stored column by column (m[offset + column * 4 + row]), angles are in degrees, and the
 * transforming calls post-multiply, so the last one applied is the first a vertex sees. It also
 * runs where android.opengl.Matrix is not available, and adds offset-free forms.
 */
public class Matrix
{
	private Matrix()
	{
	}

	public static void setIdentityM(final float[] sm, final int smOffset)
	{
		for (int i = 0; i < 16; i++)
		{
			sm[smOffset + i] = 0;
		}
		for (int i = 0; i < 16; i += 5)
		{
			sm[smOffset + i] = 1.0f;
		}
	}

	/**
	 * result = lhs * rhs. result may share rhs's array and offset, but not lhs's.
	 */
	public static void multiplyMM(final float[] result, final int resultOffset,
		final float[] lhs, final int lhsOffset, final float[] rhs, final int rhsOffset)
	{
		for (int col = 0; col < 4; col++)
		{
			final float r0 = rhs[rhsOffset + col * 4];
			final float r1 = rhs[rhsOffset + col * 4 + 1];
			final float r2 = rhs[rhsOffset + col * 4 + 2];
			final float r3 = rhs[rhsOffset + col * 4 + 3];
			for (int row = 0; row < 4; row++)
			{
				result[resultOffset + col * 4 + row] = lhs[lhsOffset + row] * r0
					+ lhs[lhsOffset + 4 + row] * r1 + lhs[lhsOffset + 8 + row] * r2
					+ lhs[lhsOffset + 12 + row] * r3;
			}
		}
	}

	/**
	 * result = lhs * rhs, all at offset 0.
	 */
	public static void multiplyMM(final float[] result, final float[] lhs, final float[] rhs)
	{
		multiplyMM(result, 0, lhs, 0, rhs, 0);
	}

	/**
	 * result = lhsMat * rhsVec, at offset 0. A 3-element rhsVec is taken as a point (w = 1).
	 * The four results are written after all are computed, so result may be rhsVec.
	 */
	public static void multiplyMV(final float[] result, final float[] lhsMat, final float[] rhsVec)
	{
		final float x = rhsVec[0];
		final float y = rhsVec[1];
		final float z = rhsVec[2];
		final float w = rhsVec.length > 3 ? rhsVec[3] : 1.0f;

		final float rx = lhsMat[0] * x + lhsMat[4] * y + lhsMat[8] * z + lhsMat[12] * w;
		final float ry = lhsMat[1] * x + lhsMat[5] * y + lhsMat[9] * z + lhsMat[13] * w;
		final float rz = lhsMat[2] * x + lhsMat[6] * y + lhsMat[10] * z + lhsMat[14] * w;
		final float rw = lhsMat[3] * x + lhsMat[7] * y + lhsMat[11] * z + lhsMat[15] * w;

		result[0] = rx;
		result[1] = ry;
		result[2] = rz;
		result[3] = rw;
	}

	/**
	 * Inverts a 4x4 matrix. Returns false, leaving mInv unchanged, when m is singular. mInv may be
	 * m.
	 */
	public static boolean invertM(final float[] mInv, final int mInvOffset, final float[] m,
		final int mOffset)
	{
		final float a00 = m[mOffset], a01 = m[mOffset + 1], a02 = m[mOffset + 2], a03 = m[mOffset + 3];
		final float a10 = m[mOffset + 4], a11 = m[mOffset + 5], a12 = m[mOffset + 6], a13 = m[mOffset + 7];
		final float a20 = m[mOffset + 8], a21 = m[mOffset + 9], a22 = m[mOffset + 10], a23 = m[mOffset + 11];
		final float a30 = m[mOffset + 12], a31 = m[mOffset + 13], a32 = m[mOffset + 14], a33 = m[mOffset + 15];

		final float s0 = a00 * a11 - a10 * a01;
		final float s1 = a00 * a12 - a10 * a02;
		final float s2 = a00 * a13 - a10 * a03;
		final float s3 = a01 * a12 - a11 * a02;
		final float s4 = a01 * a13 - a11 * a03;
		final float s5 = a02 * a13 - a12 * a03;

		final float c5 = a22 * a33 - a32 * a23;
		final float c4 = a21 * a33 - a31 * a23;
		final float c3 = a21 * a32 - a31 * a22;
		final float c2 = a20 * a33 - a30 * a23;
		final float c1 = a20 * a32 - a30 * a22;
		final float c0 = a20 * a31 - a30 * a21;

		final float det = s0 * c5 - s1 * c4 + s2 * c3 + s3 * c2 - s4 * c1 + s5 * c0;
		if (det == 0.0f)
		{
			return false;
		}
		final float inv = 1.0f / det;

		mInv[mInvOffset] = (a11 * c5 - a12 * c4 + a13 * c3) * inv;
		mInv[mInvOffset + 1] = (-a01 * c5 + a02 * c4 - a03 * c3) * inv;
		mInv[mInvOffset + 2] = (a31 * s5 - a32 * s4 + a33 * s3) * inv;
		mInv[mInvOffset + 3] = (-a21 * s5 + a22 * s4 - a23 * s3) * inv;

		mInv[mInvOffset + 4] = (-a10 * c5 + a12 * c2 - a13 * c1) * inv;
		mInv[mInvOffset + 5] = (a00 * c5 - a02 * c2 + a03 * c1) * inv;
		mInv[mInvOffset + 6] = (-a30 * s5 + a32 * s2 - a33 * s1) * inv;
		mInv[mInvOffset + 7] = (a20 * s5 - a22 * s2 + a23 * s1) * inv;

		mInv[mInvOffset + 8] = (a10 * c4 - a11 * c2 + a13 * c0) * inv;
		mInv[mInvOffset + 9] = (-a00 * c4 + a01 * c2 - a03 * c0) * inv;
		mInv[mInvOffset + 10] = (a30 * s4 - a31 * s2 + a33 * s0) * inv;
		mInv[mInvOffset + 11] = (-a20 * s4 + a21 * s2 - a23 * s0) * inv;

		mInv[mInvOffset + 12] = (-a10 * c3 + a11 * c1 - a12 * c0) * inv;
		mInv[mInvOffset + 13] = (a00 * c3 - a01 * c1 + a02 * c0) * inv;
		mInv[mInvOffset + 14] = (-a30 * s3 + a31 * s1 - a32 * s0) * inv;
		mInv[mInvOffset + 15] = (a20 * s3 - a21 * s1 + a22 * s0) * inv;

		return true;
	}

	/**
	 * m = m * translation(x, y, z).
	 */
	public static void translateM(final float[] m, final int mOffset, final float x,
		final float y, final float z)
	{
		for (int i = 0; i < 4; i++)
		{
			m[mOffset + 12 + i] += m[mOffset + i] * x + m[mOffset + 4 + i] * y
				+ m[mOffset + 8 + i] * z;
		}
	}

	/**
	 * m = m * scale(x, y, z).
	 */
	public static void scaleM(final float[] m, final int mOffset, final float x,
		final float y, final float z)
	{
		for (int i = 0; i < 4; i++)
		{
			m[mOffset + i] *= x;
			m[mOffset + 4 + i] *= y;
			m[mOffset + 8 + i] *= z;
		}
	}

	/**
	 * Sets rm to a rotation of a degrees about the axis (x, y, z), which need not be unit length.
	 */
	public static void setRotateM(final float[] rm, final int rmOffset, final float a,
		float x, float y, float z)
	{
		final float len = (float)Math.sqrt(x * x + y * y + z * z);
		if (len != 1.0f)
		{
			x /= len;
			y /= len;
			z /= len;
		}
		final double radians = Math.toRadians(a);
		final float s = (float)Math.sin(radians);
		final float c = (float)Math.cos(radians);
		final float nc = 1.0f - c;

		rm[rmOffset] = x * x * nc + c;
		rm[rmOffset + 1] = x * y * nc + z * s;
		rm[rmOffset + 2] = z * x * nc - y * s;
		rm[rmOffset + 3] = 0.0f;
		rm[rmOffset + 4] = x * y * nc - z * s;
		rm[rmOffset + 5] = y * y * nc + c;
		rm[rmOffset + 6] = y * z * nc + x * s;
		rm[rmOffset + 7] = 0.0f;
		rm[rmOffset + 8] = z * x * nc + y * s;
		rm[rmOffset + 9] = y * z * nc - x * s;
		rm[rmOffset + 10] = z * z * nc + c;
		rm[rmOffset + 11] = 0.0f;
		rm[rmOffset + 12] = 0.0f;
		rm[rmOffset + 13] = 0.0f;
		rm[rmOffset + 14] = 0.0f;
		rm[rmOffset + 15] = 1.0f;
	}

	/**
	 * m = m * rotation(a degrees about (x, y, z)).
	 */
	public static void rotateM(final float[] m, final int mOffset, final float a,
		final float x, final float y, final float z)
	{
		final float[] temp = new float[32];
		setRotateM(temp, 0, a, x, y, z);
		multiplyMM(temp, 16, m, mOffset, temp, 0);
		System.arraycopy(temp, 16, m, mOffset, 16);
	}

	/**
	 * Sets m to a perspective projection for the given view frustum.
	 */
	public static void frustumM(final float[] m, final int offset, final float left,
		final float right, final float bottom, final float top, final float near,
		final float far)
	{
		final float rWidth = 1.0f / (right - left);
		final float rHeight = 1.0f / (top - bottom);
		final float rDepth = 1.0f / (near - far);

		setIdentityM(m, offset);
		m[offset] = 2.0f * near * rWidth;
		m[offset + 5] = 2.0f * near * rHeight;
		m[offset + 8] = (right + left) * rWidth;
		m[offset + 9] = (top + bottom) * rHeight;
		m[offset + 10] = (far + near) * rDepth;
		m[offset + 11] = -1.0f;
		m[offset + 14] = 2.0f * far * near * rDepth;
		m[offset + 15] = 0.0f;
	}

	/**
	 * Sets m to a perspective projection with a vertical field of view of fovy degrees.
	 */
	public static void perspectiveM(final float[] m, final int offset, final float fovy,
		final float aspect, final float zNear, final float zFar)
	{
		final float f = 1.0f / (float)Math.tan(Math.toRadians(fovy) / 2.0);
		final float rangeReciprocal = 1.0f / (zNear - zFar);

		setIdentityM(m, offset);
		m[offset] = f / aspect;
		m[offset + 5] = f;
		m[offset + 10] = (zFar + zNear) * rangeReciprocal;
		m[offset + 11] = -1.0f;
		m[offset + 14] = 2.0f * zFar * zNear * rangeReciprocal;
		m[offset + 15] = 0.0f;
	}

	/**
	 * Sets m to an orthographic projection.
	 */
	public static void orthoM(final float[] m, final int offset, final float left,
		final float right, final float bottom, final float top, final float near,
		final float far)
	{
		final float rWidth = 1.0f / (right - left);
		final float rHeight = 1.0f / (top - bottom);
		final float rDepth = 1.0f / (far - near);

		setIdentityM(m, offset);
		m[offset] = 2.0f * rWidth;
		m[offset + 5] = 2.0f * rHeight;
		m[offset + 10] = -2.0f * rDepth;
		m[offset + 12] = -(right + left) * rWidth;
		m[offset + 13] = -(top + bottom) * rHeight;
		m[offset + 14] = -(far + near) * rDepth;
	}

	/**
	 * Sets rm to a viewing transform looking from the eye towards the centre, with the given up
	 * direction.
	 */
	public static void setLookAtM(final float[] rm, final int rmOffset, final float eyeX,
		final float eyeY, final float eyeZ, final float centerX, final float centerY,
		final float centerZ, final float upX, final float upY, final float upZ)
	{
		float fx = centerX - eyeX;
		float fy = centerY - eyeY;
		float fz = centerZ - eyeZ;
		final float rlf = 1.0f / (float)Math.sqrt(fx * fx + fy * fy + fz * fz);
		fx *= rlf;
		fy *= rlf;
		fz *= rlf;

		// s = f x up
		float sx = fy * upZ - fz * upY;
		float sy = fz * upX - fx * upZ;
		float sz = fx * upY - fy * upX;
		final float rls = 1.0f / (float)Math.sqrt(sx * sx + sy * sy + sz * sz);
		sx *= rls;
		sy *= rls;
		sz *= rls;

		// u = s x f
		final float ux = sy * fz - sz * fy;
		final float uy = sz * fx - sx * fz;
		final float uz = sx * fy - sy * fx;

		rm[rmOffset] = sx;
		rm[rmOffset + 1] = ux;
		rm[rmOffset + 2] = -fx;
		rm[rmOffset + 3] = 0.0f;
		rm[rmOffset + 4] = sy;
		rm[rmOffset + 5] = uy;
		rm[rmOffset + 6] = -fy;
		rm[rmOffset + 7] = 0.0f;
		rm[rmOffset + 8] = sz;
		rm[rmOffset + 9] = uz;
		rm[rmOffset + 10] = -fz;
		rm[rmOffset + 11] = 0.0f;
		rm[rmOffset + 12] = 0.0f;
		rm[rmOffset + 13] = 0.0f;
		rm[rmOffset + 14] = 0.0f;
		rm[rmOffset + 15] = 1.0f;

		translateM(rm, rmOffset, -eyeX, -eyeY, -eyeZ);
	}
}
