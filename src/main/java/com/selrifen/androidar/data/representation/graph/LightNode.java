package com.selrifen.androidar.data.representation.graph;

import com.selrifen.androidar.data.representation.matrix.MatrixTrackingCPU;
import com.selrifen.androidar.data.representation.model.Light;
import com.selrifen.androidar.data.representation.shader.ShaderManager;
import com.selrifen.androidar.data.representation.vector.Vector3f;
import com.selrifen.androidar.data.representation.vector.Vector4f;

/**
 * The light of forward rendering for the meshes below it. The pre-render pass records the light's
 * position and the model-view matrix at this place in the tree (world space, like the meshes'
 * model-view); the render pass hands the node to the ShaderManager, which uploads both to the
 * lit shaders.
 */
public class LightNode extends Node<Light> {

	/** The light's position with w = 1. */
	public Vector4f lightPosition = new Vector4f(0f, 0f, 0f, 1f);

	/** The model-view matrix the light position is given in. */
	public float[] lightMatrixState = new float[16];

	private LightNode previous;

	/**
	 * @param light the light, or null for none yet (see setLight)
	 */
	public LightNode(Light light) {
		super();
		this.object = light;
		this.type = NODE_LIGHT;
		this.nodeName = "LightNode";
		for (int i = 0; i < 16; i += 5) {
			lightMatrixState[i] = 1f;
		}
	}

	public void setLight(Light light) {
		this.object = light;
	}

	@Override
	public void prePass(MatrixTrackingCPU glCPU) {
		super.prePass(glCPU);
		if (object != null) {
			matGrabber.getCurrentModelView(glCPU);
			System.arraycopy(matGrabber.mModelView, 0, lightMatrixState, 0, 16);
			Vector3f position = object.getPosition();
			lightPosition.setX(position.x());
			lightPosition.setY(position.y());
			lightPosition.setZ(position.z());
			lightPosition.setW(1f);
		}
	}

	@Override
	public void preExecution() {
		super.preExecution();
		previous = ShaderManager.currentLightNode;
		shaderManager.setLightNode(this);
		if (object != null) {
			shaderManager.setLight(object);
		}
	}

	@Override
	public void postExecution() {
		super.postExecution();
		shaderManager.setLightNode(previous);
	}
}
