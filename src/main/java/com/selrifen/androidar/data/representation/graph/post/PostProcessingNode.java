/*
 * Renders this node's children into an offscreen framebuffer with one RGBA colour attachment, then
 * runs each attached PostProcessFilter in chain order over that shared colour buffer. The chain is
 * kept as a LinkedList for edits and as an array snapshot, rebuilt after every add or remove,
 * which the render and pre-render loops iterate. The framebuffer is built lazily on the first
 * render that has post-processing enabled and at least one filter. updateResolution tears it down
 * so the next such render rebuilds it at the new size. Otherwise children render straight to the
 * current target.
 */
package com.selrifen.androidar.data.representation.graph.post;

import android.annotation.SuppressLint;
import android.opengl.GLES20;
import android.opengl.GLES30;

import com.selrifen.androidar.data.representation.SceneGraphOptions;
import com.selrifen.androidar.data.representation.framebuffer.FrameBufferObject;
import com.selrifen.androidar.data.representation.framebuffer.RenderBuffer;
import com.selrifen.androidar.data.representation.framebuffer.RenderBufferOptions;
import com.selrifen.androidar.data.representation.graph.BlendingNode;
import com.selrifen.androidar.data.representation.graph.Node;
import com.selrifen.androidar.data.representation.matrix.MatrixTrackingCPU;
import com.selrifen.androidar.data.representation.model.Renderable;
import com.selrifen.androidar.data.representation.model.Texture;
import com.selrifen.androidar.data.representation.shader.ShaderManager;
import com.selrifen.androidar.data.representation.vector.Vector2i;

import java.util.LinkedList;

import javax.media.opengl.GL3;

@SuppressLint("InlinedApi")
public class PostProcessingNode extends Node<Renderable> {

	private LinkedList<PostProcessFilter> postProcessingNodes = new LinkedList<PostProcessFilter>();
	/**
	 * Stays null until the first add, but becomes an empty array after the last filter is removed,
	 * which is why traverseRender also checks its length.
	 */
	private Object[] postProcessingNodesList;

	private boolean initialised = false;

	/**
	 * These fields are static, so every PostProcessingNode shares them, and each constructor call
	 * replaces colourOptions and colourBuffer.
	 */
	public static BlendingNode blendNode = new BlendingNode(new Vector2i(1, 1));
	
	public static RenderBufferOptions colourOptions;
	public static RenderBuffer colourBuffer;
	public static RenderBuffer depthBuffer;
	public static FrameBufferObject litSceneFBO;

	private SceneGraphOptions options;

	/**
	 * Loop index kept as a field and reused by both traverseRender and traversePreRender.
	 */
	int i = 0;

	public PostProcessingNode(SceneGraphOptions options) {
		super();
		this.options = options;
		colourOptions = new RenderBufferOptions();
		// Created here without GL storage so filters added before the first render can already be
		// handed this buffer; initFBO allocates it later.
		colourBuffer = new RenderBuffer(colourOptions);
		this.type = NODE_POST_PROCESS;
	}

	/**
	 * Initialise the post-processing buffers.
	 */
	private void initFBO() {
		litSceneFBO = new FrameBufferObject();
		litSceneFBO.genFrameBuffer();
		
		// Initialise the colour buffer
		colourOptions.width = options.width;
		colourOptions.height = options.height;
		colourOptions.storeAsTexture = true;
		colourOptions.internalFormat = RenderBufferOptions.INTERNAL_FORMAT.RGBA;
		colourBuffer.initialise();
		
		// Attach the colour buffer
		litSceneFBO.bind();
		litSceneFBO.attachRenderBuffer(colourBuffer, FrameBufferObject.RENDERBUFFER_ATTACHMENT.COLOR0);
		litSceneFBO.initialise();
		litSceneFBO.unbind();
		
		// Hands the buffer to every filter in the chain after each (re)initialisation, including
		// filters added before the first render.
		if (this.postProcessingNodesList != null)
			for (Object o : this.postProcessingNodesList)
				((PostProcessFilter) o).setColourBuffer(colourBuffer);
		
		initialised = true;
	}

	/**
	 * Add a child to the post-processing chain.
	 *
	 * @param postChild
	 */
	public void addPostProcessingChild(PostProcessFilter postChild) {
		this.postProcessingNodes.add(postChild);
		// Rebuilds the snapshot so the next traversal sees the new filter at the end of the chain.
		this.postProcessingNodesList = postProcessingNodes.toArray();
		postChild.setColourBuffer(colourBuffer);
		postChild.setParent(this);
	}

	/**
	 * Add a child to the front of the post-processing chain.
	 *
	 * @param postChild
	 */
	public void addPostProcessingChildPriority(PostProcessFilter postChild) {
		// Putting the filter at the head makes it run before every existing filter.
		this.postProcessingNodes.addFirst(postChild);
		this.postProcessingNodesList = this.postProcessingNodes.toArray();
		postChild.setColourBuffer(colourBuffer);
		postChild.setParent(this);
	}

	/**
	 * Remove a child from the post-processing chain.
	 *
	 * @param postChild
	 */
	public void removePostProcessingChild(PostProcessFilter postChild) {
		this.postProcessingNodes.remove(postChild);
		this.postProcessingNodesList = postProcessingNodes.toArray();
		postChild.setParent(null);
	}

	@SuppressLint("InlinedApi")
	@Override
	public void traverseRender() {
		// If post-processing is off or the chain is empty, the else branch renders children
		// directly and no framebuffer is created.
		if (options.usePostProcessing && this.postProcessingNodesList != null && this.postProcessingNodesList.length > 0) {
			if (!initialised)
				initFBO();

			// Lets point to our render buffer
			litSceneFBO.bind();

			// The offscreen target is cleared and depth testing disabled. With stencilOptimiseMRT
			// on GL3 or GLES30, mask 0x00 blocks stencil writes and GL_EQUAL with reference 1 lets
			// only pixels whose stored stencil is 1 pass. The GLES20 case sets up no stencil test.
			switch (Node.glVersion) {
				case Node.NODE_ANDROID_GLES20:
					GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
					GLES20.glDisable(GLES20.GL_DEPTH_TEST);
					break;
				case Node.NODE_DESKTOP_GL3:
					GL3 gl3 = (GL3) glContext;
					gl3.glClear(GL3.GL_COLOR_BUFFER_BIT | GL3.GL_DEPTH_BUFFER_BIT);
					gl3.glDisable(GL3.GL_DEPTH_TEST);

					if (currentSceneGraph.options.stencilOptimiseMRT) {
						gl3.glEnable(GL3.GL_STENCIL_TEST);
						gl3.glStencilMask(0x00);
						gl3.glStencilFunc(GL3.GL_EQUAL, 1, 0xFF);
					}

					break;
				case Node.NODE_ANDROID_GLES30:
					GLES30.glClear(GLES30.GL_COLOR_BUFFER_BIT | GLES30.GL_DEPTH_BUFFER_BIT);
					GLES30.glDisable(GLES30.GL_DEPTH_TEST);

					if (currentSceneGraph.options.stencilOptimiseMRT) {
						GLES30.glEnable(GLES30.GL_STENCIL_TEST);
						GLES30.glStencilMask(0x00);
						GLES30.glStencilFunc(GL3.GL_EQUAL, 1, 0xFF);
					}

					break;
			}

			// Attach the stencil/depth texture
			if (currentSceneGraph.options.stencilOptimiseMRT)
				litSceneFBO.attachRenderBuffer(ShaderManager.defNode.getDepthStencilBuffer(), FrameBufferObject.RENDERBUFFER_ATTACHMENT.DEPTH_STENCIL);

			// Children now draw into the colour buffer attached to litSceneFBO.
			super.traverseRender();

			// Unbinding before the filters run lets them read the finished colour buffer instead
			// of drawing into it.
			litSceneFBO.unbind();

			if (currentSceneGraph.options.stencilOptimiseMRT)
				switch (Node.glVersion) {
					case Node.NODE_ANDROID_GLES20:
						GLES20.glDisable(GLES20.GL_STENCIL_TEST);
						GLES20.glDisable(GLES20.GL_DEPTH_TEST);
						break;
					case Node.NODE_DESKTOP_GL3:
						GL3 gl3 = (GL3) glContext;
						gl3.glDisable(GL3.GL_STENCIL_TEST);
						break;
					case Node.NODE_ANDROID_GLES30:
						GLES30.glDisable(GLES30.GL_STENCIL_TEST);
						break;
				}

			// Filters run in snapshot order, so a filter added with priority runs first.
			for (i = 0; i < this.postProcessingNodesList.length; i++) {
				PostProcessFilter current = (PostProcessFilter) this.postProcessingNodesList[i];
				current.traverseRender();
			}
		} else {

			// Enable stencil test
			if (currentSceneGraph.options.stencilOptimiseMRT)
				switch (Node.glVersion) {
					case Node.NODE_DESKTOP_GL3:
						GL3 gl3 = (GL3) glContext;
						gl3.glEnable(GL3.GL_STENCIL_TEST);
						gl3.glStencilMask(0x00);
						gl3.glStencilFunc(GL3.GL_EQUAL, 1, 0xFF);
						break;
					case Node.NODE_ANDROID_GLES30:
						GLES30.glEnable(GLES30.GL_STENCIL_TEST);
						GLES30.glStencilMask(0x00);
						GLES30.glStencilFunc(GLES30.GL_EQUAL, 1, 0xFF);
						break;
				}

			// Only the GL3 and GLES30 cases above set up the stencil test on this path. GLES20
			// renders the children with no stencil changes.
			super.traverseRender();

			// Disable stencil test
			if (currentSceneGraph.options.stencilOptimiseMRT)
				switch (Node.glVersion) {
					case Node.NODE_DESKTOP_GL3:
						GL3 gl3 = (GL3) glContext;
						gl3.glDisable(GL3.GL_STENCIL_TEST);
						break;
					case Node.NODE_ANDROID_GLES30:
						GLES30.glDisable(GLES30.GL_STENCIL_TEST);
						break;
				}
		}
	}

	private void genMipMaps(Texture texture) {
		
	}

	@Override
	public void traversePreRender(MatrixTrackingCPU glCPU) {
		// Children are pre-rendered before the filters, in the same order traverseRender later
		// draws them.
		super.traversePreRender(glCPU);
		if (this.postProcessingNodesList != null) {
			for (i = 0; i < this.postProcessingNodesList.length; i++) {
				PostProcessFilter current = (PostProcessFilter) this.postProcessingNodesList[i];
				current.traversePreRender(glCPU);
			}
		}
	}

	@Override
	public void postExecution() {
		super.postExecution();
	}

	/**
	 * Update all the processing nodes with the new screen dimensions
	 */
	public void updateResolution() {
		// litSceneFBO stays null until initFBO first runs, so before then there is nothing to
		// destroy. Clearing initialised makes the next post-processed render rebuild both objects.
		if (litSceneFBO != null) {
			litSceneFBO.destroy();
			colourBuffer.destroy();
			initialised = false;
		}

		// Filters receive the new size even when no framebuffer existed yet.
		if (this.postProcessingNodesList != null)
			for (Object o : this.postProcessingNodesList)
				((PostProcessFilter)o).updateDimensions(options.width, options.height);
	}

	@Override
	public String toString() {
		return "\"PostProcessingNode" + this.getID() + "\"";
	}

	@Override
	public String dumpGraphDOT() {
		// The filters' DOT output is appended after this node's suffix, so they appear outside
		// this node's own block.
		String retValue = prefixStringDOT();
		for (Node<?> child : children) {
			retValue += child.dumpGraphDOT();
		}
		retValue += suffixStringDOT();
		if (postProcessingNodesList != null)
			for (Object o : this.postProcessingNodesList)
				retValue += ((Node) o).dumpGraphDOT();
		return retValue;
	}
}
