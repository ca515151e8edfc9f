/*
 * Builds a scene-graph subtree that adds a bloom glow to a colour buffer. Inside an offscreen
 * framebuffer it draws the bright parts of the colour texture into one texture, blurs that
 * horizontally into a second and vertically into a third. Outside the framebuffer it then draws
 * the result over the target with additive blending. Each pass reads the texture the pass before
 * it wrote, so the child order under the clear node must stay as built. The graph is built once in
 * the constructor, while the framebuffer and textures are created lazily in preExecution and
 * destroyed by updateDimensions, which forces a rebuild on the next run.
 */
package com.selrifen.androidar.data.representation.graph.post;

import android.opengl.GLES20;

import com.selrifen.androidar.data.representation.SceneGraphOptions;
import com.selrifen.androidar.data.representation.framebuffer.FrameBufferObject;
import com.selrifen.androidar.data.representation.framebuffer.RenderBuffer;
import com.selrifen.androidar.data.representation.framebuffer.RenderBufferOptions;
import com.selrifen.androidar.data.representation.graph.BlendingNode;
import com.selrifen.androidar.data.representation.graph.FrameBufferNode;
import com.selrifen.androidar.data.representation.graph.MaterialNode;
import com.selrifen.androidar.data.representation.graph.MeshNode;
import com.selrifen.androidar.data.representation.graph.MipmapGenNode;
import com.selrifen.androidar.data.representation.graph.NormalRenderPassNode;
import com.selrifen.androidar.data.representation.graph.RenderBufferNode;
import com.selrifen.androidar.data.representation.graph.TextureNode;
import com.selrifen.androidar.data.representation.graph.TransformNode;
import com.selrifen.androidar.data.representation.model.Material;
import com.selrifen.androidar.data.representation.model.Texture;
import com.selrifen.androidar.data.representation.model.Transform;
import com.selrifen.androidar.data.representation.model.VertexArrayObject;
import com.selrifen.androidar.data.representation.resources.Quad;
import com.selrifen.androidar.data.representation.resources.shaders.GLES20.UnlitTexture;
import com.selrifen.androidar.data.representation.resources.shaders.custom.GuassianBlurHorizontalPass;
import com.selrifen.androidar.data.representation.resources.shaders.custom.GuassianBlurVerticalPass;
import com.selrifen.androidar.data.representation.resources.shaders.post.BloomUpperToTexture;
import com.selrifen.androidar.data.representation.vector.Vector2i;
import com.selrifen.androidar.data.representation.vector.Vector3f;
import com.selrifen.androidar.data.representation.vector.Vector4f;

/**
 * Implements the Bloom effect
 */
public class PostBloom extends PostProcessFilter {


    private SceneGraphOptions sceneOptions;

    /**
     * Passed as the second argument to both blur shaders.
     */
    private float blendAlpha = 0.8f;

    /**
     * Each options object is handed to its RenderBuffers in the constructor but filled only in
     * init, just before those buffers are initialised.
     */
    private FrameBufferObject bloomFBO;
    private RenderBufferOptions highValuesOptions = new RenderBufferOptions();
    private RenderBufferOptions mip0TexOptions = new RenderBufferOptions();
    private RenderBufferOptions mip1TexOptions = new RenderBufferOptions();
    private RenderBufferOptions mip2TexOptions = new RenderBufferOptions();

    /**
     * highValues receives the bright pass, mip0Tex the horizontal blur and mip0TexVert the
     * vertical blur; mip0TexVert shares mip0TexOptions with mip0Tex.
     */
    private RenderBuffer highValues;
    private RenderBuffer mip0Tex;
    private RenderBuffer mip0TexVert;
    private RenderBuffer mip1Tex;
    private RenderBuffer mip1TexVert;
    private RenderBuffer mip2Tex;
    private RenderBuffer mip2TexVert;

    /**
     * False until init has created the GL objects; updateDimensions resets it so the next
     * preExecution creates them again.
     */
    private boolean initialised = false;

    /**
     * Each node pairs one buffer with the COLOR0 attachment point for the subtree below it.
     */
    private RenderBufferNode highNode;
    private RenderBufferNode mip0Node;
    private RenderBufferNode mip0NodeVert;
    private RenderBufferNode mip1Node;
    private RenderBufferNode mip1NodeVert;
    private RenderBufferNode mip2Node;
    private RenderBufferNode mip2NodeVert;

    private Quad drawBox;
    /**
     * Null until setColourBuffer runs, so colourTextureNode, built from it in the constructor,
     * starts with a null texture and is updated directly by setColourBuffer.
     */
    private Texture colourTexture;
    private TextureNode colourTextureNode;

    public PostBloom(final SceneGraphOptions options) {
        this.sceneOptions = options;

        this.bloomFBO = new FrameBufferObject();

        this.highValues = new RenderBuffer(highValuesOptions);
        this.mip0Tex = new RenderBuffer(mip0TexOptions);
        this.mip0TexVert = new RenderBuffer(mip0TexOptions);
        this.mip1Tex = new RenderBuffer(mip1TexOptions);
        this.mip1TexVert = new RenderBuffer(mip1TexOptions);
        this.mip2Tex = new RenderBuffer(mip2TexOptions);
        this.mip2TexVert = new RenderBuffer(mip2TexOptions);

        this.highNode = new RenderBufferNode(highValues, FrameBufferObject.RENDERBUFFER_ATTACHMENT.COLOR0);
        this.mip0Node = new RenderBufferNode(mip0Tex, FrameBufferObject.RENDERBUFFER_ATTACHMENT.COLOR0);
        this.mip0NodeVert = new RenderBufferNode(mip0TexVert, FrameBufferObject.RENDERBUFFER_ATTACHMENT.COLOR0);
        this.mip1Node = new RenderBufferNode(mip1Tex, FrameBufferObject.RENDERBUFFER_ATTACHMENT.COLOR0);
        this.mip1NodeVert = new RenderBufferNode(mip1TexVert, FrameBufferObject.RENDERBUFFER_ATTACHMENT.COLOR0);
        this.mip2Node = new RenderBufferNode(mip2Tex, FrameBufferObject.RENDERBUFFER_ATTACHMENT.COLOR0);
        this.mip2NodeVert = new RenderBufferNode(mip2TexVert, FrameBufferObject.RENDERBUFFER_ATTACHMENT.COLOR0);


        // Material for the final composite, drawing the vertically blurred texture through the
        // unlit texture shader.
        Material debugColourCopy = new Material("DEBUG_COLOR_COPY");
        debugColourCopy.setLit(false);
        debugColourCopy.setDiffuseColour(new Vector4f(1.0f, 1.0f, 1.0f, 1.0f));
        debugColourCopy.setOverrideProgram(new UnlitTexture());

        // Bright-pass material: its shader gets a threshold of 0.6, and the pass draws the scene
        // colour texture through it into highValues.
        Material getHigh = new Material("GET_THRESHOLD_VALUES_MAT");
        getHigh.setLit(false);
        getHigh.setDiffuseColour(new Vector4f(1.0f, 1.0f, 1.0f, 1.0f));
        BloomUpperToTexture brightPassShader = new BloomUpperToTexture();
        brightPassShader.setBloomThreshold(0.6f);
        getHigh.setOverrideProgram(brightPassShader);

        // Both blur materials get the same 2.0f first argument and blendAlpha, differing only in
        // blur direction.
        Material blurHorz1 = new Material("GAUSSIAN_BLUR_HORIZ_MAT");
        blurHorz1.setLit(false);
        blurHorz1.setDiffuseColour(new Vector4f(1.0f, 1.0f, 1.0f, 1.0f));
        blurHorz1.setOverrideProgram(new GuassianBlurHorizontalPass(2.0f, blendAlpha));

        Material blurVert1 = new Material("GAUSSIAN_BLUR_VERT_MAT");
        blurVert1.setLit(false);
        blurVert1.setDiffuseColour(new Vector4f(1.0f, 1.0f, 1.0f, 1.0f));
        blurVert1.setOverrideProgram(new GuassianBlurVerticalPass(2.0f, blendAlpha));


        // One quad with no material of its own is shared by all four MeshNodes, marked for static
        // upload; the MaterialNode above each instance supplies the program.
        this.drawBox = new Quad(null);
        this.drawBox.vertAO.setMeshUploadType(VertexArrayObject.UPLOAD_TYPE.UPLOAD_STATIC);


        // Scales x and y by 0.5; this same Transform object sits under every pass's TransformNode,
        // so changing it moves all four draws.
        Transform quadCenteringTransform = new Transform();
        quadCenteringTransform.setScale(new Vector3f(0.5f, 0.5f, 1f));
        TransformNode quadCenteringNode = new TransformNode(quadCenteringTransform);

        colourTextureNode = new TextureNode(colourTexture);
        MaterialNode highMatNode = new MaterialNode(getHigh);
        MeshNode highBoxMesh = new MeshNode(drawBox);

        // The clear node turns off culling and depth testing and clears before its children
        // render, so the quad is drawn regardless of winding or depth.
        FrameBufferNode fboNode = new FrameBufferNode(bloomFBO);
        NormalRenderPassNode clearNode = new NormalRenderPassNode();
        clearNode.enableCulling = false;
        clearNode.enableDepth = false;
        clearNode.setClearFirst(true);

        addChild(fboNode);

        fboNode.addChild(clearNode);

        // Child order is pass order: bright pass into highValues, horizontal blur reading
        // highValues into mip0Tex, then vertical blur reading mip0Tex into mip0TexVert.
        clearNode.addChild(highNode);
        clearNode.addChild(mip0Node);
        clearNode.addChild(mip0NodeVert); // Clear this as well now TODO finalise this pass

        highNode.addChild(highMatNode);
        // Mipmaps for highValues are generated after the bright-pass draw, as highValues is the
        // only buffer given a mipmapped minification filter in init.
        highNode.addChild(new MipmapGenNode(highValues.getRenderBufferTexture()));

        highMatNode.addChild(colourTextureNode);
        colourTextureNode.addChild(quadCenteringNode);

        quadCenteringNode.addChild(highBoxMesh);

        mip0Node.addChild(new MaterialNode(blurHorz1)
                .addChild(new TextureNode(highValues.getRenderBufferTexture())
                        .addChild(new TransformNode(quadCenteringTransform)
                                .addChild(new MeshNode(drawBox)))));

        mip0NodeVert.addChild(new MaterialNode(blurVert1)
                .addChild(new TextureNode(mip0Tex.getRenderBufferTexture())
                        .addChild(new TransformNode(quadCenteringTransform)
                                .addChild(new MeshNode(drawBox)))));

        // Additive blend of the blurred highlights over the scene
        BlendingNode finalBlend = new BlendingNode(new Vector2i(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE));

        // Added as a sibling of fboNode rather than under it, so the composite is not part of the
        // framebuffer subtree.
        addChild(finalBlend);
        finalBlend.addChild(new MaterialNode(debugColourCopy)
                .addChild(new TextureNode(mip0TexVert.getRenderBufferTexture())
                        .addChild(new TransformNode(quadCenteringTransform)
                                .addChild(new MeshNode(drawBox)))));
    }

    /**
     * Creates the framebuffer, fills every options object with the scene's current width, height
     * and RGBA format, then initialises all seven buffers; the options have to be filled first
     * because the buffers were built with these objects.
     */
    private void init() {
        this.bloomFBO.genFrameBuffer();

        this.highValuesOptions.storeAsTexture = true;
        this.highValuesOptions.width = sceneOptions.width;
        this.highValuesOptions.height = sceneOptions.height;
        this.highValuesOptions.internalFormat = RenderBufferOptions.INTERNAL_FORMAT.RGBA;

        this.highValuesOptions.magFilter = RenderBufferOptions.TEXTURE_FILTER_TYPE.LINEAR;
        this.highValuesOptions.minFilter = RenderBufferOptions.TEXTURE_FILTER_TYPE.MIP_NEAREAST_NEAREST;

        this.mip0TexOptions.storeAsTexture = true;
        this.mip0TexOptions.width = sceneOptions.width;
        this.mip0TexOptions.height = sceneOptions.height;
        this.mip0TexOptions.internalFormat = RenderBufferOptions.INTERNAL_FORMAT.RGBA;
        this.mip0TexOptions.magFilter = RenderBufferOptions.TEXTURE_FILTER_TYPE.LINEAR;
        this.mip0TexOptions.minFilter = RenderBufferOptions.TEXTURE_FILTER_TYPE.LINEAR;

        this.mip1TexOptions.storeAsTexture = true;
        this.mip1TexOptions.width = sceneOptions.width;
        this.mip1TexOptions.height = sceneOptions.height;
        this.mip1TexOptions.internalFormat = RenderBufferOptions.INTERNAL_FORMAT.RGBA;
        this.mip1TexOptions.magFilter = RenderBufferOptions.TEXTURE_FILTER_TYPE.LINEAR;
        this.mip1TexOptions.minFilter = RenderBufferOptions.TEXTURE_FILTER_TYPE.LINEAR;

        this.mip2TexOptions.storeAsTexture = true;
        this.mip2TexOptions.width = sceneOptions.width;
        this.mip2TexOptions.height = sceneOptions.height;
        this.mip2TexOptions.internalFormat = RenderBufferOptions.INTERNAL_FORMAT.RGBA;
        this.mip2TexOptions.magFilter = RenderBufferOptions.TEXTURE_FILTER_TYPE.LINEAR;
        this.mip2TexOptions.minFilter = RenderBufferOptions.TEXTURE_FILTER_TYPE.LINEAR;

        this.highValues.initialise();
        this.mip0Tex.initialise();
        this.mip0TexVert.initialise();
        this.mip1Tex.initialise();
        this.mip1TexVert.initialise();
        this.mip2Tex.initialise();
        this.mip2TexVert.initialise();

        this.initialised = true;

    }

    /**
     * Creates the GL objects on the first run and after each updateDimensions, before the base
     * preExecution.
     */
    @Override
    public void preExecution() {
        if (!this.initialised) {
            init();
        }
        super.preExecution();
    }

    @Override
    public void setColourBuffer(RenderBuffer rb) {
        super.setColourBuffer(rb);
        if (colourTextureNode != null) {
            colourTextureNode.setTexture(rb.getRenderBufferTexture());
        }
        colourTexture = rb.getRenderBufferTexture();
    }

    @Override
    public void updateDimensions(int width, int height) {
        if (bloomFBO != null) {
            bloomFBO.destroy();
            highValues.destroy();
            mip0Tex.destroy();
            mip0TexVert.destroy();
            mip1Tex.destroy();
            mip1TexVert.destroy();
            mip2Tex.destroy();
            mip2TexVert.destroy();
            this.initialised = false;
        }

    }
}
