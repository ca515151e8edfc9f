package com.selrifen.androidar.data.representation.shader;

/**
 * Implemented by shader programs that expose the handle from getScreenRatioHandle.
 */
public interface ShaderScreenSpace {

	
	
	public int getScreenRatioHandle();
	
}
