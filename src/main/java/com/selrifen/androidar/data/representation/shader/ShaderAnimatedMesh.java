/*
 * Reports whether a shader animates and where its bone and blending inputs are.
 */
package com.selrifen.androidar.data.representation.shader;

public interface ShaderAnimatedMesh {
	public boolean usesAnimation();
	public int getBoneArrayPos();
	public int getBlendingIndexPos();
	public int getBlendingWeightPos();

}
