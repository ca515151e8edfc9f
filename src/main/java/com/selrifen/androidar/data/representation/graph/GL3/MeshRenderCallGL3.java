package com.selrifen.androidar.data.representation.graph.GL3;

import com.selrifen.androidar.data.representation.graph.Callables.MeshRenderCall;
import com.selrifen.androidar.data.representation.graph.MaterialNode;
import com.selrifen.androidar.data.representation.graph.MeshNode;
import com.selrifen.androidar.data.representation.graph.Node;
import com.selrifen.androidar.data.representation.model.Mesh;
import com.selrifen.androidar.data.representation.model.VertexArrayObject;
import com.selrifen.androidar.data.representation.resources.shaders.GLES20.DepthShader;
import com.selrifen.androidar.data.representation.shader.ShaderProgram;

import javax.media.opengl.GL3;

public class MeshRenderCallGL3 implements MeshRenderCall {
	
	/**
	 * These are shared by all instances: the VAO and matrix hashes last sent, so repeated draws
	 * can skip rebinding and uploads.
	 */
	public static VertexArrayObject lastVAO = null;
	public static float lastMatrixHashMVP = -1f;
	public static float lastMatrixHashMV = -1f;
	int drawType = -1;

	/**
	 * Gives lastVAO a non-null value before the first render.
	 */
	public MeshRenderCallGL3() {
		if(MeshRenderCallGL3.lastVAO==null)
			MeshRenderCallGL3.lastVAO = new VertexArrayObject();
	}
	
	/**
	 * mvpMatrix and mvMatrix need at least 17 elements: 16 for the matrix and the hash in element
	 * 16. A mesh whose buffers are not generated is skipped and nothing is drawn.
	 */
	public void render(Mesh mesh, float[] mvpMatrix, float[] mvMatrix) {
		
		ShaderProgram current = Node.shaderManager.getCurrentProgram();
		
		GL3 context = (GL3)Node.glContext;
		
		
		if(mesh.vertAO.dirty()){
			try {
				// A failed build is printed, skipped for drawing and retried on the next render.
				mesh.vertAO.buildforDesktopGL3(current);
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			
			// A depth shader pass builds the VAO but leaves it marked dirty
			if(!(current instanceof DepthShader))
				mesh.vertAO.setClean();
		}
	
		
		// Only do work if the buffers are generated
		if(mesh.vertAO.GL20VBOsGenerated == true){
			// The element buffer is bound while the VAO is bound, so the VAO stores it, and both
			// binds can be skipped when the same VAO is drawn again.
			if(!mesh.vertAO.equals(MeshRenderCallGL3.lastVAO)){
				context.glBindVertexArray(mesh.vertAO.vao[0]);
				context.glBindBuffer(GL3.GL_ELEMENT_ARRAY_BUFFER, mesh.vertAO.indiceBufferObject);
			}
			
			if(MeshNode.useWireframeMode){
				// GL_LINES reads indices in pairs, so a triangle list draws as separate segments:
				// six indices give three lines.
				drawType = GL3.GL_LINES;
				context.glLineWidth(mesh.getMaterial().getLineWidth());
			} else
				drawType = MaterialNode.currentDrawType;

			// Upload the MVP matrix only when its hash (element 16) changed
			if(MeshRenderCallGL3.lastMatrixHashMVP != mvpMatrix[16]){
				context.glUniformMatrix4fv(current.getMVPMatrixRef(), 1, false, mvpMatrix, 0);
				MeshRenderCallGL3.lastMatrixHashMVP = mvpMatrix[16];
			}
			
			// Upload the model-view matrix only when its hash (element 16) changed
			if(MeshRenderCallGL3.lastMatrixHashMV != mvMatrix[16]){
				context.glUniformMatrix4fv(current.getMVMatrixRef(), 1, false, mvMatrix, 0);
				MeshRenderCallGL3.lastMatrixHashMV = mvMatrix[16];
			}
			
			
			// Indices are unsigned shorts, so one mesh can address vertices 0..65535 only.
			context.glDrawElements(drawType, mesh.vertAO.indiceBufferSize, GL3.GL_UNSIGNED_SHORT, 0L);
			// Updated only after a draw, so a skipped mesh leaves the cache unchanged.
			MeshRenderCallGL3.lastVAO = mesh.vertAO;
		}
		
	}
}
