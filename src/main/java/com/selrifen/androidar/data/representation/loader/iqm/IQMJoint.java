/*
 * Plain data holder for one joint's name reference, parent index and its translation, rotation and
 * scale, each allocated on construction.
 */
package com.selrifen.androidar.data.representation.loader.iqm;

import com.selrifen.androidar.data.representation.vector.Quaternion;
import com.selrifen.androidar.data.representation.vector.Vector3f;

public class IQMJoint {
	public long name; // string offset
	public int parent; // parent joint
	public Vector3f translate = new Vector3f();
	public Quaternion rotate = new Quaternion();
	public Vector3f scale = new Vector3f();
}
