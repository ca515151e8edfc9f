/*
 * Defines the callback that draws one mesh with the given MVP and MV matrices.
 */
package com.selrifen.androidar.data.representation.graph.Callables;

import com.selrifen.androidar.data.representation.model.Mesh;

public interface MeshRenderCall {
	public void render(Mesh instance, float[] mvpMatrix, float[] mvMatrix);
}
