/*
 * Draws a mesh through Android's GLES20 API, keeping static state that lets repeated calls skip
 * work. render resets attribute pointers only when the mesh's VAO differs from the last one drawn,
 * enables each attribute array once, uploads the MVP and MV matrices only when their element-16
 * hash changes, then binds the index buffer and draws. The MeshNode-routed renderer in this
 * package reads and writes the same flags and hashes.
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

public class MeshRenderCallGLES20 implements MeshRenderCall {
		
		/**
		 * Each flag turns true after its attribute array is first enabled; nothing in this class
		 * clears it, so later calls skip glEnableVertexAttribArray for that role.
		 */
		public static boolean vPosEnabled = false;
		public static boolean nPosEnabled = false;
		public static boolean tPosEnabled = false;
		public static boolean tangentEnabled = false;
		public static boolean blendIndEnabled = false;
		public static boolean blendWeightEnabled = false;
		/**
		 * VAO of the mesh drawn last; the constructor seeds it with an empty VertexArrayObject so
		 * the equals call in render has a receiver on the first draw.
		 */
		public static VertexArrayObject lastVAO = null;
		/**
		 * Element 16 of the last uploaded matrix; -1 means the first upload happens unless a
		 * matrix carries -1 there too.
		 */
		public static float lastMatrixHashMVP = -1f;
		public static float lastMatrixHashMV = -1f;
		
		public MeshRenderCallGLES20() {
			if(MeshRenderCallGLES20.lastVAO==null)
				MeshRenderCallGLES20.lastVAO = new VertexArrayObject();
			// Compute the machine epsilon once, at the first instantiation
			if (EPSILON > 0.5f)
			{
				boolean done = false;
				// Halving stops once 1 minus half the value rounds back to 1, so EPSILON ends at
				// 2^-24 (about 5.96e-8): 1 - 2^-24 is a float below 1, while 1 - 2^-25 rounds to
				// 1.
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
		 * still above 0.5.
		 */
		public static float EPSILON = 1.0f;
		int drawType = GLES20.GL_TRIANGLES;
		
		public void render(Mesh mesh, float[] mvpMatrix, float[] mvMatrix) {
			
			ShaderProgram current = Node.shaderManager.getCurrentProgram();
				
				// Attribute pointers are only set up again when the VAO changes
				if(!MeshRenderCallGLES20.lastVAO.equals(mesh.vertAO)){
					GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mesh.vertAO.elementBufferObject);
					
					if(!vPosEnabled){
						GLES20.glEnableVertexAttribArray(current.V_POS);
						vPosEnabled = true;
					}
					
					 // Positions are three floats per vertex at vertOffsetBytes inside the
					 // interleaved buffer bound above, with stride bytes between vertex records.
					 GLES20.glVertexAttribPointer(current.V_POS, 3, GLES20.GL_FLOAT, false, mesh.vertAO.stride, mesh.vertAO.vertOffsetBytes);
					 
					 if(nPosEnabled == false){
						 GLES20.glEnableVertexAttribArray(current.N_POS);
						 nPosEnabled = true;
					 }
					 GLES20.glVertexAttribPointer(current.N_POS, 3, GLES20.GL_FLOAT, false, mesh.vertAO.stride, mesh.vertAO.normalOffsetBytes);
					 
					 if(tPosEnabled == false){
						 GLES20.glEnableVertexAttribArray(current.T_POS);
						 tPosEnabled = true;
					 }
					 GLES20.glVertexAttribPointer(current.T_POS, 2, GLES20.GL_FLOAT, false, mesh.vertAO.stride, mesh.vertAO.texCoodOffsetBytes);
					 
					 //
					 // This is for NormalMappedShaders
					 //
					 if(mesh.vertAO.useTanBiNormals && current instanceof ShaderNormalMap ){				 
						 if(tangentEnabled == false){
							 GLES20.glEnableVertexAttribArray(((ShaderNormalMap)current).getATangentPos());
							 tangentEnabled = true;
						 }
						 GLES20.glVertexAttribPointer(((ShaderNormalMap)current).getATangentPos(), 3, GLES20.GL_FLOAT, false, mesh.vertAO.stride, mesh.vertAO.tangentOffsetBytes);
					 } 
					 //
					 // This is for vertex skinning shaders
					 //
					 if(mesh.vertAO.useBlendingIndices && mesh.vertAO.useBlendingWeights && current instanceof ShaderAnimatedMesh){
						 // The attribute arrays are enabled only once
						 if(blendIndEnabled == false){
							 GLES20.glEnableVertexAttribArray(((ShaderAnimatedMesh)current).getBlendingIndexPos());
							 blendIndEnabled = true;
						 }
						 // Blending indices and weights are four floats each, set only when the
						 // mesh has both and the program is an animated-mesh shader.
						 GLES20.glVertexAttribPointer(((ShaderAnimatedMesh)current).getBlendingIndexPos(), 4, GLES20.GL_FLOAT, false, mesh.vertAO.stride, mesh.vertAO.blendingIndOffsetBytes);
						 					 
						 if(blendWeightEnabled == false){
							 GLES20.glEnableVertexAttribArray(((ShaderAnimatedMesh)current).getBlendingWeightPos());
							 blendWeightEnabled = true;
						 }
						 GLES20.glVertexAttribPointer(((ShaderAnimatedMesh)current).getBlendingWeightPos(), 4, GLES20.GL_FLOAT, false, mesh.vertAO.stride, mesh.vertAO.blendingWghtOffsetBytes);
					 }
				}
				
				// Upload the MVP matrix only when its hash (element 16) changed
				if(MeshRenderCallGLES20.lastMatrixHashMVP != mvpMatrix[16]){
					// The hash test needs mvpMatrix to hold at least 17 floats; a NaN in element
					// 16 never compares equal, so such a matrix uploads on every call.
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
				
				// The index buffer is bound on every draw, even when the VAO is unchanged, and
				// holds unsigned shorts read from offset 0.
				GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, mesh.vertAO.getIndiceBuffer());
				GLES20.glDrawElements(drawType, mesh.vertAO.numIndices, GLES20.GL_UNSIGNED_SHORT, 0);
				 
				MeshRenderCallGLES20.lastVAO = mesh.vertAO;

		}
}
