package com.selrifen.androidar.data.representation.vector;

import java.io.Serializable;

/**
 * 
 * 2-point integer vector, e.g. a (min, max) distance range or a (source, destination) blend pair.
 */

public class Vector2i implements Serializable
{
	private static final long serialVersionUID = 1L;

	public int x;
	public int y;

	public Vector2i(final int x, final int y)
	{
		this.x = x;
		this.y = y;
	}

}
