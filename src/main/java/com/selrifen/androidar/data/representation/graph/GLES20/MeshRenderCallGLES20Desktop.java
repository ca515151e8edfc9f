/*
 * Draws a mesh through a GL2ES2 context from Node.getDesktopGLContext without any caching: every
 * call binds the vertex buffer, enables and points the position, normal and texture-coordinate
 * arrays, uploads both matrices, then binds the index buffer and draws.
 */
package com.selrifen.androidar.data.representation.graph.GLES20;

import com.selrifen.androidar.data.representation.graph.Callables.MeshRenderCall;
import com.selrifen.androidar.data.representation.graph.MaterialNode;
import com.selrifen.androidar.data.representation.graph.MeshNode;
import com.selrifen.androidar.data.representation.graph.Node;
import com.selrifen.androidar.data.representation.model.Mesh;
import com.selrifen.androidar.data.representation.shader.ShaderProgram;

import javax.media.opengl.GL2ES2;

public class MeshRenderCallGLES20Desktop implements MeshRenderCall{
			
			int drawType = GL2ES2.GL_TRIANGLES;
			
			public void render(Mesh mesh, float[] mvpMatrix, float[] mvMatrix) {
				GL2ES2 context = (GL2ES2)Node.getDesktopGLContext();
				ShaderProgram current = Node.shaderManager.getCurrentProgram();
				// Only these three attributes are set here; tangent and blending attributes are
				// not, whatever shader is current.
				context.glBindBuffer(GL2ES2.GL_ARRAY_BUFFER, mesh.vertAO.elementBufferObject);

				context.glEnableVertexAttribArray(current.V_POS);
				context.glVertexAttribPointer(current.V_POS, 3, GL2ES2.GL_FLOAT, false, mesh.vertAO.stride, mesh.vertAO.vertOffsetBytes);

				 context.glEnableVertexAttribArray(current.N_POS);
				 context.glVertexAttribPointer(current.N_POS, 3, GL2ES2.GL_FLOAT, false, mesh.vertAO.stride, mesh.vertAO.normalOffsetBytes);

				 context.glEnableVertexAttribArray(current.T_POS);
				 context.glVertexAttribPointer(current.T_POS, 2, GL2ES2.GL_FLOAT, false, mesh.vertAO.stride, mesh.vertAO.texCoodOffsetBytes);

					// Both matrices upload on every call, so unlike the cached paths the arrays
					// need only the 16 floats glUniformMatrix4fv reads from index 0.
					context.glUniformMatrix4fv(current.getMVPMatrixRef(), 1, false, mvpMatrix, 0);

					context.glUniformMatrix4fv(current.getMVMatrixRef(), 1, false, mvMatrix, 0);
				
				
				// Wireframe mode overrides the material draw type with GL_LINES at the material's
				// line width.
				if(MeshNode.useWireframeMode){
					drawType = GL2ES2.GL_LINES;
					context.glLineWidth(mesh.getMaterial().getLineWidth());
				} else
					drawType = MaterialNode.currentDrawType;
				
				context.glBindBuffer(GL2ES2.GL_ELEMENT_ARRAY_BUFFER, mesh.vertAO.getIndiceBuffer());
				context.glDrawElements(drawType, mesh.vertAO.getNumIndices(), GL2ES2.GL_UNSIGNED_SHORT, 0L);

			}
	}
