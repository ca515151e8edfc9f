package com.selrifen.androidar.data.representation.model;

import com.selrifen.androidar.data.representation.cameras.Camera;
import com.selrifen.androidar.data.representation.loader.LoadingThread;
import com.selrifen.androidar.data.representation.vector.Vector3f;

/**
 * Turns a sprite fully towards the camera: like BillboardTransform it turns about the Y axis,
 * and it also tilts up or down, so the sprite faces a camera above or below it. The rotation is
 * recomputed from the camera and sprite positions into the matrix on every read.
 */
public class SpriteTransform extends Transform {

	private static final long serialVersionUID = 1L;

	private Camera camera;
	private Vector3f position;

	public SpriteTransform(Camera camera, Vector3f position) {
		this.camera = camera;
		this.position = position;
		this.matrix = new float[16];
		isStatic = false;
	}

	/**
	 * The turn about Y matches BillboardTransform's angle; the tilt follows about the sprite's
	 * own horizontal axis (Z, or X with the old model orientation fix, whose sprites face +Z).
	 */
	@Override
	public float[] getMatrix() {
		Vector3f campos = camera.getPosition();
		float xd = position.getX() - campos.getX();
		float yd = position.getY() - campos.getY();
		float zd = position.getZ() - campos.getZ();
		double horizontal = Math.sqrt(xd * xd + zd * zd);

		double yaw = -(Math.atan2(zd, xd) + (LoadingThread.OLD_MODEL_ORIENTATION_FIX ? Math.PI / 2 : 0));
		double tilt = Math.atan2(yd, horizontal);

		float c = (float) Math.cos(yaw), s = (float) Math.sin(yaw);
		float ct = (float) Math.cos(tilt), st = (float) Math.sin(tilt);
		float[] m = this.matrix;

		// Column-major rotation about Y times the tilt rotation.
		if (LoadingThread.OLD_MODEL_ORIENTATION_FIX) {
			m[0] = c;      m[4] = s * st;  m[8] = s * ct;
			m[1] = 0;      m[5] = ct;      m[9] = -st;
			m[2] = -s;     m[6] = c * st;  m[10] = c * ct;
		} else {
			m[0] = c * ct; m[4] = -c * st; m[8] = s;
			m[1] = st;     m[5] = ct;      m[9] = 0;
			m[2] = -s * ct; m[6] = s * st; m[10] = c;
		}
		m[3] = m[7] = m[11] = 0;
		m[12] = m[13] = m[14] = 0;
		m[15] = 1;
		return m;
	}

	public void setCamera(Camera camera) {
		this.camera = camera;
	}
}
