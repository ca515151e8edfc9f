/*
 * Exposes four integer references a shader provides for light parameters.
 */
package com.selrifen.androidar.data.representation.shader;

public interface ShaderLight {
	public int getULightDiffColourRef();
	public int getULightPosRef();
	public int getULightRangeRef();
	public int getULightAttenRef();
}
