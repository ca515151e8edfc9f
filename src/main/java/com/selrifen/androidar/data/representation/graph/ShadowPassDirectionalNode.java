/*
 * Renders a depth pass from the viewpoint of a directional light into an offscreen framebuffer,
 * and keeps a matrix that maps scene vertices into that texture's [0, 1] space. The constructor
 * builds a light camera with an orthographic box taken from the light. It also builds one culling
 * node that holds two shader subtrees, where shadow casters are attached. preExecution creates the
 * framebuffer lazily for the active GL backend, then binds and clears it. postExecution binds
 * framebuffer 0 again. prePass turns the camera to match the light direction and rebuilds the
 * shadow matrix. The failedToGenerate flag latches after an incomplete framebuffer and from then
 * on skips all of this work.
 */
package com.selrifen.androidar.data.representation.graph;

import android.opengl.GLES20;
import android.opengl.GLES30;

import com.selrifen.androidar.data.representation.cameras.Camera;
import com.selrifen.androidar.data.representation.matrix.Matrix;
import com.selrifen.androidar.data.representation.matrix.MatrixTrackingCPU;
import com.selrifen.androidar.data.representation.model.LightDirectional;
import com.selrifen.androidar.data.representation.model.Material;
import com.selrifen.androidar.data.representation.model.Renderable;
import com.selrifen.androidar.data.representation.model.Texture;
import com.selrifen.androidar.data.representation.model.Transform;
import com.selrifen.androidar.data.representation.resources.shaders.GLES20.UnlitTexture;
import com.selrifen.androidar.data.representation.shader.ShaderPreferences;
import com.selrifen.androidar.data.representation.shader.ShaderProgram;
import com.selrifen.androidar.data.representation.vector.Quaternion;
import com.selrifen.androidar.data.representation.vector.Vector3f;
import com.selrifen.androidar.data.representation.vector.Vector4f;
import com.selrifen.androidar.viewcomponents.helpers.QuadGLHelperComponent;

import javax.media.opengl.GL2;
import javax.media.opengl.GL2ES2;
import javax.media.opengl.GL2GL3;
import javax.media.opengl.GL3;

/**
 * Node that provides a dynamic Orthographic Shadow map for a parallel directional light.
 */
public class ShadowPassDirectionalNode extends Node<Renderable> implements ShadowPassNode {

    // Which faces are culled while rendering the shadow map
    public enum CULL_FACES{
        FRONT, BACK
    }
    /**
     * Static, so one setting is shared by every instance. updateDesktopFrontFace reads it for the
     * desktop GLES2, desktop GL3 and Android GLES30 backends. The Android GLES20 render path
     * ignores it and always culls front faces.
     */
    public static CULL_FACES currentCullFace = CULL_FACES.FRONT;

    /**
     * Supplies the diffuse colour, direction and debug flag on every frame. It also stores the
     * framebuffer id, renderbuffer id and initialised flag, and that flag decides whether
     * preExecution generates or renders.
     */
    private LightDirectional light;

    private ShaderProgram lastShader;

    /**
     * Held by reference and read on each prePass, using indices 0 to 2 as x, y and z. While it is
     * null, setupCamera leaves the camera at the position set in the constructor.
     */
    private float[] lightPosition;
    
    //All required matrix structures for GLES2/3 to propagate as well as light POV rendering and
    //orientation
    private MatrixTrackingCPU glCPUShadow;
    /**
     * Shared by projNode and cameraNode. Its rotation is rebuilt from the light direction on every
     * prePass, so any rotation set from outside is overwritten.
     */
    private Camera lightCamera;
    /**
     * These three helper nodes are never added as children. prePass and postPass drive them
     * directly, so they affect the matrix stack only around this node's own pass.
     */
    private ProjectionNode projNode;
    private ModelViewNode modNode;
    private CameraNode cameraNode;
    /**
     * Rewritten in place on every prePass as bias * projection * camera * modelview.
     * getShadowMapMatrix hands out this same array.
     */
    private float[] shadowMapMatrix;
    /**
     * Scratch space for intermediate products in getTextureMatrix, so the output array is never
     * also an operand.
     */
    private float[] bufferMatrix;
    private float[] rotationMatrix;
    private float[] biasMatrix;
    private Texture shadowTexture;
    
    
    //Internal book keeping for culling and renderpasses
    private int shadowMapHeight = -1;
    private int shadowMapWidth = -1;
    /**
     * Filled by each render method with the four viewport integers (x, y, width, height) read
     * through glGetIntegerv.
     */
    private int[] OldViewport = new int[4];
    
    /**
     * Tag passed to logError for every framebuffer status message.
     */
    private String subSystemName = "ShadowMapRenderPass";
    /**
     * Set only when glCheckFramebufferStatus reports anything other than complete. Nothing shown
     * clears it, so one failure turns off rendering, postExecution and prePass work for the life
     * of this node.
     */
    private boolean failedToGenerate = false;
    /**
     * Makes prePass update the projection for the shadow map size once, on the first successful
     * pass.
     */
    private boolean textureSizeUpdateRequired = true;
    private boolean viewPortInit = false;
    
    /**
     * Both trees hang under shadowCullingNode and are exposed through getSkeleAnimTree and
     * getStaticTree, so outside code can attach shadow casters to them.
     */
    private ShaderNode skeleTree = new ShaderNode(267);
    private ShaderNode staticTree = new ShaderNode(259);
    
    //Error logging messages
    private String FRAMEBUFFER_INCOMPLETE_ATTACHMENT = "Not all framebuffer attachment points are framebuffer \n"
                                                          + "attachment complete. This means that at least one\n"
                                                          + "attachment point with a renderbuffer or texture \n"
                                                          + "attached has its attached object no longer in existence\n"
                                                          + "or has an attached image with a width or height of \n"
                                                          + "zero, or the color attachment point has a \n"
                                                          + "non-color-renderable image attached, or the\n"
                                                          + "depth attachment point has a non-depth-renderable\n"
                                                          + "image attached, or the stencil attachment point has a\n"
                                                          + "non-stencil-renderable image attached. " + "\n";
    
    private String FRAMEBUFFER_INCOMPLETE_DIMENSIONS = "Not all attached images have the same width and height.";
    private String FRAMEBUFFER_INCOMPLETE_MISSING_ATTACHMENT = "No images are attached to the framebuffer.";
    private String FRAMEBUFFER_UNSUPPORTED =  "The combination of internal formats of the attached images violates "
                                              + "an implementation-dependent set of restrictions.";
    /**
     * Used only by the desktop GL3 generation path, the only one whose switch checks for
     * draw-buffer incompleteness.
     */
    private String GL_FRAMEBUFFER_INCOMPLETE_DRAW_BUFFER = "Framebiffer incomplete draw buffer. Thre should be something attached to the colour buffer";                       
    

      
    /**
     * Scales by 0.5 and offsets by 0.5, with the offsets in elements 12 to 14. A clip coordinate
     * of -1 (w = 1) becomes -1*0.5 + 0.5 = 0, 0 becomes 0.5, and 1 becomes 1, which moves x, y and
     * depth into texture range.
     */
    private float[] bias = { 0.5f, 0.0f, 0.0f, 0.0f, 
                       0.0f, 0.5f, 0.0f, 0.0f,
                       0.0f, 0.0f, 0.5f, 0.0f,
                       0.5f, 0.5f, 0.5f, 1.0f};
    
    private Vector3f forward = new Vector3f(0f, 0f, -1f);
    
    private Vector3f heading = new Vector3f(0f, 0f, -1f);;
    
    /**
     * The only child added to this node, so enableChildren and disableChildren in preExecution
     * switch both caster trees together.
     */
    CullingNode shadowCullingNode = new CullingNode();
    
    //Free memory optimisation structures
    Quaternion scratchRotationQuat = new Quaternion();
    Vector3f scratchVectorA = new Vector3f(); 
    Vector3f scratchVectorB = new Vector3f(); 

    /**
     * Reads the shadow resolution and the orthographic box (width, height, near, far) from the
     * light once. Replacing the light later through setLight keeps these values.
     */
    public ShadowPassDirectionalNode(LightDirectional light) {
        super();
        this.shadowMapHeight = light.getShadowResY();
        this.shadowMapWidth = light.getShadowResX();
        
        this.light = light;
        
        this.glCPUShadow = new MatrixTrackingCPU();
        
        this.lightCamera = new Camera(0.0f, 1.0f, 0.0f, 0f, 0f, -1f); // Sensible default
        this.lightCamera.setFov(90f, 90f);
        this.lightCamera.setUpVector(new Vector3f(0.0f, 1.0f, 0.0f));
        this.lightCamera.setNear(1.0f);
        // Far is set on the camera, while the orthographic near plane goes to projNode below from
        // the light's box near, separately from the camera's near of 1.0.
        this.lightCamera.setFar(light.getBoxFar());
        
        this.projNode = new ProjectionNode(lightCamera);
        this.projNode.setOrtho();
        this.projNode.setOrthoHeightAndWidth(light.getBoxWidth(), light.getBoxHeight());
        this.projNode.setOrthoNear(light.getBoxNear());
        
        this.modNode = new ModelViewNode();
        
        this.cameraNode = new CameraNode(lightCamera);
        
        this.shadowMapMatrix = new float[16];
        this.bufferMatrix = new float[16];
        this.rotationMatrix = new float[16];
        this.biasMatrix = new float[16];

        // Starts with texture number 0 and gets its real GL texture id when a framebuffer is
        // generated. Before that, anything sampling it gets texture 0.
        this.shadowTexture = new Texture(0);
        this.shadowTexture.setTextureFilePath("/internalsys/shadow");
        // Static casters are added before the skeleTree subtree, which sets their traversal order
        // under the culling node.
        addChild(shadowCullingNode);
        shadowCullingNode.addChild(staticTree);
        shadowCullingNode.addChild(skeleTree);
    }
    
    /**
     * Does nothing unless the light's debugShadowBuffer flag is set. When set, it builds an unlit,
     * HUD-space quad with culling turned off that displays shadowTexture, and queues it on the
     * current scene graph. The only caller is the desktop GL3 generation branch, so
     * currentSceneGraph must already be set by then.
     */
    public void addDebugWindowToSceneGraph(){
        if (light.debugShadowBuffer == true) {
            // testing code to display depth buffer
            Material diffQuadMat = new Material("SHDW_DEBUG_MAT_DEPTH");
            diffQuadMat.setDiffuseColour(new Vector4f(1f, 1f, 1f, 1f));
            diffQuadMat.setOverrideProgram(new UnlitTexture());
            diffQuadMat.setTexture(shadowTexture);
            Transform diffQuadTrans = new Transform();
            diffQuadTrans.setTranslation(new Vector3f(-0.375f, -0.375f, 0f));
            QuadGLHelperComponent diffQuad = new QuadGLHelperComponent(diffQuadMat, new Vector3f(0.25f, 0.25f,
                                                                                                 0.25f), new Vector3f());
            diffQuad.setAsHUDElement();
            diffQuad.setAutoCull(false);
            diffQuad.addTransform(diffQuadTrans);
            this.currentSceneGraph.queueLodForNodeTree(diffQuad);
        }
    }

    /**
     * Runs before the children draw. It chooses between generating and rendering for the active
     * backend, and super.preExecution is called on every path, including after a failure.
     */
    @Override
    public void preExecution() {
        if (failedToGenerate == false) {
            // The light casts shadows only if some diffuse channel is above zero. With a diffuse
            // colour of (0, 0, 0), the children are disabled and no framebuffer is generated or
            // bound this frame.
            if(light.getDiffuse().getX() > 0.0f || light.getDiffuse().getY() > 0.0f || light.getDiffuse().getZ() > 0.0f){
                enableChildren();
                //Generate the shadow map frame buffer on first use, then render into it
                switch (glVersion) {
                    case (NODE_ANDROID_GLES20): {
                        // Android GLES20 generates and renders in the same call. failedToGenerate
                        // is checked again because the generation just before may have set it.
                        if (light.initialised() == false) {
                            genFrameBufferAndroidGLES20();
                        }
                        if (failedToGenerate == false) {
                            renderShadowsAndroidpGLES20();
                        }
                    }
                    break;
                    // The desktop and GLES30 backends either generate or render, never both in one
                    // frame. So on the frame when the framebuffer is created, no shadow
                    // framebuffer is bound before the children draw.
                    case (NODE_DESKTOP_GLES20): {
                        if (light.initialised() == false) {
                            genFrameBufferDesktopGLES20();
                        } else {
                            renderShadowsDesktopGLES20();
                        }
                    }
                    break;
                    case (NODE_DESKTOP_GL3): {
                        if (light.initialised() == false) {
                            genFrameBufferDesktopGL3();
                            addDebugWindowToSceneGraph();
                        } else {
                            renderShadowsDesktopGL3();
                        }
                    }
                    break;
                    case (NODE_ANDROID_GLES30): {
                        if (light.initialised() == false) {
                            genFrameBufferAndroidGL3();
                        } else {
                            renderShadowsAndroidGL3();
                        }
                    }
                    break;
                }
                // Runs after the framebuffer is bound and its state set, on every frame the light
                // is active.
                projNode.preExecution();
            } else{
                disableChildren();
            }
        }
        super.preExecution();
    }

    /**
     * Binds framebuffer 0 again so that later nodes draw to the default target. This and
     * super.postExecution run only while generation has not failed.
     */
    @Override
    public void postExecution() {
        if (failedToGenerate == false) {
            switch (glVersion) {
                case (NODE_ANDROID_GLES20): {
                    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
                    // The Android GLES20 path also turns all colour channels writable again before
                    // the following passes.
                    GLES20.glColorMask(true, true, true, true);
                }
                break;
                case (NODE_DESKTOP_GLES20): {
                    GL2ES2 context = (GL2ES2) glContext;
                    context.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
                }
                break;
                case (NODE_DESKTOP_GL3): {
                    GL3 contextGL3 = (GL3) glContext;
                    contextGL3.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
                }
                break;
                case (NODE_ANDROID_GLES30): {
                    GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, 0);
                }
                break;
            }
            super.postExecution();
        }
    }

    /**
     * Sets the culled face from the currently selected cull face.
     */
    public void updateDesktopFrontFace(){
// glCullFace only chooses which faces are dropped, and the GL3 render methods enable GL_CULL_FACE
// themselves. The Android GLES20 backend has no case here, so a call on that backend changes
// nothing.
switch (glVersion) {
            case (NODE_DESKTOP_GLES20): {
                GL2ES2 contextGLES2 = (GL2ES2) glContext;
                switch (currentCullFace) {
                    case FRONT:
                        contextGLES2.glCullFace(GLES20.GL_FRONT);
                        break;
                    case BACK:
                        contextGLES2.glCullFace(GLES20.GL_BACK);
                        break;
                }
            } break;
            case (NODE_DESKTOP_GL3): {
                GL3 contextGL3 = (GL3) glContext;
                switch (currentCullFace) {
                    case FRONT:
                        contextGL3.glCullFace(GLES20.GL_FRONT);
                        break;
                    case BACK:
                        contextGL3.glCullFace(GLES20.GL_BACK);
                        break;
                }
            } break;
            case (NODE_ANDROID_GLES30): {
                switch (currentCullFace) {
                    case FRONT:
                        GLES30.glCullFace(GLES20.GL_FRONT);
                        break;
                    case BACK:
                        GLES30.glCullFace(GLES20.GL_BACK);
                        break;
                }
            } break;
        }
    }
    
    /**
     * Binds the light's framebuffer and prepares state for the pass. It does not draw; the enabled
     * children draw into the bound framebuffer after preExecution returns. Colour is cleared too
     * because on this backend the colour texture is what shadowTexture samples.
     */
    public void renderShadowsDesktopGLES20() {
        
        GL2ES2 context = (GL2ES2) glContext;
        
        //Store current view port data to reset after shadow map pass
        context.glGetIntegerv(GLES20.GL_VIEWPORT, OldViewport, 0);
        
        //Get and apply the FBO ID
        context.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, light.getFBOID());
        //Clear prior to render pass
        context.glClear(GLES20.GL_DEPTH_BUFFER_BIT | GLES20.GL_COLOR_BUFFER_BIT);

        // Uses the shared currentCullFace. This method does not enable GL_CULL_FACE itself.
        updateDesktopFrontFace();
        context.glEnable(GLES20.GL_DEPTH_TEST);
        // Dithering can change the colour values written. On the GLES2 backends those values are
        // the contents of shadowTexture.
        context.glDisable(GLES20.GL_DITHER);
    }
    
    /**
     * Same setup as the desktop GLES2 version, but it also enables GL_CULL_FACE before choosing
     * the face. The depth texture attached during generation receives the depth values.
     */
    public void renderShadowsDesktopGL3() {
        GL3 context = (GL3) glContext;
        context.glGetIntegerv(GLES20.GL_VIEWPORT, OldViewport, 0);
        
        if (failedToGenerate == false) {
            context.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, light.getFBOID());
            //Clear prior to render pass
            context.glClear(GL2GL3.GL_DEPTH_BUFFER_BIT | GL2GL3.GL_COLOR_BUFFER_BIT);

            //TODO: check configuration later
            context.glEnable(GLES20.GL_CULL_FACE);
            context.glEnable(GLES20.GL_DEPTH_TEST);
            updateDesktopFrontFace();
            context.glDisable(GLES20.GL_DITHER);
            
        }
    }

    /**
     * Calls updateDesktopFrontFace despite its name, because that method has an Android GLES30
     * case that applies currentCullFace.
     */
    public void renderShadowsAndroidGL3() {
        android.opengl.GLES30.glGetIntegerv(GLES30.GL_VIEWPORT, OldViewport, 0);
        if (failedToGenerate == false) {
            android.opengl.GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, light.getFBOID());
            //Clear prior to render pass
            android.opengl.GLES30.glClear(GLES30.GL_DEPTH_BUFFER_BIT | GLES30.GL_COLOR_BUFFER_BIT);

            //TODO: check configuration later
            android.opengl.GLES30.glEnable(GLES20.GL_CULL_FACE);
            android.opengl.GLES30.glEnable(GLES20.GL_DEPTH_TEST);
            updateDesktopFrontFace();
            android.opengl.GLES30.glDisable(GLES20.GL_DITHER);
        }
    }

    /**
     * Always culls GL_FRONT, whatever currentCullFace holds. Drawing back faces into the depth
     * pass is a common way to reduce self-shadowing artefacts.
     */
    public void renderShadowsAndroidpGLES20() {
        android.opengl.GLES20.glGetIntegerv(GLES30.GL_VIEWPORT, OldViewport, 0);

        android.opengl.GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, light.getFBOID());
        android.opengl.GLES20.glClear(GLES30.GL_DEPTH_BUFFER_BIT | GLES20.GL_COLOR_BUFFER_BIT);

        //Cull front faces during the shadow pass
        android.opengl.GLES20.glCullFace(GLES20.GL_FRONT);
        android.opengl.GLES20.glEnable(GLES20.GL_DEPTH_TEST);
        android.opengl.GLES20.glDisable(GLES20.GL_DITHER);
    }
    /**
     * Generates the frame buffer for the light that this Shadow pass is attached to Currently ony supports GLES2
     */
    private void genFrameBufferDesktopGLES20() {

        GL2ES2 context = (GL2ES2) glContext;
        
        int[] textureID = new int[1];
        int[] fboID = new int[1];
        int[] renderID = new int[1];

                
        context.glGenTextures(1, textureID, 0);
        context.glGenFramebuffers(1, fboID, 0);
        context.glGenRenderbuffers(1, renderID, 0);

        context.glBindTexture(GLES20.GL_TEXTURE_2D, textureID[0]);
        context.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
        context.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);
        context.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        context.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

        // A null data pointer allocates storage at the shadow map size without uploading pixels.
        context.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, shadowMapWidth, shadowMapHeight, 0,
                              GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);

        context.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, renderID[0]);
        context.glRenderbufferStorage(GLES20.GL_RENDERBUFFER, GL2ES2.GL_DEPTH_COMPONENT24,
                                      shadowMapWidth, shadowMapHeight);

        context.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fboID[0]);
        context.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D,
                                        textureID[0], 0);
        context.glFramebufferRenderbuffer(GLES20.GL_FRAMEBUFFER, GLES20.GL_DEPTH_ATTACHMENT, GLES20.GL_RENDERBUFFER,
                                           renderID[0]);
        int status = context.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);

        // Every non-complete status is logged by kind, and any of them latches failedToGenerate.
        if (status != GLES20.GL_FRAMEBUFFER_COMPLETE) {

            switch (status) {
                case (GLES20.GL_FRAMEBUFFER_INCOMPLETE_ATTACHMENT): {
                    logError(subSystemName, FRAMEBUFFER_INCOMPLETE_ATTACHMENT);
                }
                break;
                case (GLES20.GL_FRAMEBUFFER_INCOMPLETE_MISSING_ATTACHMENT): {
                    logError(subSystemName, FRAMEBUFFER_INCOMPLETE_MISSING_ATTACHMENT);
                }
                break;
                case (GLES20.GL_FRAMEBUFFER_INCOMPLETE_DIMENSIONS): {
                    logError(subSystemName, FRAMEBUFFER_INCOMPLETE_DIMENSIONS);
                }
                break;
                case (GLES20.GL_FRAMEBUFFER_UNSUPPORTED): {
                    logError(subSystemName, FRAMEBUFFER_UNSUPPORTED);
                }
                break;
                default: {
                    logError(subSystemName, "Unknown error with frame buffer status\n");
                }
            }
            this.failedToGenerate = true;
        }
 
        
        // The ids and the initialised flag are stored even after a failure, so preExecution never
        // retries generation. The latched failure flag keeps the incomplete framebuffer from being
        // used.
        this.light.setFBOID(fboID[0]);
        shadowTexture.setGLTextureNumber(textureID[0]);
        this.light.setRenderBufferID(renderID[0]);
        this.light.setInitialised(true);
        
        // Leaves framebuffer 0 and no renderbuffer bound, so later GL calls in this frame don't
        // touch the new objects.
        context.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        context.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, 0);
    }

    /**
     * Attaches a depth renderbuffer and an RGBA colour renderbuffer, then attaches the depth
     * texture to GL_DEPTH_ATTACHMENT. That last attachment replaces the depth renderbuffer, so the
     * pass writes its depth into the texture. The colour renderbuffer gives the framebuffer a draw
     * target, which is what the GL_FRAMEBUFFER_INCOMPLETE_DRAW_BUFFER check concerns.
     */
    private void genFrameBufferDesktopGL3() {

        GL3 context = (GL3) glContext;
        
        int[] textureID = new int[1];
        int[] fboID = new int[1];
        int[] renderID = new int[1];
        int[] renderBufferFake = new int[1];

        context.glGenTextures(1, textureID, 0);
        context.glGenFramebuffers(1, fboID, 0);
        context.glGenRenderbuffers(1, renderID, 0);
        context.glGenRenderbuffers(1, renderBufferFake, 0);
        
        context.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fboID[0]);

        context.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, renderID[0]);
        
        context.glRenderbufferStorage(GLES20.GL_RENDERBUFFER, GL2.GL_DEPTH_COMPONENT, shadowMapWidth, shadowMapHeight);
        context.glFramebufferRenderbuffer(GLES20.GL_FRAMEBUFFER, GLES20.GL_DEPTH_ATTACHMENT, GLES20.GL_RENDERBUFFER, renderID[0]);
        
        context.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, renderBufferFake[0]);
        
        context.glRenderbufferStorage(GLES20.GL_RENDERBUFFER, GLES20.GL_RGBA, shadowMapWidth, shadowMapHeight);
        context.glFramebufferRenderbuffer(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_RENDERBUFFER, renderBufferFake[0]);
        
        //Generate the texture n frame buffer
        
        context.glBindTexture(GLES20.GL_TEXTURE_2D, textureID[0]);
        // A float depth-component texture with linear filtering. Null data only allocates storage.
        context.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GL2.GL_DEPTH_COMPONENT, 
                shadowMapWidth, shadowMapHeight, 0, GL2.GL_DEPTH_COMPONENT, GL2.GL_FLOAT, null);
        
        context.glTexParameteri(GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        context.glTexParameteri(GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        context.glTexParameterf(GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        context.glTexParameterf(GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        
        
        // With the hardware sampler preference, compare mode is turned on so that a shadow sampler
        // returns the depth comparison result instead of the raw depth.
        if(ShaderPreferences.SHADOW_SAMPLE_METHOD == ShaderPreferences.SHADOW_SAMPLER.HARDWARE) {
            context.glTexParameteri(GLES20.GL_TEXTURE_2D,
                    GL2.GL_TEXTURE_COMPARE_MODE, GL2.GL_COMPARE_R_TO_TEXTURE);
        }
        
        context.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER,
                GLES20.GL_DEPTH_ATTACHMENT, GLES20.GL_TEXTURE_2D, textureID[0], 0);
        
        int status = context.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
        
        
        if (status != GLES20.GL_FRAMEBUFFER_COMPLETE) {

            switch (status) {
                case (GLES20.GL_FRAMEBUFFER_INCOMPLETE_ATTACHMENT): {
                    logError(subSystemName, FRAMEBUFFER_INCOMPLETE_ATTACHMENT);
                }
                break;
                case (GLES20.GL_FRAMEBUFFER_INCOMPLETE_MISSING_ATTACHMENT): {
                    logError(subSystemName, FRAMEBUFFER_INCOMPLETE_MISSING_ATTACHMENT);
                }
                break;
                case (GLES20.GL_FRAMEBUFFER_INCOMPLETE_DIMENSIONS): {
                    logError(subSystemName, FRAMEBUFFER_INCOMPLETE_DIMENSIONS);
                }
                break;
                case (GL2.GL_FRAMEBUFFER_INCOMPLETE_DRAW_BUFFER): {
                    logError(subSystemName, GL_FRAMEBUFFER_INCOMPLETE_DRAW_BUFFER);
                }
                break;
                case (GLES20.GL_FRAMEBUFFER_UNSUPPORTED): {
                    logError(subSystemName, FRAMEBUFFER_UNSUPPORTED);
                }
                break;
                default: {
                    logError(subSystemName, "Unknown error with frame buffer status: " + status + "\n");
                }
            }
            this.failedToGenerate = true;
        }
        if (failedToGenerate == false) {
            shadowTexture.setGLTextureNumber(textureID[0]);
        }
        // Stored whatever the status was, so preExecution moves to rendering on the next frame
        // only if failedToGenerate stayed false.
        this.light.setInitialised(true);
        this.light.setFBOID(fboID[0]);
        shadowTexture.setGLTextureNumber(textureID[0]);
        this.light.setRenderBufferID(renderID[0]);
  
        
        context.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        context.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, 0);

    }

    /**
     * Android GLES30 version of the GL3 path. It uses a 24/8 depth-stencil renderbuffer, a
     * single-channel R8 colour renderbuffer, and a depth-stencil format texture.
     */
    private void genFrameBufferAndroidGL3() {

        int[] textureID = new int[1];
        int[] fboID = new int[1];
        int[] renderID = new int[1];
        int[] renderBufferFake = new int[1];

        android.opengl.GLES30.glGenTextures(1, textureID, 0);
        android.opengl.GLES30.glGenFramebuffers(1, fboID, 0);
        android.opengl.GLES30.glGenRenderbuffers(1, renderID, 0);
        android.opengl.GLES30.glGenRenderbuffers(1, renderBufferFake, 0);

        android.opengl.GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, fboID[0]);

        android.opengl.GLES30.glBindRenderbuffer(GLES30.GL_RENDERBUFFER, renderID[0]);

        android.opengl.GLES30.glRenderbufferStorage(
                GLES30.GL_RENDERBUFFER, GLES30.GL_DEPTH24_STENCIL8, shadowMapWidth, shadowMapHeight);
        // GL_DEPTH_STENCIL_ATTACHMENT binds the renderbuffer to both the depth and stencil points.
        // The texture attached later to GL_DEPTH_ATTACHMENT replaces only the depth point.
        android.opengl.GLES30.glFramebufferRenderbuffer(
                GLES30.GL_FRAMEBUFFER, GLES30.GL_DEPTH_STENCIL_ATTACHMENT, GLES30.GL_RENDERBUFFER, renderID[0]);

        android.opengl.GLES30.glBindRenderbuffer(GLES30.GL_RENDERBUFFER, renderBufferFake[0]);

        android.opengl.GLES30.glRenderbufferStorage(
                GLES30.GL_RENDERBUFFER, GLES30.GL_R8, shadowMapWidth, shadowMapHeight);
        android.opengl.GLES30.glFramebufferRenderbuffer(
                GLES30.GL_FRAMEBUFFER,
                GLES30.GL_COLOR_ATTACHMENT0,
                GLES30.GL_RENDERBUFFER,
                renderBufferFake[0]);

        //Generate the texture n frame buffer

        android.opengl.GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, textureID[0]);
        // The internal format GL_DEPTH24_STENCIL8 has to be paired with GL_DEPTH_STENCIL and
        // GL_UNSIGNED_INT_24_8 for the allocation to be accepted.
        android.opengl.GLES30.glTexImage2D(
                GLES30.GL_TEXTURE_2D,
                0,
                GLES30.GL_DEPTH24_STENCIL8,
                shadowMapWidth,
                shadowMapHeight,
                0,
                GLES30.GL_DEPTH_STENCIL,
                GLES30.GL_UNSIGNED_INT_24_8,
                null);

        android.opengl.GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MIN_FILTER, GLES30.GL_LINEAR);
        android.opengl.GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MAG_FILTER, GLES30.GL_LINEAR);
        android.opengl.GLES30.glTexParameterf(
                GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_WRAP_S, GLES30.GL_CLAMP_TO_EDGE);
        android.opengl.GLES30.glTexParameterf(
                GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_WRAP_T, GLES30.GL_CLAMP_TO_EDGE);

        // Same hardware-comparison switch as on desktop, using the GLES3 name
        // GL_COMPARE_REF_TO_TEXTURE.
        if(ShaderPreferences.SHADOW_SAMPLE_METHOD == ShaderPreferences.SHADOW_SAMPLER.HARDWARE) {
            android.opengl.GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D,
                    GLES30.GL_TEXTURE_COMPARE_MODE, GLES30.GL_COMPARE_REF_TO_TEXTURE);
        }

        android.opengl.GLES30.glFramebufferTexture2D(GLES30.GL_FRAMEBUFFER,
                GLES30.GL_DEPTH_ATTACHMENT, GLES30.GL_TEXTURE_2D, textureID[0], 0);

        int status = android.opengl.GLES30.glCheckFramebufferStatus(GLES30.GL_FRAMEBUFFER);

        if (status != GLES30.GL_FRAMEBUFFER_COMPLETE) {

            switch (status) {
                case (GLES30.GL_FRAMEBUFFER_INCOMPLETE_ATTACHMENT): {
                    logError(subSystemName, FRAMEBUFFER_INCOMPLETE_ATTACHMENT);
                }
                break;
                case (GLES30.GL_FRAMEBUFFER_INCOMPLETE_MISSING_ATTACHMENT): {
                    logError(subSystemName, FRAMEBUFFER_INCOMPLETE_MISSING_ATTACHMENT);
                }
                break;
                case (GLES30.GL_FRAMEBUFFER_INCOMPLETE_DIMENSIONS): {
                    logError(subSystemName, FRAMEBUFFER_INCOMPLETE_DIMENSIONS);
                }
                break;
                case (GLES30.GL_FRAMEBUFFER_UNSUPPORTED): {
                    logError(subSystemName, FRAMEBUFFER_UNSUPPORTED);
                }
                break;
                default: {
                    logError(subSystemName, "Unknown error with frame buffer status: " + status + "\n");
                }
            }
            this.failedToGenerate = true;
        }
        if (failedToGenerate == false) {
            shadowTexture.setGLTextureNumber(textureID[0]);
        }
        this.light.setInitialised(true);
        this.light.setFBOID(fboID[0]);
        shadowTexture.setGLTextureNumber(textureID[0]);
        this.light.setRenderBufferID(renderID[0]);


        android.opengl.GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, 0);
        android.opengl.GLES30.glBindRenderbuffer(GLES30.GL_RENDERBUFFER, 0);

    }
    /**
     * Generates the frame buffer for the light that this Shadow pass is attached to Currently ony supports GLES2
     */
    private void genFrameBufferAndroidGLES20() {

        int[] textureID = new int[1];
        int[] fboID = new int[1];
        int[] renderID = new int[1];
        
        
        android.opengl.GLES20.glGenTextures(1, textureID, 0);
        android.opengl.GLES20.glGenFramebuffers(1, fboID, 0);
        android.opengl.GLES20.glGenRenderbuffers(1, renderID, 0);

        android.opengl.GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureID[0]);
        android.opengl.GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
        android.opengl.GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);
        android.opengl.GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        android.opengl.GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

        android.opengl.GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, shadowMapWidth, shadowMapHeight, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);

        android.opengl.GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, renderID[0]);
        android.opengl.GLES20.glRenderbufferStorage(GLES20.GL_RENDERBUFFER, GLES20.GL_DEPTH_COMPONENT16,
                shadowMapWidth, shadowMapHeight);

        android.opengl.GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fboID[0]);
        android.opengl.GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D,
                textureID[0], 0);
        android.opengl.GLES20.glFramebufferRenderbuffer(GLES20.GL_FRAMEBUFFER, GLES20.GL_DEPTH_ATTACHMENT, GLES20.GL_RENDERBUFFER,
                renderID[0]);
        int status = android.opengl.GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);

        if (status != GLES20.GL_FRAMEBUFFER_COMPLETE) {

            switch (status) {
                case (GLES20.GL_FRAMEBUFFER_INCOMPLETE_ATTACHMENT): {
                    logError(subSystemName, FRAMEBUFFER_INCOMPLETE_ATTACHMENT);
                }
                break;
                case (GLES20.GL_FRAMEBUFFER_INCOMPLETE_MISSING_ATTACHMENT): {
                    logError(subSystemName, FRAMEBUFFER_INCOMPLETE_MISSING_ATTACHMENT);
                }
                break;
                case (GLES20.GL_FRAMEBUFFER_INCOMPLETE_DIMENSIONS): {
                    logError(subSystemName, FRAMEBUFFER_INCOMPLETE_DIMENSIONS);
                }
                break;
                case (GLES20.GL_FRAMEBUFFER_UNSUPPORTED): {
                    logError(subSystemName, FRAMEBUFFER_UNSUPPORTED);
                }
                break;
                default: {
                    logError(subSystemName, "Unknown error with frame buffer status\n");
                }
            }
            this.failedToGenerate = true;
        }
     
        // Marks the light initialised and stores the ids even after a failure, so preExecution
        // never attempts generation for this light again.
        this.light.setInitialised(true);
        this.light.setFBOID(fboID[0]);
        shadowTexture.setGLTextureNumber(textureID[0]);
        this.light.setRenderBufferID(renderID[0]);
                
        android.opengl.GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        android.opengl.GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, 0);
    }
    
    /**
     * Returns the live array, not a copy. Its values are those from the latest prePass, and
     * anything written into it is overwritten on the next one.
     */
    @Override
    public float[] getShadowMapMatrix() {
        return shadowMapMatrix;
    }
    
    /**
     * Stores the caller's array itself, so later changes to it move the camera on the next
     * prePass.
     */
    @Override
    public void setLightPosition(float[] position){
        this.lightPosition = position;
    }

    /**
     * Reads the modelview and projection that prePass just pushed into glCPU. When a current
     * camera exists, it combines them as projection * cameraMatrix * modelview, and otherwise as
     * projection * modelview. The bias is then applied to the result.
     */
    private void getTextureMatrix(MatrixTrackingCPU glCPU) {

        matGrabber.getCurrentModelView(glCPU);
        matGrabber.getCurrentProjection(glCPU);

        // TO-DO: Since the ModelViewNode is a child node of CameraNode, extract from CameraNode rather than CameraNode.current
        // There can be a section in the scene graph with no camera and thus a potential NullPointerException with the CameraNode.current getCameraMatrix()
        if (CameraNode.getCurrent() != null) {
            // Without a current camera the camera term is skipped and the modelview is copied as
            // it is, which avoids a null dereference.
            Matrix.multiplyMM(bufferMatrix, 0, CameraNode.getCurrent()
                    .getCameraMatrix(), 0, matGrabber.mModelView, 0);
        } else {
            for (int i = 0; i < 16; i++) {
                bufferMatrix[i] = matGrabber.mModelView[i];
            }
        }

        // For a point at clip x = 1 with w = 1, the bias step below gives 0.5*1 + 0.5*1 = 1, the
        // right edge of the texture.
        Matrix.multiplyMM(shadowMapMatrix, 0, matGrabber.mProjection, 0, bufferMatrix, 0);

        // Bias the matrix so the translations are [0, 1] and [0, 1]
        Matrix.multiplyMM(bufferMatrix, this.bias, this.shadowMapMatrix);
        // The biased product was computed into bufferMatrix, so it is copied back here to keep
        // shadowMapMatrix as the single published result.
        for (int i = 0; i < 16; i++) {
            shadowMapMatrix[i] = bufferMatrix[i];
        }
    }
    
    /**
     * super.prePass runs first. The camera orientation must be set before cameraNode.prePass uses
     * it, and projection, camera and modelview must all be pushed before getTextureMatrix reads
     * them from glCPU.
     */
    @Override
    public void prePass(MatrixTrackingCPU glCPU) {
        super.prePass(glCPU);
        if (failedToGenerate == false) {
            setupCamera();
            if (textureSizeUpdateRequired) {
                // Runs only once, because the shadow map size is fixed at construction.
                this.projNode.updateProjectionMatrix(shadowMapWidth, shadowMapHeight);
                textureSizeUpdateRequired = false;
            }
            projNode.prePass(glCPU);
            cameraNode.prePass(glCPU);
            modNode.prePass(glCPU);
            getTextureMatrix(glCPU);
        }
    }
    
    /**
     * Points the light camera along the light direction using yaw = atan2(-x, -z) and pitch =
     * atan2(y, horizontal length). For direction (0, 0, -1), yaw is 0, the constructor's default
     * view. For (1, 0, 0), yaw is -90 and pitch is 0. For (0, -1, 1), yaw is 180 and pitch is -45.
     * Does nothing when light is null.
     */
    private void setupCamera(){
        if (light != null) {
            Vector4f dir = light.getDirection();
            Quaternion cameraRotation = lightCamera.getRotationQuat();
            float currentHorzRot = (float) Math.toDegrees(Math.atan2(-dir.getX(), -dir.getZ()));

            if (lightPosition != null) {
                lightCamera.setPosition(lightPosition[0], lightPosition[1], lightPosition[2]);
            }

            // Calculate the vertical angle (pitch) of the camera.

            // Vertical rotation could either look into the ground of sky (up and down axis)
            double distance = Math.sqrt((dir.getX() * dir.getX()) + (dir.getZ() * dir.getZ()));
            // The horizontal length is the hypotenuse of x and z, so pitch reaches ±90 only when
            // the direction is straight up or down.
            float currentVertRot = (float) Math.toDegrees(Math.atan2((dir.getY()), (distance)));

            // The rotation is rebuilt from identity on every call, so it depends only on the
            // current direction and never accumulates.
            Matrix.setIdentityM(rotationMatrix, 0);

            Matrix.rotateM(rotationMatrix, 0, currentHorzRot, 0f, 1f, 0f);
            Matrix.rotateM(rotationMatrix, 0, currentVertRot, 1f, 0f, 0f);

            // Changes the camera's own quaternion in place and then hands it back, so no new
            // object is allocated per frame.
            cameraRotation.setRowMajor(rotationMatrix);
            lightCamera.updateRotation(cameraRotation);
        }
    }
    
    /**
     * Only direction, diffuse colour, position-independent state and the id fields come from the
     * new light. Resolution and box sizes remain those of the constructor's light, and generation
     * is repeated only if the new light reports not initialised.
     */
    public void setLight(LightDirectional light){
        this.light = light;
    }
    
    /**
     * Hands the three helper nodes their postPass after super.postPass, and only when generation
     * has not failed, to match prePass.
     */
    @Override
    public void postPass(MatrixTrackingCPU glCPU) {
        if (failedToGenerate == false) {
            super.postPass(glCPU);
            cameraNode.postPass(glCPU);
            modNode.postPass(glCPU);
            projNode.postPass(glCPU);
        }
    }

    @Override
    public String toString() {
        return "\"DirLightShadowMapNode" + getID() + "\"";
    }

    /**
     * Traverses the children with the shadow pass's own matrix tracker.
     */
    @Override
    public void traversePreRender(MatrixTrackingCPU glCPU) {
        super.traversePreRender(glCPUShadow);
    }

    /**
     * Reports GL texture number 0 until a framebuffer has been generated.
     */
    @Override
    public Texture getShadowTexture() {
        return shadowTexture;
    }
    
    /**
     * Parent for skeleTree shadow casters, which are culled and drawn inside this pass.
     */
    @Override
    public Node<?> getSkeleAnimTree(){
        return skeleTree;
    }
    
    /**
     * Parent for static shadow casters, which are drawn before the skeleTree subtree within the
     * pass.
     */
    @Override
    public Node<?> getStaticTree() {
        return staticTree;
    }
}
