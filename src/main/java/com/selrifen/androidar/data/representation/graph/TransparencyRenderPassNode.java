/*
 * Render pass node that sets GL state around the drawing of its subtree, on whichever back end
 * Node.glVersion names. preExecution enables depth testing and back-face culling with dithering
 * off before the children draw. postExecution turns depth testing and culling off again
 * afterwards.
 */
package com.selrifen.androidar.data.representation.graph;

import android.opengl.GLES20;
import android.opengl.GLES30;

import com.selrifen.androidar.data.representation.model.Renderable;

import javax.media.opengl.GL2ES2;
import javax.media.opengl.GL3;

public class TransparencyRenderPassNode extends Node<Renderable>
{
    public TransparencyRenderPassNode()
    {
        this.type   = 4;
    }

    @Override
    public void postExecution()
    {
        // The base post-execution work runs first, so depth testing and culling are still on while
        // it happens.
        super.postExecution();

        // No case matches an unknown glVersion, so for it neither method changes any state.
        switch(Node.glVersion)
        {
            case Node.NODE_ANDROID_GLES20:

                GLES20.glDisable(GLES20.GL_DEPTH_TEST);

                GLES20.glDisable(GLES20.GL_CULL_FACE);

                break;

            case Node.NODE_DESKTOP_GLES20:

                // The desktop branches cast the shared glContext, which must hold an object of the
                // type matching glVersion or the cast throws ClassCastException.
                GL2ES2 gl2 = (GL2ES2) glContext;

                gl2.glDisable(GL2ES2.GL_DEPTH_TEST);

                gl2.glDisable(GL2ES2.GL_CULL_FACE);

                break;

            case Node.NODE_DESKTOP_GL3:

                GL3 gl3 = (GL3) glContext;

                gl3.glDisable(GL2ES2.GL_DEPTH_TEST);

                gl3.glDisable(GL2ES2.GL_CULL_FACE);

                break;

            case Node.NODE_ANDROID_GLES30:

                GLES30.glDisable(GLES30.GL_DEPTH_TEST);

                GLES30.glDisable(GLES30.GL_CULL_FACE);

                break;
        }
    }

    @Override
    public void preExecution()
    {
        super.preExecution();

        switch(Node.glVersion)
        {
            case Node.NODE_ANDROID_GLES20:

                GLES20.glEnable(GLES20.GL_DEPTH_TEST);
                GLES20.glDisable(GLES20.GL_DITHER);
                GLES20.glEnable(GLES20.GL_CULL_FACE);
                // GL_BACK culling drops triangles facing away from the viewer, so only front faces
                // are drawn in this pass.
                GLES20.glCullFace(GLES20.GL_BACK);

                break;

            case Node.NODE_DESKTOP_GLES20:

                GL2ES2 gl2 = (GL2ES2) glContext;

                gl2.glEnable(GL2ES2.GL_DEPTH_TEST);
                gl2.glDisable(GL2ES2.GL_DITHER);
                gl2.glEnable(GL2ES2.GL_CULL_FACE);
                gl2.glCullFace(GL2ES2.GL_BACK);

                break;

            case Node.NODE_DESKTOP_GL3:

                GL3 gl3 = (GL3) glContext;

                gl3.glEnable(GL2ES2.GL_DEPTH_TEST);
                gl3.glDisable(GL2ES2.GL_DITHER);
                gl3.glEnable(GL2ES2.GL_CULL_FACE);
                gl3.glCullFace(GL2ES2.GL_BACK);

                break;

            case Node.NODE_ANDROID_GLES30:

                GLES30.glEnable(GLES30.GL_DEPTH_TEST);
                GLES30.glDisable(GLES30.GL_DITHER);
                GLES30.glEnable(GLES30.GL_CULL_FACE);
                GLES30.glCullFace(GLES30.GL_BACK);

                break;
        }


    }

    public String toString()
    {
        return "TransparencyNode" + this.getID();
    }
}
