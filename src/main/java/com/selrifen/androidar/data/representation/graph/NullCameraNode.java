package com.selrifen.androidar.data.representation.graph;

import com.selrifen.androidar.data.representation.cameras.Camera;
import com.selrifen.androidar.data.representation.matrix.MatrixTrackingCPU;

/**
 * Switches the current camera to null whilst the children are rendered and restores the previous camera afterwards
 */

public class NullCameraNode extends Node<Camera> {

	private CameraNode previous;

	/**
	 * The saved camera lives in a field, so this instance must not be nested inside its own
	 * subtree.
	 */
	public void prePass(MatrixTrackingCPU mtcpu) {
		super.prePass(mtcpu);

		// Get the previous camera
		this.previous = CameraNode.getCurrent();

		// set the camera to be null
		CameraNode.setCurrent(null);

		this.nodeName = "NullCameraNode";
	}

	/**
	 * Restores the saved camera even if a child set another one.
	 */
	public void postPass(MatrixTrackingCPU mtcpu) {
		super.postPass(mtcpu);

		//Set the camera to be what it was before
		CameraNode.setCurrent(this.previous);
	}

}
