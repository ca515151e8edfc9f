/*
 * Uploads an animated skeleton's current bone matrices to the active shader program when the node
 * executes, and registers the node as the shader manager's current skeleton until postExecution
 * clears it. uploadTo only passes on programs that are animated-mesh programs using animation;
 * upload packs each 4x4 frame into one float buffer and sends it with the uniform call for the
 * active GL version.
 */
package com.selrifen.androidar.data.representation.graph;

import android.opengl.GLES20;
import android.opengl.GLES30;
import android.opengl.Matrix;

import com.selrifen.androidar.data.representation.model.AnimatedMeshSkeleton;
import com.selrifen.androidar.data.representation.shader.ShaderAnimatedMesh;
import com.selrifen.androidar.data.representation.shader.ShaderProgram;

import javax.media.opengl.GL3;

public class SkeletonAnimationNode extends Node<AnimatedMeshSkeleton> {

	float[] buffer;
	
	public SkeletonAnimationNode(AnimatedMeshSkeleton object) {
		this.object = object;
	}
	
	@Override
	public void preExecution() {
		super.preExecution();
		
		uploadTo(Node.shaderManager.getCurrentProgram());
		
		Node.shaderManager.setCurrentSkeleton(this);
	}
	
	@Override
	public void postExecution() {
		super.postExecution();
		
		Node.shaderManager.setCurrentSkeleton(null);
	}

	/**
	 * Bone matrices are uploaded only when the program is an animated-mesh program that uses
	 * animation. The material nodes below call this for the program that draws the mesh.
	 */
	void uploadTo(ShaderProgram program) {
		if (program instanceof ShaderAnimatedMesh && ((ShaderAnimatedMesh)program).usesAnimation()) {
			upload((ShaderAnimatedMesh)program);
		}
	}

	private void upload(ShaderAnimatedMesh shaderProgram) {
		
		final float[][] currentFrames = object.getCurrentFrames();
		
		// When the first frame is null, no uniform call is made at all.
		if (currentFrames[0] != null) {
			
			// The buffer only ever grows. For example, 30 bones need 480 floats, and a larger
			// existing buffer is reused with just its first 480 floats sent.
			if (buffer == null || buffer.length < currentFrames.length * 16) {
				buffer = new float[currentFrames.length * 16];
			}
			
			final int loc = shaderProgram.getBoneArrayPos();
			
			for (int i=0; i<currentFrames.length; i++) {
				System.arraycopy(currentFrames[i], 0, buffer, i*16, 16);
			}
			
			switch(glVersion) {
			case NODE_DESKTOP_GL3:
		        GL3 gl3 = (GL3) Node.glContext;
		        // The frames are uploaded with the transpose flag set, the same as the GLES 3.0
		        // case.
		        gl3.glUniformMatrix4fv(loc, currentFrames.length, true, buffer, 0);
				break;
			case NODE_ANDROID_GLES20:
				for (int i=0; i<currentFrames.length; i++) {
					// GLES 2.0 requires the transpose flag to be false, so each matrix is
					// transposed into its buffer slot here, overwriting the copy made above.
					Matrix.transposeM(buffer, i*16, currentFrames[i], 0);
				}
				GLES20.glUniformMatrix4fv(loc, currentFrames.length, false, buffer, 0);
				break;
			case NODE_ANDROID_GLES30:
				GLES30.glUniformMatrix4fv(loc, currentFrames.length, true, buffer, 0);
				break;
			}
		}
	}

}
