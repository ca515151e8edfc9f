/*
 * Draws a mesh on Android the same way as MeshRenderCallGLES20, but sends attribute pointers and
 * the draw call through MeshNode's glVertexAttribPointer and glDrawElements instead of GLES20's.
 * It keeps its own lastVAO and EPSILON, yet the enabled-array flags and matrix hashes it tests and
 * updates are the static fields of MeshRenderCallGLES20, so using both classes shares that state.
 */
package com.selrifen.androidar.data.representation.graph.GLES20;

import android.opengl.GLES20;

import com.selrifen.androidar.data.representation.graph.Callables.MeshRenderCall;
import com.selrifen.androidar.data.representation.graph.MaterialNode;
import com.selrifen.androidar.data.representation.graph.MeshNode;
import com.selrifen.androidar.data.representation.graph.Node;
import com.selrifen.androidar.data.representation.model.Mesh;
import com.selrifen.androidar.data.representation.model.VertexArrayObject;
import com.selrifen.androidar.data.representation.shader.ShaderAnimatedMesh;
import com.selrifen.androidar.data.representation.shader.ShaderNormalMap;
import com.selrifen.androidar.data.representation.shader.ShaderProgram;

public class MeshRenderCallGLES20_fix implements MeshRenderCall {

		/**
		 * Tracked apart from MeshRenderCallGLES20.lastVAO, so draws made by that class do not
		 * update it; the constructor seeds it with an empty VertexArrayObject so equals has a
		 * receiver.
		 */
		public static VertexArrayObject lastVAO = null;

		public MeshRenderCallGLES20_fix() {
			if(MeshRenderCallGLES20_fix.lastVAO==null)
				MeshRenderCallGLES20_fix.lastVAO = new VertexArrayObject();
			// Compute the machine epsilon once, at the first instantiation
			if (EPSILON > 0.5f)
			{
				boolean done = false;
				// Halves from 1 until 1 minus half the value rounds to 1, leaving EPSILON at
				// 2^-24, about 5.96e-8, as in MeshRenderCallGLES20.
				while (!done)
				{
					float nextEps = EPSILON / 2.0f;
					if (1.0f - nextEps == 1.0f)
						done = true;
					else
						EPSILON = nextEps;
				}
			}
		}
		
		/**
		 * Static, so the halving loop runs only at the first construction, while the value is
		 * still 1.
		 */
		public static float EPSILON = 1.0f;
		int drawType = GLES20.GL_TRIANGLES;
		
		public void render(Mesh mesh, float[] mvpMatrix, float[] mvMatrix) {

			ShaderProgram current = Node.shaderManager.getCurrentProgram();
				
				// Attribute pointers are only set up again when the VAO changes
				if(!MeshRenderCallGLES20_fix.lastVAO.equals(mesh.vertAO)){
					GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mesh.vertAO.elementBufferObject);
					
					// An array enabled by either class is not enabled again here, because the flag
					// belongs to MeshRenderCallGLES20.
					if(!MeshRenderCallGLES20.vPosEnabled){
						GLES20.glEnableVertexAttribArray(current.V_POS);
						MeshRenderCallGLES20.vPosEnabled = true;
					}

					 // Three floats per position at vertOffsetBytes inside the interleaved buffer
					 // bound above; normals follow with three and texture coordinates with two.
					 MeshNode.glVertexAttribPointer(current.V_POS, 3, GLES20.GL_FLOAT, false, mesh.vertAO.stride, mesh.vertAO.vertOffsetBytes);

					 if(MeshRenderCallGLES20.nPosEnabled == false){
						 GLES20.glEnableVertexAttribArray(current.N_POS);
						 MeshRenderCallGLES20.nPosEnabled = true;
					 }
					 MeshNode.glVertexAttribPointer(current.N_POS, 3, GLES20.GL_FLOAT, false, mesh.vertAO.stride, mesh.vertAO.normalOffsetBytes);

					 if(MeshRenderCallGLES20.tPosEnabled == false){
						 GLES20.glEnableVertexAttribArray(current.T_POS);
						 MeshRenderCallGLES20.tPosEnabled = true;
					 }
					 MeshNode.glVertexAttribPointer(current.T_POS, 2, GLES20.GL_FLOAT, false, mesh.vertAO.stride, mesh.vertAO.texCoodOffsetBytes);

					 //
					 // This is for NormalMappedShaders
					 //
					 if(mesh.vertAO.useTanBiNormals && current instanceof ShaderNormalMap ){				 
						 if(MeshRenderCallGLES20.tangentEnabled == false){
							 GLES20.glEnableVertexAttribArray(((ShaderNormalMap)current).getATangentPos());
							 MeshRenderCallGLES20.tangentEnabled = true;
						 }
						 // Tangents are set only when the mesh carries them and the current
						 // program is a ShaderNormalMap.
						 MeshNode.glVertexAttribPointer(((ShaderNormalMap)current).getATangentPos(), 3, GLES20.GL_FLOAT, false, mesh.vertAO.stride, mesh.vertAO.tangentOffsetBytes);
					 } 
					 //
					 // This is for vertex skinning shaders
					 //
					 if(mesh.vertAO.useBlendingIndices && mesh.vertAO.useBlendingWeights && current instanceof ShaderAnimatedMesh){
						 // The attribute arrays are enabled only once
						 if(MeshRenderCallGLES20.blendIndEnabled == false){
							 GLES20.glEnableVertexAttribArray(((ShaderAnimatedMesh)current).getBlendingIndexPos());
							 MeshRenderCallGLES20.blendIndEnabled = true;
						 }
						 // Skinning data needs both the index and weight flags on the mesh and an
						 // animated-mesh program; each attribute is four floats.
						 MeshNode.glVertexAttribPointer(((ShaderAnimatedMesh)current).getBlendingIndexPos(), 4, GLES20.GL_FLOAT, false, mesh.vertAO.stride, mesh.vertAO.blendingIndOffsetBytes);
						 					 
						 if(MeshRenderCallGLES20.blendWeightEnabled == false){
							 GLES20.glEnableVertexAttribArray(((ShaderAnimatedMesh)current).getBlendingWeightPos());
							 MeshRenderCallGLES20.blendWeightEnabled = true;
						 }
						 MeshNode.glVertexAttribPointer(((ShaderAnimatedMesh)current).getBlendingWeightPos(), 4, GLES20.GL_FLOAT, false, mesh.vertAO.stride, mesh.vertAO.blendingWghtOffsetBytes);
					 }

				}	
				
				// Upload the MVP matrix only when its hash (element 16) changed
				if(MeshRenderCallGLES20.lastMatrixHashMVP != mvpMatrix[16]){
					// Skipped when element 16 equals the last hash, which both classes share;
					// mvpMatrix must have at least 17 elements.
					GLES20.glUniformMatrix4fv(current.getMVPMatrixRef(), 1, false, mvpMatrix, 0);
					MeshRenderCallGLES20.lastMatrixHashMVP = mvpMatrix[16];
				}
				
				// Upload the model-view matrix only when its hash (element 16) changed
				if(MeshRenderCallGLES20.lastMatrixHashMV != mvMatrix[16]){
					GLES20.glUniformMatrix4fv(current.getMVMatrixRef(), 1, false, mvMatrix, 0);
					MeshRenderCallGLES20.lastMatrixHashMV = mvMatrix[16];
				}
				
				
				if(MeshNode.useWireframeMode){
					drawType = GLES20.GL_LINES;
					GLES20.glLineWidth(mesh.getMaterial().getLineWidth());
				} else
					drawType = MaterialNode.currentDrawType;

				
				// The element buffer is rebound before every draw; indices are unsigned shorts
				// starting at offset 0.
				GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, mesh.vertAO.getIndiceBuffer());
				MeshNode.glDrawElements(drawType, mesh.vertAO.numIndices, GLES20.GL_UNSIGNED_SHORT, 0);

				// Updated after drawing, so the next call compares against this mesh's VAO.
				MeshRenderCallGLES20_fix.lastVAO = mesh.vertAO;
		}
}
