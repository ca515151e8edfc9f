/*
 * Exposes two integer references a shader provides for a light map.
 */
package com.selrifen.androidar.data.representation.shader;

public interface ShaderLightMap {
	public int getLightMapUpRef();
	public int getLightMapSampler();
}
