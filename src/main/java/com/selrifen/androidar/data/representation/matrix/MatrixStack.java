package com.selrifen.androidar.data.representation.matrix;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;

/**
 * A CPU copy of one OpenGL ES 1.x matrix stack. Matrices are column-major, every transforming
 * call post-multiplies the top of the stack as GL does, and the fixed-point ("x") forms take
 * 16.16 values. The stack starts with one identity matrix and grows as matrices are pushed.
 */
public class MatrixStack
{
	private static final int MATRIX_SIZE = 16;
	private static final int INITIAL_DEPTH = 32;

	private float[] mMatrix = new float[INITIAL_DEPTH * MATRIX_SIZE];
	/** Offset of the top matrix in mMatrix. */
	private int mTop;
	/** [0, 16) holds a copy of the top during a multiply, [16, 32) the operand. */
	private final float[] mTemp = new float[MATRIX_SIZE * 2];

	public MatrixStack()
	{
		this.glLoadIdentity();
	}

	public void glFrustumf(final float left, final float right, final float bottom,
		final float top, final float near, final float far)
	{
		Matrix.frustumM(this.mTemp, MATRIX_SIZE, left, right, bottom, top, near, far);
		this.glMultMatrixf(this.mTemp, MATRIX_SIZE);
	}

	public void glFrustumx(final int left, final int right, final int bottom, final int top,
		final int near, final int far)
	{
		this.glFrustumf(fixedToFloat(left), fixedToFloat(right), fixedToFloat(bottom),
			fixedToFloat(top), fixedToFloat(near), fixedToFloat(far));
	}

	public void glLoadIdentity()
	{
		Matrix.setIdentityM(this.mMatrix, this.mTop);
	}

	public void glLoadMatrixf(final float[] m, final int offset)
	{
		System.arraycopy(m, offset, this.mMatrix, this.mTop, MATRIX_SIZE);
	}

	/**
	 * Reads 16 floats from the buffer's position without moving it.
	 */
	public void glLoadMatrixf(final FloatBuffer m)
	{
		final int position = m.position();
		for (int i = 0; i < MATRIX_SIZE; i++)
		{
			this.mMatrix[this.mTop + i] = m.get(position + i);
		}
	}

	public void glLoadMatrixx(final int[] m, final int offset)
	{
		for (int i = 0; i < MATRIX_SIZE; i++)
		{
			this.mMatrix[this.mTop + i] = fixedToFloat(m[offset + i]);
		}
	}

	public void glLoadMatrixx(final IntBuffer m)
	{
		final int position = m.position();
		for (int i = 0; i < MATRIX_SIZE; i++)
		{
			this.mMatrix[this.mTop + i] = fixedToFloat(m.get(position + i));
		}
	}

	/**
	 * top = top * m.
	 */
	public void glMultMatrixf(final float[] m, final int offset)
	{
		System.arraycopy(this.mMatrix, this.mTop, this.mTemp, 0, MATRIX_SIZE);
		Matrix.multiplyMM(this.mMatrix, this.mTop, this.mTemp, 0, m, offset);
	}

	public void glMultMatrixf(final FloatBuffer m)
	{
		final int position = m.position();
		for (int i = 0; i < MATRIX_SIZE; i++)
		{
			this.mTemp[MATRIX_SIZE + i] = m.get(position + i);
		}
		this.glMultMatrixf(this.mTemp, MATRIX_SIZE);
	}

	public void glMultMatrixx(final int[] m, final int offset)
	{
		for (int i = 0; i < MATRIX_SIZE; i++)
		{
			this.mTemp[MATRIX_SIZE + i] = fixedToFloat(m[offset + i]);
		}
		this.glMultMatrixf(this.mTemp, MATRIX_SIZE);
	}

	public void glMultMatrixx(final IntBuffer m)
	{
		final int position = m.position();
		for (int i = 0; i < MATRIX_SIZE; i++)
		{
			this.mTemp[MATRIX_SIZE + i] = fixedToFloat(m.get(position + i));
		}
		this.glMultMatrixf(this.mTemp, MATRIX_SIZE);
	}

	public void glOrthof(final float left, final float right, final float bottom,
		final float top, final float near, final float far)
	{
		Matrix.orthoM(this.mTemp, MATRIX_SIZE, left, right, bottom, top, near, far);
		this.glMultMatrixf(this.mTemp, MATRIX_SIZE);
	}

	public void glOrthox(final int left, final int right, final int bottom, final int top,
		final int near, final int far)
	{
		this.glOrthof(fixedToFloat(left), fixedToFloat(right), fixedToFloat(bottom),
			fixedToFloat(top), fixedToFloat(near), fixedToFloat(far));
	}

	/**
	 * Popping the last matrix is a stack underflow, as in GL, and throws IllegalStateException.
	 */
	public void glPopMatrix()
	{
		if (this.mTop < MATRIX_SIZE)
		{
			throw new IllegalStateException("Matrix stack underflow");
		}
		this.mTop -= MATRIX_SIZE;
	}

	/**
	 * Pushes a copy of the top matrix.
	 */
	public void glPushMatrix()
	{
		if (this.mTop + 2 * MATRIX_SIZE > this.mMatrix.length)
		{
			final float[] grown = new float[this.mMatrix.length * 2];
			System.arraycopy(this.mMatrix, 0, grown, 0, this.mMatrix.length);
			this.mMatrix = grown;
		}
		System.arraycopy(this.mMatrix, this.mTop, this.mMatrix, this.mTop + MATRIX_SIZE,
			MATRIX_SIZE);
		this.mTop += MATRIX_SIZE;
	}

	public void glRotatef(final float angle, final float x, final float y, final float z)
	{
		Matrix.setRotateM(this.mTemp, MATRIX_SIZE, angle, x, y, z);
		this.glMultMatrixf(this.mTemp, MATRIX_SIZE);
	}

	public void glRotatex(final int angle, final int x, final int y, final int z)
	{
		this.glRotatef(fixedToFloat(angle), fixedToFloat(x), fixedToFloat(y), fixedToFloat(z));
	}

	public void glScalef(final float x, final float y, final float z)
	{
		Matrix.scaleM(this.mMatrix, this.mTop, x, y, z);
	}

	public void glScalex(final int x, final int y, final int z)
	{
		this.glScalef(fixedToFloat(x), fixedToFloat(y), fixedToFloat(z));
	}

	public void glTranslatef(final float x, final float y, final float z)
	{
		Matrix.translateM(this.mMatrix, this.mTop, x, y, z);
	}

	public void glTranslatex(final int x, final int y, final int z)
	{
		this.glTranslatef(fixedToFloat(x), fixedToFloat(y), fixedToFloat(z));
	}

	/**
	 * Multiplies the top by a perspective projection, fovy in degrees.
	 */
	public void gluPerspective(final float fovy, final float aspect, final float zNear,
		final float zFar)
	{
		Matrix.perspectiveM(this.mTemp, MATRIX_SIZE, fovy, aspect, zNear, zFar);
		this.glMultMatrixf(this.mTemp, MATRIX_SIZE);
	}

	public void gluLookAt(final float eyeX, final float eyeY, final float eyeZ,
		final float centerX, final float centerY, final float centerZ, final float upX,
		final float upY, final float upZ)
	{
		Matrix.setLookAtM(this.mTemp, MATRIX_SIZE, eyeX, eyeY, eyeZ, centerX, centerY, centerZ,
			upX, upY, upZ);
		this.glMultMatrixf(this.mTemp, MATRIX_SIZE);
	}

	/**
	 * Copies the top matrix into m at offset.
	 */
	public void getMatrix(final float[] m, final int offset)
	{
		System.arraycopy(this.mMatrix, this.mTop, m, offset, MATRIX_SIZE);
	}

	/**
	 * Returns a copy of the top matrix.
	 */
	public float[] getMatrix()
	{
		final float[] m = new float[MATRIX_SIZE];
		this.getMatrix(m, 0);
		return m;
	}

	private static float fixedToFloat(final int x)
	{
		return x * (1.0f / 65536.0f);
	}
}
