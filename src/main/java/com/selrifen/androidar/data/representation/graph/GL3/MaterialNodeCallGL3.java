/*
 * Uploads material values to the current shader through a desktop GL3 context taken from
 * Node.glContext, choosing uniforms by which shader interfaces the program implements.
 */
package com.selrifen.androidar.data.representation.graph.GL3;

import com.selrifen.androidar.data.representation.graph.Callables.MaterialRenderCall;
import com.selrifen.androidar.data.representation.graph.Node;
import com.selrifen.androidar.data.representation.shader.ShaderDiffuse;
import com.selrifen.androidar.data.representation.shader.ShaderProgram;
import com.selrifen.androidar.data.representation.shader.ShaderSpecular;
import com.selrifen.androidar.data.representation.shader.ShaderTransparent;

import javax.media.opengl.GL3;

public class MaterialNodeCallGL3 implements MaterialRenderCall {
	
	public void bindMaterials(ShaderProgram current, float[] diffuse, float[] emissive, float shininess, float[] specularColour, float opacity){
		
		// The cast throws ClassCastException unless Node.glContext holds a GL3 context.
		GL3 contextGL3 = (GL3) Node.glContext;
		
		// The three type checks are independent, so a program implementing several interfaces gets
		// each matching group, one implementing none gets no uploads, and the uniforms land on
		// whichever program is in use.
		if(current instanceof ShaderDiffuse){
			contextGL3.glUniform4fv(((ShaderDiffuse)current).getDiffColRef(), 1, diffuse,0);
			contextGL3.glUniform4fv(((ShaderDiffuse)current).getEmissColRef(), 1, emissive,0);			
		}
		
		if(current instanceof ShaderSpecular){
			contextGL3.glUniform1f(((ShaderSpecular)current).getUShininess(), shininess);
			contextGL3.glUniform3fv(((ShaderSpecular)current).getUSpecColour(), 1, specularColour,0);
		}
		
		if(current instanceof ShaderTransparent){
			contextGL3.glUniform1f(((ShaderTransparent)current).getOpacityRef(), opacity);
		}
		
	}
}
