package com.selrifen.androidar.data.representation.graph;

import android.opengl.GLES20;

import com.selrifen.androidar.data.representation.cameras.Camera;
import com.selrifen.androidar.data.representation.matrix.Matrix;
import com.selrifen.androidar.data.representation.matrix.MatrixTrackingCPU;
import com.selrifen.androidar.data.representation.model.Light;
import com.selrifen.androidar.data.representation.model.Renderable;
import com.selrifen.androidar.data.representation.model.Texture;
import com.selrifen.androidar.data.representation.shader.ShaderProgram;
import com.selrifen.androidar.data.representation.vector.Quaternion;
import com.selrifen.androidar.data.representation.vector.Vector3f;

import javax.media.opengl.GL;
import javax.media.opengl.GL2ES2;
import javax.media.opengl.GL3;

/**
 * Renders the scene's depth from a point light into an offscreen framebuffer. The texture,
 * framebuffer and renderbuffer names are static, so every instance shares the objects made by the
 * first one that runs.
 */
public class ShadowPassPointLightNode extends Node<Renderable> implements
		ShadowPassNode {

	private static final float BLUR_COEF = 0.25f;

	/**
	 * The shadow texture on the GPU.
	 */
	public static int glShadowMapID = -1;

	/**
	 * Holds the OpenGL texture name of the shadow map.
	 */
	private static int[] textureID;

	/**
	 * Holder for the FBO name.
	 */
	private static int[] fboID;

	/**
	 * Generate 1 shared Render Buffer.
	 */
	private static int[] renderID;

	private static int[] blurFBO = { -1 };

	private static int[] blurFBOTexture = { -1 };

	private static int blurShader = -1;

	/**
	 * Static means that the FBO, shader etc are only created once for all
	 * shadowmaps. Reduce the number of times it is swapped from framebuffer to
	 * framebuffer.
	 */
	private static boolean initialised = false;

	/**
	 * Shared by all instances. The first constructor call creates it, and it gets a GL texture
	 * number only on the GL3 path after the framebuffer checks complete.
	 */
	private static Texture shadowTexture;

	private ShaderProgram lastShader;

	private int shadowMapHeight = -1;
	private int shadowMapWidth = -1;
	private int[] OldViewport = new int[4];

	/**
	 * The subsystem name passed to logging functions.
	 */
	private String subSystemName = "ShadowMapRenderPass";

	/**
	 * Once set it stays true. Pre/post execution and the passes then skip all framebuffer and
	 * light-camera work for this instance.
	 */
	private boolean failedToGenerate = false;

	/**
	 * If texture size changes then we need it alter the projection matrix.
	 */
	private boolean textureSizeUpdateRequired = true;
	private boolean viewPortInit = false;

	/**
	 * Static and skeletal geometry each sit under their own ShaderNode below the culling node.
	 * Callers reach them through getStaticTree and getSkeleAnimTree.
	 */
	CullingNode shadowCullingNode = new CullingNode();
	private ShaderNode skeleTree = new ShaderNode(267);
	private ShaderNode staticTree = new ShaderNode(259);


	private String FRAMEBUFFER_INCOMPLETE_ATTACHMENT = "Not all framebuffer attachment points are framebuffer \n"
			+ "attachment complete. This means that at least one\n"
			+ "attachment point with a renderbuffer or texture \n"
			+ "attached has its attached object no longer in existence\n"
			+ "or has an attached image with a width or height of \n"
			+ "zero, or the color attachment point has a \n"
			+ "non-color-renderable image attached, or the\n"
			+ "depth attachment point has a non-depth-renderable\n"
			+ "image attached, or the stencil attachment point has a\n"
			+ "non-stencil-renderable image attached. \n";

	/**
	 * Not all attached images have the same width and height.
	 * */
	private String FRAMEBUFFER_INCOMPLETE_DIMENSIONS = "Not all attached images have the same width and height.";

	private String FRAMEBUFFER_INCOMPLETE_MISSING_ATTACHMENT = "No images are attached to the framebuffer.";

	private String FRAMEBUFFER_UNSUPPORTED = "The combination of internal formats of the attached images violates "
			+ "an implementation-dependent set of restrictions.";

	/**
	 * This is the special matrix that we require to move from eye space to
	 * light texture space. This is user for projective texturing.
	 */
	private float[] bias = new float[] { 0.5f, 0.0f, 0.0f, 0.0f, 0.0f, 0.5f,
			0.0f, 0.0f, 0.0f, 0.0f, 0.5f, 0.0f, 0.5f, 0.5f, 0.5f, 1.0f };

	/**
	 * This is the light that the texture will be rendered from,
	 * */
	private Light light;

	private MatrixTrackingCPU glCPUShadow;

	/**
	 * The camera node the shadows will be rendered from.
	 * */
	private Camera lightCamera;

	private ProjectionNode projNode;

	private ModelViewNode modNode;

	/**
	 * This is the cameraNode for the shadow rendering.
	 * */
	private CameraNode cameraNode;

	/**
	 * This holds the eyeLinear texture generation matrix T^-1 x M x V^-1, this
	 * matrix is used to convert eye coordinates to light world coordinates like
	 * texture generation only these are in eye coordinates.
	 */
	private float[] shadowMapMatrix;

	private float[] bufferMatrix;

	private float[] rotationMatrix;

	private float[] biasMatrix;

	/**
	 * The light camera created here is only used to calculate the projection
	 * matrix for the shadows. This means the shadow projection and eye
	 * projection are not necessarily related.
	 * 
	 * @param width
	 *            , the with of the shadow map in pixels.
	 * @param height
	 *            , the height of the shadow map in pixels.
	 * @param light
	 *            , light that the shadows will be rendered from.
	 * 
	 */
	public ShadowPassPointLightNode(int width, int height, Light light) {
		shadowMapHeight = height;
		shadowMapWidth = width;
		this.light = light;
		glCPUShadow = new MatrixTrackingCPU();

		// A 90 by 90 degree field of view covers exactly one cube face. The far plane is the
		// light's range, so geometry beyond that range never enters the shadow map.
		lightCamera = new Camera(0.f, 1.f, 0.f, 0.f, 0.f, -1.f);
		lightCamera.setFov(90.f, 90.f);
		lightCamera.setUpVector(new Vector3f(0.f, 1.f, 0.f));
		lightCamera.setNear(1.f);
		// light must be non-null at construction, because getRange is called on it.
		lightCamera.setFar(light.getRange());

		projNode = new ProjectionNode(lightCamera);
		modNode = new ModelViewNode();
		cameraNode = new CameraNode(lightCamera);

		shadowMapMatrix = new float[16];
		bufferMatrix = new float[16];
		rotationMatrix = new float[16];
		biasMatrix = new float[16];
		
		// Only the first instance creates the shared texture; later instances reuse it.
		if (shadowTexture == null) {
			shadowTexture = new Texture(0);
			shadowTexture.setTextureFilePath("/internalsys/shadow");
		}

		addChild(shadowCullingNode);
		shadowCullingNode.addChild(staticTree);
		shadowCullingNode.addChild(skeleTree);

	}

	@Override
	public void preExecution() {
		if (!failedToGenerate) {
			// first generate the FBO.
			switch (glVersion) {
			// On Android the framebuffer is generated and then bound and cleared in the same call.
			case NODE_ANDROID_GLES20:
				// Android GLES 2.0
				if (!initialised)
					genFrameBufferAndroidGLES20();
				if (!failedToGenerate)
					renderShadowsAndroidpGLES20();
				break;
			// On desktop the first call only creates the framebuffer. Binding and clearing begin
			// on the following call.
			case NODE_DESKTOP_GLES20:
				// desktop GLES 2.0 profile
				if (!initialised)
					genFrameBufferDesktopGLES20();
				else
					renderShadowsDesktopGLES20();
				break;
			case NODE_DESKTOP_GL3:
				// desktop GL3
				if (!initialised)
					genFrameBufferDesktopGL3();
				else
					renderShadowsDesktopGL3();
				break;
			// Any other glVersion binds no framebuffer, but projNode and the children still run.
			default:
				break;
			}
			projNode.preExecution();

		}
		super.preExecution();
	}

	@Override
	public void postExecution() {

		if (!failedToGenerate) {

			// The frame buffer needs to be turned off once it has been used
			switch (glVersion) {
			case NODE_ANDROID_GLES20:
				// Binding 0 sends later draws back to the default framebuffer. The full colour
				// mask is also restored for the main pass.
				GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
				GLES20.glColorMask(true, true, true, true);
				break;
			case NODE_DESKTOP_GLES20:
				GL2ES2 glES2 = (GL2ES2) glContext;
				glES2.glBindFramebuffer(GL2ES2.GL_FRAMEBUFFER, 0);
				break;
			case NODE_DESKTOP_GL3:
				GL3 gl3 = (GL3) glContext;
				gl3.glBindFramebuffer(GL3.GL_FRAMEBUFFER, 0);
				break;
			default:
				break;
			}
			// Skipped after a failed generation, unlike super.preExecution, which always runs.
			super.postExecution();
		}
	}

	/**
	 * textureID stays null until a framebuffer has been generated, so calling this earlier throws
	 * a NullPointerException.
	 */
	public int getShadowMapTextureGLINT() {
		return textureID[0];
	}

	public int getShadowMapFramebufferGLINT() {
		return fboID[0];
	}

	/**
	 * Binds the shared framebuffer and clears both colour and depth. Without the clear, the
	 * previous frame's depths would survive and cast stale shadows.
	 */
	public void renderShadowsDesktopGLES20() {
		GL2ES2 gl = (GL2ES2) glContext;

		// save the current viewport and bind the shadow framebuffer.
		gl.glGetIntegerv(GL.GL_VIEWPORT, this.OldViewport, 0);
		gl.glBindFramebuffer(GL.GL_FRAMEBUFFER, fboID[0]);

		// clear the previous framebuffer data, including the depth buffer.
		gl.glClear(GL.GL_COLOR_BUFFER_BIT | GL.GL_DEPTH_BUFFER_BIT);

		// Culling front faces stores back-face depth in the map, which reduces self-shadowing on
		// lit surfaces.
		gl.glCullFace(GL.GL_FRONT);
		gl.glEnable(GL.GL_DEPTH_TEST);
		gl.glDisable(GL.GL_DITHER);

	}

	public void renderShadowsDesktopGL3() {
		GL3 gl = (GL3) glContext;
		// save the current viewport and bind the shadow framebuffer.
		gl.glGetIntegerv(GL.GL_VIEWPORT, this.OldViewport, 0);
		gl.glBindFramebuffer(GL.GL_FRAMEBUFFER, fboID[0]);

		// clear the previous framebuffer data, including the depth buffer.
		gl.glClear(GL.GL_COLOR_BUFFER_BIT | GL.GL_DEPTH_BUFFER_BIT);

		gl.glCullFace(GL.GL_FRONT);
		gl.glEnable(GL.GL_DEPTH_TEST);
		gl.glDisable(GL.GL_DITHER);

	}

	/**
	 * Android counterpart of renderShadowsDesktopGLES20, using the static GLES20 bindings.
	 */
	public void renderShadowsAndroidpGLES20() {

		// save the current viewport and bind the shadow framebuffer.
		GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, this.OldViewport, 0);
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fboID[0]);

		// clear the previous framebuffer data, including the depth buffer.
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT
				| GLES20.GL_DEPTH_BUFFER_BIT);

		GLES20.glCullFace(GLES20.GL_FRONT);
		GLES20.glEnable(GLES20.GL_DEPTH_TEST);
		GLES20.glDisable(GLES20.GL_DITHER);

	}

	/**
	 * Generate the FBO , could be one global one.
	 */

	private void genFrameBufferDesktopGLES20() {
		// The null checks allocate each holder array once. The glGen calls then write fresh names
		// into index 0.
		GL2ES2 gl = (GL2ES2) glContext;

		// allocate the space for the texture
		if (textureID == null)
			textureID = new int[1];
		if (fboID == null)
			fboID = new int[1];
		// allocate the space for the renderbuffer
		if (renderID == null)
			renderID = new int[1];

		// generate the texture
		gl.glGenTextures(1, textureID, 0);
		// generate the frame buffer
		gl.glGenFramebuffers(1, fboID, 0);
		// generate the render buffer.
		gl.glGenRenderbuffers(1, renderID, 0);

		// we need to bind this texture so that openGL knows we are using it and
		// can access it.
		gl.glBindTexture(GL.GL_TEXTURE_2D, textureID[0]);
		// this lets openGL know how to scale, I am putting it to nearest
		// neighbour for the scaling translation from the texture to the screen.
		gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MIN_FILTER,
				GL.GL_NEAREST);
		// Nearest filtering keeps stored values exact; interpolating between neighbouring depth
		// samples would blend unrelated distances.
		gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MAG_FILTER,
				GL.GL_NEAREST);
		// these tell the texture wrap mode
		gl.glTexParameterf(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_WRAP_S,
				GL.GL_CLAMP_TO_EDGE);
		// Clamping makes lookups outside 0..1 reuse the edge texel instead of wrapping to the
		// opposite side of the map.
		gl.glTexParameterf(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_WRAP_T,
				GL.GL_CLAMP_TO_EDGE);

		// Null data allocates storage only. This colour texture is what later passes sample; the
		// depth renderbuffer below only serves depth testing and cannot be sampled.
		gl.glTexImage2D(GL.GL_TEXTURE_2D, 0, GL.GL_RGBA, shadowMapWidth,
				shadowMapHeight, 0, GL.GL_RGBA, GL.GL_UNSIGNED_BYTE, null);

		// now that the textureID has been made and setup, we can attach this to
		// the frame buffer.

		// create the render buffer to contain the depth of the projection
		// plane.
		gl.glBindRenderbuffer(GL.GL_RENDERBUFFER, renderID[0]);
		// Uses the same width and height as the texture. Mismatched attachment sizes make the
		// framebuffer incomplete.
		gl.glRenderbufferStorage(GL.GL_RENDERBUFFER,
				GL.GL_DEPTH_COMPONENT16, shadowMapWidth,
				shadowMapHeight);

		// bind the frame buffer, similar to the binding of a texture or shader
		gl.glBindFramebuffer(GL.GL_FRAMEBUFFER, fboID[0]);
		// bind the texture as the colour buffer
		gl.glFramebufferTexture2D(GL.GL_FRAMEBUFFER,
				GL.GL_COLOR_ATTACHMENT0, GL.GL_TEXTURE_2D, textureID[0], 0);
		// bind the depth buffer so that we have a z-buffer to compare
		gl.glFramebufferRenderbuffer(GL.GL_FRAMEBUFFER,
				GL.GL_DEPTH_ATTACHMENT, GL.GL_RENDERBUFFER, renderID[0]);

		// now check that everything is connected up correctly.
		int status = gl.glCheckFramebufferStatus(GL.GL_FRAMEBUFFER);
		// Any status other than complete marks this instance failed. initialised is set afterwards
		// regardless, so generation is never retried.
		switch (status) {
		case GL.GL_FRAMEBUFFER_COMPLETE:
			break;
		case GL.GL_FRAMEBUFFER_INCOMPLETE_ATTACHMENT:
			logError(this.subSystemName,
					this.FRAMEBUFFER_INCOMPLETE_ATTACHMENT);
			failedToGenerate = true;
			break;
		case GL.GL_FRAMEBUFFER_INCOMPLETE_MISSING_ATTACHMENT:
			logError(subSystemName,
					this.FRAMEBUFFER_INCOMPLETE_MISSING_ATTACHMENT);
			failedToGenerate = true;
			break;
		case GL.GL_FRAMEBUFFER_INCOMPLETE_DIMENSIONS:
			logError(subSystemName, FRAMEBUFFER_INCOMPLETE_DIMENSIONS);
			failedToGenerate = true;
			break;
		case GL.GL_FRAMEBUFFER_UNSUPPORTED:
			logError(subSystemName, FRAMEBUFFER_UNSUPPORTED);
			failedToGenerate = true;
			break;
		default:

			logError(subSystemName,
					"Unknown error with frame buffer status\n");
			failedToGenerate = true;
			break;
		}

		// mark that we initialised the framebuffers.
		initialised = true;
		// detach the framebuffer and render buffers now that we have setup the
		// FBO.
		gl.glBindFramebuffer(GL.GL_FRAMEBUFFER, 0);
		gl.glBindRenderbuffer(GL.GL_RENDERBUFFER, 0);

	}

	/**
	 * Builds a depth-only cube map for the GL3 path, with no colour attachment.
	 */
	private void genFrameBufferDesktopGL3() {
		GL3 gl = (GL3) glContext;
		
		// allocate the space for the texture
		if (textureID == null)
			textureID = new int[1];
		if (fboID == null)
			fboID = new int[1];
		// allocate the space for the renderbuffer
		if (renderID == null)
			renderID = new int[1];

		// generate the texture
		gl.glGenTextures(1, textureID, 0);
		// generate the frame buffer
		gl.glGenFramebuffers(1, fboID, 0);

		
		gl.glBindFramebuffer(GL.GL_FRAMEBUFFER, fboID[0]);
		
		gl.glBindTexture(GL.GL_TEXTURE_CUBE_MAP, textureID[0]);
		
		// All six faces get storage of the same size, and cube faces must be square, so width and
		// height should be equal here.
		gl.glTexImage2D(GL3.GL_TEXTURE_CUBE_MAP_POSITIVE_X, 0, GL3.GL_DEPTH_COMPONENT, shadowMapWidth,
				shadowMapHeight, 0, GL3.GL_DEPTH_COMPONENT, GL3.GL_FLOAT, null);
		
		gl.glTexImage2D(GL3.GL_TEXTURE_CUBE_MAP_NEGATIVE_X, 0, GL3.GL_DEPTH_COMPONENT, shadowMapWidth,
				shadowMapHeight, 0, GL3.GL_DEPTH_COMPONENT, GL3.GL_FLOAT, null);
		
		gl.glTexImage2D(GL3.GL_TEXTURE_CUBE_MAP_POSITIVE_Y, 0, GL3.GL_DEPTH_COMPONENT, shadowMapWidth,
				shadowMapHeight, 0, GL3.GL_DEPTH_COMPONENT, GL3.GL_FLOAT, null);
		
		gl.glTexImage2D(GL3.GL_TEXTURE_CUBE_MAP_NEGATIVE_Y, 0, GL3.GL_DEPTH_COMPONENT, shadowMapWidth,
				shadowMapHeight, 0, GL3.GL_DEPTH_COMPONENT, GL3.GL_FLOAT, null);
		
		gl.glTexImage2D(GL3.GL_TEXTURE_CUBE_MAP_POSITIVE_Z, 0, GL3.GL_DEPTH_COMPONENT, shadowMapWidth,
				shadowMapHeight, 0, GL3.GL_DEPTH_COMPONENT, GL3.GL_FLOAT, null);
		
		gl.glTexImage2D(GL3.GL_TEXTURE_CUBE_MAP_NEGATIVE_Z, 0, GL3.GL_DEPTH_COMPONENT, shadowMapWidth,
				shadowMapHeight, 0, GL3.GL_DEPTH_COMPONENT, GL3.GL_FLOAT, null);


		
		gl.glTexParameteri(GL.GL_TEXTURE_CUBE_MAP, GL.GL_TEXTURE_MIN_FILTER, GL.GL_NEAREST);
		gl.glTexParameteri(GL.GL_TEXTURE_CUBE_MAP, GL.GL_TEXTURE_MAG_FILTER, GL.GL_NEAREST);
		gl.glTexParameterf(GL.GL_TEXTURE_CUBE_MAP, GL.GL_TEXTURE_WRAP_S, GL.GL_CLAMP_TO_EDGE);
		gl.glTexParameterf(GL.GL_TEXTURE_CUBE_MAP, GL.GL_TEXTURE_WRAP_T, GL.GL_CLAMP_TO_EDGE);
		
		gl.glFramebufferTexture2D(GL.GL_FRAMEBUFFER,
				GL.GL_DEPTH_ATTACHMENT, GL3.GL_TEXTURE_CUBE_MAP_POSITIVE_X,
				textureID[0], 0);
	
		int status = gl.glCheckFramebufferStatus(GL.GL_FRAMEBUFFER);
		switch (status) {
		case GL.GL_FRAMEBUFFER_COMPLETE:
			break;
		case GL.GL_FRAMEBUFFER_INCOMPLETE_ATTACHMENT:
			logError(this.subSystemName,
					this.FRAMEBUFFER_INCOMPLETE_ATTACHMENT);
			failedToGenerate = true;
			break;
		case GL.GL_FRAMEBUFFER_INCOMPLETE_MISSING_ATTACHMENT:
			logError(subSystemName,
					this.FRAMEBUFFER_INCOMPLETE_MISSING_ATTACHMENT);
			failedToGenerate = true;
			break;
		case GL.GL_FRAMEBUFFER_INCOMPLETE_DIMENSIONS:
			logError(subSystemName, FRAMEBUFFER_INCOMPLETE_DIMENSIONS);
			failedToGenerate = true;
			break;
		case GL.GL_FRAMEBUFFER_UNSUPPORTED:
			logError(subSystemName, FRAMEBUFFER_UNSUPPORTED);
			failedToGenerate = true;
			break;
		default:
			logError(subSystemName,	"Unknown error with frame buffer status\n");
			failedToGenerate = true;
			break;
		}

		// The shared Texture receives the GL name only when the framebuffer is complete.
		if (!failedToGenerate) {
			// set the texture.
			shadowTexture.setGLTextureNumber(textureID[0]);
		}

		initialised = true;
		// detach the framebuffer and render buffers now that we have setup the
		// FBO.
		gl.glBindFramebuffer(GL.GL_FRAMEBUFFER, 0);
		gl.glBindRenderbuffer(GL.GL_RENDERBUFFER, 0);

	}
	
	/**
	 * Same steps as genFrameBufferDesktopGLES20, using the static GLES20 bindings.
	 */
	private void genFrameBufferAndroidGLES20() {
		// allocate the space for the texture
		if (textureID == null)
			textureID = new int[1];
		if (fboID == null)
			fboID = new int[1];
		// allocate the space for the renderbuffer
		if (renderID == null)
			renderID = new int[1];

		// generate the texture
		GLES20.glGenTextures(1, textureID, 0);
		// generate the frame buffer
		GLES20.glGenFramebuffers(1, fboID, 0);
		// generate the render buffer.
		GLES20.glGenRenderbuffers(1, renderID, 0);

		// we need to bind this texture so that openGL knows we are using it and
		// can access it.
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureID[0]);
		// this lets openGL know how to scale, I am putting it to nearest
		// neighbour for the scaling translation from the texture to the screen.
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,
				GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,
				GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);
		// these tell the texture wrap mode
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S,
				GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T,
				GLES20.GL_CLAMP_TO_EDGE);

		GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA,
				shadowMapWidth, shadowMapHeight, 0, GLES20.GL_RGBA,
				GLES20.GL_UNSIGNED_BYTE, null);

		// now that the textureID has been made and setup, we can attach this to
		// the frame buffer.

		// create the render buffer to contain the depth of the projection
		GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, renderID[0]);
		GLES20.glRenderbufferStorage(GLES20.GL_RENDERBUFFER,
				GLES20.GL_DEPTH_COMPONENT16, shadowMapWidth, shadowMapHeight);

		// bind the frame buffer, similar to the binding of a texture or shader
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fboID[0]);
		// bind the texture as the colour buffer
		GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER,
				GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D,
				textureID[0], 0);
		// bind the depth buffer so that we have a z-buffer to compare
		GLES20.glFramebufferRenderbuffer(GLES20.GL_FRAMEBUFFER,
				GLES20.GL_DEPTH_ATTACHMENT, GLES20.GL_RENDERBUFFER, renderID[0]);

		// now check that everything is connected up correctly.
		int status = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
		switch (status) {
		case GLES20.GL_FRAMEBUFFER_COMPLETE:
			break;
		case GLES20.GL_FRAMEBUFFER_INCOMPLETE_ATTACHMENT:
			logError(this.subSystemName,
					this.FRAMEBUFFER_INCOMPLETE_ATTACHMENT);
			failedToGenerate = true;
			break;
		case GLES20.GL_FRAMEBUFFER_INCOMPLETE_MISSING_ATTACHMENT:
			logError(subSystemName,
					this.FRAMEBUFFER_INCOMPLETE_MISSING_ATTACHMENT);
			failedToGenerate = true;
			break;
		case GLES20.GL_FRAMEBUFFER_INCOMPLETE_DIMENSIONS:
			logError(subSystemName, FRAMEBUFFER_INCOMPLETE_DIMENSIONS);
			failedToGenerate = true;
			break;
		case GLES20.GL_FRAMEBUFFER_UNSUPPORTED:
			logError(subSystemName, FRAMEBUFFER_UNSUPPORTED);
			failedToGenerate = true;
			break;
		default:

			logError(subSystemName,
					"Unknown error with frame buffer status\n");
			failedToGenerate = true;
			break;
		}

		// mark that we initialised the framebuffers.
		initialised = true;
		// detach the framebuffer and render buffers now that we have setup the
		// FBO.
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
		GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, 0);

	}
	

	@Override
	public float[] getShadowMapMatrix() {
		return shadowMapMatrix;
	}

	/**
	 * Builds the shadow map matrix from the current projection, camera and
	 * modelview matrices, multiplied by the bias matrix.
	 */
	private void getTextureMatrix(MatrixTrackingCPU glCPU) {
		// we have the projection matrix and the modelview matrix.
		matGrabber.getCurrentModelView(glCPU);
		matGrabber.getCurrentProjection(glCPU);

		// Without a current camera the modelview alone is used, with no camera transform applied.
		if (CameraNode.getCurrent() != null) {
			// multiply the model view and eye camera matrix.
			Matrix.multiplyMM(bufferMatrix, 0, CameraNode
					.getCurrent().getCameraMatrix(), 0, matGrabber.mModelView,
					0);
		} else {
			// no current camera, use the modelview matrix alone.
			for (int i = 0; i < 16; i++) {
				bufferMatrix[i] = matGrabber.mModelView[i];
			}
		}
		// The result is bias × projection × camera × modelview. The column-major bias halves each
		// clip coordinate and adds half of w, mapping -1..1 to 0..1 after the divide: x = -1 gives
		// 0, x = 0 gives 0.5, x = 1 gives 1.
		Matrix.multiplyMM(shadowMapMatrix, 0,
				matGrabber.mProjection, 0, bufferMatrix, 0);
		
		// multiply this texture matrix by the constant bias matrix.
		Matrix.multiplyMM(bufferMatrix, bias, shadowMapMatrix);
		// The copy is made element by element, so the array returned by getShadowMapMatrix stays
		// the same object and callers holding it see each update.
		for (int i = 0; i < 16; i++) {
			shadowMapMatrix[i] = bufferMatrix[i];
		}

	}

	@Override
	public void prePass(MatrixTrackingCPU glCPU) {
		super.prePass(glCPU);

		if (!failedToGenerate) {
			// set the projection of our light camera
			setupCamera();
			// Happens only on the first successful prePass, since nothing here sets the flag back
			// to true.
			if (this.textureSizeUpdateRequired) {
				projNode.updateProjectionMatrix(shadowMapWidth, shadowMapHeight);
				this.textureSizeUpdateRequired = false;
			}

			projNode.prePass(glCPU);
			cameraNode.prePass(glCPU);
			modNode.prePass(glCPU);
			// Must follow the three prePass calls, so the grabbed matrices are the ones those
			// nodes set up for the light.
			getTextureMatrix(glCPU);
		}

	}

	/**
	 * Aims the light camera from the light's position toward the origin. A null light leaves the
	 * camera where it was.
	 */
	private void setupCamera() {
		// this representation of the lightCamera rotation uses a row major form
		// for the rotation matrix.
		if (light != null) {
			Quaternion cameraRotation = lightCamera.getRotationQuat();
			
			final Vector3f lightPosition = light.associatedLightTransformNode.getTransformedPosition();
			
			lightCamera.setPosition(lightPosition.x(), lightPosition.y(), lightPosition.z());

			// Yaw about Y from x and z. For a light at (1, 0, 1) this gives 45 degrees.
			final float currentHorzRot = (float) Math.toDegrees(Math.atan2(lightPosition.getX(), lightPosition.getZ()));
			
			final double distance = Math.sqrt(lightPosition.getX() * lightPosition.getX() + lightPosition.getZ() * lightPosition.getZ());

			// Pitch from height over horizontal distance. For (1, 0, 1) the distance is √2 and the
			// pitch is 0. For (0, 5, 0) the distance is 0 and the pitch is 90.
			final float currentVertRot =  (float) Math.toDegrees(Math.atan2(lightPosition.getY(), distance));
			
			Matrix.setIdentityM(rotationMatrix, 0); 
		
			// rotateM post-multiplies, so the result is yaw about Y times the negated pitch about
			// X.
			Matrix.rotateM(rotationMatrix, 0, currentHorzRot, 0, 1, 0);
			Matrix.rotateM(rotationMatrix, 0, -currentVertRot, 1, 0, 0);
			
			cameraRotation.setRowMajor(rotationMatrix);
			lightCamera.updateRotation(cameraRotation);

		}
	}

	/**
	 * Sets the light the shadows are rendered from.
	 * 
	 * @param light
	 */
	public void setLight(Light light) {
		this.light = light;
	}

	@Override
	public void postPass(MatrixTrackingCPU glCPU) {
		if (!failedToGenerate) {
			super.postPass(glCPU);
			cameraNode.postPass(glCPU);
			modNode.postPass(glCPU);
			projNode.postPass(glCPU);
		}
	}

	@Override
	public String toString() {
		return "\"ShadowMapNode" + super.getID() + "\"";
	}

	/**
	 * Uses the node's own tracker, so the light matrices never disturb the caller's glCPU.
	 */
	@Override
	public void traversePreRender(MatrixTrackingCPU glCPU){
		// traverse with the shadow pass's own matrix tracker.
		super.traversePreRender(glCPUShadow);
	}


	@Override
	public Texture getShadowTexture() {
		return this.shadowTexture;
	}

	@Override
	public void setLightPosition(float[] lightPos) {
		
	}

	@Override
	public Node<?> getSkeleAnimTree() {
		return skeleTree;
	}
	
	@Override
	public Node<?> getStaticTree() {
		return staticTree;
	}

}
