/*
 * Requires implementers to supply a single int through getOpacityRef.
 */
package com.selrifen.androidar.data.representation.shader;

public interface ShaderTransparent {

	public int getOpacityRef();
	
}
