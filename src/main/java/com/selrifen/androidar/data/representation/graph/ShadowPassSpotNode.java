package com.selrifen.androidar.data.representation.graph;

import android.opengl.GLES20;
import android.opengl.GLES30;

import com.selrifen.androidar.data.representation.cameras.Camera;
import com.selrifen.androidar.data.representation.framebuffer.FrameBufferObject;
import com.selrifen.androidar.data.representation.framebuffer.RenderBuffer;
import com.selrifen.androidar.data.representation.framebuffer.RenderBufferOptions;
import com.selrifen.androidar.data.representation.matrix.Matrix;
import com.selrifen.androidar.data.representation.matrix.MatrixTrackingCPU;
import com.selrifen.androidar.data.representation.model.LightSpot;
import com.selrifen.androidar.data.representation.model.Renderable;
import com.selrifen.androidar.data.representation.model.Texture;
import com.selrifen.androidar.data.representation.shader.ShaderPreferences;
import com.selrifen.androidar.data.representation.vector.Quaternion;
import com.selrifen.androidar.data.representation.vector.Vector3f;

import javax.media.opengl.GL2ES2;
import javax.media.opengl.GL3;

/**
 * Node that provides a perspective shadow map for a spot light. The light's cone gives the field
 * of view, and the light node above hands it the light's world position and direction every
 * frame. As in ShadowPassDirectionalNode, the casters are drawn with the depth programs under its
 * static and skeletal animation trees.
 */
public class ShadowPassSpotNode extends Node<Renderable> implements ShadowPassNode {

	/**
	 * Column-major bias mapping clip range [-1, 1] to texture range [0, 1] on every axis.
	 */
	private static final float[] BIAS = { 0.5f, 0.0f, 0.0f, 0.0f, 0.0f, 0.5f, 0.0f, 0.0f, 0.0f, 0.0f, 0.5f, 0.0f,
			0.5f, 0.5f, 0.5f, 1.0f };

	private LightSpot light;

	/**
	 * The caller's arrays themselves, so later writes to them are picked up on the next prePass.
	 */
	private float[] lightPosition;
	private float[] lightDirection;

	private MatrixTrackingCPU glCPUShadow;
	private Camera lightCamera;
	private ProjectionNode projNode;
	private ModelViewNode modNode;
	private CameraNode cameraNode;
	private float[] shadowMapMatrix = new float[16];
	private float[] bufferMatrix = new float[16];
	private float[] rotationMatrix = new float[16];

	private int shadowMapWidth;
	private int shadowMapHeight;

	/**
	 * OpenGL 3 and OpenGL ES 3.0 store depth in a depth texture. OpenGL ES 2.0 has no depth
	 * textures in core, so its shadow map is a colour texture drawn by the depth programs, with a
	 * depth renderbuffer for the depth test.
	 */
	private boolean depthTexture;
	private FrameBufferObject shadowFBO;
	private RenderBuffer colourBuffer;
	private RenderBuffer depthBuffer;
	private Texture shadowTexture;
	private boolean initialised = false;

	private boolean textureSizeUpdateRequired = true;

	private ShaderNode skeleTree = new ShaderNode(267);
	private ShaderNode staticTree = new ShaderNode(259);
	private CullingNode shadowCullingNode = new CullingNode();

	/**
	 * The light must be non-null, because its shadow resolution, cone and range are read at once.
	 */
	public ShadowPassSpotNode(LightSpot light) {
		super();
		this.light = light;
		this.nodeName = "SpotLightShadowMapNode";
		this.shadowMapWidth = light.getShadowResX();
		this.shadowMapHeight = light.getShadowResY();

		this.glCPUShadow = new MatrixTrackingCPU();

		// The cone's half angle is the arc cosine of the cut-off, so the view spans twice that.
		float fov = (float) Math.toDegrees(2.0 * Math.acos(light.lightSpotCosCuttoff));
		this.lightCamera = new Camera(0.0f, 1.0f, 0.0f, 0f, 0f, -1f);
		this.lightCamera.setFov(fov, fov);
		this.lightCamera.setUpVector(new Vector3f(0.0f, 1.0f, 0.0f));
		this.lightCamera.setNear(1.0f);
		this.lightCamera.setFar(light.getBoxFar());

		this.projNode = new ProjectionNode(lightCamera);
		this.modNode = new ModelViewNode();
		this.cameraNode = new CameraNode(lightCamera);

		this.depthTexture = glVersion == NODE_DESKTOP_GL3 || glVersion == NODE_ANDROID_GLES30;
		RenderBufferOptions colourOptions = new RenderBufferOptions();
		RenderBufferOptions depthOptions = new RenderBufferOptions();
		colourOptions.width = depthOptions.width = shadowMapWidth;
		colourOptions.height = depthOptions.height = shadowMapHeight;
		colourOptions.renderBufferName = "spotShadowColour";
		depthOptions.renderBufferName = "spotShadow";
		colourOptions.storeAsTexture = !depthTexture;
		colourOptions.internalFormat = depthTexture ? RenderBufferOptions.INTERNAL_FORMAT.RGBA4
				: RenderBufferOptions.INTERNAL_FORMAT.RGBA;
		depthOptions.storeAsTexture = depthTexture;
		depthOptions.internalFormat = depthTexture ? RenderBufferOptions.INTERNAL_FORMAT.DEPTH24
				: RenderBufferOptions.INTERNAL_FORMAT.DEPTH16;
		this.colourBuffer = new RenderBuffer(colourOptions);
		this.depthBuffer = new RenderBuffer(depthOptions);
		this.shadowTexture = depthTexture ? depthBuffer.getRenderBufferTexture()
				: colourBuffer.getRenderBufferTexture();

		addChild(shadowCullingNode);
		shadowCullingNode.addChild(staticTree);
		shadowCullingNode.addChild(skeleTree);
	}

	/**
	 * Builds the shadow framebuffer. It needs the GL context, so it runs from preExecution.
	 */
	private void initialise() {
		shadowFBO = new FrameBufferObject();
		shadowFBO.genFrameBuffer();
		colourBuffer.initialise();
		depthBuffer.initialise();
		shadowFBO.bind();
		shadowFBO.attachRenderBuffer(colourBuffer, FrameBufferObject.RENDERBUFFER_ATTACHMENT.COLOR0);
		shadowFBO.attachRenderBuffer(depthBuffer, FrameBufferObject.RENDERBUFFER_ATTACHMENT.DEPTH);
		shadowFBO.initialise();
		shadowFBO.unbind();

		if (depthTexture && ShaderPreferences.SHADOW_SAMPLE_METHOD == ShaderPreferences.SHADOW_SAMPLER.HARDWARE) {
			// The light programs then sample it through a sampler2DShadow.
			int texture = shadowTexture.getGlTextureNumber();
			if (glVersion == NODE_ANDROID_GLES30) {
				GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, texture);
				GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_COMPARE_MODE,
						GLES30.GL_COMPARE_REF_TO_TEXTURE);
				GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, 0);
			} else {
				GL3 gl3 = (GL3) glContext;
				gl3.glBindTexture(GL3.GL_TEXTURE_2D, texture);
				gl3.glTexParameteri(GL3.GL_TEXTURE_2D, GL3.GL_TEXTURE_COMPARE_MODE, GL3.GL_COMPARE_REF_TO_TEXTURE);
				gl3.glBindTexture(GL3.GL_TEXTURE_2D, 0);
			}
			TextureNode.currentBoundTexture = 0;
		}
		initialised = true;
	}

	@Override
	public void preExecution() {
		// A light whose diffuse red, green and blue are all zero or less casts no shadow.
		if (light.getDiffuse().getX() > 0.0f || light.getDiffuse().getY() > 0.0f || light.getDiffuse().getZ() > 0.0f) {
			enableChildren();
			if (!initialised) {
				initialise();
			}
			shadowFBO.bind();
			// Depth is cleared to the far plane, and the ES 2.0 colour map to white, which is far
			// as well.
			switch (glVersion) {
			case NODE_ANDROID_GLES20:
				GLES20.glClearColor(1f, 1f, 1f, 1f);
				GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
				GLES20.glEnable(GLES20.GL_DEPTH_TEST);
				break;
			case NODE_DESKTOP_GLES20:
				((GL2ES2) glContext).glClearColor(1f, 1f, 1f, 1f);
				((GL2ES2) glContext).glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
				((GL2ES2) glContext).glEnable(GLES20.GL_DEPTH_TEST);
				break;
			case NODE_DESKTOP_GL3:
				((GL3) glContext).glClear(GLES20.GL_DEPTH_BUFFER_BIT);
				((GL3) glContext).glEnable(GLES20.GL_DEPTH_TEST);
				break;
			case NODE_ANDROID_GLES30:
				GLES30.glClear(GLES30.GL_DEPTH_BUFFER_BIT);
				GLES30.glEnable(GLES30.GL_DEPTH_TEST);
				break;
			}
			// After the bind, so the viewport is the shadow map's.
			projNode.preExecution();
		} else {
			disableChildren();
		}
		super.preExecution();
	}

	@Override
	public void postExecution() {
		if (initialised && childrenAreEnabled()) {
			// The rest of the scene draws to the default framebuffer again.
			shadowFBO.unbind();
		}
		super.postExecution();
	}

	@Override
	public void prePass(MatrixTrackingCPU glCPU) {
		super.prePass(glCPU);
		setupCamera();
		if (textureSizeUpdateRequired) {
			this.projNode.updateProjectionMatrix(shadowMapWidth, shadowMapHeight);
			textureSizeUpdateRequired = false;
		}
		// The projection, camera and modelview must be in place before getTextureMatrix reads
		// them.
		projNode.prePass(glCPU);
		cameraNode.prePass(glCPU);
		modNode.prePass(glCPU);
		getTextureMatrix(glCPU);
	}

	@Override
	public void postPass(MatrixTrackingCPU glCPU) {
		super.postPass(glCPU);
		cameraNode.postPass(glCPU);
		modNode.postPass(glCPU);
		projNode.postPass(glCPU);
	}

	/**
	 * Places the light camera at the light and turns it along the light direction: yaw about y,
	 * where (0, 0, -1) is 0 degrees, then pitch above the horizontal plane. Until the light node has
	 * handed over a direction, the light's own direction is used.
	 */
	private void setupCamera() {
		float[] dir = lightDirection != null ? lightDirection : light.getDirection().points;
		if (lightPosition != null) {
			lightCamera.setPosition(lightPosition[0], lightPosition[1], lightPosition[2]);
		}
		float yaw = (float) Math.toDegrees(Math.atan2(-dir[0], -dir[2]));
		double horizontal = Math.sqrt((dir[0] * dir[0]) + (dir[2] * dir[2]));
		float pitch = (float) Math.toDegrees(Math.atan2(dir[1], horizontal));

		Matrix.setIdentityM(rotationMatrix, 0);
		Matrix.rotateM(rotationMatrix, 0, yaw, 0f, 1f, 0f);
		Matrix.rotateM(rotationMatrix, 0, pitch, 1f, 0f, 0f);

		Quaternion cameraRotation = lightCamera.getRotationQuat();
		cameraRotation.setRowMajor(rotationMatrix);
		lightCamera.updateRotation(cameraRotation);
	}

	/**
	 * shadowMapMatrix = bias * projection * camera * modelview, from the light's point of view.
	 */
	private void getTextureMatrix(MatrixTrackingCPU glCPU) {
		matGrabber.getCurrentModelView(glCPU);
		matGrabber.getCurrentProjection(glCPU);
		Matrix.multiplyMM(bufferMatrix, 0, cameraNode.getCameraMatrix(), 0, matGrabber.mModelView, 0);
		Matrix.multiplyMM(shadowMapMatrix, 0, matGrabber.mProjection, 0, bufferMatrix, 0);
		Matrix.multiplyMM(bufferMatrix, BIAS, shadowMapMatrix);
		System.arraycopy(bufferMatrix, 0, shadowMapMatrix, 0, 16);
	}

	/**
	 * Traverses the children with the shadow pass's own matrix tracker, so matrices pushed for the
	 * light stay apart from the caller's.
	 */
	@Override
	public void traversePreRender(MatrixTrackingCPU glCPU) {
		super.traversePreRender(glCPUShadow);
	}

	@Override
	public float[] getShadowMapMatrix() {
		return shadowMapMatrix;
	}

	@Override
	public Texture getShadowTexture() {
		return shadowTexture;
	}

	@Override
	public void setLightPosition(float[] position) {
		this.lightPosition = position;
	}

	/**
	 * @param direction
	 *            the light's world direction, at least 3 floats
	 */
	public void setLightDirection(float[] direction) {
		this.lightDirection = direction;
	}

	@Override
	public Node<?> getSkeleAnimTree() {
		return skeleTree;
	}

	@Override
	public Node<?> getStaticTree() {
		return staticTree;
	}

	@Override
	public String toString() {
		return "\"" + nodeName + getID() + "\"";
	}
}
