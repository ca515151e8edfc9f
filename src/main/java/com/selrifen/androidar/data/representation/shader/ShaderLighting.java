/*
 * Exposes two integer references from a shader: getLightMatRef and getLightRef.
 */
package com.selrifen.androidar.data.representation.shader;

public interface ShaderLighting {
	
	public int getLightMatRef();
	
	public int getLightRef();
}
