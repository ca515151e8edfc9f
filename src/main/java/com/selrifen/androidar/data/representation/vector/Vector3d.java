package com.selrifen.androidar.data.representation.vector;

import java.io.Serializable;

/**
 * 
 * 3-point double precision vector, e.g. latitude, longitude and altitude.
 */

public class Vector3d implements Serializable
{
	private static final long serialVersionUID = 1L;

	public double x;
	public double y;
	public double z;

	public Vector3d(final double x, final double y, final double z)
	{
		this.x = x;
		this.y = y;
		this.z = z;
	}

}
