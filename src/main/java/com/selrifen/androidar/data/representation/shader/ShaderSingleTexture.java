/*
 * Requires implementers to supply a single int through getTexSamplerRef.
 */
package com.selrifen.androidar.data.representation.shader;

public interface ShaderSingleTexture {

	public int getTexSamplerRef();
	
}
