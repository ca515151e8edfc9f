package com.selrifen.androidar.data.representation.graph;

import com.selrifen.androidar.data.representation.framebuffer.FrameBufferObject;

/**
 * Makes a framebuffer object the render target of its subtree. The RenderBufferNodes below it
 * attach their buffers to this framebuffer.
 */
public class FrameBufferNode extends Node<FrameBufferObject> {

	public FrameBufferNode(FrameBufferObject fbo) {
		super();
		this.object = fbo;
		this.nodeName = "FrameBufferNode";
	}

	public FrameBufferObject getFrameBuffer() {
		return this.object;
	}

	@Override
	public void preExecution() {
		super.preExecution();
		this.object.bind();
	}

	/**
	 * Drawing returns to the default framebuffer after the subtree.
	 */
	@Override
	public void postExecution() {
		this.object.unbind();
		super.postExecution();
	}
}
