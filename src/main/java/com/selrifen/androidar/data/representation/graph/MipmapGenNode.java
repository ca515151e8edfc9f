package com.selrifen.androidar.data.representation.graph;

import android.opengl.GLES20;
import android.opengl.GLES30;

import com.selrifen.androidar.data.representation.model.Texture;

import javax.media.opengl.GL2ES2;
import javax.media.opengl.GL3;

/**
 * Generates the mipmaps of a texture when it is reached, so placed after the draw that fills the
 * texture, the mipmaps come from what was drawn.
 */
public class MipmapGenNode extends Node<Texture> {

	public MipmapGenNode(Texture texture) {
		super();
		this.object = texture;
		this.nodeName = "MipmapGenNode";
	}

	@Override
	public void preExecution() {
		super.preExecution();
		int textureNumber = this.object.getGlTextureNumber();
		switch (Node.glVersion) {
		case NODE_ANDROID_GLES20:
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureNumber);
			GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D);
			break;
		case NODE_DESKTOP_GLES20:
			((GL2ES2) Node.glContext).glBindTexture(GLES20.GL_TEXTURE_2D, textureNumber);
			((GL2ES2) Node.glContext).glGenerateMipmap(GLES20.GL_TEXTURE_2D);
			break;
		case NODE_DESKTOP_GL3:
			((GL3) Node.glContext).glBindTexture(GLES20.GL_TEXTURE_2D, textureNumber);
			((GL3) Node.glContext).glGenerateMipmap(GLES20.GL_TEXTURE_2D);
			break;
		case NODE_ANDROID_GLES30:
			GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, textureNumber);
			GLES30.glGenerateMipmap(GLES30.GL_TEXTURE_2D);
			break;
		default:
			return;
		}
		// Keeps TextureNode's record of the bound texture in step with GL.
		TextureNode.currentBoundTexture = textureNumber;
	}
}
