package com.selrifen.androidar.data.representation.graph;

import android.opengl.GLES20;
import android.opengl.GLES30;

import com.selrifen.androidar.data.representation.framebuffer.FrameBufferObject;
import com.selrifen.androidar.data.representation.framebuffer.RenderBuffer;

import javax.media.opengl.GL2ES2;
import javax.media.opengl.GL3;

/**
 * Attaches a render buffer to the framebuffer of the nearest FrameBufferNode above it and clears
 * it, so the subtree draws into that buffer. Sibling RenderBufferNodes can retarget the same
 * attachment point one after another.
 */
public class RenderBufferNode extends Node<RenderBuffer> {

	private FrameBufferObject.RENDERBUFFER_ATTACHMENT attachment;

	public RenderBufferNode(RenderBuffer buffer, FrameBufferObject.RENDERBUFFER_ATTACHMENT attachment) {
		super();
		this.object = buffer;
		this.attachment = attachment;
		this.nodeName = "RenderBufferNode";
	}

	/**
	 * @return the framebuffer of the nearest FrameBufferNode ancestor, or null when there is none
	 */
	private FrameBufferObject findFrameBuffer() {
		for (Node<?> n = getParent(); n != null; n = n.getParent()) {
			if (n instanceof FrameBufferNode) {
				return ((FrameBufferNode) n).getFrameBuffer();
			}
		}
		return null;
	}

	@Override
	public void preExecution() {
		super.preExecution();
		FrameBufferObject fbo = findFrameBuffer();
		if (fbo == null) {
			Node.logError(this.toString(), "No FrameBufferNode above this node to attach to");
			return;
		}
		// The framebuffer node above has bound the framebuffer, which attachRenderBuffer needs.
		fbo.attachRenderBuffer(this.object, this.attachment);

		// The clear takes the bits of the buffer just attached: depth, stencil, both, or else colour.
		int clearBits;
		switch (this.attachment) {
		case DEPTH:
			clearBits = GLES20.GL_DEPTH_BUFFER_BIT;
			break;
		case STENCIL_ATTACHMENT:
			clearBits = GLES20.GL_STENCIL_BUFFER_BIT;
			break;
		case DEPTH_STENCIL:
			clearBits = GLES20.GL_DEPTH_BUFFER_BIT | GLES20.GL_STENCIL_BUFFER_BIT;
			break;
		default:
			clearBits = GLES20.GL_COLOR_BUFFER_BIT;
		}

		switch (Node.glVersion) {
		case NODE_ANDROID_GLES20:
			GLES20.glClear(clearBits);
			break;
		case NODE_DESKTOP_GLES20:
			((GL2ES2) Node.glContext).glClear(clearBits);
			break;
		case NODE_DESKTOP_GL3:
			((GL3) Node.glContext).glClear(clearBits);
			break;
		case NODE_ANDROID_GLES30:
			GLES30.glClear(clearBits);
			break;
		}
	}
}
