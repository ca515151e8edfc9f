package com.selrifen.androidar.data.representation.graph;

import com.selrifen.androidar.data.representation.cameras.Camera;
import com.selrifen.androidar.data.representation.matrix.Matrix;
import com.selrifen.androidar.data.representation.matrix.MatrixTrackingCPU;
import com.selrifen.androidar.data.representation.vector.Vector3f;

/**
 * Makes its camera the current one for the subtree and works out the camera (view) matrix once
 * per pre-render pass. The view matrix is not pushed onto the model-view stack: nodes that need
 * eye space multiply getCameraMatrix() in front of the model-view themselves, so model-view
 * matrices stay in world space.
 */
public class CameraNode extends Node<Camera> {

	private static CameraNode current = null;

	private CameraNode previous;

	private final float[] cameraMatrix = new float[16];
	private final float[] basis = new float[16];
	private final float[] back = new float[3];

	/**
	 * A snapshot of the camera position taken in each pre-render pass. The same object is kept,
	 * so holders of it see each update.
	 */
	private final Vector3f cachedPosition = new Vector3f();

	public CameraNode(Camera camera) {
		super();
		this.object = camera;
		this.type = NODE_CAMERA;
		this.nodeName = "CameraNode";
		Matrix.setIdentityM(cameraMatrix, 0);
		if (camera != null) {
			cachedPosition.clone(camera.getPosition());
		}
	}

	/**
	 * @return the camera node whose subtree is being pre-rendered, or null outside of one
	 */
	public static CameraNode getCurrent() {
		return current;
	}

	public static void setCurrent(CameraNode cameraNode) {
		current = cameraNode;
	}

	/**
	 * The world to eye matrix: the camera's local axes times its rotation times the move to its
	 * position, column-major.
	 */
	public float[] getCameraMatrix() {
		return cameraMatrix;
	}

	public Vector3f getCachedPosition() {
		return cachedPosition;
	}

	/**
	 * @return the camera's live world position
	 */
	public Vector3f getPosition() {
		return object.getPosition();
	}

	@Override
	public void prePass(MatrixTrackingCPU glCPU) {
		super.prePass(glCPU);
		previous = current;
		current = this;

		Vector3f right = object.getRightDirection();
		Vector3f up = object.getUpVector();
		right.crossProduct(up.points, back);
		Matrix.setIdentityM(basis, 0);
		for (int i = 0; i < 3; i++) {
			basis[i * 4] = right.points[i];
			basis[i * 4 + 1] = up.points[i];
			basis[i * 4 + 2] = back[i];
		}
		Matrix.multiplyMM(cameraMatrix, basis, object.getRotationQuat().getMatrix4x4().matrix);

		cachedPosition.clone(object.getPosition());
		Matrix.translateM(cameraMatrix, 0, -cachedPosition.x(), -cachedPosition.y(), -cachedPosition.z());
	}

	@Override
	public void postPass(MatrixTrackingCPU glCPU) {
		super.postPass(glCPU);
		current = previous;
	}

	@Override
	public void preExecution() {
		super.preExecution();
		shaderManager.setCamera(this);
	}
}
