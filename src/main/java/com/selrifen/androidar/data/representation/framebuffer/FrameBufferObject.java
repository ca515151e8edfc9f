/*
 * Wraps one OpenGL framebuffer object and drives it through whichever of four GL bindings
 * Node.glVersion selects: the Android GLES20 or GLES30 static calls, or a desktop JOGL context
 * cast to GL3 or GL2ES2. The expected sequence is genFrameBuffer to get a name into fboID, then
 * attachments made either with bindAndAttachRenderBuffer, which binds and unbinds around the
 * attach, or with attachRenderBuffer after bind; initialise can re-check completeness later, and
 * destroy deletes the name. Each attach ends with checkForFBOError, which logs through
 * Node.logError and latches failedToGenerate when the bound framebuffer is incomplete. Attached
 * buffers are recorded in attachedRenderBuffers, and each buffer is tagged with its point through
 * currentAttachment. Every GL call must run while the context Node uses is current, and a
 * glVersion matching none of the four cases skips all GL work.
 */
package com.selrifen.androidar.data.representation.framebuffer;

import android.opengl.GLES20;
import android.opengl.GLES30;

import com.selrifen.androidar.data.representation.graph.Node;
import com.selrifen.androidar.data.representation.model.Renderable;

import java.util.ArrayList;

import javax.media.opengl.GL2ES2;
import javax.media.opengl.GL3;

/**
 * Represents a framebuffer object for OpenGL
 */
public class FrameBufferObject extends Renderable
{
	/**
	 * Names the framebuffer attachment points a RenderBuffer can be attached at. Both attach
	 * methods translate each constant into the matching GL attachment value for each backend.
	 * Which constants are accepted depends on Node.glVersion, and NONE is never translated, so
	 * passing it logs an error instead of attaching anything.
	 */
	public static enum RENDERBUFFER_ATTACHMENT
	{
		/**
		 * COLOR0 to COLOR15 map one to one onto GL_COLOR_ATTACHMENT0 to GL_COLOR_ATTACHMENT15
		 * under GL3 and GLES30. The GLES20 and GL2ES2 paths accept only COLOR0, DEPTH and
		 * STENCIL_ATTACHMENT, so on those paths COLOR1 or DEPTH_STENCIL fall to the default branch
		 * and are reported as unsupported.
		 */
		COLOR0, COLOR1, COLOR2, COLOR3, COLOR4, COLOR5, COLOR6, COLOR7, COLOR8, COLOR9, COLOR10, COLOR11, COLOR12, COLOR13, COLOR14, COLOR15, DEPTH, STENCIL_ATTACHMENT, DEPTH_STENCIL, NONE
	}

	/**
	 * This is a single-element array because glGenFramebuffers and glDeleteFramebuffers on every
	 * backend pass names through an int array plus an offset; element 0 holds the GL name. It
	 * stays 0 until genFrameBuffer runs, and 0 is the name GL uses for the default framebuffer, so
	 * binding before generation targets the default framebuffer rather than an offscreen one.
	 */
	private int[] fboID;
	boolean frameBuf = false;
	private boolean initialised;
	/**
	 * checkForFBOError sets this to true whenever the bound framebuffer reports any status other
	 * than complete. The field is private and no method in this class sets it back to false, so
	 * one failed check stays recorded for the life of the object.
	 */
	private boolean failedToGenerate;

	/**
	 * Every RenderBuffer passed to either attach method is appended here. This happens even when
	 * the attachment point was rejected and only logged, and even when glVersion matched no
	 * backend. Nothing checks for duplicates: attaching the same buffer twice stores it twice, and
	 * attaching a second buffer to an occupied point keeps both entries while GL holds only the
	 * newer one at that point.
	 */
	private ArrayList<RenderBuffer> attachedRenderBuffers;
	
	/**
	 * Creates a new framebuffer object
	 */
	public FrameBufferObject()
	{
		// Only Java storage is allocated here and no GL call is made, so the object can be built
		// before a context exists; genFrameBuffer must run later with the context current.
		fboID = new int[1];
		this.initialised = false;
		this.failedToGenerate = false;
		attachedRenderBuffers = new ArrayList<RenderBuffer>();
	}

	/**
	 * Returns the name written by genFrameBuffer, or 0 if it has not been called. Callers should
	 * not mistake 0 for a generated object, because 0 denotes the default framebuffer.
	 */
	public int getFBOID()
	{
		return this.fboID[0];
	}

	/**
	 * Deletes the framebuffer name for the active backend. fboID[0] keeps its old value
	 * afterwards, so getFBOID still returns the deleted name. The attached renderbuffers and
	 * textures are not deleted and attachedRenderBuffers is left as it is, so their owners must
	 * release them separately. GL ignores deleting name 0, so calling this before genFrameBuffer
	 * does nothing.
	 */
	public void destroy()
	{
		switch (Node.glVersion)
		{
			case Node.NODE_ANDROID_GLES20: // Android OpenGL ES 2.0
			{
				GLES20.glDeleteFramebuffers(1, this.fboID, 0);
				break;
			}
			case Node.NODE_ANDROID_GLES30: // Android OpenGL ES 3.0
			{
				GLES30.glDeleteFramebuffers(1, this.fboID, 0);
				break;
			}
			case Node.NODE_DESKTOP_GL3: // desktop OpenGL 3
			{
				// The desktop branches fetch the JOGL context from Node and cast it to the profile
				// that glVersion claims. If the context does not implement that interface, the
				// cast throws ClassCastException.
				GL3 gl3 = (GL3) Node.getDesktopGLContext();
				gl3.glDeleteFramebuffers(1, this.fboID, 0);				
				break;
			}
			case Node.NODE_DESKTOP_GLES20: // desktop GL2ES2
			{
				GL2ES2 gles2 = (GL2ES2) Node.getDesktopGLContext();
				gles2.glDeleteFramebuffers(1, this.fboID, 0);
				break;
			}
			// Any other glVersion skips the deletion without logging, so the name stays allocated
			// in GL.
			default:
				break;
		}
	}

	/**
	 * These are the log texts for the four incomplete statuses that checkForFBOError recognises by
	 * name. Each backend's switch maps its own status constants onto these same strings.
	 */
	private static final String FRAMEBUFFER_INCOMPLETE_ATTACHMENT = "Not all framebuffer attachment points are framebuffer \n"
			+ "attachment complete. This means that at least one\n"
			+ "attachment point with a renderbuffer or texture \n"
			+ "attached has its attached object no longer in existence\n"
			+ "or has an attached image with a width or height of \n"
			+ "zero, or the color attachment point has a \n"
			+ "non-color-renderable image attached, or the\n"
			+ "depth attachment point has a non-depth-renderable\n"
			+ "image attached, or the stencil attachment point has a\n"
			+ "non-stencil-renderable image attached. \n";
	
	private static final String FRAMEBUFFER_INCOMPLETE_DIMENSIONS =  "Not all attached images have the same width and height.";

	private static final String FRAMEBUFFER_INCOMPLETE_MISSING_ATTACHMENT = "No images are attached to the framebuffer.";
	
	private static final String FRAMEBUFFER_UNSUPPORTED = "The combination of internal formats of the attached images violates an implementation-dependent set of restrictions.";
	
	/**
	 * Queries the completeness of whichever framebuffer is currently bound to GL_FRAMEBUFFER,
	 * which is not necessarily this one, so fboID must be bound first. attachRenderBuffer relies
	 * on the caller having bound it, while initialise and bindAndAttachRenderBuffer bind it
	 * themselves. A complete status returns with no side effect. Any other status logs one message
	 * under the tag FrameBufferObject and sets failedToGenerate. No exception is thrown, so
	 * failure shows only in the log and in that flag.
	 */
	public void checkForFBOError()
	{		
		int error;
		int returnValue;
		// Each backend branch repeats the same steps with its own constants: read the status,
		// compare it with complete, map it to a message, then latch the flag.
		switch(Node.glVersion)
		{
			case Node.NODE_ANDROID_GLES20:
				// Under GLES20, GL_FRAMEBUFFER is the only framebuffer binding point, so this
				// check covers the framebuffer used for both reading and drawing.
				returnValue = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
				error = returnValue;
				// Example: a framebuffer with nothing attached returns
				// GL_FRAMEBUFFER_INCOMPLETE_MISSING_ATTACHMENT. That value fails this test,
				// matches the third case below, logs "No images are attached to the framebuffer."
				// and then latches failedToGenerate.
				if (error != GLES20.GL_FRAMEBUFFER_COMPLETE)
				{					
					switch(error)
					{
						case GLES20.GL_FRAMEBUFFER_INCOMPLETE_ATTACHMENT:
							Node.logError("FrameBufferObject", FRAMEBUFFER_INCOMPLETE_ATTACHMENT);
							break;
						case GLES20.GL_FRAMEBUFFER_INCOMPLETE_DIMENSIONS:
							Node.logError("FrameBufferObject", FRAMEBUFFER_INCOMPLETE_DIMENSIONS);
							break;
						case GLES20.GL_FRAMEBUFFER_INCOMPLETE_MISSING_ATTACHMENT:
							Node.logError("FrameBufferObject", FRAMEBUFFER_INCOMPLETE_MISSING_ATTACHMENT);
							break;
						case GLES20.GL_FRAMEBUFFER_UNSUPPORTED:
							Node.logError("FrameBufferObject", FRAMEBUFFER_UNSUPPORTED);
							break;
						// Statuses outside the four named ones get a generic message. This
						// includes 0, which glCheckFramebufferStatus returns when the query itself
						// raises a GL error. The flag is still set below.
						default:
							Node.logError("FrameBufferObject", "Unknown error with frame buffer status\n");
							break;
					}
										
					// The flag is set after the inner switch, so every status that is not
					// complete, named or unknown, marks the object as failed.
					this.failedToGenerate = true;

				}				
				break;
			case Node.NODE_ANDROID_GLES30:
				// GLES30 treats GL_FRAMEBUFFER here as the draw target, so this checks the
				// framebuffer bound for drawing, which is the target bind() sets on this backend.
				returnValue = GLES30.glCheckFramebufferStatus(GLES30.GL_FRAMEBUFFER);
				error = returnValue;
				if (error != GLES30.GL_FRAMEBUFFER_COMPLETE)
				{					
					switch(error)
					{
						case GLES30.GL_FRAMEBUFFER_INCOMPLETE_ATTACHMENT:
							Node.logError("FrameBufferObject", FRAMEBUFFER_INCOMPLETE_ATTACHMENT);
							break;
						case GLES30.GL_FRAMEBUFFER_INCOMPLETE_DIMENSIONS:
							Node.logError("FrameBufferObject", FRAMEBUFFER_INCOMPLETE_DIMENSIONS);
							break;
						case GLES30.GL_FRAMEBUFFER_INCOMPLETE_MISSING_ATTACHMENT:
							Node.logError("FrameBufferObject", FRAMEBUFFER_INCOMPLETE_MISSING_ATTACHMENT);
							break;
						case GLES30.GL_FRAMEBUFFER_UNSUPPORTED:
							Node.logError("FrameBufferObject", FRAMEBUFFER_UNSUPPORTED);
							break;
						default:
							Node.logError("FrameBufferObject", "Unknown error with frame buffer status\n");
							break;
					}
										
					this.failedToGenerate = true;

				}				
				break;
			case Node.NODE_DESKTOP_GL3:
				// The desktop context is fetched from Node on each call, so this class keeps no
				// reference to a GL object between calls.
				GL3 gl3 = (GL3) Node.getDesktopGLContext();
				returnValue = gl3.glCheckFramebufferStatus(GL3.GL_FRAMEBUFFER);
				error = returnValue;
				
				// GL3 statuses such as incomplete draw buffer, incomplete read buffer or
				// incomplete multisample are not among the four cases below, so they reach the
				// generic default message.
				if (error != GL3.GL_FRAMEBUFFER_COMPLETE)
				{					
					switch(error)
					{
						case GL3.GL_FRAMEBUFFER_INCOMPLETE_ATTACHMENT:
							Node.logError("FrameBufferObject", FRAMEBUFFER_INCOMPLETE_ATTACHMENT);
							break;
						case GL3.GL_FRAMEBUFFER_INCOMPLETE_DIMENSIONS:
							Node.logError("FrameBufferObject", FRAMEBUFFER_INCOMPLETE_DIMENSIONS);
							break;
						case GL3.GL_FRAMEBUFFER_INCOMPLETE_MISSING_ATTACHMENT:
							Node.logError("FrameBufferObject", FRAMEBUFFER_INCOMPLETE_MISSING_ATTACHMENT);
							break;
						case GL3.GL_FRAMEBUFFER_UNSUPPORTED:
							Node.logError("FrameBufferObject", FRAMEBUFFER_UNSUPPORTED);
							break;
						default:
							Node.logError("FrameBufferObject", "Unknown error with frame buffer status\n");
							break;
					}
										
					this.failedToGenerate = true;

				}	
				break;
			case Node.NODE_DESKTOP_GLES20:
				// Same mapping as the other branches, but using the GL2ES2 constants on the
				// desktop context.
				GL2ES2 gles2 = (GL2ES2) Node.getDesktopGLContext();
				returnValue = gles2.glCheckFramebufferStatus(GL2ES2.GL_FRAMEBUFFER);
				error = returnValue;
				
				if (error != GL2ES2.GL_FRAMEBUFFER_COMPLETE)
				{					
					switch(error)
					{
						case GL2ES2.GL_FRAMEBUFFER_INCOMPLETE_ATTACHMENT:
							Node.logError("FrameBufferObject", FRAMEBUFFER_INCOMPLETE_ATTACHMENT);
							break;
						case GL2ES2.GL_FRAMEBUFFER_INCOMPLETE_DIMENSIONS:
							Node.logError("FrameBufferObject", FRAMEBUFFER_INCOMPLETE_DIMENSIONS);
							break;
						case GL2ES2.GL_FRAMEBUFFER_INCOMPLETE_MISSING_ATTACHMENT:
							Node.logError("FrameBufferObject", FRAMEBUFFER_INCOMPLETE_MISSING_ATTACHMENT);
							break;
						case GL2ES2.GL_FRAMEBUFFER_UNSUPPORTED:
							Node.logError("FrameBufferObject", FRAMEBUFFER_UNSUPPORTED);
							break;
						default:
							Node.logError("FrameBufferObject", "Unknown error with frame buffer status\n");
							break;
					}
										
					this.failedToGenerate = true;

				}	
				break;
			// With an unrecognised glVersion, no status is read and failedToGenerate is left as it
			// was.
			default:
				break;		
		}
		return;
	}

	/**
	 * Asks the active backend for one new framebuffer name and stores it in fboID[0]. Generating
	 * only reserves the name; GL creates the object on its first bind, and the object starts with
	 * no attachments, so it is incomplete until buffers are attached. Calling this a second time
	 * overwrites fboID[0] without deleting the first name, and destroy acts only on the name
	 * currently stored.
	 */
	public void genFrameBuffer()
	{
		// This switch has no default, so an unknown glVersion leaves fboID[0] at 0 and later binds
		// act on the default framebuffer.
		switch (Node.glVersion)
		{		
			case Node.NODE_ANDROID_GLES20:
				GLES20.glGenFramebuffers(1, fboID, 0);
				break;
			case Node.NODE_ANDROID_GLES30:
				GLES30.glGenFramebuffers(1, fboID, 0);
				break;
			case Node.NODE_DESKTOP_GL3:
				GL3 gl3 = (GL3) Node.getDesktopGLContext();
				gl3.glGenFramebuffers(1, fboID, 0);
				break;
			case Node.NODE_DESKTOP_GLES20:
				GL2ES2 gles2 = (GL2ES2) Node.getDesktopGLContext();
				gles2.glGenFramebuffers(1, fboID, 0);
				break;
		}
		
		
	}

	/**
	 * Makes this object the target for later draw calls. GLES20 and GL2ES2 bind GL_FRAMEBUFFER,
	 * which is their only framebuffer target. GLES30 and GL3 bind GL_DRAW_FRAMEBUFFER only, so on
	 * those backends reads such as glReadPixels still come from whatever framebuffer is bound for
	 * reading. The binding is context-wide state and stays until unbind, initialise or
	 * bindAndAttachRenderBuffer replaces it.
	 */
	public void bind()
	{
		switch (Node.glVersion)
		{		
			case Node.NODE_ANDROID_GLES20:
				GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER,  fboID[0]);
				break;
			case Node.NODE_ANDROID_GLES30:
				// This binds the draw target only. attachRenderBuffer and checkForFBOError use
				// GL_FRAMEBUFFER, which on this backend also means the draw target, so after this
				// call they act on this object.
				GLES30.glBindFramebuffer(GLES30.GL_DRAW_FRAMEBUFFER,  fboID[0]);
				break;
			case Node.NODE_DESKTOP_GL3:
				GL3 gl3 = (GL3) Node.getDesktopGLContext();
				gl3.glBindFramebuffer(GL3.GL_DRAW_FRAMEBUFFER,  fboID[0]);
				break;
			case Node.NODE_DESKTOP_GLES20:
				GL2ES2 gles2 = (GL2ES2) Node.getDesktopGLContext();
				gles2.glBindFramebuffer(GL2ES2.GL_FRAMEBUFFER,  fboID[0]);
				break;
		}
	}
	
	/**
	 * Restores the default framebuffer, name 0, on the same target bind() used for each backend.
	 * On GLES30 and GL3 only the draw binding is reset, and any read framebuffer binding is left
	 * alone.
	 */
	public void unbind()
	{
		switch (Node.glVersion)
		{
		
			case Node.NODE_ANDROID_GLES20:
				GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER,  0);
				break;
			case Node.NODE_ANDROID_GLES30:
				GLES30.glBindFramebuffer(GLES30.GL_DRAW_FRAMEBUFFER,  0);
				break;
			case Node.NODE_DESKTOP_GL3:
				GL3 gl3 = (GL3) Node.getDesktopGLContext();
				gl3.glBindFramebuffer(GL3.GL_DRAW_FRAMEBUFFER,  0);
				break;
			case Node.NODE_DESKTOP_GLES20:
				GL2ES2 gles2 = (GL2ES2) Node.getDesktopGLContext();
				gles2.glBindFramebuffer(GL2ES2.GL_FRAMEBUFFER,  0);
				break;
		}
	}
	
	/**
	 * On every backend this binds the object to GL_FRAMEBUFFER, runs checkForFBOError, then binds
	 * 0 again. On GLES30 and GL3, GL_FRAMEBUFFER covers both the read and draw targets, so the
	 * final bind to 0 clears both, including anything bind() set earlier. No attachment is made
	 * here; if this is called before any buffer is attached, the check reports a missing
	 * attachment and latches failedToGenerate.
	 */
	public void initialise()
	{
		switch (Node.glVersion)
		{
		
			case Node.NODE_ANDROID_GLES20:
				// This bind must come before checkForFBOError, which sees only the currently bound
				// framebuffer. Without it, the status of some other framebuffer would be logged
				// against this object.
				GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fboID[0]);
				checkForFBOError();
				// unbind the Frame Buffer
				GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
				break;
			case Node.NODE_ANDROID_GLES30:
				GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, fboID[0]);
				checkForFBOError();
				// unbind the Frame Buffer
				GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, 0);
				break;
			case Node.NODE_DESKTOP_GL3:
				GL3 gl3 = (GL3) Node.getDesktopGLContext();
				gl3.glBindFramebuffer(GL3.GL_FRAMEBUFFER, fboID[0]);
				checkForFBOError();
				// unbind the Frame Buffer
				gl3.glBindFramebuffer(GL3.GL_FRAMEBUFFER, 0);
				break;
			case Node.NODE_DESKTOP_GLES20:
				GL2ES2 gles2 = (GL2ES2) Node.getDesktopGLContext();
				gles2.glBindFramebuffer(GL2ES2.GL_FRAMEBUFFER, fboID[0]);
				checkForFBOError();
				// unbind the Frame Buffer
				gles2.glBindFramebuffer(GL2ES2.GL_FRAMEBUFFER, 0);
				break;
		}
	}

	/**
	 * Attaches buffer at attachTo on whatever framebuffer is currently bound to GL_FRAMEBUFFER;
	 * this method does not bind fboID itself, so call bind() first. The buffer's render options
	 * choose the form: with storeAsTexture set, its texture is attached as a 2D texture at mip
	 * level 0; otherwise its renderbuffer name is attached. A completeness check follows each
	 * backend's switch, and the framebuffer binding is unchanged on return. A null attachTo throws
	 * NullPointerException at the inner switch.
	 */
	public void attachRenderBuffer(RenderBuffer buffer, RENDERBUFFER_ATTACHMENT attachTo)
	{
		// The backend is resolved first and the attachment point second. The inner cases differ
		// only in the GL attachment constant, so adding a point means adding a case to every
		// backend that should accept it.
		switch (Node.glVersion)
		{		
			case Node.NODE_DESKTOP_GL3:
				GL3 gl3 = (GL3) Node.getDesktopGLContext();
				switch(attachTo)
				{
					case COLOR0:
						// Example: a buffer with storeAsTexture true and attachTo COLOR0 takes
						// this branch and calls glFramebufferTexture2D with GL_COLOR_ATTACHMENT0,
						// GL_TEXTURE_2D, buffer.getTextureID() and level 0. With storeAsTexture
						// false, glFramebufferRenderbuffer is called with
						// buffer.getRenderBufferID() instead. The texture target is fixed at
						// GL_TEXTURE_2D, so the buffer's texture must be a 2D texture.
						if (buffer.getRenderOptions().storeAsTexture)
						{
							gl3.glFramebufferTexture2D(GL3.GL_FRAMEBUFFER, GL3.GL_COLOR_ATTACHMENT0,  GL3.GL_TEXTURE_2D, buffer.getTextureID(), 0 );
						}
						else
						{							
							gl3.glFramebufferRenderbuffer(GL3.GL_FRAMEBUFFER, GL3.GL_COLOR_ATTACHMENT0, GL3.GL_RENDERBUFFER, buffer.getRenderBufferID());
						}
						break;
					case COLOR1:
						if (buffer.getRenderOptions().storeAsTexture)
						{
							gl3.glFramebufferTexture2D(GL3.GL_FRAMEBUFFER, GL3.GL_COLOR_ATTACHMENT1,  GL3.GL_TEXTURE_2D, buffer.getTextureID(), 0 );
						}
						else
						{							
							gl3.glFramebufferRenderbuffer(GL3.GL_FRAMEBUFFER, GL3.GL_COLOR_ATTACHMENT1, GL3.GL_RENDERBUFFER, buffer.getRenderBufferID());
						}
						break;
					case COLOR2:
						if (buffer.getRenderOptions().storeAsTexture)
						{
							gl3.glFramebufferTexture2D(GL3.GL_FRAMEBUFFER, GL3.GL_COLOR_ATTACHMENT2,  GL3.GL_TEXTURE_2D, buffer.getTextureID(), 0 );
						}
						else
						{							
							gl3.glFramebufferRenderbuffer(GL3.GL_FRAMEBUFFER, GL3.GL_COLOR_ATTACHMENT2, GL3.GL_RENDERBUFFER, buffer.getRenderBufferID());
						}
						break;
					case COLOR3:
						if (buffer.getRenderOptions().storeAsTexture)
						{
							gl3.glFramebufferTexture2D(GL3.GL_FRAMEBUFFER, GL3.GL_COLOR_ATTACHMENT3,  GL3.GL_TEXTURE_2D, buffer.getTextureID(), 0 );
						}
						else
						{							
							gl3.glFramebufferRenderbuffer(GL3.GL_FRAMEBUFFER, GL3.GL_COLOR_ATTACHMENT3, GL3.GL_RENDERBUFFER, buffer.getRenderBufferID());
						}
						break;
					case COLOR4:
						if (buffer.getRenderOptions().storeAsTexture)
						{
							gl3.glFramebufferTexture2D(GL3.GL_FRAMEBUFFER, GL3.GL_COLOR_ATTACHMENT4,  GL3.GL_TEXTURE_2D, buffer.getTextureID(), 0 );
						}
						else
						{							
							gl3.glFramebufferRenderbuffer(GL3.GL_FRAMEBUFFER, GL3.GL_COLOR_ATTACHMENT4, GL3.GL_RENDERBUFFER, buffer.getRenderBufferID());
						}
						break;
					case COLOR5:
						if (buffer.getRenderOptions().storeAsTexture)
						{
							gl3.glFramebufferTexture2D(GL3.GL_FRAMEBUFFER, GL3.GL_COLOR_ATTACHMENT5,  GL3.GL_TEXTURE_2D, buffer.getTextureID(), 0 );
						}
						else
						{							
							gl3.glFramebufferRenderbuffer(GL3.GL_FRAMEBUFFER, GL3.GL_COLOR_ATTACHMENT5, GL3.GL_RENDERBUFFER, buffer.getRenderBufferID());
						}
						break;
					case COLOR6:
						if (buffer.getRenderOptions().storeAsTexture)
						{
							gl3.glFramebufferTexture2D(GL3.GL_FRAMEBUFFER, GL3.GL_COLOR_ATTACHMENT6,  GL3.GL_TEXTURE_2D, buffer.getTextureID(), 0 );
						}
						else
						{							
							gl3.glFramebufferRenderbuffer(GL3.GL_FRAMEBUFFER, GL3.GL_COLOR_ATTACHMENT6, GL3.GL_RENDERBUFFER, buffer.getRenderBufferID());
						}
						break;
					case COLOR7:
						if (buffer.getRenderOptions().storeAsTexture)
						{
							gl3.glFramebufferTexture2D(GL3.GL_FRAMEBUFFER, GL3.GL_COLOR_ATTACHMENT7,  GL3.GL_TEXTURE_2D, buffer.getTextureID(), 0 );
						}
						else
						{							
							gl3.glFramebufferRenderbuffer(GL3.GL_FRAMEBUFFER, GL3.GL_COLOR_ATTACHMENT7, GL3.GL_RENDERBUFFER, buffer.getRenderBufferID());
						}
						break;
					case COLOR8:
						if (buffer.getRenderOptions().storeAsTexture)
						{
							gl3.glFramebufferTexture2D(GL3.GL_FRAMEBUFFER, GL3.GL_COLOR_ATTACHMENT8,  GL3.GL_TEXTURE_2D, buffer.getTextureID(), 0 );
						}
						else
						{							
							gl3.glFramebufferRenderbuffer(GL3.GL_FRAMEBUFFER, GL3.GL_COLOR_ATTACHMENT8, GL3.GL_RENDERBUFFER, buffer.getRenderBufferID());
						}
						break;
					case COLOR9:
						if (buffer.getRenderOptions().storeAsTexture)
						{
							gl3.glFramebufferTexture2D(GL3.GL_FRAMEBUFFER, GL3.GL_COLOR_ATTACHMENT9,  GL3.GL_TEXTURE_2D, buffer.getTextureID(), 0 );
						}
						else
						{							
							gl3.glFramebufferRenderbuffer(GL3.GL_FRAMEBUFFER, GL3.GL_COLOR_ATTACHMENT9, GL3.GL_RENDERBUFFER, buffer.getRenderBufferID());
						}
						break;
					case COLOR10:
						if (buffer.getRenderOptions().storeAsTexture)
						{
							gl3.glFramebufferTexture2D(GL3.GL_FRAMEBUFFER, GL3.GL_COLOR_ATTACHMENT10,  GL3.GL_TEXTURE_2D, buffer.getTextureID(), 0 );
						}
						else
						{							
							gl3.glFramebufferRenderbuffer(GL3.GL_FRAMEBUFFER, GL3.GL_COLOR_ATTACHMENT10, GL3.GL_RENDERBUFFER, buffer.getRenderBufferID());
						}
						break;
					case COLOR11:
						if (buffer.getRenderOptions().storeAsTexture)
						{
							gl3.glFramebufferTexture2D(GL3.GL_FRAMEBUFFER, GL3.GL_COLOR_ATTACHMENT11,  GL3.GL_TEXTURE_2D, buffer.getTextureID(), 0 );
						}
						else
						{							
							gl3.glFramebufferRenderbuffer(GL3.GL_FRAMEBUFFER, GL3.GL_COLOR_ATTACHMENT11, GL3.GL_RENDERBUFFER, buffer.getRenderBufferID());
						}
						break;
					case COLOR12:
						if (buffer.getRenderOptions().storeAsTexture)
						{
							gl3.glFramebufferTexture2D(GL3.GL_FRAMEBUFFER, GL3.GL_COLOR_ATTACHMENT12,  GL3.GL_TEXTURE_2D, buffer.getTextureID(), 0 );
						}
						else
						{							
							gl3.glFramebufferRenderbuffer(GL3.GL_FRAMEBUFFER, GL3.GL_COLOR_ATTACHMENT12, GL3.GL_RENDERBUFFER, buffer.getRenderBufferID());
						}
						break;
					case COLOR13:
						if (buffer.getRenderOptions().storeAsTexture)
						{
							gl3.glFramebufferTexture2D(GL3.GL_FRAMEBUFFER, GL3.GL_COLOR_ATTACHMENT13,  GL3.GL_TEXTURE_2D, buffer.getTextureID(), 0 );
						}
						else
						{							
							gl3.glFramebufferRenderbuffer(GL3.GL_FRAMEBUFFER, GL3.GL_COLOR_ATTACHMENT13, GL3.GL_RENDERBUFFER, buffer.getRenderBufferID());
						}
						break;
					case COLOR14:
						if (buffer.getRenderOptions().storeAsTexture)
						{
							gl3.glFramebufferTexture2D(GL3.GL_FRAMEBUFFER, GL3.GL_COLOR_ATTACHMENT14,  GL3.GL_TEXTURE_2D, buffer.getTextureID(), 0 );
						}
						else
						{							
							gl3.glFramebufferRenderbuffer(GL3.GL_FRAMEBUFFER, GL3.GL_COLOR_ATTACHMENT14, GL3.GL_RENDERBUFFER, buffer.getRenderBufferID());
						}
						break;
					case COLOR15:
						if (buffer.getRenderOptions().storeAsTexture)
						{
							gl3.glFramebufferTexture2D(GL3.GL_FRAMEBUFFER, GL3.GL_COLOR_ATTACHMENT15,  GL3.GL_TEXTURE_2D, buffer.getTextureID(), 0 );
						}
						else
						{							
							gl3.glFramebufferRenderbuffer(GL3.GL_FRAMEBUFFER, GL3.GL_COLOR_ATTACHMENT15, GL3.GL_RENDERBUFFER, buffer.getRenderBufferID());
						}
						break;
					// DEPTH and STENCIL_ATTACHMENT attach to separate points. A combined
					// depth-stencil image goes through the DEPTH_STENCIL case below, which sets
					// both points in one call.
					case DEPTH:
						if (buffer.getRenderOptions().storeAsTexture)
						{
							gl3.glFramebufferTexture2D(GL3.GL_FRAMEBUFFER, GL3.GL_DEPTH_ATTACHMENT,  GL3.GL_TEXTURE_2D, buffer.getTextureID(), 0 );
						}
						else
						{							
							gl3.glFramebufferRenderbuffer(GL3.GL_FRAMEBUFFER, GL3.GL_DEPTH_ATTACHMENT, GL3.GL_RENDERBUFFER, buffer.getRenderBufferID());
						}
						break;
					case STENCIL_ATTACHMENT:
						if (buffer.getRenderOptions().storeAsTexture)
						{
							gl3.glFramebufferTexture2D(GL3.GL_FRAMEBUFFER, GL3.GL_STENCIL_ATTACHMENT,  GL3.GL_TEXTURE_2D, buffer.getTextureID(), 0 );
						}
						else
						{							
							gl3.glFramebufferRenderbuffer(GL3.GL_FRAMEBUFFER, GL3.GL_STENCIL_ATTACHMENT, GL3.GL_RENDERBUFFER, buffer.getRenderBufferID());
						}
						break;
					// GL_DEPTH_STENCIL_ATTACHMENT sets the depth and stencil points together. The
					// buffer's image therefore needs a combined depth-stencil format, or the
					// status check reports an incomplete attachment.
					case DEPTH_STENCIL:
						if (buffer.getRenderOptions().storeAsTexture)
						{
							gl3.glFramebufferTexture2D(GL3.GL_FRAMEBUFFER, GL3.GL_DEPTH_STENCIL_ATTACHMENT,  GL3.GL_TEXTURE_2D, buffer.getTextureID(), 0 );
						}
						else
						{							
							gl3.glFramebufferRenderbuffer(GL3.GL_FRAMEBUFFER, GL3.GL_DEPTH_STENCIL_ATTACHMENT, GL3.GL_RENDERBUFFER, buffer.getRenderBufferID());
						}
						break;
					// Under GL3 only NONE reaches this branch, because every other constant has a
					// case. It logs and attaches nothing, yet the status check and the bookkeeping
					// at the end of the method still run.
					default:
						Node.logError("Renderbuffer error", attachTo.toString() + " not supported by OpenGL 3.2");
						break;
					
				}
				// This runs after whichever case fired, so a rejected attachment point is still
				// followed by a status check. The result reflects the attachments made so far on
				// the bound framebuffer.
				checkForFBOError();
				break;
			case Node.NODE_ANDROID_GLES20:
				// GLES20 offers one colour attachment point, so only COLOR0, DEPTH and
				// STENCIL_ATTACHMENT are mapped here.
				switch(attachTo)
				{
					case COLOR0:
						if (buffer.getRenderOptions().storeAsTexture)
						{
							GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,  GLES20.GL_TEXTURE_2D, buffer.getTextureID(), 0 );
						}
						else
						{							
							GLES20.glFramebufferRenderbuffer(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_RENDERBUFFER, buffer.getRenderBufferID());
						}
						break;
					case DEPTH:
						if (buffer.getRenderOptions().storeAsTexture)
						{
							GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_DEPTH_ATTACHMENT,  GLES20.GL_TEXTURE_2D, buffer.getTextureID(), 0 );
						}
						else
						{							
							GLES20.glFramebufferRenderbuffer(GLES20.GL_FRAMEBUFFER, GLES20.GL_DEPTH_ATTACHMENT, GLES20.GL_RENDERBUFFER, buffer.getRenderBufferID());
						}
						break;
					case STENCIL_ATTACHMENT:
						if (buffer.getRenderOptions().storeAsTexture)
						{
							GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_STENCIL_ATTACHMENT,  GLES20.GL_TEXTURE_2D, buffer.getTextureID(), 0 );
						}
						else
						{							
							GLES20.glFramebufferRenderbuffer(GLES20.GL_FRAMEBUFFER, GLES20.GL_STENCIL_ATTACHMENT, GLES20.GL_RENDERBUFFER, buffer.getRenderBufferID());
						}
						break;
					// COLOR1 to COLOR15, DEPTH_STENCIL and NONE end here. An error naming the
					// constant is logged, for example "COLOR1 not supported by OpenGL ES 2.0", and
					// nothing is attached.
					default:
						Node.logError("Renderbuffer error", attachTo.toString() + " not supported by OpenGL ES 2.0");
						break;
					
				}
				checkForFBOError();
				break;
			case Node.NODE_DESKTOP_GLES20:
				// Desktop GL2ES2 uses the same restricted set as Android GLES20, so both ES 2.0
				// paths reject the same constants.
				GL2ES2 gles2 = (GL2ES2) Node.getDesktopGLContext();
				switch(attachTo)
				{
					case COLOR0:
						if (buffer.getRenderOptions().storeAsTexture)
						{
							gles2.glFramebufferTexture2D(GL2ES2.GL_FRAMEBUFFER, GL2ES2.GL_COLOR_ATTACHMENT0,  GL2ES2.GL_TEXTURE_2D, buffer.getTextureID(), 0 );
						}
						else
						{							
							gles2.glFramebufferRenderbuffer(GL2ES2.GL_FRAMEBUFFER, GL2ES2.GL_COLOR_ATTACHMENT0, GL2ES2.GL_RENDERBUFFER, buffer.getRenderBufferID());
						}
						break;
					case DEPTH:
						if (buffer.getRenderOptions().storeAsTexture)
						{
							gles2.glFramebufferTexture2D(GL2ES2.GL_FRAMEBUFFER, GL2ES2.GL_DEPTH_ATTACHMENT,  GL2ES2.GL_TEXTURE_2D, buffer.getTextureID(), 0 );
						}
						else
						{							
							gles2.glFramebufferRenderbuffer(GL2ES2.GL_FRAMEBUFFER, GL2ES2.GL_DEPTH_ATTACHMENT, GL2ES2.GL_RENDERBUFFER, buffer.getRenderBufferID());
						}
						break;
					case STENCIL_ATTACHMENT:
						if (buffer.getRenderOptions().storeAsTexture)
						{
							gles2.glFramebufferTexture2D(GL2ES2.GL_FRAMEBUFFER, GL2ES2.GL_STENCIL_ATTACHMENT,  GL2ES2.GL_TEXTURE_2D, buffer.getTextureID(), 0 );
						}
						else
						{							
							gles2.glFramebufferRenderbuffer(GL2ES2.GL_FRAMEBUFFER, GL2ES2.GL_STENCIL_ATTACHMENT, GL2ES2.GL_RENDERBUFFER, buffer.getRenderBufferID());
						}
						break;
					default:
						Node.logError("Renderbuffer error", attachTo.toString() + " not supported by OpenGL ES 2.0");
						break;
					
				}
				checkForFBOError();
				break;
				
			case Node.NODE_ANDROID_GLES30:
				// GLES30 mirrors the GL3 mapping case for case, including sixteen colour points
				// and DEPTH_STENCIL. How many colour points a device accepts is bounded by
				// GL_MAX_COLOR_ATTACHMENTS, which may be lower than sixteen. A point beyond that
				// limit raises a GL error rather than going through the default branch.
				switch(attachTo)
				{
					case COLOR0:
						if (buffer.getRenderOptions().storeAsTexture)
						{
							GLES30.glFramebufferTexture2D(GLES30.GL_FRAMEBUFFER, GLES30.GL_COLOR_ATTACHMENT0,  GLES30.GL_TEXTURE_2D, buffer.getTextureID(), 0 );
						}
						else
						{							
							GLES30.glFramebufferRenderbuffer(GLES30.GL_FRAMEBUFFER, GLES30.GL_COLOR_ATTACHMENT0, GLES30.GL_RENDERBUFFER, buffer.getRenderBufferID());
						}
						break;
					case COLOR1:
						if (buffer.getRenderOptions().storeAsTexture)
						{
							GLES30.glFramebufferTexture2D(GLES30.GL_FRAMEBUFFER, GLES30.GL_COLOR_ATTACHMENT1,  GLES30.GL_TEXTURE_2D, buffer.getTextureID(), 0 );
						}
						else
						{							
							GLES30.glFramebufferRenderbuffer(GLES30.GL_FRAMEBUFFER, GLES30.GL_COLOR_ATTACHMENT1, GLES30.GL_RENDERBUFFER, buffer.getRenderBufferID());
						}
						break;
					case COLOR2:
						if (buffer.getRenderOptions().storeAsTexture)
						{
							GLES30.glFramebufferTexture2D(GLES30.GL_FRAMEBUFFER, GLES30.GL_COLOR_ATTACHMENT2,  GLES30.GL_TEXTURE_2D, buffer.getTextureID(), 0 );
						}
						else
						{							
							GLES30.glFramebufferRenderbuffer(GLES30.GL_FRAMEBUFFER, GLES30.GL_COLOR_ATTACHMENT2, GLES30.GL_RENDERBUFFER, buffer.getRenderBufferID());
						}
						break;
					case COLOR3:
						if (buffer.getRenderOptions().storeAsTexture)
						{
							GLES30.glFramebufferTexture2D(GLES30.GL_FRAMEBUFFER, GLES30.GL_COLOR_ATTACHMENT3,  GLES30.GL_TEXTURE_2D, buffer.getTextureID(), 0 );
						}
						else
						{							
							GLES30.glFramebufferRenderbuffer(GLES30.GL_FRAMEBUFFER, GLES30.GL_COLOR_ATTACHMENT3, GLES30.GL_RENDERBUFFER, buffer.getRenderBufferID());
						}
						break;
					case COLOR4:
						if (buffer.getRenderOptions().storeAsTexture)
						{
							GLES30.glFramebufferTexture2D(GLES30.GL_FRAMEBUFFER, GLES30.GL_COLOR_ATTACHMENT4,  GLES30.GL_TEXTURE_2D, buffer.getTextureID(), 0 );
						}
						else
						{							
							GLES30.glFramebufferRenderbuffer(GLES30.GL_FRAMEBUFFER, GLES30.GL_COLOR_ATTACHMENT4, GLES30.GL_RENDERBUFFER, buffer.getRenderBufferID());
						}
						break;
					case COLOR5:
						if (buffer.getRenderOptions().storeAsTexture)
						{
							GLES30.glFramebufferTexture2D(GLES30.GL_FRAMEBUFFER, GLES30.GL_COLOR_ATTACHMENT5,  GLES30.GL_TEXTURE_2D, buffer.getTextureID(), 0 );
						}
						else
						{							
							GLES30.glFramebufferRenderbuffer(GLES30.GL_FRAMEBUFFER, GLES30.GL_COLOR_ATTACHMENT5, GLES30.GL_RENDERBUFFER, buffer.getRenderBufferID());
						}
						break;
					case COLOR6:
						if (buffer.getRenderOptions().storeAsTexture)
						{
							GLES30.glFramebufferTexture2D(GLES30.GL_FRAMEBUFFER, GLES30.GL_COLOR_ATTACHMENT6,  GLES30.GL_TEXTURE_2D, buffer.getTextureID(), 0 );
						}
						else
						{							
							GLES30.glFramebufferRenderbuffer(GLES30.GL_FRAMEBUFFER, GLES30.GL_COLOR_ATTACHMENT6, GLES30.GL_RENDERBUFFER, buffer.getRenderBufferID());
						}
						break;
					case COLOR7:
						if (buffer.getRenderOptions().storeAsTexture)
						{
							GLES30.glFramebufferTexture2D(GLES30.GL_FRAMEBUFFER, GLES30.GL_COLOR_ATTACHMENT7,  GLES30.GL_TEXTURE_2D, buffer.getTextureID(), 0 );
						}
						else
						{							
							GLES30.glFramebufferRenderbuffer(GLES30.GL_FRAMEBUFFER, GLES30.GL_COLOR_ATTACHMENT7, GLES30.GL_RENDERBUFFER, buffer.getRenderBufferID());
						}
						break;
					case COLOR8:
						if (buffer.getRenderOptions().storeAsTexture)
						{
							GLES30.glFramebufferTexture2D(GLES30.GL_FRAMEBUFFER, GLES30.GL_COLOR_ATTACHMENT8,  GLES30.GL_TEXTURE_2D, buffer.getTextureID(), 0 );
						}
						else
						{							
							GLES30.glFramebufferRenderbuffer(GLES30.GL_FRAMEBUFFER, GLES30.GL_COLOR_ATTACHMENT8, GLES30.GL_RENDERBUFFER, buffer.getRenderBufferID());
						}
						break;
					case COLOR9:
						if (buffer.getRenderOptions().storeAsTexture)
						{
							GLES30.glFramebufferTexture2D(GLES30.GL_FRAMEBUFFER, GLES30.GL_COLOR_ATTACHMENT9,  GLES30.GL_TEXTURE_2D, buffer.getTextureID(), 0 );
						}
						else
						{							
							GLES30.glFramebufferRenderbuffer(GLES30.GL_FRAMEBUFFER, GLES30.GL_COLOR_ATTACHMENT9, GLES30.GL_RENDERBUFFER, buffer.getRenderBufferID());
						}
						break;
					case COLOR10:
						if (buffer.getRenderOptions().storeAsTexture)
						{
							GLES30.glFramebufferTexture2D(GLES30.GL_FRAMEBUFFER, GLES30.GL_COLOR_ATTACHMENT10,  GLES30.GL_TEXTURE_2D, buffer.getTextureID(), 0 );
						}
						else
						{							
							GLES30.glFramebufferRenderbuffer(GLES30.GL_FRAMEBUFFER, GLES30.GL_COLOR_ATTACHMENT10, GLES30.GL_RENDERBUFFER, buffer.getRenderBufferID());
						}
						break;
					case COLOR11:
						if (buffer.getRenderOptions().storeAsTexture)
						{
							GLES30.glFramebufferTexture2D(GLES30.GL_FRAMEBUFFER, GLES30.GL_COLOR_ATTACHMENT11,  GLES30.GL_TEXTURE_2D, buffer.getTextureID(), 0 );
						}
						else
						{							
							GLES30.glFramebufferRenderbuffer(GLES30.GL_FRAMEBUFFER, GLES30.GL_COLOR_ATTACHMENT11, GLES30.GL_RENDERBUFFER, buffer.getRenderBufferID());
						}
						break;
					case COLOR12:
						if (buffer.getRenderOptions().storeAsTexture)
						{
							GLES30.glFramebufferTexture2D(GLES30.GL_FRAMEBUFFER, GLES30.GL_COLOR_ATTACHMENT12,  GLES30.GL_TEXTURE_2D, buffer.getTextureID(), 0 );
						}
						else
						{							
							GLES30.glFramebufferRenderbuffer(GLES30.GL_FRAMEBUFFER, GLES30.GL_COLOR_ATTACHMENT12, GLES30.GL_RENDERBUFFER, buffer.getRenderBufferID());
						}
						break;
					case COLOR13:
						if (buffer.getRenderOptions().storeAsTexture)
						{
							GLES30.glFramebufferTexture2D(GLES30.GL_FRAMEBUFFER, GLES30.GL_COLOR_ATTACHMENT13,  GLES30.GL_TEXTURE_2D, buffer.getTextureID(), 0 );
						}
						else
						{							
							GLES30.glFramebufferRenderbuffer(GLES30.GL_FRAMEBUFFER, GLES30.GL_COLOR_ATTACHMENT13, GLES30.GL_RENDERBUFFER, buffer.getRenderBufferID());
						}
						break;
					case COLOR14:
						if (buffer.getRenderOptions().storeAsTexture)
						{
							GLES30.glFramebufferTexture2D(GLES30.GL_FRAMEBUFFER, GLES30.GL_COLOR_ATTACHMENT14,  GLES30.GL_TEXTURE_2D, buffer.getTextureID(), 0 );
						}
						else
						{							
							GLES30.glFramebufferRenderbuffer(GLES30.GL_FRAMEBUFFER, GLES30.GL_COLOR_ATTACHMENT14, GLES30.GL_RENDERBUFFER, buffer.getRenderBufferID());
						}
						break;
					case COLOR15:
						if (buffer.getRenderOptions().storeAsTexture)
						{
							GLES30.glFramebufferTexture2D(GLES30.GL_FRAMEBUFFER, GLES30.GL_COLOR_ATTACHMENT15,  GLES30.GL_TEXTURE_2D, buffer.getTextureID(), 0 );
						}
						else
						{							
							GLES30.glFramebufferRenderbuffer(GLES30.GL_FRAMEBUFFER, GLES30.GL_COLOR_ATTACHMENT15, GLES30.GL_RENDERBUFFER, buffer.getRenderBufferID());
						}
						break;
					case DEPTH:
						if (buffer.getRenderOptions().storeAsTexture)
						{
							GLES30.glFramebufferTexture2D(GLES30.GL_FRAMEBUFFER, GLES30.GL_DEPTH_ATTACHMENT,  GLES30.GL_TEXTURE_2D, buffer.getTextureID(), 0 );
						}
						else
						{							
							GLES30.glFramebufferRenderbuffer(GLES30.GL_FRAMEBUFFER, GLES30.GL_DEPTH_ATTACHMENT, GLES30.GL_RENDERBUFFER, buffer.getRenderBufferID());
						}
						break;
					case STENCIL_ATTACHMENT:
						if (buffer.getRenderOptions().storeAsTexture)
						{
							GLES30.glFramebufferTexture2D(GLES30.GL_FRAMEBUFFER, GLES30.GL_STENCIL_ATTACHMENT,  GLES30.GL_TEXTURE_2D, buffer.getTextureID(), 0 );
						}
						else
						{							
							GLES30.glFramebufferRenderbuffer(GLES30.GL_FRAMEBUFFER, GLES30.GL_STENCIL_ATTACHMENT, GLES30.GL_RENDERBUFFER, buffer.getRenderBufferID());
						}
						break;
					case DEPTH_STENCIL:
						if (buffer.getRenderOptions().storeAsTexture)
						{
							GLES30.glFramebufferTexture2D(GLES30.GL_FRAMEBUFFER, GLES30.GL_DEPTH_STENCIL_ATTACHMENT,  GLES30.GL_TEXTURE_2D, buffer.getTextureID(), 0 );
						}
						else
						{							
							GLES30.glFramebufferRenderbuffer(GLES30.GL_FRAMEBUFFER, GLES30.GL_DEPTH_STENCIL_ATTACHMENT, GLES30.GL_RENDERBUFFER, buffer.getRenderBufferID());
						}
						break;
					// On GLES30 only NONE reaches this branch, so it is logged and nothing is
					// attached.
					default:
						Node.logError("Renderbuffer error", attachTo.toString() + " not supported by OpenGL ES 3.0");
						break;
					
				}
				checkForFBOError();
				break;
		}		
		
		// The bookkeeping runs after the backend switch whatever its outcome, so the list and
		// currentAttachment describe what was requested, not what GL accepted. A null buffer
		// throws NullPointerException when a matched case reads its render options, or at the next
		// line when no case touched it.
		this.attachedRenderBuffers.add(buffer);
		// This overwrites the buffer's previous attachment record without detaching it from an
		// earlier point or framebuffer, so a buffer attached twice reports only its latest point.
		buffer.currentAttachment = attachTo;
	}
	
	/**
	 * Performs the same attachment as attachRenderBuffer, but binds fboID to GL_FRAMEBUFFER first
	 * and binds 0 afterwards, so no prior bind() is needed. The closing bind to 0 clears the draw
	 * binding, and on GLES30 and GL3 the read binding too. Calling this between bind() and drawing
	 * therefore sends later draws to the default framebuffer until bind() runs again.
	 * genFrameBuffer must have run first: with fboID[0] still 0, the attach would target the
	 * default framebuffer, which GL rejects with an error.
	 */
	public void bindAndAttachRenderBuffer(RenderBuffer buffer, RENDERBUFFER_ATTACHMENT attachTo)
	{
		switch (Node.glVersion)
		{
			case Node.NODE_DESKTOP_GL3:
				GL3 gl3 = (GL3) Node.getDesktopGLContext();
				// This binds GL_FRAMEBUFFER rather than the draw-only target bind() uses, so the
				// attach and the status check below act on this object for both targets.
				gl3.glBindFramebuffer(GL3.GL_FRAMEBUFFER, fboID[0]);
				switch(attachTo)
				{
					case COLOR0:
						if (buffer.getRenderOptions().storeAsTexture)
						{
							gl3.glFramebufferTexture2D(GL3.GL_FRAMEBUFFER, GL3.GL_COLOR_ATTACHMENT0,  GL3.GL_TEXTURE_2D, buffer.getTextureID(), 0 );
						}
						else
						{							
							gl3.glFramebufferRenderbuffer(GL3.GL_FRAMEBUFFER, GL3.GL_COLOR_ATTACHMENT0, GL3.GL_RENDERBUFFER, buffer.getRenderBufferID());
						}
						break;
					case COLOR1:
						if (buffer.getRenderOptions().storeAsTexture)
						{
							gl3.glFramebufferTexture2D(GL3.GL_FRAMEBUFFER, GL3.GL_COLOR_ATTACHMENT1,  GL3.GL_TEXTURE_2D, buffer.getTextureID(), 0 );
						}
						else
						{							
							gl3.glFramebufferRenderbuffer(GL3.GL_FRAMEBUFFER, GL3.GL_COLOR_ATTACHMENT1, GL3.GL_RENDERBUFFER, buffer.getRenderBufferID());
						}
						break;
					case COLOR2:
						if (buffer.getRenderOptions().storeAsTexture)
						{
							gl3.glFramebufferTexture2D(GL3.GL_FRAMEBUFFER, GL3.GL_COLOR_ATTACHMENT2,  GL3.GL_TEXTURE_2D, buffer.getTextureID(), 0 );
						}
						else
						{							
							gl3.glFramebufferRenderbuffer(GL3.GL_FRAMEBUFFER, GL3.GL_COLOR_ATTACHMENT2, GL3.GL_RENDERBUFFER, buffer.getRenderBufferID());
						}
						break;
					case COLOR3:
						if (buffer.getRenderOptions().storeAsTexture)
						{
							gl3.glFramebufferTexture2D(GL3.GL_FRAMEBUFFER, GL3.GL_COLOR_ATTACHMENT3,  GL3.GL_TEXTURE_2D, buffer.getTextureID(), 0 );
						}
						else
						{							
							gl3.glFramebufferRenderbuffer(GL3.GL_FRAMEBUFFER, GL3.GL_COLOR_ATTACHMENT3, GL3.GL_RENDERBUFFER, buffer.getRenderBufferID());
						}
						break;
					case COLOR4:
						if (buffer.getRenderOptions().storeAsTexture)
						{
							gl3.glFramebufferTexture2D(GL3.GL_FRAMEBUFFER, GL3.GL_COLOR_ATTACHMENT4,  GL3.GL_TEXTURE_2D, buffer.getTextureID(), 0 );
						}
						else
						{							
							gl3.glFramebufferRenderbuffer(GL3.GL_FRAMEBUFFER, GL3.GL_COLOR_ATTACHMENT4, GL3.GL_RENDERBUFFER, buffer.getRenderBufferID());
						}
						break;
					case COLOR5:
						if (buffer.getRenderOptions().storeAsTexture)
						{
							gl3.glFramebufferTexture2D(GL3.GL_FRAMEBUFFER, GL3.GL_COLOR_ATTACHMENT5,  GL3.GL_TEXTURE_2D, buffer.getTextureID(), 0 );
						}
						else
						{							
							gl3.glFramebufferRenderbuffer(GL3.GL_FRAMEBUFFER, GL3.GL_COLOR_ATTACHMENT5, GL3.GL_RENDERBUFFER, buffer.getRenderBufferID());
						}
						break;
					case COLOR6:
						if (buffer.getRenderOptions().storeAsTexture)
						{
							gl3.glFramebufferTexture2D(GL3.GL_FRAMEBUFFER, GL3.GL_COLOR_ATTACHMENT6,  GL3.GL_TEXTURE_2D, buffer.getTextureID(), 0 );
						}
						else
						{							
							gl3.glFramebufferRenderbuffer(GL3.GL_FRAMEBUFFER, GL3.GL_COLOR_ATTACHMENT6, GL3.GL_RENDERBUFFER, buffer.getRenderBufferID());
						}
						break;
					case COLOR7:
						if (buffer.getRenderOptions().storeAsTexture)
						{
							gl3.glFramebufferTexture2D(GL3.GL_FRAMEBUFFER, GL3.GL_COLOR_ATTACHMENT7,  GL3.GL_TEXTURE_2D, buffer.getTextureID(), 0 );
						}
						else
						{							
							gl3.glFramebufferRenderbuffer(GL3.GL_FRAMEBUFFER, GL3.GL_COLOR_ATTACHMENT7, GL3.GL_RENDERBUFFER, buffer.getRenderBufferID());
						}
						break;
					case COLOR8:
						if (buffer.getRenderOptions().storeAsTexture)
						{
							gl3.glFramebufferTexture2D(GL3.GL_FRAMEBUFFER, GL3.GL_COLOR_ATTACHMENT8,  GL3.GL_TEXTURE_2D, buffer.getTextureID(), 0 );
						}
						else
						{							
							gl3.glFramebufferRenderbuffer(GL3.GL_FRAMEBUFFER, GL3.GL_COLOR_ATTACHMENT8, GL3.GL_RENDERBUFFER, buffer.getRenderBufferID());
						}
						break;
					case COLOR9:
						if (buffer.getRenderOptions().storeAsTexture)
						{
							gl3.glFramebufferTexture2D(GL3.GL_FRAMEBUFFER, GL3.GL_COLOR_ATTACHMENT9,  GL3.GL_TEXTURE_2D, buffer.getTextureID(), 0 );
						}
						else
						{							
							gl3.glFramebufferRenderbuffer(GL3.GL_FRAMEBUFFER, GL3.GL_COLOR_ATTACHMENT9, GL3.GL_RENDERBUFFER, buffer.getRenderBufferID());
						}
						break;
					case COLOR10:
						if (buffer.getRenderOptions().storeAsTexture)
						{
							gl3.glFramebufferTexture2D(GL3.GL_FRAMEBUFFER, GL3.GL_COLOR_ATTACHMENT10,  GL3.GL_TEXTURE_2D, buffer.getTextureID(), 0 );
						}
						else
						{							
							gl3.glFramebufferRenderbuffer(GL3.GL_FRAMEBUFFER, GL3.GL_COLOR_ATTACHMENT10, GL3.GL_RENDERBUFFER, buffer.getRenderBufferID());
						}
						break;
					case COLOR11:
						if (buffer.getRenderOptions().storeAsTexture)
						{
							gl3.glFramebufferTexture2D(GL3.GL_FRAMEBUFFER, GL3.GL_COLOR_ATTACHMENT11,  GL3.GL_TEXTURE_2D, buffer.getTextureID(), 0 );
						}
						else
						{							
							gl3.glFramebufferRenderbuffer(GL3.GL_FRAMEBUFFER, GL3.GL_COLOR_ATTACHMENT11, GL3.GL_RENDERBUFFER, buffer.getRenderBufferID());
						}
						break;
					case COLOR12:
						if (buffer.getRenderOptions().storeAsTexture)
						{
							gl3.glFramebufferTexture2D(GL3.GL_FRAMEBUFFER, GL3.GL_COLOR_ATTACHMENT12,  GL3.GL_TEXTURE_2D, buffer.getTextureID(), 0 );
						}
						else
						{							
							gl3.glFramebufferRenderbuffer(GL3.GL_FRAMEBUFFER, GL3.GL_COLOR_ATTACHMENT12, GL3.GL_RENDERBUFFER, buffer.getRenderBufferID());
						}
						break;
					case COLOR13:
						if (buffer.getRenderOptions().storeAsTexture)
						{
							gl3.glFramebufferTexture2D(GL3.GL_FRAMEBUFFER, GL3.GL_COLOR_ATTACHMENT13,  GL3.GL_TEXTURE_2D, buffer.getTextureID(), 0 );
						}
						else
						{							
							gl3.glFramebufferRenderbuffer(GL3.GL_FRAMEBUFFER, GL3.GL_COLOR_ATTACHMENT13, GL3.GL_RENDERBUFFER, buffer.getRenderBufferID());
						}
						break;
					case COLOR14:
						if (buffer.getRenderOptions().storeAsTexture)
						{
							gl3.glFramebufferTexture2D(GL3.GL_FRAMEBUFFER, GL3.GL_COLOR_ATTACHMENT14,  GL3.GL_TEXTURE_2D, buffer.getTextureID(), 0 );
						}
						else
						{							
							gl3.glFramebufferRenderbuffer(GL3.GL_FRAMEBUFFER, GL3.GL_COLOR_ATTACHMENT14, GL3.GL_RENDERBUFFER, buffer.getRenderBufferID());
						}
						break;
					case COLOR15:
						if (buffer.getRenderOptions().storeAsTexture)
						{
							gl3.glFramebufferTexture2D(GL3.GL_FRAMEBUFFER, GL3.GL_COLOR_ATTACHMENT15,  GL3.GL_TEXTURE_2D, buffer.getTextureID(), 0 );
						}
						else
						{							
							gl3.glFramebufferRenderbuffer(GL3.GL_FRAMEBUFFER, GL3.GL_COLOR_ATTACHMENT15, GL3.GL_RENDERBUFFER, buffer.getRenderBufferID());
						}
						break;
					case DEPTH:
						if (buffer.getRenderOptions().storeAsTexture)
						{
							gl3.glFramebufferTexture2D(GL3.GL_FRAMEBUFFER, GL3.GL_DEPTH_ATTACHMENT,  GL3.GL_TEXTURE_2D, buffer.getTextureID(), 0 );
						}
						else
						{							
							gl3.glFramebufferRenderbuffer(GL3.GL_FRAMEBUFFER, GL3.GL_DEPTH_ATTACHMENT, GL3.GL_RENDERBUFFER, buffer.getRenderBufferID());
						}
						break;
					case STENCIL_ATTACHMENT:
						if (buffer.getRenderOptions().storeAsTexture)
						{
							gl3.glFramebufferTexture2D(GL3.GL_FRAMEBUFFER, GL3.GL_STENCIL_ATTACHMENT,  GL3.GL_TEXTURE_2D, buffer.getTextureID(), 0 );
						}
						else
						{							
							gl3.glFramebufferRenderbuffer(GL3.GL_FRAMEBUFFER, GL3.GL_STENCIL_ATTACHMENT, GL3.GL_RENDERBUFFER, buffer.getRenderBufferID());
						}
						break;
					case DEPTH_STENCIL:
						if (buffer.getRenderOptions().storeAsTexture)
						{
							gl3.glFramebufferTexture2D(GL3.GL_FRAMEBUFFER, GL3.GL_DEPTH_STENCIL_ATTACHMENT,  GL3.GL_TEXTURE_2D, buffer.getTextureID(), 0 );
						}
						else
						{							
							gl3.glFramebufferRenderbuffer(GL3.GL_FRAMEBUFFER, GL3.GL_DEPTH_STENCIL_ATTACHMENT, GL3.GL_RENDERBUFFER, buffer.getRenderBufferID());
						}
						break;
					// Under GL3 only NONE falls through to here; it is logged and left unattached.
					default:
						Node.logError("Renderbuffer error", attachTo.toString() + " not supported by OpenGL 3.2");
						break;
					
				}
				// The status is read while this object is still bound, before the unbind that
				// follows. Swapping the two steps would report the default framebuffer's status
				// instead.
				checkForFBOError();
				// Unbind FBO to keep it clean
				gl3.glBindFramebuffer(GL3.GL_FRAMEBUFFER, 0);
				break;
			case Node.NODE_ANDROID_GLES20:
				// GLES20's single binding point is set to this object so that the attach calls
				// below target it.
				GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fboID[0]);
				switch(attachTo)
				{
					case COLOR0:
						if (buffer.getRenderOptions().storeAsTexture)
						{
							GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,  GLES20.GL_TEXTURE_2D, buffer.getTextureID(), 0 );
						}
						else
						{							
							GLES20.glFramebufferRenderbuffer(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_RENDERBUFFER, buffer.getRenderBufferID());
						}
						break;
					case DEPTH:
						if (buffer.getRenderOptions().storeAsTexture)
						{
							GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_DEPTH_ATTACHMENT,  GLES20.GL_TEXTURE_2D, buffer.getTextureID(), 0 );
						}
						else
						{							
							GLES20.glFramebufferRenderbuffer(GLES20.GL_FRAMEBUFFER, GLES20.GL_DEPTH_ATTACHMENT, GLES20.GL_RENDERBUFFER, buffer.getRenderBufferID());
						}
						break;
					case STENCIL_ATTACHMENT:
						if (buffer.getRenderOptions().storeAsTexture)
						{
							GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_STENCIL_ATTACHMENT,  GLES20.GL_TEXTURE_2D, buffer.getTextureID(), 0 );
						}
						else
						{							
							GLES20.glFramebufferRenderbuffer(GLES20.GL_FRAMEBUFFER, GLES20.GL_STENCIL_ATTACHMENT, GLES20.GL_RENDERBUFFER, buffer.getRenderBufferID());
						}
						break;
					// The constants rejected here are the same as in attachRenderBuffer's GLES20
					// branch: COLOR1 to COLOR15, DEPTH_STENCIL and NONE.
					default:
						Node.logError("Renderbuffer error", attachTo.toString() + " not supported by OpenGL ES 2.0");
						break;
					
				}
				// The check comes before the closing unbind for the same reason as in the GL3
				// branch: the status query reads the current binding.
				checkForFBOError();
				// Unbind FBO to keep it clean
				GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
				break;
			case Node.NODE_DESKTOP_GLES20:
				GL2ES2 gles2 = (GL2ES2) Node.getDesktopGLContext();
				// Desktop GL2ES2 binds through the context from Node just as the GL3 branch does,
				// but accepts only the ES 2.0 set of points below.
				gles2.glBindFramebuffer(GL2ES2.GL_FRAMEBUFFER, fboID[0]);
				switch(attachTo)
				{
					case COLOR0:
						if (buffer.getRenderOptions().storeAsTexture)
						{
							gles2.glFramebufferTexture2D(GL2ES2.GL_FRAMEBUFFER, GL2ES2.GL_COLOR_ATTACHMENT0,  GL2ES2.GL_TEXTURE_2D, buffer.getTextureID(), 0 );
						}
						else
						{							
							gles2.glFramebufferRenderbuffer(GL2ES2.GL_FRAMEBUFFER, GL2ES2.GL_COLOR_ATTACHMENT0, GL2ES2.GL_RENDERBUFFER, buffer.getRenderBufferID());
						}
						break;
					case DEPTH:
						if (buffer.getRenderOptions().storeAsTexture)
						{
							gles2.glFramebufferTexture2D(GL2ES2.GL_FRAMEBUFFER, GL2ES2.GL_DEPTH_ATTACHMENT,  GL2ES2.GL_TEXTURE_2D, buffer.getTextureID(), 0 );
						}
						else
						{							
							gles2.glFramebufferRenderbuffer(GL2ES2.GL_FRAMEBUFFER, GL2ES2.GL_DEPTH_ATTACHMENT, GL2ES2.GL_RENDERBUFFER, buffer.getRenderBufferID());
						}
						break;
					case STENCIL_ATTACHMENT:
						if (buffer.getRenderOptions().storeAsTexture)
						{
							gles2.glFramebufferTexture2D(GL2ES2.GL_FRAMEBUFFER, GL2ES2.GL_STENCIL_ATTACHMENT,  GL2ES2.GL_TEXTURE_2D, buffer.getTextureID(), 0 );
						}
						else
						{							
							gles2.glFramebufferRenderbuffer(GL2ES2.GL_FRAMEBUFFER, GL2ES2.GL_STENCIL_ATTACHMENT, GL2ES2.GL_RENDERBUFFER, buffer.getRenderBufferID());
						}
						break;
					default:
						Node.logError("Renderbuffer error", attachTo.toString() + " not supported by OpenGL ES 2.0");
						break;
					
				}
				checkForFBOError();
				// Unbind FBO to keep it clean
				gles2.glBindFramebuffer(GL2ES2.GL_FRAMEBUFFER, 0);
				break;
				
			case Node.NODE_ANDROID_GLES30:
				// Binding GL_FRAMEBUFFER on GLES30 points both the read and draw targets at this
				// object while the attach runs.
				GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, fboID[0]);
				switch(attachTo)
				{
					case COLOR0:
						if (buffer.getRenderOptions().storeAsTexture)
						{
							GLES30.glFramebufferTexture2D(GLES30.GL_FRAMEBUFFER, GLES30.GL_COLOR_ATTACHMENT0,  GLES30.GL_TEXTURE_2D, buffer.getTextureID(), 0 );
						}
						else
						{							
							GLES30.glFramebufferRenderbuffer(GLES30.GL_FRAMEBUFFER, GLES30.GL_COLOR_ATTACHMENT0, GLES30.GL_RENDERBUFFER, buffer.getRenderBufferID());
						}
						break;
					case COLOR1:
						if (buffer.getRenderOptions().storeAsTexture)
						{
							GLES30.glFramebufferTexture2D(GLES30.GL_FRAMEBUFFER, GLES30.GL_COLOR_ATTACHMENT1,  GLES30.GL_TEXTURE_2D, buffer.getTextureID(), 0 );
						}
						else
						{							
							GLES30.glFramebufferRenderbuffer(GLES30.GL_FRAMEBUFFER, GLES30.GL_COLOR_ATTACHMENT1, GLES30.GL_RENDERBUFFER, buffer.getRenderBufferID());
						}
						break;
					case COLOR2:
						if (buffer.getRenderOptions().storeAsTexture)
						{
							GLES30.glFramebufferTexture2D(GLES30.GL_FRAMEBUFFER, GLES30.GL_COLOR_ATTACHMENT2,  GLES30.GL_TEXTURE_2D, buffer.getTextureID(), 0 );
						}
						else
						{							
							GLES30.glFramebufferRenderbuffer(GLES30.GL_FRAMEBUFFER, GLES30.GL_COLOR_ATTACHMENT2, GLES30.GL_RENDERBUFFER, buffer.getRenderBufferID());
						}
						break;
					case COLOR3:
						if (buffer.getRenderOptions().storeAsTexture)
						{
							GLES30.glFramebufferTexture2D(GLES30.GL_FRAMEBUFFER, GLES30.GL_COLOR_ATTACHMENT3,  GLES30.GL_TEXTURE_2D, buffer.getTextureID(), 0 );
						}
						else
						{							
							GLES30.glFramebufferRenderbuffer(GLES30.GL_FRAMEBUFFER, GLES30.GL_COLOR_ATTACHMENT3, GLES30.GL_RENDERBUFFER, buffer.getRenderBufferID());
						}
						break;
					case COLOR4:
						if (buffer.getRenderOptions().storeAsTexture)
						{
							GLES30.glFramebufferTexture2D(GLES30.GL_FRAMEBUFFER, GLES30.GL_COLOR_ATTACHMENT4,  GLES30.GL_TEXTURE_2D, buffer.getTextureID(), 0 );
						}
						else
						{							
							GLES30.glFramebufferRenderbuffer(GLES30.GL_FRAMEBUFFER, GLES30.GL_COLOR_ATTACHMENT4, GLES30.GL_RENDERBUFFER, buffer.getRenderBufferID());
						}
						break;
					case COLOR5:
						if (buffer.getRenderOptions().storeAsTexture)
						{
							GLES30.glFramebufferTexture2D(GLES30.GL_FRAMEBUFFER, GLES30.GL_COLOR_ATTACHMENT5,  GLES30.GL_TEXTURE_2D, buffer.getTextureID(), 0 );
						}
						else
						{							
							GLES30.glFramebufferRenderbuffer(GLES30.GL_FRAMEBUFFER, GLES30.GL_COLOR_ATTACHMENT5, GLES30.GL_RENDERBUFFER, buffer.getRenderBufferID());
						}
						break;
					case COLOR6:
						if (buffer.getRenderOptions().storeAsTexture)
						{
							GLES30.glFramebufferTexture2D(GLES30.GL_FRAMEBUFFER, GLES30.GL_COLOR_ATTACHMENT6,  GLES30.GL_TEXTURE_2D, buffer.getTextureID(), 0 );
						}
						else
						{							
							GLES30.glFramebufferRenderbuffer(GLES30.GL_FRAMEBUFFER, GLES30.GL_COLOR_ATTACHMENT6, GLES30.GL_RENDERBUFFER, buffer.getRenderBufferID());
						}
						break;
					case COLOR7:
						if (buffer.getRenderOptions().storeAsTexture)
						{
							GLES30.glFramebufferTexture2D(GLES30.GL_FRAMEBUFFER, GLES30.GL_COLOR_ATTACHMENT7,  GLES30.GL_TEXTURE_2D, buffer.getTextureID(), 0 );
						}
						else
						{							
							GLES30.glFramebufferRenderbuffer(GLES30.GL_FRAMEBUFFER, GLES30.GL_COLOR_ATTACHMENT7, GLES30.GL_RENDERBUFFER, buffer.getRenderBufferID());
						}
						break;
					case COLOR8:
						if (buffer.getRenderOptions().storeAsTexture)
						{
							GLES30.glFramebufferTexture2D(GLES30.GL_FRAMEBUFFER, GLES30.GL_COLOR_ATTACHMENT8,  GLES30.GL_TEXTURE_2D, buffer.getTextureID(), 0 );
						}
						else
						{							
							GLES30.glFramebufferRenderbuffer(GLES30.GL_FRAMEBUFFER, GLES30.GL_COLOR_ATTACHMENT8, GLES30.GL_RENDERBUFFER, buffer.getRenderBufferID());
						}
						break;
					case COLOR9:
						if (buffer.getRenderOptions().storeAsTexture)
						{
							GLES30.glFramebufferTexture2D(GLES30.GL_FRAMEBUFFER, GLES30.GL_COLOR_ATTACHMENT9,  GLES30.GL_TEXTURE_2D, buffer.getTextureID(), 0 );
						}
						else
						{							
							GLES30.glFramebufferRenderbuffer(GLES30.GL_FRAMEBUFFER, GLES30.GL_COLOR_ATTACHMENT9, GLES30.GL_RENDERBUFFER, buffer.getRenderBufferID());
						}
						break;
					case COLOR10:
						if (buffer.getRenderOptions().storeAsTexture)
						{
							GLES30.glFramebufferTexture2D(GLES30.GL_FRAMEBUFFER, GLES30.GL_COLOR_ATTACHMENT10,  GLES30.GL_TEXTURE_2D, buffer.getTextureID(), 0 );
						}
						else
						{							
							GLES30.glFramebufferRenderbuffer(GLES30.GL_FRAMEBUFFER, GLES30.GL_COLOR_ATTACHMENT10, GLES30.GL_RENDERBUFFER, buffer.getRenderBufferID());
						}
						break;
					case COLOR11:
						if (buffer.getRenderOptions().storeAsTexture)
						{
							GLES30.glFramebufferTexture2D(GLES30.GL_FRAMEBUFFER, GLES30.GL_COLOR_ATTACHMENT11,  GLES30.GL_TEXTURE_2D, buffer.getTextureID(), 0 );
						}
						else
						{							
							GLES30.glFramebufferRenderbuffer(GLES30.GL_FRAMEBUFFER, GLES30.GL_COLOR_ATTACHMENT11, GLES30.GL_RENDERBUFFER, buffer.getRenderBufferID());
						}
						break;
					case COLOR12:
						if (buffer.getRenderOptions().storeAsTexture)
						{
							GLES30.glFramebufferTexture2D(GLES30.GL_FRAMEBUFFER, GLES30.GL_COLOR_ATTACHMENT12,  GLES30.GL_TEXTURE_2D, buffer.getTextureID(), 0 );
						}
						else
						{							
							GLES30.glFramebufferRenderbuffer(GLES30.GL_FRAMEBUFFER, GLES30.GL_COLOR_ATTACHMENT12, GLES30.GL_RENDERBUFFER, buffer.getRenderBufferID());
						}
						break;
					case COLOR13:
						if (buffer.getRenderOptions().storeAsTexture)
						{
							GLES30.glFramebufferTexture2D(GLES30.GL_FRAMEBUFFER, GLES30.GL_COLOR_ATTACHMENT13,  GLES30.GL_TEXTURE_2D, buffer.getTextureID(), 0 );
						}
						else
						{							
							GLES30.glFramebufferRenderbuffer(GLES30.GL_FRAMEBUFFER, GLES30.GL_COLOR_ATTACHMENT13, GLES30.GL_RENDERBUFFER, buffer.getRenderBufferID());
						}
						break;
					case COLOR14:
						if (buffer.getRenderOptions().storeAsTexture)
						{
							GLES30.glFramebufferTexture2D(GLES30.GL_FRAMEBUFFER, GLES30.GL_COLOR_ATTACHMENT14,  GLES30.GL_TEXTURE_2D, buffer.getTextureID(), 0 );
						}
						else
						{							
							GLES30.glFramebufferRenderbuffer(GLES30.GL_FRAMEBUFFER, GLES30.GL_COLOR_ATTACHMENT14, GLES30.GL_RENDERBUFFER, buffer.getRenderBufferID());
						}
						break;
					case COLOR15:
						if (buffer.getRenderOptions().storeAsTexture)
						{
							GLES30.glFramebufferTexture2D(GLES30.GL_FRAMEBUFFER, GLES30.GL_COLOR_ATTACHMENT15,  GLES30.GL_TEXTURE_2D, buffer.getTextureID(), 0 );
						}
						else
						{							
							GLES30.glFramebufferRenderbuffer(GLES30.GL_FRAMEBUFFER, GLES30.GL_COLOR_ATTACHMENT15, GLES30.GL_RENDERBUFFER, buffer.getRenderBufferID());
						}
						break;
					case DEPTH:
						if (buffer.getRenderOptions().storeAsTexture)
						{
							GLES30.glFramebufferTexture2D(GLES30.GL_FRAMEBUFFER, GLES30.GL_DEPTH_ATTACHMENT,  GLES30.GL_TEXTURE_2D, buffer.getTextureID(), 0 );
						}
						else
						{							
							GLES30.glFramebufferRenderbuffer(GLES30.GL_FRAMEBUFFER, GLES30.GL_DEPTH_ATTACHMENT, GLES30.GL_RENDERBUFFER, buffer.getRenderBufferID());
						}
						break;
					case STENCIL_ATTACHMENT:
						if (buffer.getRenderOptions().storeAsTexture)
						{
							GLES30.glFramebufferTexture2D(GLES30.GL_FRAMEBUFFER, GLES30.GL_STENCIL_ATTACHMENT,  GLES30.GL_TEXTURE_2D, buffer.getTextureID(), 0 );
						}
						else
						{							
							GLES30.glFramebufferRenderbuffer(GLES30.GL_FRAMEBUFFER, GLES30.GL_STENCIL_ATTACHMENT, GLES30.GL_RENDERBUFFER, buffer.getRenderBufferID());
						}
						break;
					case DEPTH_STENCIL:
						if (buffer.getRenderOptions().storeAsTexture)
						{
							GLES30.glFramebufferTexture2D(GLES30.GL_FRAMEBUFFER, GLES30.GL_DEPTH_STENCIL_ATTACHMENT,  GLES30.GL_TEXTURE_2D, buffer.getTextureID(), 0 );
						}
						else
						{							
							GLES30.glFramebufferRenderbuffer(GLES30.GL_FRAMEBUFFER, GLES30.GL_DEPTH_STENCIL_ATTACHMENT, GLES30.GL_RENDERBUFFER, buffer.getRenderBufferID());
						}
						break;
					default:
						Node.logError("Renderbuffer error", attachTo.toString() + " not supported by OpenGL 3.2");
						break;
					
				}
				checkForFBOError();
				// Unbind FBO to keep it clean
				GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, 0);
				break;
		}
				
		// As in attachRenderBuffer, the buffer is recorded and tagged after the switch whatever
		// happened inside it. That includes the case where glVersion matched nothing and no bind
		// or attach took place.
		this.attachedRenderBuffers.add(buffer);
		// attachTo is stored on the buffer even for NONE or a rejected point, so the field records
		// the last request rather than a confirmed attachment.
		buffer.currentAttachment = attachTo;
	}
}
