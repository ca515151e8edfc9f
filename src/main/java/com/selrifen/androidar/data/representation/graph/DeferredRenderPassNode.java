package com.selrifen.androidar.data.representation.graph;

import android.opengl.GLES30;

import com.selrifen.androidar.data.representation.framebuffer.FrameBufferObject;
import com.selrifen.androidar.data.representation.framebuffer.FrameBufferObject.RENDERBUFFER_ATTACHMENT;
import com.selrifen.androidar.data.representation.framebuffer.RenderBuffer;
import com.selrifen.androidar.data.representation.framebuffer.RenderBufferOptions;
import com.selrifen.androidar.data.representation.model.Renderable;
import com.selrifen.androidar.data.representation.model.Texture;
import com.selrifen.androidar.data.representation.shader.ShaderManager;

import javax.media.opengl.GL3;

/**
 * The geometry pass of deferred rendering. Its subtree draws into a G-buffer, a framebuffer with
 * one colour target per surface property (in the order DeferredShader writes them: diffuse,
 * position, normal, specular, emission) and a depth-stencil texture, which the deferred light
 * passes then read through getTexture. While the subtree renders, the shader manager picks the
 * deferred programs. Multiple render targets need OpenGL 3 or OpenGL ES 3.0, so other versions
 * draw nothing here.
 */
public class DeferredRenderPassNode extends Node<Renderable> {

	/**
	 * getTexture's index for each target: 0 diffuse, 1 normal, 2 position, 3 depth, 4 emission,
	 * 5 specular. This maps each of them to its place in colourTargets, or -1 for depth.
	 */
	private static final int[] TEXTURE_TO_TARGET = { 0, 2, 1, -1, 4, 3 };

	private static final RENDERBUFFER_ATTACHMENT[] ATTACHMENTS = { RENDERBUFFER_ATTACHMENT.COLOR0,
			RENDERBUFFER_ATTACHMENT.COLOR1, RENDERBUFFER_ATTACHMENT.COLOR2, RENDERBUFFER_ATTACHMENT.COLOR3,
			RENDERBUFFER_ATTACHMENT.COLOR4 };

	private static final int[] DRAW_BUFFERS = { GLES30.GL_COLOR_ATTACHMENT0, GLES30.GL_COLOR_ATTACHMENT1,
			GLES30.GL_COLOR_ATTACHMENT2, GLES30.GL_COLOR_ATTACHMENT3, GLES30.GL_COLOR_ATTACHMENT4 };

	/**
	 * The OpenGL ES 3.0 geometry shader writes no emission, so only the first four targets are
	 * drawn to there.
	 */
	private static final int DRAWN_TARGETS_GLES30 = 4;

	private FrameBufferObject gBuffer;
	private final RenderBufferOptions[] colourOptions = new RenderBufferOptions[ATTACHMENTS.length];
	private final RenderBuffer[] colourTargets = new RenderBuffer[ATTACHMENTS.length];
	private final RenderBufferOptions depthStencilOptions = new RenderBufferOptions();
	private final RenderBuffer depthStencil;

	private int width;
	private int height;

	/**
	 * Cleared by updateResolution, so the targets are rebuilt at the next render.
	 */
	private boolean initialised = false;

	public DeferredRenderPassNode(int width, int height) {
		super();
		this.nodeName = "DeferredRenderPassNode";
		this.width = width;
		this.height = height;

		for (int i = 0; i < colourTargets.length; i++) {
			colourOptions[i] = new RenderBufferOptions();
			colourOptions[i].storeAsTexture = true;
			colourOptions[i].renderBufferName = "gbuffer" + i;
			colourOptions[i].minFilter = RenderBufferOptions.TEXTURE_FILTER_TYPE.NEAREST;
			colourOptions[i].magFilter = RenderBufferOptions.TEXTURE_FILTER_TYPE.NEAREST;
			colourTargets[i] = new RenderBuffer(colourOptions[i]);
		}
		// Positions and normals need more range and precision than a colour does.
		colourOptions[1].internalFormat = RenderBufferOptions.INTERNAL_FORMAT.RGBA16F;
		colourOptions[2].internalFormat = RenderBufferOptions.INTERNAL_FORMAT.RGBA16F;

		depthStencilOptions.storeAsTexture = true;
		depthStencilOptions.renderBufferName = "gbufferDepth";
		depthStencilOptions.internalFormat = RenderBufferOptions.INTERNAL_FORMAT.DEPTH24_STENCIL8;
		depthStencilOptions.minFilter = RenderBufferOptions.TEXTURE_FILTER_TYPE.NEAREST;
		depthStencilOptions.magFilter = RenderBufferOptions.TEXTURE_FILTER_TYPE.NEAREST;
		depthStencil = new RenderBuffer(depthStencilOptions);

		// The deferred light programs read the G-buffer through this reference.
		ShaderManager.defNode = this;
	}

	/**
	 * The textures keep their identity when the G-buffer is rebuilt; only their GL names change.
	 * 
	 * @param index
	 *            0 diffuse, 1 normal, 2 position, 3 depth, 4 emission, 5 specular
	 */
	public Texture getTexture(int index) {
		if (TEXTURE_TO_TARGET[index] == -1) {
			return depthStencil.getRenderBufferTexture();
		}
		return colourTargets[TEXTURE_TO_TARGET[index]].getRenderBufferTexture();
	}

	public RenderBuffer getDepthStencilBuffer() {
		return depthStencil;
	}

	/**
	 * Frees the G-buffer if it was built; it is rebuilt at the new size at the next render.
	 */
	public void updateResolution(int width, int height) {
		this.width = width;
		this.height = height;
		if (initialised) {
			gBuffer.destroy();
			for (RenderBuffer target : colourTargets) {
				target.destroy();
			}
			depthStencil.destroy();
			initialised = false;
		}
	}

	/**
	 * Needs the GL context, so it runs from preExecution.
	 */
	private void initialise() {
		gBuffer = new FrameBufferObject();
		gBuffer.genFrameBuffer();
		for (int i = 0; i < colourTargets.length; i++) {
			colourOptions[i].width = width;
			colourOptions[i].height = height;
			colourTargets[i].initialise();
		}
		depthStencilOptions.width = width;
		depthStencilOptions.height = height;
		depthStencil.initialise();

		gBuffer.bind();
		for (int i = 0; i < colourTargets.length; i++) {
			gBuffer.attachRenderBuffer(colourTargets[i], ATTACHMENTS[i]);
		}
		gBuffer.attachRenderBuffer(depthStencil, RENDERBUFFER_ATTACHMENT.DEPTH_STENCIL);
		gBuffer.initialise();
		gBuffer.unbind();
		initialised = true;
	}

	@Override
	public void preExecution() {
		super.preExecution();
		boolean stencil = currentSceneGraph != null && currentSceneGraph.getOptions().stencilOptimiseMRT;
		switch (Node.glVersion) {
		case NODE_DESKTOP_GL3: {
			if (!initialised) {
				initialise();
			}
			GL3 gl3 = (GL3) Node.glContext;
			gBuffer.bind();
			gl3.glDrawBuffers(DRAW_BUFFERS.length, DRAW_BUFFERS, 0);
			gl3.glClear(GL3.GL_COLOR_BUFFER_BIT | GL3.GL_DEPTH_BUFFER_BIT | GL3.GL_STENCIL_BUFFER_BIT);
			gl3.glEnable(GL3.GL_DEPTH_TEST);
			if (stencil) {
				// Marks every drawn pixel with 1; the light passes only shade where it is 1.
				gl3.glEnable(GL3.GL_STENCIL_TEST);
				gl3.glStencilMask(0xFF);
				gl3.glStencilFunc(GL3.GL_ALWAYS, 1, 0xFF);
				gl3.glStencilOp(GL3.GL_KEEP, GL3.GL_KEEP, GL3.GL_REPLACE);
			}
			break;
		}
		case NODE_ANDROID_GLES30:
			if (!initialised) {
				initialise();
			}
			gBuffer.bind();
			GLES30.glDrawBuffers(DRAW_BUFFERS.length, DRAW_BUFFERS, 0);
			GLES30.glClear(GLES30.GL_COLOR_BUFFER_BIT | GLES30.GL_DEPTH_BUFFER_BIT | GLES30.GL_STENCIL_BUFFER_BIT);
			GLES30.glDrawBuffers(DRAWN_TARGETS_GLES30, DRAW_BUFFERS, 0);
			GLES30.glEnable(GLES30.GL_DEPTH_TEST);
			if (stencil) {
				GLES30.glEnable(GLES30.GL_STENCIL_TEST);
				GLES30.glStencilMask(0xFF);
				GLES30.glStencilFunc(GLES30.GL_ALWAYS, 1, 0xFF);
				GLES30.glStencilOp(GLES30.GL_KEEP, GLES30.GL_KEEP, GLES30.GL_REPLACE);
			}
			break;
		}
		shaderManager.setDeferredPass(true);
	}

	@Override
	public void postExecution() {
		shaderManager.setDeferredPass(false);
		switch (Node.glVersion) {
		case NODE_DESKTOP_GL3:
			((GL3) Node.glContext).glDisable(GL3.GL_STENCIL_TEST);
			gBuffer.unbind();
			break;
		case NODE_ANDROID_GLES30:
			GLES30.glDisable(GLES30.GL_STENCIL_TEST);
			gBuffer.unbind();
			break;
		}
		super.postExecution();
	}
}
