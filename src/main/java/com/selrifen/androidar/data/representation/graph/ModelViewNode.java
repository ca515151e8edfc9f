package com.selrifen.androidar.data.representation.graph;

import com.selrifen.androidar.data.representation.matrix.MatrixTrackingCPU;
import com.selrifen.androidar.data.representation.matrix.MatrixTrackingCPU.MATRIX_MODE;
import com.selrifen.androidar.data.representation.model.Renderable;

/**
 * Starts a model-view chain: its subtree sees an identity model-view matrix, and the matrix the
 * parent had is back once the subtree is done. The camera is not part of this matrix; nodes that
 * need it multiply CameraNode.getCurrent().getCameraMatrix() in front themselves.
 */
public class ModelViewNode extends Node<Renderable> {

	public ModelViewNode() {
		super();
		this.type = NODE_MODELVIEW;
		this.nodeName = "ModelViewNode";
	}

	@Override
	public void prePass(MatrixTrackingCPU glCPU) {
		super.prePass(glCPU);
		glCPU.glMatrixMode(MATRIX_MODE.MODEL);
		glCPU.glPushMatrix();
		glCPU.glLoadIdentity();
	}

	@Override
	public void postPass(MatrixTrackingCPU glCPU) {
		super.postPass(glCPU);
		glCPU.glMatrixMode(MATRIX_MODE.MODEL);
		glCPU.glPopMatrix();
	}
}
