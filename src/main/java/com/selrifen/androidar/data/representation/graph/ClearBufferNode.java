/*
 * Clears the colour, depth or stencil buffer each time its subtree executes, either in
 * preExecution before the children draw or in postExecution after them, as whenToClear says
 * (BEFORE unless changed). clear() turns the chosen buffer into a GL clear bit and sends it
 * through the GL binding that Node.glVersion names.
 */
package com.selrifen.androidar.data.representation.graph;

import android.opengl.GLES20;
import android.opengl.GLES30;

import com.selrifen.androidar.data.representation.model.Renderable;

import javax.media.opengl.GL2ES2;
import javax.media.opengl.GL3;

/**
 * Clears one buffer before or after its subtree renders.
 */
public class ClearBufferNode extends Node<Renderable> {

	public enum BUFFER {
		COLOUR, DEPTH, STENCIL
	}

	public enum WHEN_TO_CLEAR {
		BEFORE, AFTER
	}

	private final BUFFER buffer;
	private WHEN_TO_CLEAR whenToClear = WHEN_TO_CLEAR.BEFORE;

	public ClearBufferNode(BUFFER buffer) {
		super();
		this.buffer = buffer;
		this.nodeName = "ClearBufferNode";
	}

	/**
	 * Read on every execution, so a change between frames moves the clear to the other side of the
	 * subtree.
	 */
	public void setWhenToClear(WHEN_TO_CLEAR when) {
		this.whenToClear = when;
	}

	@Override
	public void preExecution() {
		super.preExecution();
		if (whenToClear == WHEN_TO_CLEAR.BEFORE) {
			clear();
		}
	}

	@Override
	public void postExecution() {
		super.postExecution();
		if (whenToClear == WHEN_TO_CLEAR.AFTER) {
			clear();
		}
	}

	private void clear() {
		int bit;
		switch (buffer) {
		case COLOUR:
			bit = GLES20.GL_COLOR_BUFFER_BIT;
			break;
		case STENCIL:
			bit = GLES20.GL_STENCIL_BUFFER_BIT;
			break;
		// DEPTH is the only buffer value left to reach this branch.
		default:
			bit = GLES20.GL_DEPTH_BUFFER_BIT;
			break;
		}
		// A glVersion that matches no case clears nothing.
		switch (Node.glVersion) {
		case NODE_ANDROID_GLES20:
			GLES20.glClear(bit);
			break;
		case NODE_DESKTOP_GLES20:
			((GL2ES2) Node.glContext).glClear(bit);
			break;
		case NODE_DESKTOP_GL3:
			((GL3) Node.glContext).glClear(bit);
			break;
		case NODE_ANDROID_GLES30:
			GLES30.glClear(bit);
			break;
		}
	}
}
