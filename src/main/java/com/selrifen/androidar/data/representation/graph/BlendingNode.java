package com.selrifen.androidar.data.representation.graph;

import android.opengl.GLES20;
import android.opengl.GLES30;

import com.selrifen.androidar.data.representation.model.Renderable;
import com.selrifen.androidar.data.representation.vector.Vector2i;

import javax.media.opengl.GL2ES2;
import javax.media.opengl.GL3;

/**
 * Turns blending on for its subtree with the given source (x) and destination (y) factors, for
 * example (GL_ONE, GL_ONE) to add up light passes. Afterwards the blending of an enclosing
 * BlendingNode is put back, or blending is turned off.
 */
public class BlendingNode extends Node<Renderable> {

	private static BlendingNode active = null;

	private BlendingNode previous;

	private final Vector2i factors;

	public BlendingNode(Vector2i factors) {
		super();
		this.factors = factors;
		this.type = NODE_BLENDING;
		this.nodeName = "BlendingNode";
	}

	@Override
	public void preExecution() {
		super.preExecution();
		previous = active;
		active = this;
		apply(true, factors);
	}

	@Override
	public void postExecution() {
		super.postExecution();
		active = previous;
		if (previous != null) {
			apply(true, previous.factors);
		} else {
			apply(false, factors);
		}
	}

	private static void apply(boolean enable, Vector2i f) {
		switch (Node.glVersion) {
		case NODE_ANDROID_GLES20:
			if (enable) {
				GLES20.glEnable(GLES20.GL_BLEND);
				GLES20.glBlendFunc(f.x, f.y);
			} else {
				GLES20.glDisable(GLES20.GL_BLEND);
			}
			break;
		case NODE_DESKTOP_GLES20:
			if (enable) {
				((GL2ES2) Node.glContext).glEnable(GLES20.GL_BLEND);
				((GL2ES2) Node.glContext).glBlendFunc(f.x, f.y);
			} else {
				((GL2ES2) Node.glContext).glDisable(GLES20.GL_BLEND);
			}
			break;
		case NODE_DESKTOP_GL3:
			if (enable) {
				((GL3) Node.glContext).glEnable(GLES20.GL_BLEND);
				((GL3) Node.glContext).glBlendFunc(f.x, f.y);
			} else {
				((GL3) Node.glContext).glDisable(GLES20.GL_BLEND);
			}
			break;
		case NODE_ANDROID_GLES30:
			if (enable) {
				GLES30.glEnable(GLES30.GL_BLEND);
				GLES30.glBlendFunc(f.x, f.y);
			} else {
				GLES30.glDisable(GLES30.GL_BLEND);
			}
			break;
		}
	}
}
