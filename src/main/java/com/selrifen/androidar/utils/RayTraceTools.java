package com.selrifen.androidar.utils;

import android.opengl.Matrix;

import com.selrifen.androidar.data.representation.Touch;
import com.selrifen.androidar.data.representation.cameras.Camera;
import com.selrifen.androidar.data.representation.graph.Node;
import com.selrifen.androidar.data.representation.vector.Vector3f;
import com.selrifen.androidar.data.representation.vector.Vector4f;

/**
 * Provides methods for doing raytraces.
 * 
 */
public class RayTraceTools {

	private static Vector3f view = new Vector3f();
	private static Vector3f v = new Vector3f();
	private static Vector3f h = new Vector3f();
	private static Vector4f pos = new Vector4f();
	private static Vector3f dir = new Vector3f();
	private static float[] temp = new float[4];
	private static float[] tempMat = new float[16];

	/**
	 * Given the position on the screen, it returns a direction vector eminating
	 * from that position.
	 * 
	 * @param tc
	 *            : actual coordinates of your touch
	 * @param width
	 *            : screen width
	 * @param height
	 *            : screen height
	 * @param cam
	 *            camera
	 * @return direction of the screen point in world coordinates.
	 */

	public static Vector3f getDirectionOfScreenCoord(final Touch tc,
			final int width, final int height, final Camera cam) {

		// half extents of the near plane
		double tan_fovy = Math.tan(Math.toRadians(cam
				.getVerticalFovAngle()) / 2) * cam.getNear();
		double tan_fovx;
		if (cam.useFovAspectRatio) {
			tan_fovx = Math.tan(Math.toRadians(cam
					.getHorizontalFovAngle()) / 2) * cam.getNear();
		} else {
			tan_fovx = tan_fovy * ((float) width / (float) height);
		}

		float x = tc.x - (width / 2f);
		float y = tc.y - (height / 2f);
		x /= width / 2f;
		y /= height / 2f;

		v.clone(cam.getUpVector());
		h.clone(cam.getRightDirection());
		cam.getUpVector().crossProduct(cam.getRightDirection(), view);

		v.multiplyByScalar((float) tan_fovy * y);
		h.multiplyByScalar((float) tan_fovx * x);

		view.multiplyByScalar(cam.getNear());

		pos.setXYZW(0, 0, 0, 1);
		pos.add(v, 0.0f);
		pos.add(h, 0.0f);
		pos.add(view, 0.0f);
		pos.normalize();

		switch (Node.platform) {
		case 1: {
			// Invert
			Matrix.invertM(tempMat, 0, cam.getRotationQuat().getMatrix4x4().matrix, 0);
			Matrix.multiplyMV(temp, 0, tempMat, 0, pos.points, 0);
			break;
		}

		case 2: {
			com.selrifen.androidar.data.representation.matrix.Matrix.invertM(tempMat, 0, cam
					.getRotationQuat().getMatrix4x4().matrix, 0);
			com.selrifen.androidar.data.representation.matrix.Matrix.multiplyMV(
					temp, tempMat, pos.points);
			break;
		}

		default: {
			break;
		}

		}

		dir.clone(temp);
		return dir;
	}

}
