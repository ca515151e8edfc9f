package com.selrifen.androidar.utils;

/**
 * Two values held together, read through the public final fields first and second. The engine's
 * own name for android.util.Pair.
 */
public class Pair<F, S> extends android.util.Pair<F, S>
{
	public Pair(final F first, final S second)
	{
		super(first, second);
	}
}
