/*
 * Exposes an array of sampler references for multi-texture shaders.
 */
package com.selrifen.androidar.data.representation.shader;

public interface ShaderMultiTex {
	public int[] getMultiTexSamplers();
}
