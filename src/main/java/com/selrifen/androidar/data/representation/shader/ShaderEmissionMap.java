/*
 * Exposes one integer reference for a shader's emission map.
 */
package com.selrifen.androidar.data.representation.shader;

public interface ShaderEmissionMap {
	public int getEmissionMapRef();
}
