/*
 * Uploads material values on the desktop GLES2-compatible path, fetching a GL2ES2 context from
 * Node.getDesktopGLContext and choosing uniform groups by the shader interfaces the current
 * program implements.
 */
package com.selrifen.androidar.data.representation.graph.GLES20;

import com.selrifen.androidar.data.representation.graph.Callables.MaterialRenderCall;
import com.selrifen.androidar.data.representation.graph.Node;
import com.selrifen.androidar.data.representation.shader.ShaderDiffuse;
import com.selrifen.androidar.data.representation.shader.ShaderProgram;
import com.selrifen.androidar.data.representation.shader.ShaderSpecular;
import com.selrifen.androidar.data.representation.shader.ShaderTransparent;

import javax.media.opengl.GL2ES2;

public class MaterialRenderCallGLES20Desktop implements MaterialRenderCall {
	
	public void bindMaterials(ShaderProgram current, float[] diffuse, float[] emissive, float shininess, float[] specularColour, float opacity){
		
		// The cast throws ClassCastException if the desktop context is not a GL2ES2.
		GL2ES2 contextGL2 = (GL2ES2)Node.getDesktopGLContext();
	
		// Each check runs on its own, so a program that is both diffuse and specular gets both
		// groups; diffuse and emissive each need four floats from index 0.
		if(current instanceof ShaderDiffuse){
			contextGL2.glUniform4fv(((ShaderDiffuse)current).getDiffColRef(), 1, diffuse,0);
			contextGL2.glUniform4fv(((ShaderDiffuse)current).getEmissColRef(), 1, emissive,0);			
		}
		
		if(current instanceof ShaderSpecular){
			contextGL2.glUniform1f(((ShaderSpecular)current).getUShininess(), shininess);
			contextGL2.glUniform3fv(((ShaderSpecular)current).getUSpecColour(), 1, specularColour,0);
		}
		
		if(current instanceof ShaderTransparent){
			contextGL2.glUniform1f(((ShaderTransparent)current).getOpacityRef(), opacity);
		}
		
	}
	
}
