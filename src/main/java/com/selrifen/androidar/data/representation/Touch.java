package com.selrifen.androidar.data.representation;

import com.selrifen.androidar.data.representation.model.LOD;
import com.selrifen.androidar.data.representation.ray.PickingRay;
import com.selrifen.androidar.data.representation.vector.Vector3f;

/**
 * A touch on the view, handed from pass to pass until one of them consumes it.
 * <p>
 * x and y are in GL window coordinates, with the origin at the bottom left; xFloat and yFloat are
 * the same position as a fraction (0..1) of the view size.
 */
public class Touch {

	/**
	 * Decides which objects a world pick may hit.
	 */
	public interface Filter {
		/**
		 * @return true if the touch may hit this LOD
		 */
		public boolean filter(LOD lod);
	}

	public int x, y;

	public float xFloat, yFloat;

	/** The ray through the touch in world space, used by the world pick. */
	public PickingRay currentRay;

	/** Whether the world and the HUD passes try this touch. */
	public boolean doWorld = true;
	public boolean doHud = true;

	/** Test the meshes themselves after a hit box is hit, for an exact hit location. */
	public boolean needFineGrainedPosition = false;

	/** Null accepts every object. */
	public Filter filter;

	public Vector3f hitLocation = new Vector3f();
	public Vector3f hitNormal = new Vector3f();

	private boolean consumed = false;

	public Touch(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public void setXY(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public void setNormalisedXY(float x, float y) {
		this.xFloat = x;
		this.yFloat = y;
	}

	/**
	 * Makes the touch ready to be handed on again: not consumed, with no ray and no hit.
	 */
	public void reset() {
		consumed = false;
		currentRay = null;
		hitLocation.setXYZ(0, 0, 0);
		hitNormal.setXYZ(0, 0, 0);
	}

	/**
	 * Marks the touch as handled, so later passes skip it.
	 */
	public void consume() {
		consumed = true;
	}

	public boolean consumed() {
		return consumed;
	}

	/**
	 * Copies the location, so the caller may reuse its vector.
	 */
	public void setHitLocation(Vector3f location) {
		hitLocation.clone(location);
	}

	/**
	 * Copies the normal, so the caller may reuse its vector.
	 */
	public void setHitNormal(Vector3f normal) {
		hitNormal.clone(normal);
	}
}
