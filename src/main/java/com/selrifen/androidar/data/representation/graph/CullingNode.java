package com.selrifen.androidar.data.representation.graph;

import com.selrifen.androidar.data.representation.matrix.Matrix;
import com.selrifen.androidar.data.representation.matrix.MatrixTrackingCPU;
import com.selrifen.androidar.data.representation.model.Renderable;
import com.selrifen.androidar.data.representation.vector.Vector3f;

/**
 * Works out the view frustum at its place in the tree (projection x camera x model-view) and
 * publishes itself as Node.cullNode, so the nodes below it can test bounding spheres against it.
 * It only does CPU work.
 */
public class CullingNode extends Node<Renderable> {

	/** Six planes (left, right, bottom, top, near, far), each a, b, c, d with a unit normal. */
	private final float[][] planes = new float[6][4];

	private final float[] eyeMatrix = new float[16];
	private final float[] clipMatrix = new float[16];

	public CullingNode() {
		super();
		this.type = NODE_CULLING;
		this.nodeName = "CullingNode";
	}

	@Override
	public void prePass(MatrixTrackingCPU glCPU) {
		super.prePass(glCPU);
		matGrabber.getCurrentProjection(glCPU);
		matGrabber.getCurrentModelView(glCPU);
		if (CameraNode.getCurrent() != null) {
			Matrix.multiplyMM(eyeMatrix, CameraNode.getCurrent().getCameraMatrix(), matGrabber.mModelView);
		} else {
			System.arraycopy(matGrabber.mModelView, 0, eyeMatrix, 0, 16);
		}
		Matrix.multiplyMM(clipMatrix, matGrabber.mProjection, eyeMatrix);

		// Each plane is the fourth row of the clip matrix plus or minus one of the other rows.
		for (int p = 0; p < 6; p++) {
			int row = p / 2;
			float sign = (p % 2 == 0) ? 1f : -1f;
			float length = 0f;
			for (int c = 0; c < 4; c++) {
				planes[p][c] = clipMatrix[c * 4 + 3] + sign * clipMatrix[c * 4 + row];
				if (c < 3) {
					length += planes[p][c] * planes[p][c];
				}
			}
			length = (float) Math.sqrt(length);
			if (length > 0f) {
				for (int c = 0; c < 4; c++) {
					planes[p][c] /= length;
				}
			}
		}
		Node.cullNode = this;
	}

	/**
	 * @param centre the sphere's centre, in the space of the model-view this node was given
	 *            (world space below a ModelViewNode)
	 * @param radius the sphere's radius
	 * @return false only when the sphere lies wholly outside one of the planes
	 */
	public boolean SphereInFrustum(Vector3f centre, float radius) {
		for (int p = 0; p < 6; p++) {
			float distance = planes[p][0] * centre.points[0] + planes[p][1] * centre.points[1]
					+ planes[p][2] * centre.points[2] + planes[p][3];
			if (distance < -radius) {
				return false;
			}
		}
		return true;
	}
}
