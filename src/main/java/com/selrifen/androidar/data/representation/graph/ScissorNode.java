/*
 * Enables the GL scissor test before its subtree renders and disables it afterwards, calling
 * whichever GL binding Node.glVersion selects; the ScissorOpNodes below it set the rectangles.
 */
package com.selrifen.androidar.data.representation.graph;

import android.opengl.GLES20;
import android.opengl.GLES30;

import com.selrifen.androidar.data.representation.model.Renderable;

import javax.media.opengl.GL2ES2;
import javax.media.opengl.GL3;

/**
 * Turns the scissor test on for its subtree; ScissorOpNodes below it set the rectangles.
 */
public class ScissorNode extends Node<Renderable> {

	public ScissorNode() {
		super();
		this.nodeName = "ScissorNode";
	}

	@Override
	public void preExecution() {
		super.preExecution();
		setScissorTest(true);
	}

	@Override
	public void postExecution() {
		super.postExecution();
		setScissorTest(false);
	}

	private void setScissorTest(boolean on) {
		// Each case calls the API of the active backend. A glVersion that matches none of the four
		// cases makes no GL call, so the scissor state stays as it was.
		switch (Node.glVersion) {
		case NODE_ANDROID_GLES20:
			if (on) GLES20.glEnable(GLES20.GL_SCISSOR_TEST); else GLES20.glDisable(GLES20.GL_SCISSOR_TEST);
			break;
		case NODE_DESKTOP_GLES20:
			if (on) ((GL2ES2) Node.glContext).glEnable(GLES20.GL_SCISSOR_TEST); else ((GL2ES2) Node.glContext).glDisable(GLES20.GL_SCISSOR_TEST);
			break;
		case NODE_DESKTOP_GL3:
			if (on) ((GL3) Node.glContext).glEnable(GLES20.GL_SCISSOR_TEST); else ((GL3) Node.glContext).glDisable(GLES20.GL_SCISSOR_TEST);
			break;
		case NODE_ANDROID_GLES30:
			if (on) GLES30.glEnable(GLES30.GL_SCISSOR_TEST); else GLES30.glDisable(GLES30.GL_SCISSOR_TEST);
			break;
		}
	}
}
