/*
 * Draws a mesh with OpenGL ES 3.0 using the program the shared shader manager marks as current. It
 * builds the mesh's vertex array object if dirty, binds it, picks lines or the material node's
 * draw type, uploads the two matrices when they changed and issues an indexed draw. Static fields
 * keep the last bound VAO and the last matrix markers across all instances, so consecutive draws
 * of the same mesh or matrices skip repeated GL calls.
 */
package com.selrifen.androidar.data.representation.graph.GLES30;

import android.opengl.GLES30;

import com.selrifen.androidar.data.representation.graph.Callables.MeshRenderCall;
import com.selrifen.androidar.data.representation.graph.MaterialNode;
import com.selrifen.androidar.data.representation.graph.MeshNode;
import com.selrifen.androidar.data.representation.graph.Node;
import com.selrifen.androidar.data.representation.model.Mesh;
import com.selrifen.androidar.data.representation.model.VertexArrayObject;
import com.selrifen.androidar.data.representation.resources.shaders.GLES20.DepthShader;
import com.selrifen.androidar.data.representation.shader.ShaderProgram;

public class MeshRenderCallGLES30 implements MeshRenderCall {
	/**
	 * Shared by every instance; the first constructor call seeds it with an empty
	 * VertexArrayObject, and each completed draw replaces it with the mesh just drawn.
	 */
	public static VertexArrayObject lastVAO;
	/**
	 * Hold element 16 of the last uploaded MVP and MV arrays, with -1 meaning nothing uploaded
	 * yet; only that one element is compared, so a new matrix carrying the same value there is not
	 * re-uploaded.
	 */
	public static float lastMatrixHashMVP = -1;
	public static float lastMatrixHashMV = -1;
	
	int drawType = -1;
	
	
	public MeshRenderCallGLES30(){
		if(lastVAO == null){
			lastVAO = new VertexArrayObject();
		}

	}
	
	
	@Override
	public void render(Mesh mesh, float[] mvpMatrix, float[] mvMatrix) {
		ShaderProgram current = Node.shaderManager.getCurrentProgram();
		// A build under the depth shader leaves the VAO dirty so it is rebuilt for the next
		// program; a failed build is printed, skipped for drawing and retried on the next render.
		if(mesh.vertAO.dirty()){
			try{
				mesh.vertAO.buildforAndroidGL3(current);
			}catch (Exception ex){
				ex.printStackTrace();
				return;
			}
			if(!(current instanceof DepthShader))
				mesh.vertAO.setClean();
		}
		
		// Meshes whose buffers are not generated are skipped, leaving GL state and lastVAO
		// untouched.
		if(mesh.vertAO.GL20VBOsGenerated){
			if (!mesh.vertAO.equals(lastVAO)) {
				GLES30.glBindVertexArray(mesh.vertAO.vao[0]);
				// The element buffer is rebound together with the VAO whenever the mesh differs
				// from the last one drawn.
				GLES30.glBindBuffer(GLES30.GL_ELEMENT_ARRAY_BUFFER, mesh.vertAO.indiceBufferObject);
			}
			
			if(MeshNode.useWireframeMode){
				drawType = GLES30.GL_LINES;
				GLES30.glLineWidth(mesh.getMaterial().getLineWidth()); 
			}else{
				drawType = MaterialNode.currentDrawType;
			}
		
			if(lastMatrixHashMVP != mvpMatrix[16]){
				GLES30.glUniformMatrix4fv(current.getMVPMatrixRef(), 1, false, mvpMatrix, 0);
				lastMatrixHashMVP = mvpMatrix[16];
			}
			
			if(lastMatrixHashMV != mvMatrix[16]){
				GLES30.glUniformMatrix4fv(current.getMVMatrixRef(), 1, false, mvMatrix, 0);
				lastMatrixHashMV = mvMatrix[16];
			}

			// Indices are read as unsigned shorts from offset 0 of the bound element buffer, so
			// one mesh can address at most 65536 vertices.
			GLES30.glDrawElements(drawType, mesh.vertAO.indiceBufferSize, GLES30.GL_UNSIGNED_SHORT, 0);

			lastVAO = mesh.vertAO;
		}
	}
}
