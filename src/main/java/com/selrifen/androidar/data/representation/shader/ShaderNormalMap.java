/*
 * Exposes one integer reference, getATangentPos, for normal-mapped shaders.
 */
package com.selrifen.androidar.data.representation.shader;

public interface ShaderNormalMap {
	public int getATangentPos();
}
