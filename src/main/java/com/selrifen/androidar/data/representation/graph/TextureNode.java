/*
 * Binds a Texture for the scene-graph subtree this node runs, using the GL path picked by the
 * inherited glVersion. preExecution does one step per call: it binds a texture already in GL, or
 * uploads a loaded bitmap, or starts a bitmap load if none is running. A texture can therefore
 * take several frames to appear. The static textureActive, currentBoundTexture and multiTexture
 * are shared by every TextureNode, so a node can skip active-unit and bind calls the previous node
 * already made. postExecution then clears the shader manager's unit state.
 */
package com.selrifen.androidar.data.representation.graph;

import android.opengl.GLES20;
import android.opengl.GLES30;

import com.selrifen.androidar.data.representation.model.Texture;

import javax.media.opengl.GL2ES2;
import javax.media.opengl.GL3;

public class TextureNode extends Node<Texture> {

	/**
	 * Shared cache of the active texture unit. -2 is never a unit, so the first bind after a reset
	 * always calls glActiveTexture.
	 */
	public static int          				textureActive        = -2;
	/**
	 * Shared cache of the name bound on the active unit. It is reset to -2 whenever the unit
	 * changes, because a binding belongs to one unit.
	 */
	public static int          				currentBoundTexture  = -2;
	
	private int                				levelToBind          = 0;
	private int                				textureUnitToBind    = 0;
	/**
	 * Slot in the shared multiTexture array that this node writes its unit into. It must stay
	 * below that array's length.
	 */
	private int                				multiTextureIndex    = 0;
	
	/**
	 * Set by the desktop upload branch and copied to every node that shares the same Texture.
	 */
	com.jogamp.opengl.util.texture.Texture joglTexture = null;
	
	int                        				i                    = 0;
	
	/**
	 * Slot-to-unit table given to the shader manager. It is allocated lazily, and its size (8, or
	 * 3 on the desktop GLES 2.0 path) comes from whichever render method runs first.
	 */
	static int[]              				multiTexture         = null;

	public TextureNode(Texture textureObj) {
		this.object = textureObj;
		if (object != null) {
			// Registration lets an upload on the desktop path hand the resulting JOGL texture to
			// all nodes of this Texture.
			object.addAssociatedTextureNode(this);
		}
		this.type = NODE_TEXTURE;
	}

	@Override
	public void postExecution() {
		super.postExecution();
		if (this.object != null) {
			// -1 and null clear the unit state so later untextured nodes do not sample this
			// texture.
			shaderManager.setTextureUnit(-1);
			shaderManager.setMultiTextureUnits(null);
		}
	}

	@Override
	public void preExecution() {
		super.preExecution();
		if (this.object != null) {
			// Checked in order: GL texture ready, then bitmap ready, then load not yet started.
			// Each frame advances at most one stage.
			if (object.glTextureLoaded()) {
				// A loaded texture with GL number -1 has no name to bind, so nothing is bound.
				if (object.getGlTextureNumber() != -1) {
					switch (glVersion) {
					case NODE_ANDROID_GLES20:
						renderTextureGL20();
						break;
					case NODE_DESKTOP_GLES20:
						renderTextureDesktopGLES20();
						break;					
					case NODE_DESKTOP_GL3:
						renderTextureDesktopGL3();
						break;
					case NODE_ANDROID_GLES30:
						renderTextureAndroidGL3();
						break;
					default:
						break;
					}
				}
			} else if (object.bitmapLoaded()) {
				switch (glVersion) {
				case NODE_ANDROID_GLES20:
					object.loadTextureGLES20();
					break;

				case NODE_DESKTOP_GLES20:
				case NODE_DESKTOP_GL3:			
					GL3 gl3 = (GL3) glContext;
					joglTexture = object.loadTextureDesktopGL3(gl3);
					
					// Includes this node, because the constructor and setTexture register it.
					Object[] nodes = object.getAssociatedTextureNodes();
					if(nodes != null){
						for (i = 0; i < nodes.length; i++) {
							((TextureNode)nodes[i]).setJoglTexture(joglTexture);
						}
					}
					break;
									
				case NODE_ANDROID_GLES30:
					object.loadTextureAndroidGL3();
					break;
				default:
					break;
				}
			} else if (!object.processingTextureFile()) {
				object.loadBitmap();
			}
		}
	}	
	
	public void setTexture(Texture textureObj) {
		this.object = textureObj;
		object.addAssociatedTextureNode(this);
		// Clearing both caches makes the next render issue glActiveTexture and glBindTexture again
		// instead of trusting stale shared state.
		textureActive = -2;
		currentBoundTexture = -2;
	}
	
	public void setJoglTexture(com.jogamp.opengl.util.texture.Texture joglTexture){
		this.joglTexture = joglTexture;
	}	

	public Texture getTexture() {
		return this.object;
	}

	public void setLevelToBind(int level) {
		levelToBind = level;
	}

	public void setTextureUnit(int nr) {
		textureUnitToBind = nr;
	}

	public void setMultiTextureIndex(int nr) {
		multiTextureIndex = nr;
	}

	public void renderTextureGL10(javax.microedition.khronos.opengles.GL10 gl) {
		gl.glEnable(javax.microedition.khronos.opengles.GL10.GL_TEXTURE_2D);
		
		// Modulate multiplies the texture colour by the fragment colour. Blending below then uses
		// the source alpha for transparency.
		gl.glTexEnvf(javax.microedition.khronos.opengles.GL10.GL_TEXTURE_ENV,
				javax.microedition.khronos.opengles.GL10.GL_TEXTURE_ENV_MODE,
				javax.microedition.khronos.opengles.GL10.GL_MODULATE);
		gl.glEnableClientState(javax.microedition.khronos.opengles.GL10.GL_TEXTURE_COORD_ARRAY);
		
		//Enable alpha channel blending
		gl.glEnable(javax.microedition.khronos.opengles.GL10.GL_BLEND);
		gl.glBlendFunc(javax.microedition.khronos.opengles.GL10.GL_SRC_ALPHA, javax.microedition.khronos.opengles.GL10.GL_ONE_MINUS_SRC_ALPHA);

		gl.glBindTexture(javax.microedition.khronos.opengles.GL10.GL_TEXTURE_2D, object.getGlTextureNumber());

		gl.glTexParameterx(javax.microedition.khronos.opengles.GL10.GL_TEXTURE_2D,
				javax.microedition.khronos.opengles.GL10.GL_TEXTURE_COORD_ARRAY,
				javax.microedition.khronos.opengles.GL10.GL_REPEAT);
		gl.glTexParameterx(javax.microedition.khronos.opengles.GL10.GL_TEXTURE_2D,
				javax.microedition.khronos.opengles.GL10.GL_TEXTURE_WRAP_S,
				javax.microedition.khronos.opengles.GL10.GL_REPEAT);
		gl.glTexParameterx(javax.microedition.khronos.opengles.GL10.GL_TEXTURE_2D,
				javax.microedition.khronos.opengles.GL10.GL_TEXTURE_WRAP_T,
				javax.microedition.khronos.opengles.GL10.GL_REPEAT);
	}

	// **************************************
	// GL 2.0
	// **************************************
	private void renderTextureGL20() {
		int glTexNum = object.getGlTextureNumber();

		// -- INIT if necessary
		if (TextureNode.multiTexture == null) {
			TextureNode.multiTexture = new int[8];
		}

		// Only a node on unit 0 reports itself as the shader's main texture unit.
		if (this.textureUnitToBind == 0) {
			shaderManager.setTextureUnit(0);
		}

		// Example: multiTextureIndex 1 and textureUnitToBind 2 store 2 in slot 1. Other slots keep
		// values written by earlier nodes.
		TextureNode.multiTexture[this.multiTextureIndex] = this.textureUnitToBind;
		shaderManager.setMultiTextureUnits(TextureNode.multiTexture);

		// -- BIND
		if (textureActive != textureUnitToBind) {
			GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + textureUnitToBind);
			textureActive = textureUnitToBind;
			currentBoundTexture = -2;
		}

		switch (object.getBindType()) {
		case TEXTURE_2D:
			// Skips the bind when the same name is already bound on the active unit.
			if (TextureNode.currentBoundTexture != glTexNum) {
				GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, glTexNum);
				TextureNode.currentBoundTexture = glTexNum;
			}

			break;
		case TEXTURE_EXTERNAL_OES:
			object.getGlTextureNumber();
			break;
		default:
			break;
		}
		// Unit 0 is reported after binding whatever unit was used here.
		shaderManager.setTextureUnit(0);
	}

	// **************************************
	// GLES 2.0 (desktop version - JOGL)
	// **************************************
	private void renderTextureDesktopGLES20() {
		// Uses fixed units by texture type (diffuse 0, normal map 1, emission map 2) and ignores
		// textureUnitToBind, multiTextureIndex and the shared caches.
		GL2ES2 gl = (GL2ES2) glContext;

		// -- INIT if necessary
		if (TextureNode.multiTexture == null) {
			// One slot per texture type.
			TextureNode.multiTexture = new int[3];
		}

		if (this.object.getType() == Texture.TYPE_DIFFUSE) {
			shaderManager.setTextureUnit(0);
			TextureNode.multiTexture[0] = 0;
			shaderManager.setMultiTextureUnits(TextureNode.multiTexture);
			gl.glActiveTexture(javax.media.opengl.GL.GL_TEXTURE0);
			gl.glBindTexture(javax.media.opengl.GL2.GL_TEXTURE_2D,
					object.getGlTextureNumber());
		}

		if (this.object.getType() == Texture.TYPE_NORMAL_MAP) {
			TextureNode.multiTexture[1] = 1;
			shaderManager.setMultiTextureUnits(TextureNode.multiTexture);
			gl.glActiveTexture(javax.media.opengl.GL.GL_TEXTURE1);
			gl.glBindTexture(javax.media.opengl.GL2.GL_TEXTURE_2D,
					object.getGlTextureNumber());
		}

		if (this.object.getType() == Texture.TYPE_EMISSION_MAP) {
			TextureNode.multiTexture[2] = 2;
			shaderManager.setMultiTextureUnits(TextureNode.multiTexture);
			gl.glActiveTexture(javax.media.opengl.GL.GL_TEXTURE2);
			gl.glBindTexture(javax.media.opengl.GL2.GL_TEXTURE_2D,
					object.getGlTextureNumber());
		}
	}

	// **************************************
	// GL 3.0 (Android Version)
	// **************************************
	private void renderTextureAndroidGL3() {
		// Follows the GLES 2.0 path but does not reset the shader texture unit to 0 at the end.
		int glTexNum = object.getGlTextureNumber();
		// -- INIT if necessary
		if (TextureNode.multiTexture == null) {
			TextureNode.multiTexture = new int[8];
		}

		if (this.textureUnitToBind == 0) {
			shaderManager.setTextureUnit(0);
		}

		TextureNode.multiTexture[this.multiTextureIndex] = this.textureUnitToBind;
		shaderManager.setMultiTextureUnits(TextureNode.multiTexture);

		// -- BIND
		if (textureActive != textureUnitToBind) {
			GLES30.glActiveTexture(GLES30.GL_TEXTURE0 + textureUnitToBind);
			textureActive = textureUnitToBind;
			currentBoundTexture = -2;
		}

		switch (object.getBindType()) {
		case TEXTURE_2D:
			if (TextureNode.currentBoundTexture != glTexNum) {
				GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, glTexNum);
				TextureNode.currentBoundTexture = glTexNum;
			}

			break;
		case TEXTURE_EXTERNAL_OES:
			object.getGlTextureNumber();
			break;
		default:
			break;
		}
	}

	// **************************************
	// GL 3.0 (JOGL version)
	// **************************************
	private void renderTextureDesktopGL3() {
		GL3 gl3 = (GL3) glContext;
		// This path binds as GL_TEXTURE_2D whatever the texture's bind type is.
		int glTexNum = object.getGlTextureNumber();
		// -- INIT if necessary
		if (TextureNode.multiTexture == null) {
			TextureNode.multiTexture = new int[8];
		}

		if (this.textureUnitToBind == 0) {
			shaderManager.setTextureUnit(0);
		}

		TextureNode.multiTexture[this.multiTextureIndex] = this.textureUnitToBind;
		shaderManager.setMultiTextureUnits(TextureNode.multiTexture);

		// -- BIND
		if (textureActive != textureUnitToBind) {
			gl3.glActiveTexture(GL3.GL_TEXTURE0 + textureUnitToBind);
			textureActive = textureUnitToBind;
			currentBoundTexture = -2;
		}

		if (TextureNode.currentBoundTexture != glTexNum) {
			gl3.glBindTexture(GL3.GL_TEXTURE_2D, glTexNum);
			TextureNode.currentBoundTexture = glTexNum;
		}
	}

	@Override
	protected String prefixStringDOT() {
		// Builds a Graphviz DOT node entry. The escaped \n becomes a line break inside the label.
		// Requires object to be non-null.
		return toString()
				+ " [shape=box,label = \"" + toString() + "\\n"

				+ "Name: " + object.getTextureFilePath() + "\\n"
				+ "GLNum: " + object.getGlTextureNumber() 
				+ " \\n"+ object.getType() + "\""
				+ "]\n";
	}

	@Override
	public String toString() {
		return "TextureNode" + getID();
	}

	@Override
	public void destroyTree() {
		// Any texture is released before object is cleared and before the subtree is torn down.
		if (object != null) {
			object.destroyTexture();
		}
		// Clearing the reference makes later pre- and postExecution calls skip all texture work.
		object = null;
		super.destroyTree();
	}
}
