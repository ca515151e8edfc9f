package com.selrifen.androidar.data.representation.graph;

import com.selrifen.androidar.data.representation.model.Renderable;

/**
 * Forces one built-in shader (a ShaderManager number such as SHADER_DEPTH) for its subtree and
 * puts the previous one back afterwards.
 */
public class ShaderNode extends Node<Renderable> {

	private final int shaderNumber;

	public ShaderNode(int shaderNumber) {
		super();
		this.shaderNumber = shaderNumber;
		this.nodeName = "ShaderNode";
	}

	@Override
	public void preExecution() {
		super.preExecution();
		shaderManager.pushShaderStack();
		shaderManager.useShader(shaderNumber);
	}

	@Override
	public void postExecution() {
		super.postExecution();
		shaderManager.popShaderStack();
	}
}
