package com.selrifen.androidar.data.representation.shader;

/**
 * Gives the int handles for the shadow map matrix and the shadow map sampler.
 */
public interface ShaderShadowMap {

	public int getUShadowMatrixRef();

	public int getUShadowMapSampler();
}
