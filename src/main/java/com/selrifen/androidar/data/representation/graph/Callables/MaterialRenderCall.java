/*
 * Defines the callback that uploads a material's colours, shininess and opacity as uniforms of a
 * given shader program.
 */
package com.selrifen.androidar.data.representation.graph.Callables;

import com.selrifen.androidar.data.representation.shader.ShaderProgram;

public interface MaterialRenderCall {
	public void bindMaterials(ShaderProgram current, float[] diffuse, float[] emissive, float shininess, float[] specularColour, float opacity);
}
