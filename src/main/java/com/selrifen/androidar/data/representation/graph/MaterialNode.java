package com.selrifen.androidar.data.representation.graph;

import com.selrifen.androidar.data.representation.SceneGraphOptions;
import com.selrifen.androidar.data.representation.graph.Callables.MaterialRenderCall;
import com.selrifen.androidar.data.representation.graph.GL3.MaterialNodeCallGL3;
import com.selrifen.androidar.data.representation.graph.GLES20.MaterialRenderCallGLES20;
import com.selrifen.androidar.data.representation.graph.GLES20.MaterialRenderCallGLES20Desktop;
import com.selrifen.androidar.data.representation.graph.GLES30.MaterialNodeCallGLES3;
import com.selrifen.androidar.data.representation.model.Material;
import com.selrifen.androidar.data.representation.shader.ShaderManager;
import com.selrifen.androidar.data.representation.shader.ShaderProgram;

/**
 * Applies a material to the meshes below it: picks the shader (the material's override program,
 * or the built-in one for its maps and flags), sets the primitive the meshes are drawn with and
 * uploads the material's colours. The previous shader is put back afterwards.
 */
public class MaterialNode extends Node<Material> {

	/**
	 * The GL primitive of the material being drawn, read by the mesh render calls.
	 */
	public static int currentDrawType = 4; // GL_TRIANGLES

	private MaterialRenderCall materialRenderCall;

	public MaterialNode(Material material) {
		super();
		this.object = material;
		this.type = NODE_MATERIAL;
		this.nodeName = "MaterialNode";
		switch (Node.glVersion) {
		case NODE_ANDROID_GLES20:
			materialRenderCall = new MaterialRenderCallGLES20();
			break;
		case NODE_DESKTOP_GLES20:
			materialRenderCall = new MaterialRenderCallGLES20Desktop();
			break;
		case NODE_DESKTOP_GL3:
			materialRenderCall = new MaterialNodeCallGL3();
			break;
		case NODE_ANDROID_GLES30:
			materialRenderCall = new MaterialNodeCallGLES3();
			break;
		}
	}

	public Material getMaterial() {
		return this.object;
	}

	@Override
	public void preExecution() {
		super.preExecution();
		Material material = this.object;
		shaderManager.pushShaderStack();
		ShaderProgram program = material.getOverrideProgram();
		if (program != null) {
			shaderManager.useCustomProgram(shaderManager.addCustomShaderProg(program));
		} else {
			shaderManager.useShader(getShaderFlags(material));
		}
		// The program bound here draws a skinned mesh, so it gets the skeleton's current frames.
		if (shaderManager.getCurrentSkeleton() != null) {
			shaderManager.getCurrentSkeleton().uploadTo(shaderManager.getCurrentProgram());
		}
		currentDrawType = material.getDrawType();
		if (materialRenderCall != null) {
			materialRenderCall.bindMaterials(shaderManager.getCurrentProgram(), material.getDiffuseColour().points,
					material.getEmissiveness().points, material.getShininess(), material.getSpecularColour().points,
					material.getOpacity());
		}
	}

	@Override
	public void postExecution() {
		super.postExecution();
		shaderManager.popShaderStack();
	}

	/**
	 * The built-in shader combination for a material, from the ShaderManager flag bits.
	 */
	private static int getShaderFlags(Material material) {
		SceneGraphOptions options = currentSceneGraph != null ? currentSceneGraph.options : new SceneGraphOptions();
		int flags = 0;
		if (material.getTexture() != null) {
			flags |= ShaderManager.DIFF_TEX;
		}
		if (material.getNormalMap() != null && options.normalMapping) {
			flags |= ShaderManager.NORMAL_TEX;
		}
		if (material.getEmissionMap() != null && options.emissiveMapping) {
			flags |= ShaderManager.EMISS_TEX;
		}
		if (material.getSpecularMap() != null && options.specularMapping) {
			flags |= ShaderManager.SPEC_TEX;
		}
		if (material.getOpacity() < 1.0f) {
			flags |= ShaderManager.TRANSPARENT;
		}
		if (options.forceVertexShading || material.currentRenderType == Material.RENDER_MODEL.VERTEX) {
			flags |= ShaderManager.VERT_SHADING;
		}
		if (!material.getLit()) {
			flags |= ShaderManager.NONLIT;
		}
		return flags;
	}
}
