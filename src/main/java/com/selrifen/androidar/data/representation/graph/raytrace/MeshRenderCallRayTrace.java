package com.selrifen.androidar.data.representation.graph.raytrace;

import com.selrifen.androidar.data.representation.graph.Callables.MeshRenderCall;
import com.selrifen.androidar.data.representation.graph.Node;
import com.selrifen.androidar.data.representation.model.Face;
import com.selrifen.androidar.data.representation.model.Mesh;
import com.selrifen.androidar.data.representation.ray.PickingRay;

/**
 * A render call that walks the faces of each rendered mesh so they can be checked against the current picking ray.
 */
public class MeshRenderCallRayTrace implements MeshRenderCall {
	
	/**
	 * Shared by all instances. While it is null, render logs a notification for every mesh it is
	 * given.
	 */
	public static PickingRay currentRay = null;
	
	public MeshRenderCallRayTrace() {
		
	}
	
	@Override
	public void render(Mesh mesh, float[] MVPMatrix, float[] MVMatrix) {
		// The matrices are not read. Meshes whose VAO has no face list are skipped.
		if (currentRay != null ) {
			// Check the mesh
			if (mesh.getVAO().getFaces() != null) {
				for (Face face : mesh.getVAO().getFaces()) {
				}
			}
		}
		else {
			Node.logNotification("PICKING_RAY", "Cannot pick as current ray is null");
		}

		
	}

}
