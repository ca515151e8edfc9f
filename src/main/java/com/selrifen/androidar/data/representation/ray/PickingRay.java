package com.selrifen.androidar.data.representation.ray;

import com.selrifen.androidar.data.representation.vector.Vector3f;

/**
 * Scratch vectors are reused across calls, so one instance must not be used concurrently.
 */
public class PickingRay {

    public Vector3f startPosition = new Vector3f();

    public Vector3f direction = new Vector3f();

    public static float SMALL_NUM = 0.00000001f; // anything that avoids division overflow

    private Vector3f u = new Vector3f();
    private Vector3f n = new Vector3f();
    private Vector3f v = new Vector3f();
    private Vector3f pointOne = new Vector3f();
    private Vector3f startBuf = new Vector3f();
    private Vector3f localRet = new Vector3f();
    private Vector3f w = new Vector3f();

    /**
     * @param startPosition
     * @param direction
     */
    public PickingRay(Vector3f startPosition, Vector3f direction) {
	this.startPosition = startPosition;
	this.direction = direction;
    }

    /**
     * Test for intersection with a triangle
     * 
     * @param one
     * @param two
     * @param three
     * 
     * @return the intersection point, or null if there is none
     */
    public Vector3f intersectWithTriangle(float[] one, float[] two, float[] three) {
	// A hit returns the shared localRet buffer, which the next call overwrites; copy it to keep
	// it.
	Vector3f ret = null;

	pointOne.clone(one);
	u.clone(two);
	u.subtract(pointOne);

	v.clone(three);
	v.subtract(pointOne);

	// get triangle normal
	u.crossProduct(v, n);

	// check it's not degenerate
	if (n.getLength() == 0)
	    return ret; // degenerate triangle

	// ray intersection
	startBuf.clone(this.startPosition);
	startBuf.subtract(pointOne);

	float a = -n.dotProduct(startBuf);
	float b = n.dotProduct(direction);

	// skip if the ray is parallel to the triangle
	if (Math.abs(b) > SMALL_NUM) {
	    // r is measured in multiples of direction's length. A negative r means the plane is behind
	    // the start.
	    float r = a / b;

	    if (r >= 0) {
		float uu = u.dotProduct(u);
		float uv = u.dotProduct(v);
		float vv = v.dotProduct(v);

		localRet.x(this.startPosition.x() + direction.x() * r);
		localRet.y(this.startPosition.y() + direction.y() * r);
		localRet.z(this.startPosition.z() + direction.z() * r);

		w.clone(localRet);
		w.subtract(pointOne);
		float wu = w.dotProduct(u);
		float wv = w.dotProduct(v);

		// D equals uv² − uu·vv, which is zero only for a degenerate triangle; that case has
		// already been rejected.
		float D = uv * uv - uu * vv;

		// get and test parametric coords
		float s = (uv * wv - vv * wu) / D;
		// s and t are barycentric coordinates. The point lies inside the triangle or on an edge
		// when s ≥ 0, t ≥ 0 and s + t ≤ 1.
		if ((s >= 0) && (s <= 1)) {
		    float t = (uv * wu - uu * wv) / D;
		    if ((t >= 0) && ((s + t) <= 1)) {
			ret = localRet; // point lies inside the triangle
		    }
		}
	    }
	}

	return ret;
    }

    public void setStartPos(Vector3f startPos) {
	this.startPosition = startPos;
    }

    public void setDirection(Vector3f direction) {
	this.direction = direction;
    }
}
