/*
 * Turns a sprite about the Y axis to face the camera: each getRotationAngle call reads the
 * camera's current position, derives a yaw from the X and Z offsets alone and writes it into the
 * rotation's angle slot, so height difference has no effect.
 */
package com.selrifen.androidar.data.representation.model;

import com.selrifen.androidar.data.representation.cameras.Camera;
import com.selrifen.androidar.data.representation.loader.LoadingThread;
import com.selrifen.androidar.data.representation.vector.Vector3f;
import com.selrifen.androidar.data.representation.vector.Vector4f;

public class BillboardTransform extends Transform
{
	private static final long serialVersionUID = 1L;
	
	Float spriteRotationAngle = new Float(0f);
	private Camera camera;
	private Vector3f position;

	public BillboardTransform(Camera camera, Vector3f position)
	{
		this.camera = camera;
		this.position = position;
		// Axis (0,1,0); the angle in points[3] is overwritten on every getRotationAngle call.
		this.rotation = new Vector4f(0, 1, 0, 0);
		isStatic = false;
	}

	@Override
	public Float getRotationAngle()
	{
		Vector3f campos = camera.getPosition(); // TODO make thread safe somehow
		float xd = position.getX() - campos.getX();
		float zd = position.getZ() - campos.getZ();

		// Example: sprite at (1,0,1), camera at the origin: atan2(1,1) is 45°, giving -45°, or
		// -135° when the orientation flag in LoadingThread adds 90.
		spriteRotationAngle = (float) -(Math.toDegrees(Math.atan2(zd, xd)) + ((LoadingThread.OLD_MODEL_ORIENTATION_FIX) ? 90 : 0));			// to rotate if we have one Z axis only polygon planes for sprites
		rotation.points[3] = spriteRotationAngle;
		return spriteRotationAngle;
	}

	public void setCamera(Camera camera)
	{
		this.camera = camera;
	}

	public void setPosition(Vector3f position)
	{
		this.position = position;
	}
}
