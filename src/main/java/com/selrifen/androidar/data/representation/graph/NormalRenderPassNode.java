package com.selrifen.androidar.data.representation.graph;

import android.opengl.GLES20;
import android.opengl.GLES30;

import com.selrifen.androidar.data.representation.model.ColourRGBA;
import com.selrifen.androidar.data.representation.model.Renderable;

import javax.media.opengl.GL2ES2;
import javax.media.opengl.GL3;

/**
 * a rendering node for clearing the backbuffer colour and depth buffers, prepping for the next render
 */
public class NormalRenderPassNode extends Node<Renderable>{
	private boolean mustClearFirst = true;
	public boolean enableDepth = true;
	public boolean enableCulling = false;
	
	ColourRGBA clearColour;

	/**
	 * a node for clearing all outputs and resetting the test buffers, ready for the next render
	 */
	public NormalRenderPassNode()
	{
		// Type value 4 is the same number as NODE_DESKTOP_GL3, so compare it only through
		// getNodeType, never against glVersion.
		this.type = NODE_NORMAL_RENDER_PASS;
		// The default clear colour is fully transparent black.
		clearColour = new ColourRGBA(0, 0, 0, 0);
	}

	public void postExecution() {
		super.postExecution();
		
		// This runs after the whole subtree. Depth test and face culling are switched off whatever
		// enableDepth and enableCulling say, so anything drawn after this pass starts with both
		// disabled.
		switch (Node.glVersion)
		{
			case Node.NODE_ANDROID_GLES20:
				GLES20.glDisable(GLES20.GL_DEPTH_TEST);
				GLES20.glDisable(GLES20.GL_CULL_FACE);
				break;

			case Node.NODE_DESKTOP_GLES20:
				((GL2ES2) Node.glContext).glDisable(GLES20.GL_DEPTH_TEST);
				((GL2ES2) Node.glContext).glDisable(GLES20.GL_CULL_FACE);
				break;
			case Node.NODE_DESKTOP_GL3:
				((GL3) Node.glContext).glDisable(GLES20.GL_DEPTH_TEST);
				((GL3) Node.glContext).glDisable(GLES20.GL_CULL_FACE);
				break;

			case Node.NODE_ANDROID_GLES30:
				GLES30.glDisable(GLES30.GL_DEPTH_TEST);
				GLES30.glDisable(GLES20.GL_CULL_FACE);
				break;
		}
	}

	public void preExecution() {
		super.preExecution();

		// An unrecognised glVersion sets no state and clears nothing.
		switch (Node.glVersion)
		{
			case Node.NODE_ANDROID_GLES20:
				GLES20.glClearColor(this.clearColour.redAsFloat(), this.clearColour.greenAsFloat(), this.clearColour.blueAsFloat(), this.clearColour.alphaAsFloat());
				if (this.enableDepth)
				{
					GLES20.glEnable(GLES20.GL_DEPTH_TEST);
				}
				else
				{
					GLES20.glDisable(GLES20.GL_DEPTH_TEST);
				}
				// Dithering is turned off on every pass and never turned back on.
				GLES20.glDisable(GLES20.GL_DITHER);
				if (this.enableCulling)
				{
					GLES20.glEnable(GLES20.GL_CULL_FACE);
					GLES20.glCullFace(GLES20.GL_BACK);

				}
				else
				{
					GLES20.glDisable(GLES20.GL_CULL_FACE);
				}
				// glClear uses the clear colour set above, so that colour must be set first.
				// During a touch-only pass nothing is cleared, and the frame is drawn over.
				if (this.mustClearFirst && !Node.viewTouchPassOnly)
				{
					GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
				}
				break;

			case Node.NODE_DESKTOP_GLES20:
				((GL2ES2) Node.glContext).glClearColor(this.clearColour.redAsFloat(), this.clearColour.greenAsFloat(), this.clearColour.blueAsFloat(), this.clearColour.alphaAsFloat());
				if (this.enableDepth)
				{
					((GL2ES2) Node.glContext).glEnable(GLES20.GL_DEPTH_TEST);
				}
				else
				{
					((GL2ES2) Node.glContext).glDisable(GLES20.GL_DEPTH_TEST);
				}
				((GL2ES2) Node.glContext).glDisable(GLES20.GL_DITHER);
				if (this.enableCulling)
				{
					((GL2ES2) Node.glContext).glEnable(GLES20.GL_CULL_FACE);
					((GL2ES2) Node.glContext).glCullFace(GLES20.GL_BACK);

				}
				else
				{
					((GL2ES2) Node.glContext).glDisable(GLES20.GL_CULL_FACE);
				}
				if (this.mustClearFirst && !Node.viewTouchPassOnly)
				{
					((GL2ES2) Node.glContext).glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
				}
				break;
				
			case Node.NODE_DESKTOP_GL3:
				((GL3) Node.glContext).glClearColor(this.clearColour.redAsFloat(), this.clearColour.greenAsFloat(), this.clearColour.blueAsFloat(), this.clearColour.alphaAsFloat());
				if (this.enableDepth)
				{
					((GL3) Node.glContext).glEnable(GLES20.GL_DEPTH_TEST);
				}
				else
				{
					((GL3) Node.glContext).glDisable(GLES20.GL_DEPTH_TEST);
				}
				((GL3) Node.glContext).glDisable(GLES20.GL_DITHER);
				if (this.enableCulling)
				{
					((GL3) Node.glContext).glEnable(GLES20.GL_CULL_FACE);
					((GL3) Node.glContext).glCullFace(GLES20.GL_BACK);

				}
				else
				{
					((GL3) Node.glContext).glDisable(GLES20.GL_CULL_FACE);
				}
				if (this.mustClearFirst && !Node.viewTouchPassOnly)
				{
					((GL3) Node.glContext).glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
				}
				break;

			case Node.NODE_ANDROID_GLES30:
				GLES30.glClearColor(this.clearColour.redAsFloat(), this.clearColour.greenAsFloat(), this.clearColour.blueAsFloat(), this.clearColour.alphaAsFloat());
				if (this.enableDepth)
				{
					GLES30.glEnable(GLES30.GL_DEPTH_TEST);
				}
				else
				{
					GLES30.glDisable(GLES30.GL_DEPTH_TEST);
				}
				GLES30.glDisable(GLES30.GL_DITHER);
				if (this.enableCulling)
				{
					GLES30.glEnable(GLES30.GL_CULL_FACE);
					GLES30.glCullFace(GLES30.GL_BACK);
				}
				else
				{
					GLES30.glDisable(GLES30.GL_CULL_FACE);
				}
				if (this.mustClearFirst && !Node.viewTouchPassOnly)
				{
					GLES30.glClear(GLES30.GL_COLOR_BUFFER_BIT | GLES30.GL_DEPTH_BUFFER_BIT);
				}
				break;
		}

	}

	/**
	 * if this is set to true, then at the start of the render the colour and depth buffers will be cleared
	 * 
	 * @param must tells the node if it must clear out the gl, or if it can leave it alone
	 */
	public void setClearFirst(boolean must)
	{
		this.mustClearFirst = must;
	}

	/**
	 * The given object itself is kept, so later changes to it change the clear colour. The float
	 * overload below then writes into that same object.
	 */
	public void setClearColour(ColourRGBA col)
	{
		this.clearColour = col;
	}

	/**
	 * sets the clear colour for the gl
	 * 
	 * @param r red as a value between 0 and 1
	 * @param g green as a value between 0 and 1
	 * @param b blue as a value between 0 and 1
	 * @param a alpha as a value between 0 and 1
	 */
	public void setClearColour(float r, float g, float b, float a)
	{
		this.clearColour.setA(a);
		this.clearColour.setB(b);
		this.clearColour.setG(g);
		this.clearColour.setR(r);
	}

	public String toString() {
		return "NormalPassNode" + this.getID();
	}

}
