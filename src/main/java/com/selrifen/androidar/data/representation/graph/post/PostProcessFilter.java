package com.selrifen.androidar.data.representation.graph.post;

import com.selrifen.androidar.data.representation.framebuffer.RenderBuffer;
import com.selrifen.androidar.data.representation.graph.Node;
import com.selrifen.androidar.data.representation.model.Renderable;

/**
 * Represents an Image Processing Filter. Run per frame.
 */
public abstract class PostProcessFilter extends Node<Renderable> {

    /**
     * The attached colour buffer this effect is using.
     */
    protected RenderBuffer colourBuffer;

    /**
     * Keeps only the reference. Subclasses override this, call it first, then point their texture
     * nodes at rb's texture.
     */
    public void setColourBuffer(RenderBuffer rb) {
        this.colourBuffer = rb;
    }

    /**
     * When the screen dimensions change update the effect sizes.
     * @param width
     * @param height
     */
    public abstract void updateDimensions(int width, int height);
}
