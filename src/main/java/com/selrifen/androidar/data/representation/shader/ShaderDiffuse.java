/*
 * Exposes three integer colour references from a shader, one per getter.
 */
package com.selrifen.androidar.data.representation.shader;

public interface ShaderDiffuse {
	public int getAmbColRef();
	public int getDiffColRef();
	public int getEmissColRef();
	
	
}
