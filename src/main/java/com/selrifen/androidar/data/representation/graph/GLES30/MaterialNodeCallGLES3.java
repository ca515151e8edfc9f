/*
 * Uploads a material's colours, shininess and opacity to the current shader program's uniforms. It
 * picks the uniforms by which shader interfaces the program implements; the three checks are
 * independent, so a program implementing several gets every matching group set and one
 * implementing none gets no calls.
 */
package com.selrifen.androidar.data.representation.graph.GLES30;

import android.opengl.GLES30;

import com.selrifen.androidar.data.representation.graph.Callables.MaterialRenderCall;
import com.selrifen.androidar.data.representation.shader.ShaderDiffuse;
import com.selrifen.androidar.data.representation.shader.ShaderProgram;
import com.selrifen.androidar.data.representation.shader.ShaderSpecular;
import com.selrifen.androidar.data.representation.shader.ShaderTransparent;

public class MaterialNodeCallGLES3 implements MaterialRenderCall {
	@Override
	public void bindMaterials(ShaderProgram current, float[] diffuse, float[] emissive,
			float shininess, float[] specularColour, float opacity) {
		if(current instanceof ShaderDiffuse){
			GLES30.glUniform4fv(((ShaderDiffuse)current).getDiffColRef(), 1, diffuse, 0);
			GLES30.glUniform4fv(((ShaderDiffuse)current).getEmissColRef(), 1, emissive, 0);
		}
		if(current instanceof ShaderSpecular){
			GLES30.glUniform1f(((ShaderSpecular)current).getUShininess(), shininess);
			// With count 1, glUniform3fv reads three floats from specularColour, while the diffuse
			// and emissive uploads read four each.
			GLES30.glUniform3fv(((ShaderSpecular)current).getUSpecColour(), 1, specularColour, 0);
		}

		if(current instanceof ShaderTransparent){
			GLES30.glUniform1f(((ShaderTransparent)current).getOpacityRef(), opacity);
		}
	}

}
