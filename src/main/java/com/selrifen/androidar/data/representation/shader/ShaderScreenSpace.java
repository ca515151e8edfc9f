package com.selrifen.androidar.data.representation.shader;

/**
 * Implemented by shader programs that expose the handle from getSreenRationHandle.
 */
public interface ShaderScreenSpace {

	
	
	public int getSreenRationHandle();
	
}
