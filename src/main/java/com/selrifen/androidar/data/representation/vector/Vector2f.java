package com.selrifen.androidar.data.representation.vector;

import java.io.Serializable;

/**
 * 
 * 2-point floating point vector, e.g. a (min, max) range or a position on the view.
 */

public class Vector2f implements Serializable
{
	private static final long serialVersionUID = 1L;

	public float x;
	public float y;

	public Vector2f()
	{
	}

	public Vector2f(final float x, final float y)
	{
		this.x = x;
		this.y = y;
	}

}
