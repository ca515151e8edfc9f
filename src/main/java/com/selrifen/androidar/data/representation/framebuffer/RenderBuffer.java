/*
 * Allocates and frees one off-screen render target, either a GL renderbuffer or an empty 2D
 * texture, on whichever of four GL back ends Node.glVersion selects. Callers construct it with a
 * RenderBufferOptions, call initialise while the matching GL context is current, and later call
 * destroy. Three private helpers turn option enums into GL constants. getTextureInternalFormat
 * must run before the other two, because it rewrites options.textureFormat and
 * options.componentDataType, which they then read. In texture mode the new texture name goes to
 * the Texture returned by getRenderBufferTexture; in renderbuffer mode it is read through
 * getRenderBufferID.
 */
package com.selrifen.androidar.data.representation.framebuffer;

import android.opengl.GLES20;
import android.opengl.GLES30;

import com.selrifen.androidar.data.representation.graph.Node;
import com.selrifen.androidar.data.representation.model.Renderable;
import com.selrifen.androidar.data.representation.model.Texture;

import javax.media.opengl.GL2ES2;
import javax.media.opengl.GL3;

public class RenderBuffer extends Renderable
{
	/**
	 * Shared by all instances and raised once per texture-mode initialise, so each texture path
	 * gets its own number. Nothing in this class resets or lowers it.
	 */
	private static int bufferCounter = 0;
	
	/**
	 * These are one-element arrays because the GL gen calls write each new name into an array at
	 * an offset. Slot 0 holds 0 until initialise generates a renderbuffer, and in texture mode it
	 * is never written. This field has package visibility, unlike textureID.
	 */
	int[] renderBufferID = new int[1];
	/**
	 * Receives the generated texture name only when storeAsTexture is set; otherwise it keeps the
	 * default 0.
	 */
	private int[] textureID = new int[1];

	/**
	 * Set to NONE here and not changed anywhere in this class, so any attachment value comes from
	 * outside through this public field.
	 */
	public FrameBufferObject.RENDERBUFFER_ATTACHMENT currentAttachment;
	
	/**
	 * Kept by reference, not copied. The writes that getTextureInternalFormat makes to format and
	 * data type are therefore seen by the caller's object and through getRenderOptions.
	 */
	private RenderBufferOptions options;
	
	/**
	 * Created for every instance whether or not storeAsTexture is set. Only in texture mode does
	 * initialise give it a path and a GL texture number.
	 */
	private Texture renderBufferTexture;
	
	public RenderBuffer(RenderBufferOptions options)
	{
		this.currentAttachment = FrameBufferObject.RENDERBUFFER_ATTACHMENT.NONE;
		this.options = options;

		renderBufferTexture = new Texture(0);
	}
	
	public RenderBufferOptions getRenderOptions()
	{
		return options;
	}
	
	public Texture getRenderBufferTexture()
	{
		return renderBufferTexture;
	}
	
	/**
	 * Releases whatever initialise created, using the same glVersion dispatch. An unmatched
	 * glVersion matches no case, so no renderbuffer delete is issued.
	 */
	public void destroy()
	{
		// Texture mode releases its texture through the Texture object, which was given
		// textureID[0] in initialise. The renderbuffer delete below runs in both modes; in texture
		// mode renderBufferID[0] is still 0, and OpenGL ignores name 0 in glDeleteRenderbuffers.
		if(options.storeAsTexture)
			renderBufferTexture.destroyTexture();
		
		switch(Node.glVersion)
		{
			case Node.NODE_ANDROID_GLES20:
				GLES20.glDeleteRenderbuffers(1, renderBufferID, 0);
				break;
			case Node.NODE_DESKTOP_GLES20:
			{
				// Desktop back ends get their GL object from Node and cast it to the interface
				// that carries the call. A context that doesn't implement that interface makes the
				// cast throw ClassCastException.
				GL2ES2 contextGL2 = (GL2ES2)Node.getDesktopGLContext();
				contextGL2.glDeleteRenderbuffers(1, renderBufferID, 0);
				break;
			}
			case Node.NODE_DESKTOP_GL3:
			{
				GL3 contextGL3 = (GL3)Node.getDesktopGLContext();
				contextGL3.glDeleteRenderbuffers(1, renderBufferID, 0);
				break;
			}
			case Node.NODE_ANDROID_GLES30:
				GLES30.glDeleteRenderbuffers(1, renderBufferID, 0);
		}

	}
	
	/**
	 * Creates the GL object for the current back end, sized options.width by options.height.
	 * Calling it twice generates a second name and overwrites the stored one.
	 */
	public void initialise()
	{
		// The path is built before the counter advances. For example, the first two texture-mode
		// buffers named scene get /internalsys0/scene and /internalsys1/scene. The path is set
		// before any GL call, so it is set even if allocation fails.
		if (options.storeAsTexture)
		{
			renderBufferTexture.setTextureFilePath("/internalsys" + bufferCounter +"/" + options.renderBufferName);
			bufferCounter ++;
		}
		
		switch(Node.glVersion)
		{
			case Node.NODE_ANDROID_GLES20:
				if(options.storeAsTexture)
				{
					GLES20.glGenTextures(1, textureID , 0);
					GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureID[0]);
					// Java evaluates these arguments left to right. getTextureInternalFormat
					// therefore rewrites options.textureFormat and componentDataType before
					// getTextureFormat and getComponentDataType read them. Example with RGB565
					// here: the internal format is GL_RGB565, the format is GL_RGB and the type is
					// GL_UNSIGNED_BYTE. The null data pointer reserves width by height storage
					// without uploading pixels.
					GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, getTextureInternalFormat(options), options.width, options.height, 0, getTextureFormat(options), getComponentDataType(options), null);
					// The min and mag filters come from the options through getTextureFilter. Wrap
					// is clamped to edge on both axes whatever the options say.
					GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, getTextureFilter(options.minFilter));
					GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, getTextureFilter(options.magFilter));
					GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
					GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
					// Binding 0 afterwards stops later texture calls on this unit from changing
					// this target. The renderbuffer branch, by contrast, leaves its renderbuffer
					// bound.
					GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
					// Hands the GL name to the Texture object, so holders of
					// getRenderBufferTexture reach the allocated texture.
					renderBufferTexture.setGLTextureNumber(textureID[0]);
				}
				else
				{
					GLES20.glGenRenderbuffers(1, renderBufferID, 0);
					GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, renderBufferID[0]);
					// Only the internal format matters for a renderbuffer. The format and type
					// that getTextureInternalFormat writes as a side effect go unused in this
					// branch.
					GLES20.glRenderbufferStorage(GLES20.GL_RENDERBUFFER, getTextureInternalFormat(options), options.width, options.height);
				}
				break;
			case Node.NODE_DESKTOP_GLES20:
			{
				// The desktop ES2 context is called with android GLES20 constants. GL enum values
				// are the same numbers across these bindings.
				GL2ES2 contextGL2 = (GL2ES2)Node.getDesktopGLContext();
				if(options.storeAsTexture)
				{
					contextGL2.glGenTextures(1, textureID , 0);
					contextGL2.glBindTexture(GLES20.GL_TEXTURE_2D, textureID[0]);
					contextGL2.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, getTextureInternalFormat(options), options.width, options.height, 0, getTextureFormat(options), getComponentDataType(options), null);
					contextGL2.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, getTextureFilter(options.minFilter));
					contextGL2.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, getTextureFilter(options.magFilter));
					contextGL2.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
					contextGL2.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
					contextGL2.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
					renderBufferTexture.setGLTextureNumber(textureID[0]);
				}
				else
				{
					contextGL2.glGenRenderbuffers(1, renderBufferID, 0);
					contextGL2.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, renderBufferID[0]);
					contextGL2.glRenderbufferStorage(GLES20.GL_RENDERBUFFER, getTextureInternalFormat(options), options.width, options.height);
				}
				break;
			}
			case Node.NODE_DESKTOP_GL3:
				if(options.storeAsTexture)
				{
					// Each branch of this case fetches and casts the context separately, while the
					// desktop ES2 case fetches it once before branching.
					GL3 contextGL3 = (GL3)Node.getDesktopGLContext();
					contextGL3.glGenTextures(1, textureID , 0);
					contextGL3.glBindTexture(GLES30.GL_TEXTURE_2D, textureID[0]);
					contextGL3.glTexImage2D(GLES30.GL_TEXTURE_2D, 0, getTextureInternalFormat(options), options.width, options.height, 0, getTextureFormat(options), getComponentDataType(options), null);
					contextGL3.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MIN_FILTER, getTextureFilter(options.minFilter));
					contextGL3.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MAG_FILTER, getTextureFilter(options.magFilter));
					contextGL3.glTexParameterf(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_WRAP_S, GLES30.GL_CLAMP_TO_EDGE);
					contextGL3.glTexParameterf(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_WRAP_T, GLES30.GL_CLAMP_TO_EDGE);
					contextGL3.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
					renderBufferTexture.setGLTextureNumber(textureID[0]);
				}
				else
				{
					GL3 contextGL3 = (GL3)Node.getDesktopGLContext();
					contextGL3.glGenRenderbuffers(1, renderBufferID, 0);
					contextGL3.glBindRenderbuffer(GLES30.GL_RENDERBUFFER, renderBufferID[0]);
					contextGL3.glRenderbufferStorage(GLES30.GL_RENDERBUFFER, getTextureInternalFormat(options), options.width, options.height);
				}
				break;
			
			case Node.NODE_ANDROID_GLES30:
				if(options.storeAsTexture)
				{
					GLES30.glGenTextures(1, textureID , 0);
					GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, textureID[0]);
					GLES30.glTexImage2D(GLES30.GL_TEXTURE_2D, 0, getTextureInternalFormat(options), options.width, options.height, 0, getTextureFormat(options), getComponentDataType(options), null);
					GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MIN_FILTER, getTextureFilter(options.minFilter));
					GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MAG_FILTER, getTextureFilter(options.magFilter));
					GLES30.glTexParameterf(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_WRAP_S, GLES30.GL_CLAMP_TO_EDGE);
					GLES30.glTexParameterf(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_WRAP_T, GLES30.GL_CLAMP_TO_EDGE);
					GLES30.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
					renderBufferTexture.setGLTextureNumber(textureID[0]);
				}
				else
				{
					GLES30.glGenRenderbuffers(1, renderBufferID, 0);
					GLES30.glBindRenderbuffer(GLES30.GL_RENDERBUFFER, renderBufferID[0]);
					GLES30.glRenderbufferStorage(GLES30.GL_RENDERBUFFER, getTextureInternalFormat(options), options.width, options.height);
				}
				break;
			
		}
		
	}
	
	/**
	 * Returns 0 before initialise, and always 0 in texture mode, because the array starts zeroed
	 * and is only written in renderbuffer mode.
	 */
	public int getRenderBufferID()
	{
		return this.renderBufferID[0];
	}
	/**
	 * Returns 0 before initialise and in renderbuffer mode.
	 */
	public int getTextureID()
	{
		return this.textureID[0];
	}
	
	/**
	 * Maps options.componentDataType to the GL pixel type for glTexImage2D, reading the value that
	 * getTextureInternalFormat last wrote. Each back end has its own table. An unlisted type logs
	 * through Node.logError and returns -1. An unmatched glVersion also returns -1, without
	 * logging.
	 */
	private int getComponentDataType(RenderBufferOptions options)
	{
		int ret = -1;
		
		switch(Node.glVersion)
		{
			case Node.NODE_ANDROID_GLES20:
				
				switch(options.componentDataType)
				{
					// FLOAT shares the UNSIGNED_INT case on this back end. A DEPTH16 texture,
					// which getTextureInternalFormat marks FLOAT here, is therefore allocated with
					// GL_UNSIGNED_INT. HALF_FLOAT and INT_24_8 reach the error branch.
					case FLOAT: 
					case UNSIGNED_INT:
						ret =  GLES20.GL_UNSIGNED_INT;
						break;
					case UNSIGNED_BYTE:
						ret =  GLES20.GL_UNSIGNED_BYTE;
						break;
					case UNSIGNED_SHORT:
						ret =  GLES20.GL_UNSIGNED_SHORT;
						break;
					case INT:
						ret =  GLES20.GL_INT;
						break;
					case SHORT:
						ret =  GLES20.GL_SHORT;
						break;
					
					default: 
						Node.logError("RenderBuffer","Component data type not available on OpenGL ES 2.0 : " + options.componentDataType.toString());
				}
				break;
			
			case Node.NODE_DESKTOP_GLES20:
				
				// This table has no UNSIGNED_INT or UNSIGNED_SHORT entry, so those types log and
				// give -1 on desktop ES2. This matters for STENCIL_INDEX8, which leaves the
				// caller's type in place on this back end.
				switch(options.componentDataType)
				{
					case FLOAT:
						ret =  GLES30.GL_FLOAT;
						break;
					case UNSIGNED_BYTE:
						ret =  GLES30.GL_UNSIGNED_BYTE;
						break;
					case HALF_FLOAT:
						ret =  GLES30.GL_HALF_FLOAT;
						break;
					case INT:
						ret =  GLES30.GL_INT;
						break;
					case SHORT:
						ret =  GLES30.GL_SHORT;
						break;
					
					default: 
						Node.logError("RenderBuffer","Component data type not available on OpenGL ES 2.0 : " + options.componentDataType.toString());
				}
				break;
			case Node.NODE_DESKTOP_GL3:
				
				switch(options.componentDataType)
				{
					case FLOAT:
						ret =  GL3.GL_FLOAT;
						break;
					case UNSIGNED_BYTE:
						ret =  GL3.GL_UNSIGNED_BYTE;
						break;
					case HALF_FLOAT:
						ret =  GL3.GL_HALF_FLOAT;
						break;
					case UNSIGNED_INT:
						ret =  GL3.GL_UNSIGNED_INT;
						break;
					case UNSIGNED_SHORT:
						ret =  GL3.GL_UNSIGNED_SHORT;
						break;
					// INT_24_8 becomes the packed GL_UNSIGNED_INT_24_8 type that
					// getTextureInternalFormat pairs with DEPTH24_STENCIL8.
					case INT_24_8:
						ret =  GL3.GL_UNSIGNED_INT_24_8;
						break;
					case INT:
						ret =  GL3.GL_INT;
						break;
					case SHORT:
						ret =  GL3.GL_SHORT;
						break;
					
					default: 
						Node.logError("RenderBuffer","Component data type not available on OpenGL 3.0 : " + options.componentDataType.toString());
				}
				break;
			
			case Node.NODE_ANDROID_GLES30:
				
				switch(options.componentDataType)
				{
					case FLOAT:
						ret =  GLES30.GL_FLOAT;
						break;
					case UNSIGNED_BYTE:
						ret =  GLES30.GL_UNSIGNED_BYTE;
						break;
					case HALF_FLOAT:
						ret =  GLES30.GL_HALF_FLOAT;
						break;
					case UNSIGNED_INT:
						ret =  GLES30.GL_UNSIGNED_INT;
						break;
					case UNSIGNED_SHORT:
						ret =  GLES30.GL_UNSIGNED_SHORT;
						break;
					case INT_24_8:
						ret =  GLES30.GL_UNSIGNED_INT_24_8;
						break;
					case INT:
						ret =  GLES30.GL_INT;
						break;
					case SHORT:
						ret =  GLES30.GL_SHORT;
						break;
					
					default: 
						Node.logError("RenderBuffer","Component data type not available on OpenGL 3.0 : " + options.componentDataType.toString());
				}
				break;
			
		}

		return ret;
	}
	
	/**
	 * Uses the same GLES20 constants on every back end. With no default, an enum value not listed
	 * returns -1, and a null filter throws NullPointerException from the switch.
	 */
	private int getTextureFilter(RenderBufferOptions.TEXTURE_FILTER_TYPE filter)
	{
		int ret = -1;
		
		switch (filter)
		{
			case NEAREST:
				ret = GLES20.GL_NEAREST;
				break;
			case LINEAR:
				ret = GLES20.GL_LINEAR;
				break;
			case MIP_LINEAR_LINEAR:
				ret = GLES20.GL_LINEAR_MIPMAP_LINEAR;
				break;
			case MIP_NEAREAST_NEAREST:
				ret = GLES20.GL_NEAREST_MIPMAP_NEAREST;
				break;
			case MIP_NEAREAST_LINEAR:
				ret = GLES20.GL_NEAREST_MIPMAP_LINEAR;
				break;
			case MIP_LINEAR_NEAREST:
				ret = GLES20.GL_LINEAR_MIPMAP_NEAREST;
				break;
		}
		
		return ret;
	}
	
	/**
	 * Maps options.textureFormat to the GL pixel format for glTexImage2D. Only the two ES2 tables
	 * log an unsupported value. The GL3 and Android GLES30 tables have no default and return -1
	 * silently. DEPTH_STENCIL, STENCIL_INDEX and RGBA_INTEGER appear only in those two tables.
	 */
	private int getTextureFormat(RenderBufferOptions options)
	{
		int ret = -1;
		
		switch(Node.glVersion)
		{
			case Node.NODE_ANDROID_GLES20:
				
				switch (options.textureFormat)
				{
					case RGB:
						ret = GLES20.GL_RGB;
						break;
					case RGBA:
						ret = GLES20.GL_RGBA;
						break;
					case DEPTH_COMPONENT:
						ret = GLES20.GL_DEPTH_COMPONENT;
						break;
					case LUMINANCE_ALPHA:
						ret = GLES20.GL_LUMINANCE_ALPHA;
						break;
					case LUMINANCE:
						ret = GLES20.GL_LUMINANCE;
						break;
					case ALPHA:	
						ret = GLES20.GL_ALPHA;
						break;
					
					default:
						Node.logError("RenderBuffer","Format for storage not available on OpenGL ES 2.0 : " + options.textureFormat.toString());
				}
				break;
			
			case Node.NODE_DESKTOP_GLES20:
				
				switch (options.textureFormat)
				{
					case RGB:
						ret = GLES30.GL_RGB;
						break;
					case RGBA:
						ret = GLES30.GL_RGBA;
						break;
					case DEPTH_COMPONENT:
						ret = GLES30.GL_DEPTH_COMPONENT;
						break;
					case LUMINANCE_ALPHA:
						ret = GLES30.GL_LUMINANCE_ALPHA;
						break;
					case LUMINANCE:
						ret = GLES30.GL_LUMINANCE;
						break;
					case ALPHA:	
						ret = GLES30.GL_ALPHA;
						break;
					
					default:
						Node.logError("RenderBuffer","Format for storage not available on OpenGL ES 2.0 : " + options.textureFormat.toString());
				}
				break;
			case Node.NODE_DESKTOP_GL3:
				
				switch (options.textureFormat)
				{
					case RGB:
						ret = GL3.GL_RGB;
						break;
					case RGBA:
						ret = GL3.GL_RGBA;
						break;
					case DEPTH_COMPONENT:
						ret = GL3.GL_DEPTH_COMPONENT;
						break;
					case DEPTH_STENCIL:
						ret = GL3.GL_DEPTH_STENCIL;
						break;
					case STENCIL_INDEX:
						ret = GL3.GL_STENCIL_INDEX;
						break;
					case RGBA_INTEGER:
						ret = GL3.GL_RGBA_INTEGER;
						break;	
					case LUMINANCE_ALPHA:
						ret = GL3.GL_LUMINANCE_ALPHA;
						break;
					case LUMINANCE:
						ret = GL3.GL_LUMINANCE;
						break;
					case ALPHA:	
						ret = GL3.GL_ALPHA;
						break;
					
				}
				break;
			
			case Node.NODE_ANDROID_GLES30:
				
				// The Android GLES30 path takes JOGL GL3 constants. Only their numeric values
				// reach the GLES30 call.
				switch (options.textureFormat)
				{
					case RGB:
						ret = GL3.GL_RGB;
						break;
					case RGBA:
						ret = GL3.GL_RGBA;
						break;
					case DEPTH_COMPONENT:
						ret = GL3.GL_DEPTH_COMPONENT;
						break;
					case DEPTH_STENCIL:
						ret = GL3.GL_DEPTH_STENCIL;
						break;
					case STENCIL_INDEX:
						ret = GL3.GL_STENCIL_INDEX;
						break;
					case RGBA_INTEGER:
						ret = GL3.GL_RGBA_INTEGER;
						break;	
					case LUMINANCE_ALPHA:
						ret = GL3.GL_LUMINANCE_ALPHA;
						break;
					case LUMINANCE:
						ret = GL3.GL_LUMINANCE;
						break;
					case ALPHA:	
						ret = GL3.GL_ALPHA;
						break;
					
				}
				break;
			
		}
		
		return ret;
	}
	
	/**
	 * Returns the sized GL internal format for options.internalFormat. As a side effect it
	 * overwrites options.textureFormat and options.componentDataType with a matching pair,
	 * discarding whatever the caller set. initialise relies on this call coming before the other
	 * two lookups. An unsupported format logs and returns -1 without touching the options.
	 */
	private int getTextureInternalFormat(RenderBufferOptions options)
	{
		int ret = -1;
		
		switch(Node.glVersion)
		{	
			case Node.NODE_ANDROID_GLES20:
				switch (options.internalFormat)
				{
					case RGB:
						ret = GLES20.GL_RGB;
						options.textureFormat = RenderBufferOptions.FORMAT.RGB;
						options.componentDataType = RenderBufferOptions.DATA_TYPE.UNSIGNED_BYTE;
						break;
					case RGBA4:
						ret = GLES20.GL_RGBA4;
						options.textureFormat = RenderBufferOptions.FORMAT.RGBA;
						options.componentDataType = RenderBufferOptions.DATA_TYPE.UNSIGNED_BYTE;
						break;
					case RGB565:
						ret = GLES20.GL_RGB565;
						options.textureFormat = RenderBufferOptions.FORMAT.RGB;
						options.componentDataType = RenderBufferOptions.DATA_TYPE.UNSIGNED_BYTE;
						break;
					case RGB5_A1:
						ret = GLES20.GL_RGB5_A1;
						options.textureFormat = RenderBufferOptions.FORMAT.RGBA;
						options.componentDataType = RenderBufferOptions.DATA_TYPE.UNSIGNED_BYTE;
						break;
					// DEPTH16's data type differs by back end: FLOAT on both ES2 paths,
					// UNSIGNED_INT on desktop GL3, and UNSIGNED_SHORT on Android GLES30.
					case DEPTH16:
						ret = GLES20.GL_DEPTH_COMPONENT16;
						options.textureFormat = RenderBufferOptions.FORMAT.DEPTH_COMPONENT;
						options.componentDataType = RenderBufferOptions.DATA_TYPE.FLOAT;
						break;
					// On the ES2 paths stencil writes neither field, so format and type keep their
					// earlier values. In texture mode those values decide the glTexImage2D
					// arguments.
					case STENCIL_INDEX8:
						ret = GLES20.GL_STENCIL_INDEX8;
						break;
					case RGBA:
						ret = GLES20.GL_RGBA;
						options.textureFormat = RenderBufferOptions.FORMAT.RGBA;
						options.componentDataType = RenderBufferOptions.DATA_TYPE.UNSIGNED_BYTE;
						break;
						
					
					default:
						Node.logError("RenderBuffer","Format for intenral storage not available on OpenGL ES 2.0 : " + options.internalFormat.toString());
				}
				break;
			case Node.NODE_DESKTOP_GLES20:
				switch (options.internalFormat)
				{
					case RGB:
						ret = GLES30.GL_RGB;
						options.textureFormat = RenderBufferOptions.FORMAT.RGB;
						options.componentDataType = RenderBufferOptions.DATA_TYPE.UNSIGNED_BYTE;
						break;
					case RGBA4:
						ret = GLES30.GL_RGBA4;
						options.textureFormat = RenderBufferOptions.FORMAT.RGBA;
						options.componentDataType = RenderBufferOptions.DATA_TYPE.UNSIGNED_BYTE;
						break;
					case RGB565:
						ret = GLES30.GL_RGB565;
						options.textureFormat = RenderBufferOptions.FORMAT.RGB;
						options.componentDataType = RenderBufferOptions.DATA_TYPE.UNSIGNED_BYTE;
						break;
					case RGB5_A1:
						ret = GLES30.GL_RGB5_A1;
						options.textureFormat = RenderBufferOptions.FORMAT.RGBA;
						options.componentDataType = RenderBufferOptions.DATA_TYPE.UNSIGNED_BYTE;
						break;
					case DEPTH16:
						ret = GLES30.GL_DEPTH_COMPONENT16;
						options.textureFormat = RenderBufferOptions.FORMAT.DEPTH_COMPONENT;
						options.componentDataType = RenderBufferOptions.DATA_TYPE.FLOAT;
						break;
					case STENCIL_INDEX8:
						ret = GLES30.GL_STENCIL_INDEX8;
						break;
					case RGBA:
						ret = GLES30.GL_RGBA;
						options.textureFormat = RenderBufferOptions.FORMAT.RGBA;
						options.componentDataType = RenderBufferOptions.DATA_TYPE.UNSIGNED_BYTE;
						break;
						
					
					default:
						Node.logError("RenderBuffer","Format for intenral storage not available on OpenGL ES 2.0 : " + options.internalFormat.toString());
				}
				break;
			// The GL3 table adds float, integer and depth-stencil formats that the ES2 tables send
			// to the error branch.
			case Node.NODE_DESKTOP_GL3:
				switch (options.internalFormat)
				{
					case RGB:
						ret = GL3.GL_RGB;
						options.textureFormat = RenderBufferOptions.FORMAT.RGB;
						options.componentDataType = RenderBufferOptions.DATA_TYPE.UNSIGNED_BYTE;
						break;
					case RGBA4:
						ret = GL3.GL_RGBA4;
						options.textureFormat = RenderBufferOptions.FORMAT.RGBA;
						options.componentDataType = RenderBufferOptions.DATA_TYPE.UNSIGNED_BYTE;
						break;
					case RGB565:
						ret = GL3.GL_RGB565;
						options.textureFormat = RenderBufferOptions.FORMAT.RGB;
						options.componentDataType = RenderBufferOptions.DATA_TYPE.UNSIGNED_BYTE;
						break;
					case RGB5_A1:
						ret = GL3.GL_RGB5_A1;
						options.textureFormat = RenderBufferOptions.FORMAT.RGBA;
						options.componentDataType = RenderBufferOptions.DATA_TYPE.UNSIGNED_BYTE;
						break;
					case DEPTH16:
						ret = GL3.GL_DEPTH_COMPONENT16;
						options.textureFormat = RenderBufferOptions.FORMAT.DEPTH_COMPONENT;
						options.componentDataType = RenderBufferOptions.DATA_TYPE.UNSIGNED_INT;
						break;
					case STENCIL_INDEX8:
						ret = GL3.GL_STENCIL_INDEX8;
						options.textureFormat = RenderBufferOptions.FORMAT.STENCIL_INDEX;
						options.componentDataType = RenderBufferOptions.DATA_TYPE.UNSIGNED_BYTE;
						break;
					case RGBA:
						ret = GL3.GL_RGBA;
						options.textureFormat = RenderBufferOptions.FORMAT.RGBA;
						options.componentDataType = RenderBufferOptions.DATA_TYPE.UNSIGNED_BYTE;
						break;
						
					case RGBA32F:
						ret = GL3.GL_RGBA32F;
						options.textureFormat = RenderBufferOptions.FORMAT.RGBA;
						options.componentDataType = RenderBufferOptions.DATA_TYPE.FLOAT;
						break;
					case RGBA16F:
						ret = GL3.GL_RGBA16F;
						options.textureFormat = RenderBufferOptions.FORMAT.RGBA;
						options.componentDataType = RenderBufferOptions.DATA_TYPE.HALF_FLOAT;
						break;
					// DEPTH24 and DEPTH32 are typed FLOAT here. Android GLES30 types DEPTH24 as
					// UNSIGNED_INT instead.
					case DEPTH24:
						ret = GL3.GL_DEPTH_COMPONENT24;
						options.textureFormat = RenderBufferOptions.FORMAT.DEPTH_COMPONENT;
						options.componentDataType = RenderBufferOptions.DATA_TYPE.FLOAT;
						break;
					case DEPTH24_STENCIL8:
						ret = GL3.GL_DEPTH24_STENCIL8;
						options.textureFormat = RenderBufferOptions.FORMAT.DEPTH_STENCIL;
						options.componentDataType = RenderBufferOptions.DATA_TYPE.INT_24_8;
						break;
					// Desktop maps DEPTH32 to GL_DEPTH_COMPONENT32. Android GLES30 maps the same
					// option to GL_DEPTH_COMPONENT32F.
					case DEPTH32:
						ret = GL3.GL_DEPTH_COMPONENT32;
						options.textureFormat = RenderBufferOptions.FORMAT.DEPTH_COMPONENT;
						options.componentDataType = RenderBufferOptions.DATA_TYPE.FLOAT;
						break;
					// The integer formats pair with RGBA_INTEGER, and the type follows component
					// width and sign. For example, RGBA16UI sets UNSIGNED_SHORT, which
					// getComponentDataType then turns into GL_UNSIGNED_SHORT.
					case RGBA16I:
						ret = GL3.GL_RGBA16I;
						options.textureFormat = RenderBufferOptions.FORMAT.RGBA_INTEGER;
						options.componentDataType = RenderBufferOptions.DATA_TYPE.SHORT;
						break;
					case RGBA32I:
						ret = GL3.GL_RGBA32I;
						options.textureFormat = RenderBufferOptions.FORMAT.RGBA_INTEGER;
						options.componentDataType = RenderBufferOptions.DATA_TYPE.INT;
						break;
					case RGBA32UI:
						ret = GL3.GL_RGBA32UI;
						options.textureFormat = RenderBufferOptions.FORMAT.RGBA_INTEGER;
						options.componentDataType = RenderBufferOptions.DATA_TYPE.UNSIGNED_INT;
						break;
					case RGBA16UI:
						ret = GL3.GL_RGBA16UI;
						options.textureFormat = RenderBufferOptions.FORMAT.RGBA_INTEGER;
						options.componentDataType = RenderBufferOptions.DATA_TYPE.UNSIGNED_SHORT;
						break;
					default:
						Node.logError("RenderBuffer","Format for intenral storage not available on OpenGL 3.0 : " + options.internalFormat.toString());
				}
				break;
			case Node.NODE_ANDROID_GLES30:
				switch (options.internalFormat)
				{
					case RGB:
						ret = GL3.GL_RGB;
						options.textureFormat = RenderBufferOptions.FORMAT.RGB;
						options.componentDataType = RenderBufferOptions.DATA_TYPE.UNSIGNED_BYTE;
						break;
					case RGBA4:
						ret = GL3.GL_RGBA4;
						options.textureFormat = RenderBufferOptions.FORMAT.RGBA;
						options.componentDataType = RenderBufferOptions.DATA_TYPE.UNSIGNED_BYTE;
						break;
					case RGB565:
						ret = GL3.GL_RGB565;
						options.textureFormat = RenderBufferOptions.FORMAT.RGB;
						options.componentDataType = RenderBufferOptions.DATA_TYPE.UNSIGNED_BYTE;
						break;
					case RGB5_A1:
						ret = GL3.GL_RGB5_A1;
						options.textureFormat = RenderBufferOptions.FORMAT.RGBA;
						options.componentDataType = RenderBufferOptions.DATA_TYPE.UNSIGNED_BYTE;
						break;
					case DEPTH16:
						ret = GL3.GL_DEPTH_COMPONENT16;
						options.textureFormat = RenderBufferOptions.FORMAT.DEPTH_COMPONENT;
						options.componentDataType = RenderBufferOptions.DATA_TYPE.UNSIGNED_SHORT;
						break;
					case STENCIL_INDEX8:
						ret = GL3.GL_STENCIL_INDEX8;
						options.textureFormat = RenderBufferOptions.FORMAT.STENCIL_INDEX;
						options.componentDataType = RenderBufferOptions.DATA_TYPE.UNSIGNED_BYTE;
						break;
					case RGBA:
						ret = GL3.GL_RGBA;
						options.textureFormat = RenderBufferOptions.FORMAT.RGBA;
						options.componentDataType = RenderBufferOptions.DATA_TYPE.UNSIGNED_BYTE;
						break;
						
					case RGBA32F:
						ret = GL3.GL_RGBA32F;
						options.textureFormat = RenderBufferOptions.FORMAT.RGBA;
						options.componentDataType = RenderBufferOptions.DATA_TYPE.FLOAT;
						break;
					case RGBA16F:
						ret = GL3.GL_RGBA16F;
						options.textureFormat = RenderBufferOptions.FORMAT.RGBA;
						options.componentDataType = RenderBufferOptions.DATA_TYPE.HALF_FLOAT;
						break;
					case DEPTH24:
						ret = GL3.GL_DEPTH_COMPONENT24;
						options.textureFormat = RenderBufferOptions.FORMAT.DEPTH_COMPONENT;
						options.componentDataType = RenderBufferOptions.DATA_TYPE.UNSIGNED_INT;
						break;
					case DEPTH24_STENCIL8:
						ret = GL3.GL_DEPTH24_STENCIL8;
						options.textureFormat = RenderBufferOptions.FORMAT.DEPTH_STENCIL;
						options.componentDataType = RenderBufferOptions.DATA_TYPE.INT_24_8;
						break;
					case DEPTH32:
						ret = GL3.GL_DEPTH_COMPONENT32F;
						options.textureFormat = RenderBufferOptions.FORMAT.DEPTH_COMPONENT;
						options.componentDataType = RenderBufferOptions.DATA_TYPE.FLOAT;
						break;
					case RGBA16I:
						ret = GL3.GL_RGBA16I;
						options.textureFormat = RenderBufferOptions.FORMAT.RGBA_INTEGER;
						options.componentDataType = RenderBufferOptions.DATA_TYPE.SHORT;
						break;
					case RGBA32I:
						ret = GL3.GL_RGBA32I;
						options.textureFormat = RenderBufferOptions.FORMAT.RGBA_INTEGER;
						options.componentDataType = RenderBufferOptions.DATA_TYPE.INT;
						break;
					case RGBA32UI:
						ret = GL3.GL_RGBA32UI;
						options.textureFormat = RenderBufferOptions.FORMAT.RGBA_INTEGER;
						options.componentDataType = RenderBufferOptions.DATA_TYPE.UNSIGNED_INT;
						break;
					case RGBA16UI:
						ret = GL3.GL_RGBA16UI;
						options.textureFormat = RenderBufferOptions.FORMAT.RGBA_INTEGER;
						options.componentDataType = RenderBufferOptions.DATA_TYPE.UNSIGNED_SHORT;
						break;
					default:
						Node.logError("RenderBuffer","Format for intenral storage not available on OpenGL 3.0 : " + options.internalFormat.toString());
				}
				break;
		}
		// initialise passes this value straight into its GL call without checking for -1.
		return ret;
	}
}
