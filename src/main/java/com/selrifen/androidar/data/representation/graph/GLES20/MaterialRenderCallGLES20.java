/*
 * Uploads material values as uniforms of the program in use through Android's GLES20 API, picking
 * uniform groups by the shader interfaces the current program implements.
 */
package com.selrifen.androidar.data.representation.graph.GLES20;

import android.opengl.GLES20;

import com.selrifen.androidar.data.representation.graph.Callables.MaterialRenderCall;
import com.selrifen.androidar.data.representation.shader.ShaderDiffuse;
import com.selrifen.androidar.data.representation.shader.ShaderProgram;
import com.selrifen.androidar.data.representation.shader.ShaderSpecular;
import com.selrifen.androidar.data.representation.shader.ShaderTransparent;

public class MaterialRenderCallGLES20 implements MaterialRenderCall {
	public void bindMaterials(ShaderProgram current, float[] diffuse, float[] emissive, float shininess, float[] specularColour, float opacity){
		
		if(current instanceof ShaderDiffuse){
			GLES20.glUniform4fv(((ShaderDiffuse)current).getDiffColRef(), 1, diffuse,0);
			GLES20.glUniform4fv(((ShaderDiffuse)current).getEmissColRef(), 1, emissive,0);			
		}
		
		// Shininess goes up as one float and the specular colour as a vec3, so specularColour
		// needs at least three floats from index 0.
		if(current instanceof ShaderSpecular){
			GLES20.glUniform1f(((ShaderSpecular)current).getUShininess(), shininess);
			GLES20.glUniform3fv(((ShaderSpecular)current).getUSpecColour(), 1, specularColour,0);
		}
		
		// Opacity is set only for transparent shaders; otherwise the argument is ignored.
		if(current instanceof ShaderTransparent){
			GLES20.glUniform1f(((ShaderTransparent)current).getOpacityRef(), opacity);
		}
		
	}
}
