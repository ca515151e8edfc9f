/*
 * Lets a shader expose the location of its camera uniform.
 */
package com.selrifen.androidar.data.representation.shader;

public interface ShaderCamera {
	public int getUCameraPos();
}
