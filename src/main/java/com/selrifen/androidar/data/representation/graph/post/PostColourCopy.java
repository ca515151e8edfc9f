/*
 * Draws the supplied colour buffer's texture onto a quad through an unlit texture shader, copying
 * it into whatever framebuffer is the target when the filter runs. The constructor builds the
 * material, texture, transform and mesh chain once. setColourBuffer later swaps the texture on the
 * texture node, which starts out null.
 */
package com.selrifen.androidar.data.representation.graph.post;

import com.selrifen.androidar.data.representation.framebuffer.RenderBuffer;
import com.selrifen.androidar.data.representation.graph.MaterialNode;
import com.selrifen.androidar.data.representation.graph.MeshNode;
import com.selrifen.androidar.data.representation.graph.TextureNode;
import com.selrifen.androidar.data.representation.graph.TransformNode;
import com.selrifen.androidar.data.representation.model.Material;
import com.selrifen.androidar.data.representation.model.Texture;
import com.selrifen.androidar.data.representation.model.Transform;
import com.selrifen.androidar.data.representation.model.VertexArrayObject;
import com.selrifen.androidar.data.representation.resources.Quad;
import com.selrifen.androidar.data.representation.resources.shaders.GLES20.UnlitTexture;
import com.selrifen.androidar.data.representation.vector.Vector3f;
import com.selrifen.androidar.data.representation.vector.Vector4f;

/**
 * Uses specified buffer as texture and inputs into the target framebuffer
 */
public class PostColourCopy extends PostProcessFilter {

    private Texture colourTexture = null;
    private TextureNode textureNode;
    private Quad drawBox;

    public PostColourCopy() {
        Material mat = new Material("POST_PROCESS_MAT");
        mat.setLit(false);
        mat.setDiffuseColour(new Vector4f(1.0f, 1.0f, 1.0f, 1.0f));
        mat.setOverrideProgram(new UnlitTexture());

        // Unlike the bloom quad, this quad carries the same material its MaterialNode sets, and it
        // is marked for static upload.
        this.drawBox = new Quad(mat);
        this.drawBox.vertAO.setMeshUploadType(VertexArrayObject.UPLOAD_TYPE.UPLOAD_STATIC);

        Transform quadCenteringTransform = new Transform();
        // Halves the quad in x and y, matching the scale used by the bloom passes.
        quadCenteringTransform.setScale(new Vector3f(0.5f, 0.5f, 1f));
        TransformNode quadCenteringNode = new TransformNode(quadCenteringTransform);

        this.textureNode = new TextureNode(colourTexture);
        MaterialNode matNode = new MaterialNode(mat);
        MeshNode lightBoxMesh = new MeshNode(drawBox);

        addChild(matNode);

        matNode.addChild(textureNode);
        textureNode.addChild(quadCenteringNode);
        quadCenteringNode.addChild(lightBoxMesh);

    }

    /**
     * Stores rb in the base class, then points the texture node at its texture; rb must be
     * non-null.
     */
    @Override
    public void setColourBuffer(RenderBuffer rb) {
        super.setColourBuffer(rb);
        if (textureNode != null) {
            textureNode.setTexture(rb.getRenderBufferTexture());
        }
        colourTexture = rb.getRenderBufferTexture();
    }

    /**
     * Nothing in this filter is sized to the screen, so a resize needs no work.
     */
    @Override
    public void updateDimensions(int width, int height) {
    }
}
