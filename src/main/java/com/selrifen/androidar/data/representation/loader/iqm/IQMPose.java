/*
 * Plain data holder for one pose: a parent index, a mask, and rotation, translation and scale
 * objects allocated up front.
 */
package com.selrifen.androidar.data.representation.loader.iqm;

import com.selrifen.androidar.data.representation.vector.Quaternion;
import com.selrifen.androidar.data.representation.vector.Vector3f;

public class IQMPose {
	public int parent;
	public long mask;

	public Quaternion rotation = new Quaternion();
	public Vector3f translation = new Vector3f();
	public Vector3f scale = new Vector3f();
}
