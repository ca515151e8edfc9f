package com.selrifen.androidar.data.representation.shader;

import android.opengl.GLES20;
import android.opengl.GLES30;
import android.util.Log;

import com.selrifen.androidar.data.representation.graph.Node;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;

import javax.media.opengl.GL2ES2;
import javax.media.opengl.GL3;

/*
 * Node.glVersion values used below:
 * 2 = Android GLES 2.0, 3 = desktop GL2ES2, 4 = desktop GL3, 5 = Android GLES 3.0
 */
public abstract class ShaderProgram {

	
	// Position of vertices in buffer when buffering data. 
	// Must be the same in all Shaders
	public int V_POS = 0,N_POS = 1, T_POS = 2;
	
	/**
	 * These flags start false and only performSelfDiagnostic sets them, to true, when the matching
	 * getter returns a non-null name. Nothing in this class sets them back to false.
	 */
	public boolean 	useTexture  = false, 
					useNormals  = false, 
					useVertices = false,
					useMVPMatrix= false, 
					useMVMatrix = false, 
					useMMatrix 	= false;
	/**
	 * This is set the same way as the flags above, but no bound slot or public getter uses it
	 * here.
	 */
	protected boolean useColour = false;
	
	/**
	 * This is true only after the second link, the one after the attribute bindings, succeeds. A
	 * failed link or invalidateLinkStatus sets it false.
	 */
	private boolean linkStatus	= false;
	/**
	 * Once this is true, loadProgram returns at once. Nothing in this class clears it.
	 */
	public boolean 	error 		= false;
	
	private String 	name 	= "Default Shader";
	
	/**
	 * This stays -1 until a load path creates the program. The glGet*Location and uniform wrappers
	 * pass it to GL as it stands.
	 */
	protected int 	glProgramRef  =-1;
	
	private Shader pShader,vShader;
	
	/**
	 * When true, performSelfDiagnostic logs the GL varying and uniform limits before each load.
	 */
	public static boolean DEBUG =false;
	
	/**
	 * A null name becomes "GenericShader" plus the hash code, so log lines can still tell
	 * instances apart. Shaders must be set through the setters before loadProgram, or loading only
	 * logs a failure.
	 */
	public ShaderProgram(String name){

		if(name == null) this.name = "GenericShader"+this.hashCode();
		else 			 this.name = name;
	}
	
	public ShaderProgram(Shader vert,Shader frag, String name){
		
		if(name == null) this.name = "GenericShader"+this.hashCode();
		else 			 this.name = name;
		
		// Unlike the setters, this constructor does not check the shader types.
		pShader=frag;vShader=vert;
	}

	public void setName(String name){
		
		if(name == null) this.name = "GenericShader"+this.hashCode();
		else 			 this.name = name;
	}
	
	/**
	 * A shader of the wrong type is logged and dropped, and the previous vertex shader is kept. An
	 * unmatched glVersion leaves it unchanged without a message. A null argument throws
	 * NullPointerException on getType.
	 */
	protected void setVertexShader(Shader vShad){
		
		switch(Node.glVersion){
		
		case Node.NODE_ANDROID_GLES20: 
			if(vShad.getType() != GLES20.GL_VERTEX_SHADER)
				Log.e("shaderProgram", name+" had an error setting the vertex shader. Shader is not of vertex shader type");
			else
				vShader=vShad;
			break;
			
		case Node.NODE_ANDROID_GLES30: 
			if(vShad.getType() != GLES30.GL_VERTEX_SHADER)
				System.out.println("shaderProgram: "+name+" had an error setting the vertex shader. Shader is not of vertex shader type");
			else
				vShader=vShad;
			break;
			
		case Node.NODE_DESKTOP_GLES20:
			if(vShad.getType() != GL3.GL_VERTEX_SHADER)
				System.out.println("shaderProgram: "+name+" had an error setting the vertex shader. Shader is not of vertex shader type");
			else
				vShader=vShad;
			break;
		case Node.NODE_DESKTOP_GL3:
			if(vShad.getType() != GL2ES2.GL_VERTEX_SHADER)
				System.out.println("shaderProgram: "+name+" had an error setting the vertex shader. Shader is not of vertex shader type");
			else
				vShader=vShad;
			break;
		}
		
	}
	
	/**
	 * A shader of the wrong type is logged and dropped, and the previous fragment shader is kept.
	 * An unmatched glVersion leaves it unchanged.
	 */
	protected void setFragmentShader(Shader fShad){
		
		switch(Node.glVersion){
		
		case Node.NODE_ANDROID_GLES20: 
			if(fShad.getType() != GLES20.GL_FRAGMENT_SHADER)
				Node.logError("shaderProgram", name+" had an error setting the fragment shader. Shader is not of fragment shader type");
			else
				pShader=fShad;
			break;
			
		case Node.NODE_ANDROID_GLES30: 
			if(fShad.getType() != GLES30.GL_FRAGMENT_SHADER)
				Node.logError("shaderProgram", name+" had an error setting the fragment shader. Shader is not of fragment shader type");
			else
				pShader=fShad;
			break;
			
		case Node.NODE_DESKTOP_GLES20:
			if(fShad.getType() != GL3.GL_FRAGMENT_SHADER)
				Node.logError("shaderProgram", name+" had an error setting the fragment shader. Shader is not of fragment shader type");
			else
				pShader=fShad;
			break;
		case Node.NODE_DESKTOP_GL3:
			if(fShad.getType() != GL2ES2.GL_FRAGMENT_SHADER)
				Node.logError("shaderProgram", name+" had an error setting the fragment shader. Shader is not of fragment shader type");
			else
				pShader=fShad;
			break;
		}
		
	}
	
	public int getProgramRef(){
		return glProgramRef;
	}
	
	public boolean getLinkStatus(){
		
		return linkStatus;
	}
	
	/**
	 * This only clears the flag. It does not relink and does not reset error.
	 */
	public void invalidateLinkStatus(){
		
		linkStatus = false;
	}
	
	/**
	 * Loads the Shader program so that it can be used at rendering time. 
	 */
	public void loadProgram(){
		
		if(!error){
			
			if(vShader != null && pShader != null){	
				
				// This must run before loading, because bindAttributeLocations only binds the
				// slots whose use* flags this sets.
				performSelfDiagnostic();
			
				switch (Node.glVersion){
					
					case Node.NODE_ANDROID_GLES20:		loadProgramAndroidGLES20();	
								break;
											
					case Node.NODE_ANDROID_GLES30:		loadProgramAndroidGLES30();	
								break;
						
					case Node.NODE_DESKTOP_GLES20:		loadProgramDesktopGLES20();	
								break;
						
					case Node.NODE_DESKTOP_GL3:		loadProgramDesktopGL3();	
								break;
				}	
			}
			else{
				if(Node.platform == Node.PLATFORM_ANDROID)
					Log.e("shaderProgram", 	name+" has failed to load because either the vertex "
											+ "shader or fragment shader is null");
				else
					System.out.println("shaderProgram: "+name+" has failed to load because either the vertex shader or fragment shader is null");	
			}
		}
	}
	
	/**
	 * Sets up the shader program.
	 */
	abstract public void setupProgram();
	
	// Generic Shader Attributes
	abstract public String getColAtt();
	abstract public String getNormAtt();
	abstract public String getVertAtt();
	abstract public String getTexCAtt();
	
	abstract public int getColRef();
	abstract public int getVertRef();
	abstract public int getTexCRef();
	abstract public int getNormRef();
	
	abstract public String getMVMatrixUni();
	abstract public String getMMatrixUni(); 
	abstract public String getMVPMatrixUni();
	abstract public int getMVMatrixRef();
	abstract public int getMMatrixRef(); 
	abstract public int getMVPMatrixRef();
	
	/**
	 * The steps are create, compile, attach, link and check. Then come the fixed attribute
	 * bindings and a second link, because glBindAttribLocation only takes effect at the next link.
	 */
	private void loadProgramDesktopGLES20() {
		
		GL2ES2 contextGL2 = (GL2ES2)Node.getDesktopGLContext();
		
		glProgramRef = contextGL2.glCreateProgram();
		
		vShader.compileShader();
		pShader.compileShader();
		
		// A shader that fails to compile is not attached, so the link below fails and error is
		// set.
		if(vShader.isCompiled()) contextGL2.glAttachShader(glProgramRef, vShader.glShaderRef);
		if(pShader.isCompiled()) contextGL2.glAttachShader(glProgramRef, pShader.glShaderRef);
		
		contextGL2.glLinkProgram(glProgramRef);
		
		// This local array shadows the linkStatus field, which is why the field is written through
		// this.
		int[] linkStatus = new int[1];

		contextGL2.glGetProgramiv(glProgramRef, GL2ES2.GL_LINK_STATUS, linkStatus, 0);

		if (linkStatus[0] == GL2ES2.GL_FALSE) {
			
			// The info log is read into at most 256 bytes, so longer link logs are cut off.
			IntBuffer length = IntBuffer.allocate(2);
			ByteBuffer infoLog = ByteBuffer.allocateDirect(256); 				
			
			contextGL2.glGetProgramInfoLog(glProgramRef,256, length, infoLog);
			
			String log="";
			((Buffer) infoLog).position(0);
			
			while(infoLog.position()<256 && infoLog.get(infoLog.position())!=0){
				
				log+=(char)infoLog.get();
			}
			
			System.out.println("shaderProgram:"+name+" failed to link: " + log);
			
			// Setting error makes every later loadProgram call a no-op for this instance.
			this.linkStatus = false;
			this.error  = true;
		} 
		else {
			
			System.out.println("shaderProgram: "+name+" has loaded successfully");
				
			// Sets the positions using the strings initially specified.
			bindAttributeLocations();
				
			// Reissue link.
			linkProgram();
				
			// Re-Check the Link Status
			contextGL2.glGetProgramiv(glProgramRef, GL2ES2.GL_LINK_STATUS, linkStatus, 0);

			if (linkStatus[0] == GL2ES2.GL_FALSE) {
					
				IntBuffer length = IntBuffer.allocate(2);
				ByteBuffer infoLog = ByteBuffer.allocateDirect(256); 				
			
				contextGL2.glGetProgramInfoLog(glProgramRef,256, length, infoLog);
				
				String log="";
				((Buffer) infoLog).position(0);
			
				while(infoLog.position()<256 && infoLog.get(infoLog.position())!=0){
				
					log+=(char)infoLog.get();
				}
				System.out.println("shaderProgram:"+name+" failed to link: " + log);
					
				this.linkStatus = false;
				this.error  = true;
			} 
			else this.linkStatus = true;
		}
	}
	
	private void loadProgramDesktopGL3() {
		
		// This is the same sequence as the GL2ES2 path, run on a GL3 context.
		GL3 contextGL3 = (GL3)Node.getDesktopGLContext();
		
		glProgramRef = contextGL3.glCreateProgram();
		
		vShader.compileShader();
		pShader.compileShader();
		
		if(vShader.isCompiled()) contextGL3.glAttachShader(glProgramRef, vShader.glShaderRef);
		if(pShader.isCompiled()) contextGL3.glAttachShader(glProgramRef, pShader.glShaderRef);
		
		contextGL3.glLinkProgram(glProgramRef);
		
		// This local array shadows the field. The result is copied into this.linkStatus below.
		int[] linkStatus = new int[1];

		contextGL3.glGetProgramiv(glProgramRef, GL2ES2.GL_LINK_STATUS, linkStatus, 0);

		if (linkStatus[0] == GL2ES2.GL_FALSE) {
			
			IntBuffer length = IntBuffer.allocate(2);
			ByteBuffer infoLog = ByteBuffer.allocateDirect(256); 				
			
			contextGL3.glGetProgramInfoLog(glProgramRef,256, length, infoLog);
			
			String log="";
			((Buffer) infoLog).position(0);
			
			while(infoLog.position()<256 && infoLog.get(infoLog.position())!=0){
				
				log+=(char)infoLog.get();
			}
			
			System.out.println("shaderProgram:"+name+" failed to link: " + log);
			
			this.linkStatus = false;
			this.error  = true;

			Log.e("shaderProgram","Vertex Shader :"+this.vShader.getSource());
			Log.e("shaderProgram","Fragment Shader :"+this.pShader.getSource());					
		} 
		else {
			
			System.out.println("shaderProgram: "+name+" has loaded successfully");
				
			// Sets the positions using the strings initially specified.
			bindAttributeLocations();
				
			// Reissue link.
			linkProgram();
				
			// Re-Check the Link Status
			contextGL3.glGetProgramiv(glProgramRef, GL2ES2.GL_LINK_STATUS, linkStatus, 0);

			if (linkStatus[0] == GL2ES2.GL_FALSE) {
					
				IntBuffer length = IntBuffer.allocate(2);
				ByteBuffer infoLog = ByteBuffer.allocateDirect(256); 				
			
				contextGL3.glGetProgramInfoLog(glProgramRef,256, length, infoLog);
				
				String log="";
				((Buffer) infoLog).position(0);
			
				while(infoLog.position()<256 && infoLog.get(infoLog.position())!=0){
				
					log+=(char)infoLog.get();
				}
				System.out.println("shaderProgram:"+name+" failed to link: " + log);
					
				this.linkStatus = false;
				this.error  = true;

				Log.e("shaderProgram","Vertex Shader :"+this.vShader.getSource());
				Log.e("shaderProgram","Fragment Shader :"+this.pShader.getSource());		
			} 
			else this.linkStatus = true;
		}
		
	}
	
	/**
	 * This binds each used attribute to the fixed slot V_POS, N_POS or T_POS, so vertex buffers
	 * laid out with those indices fit every shader. It takes effect only at the next link, and the
	 * use* flags must already be set.
	 */
	protected void bindAttributeLocations(){
		
        // Sets the positions using the strings initially specified.
		if(useVertices) 
			glBindAttribLocation(V_POS, getVertAtt());
		
		if(useNormals)	
			glBindAttribLocation(N_POS, getNormAtt());
		
		if(useTexture)	
			glBindAttribLocation(T_POS, getTexCAtt());
	}
	
	/**
	 * This is the Android GLES 2.0 path. On a failed link it logs the info log and both shader
	 * sources.
	 */
	private void loadProgramAndroidGLES20(){	
		
		glProgramRef = GLES20.glCreateProgram();
		
		vShader.compileShader();
		pShader.compileShader();
		
		if(vShader.isCompiled()) GLES20.glAttachShader(glProgramRef, vShader.glShaderRef);
		if(pShader.isCompiled()) GLES20.glAttachShader(glProgramRef, pShader.glShaderRef);
		
		GLES20.glLinkProgram(glProgramRef);
		
		// This local array shadows the field, so the result is written through this.linkStatus.
		final int[] linkStatus = new int[1];

		GLES20.glGetProgramiv(glProgramRef, GLES20.GL_LINK_STATUS, linkStatus, 0);

		if (linkStatus[0] == GLES20.GL_FALSE) {
			
			Log.e("shaderProgram", name+" failed to link: "+GLES20.glGetProgramInfoLog(glProgramRef));
			
			this.linkStatus = false;
			this.error  = true;
			
			Log.e("shaderProgram","Vertex Shader :"+this.vShader.getSource());
			Log.e("shaderProgram","Fragment Shader :"+this.pShader.getSource());
		} 
		else {
			
			Log.i("shaderProgram", name+" has loaded successfully");
				
			// Sets the positions using the strings initially specified.
			bindAttributeLocations();
				
			// Reissue link.
			linkProgram();
				
			// Re-Check the Link Status
			GLES20.glGetProgramiv(glProgramRef, GLES20.GL_LINK_STATUS, linkStatus, 0);

			if (linkStatus[0] == GLES20.GL_FALSE) {
					
				Log.e("shaderProgram", name+" failed to re-link after setting attributes: "
						+GLES20.glGetProgramInfoLog(glProgramRef));
				
				this.linkStatus = false;
				this.error  = true;
				
				Log.e("shaderProgram","Vertex Shader :"+this.vShader.getSource());
				Log.e("shaderProgram","Fragment Shader :"+this.pShader.getSource());			
			} 
			else this.linkStatus = true;
		}
	}
	
	/**
	 * This is the Android GLES 3.0 path, with the same create, link, bind and relink sequence as
	 * the GLES 2.0 path.
	 */
	private void loadProgramAndroidGLES30(){	
		
		glProgramRef = GLES30.glCreateProgram();
		
		vShader.compileShader();
		pShader.compileShader();
		
		if(vShader.isCompiled()) GLES30.glAttachShader(glProgramRef, vShader.glShaderRef);
		if(pShader.isCompiled()) GLES30.glAttachShader(glProgramRef, pShader.glShaderRef);
		
		GLES30.glLinkProgram(glProgramRef);
		
		final int[] linkStatus = new int[1];

		GLES30.glGetProgramiv(glProgramRef, GLES30.GL_LINK_STATUS, linkStatus, 0);

		if (linkStatus[0] == GLES30.GL_FALSE) {
			
			Log.e("shaderProgram", name+" failed to link: "+GLES30.glGetProgramInfoLog(glProgramRef));
			
			this.linkStatus = false;
			this.error  = true;
			
			Log.e("shaderProgram","Vertex Shader :"+this.vShader.getSource());
			Log.e("shaderProgram","Fragment Shader :"+this.pShader.getSource());					
		} 
		else {
			
			Log.i("shaderProgram", name+" has loaded successfully");
				
			// Sets the positions using the strings initially specified.
			bindAttributeLocations();
				
			// Reissue link.
			linkProgram();
				
			// Re-Check the Link Status
			GLES30.glGetProgramiv(glProgramRef, GLES30.GL_LINK_STATUS, linkStatus, 0);

			if (linkStatus[0] == GLES30.GL_FALSE) {
					
				Log.e("shaderProgram", name+" failed to re-link after setting attributes: "
						+GLES30.glGetProgramInfoLog(glProgramRef));
				
				this.linkStatus = false;
				this.error  = true;
				
				Log.e("shaderProgram","Vertex Shader :"+this.vShader.getSource());
				Log.e("shaderProgram","Fragment Shader :"+this.pShader.getSource());					
			} 
			else this.linkStatus = true;
		}
	}
	
	/**
	 * Returns the position of a uniform attribute in the 
	 * currently bound Shaders
	 * 
	 * @param String The name of the attribute
	 * @return int The position in the buffer of the specified attribute
	 */
	protected int glGetUniformLocation(String attribute){
		
		// The result stays -1 when glVersion is not 2 to 5. GL also returns -1 for a name that is
		// not an active uniform.
		int pos = -1;
		
		switch(Node.glVersion){
		
		case Node.NODE_ANDROID_GLES20: 	pos = GLES20.glGetUniformLocation(getProgramRef(), attribute);
					break;
						
		case Node.NODE_ANDROID_GLES30:		pos = GLES30.glGetUniformLocation(getProgramRef(), attribute);
					break;
											
		case Node.NODE_DESKTOP_GLES20:		GL2ES2 contextGL2 = (GL2ES2)Node.getDesktopGLContext();
					pos  = contextGL2.glGetUniformLocation(getProgramRef(), attribute);
					break;
											
		case Node.NODE_DESKTOP_GL3:		GL3 contextGL3 = (GL3)Node.getDesktopGLContext();
					pos  = contextGL3.glGetUniformLocation(getProgramRef(), attribute);
					break;
		}
		
		return pos;
	}
	
	/**
	 * Returns the position of a named attribute in the Shader
	 * currently being rendered to the OpenGL context.
	 * 
	 * @param String The name of the attribute
	 * @return int The position in the buffer of the specified attribute
	 */
	protected int glGetAttribLocation(String attribute){
		
		// The result stays -1 when glVersion is not 2 to 5. GL also returns -1 for a name that is
		// not an active attribute.
		int pos = -1;
		
		switch(Node.glVersion){
		
		case Node.NODE_ANDROID_GLES20: 	pos = GLES20.glGetAttribLocation(getProgramRef(), attribute);
					break;
										
		case Node.NODE_ANDROID_GLES30:		pos = GLES30.glGetAttribLocation(getProgramRef(), attribute);
					break;
											
		case Node.NODE_DESKTOP_GLES20:		GL2ES2 contextGL2 = (GL2ES2)Node.getDesktopGLContext();
					pos  = contextGL2.glGetAttribLocation(getProgramRef(), attribute);
					break;
											
		case Node.NODE_DESKTOP_GL3:		GL3 contextGL3 = (GL3)Node.getDesktopGLContext();
					pos  = contextGL3.glGetAttribLocation(getProgramRef(), attribute);
					break;
		}
		
		return pos;
	}

	/**
	 * A binding set here is only applied when the program is next linked.
	 */
	protected void glBindAttribLocation(int pos, String attribute){
		
		switch(Node.glVersion){
		
		case Node.NODE_ANDROID_GLES20: 	GLES20.glBindAttribLocation(getProgramRef(), pos ,attribute);
					break;
										
		case Node.NODE_ANDROID_GLES30:		GLES30.glBindAttribLocation(getProgramRef(), pos, attribute);
					break;
											
		case Node.NODE_DESKTOP_GLES20:		GL2ES2 contextGL2 = (GL2ES2)Node.getDesktopGLContext();
					contextGL2.glBindAttribLocation(getProgramRef(), pos ,attribute);
					break;
											
		case Node.NODE_DESKTOP_GL3:		GL3 contextGL3 = (GL3)Node.getDesktopGLContext();
					contextGL3.glBindAttribLocation(getProgramRef(), pos, attribute);
					break;
		}
	}
	
	/**
	 * This sends one matrix from offset 0 without transposing, so the array needs at least 16
	 * floats in column-major order.
	 */
	protected void glUniformMatrix4fv (float[] matrix, int ref){
		
		switch(Node.glVersion){
		
		case Node.NODE_ANDROID_GLES20: 	GLES20.glUniformMatrix4fv(ref, 1, false, matrix, 0);
					break;
										
		case Node.NODE_ANDROID_GLES30:		GLES30.glUniformMatrix4fv(ref, 1, false, matrix, 0);
					break;
											
		case Node.NODE_DESKTOP_GLES20:		GL2ES2 contextGL2 = (GL2ES2)Node.glContext;
					contextGL2.glUniformMatrix4fv(ref, 1, false, matrix, 0);
					break;
											
		case Node.NODE_DESKTOP_GL3:		GL3 contextGL3 = (GL3)Node.glContext;
					contextGL3.glUniformMatrix4fv(ref, 1, false, matrix, 0);
					break;
		}
	}
	
	/**
	 * ref is the uniform location. A location of -1 is silently ignored by GL.
	 */
	protected void glUniform1i (int i1, int ref){
		
		switch(Node.glVersion){
		
		case Node.NODE_ANDROID_GLES20: 	GLES20.glUniform1i(ref, i1);
					break;
										
		case Node.NODE_ANDROID_GLES30:		GLES30.glUniform1i(ref, i1);
					break;
											
		case Node.NODE_DESKTOP_GLES20:		GL2ES2 contextGL2 = (GL2ES2)Node.glContext;
					contextGL2.glUniform1i(ref, i1);
					break;
											
		case Node.NODE_DESKTOP_GL3:		GL3 contextGL3 = (GL3)Node.glContext;
					contextGL3.glUniform1i(ref, i1);
					break;
		}
	}
	
	protected void glUniform1f (float f1, int ref){
		
		switch(Node.glVersion){
		
		case Node.NODE_ANDROID_GLES20: 	GLES20.glUniform1f(ref, f1);
					break;
										
		case Node.NODE_ANDROID_GLES30:		GLES30.glUniform1f(ref, f1);
					break;
											
		case Node.NODE_DESKTOP_GLES20:		GL2ES2 contextGL2 = (GL2ES2)Node.glContext;
					contextGL2.glUniform1f(ref, f1);
					break;
											
		case Node.NODE_DESKTOP_GL3:		GL3 contextGL3 = (GL3)Node.glContext;
					contextGL3.glUniform1f(ref, f1);
					break;
		}
	}
	
	/**
	 * f1 needs at least 3 elements, or an ArrayIndexOutOfBoundsException is thrown before any GL
	 * call.
	 */
	protected void glUniform3f (float[] f1, int ref){
		
		switch(Node.glVersion){
		
		case Node.NODE_ANDROID_GLES20: 	GLES20.glUniform3f(ref, f1[0], f1[1], f1[2]);
					break;
										
		case Node.NODE_ANDROID_GLES30:		GLES30.glUniform3f(ref, f1[0], f1[1], f1[2]);
					break;
											
		case Node.NODE_DESKTOP_GLES20:		GL2ES2 contextGL2 = (GL2ES2)Node.glContext;
					contextGL2.glUniform3f(ref, f1[0], f1[1], f1[2]);
					break;
											
		case Node.NODE_DESKTOP_GL3:		GL3 contextGL3 = (GL3)Node.glContext;
					contextGL3.glUniform3f(ref, f1[0], f1[1], f1[2]);
					break;
		}
	}
	
	/**
	 * f needs at least 4 elements, or an ArrayIndexOutOfBoundsException is thrown before any GL
	 * call.
	 */
	protected void glUniform4f (float[] f, int ref){
		
		switch(Node.glVersion){
		
		case Node.NODE_ANDROID_GLES20: 	GLES20.glUniform4f(ref, f[0], f[1], f[2], f[3]);
					break;
										
		case Node.NODE_ANDROID_GLES30:		GLES30.glUniform4f(ref, f[0], f[1], f[2], f[3]);
					break;
											
		case Node.NODE_DESKTOP_GLES20:		GL2ES2 contextGL2 = (GL2ES2)Node.glContext;
					contextGL2.glUniform4f(ref, f[0], f[1], f[2], f[3]);
					break;
											
		case Node.NODE_DESKTOP_GL3:		GL3 contextGL3 = (GL3)Node.glContext;
					contextGL3.glUniform4f(ref, f[0], f[1], f[2], f[3]);
					break;
		}
	}
	
	/**
	 * With DEBUG set, this logs the three GL limits. It then turns on each use* flag whose getter
	 * names a uniform or attribute. Flags are only ever raised, never lowered.
	 */
	private void performSelfDiagnostic(){
		
		// This must hold three values, one per limit queried at indices 0, 1 and 2.
		int debugVal[] = new int[3];
		
		if(DEBUG){
			
			switch (Node.glVersion){
			
			case Node.NODE_ANDROID_GLES20: 	
				
				GLES20.glGetIntegerv(GLES20.GL_MAX_VARYING_VECTORS, debugVal,0);
				GLES20.glGetIntegerv(GLES20.GL_MAX_VERTEX_UNIFORM_VECTORS, debugVal,1);
				GLES20.glGetIntegerv(GLES20.GL_MAX_FRAGMENT_UNIFORM_VECTORS, debugVal,2);
				
				break;
										
			case Node.NODE_ANDROID_GLES30:	
				
				GLES30.glGetIntegerv(GLES30.GL_MAX_VARYING_VECTORS, debugVal,0);
				GLES30.glGetIntegerv(GLES30.GL_MAX_VERTEX_UNIFORM_VECTORS, debugVal,1);
				GLES30.glGetIntegerv(GLES30.GL_MAX_FRAGMENT_UNIFORM_VECTORS, debugVal,2);
				
				break;
											
			case Node.NODE_DESKTOP_GL3:		
				
				GL3 contextGL3 = (GL3)Node.glContext;
				contextGL3.glGetIntegerv(GLES30.GL_MAX_VARYING_VECTORS, debugVal,0);
				contextGL3.glGetIntegerv(GLES30.GL_MAX_VERTEX_UNIFORM_VECTORS, debugVal,1);
				contextGL3.glGetIntegerv(GLES30.GL_MAX_FRAGMENT_UNIFORM_VECTORS, debugVal,2);
				
				break;
			}
			
			Node.logNotification("SHADER_DEBUG", "MAX VARYING VECTORS: "+debugVal[0]);
			Node.logNotification("SHADER_DEBUG", "MAX VERTEX UNIFORM VECTORS : "+debugVal[1]);
			Node.logNotification("SHADER_DEBUG", "MAX FRAG UNIFORM VECTORS: "+debugVal[2]);
		}
		
		// Check for and initialise MVMatrix Uniform attribute
		if(this.getMVMatrixUni() != null) 
			useMVMatrix = true;
		// Check for and initialise MVPMatrix Uniform attribute
		if(this.getMVPMatrixUni() != null)
			useMVPMatrix = true;
		// Check for and initialise MMatrix Uniform attribute
		if(this.getMMatrixUni() != null)
			useMMatrix = true;
		// Check for and initialise Colour attribute
		if(this.getColAtt() != null) 
			useColour = true;
		// Check for and initialise Normal attribute
		if(this.getNormAtt() != null) 
			useNormals = true;
		// Check for and initialise Vertices attribute
		if(this.getVertAtt() != null) 
			useVertices = true;
		// Check for and initialise Texture Coordinates attribute
		if(this.getTexCAtt() != null) 
			useTexture = true;	
	}
	
	/**
	 * Links the program after being loaded. All Shaders 
	 * Attached to the Shader Program are linked.
	 */
	public void linkProgram() {
		
		// This does not check the result. The load paths query GL_LINK_STATUS themselves
		// afterwards. An unmatched glVersion does nothing.
		switch(Node.glVersion){
		
		case Node.NODE_ANDROID_GLES20: 	GLES20.glLinkProgram(glProgramRef);
					break;
										
		case Node.NODE_ANDROID_GLES30:		GLES30.glLinkProgram(glProgramRef);
					break;
											
		case Node.NODE_DESKTOP_GLES20:		GL2ES2 contextGL2 = (GL2ES2)Node.getDesktopGLContext();
					contextGL2.glLinkProgram(glProgramRef);
					break;
											
		case Node.NODE_DESKTOP_GL3:		GL3 contextGL3 = (GL3)Node.getDesktopGLContext();
					contextGL3.glLinkProgram(glProgramRef);
					break;
		}
	}
	
	/**
	 * Returns the name of this Shader Program
	 * 
	 * @return The name of this Shader Program
	 */
	public String getName() {
		
		return this.name;
	}
	
	/**
	 * Returns the position used in Android VBOs 
	 * used for passing Vertex Information to
	 * the GPU.
	 * 
	 * @return the vertex positions used in Android VBOs
	 */
	public int getVPos(){
		
		// V_POS is public and mutable. Changing it after linking has no effect until
		// bindAttributeLocations and linkProgram run again.
		return V_POS;
	}
	
	/**
	 * Returns the position used in Android VBOs 
	 * used for passing Texture Information to
	 * the GPU.
	 * 
	 * @return the texture positions used in Android VBOs
	 */
	public int getTPos(){
		
		return T_POS;
	}

	/**
	 * Returns the position used in Android VBOs 
	 * used for passing Normal Information to
	 * the GPU.
	 * 
	 * @return the normal positions used in Android VBOs
	 */
	public int getNPos(){
		
		return N_POS;
	}
	
	/**
	 * Used to determine if the specified Shader Program
	 * will require Vertex input. This is set when
	 * getVertAtt() returns a non-null value.
	 * 
	 * @return whether Vertex attribute is used or not.
	 */
	public boolean usesVertices(){
		
		return useVertices;
	}
	
	/**
	 * Used to determine if the specified Shader Program
	 * will require Normal input. This is set when
	 * getNormAtt() returns a non-null value.
	 * 
	 * @return whether Normal attribute is used or not.
	 */
	public boolean usesNormals(){
		
		return useNormals;
	}
	
	/**
	 * Used to determine if the specified Shader Program
	 * will require the Model-View Matrix as input. This is
	 * set when getMVMatrixUni() returns a non-null value.
	 * 
	 * @return whether the Model-View Matrix uniform is used or not.
	 */
	public boolean usesMVMatrix() {
		
		return useMVMatrix;
	}

	/**
	 * Used to determine if the specified Shader Program
	 * will require the Model-View-Projection Matrix as 
	 * input. This is set when getMVPMatrixUni() returns
	 * a non-null value.
	 * 
	 * @return whether the Model-View-Projection Matrix uniform is used or not.
	 */
	public boolean usesMVPMatrix() {
		
		return useMVPMatrix;
	}
	
	public boolean usesMMatrix(){
		
		return useMMatrix;
	}
	
	/**
	 * Returns the name of the fragment output of the fragment shader.
	 */
	public String getFragOutputName(){
		
		// A fragment shader must be set, or this throws NullPointerException.
		return pShader.getFragOutputName();
	}
}
