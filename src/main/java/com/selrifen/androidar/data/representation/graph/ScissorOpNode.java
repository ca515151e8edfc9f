package com.selrifen.androidar.data.representation.graph;

import android.opengl.GLES20;
import android.opengl.GLES30;

import com.selrifen.androidar.data.representation.model.Scissor;

import javax.media.opengl.GL2ES2;
import javax.media.opengl.GL3;

/**
 * Sets the scissor rectangle (in pixels) from its Scissor before the subtree renders. The owner
 * may change the Scissor every frame; the values are read at render time.
 */
public class ScissorOpNode extends Node<Scissor> {

	public ScissorOpNode(Scissor scissor) {
		super();
		this.object = scissor;
		this.nodeName = "ScissorOpNode";
	}

	@Override
	public void preExecution() {
		super.preExecution();
		Scissor s = object;
		switch (Node.glVersion) {
		case NODE_ANDROID_GLES20:
			GLES20.glScissor(s.x, s.y, s.sizeX, s.sizeY);
			break;
		case NODE_DESKTOP_GLES20:
			((GL2ES2) Node.glContext).glScissor(s.x, s.y, s.sizeX, s.sizeY);
			break;
		case NODE_DESKTOP_GL3:
			((GL3) Node.glContext).glScissor(s.x, s.y, s.sizeX, s.sizeY);
			break;
		case NODE_ANDROID_GLES30:
			GLES30.glScissor(s.x, s.y, s.sizeX, s.sizeY);
			break;
		}
	}
}
