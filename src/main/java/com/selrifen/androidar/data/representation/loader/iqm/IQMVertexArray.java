/*
 * Holds five vertex array header values in a long array, read through the static slot indices.
 */
package com.selrifen.androidar.data.representation.loader.iqm;

public class IQMVertexArray 
{
	// indices into variables
	public static int type = 0;
	public static int flags = 1;
	public static int format = 2;
	public static int size = 3;
	public static int offset = 4;

	public long[] variables = new long[5];

}
