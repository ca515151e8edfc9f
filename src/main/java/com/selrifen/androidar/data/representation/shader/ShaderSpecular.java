/*
 * Requires implementers to supply two ints, from getUShininess and getUSpecColour.
 */
package com.selrifen.androidar.data.representation.shader;

public interface ShaderSpecular {

	public int getUShininess();
	
	public int getUSpecColour();
	
}
