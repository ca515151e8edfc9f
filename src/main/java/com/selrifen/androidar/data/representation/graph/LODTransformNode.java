package com.selrifen.androidar.data.representation.graph;

import com.selrifen.androidar.data.representation.matrix.MatrixTrackingCPU;
import com.selrifen.androidar.data.representation.model.Renderable;

/**
 * Sits at the end of an LOD's transform chain in the LOD transform tree and keeps, from each
 * pre-render pass, the LOD's accumulated world matrix. The LODNodes of the render, touch and
 * shadow trees apply it to their subtrees, and touch picking moves hit boxes with it.
 */
public class LODTransformNode extends Node<Renderable> {

	/** The LOD's world matrix, column-major. */
	public float[] cachedMatrix = new float[16];

	public LODTransformNode() {
		super();
		this.nodeName = "LODTransformNode";
		for (int i = 0; i < 16; i += 5) {
			cachedMatrix[i] = 1f;
		}
	}

	@Override
	public void prePass(MatrixTrackingCPU glCPU) {
		super.prePass(glCPU);
		matGrabber.getCurrentModelView(glCPU);
		System.arraycopy(matGrabber.mModelView, 0, cachedMatrix, 0, 16);
	}
}
