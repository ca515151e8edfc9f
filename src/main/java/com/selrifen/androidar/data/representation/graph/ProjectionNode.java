package com.selrifen.androidar.data.representation.graph;

import android.opengl.GLES20;
import android.opengl.GLES30;

import com.selrifen.androidar.data.representation.cameras.Camera;
import com.selrifen.androidar.data.representation.matrix.MatrixTrackingCPU;
import com.selrifen.androidar.data.representation.matrix.MatrixTrackingCPU.MATRIX_MODE;

import javax.media.opengl.GL2ES2;
import javax.media.opengl.GL3;

/**
 * Loads a projection for its subtree: a perspective one from the camera's field of view and near
 * and far planes, or an orthographic one. The matrix is rebuilt when the view size changes or an
 * update is flagged, and the GL viewport is set to the stored size before the subtree renders.
 */
public class ProjectionNode extends Node<Camera> {

	private final float[] projection = new float[16];

	private int width = 1;
	private int height = 1;

	private boolean ortho = false;
	/**
	 * The orthographic box spans -width/2..width/2 and -height/2..height/2, so the default is the
	 * -0.5..0.5 square that HUD elements and the HUD touch test use.
	 */
	private float orthoWidth = 1f;
	private float orthoHeight = 1f;
	private float orthoNear = -1f;

	private volatile boolean updateRequired = true;

	public ProjectionNode(Camera camera) {
		super();
		this.object = camera;
		this.type = NODE_PROJECTION;
		this.nodeName = "ProjectionNode";
	}

	/**
	 * Switches this node to an orthographic projection.
	 */
	public void setOrtho() {
		this.ortho = true;
		updateRequired = true;
	}

	public void setOrthoHeightAndWidth(float width, float height) {
		this.orthoWidth = width;
		this.orthoHeight = height;
		updateRequired = true;
	}

	public void setOrthoNear(float near) {
		this.orthoNear = near;
		updateRequired = true;
	}

	/**
	 * With true the horizontal extent comes from the camera's horizontal field of view, otherwise
	 * from the vertical one and the view's aspect ratio. The flag is kept on the camera, which is
	 * where the picking ray reads it, so touches agree with what is drawn.
	 */
	public void useFovAspectRatio(boolean use) {
		object.useFovAspectRatio = use;
		updateRequired = true;
	}

	/**
	 * Stores the view size and rebuilds the matrix.
	 */
	public void updateProjectionMatrix(int width, int height) {
		this.width = width;
		this.height = height;
		updateProjectionMatrix();
	}

	/**
	 * Rebuilds the matrix from the camera and the stored view size.
	 */
	public void updateProjectionMatrix() {
		updateRequired = false;
		for (int i = 0; i < 16; i++) {
			projection[i] = 0f;
		}
		float far = object.getFar();
		if (ortho) {
			float r = orthoWidth / 2f;
			float t = orthoHeight / 2f;
			projection[0] = 1f / r;
			projection[5] = 1f / t;
			projection[10] = -2f / (far - orthoNear);
			projection[14] = -(far + orthoNear) / (far - orthoNear);
			projection[15] = 1f;
		} else {
			float near = object.getNear();
			float t = near * (float) Math.tan(Math.toRadians(object.getVerticalFovAngle()) / 2);
			float r;
			if (object.useFovAspectRatio) {
				r = near * (float) Math.tan(Math.toRadians(object.getHorizontalFovAngle()) / 2);
			} else {
				r = t * ((float) width / (float) height);
			}
			projection[0] = near / r;
			projection[5] = near / t;
			projection[10] = -(far + near) / (far - near);
			projection[11] = -1f;
			projection[14] = -2f * far * near / (far - near);
		}
	}

	/**
	 * Flags the matrix to be rebuilt at the next pre-render pass.
	 */
	public void updateNeeded() {
		updateRequired = true;
	}

	@Override
	public void prePass(MatrixTrackingCPU glCPU) {
		super.prePass(glCPU);
		if (updateRequired) {
			updateProjectionMatrix();
		}
		glCPU.glMatrixMode(MATRIX_MODE.PROJECTION);
		glCPU.glPushMatrix();
		glCPU.glLoadMatrixf(projection, 0);
		glCPU.glMatrixMode(MATRIX_MODE.MODEL);
	}

	@Override
	public void postPass(MatrixTrackingCPU glCPU) {
		super.postPass(glCPU);
		glCPU.glMatrixMode(MATRIX_MODE.PROJECTION);
		glCPU.glPopMatrix();
		glCPU.glMatrixMode(MATRIX_MODE.MODEL);
	}

	@Override
	public void preExecution() {
		super.preExecution();
		switch (Node.glVersion) {
		case NODE_ANDROID_GLES20:
			GLES20.glViewport(0, 0, width, height);
			break;
		case NODE_DESKTOP_GLES20:
			((GL2ES2) Node.glContext).glViewport(0, 0, width, height);
			break;
		case NODE_DESKTOP_GL3:
			((GL3) Node.glContext).glViewport(0, 0, width, height);
			break;
		case NODE_ANDROID_GLES30:
			GLES30.glViewport(0, 0, width, height);
			break;
		}
	}
}
