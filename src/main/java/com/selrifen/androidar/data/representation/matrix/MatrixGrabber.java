package com.selrifen.androidar.data.representation.matrix;

/**
 * Reads the current model-view and projection matrices from a MatrixTrackingCPU into
 * mModelView and mProjection. The tracker's getMatrix only returns the stack of its current mode,
 * so each read switches to the wanted mode and then back.
 */
public class MatrixGrabber
{
	/** The GL version the matrices are tracked for; the nodes set it to 2. */
	public int glVersion;

	public float[] mModelView = new float[16];
	public float[] mProjection = new float[16];

	public void getCurrentModelView(final MatrixTrackingCPU gl)
	{
		this.getMatrix(gl, MatrixTrackingCPU.MATRIX_MODE.MODEL, this.mModelView);
	}

	public void getCurrentProjection(final MatrixTrackingCPU gl)
	{
		this.getMatrix(gl, MatrixTrackingCPU.MATRIX_MODE.PROJECTION, this.mProjection);
	}

	private void getMatrix(final MatrixTrackingCPU gl, final MatrixTrackingCPU.MATRIX_MODE mode,
		final float[] mat)
	{
		final MatrixTrackingCPU.MATRIX_MODE previous = gl.getMatrixMode();
		gl.glMatrixMode(mode);
		gl.getMatrix(mat, 0);
		gl.glMatrixMode(previous);
	}
}
