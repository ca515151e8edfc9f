package com.selrifen.androidar.data.representation.graph;

import com.selrifen.androidar.data.representation.matrix.Matrix;
import com.selrifen.androidar.data.representation.matrix.MatrixTrackingCPU;
import com.selrifen.androidar.data.representation.model.Light;
import com.selrifen.androidar.data.representation.vector.Vector3f;

/**
 * Sits at the end of a light's transform chain in the LOD transform tree and records, in each
 * pre-render pass, where the light is in world space, and when requireLightMatrix is set the whole
 * matrix (a spot light turns its direction with it).
 */
public class LightTransformNode extends Node<Light> {

	/** Set when the light needs its transform matrix as well as its position. */
	public boolean requireLightMatrix = false;

	private final Vector3f transformedPosition = new Vector3f();
	private final float[] lightTransMatrix = new float[16];
	private final float[] position = new float[4];
	private final float[] result = new float[4];

	public LightTransformNode(Light light) {
		super();
		this.object = light;
		this.type = NODE_LIGHT_TRANSFORM;
		this.nodeName = "LightTransformNode";
		Matrix.setIdentityM(lightTransMatrix, 0);
		transformedPosition.clone(light.getPosition());
	}

	@Override
	public void prePass(MatrixTrackingCPU glCPU) {
		super.prePass(glCPU);
		matGrabber.getCurrentModelView(glCPU);
		Vector3f lightPosition = object.getPosition();
		position[0] = lightPosition.x();
		position[1] = lightPosition.y();
		position[2] = lightPosition.z();
		position[3] = 1f;
		Matrix.multiplyMV(result, matGrabber.mModelView, position);
		transformedPosition.setXYZ(result[0], result[1], result[2]);
		if (requireLightMatrix) {
			System.arraycopy(matGrabber.mModelView, 0, lightTransMatrix, 0, 16);
		}
	}

	public Vector3f getTransformedPosition() {
		return transformedPosition;
	}

	public float[] getLightTransMatrix() {
		return lightTransMatrix;
	}
}
