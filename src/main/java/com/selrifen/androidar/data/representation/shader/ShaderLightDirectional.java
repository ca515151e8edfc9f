/*
 * Exposes one integer reference for a light direction.
 */
package com.selrifen.androidar.data.representation.shader;

public interface ShaderLightDirectional {
	public int getLightDirectionRef();
}
