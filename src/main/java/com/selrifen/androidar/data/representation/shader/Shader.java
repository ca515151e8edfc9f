/*
 * Wraps one GLSL shader stage for the graphics backend chosen by Node.glVersion, rewrites
 * older-style source into the dialect that backend expects, and compiles it. The constructor fixes
 * the GL stage type, and setSource rewrites the text according to that type. compileShader
 * dispatches on the same global version to one of four routines, each of which prepends the
 * version directive, uploads the source, compiles it and logs any failure. Node.glVersion must
 * therefore keep one value across construction, setSource and compileShader. Compile failures show
 * up only in the logs and in isCompiled.
 */
package com.selrifen.androidar.data.representation.shader;

import android.opengl.GLES20;
import android.opengl.GLES30;
import android.util.Log;

import com.selrifen.androidar.data.representation.graph.Node;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;

import javax.media.opengl.GL2ES2;
import javax.media.opengl.GL3;

public class Shader {
	/**
	 * Backend-neutral stage selectors read by getShaderInt: 0 means vertex and 1 means fragment.
	 */
	public static int VSHADER=0;
	public static int PSHADER=1;
	/**
	 * GL stage constant. It stays -1 when the constructor gets anything other than a vertex or
	 * fragment constant of the active backend; both setSource and glCreateShader read it.
	 */
	private int shaderType=-1;
	private int shaderTypeNonGL=-1;
	private String name="defaultShader";
	protected String source;
	private boolean compiled=false;
	/**
	 * Version directive chosen by setSource but prepended only at compile time, so it ends up
	 * ahead of the extensions and precision lines that setSource itself adds.
	 */
	private String sourceVersion="";

	/**
	 * Name of the declared out variable that replaces gl_FragColor on backends that rewrite
	 * fragment source.
	 */
	protected String fragOutputName="fragOutput";
	/**
	 * Handle from glCreateShader: -1 until a compile routine runs, and 0 if creation failed.
	 */
	protected int glShaderRef=-1;
	
	/**
	 * Text placed in front of the rewritten source. setSource reads it, so it must be set before
	 * setSource is called to have any effect.
	 */
	public String extensions="";

	
	/**
	 * Maps VSHADER or PSHADER to the matching GL constant for the current backend. Any other
	 * input, or an unlisted backend, returns -1.
	 */
	public static int getShaderInt(int shaderIn)
	{
		int output=-1;
		if(shaderIn==VSHADER)
			switch(Node.glVersion)
			{
			case Node.NODE_ANDROID_GLES20: output= GL2ES2.GL_VERTEX_SHADER;break;
			case Node.NODE_DESKTOP_GLES20: output= GL2ES2.GL_VERTEX_SHADER;break;
			case Node.NODE_DESKTOP_GL3: output= GL3.GL_VERTEX_SHADER;break;
			case Node.NODE_ANDROID_GLES30: output =GLES30.GL_VERTEX_SHADER;break;
			}
		
		if(shaderIn==PSHADER)
			switch(Node.glVersion)
			{
			case Node.NODE_ANDROID_GLES20: output = GL2ES2.GL_FRAGMENT_SHADER;break;
			case Node.NODE_DESKTOP_GLES20: output = GL2ES2.GL_FRAGMENT_SHADER;break;
			case Node.NODE_DESKTOP_GL3: output =GL3.GL_FRAGMENT_SHADER;break;
			case Node.NODE_ANDROID_GLES30: output = GLES30.GL_FRAGMENT_SHADER;break;
			}
		
		return output;
	}
	
	/**
	 * Keeps the raw type in shaderTypeNonGL, but copies it into shaderType only when it matches a
	 * stage constant of the active backend. A null name keeps defaultShader.
	 */
	public Shader(int shaderTypeIn,String name)
	{
		this.shaderTypeNonGL=shaderTypeIn;
		
		switch(Node.glVersion)
		{
		case Node.NODE_ANDROID_GLES20: if(shaderTypeIn==GLES20.GL_VERTEX_SHADER || shaderTypeIn==GLES20.GL_FRAGMENT_SHADER)
					this.shaderType=shaderTypeIn;
					break;
		case Node.NODE_DESKTOP_GLES20: if(shaderTypeIn==GL2ES2.GL_VERTEX_SHADER || shaderTypeIn==GL2ES2.GL_FRAGMENT_SHADER)
					this.shaderType=shaderTypeIn;
					break;
		case Node.NODE_DESKTOP_GL3: if(shaderTypeIn==GL3.GL_VERTEX_SHADER || shaderTypeIn==GL3.GL_FRAGMENT_SHADER)
					this.shaderType=shaderTypeIn;
					break;
		case Node.NODE_ANDROID_GLES30: if(shaderTypeIn==GLES30.GL_VERTEX_SHADER || shaderTypeIn==GLES30.GL_FRAGMENT_SHADER)
					this.shaderType=shaderTypeIn;
					break;
		}
		
		if(name!=null)
			this.name=name;		
	}
	
	public Shader(int shaderTypeIn,String name,String source)
	{
		// Delegates first because setSource branches on shaderType. extensions is still empty at
		// this point, so to get extensions prefixed, use the two-argument constructor, then
		// setExtensions, then setSource.
		this(shaderTypeIn,name);
		setSource(source);
	}
	
	public void setExtensions(String extensions)
	{
		this.extensions=extensions;
	}
	
	/**
	 * Builds the final text in steps: an optional out declaration, then the precision line, then
	 * extensions, each placed in front of the previous result. Example, Android GLES30 fragment:
	 * "varying vec2 v;...gl_FragColor=texture2D(s,v);" becomes extensions, "precision highp
	 * float;", "out vec4 fragOutput;", "in vec2 v;...fragOutput=texture(s,v);", and compile later
	 * puts "#version 300 es" ahead of it all.
	 */
	public void setSource(String source)
	{
		this.source=source;
		
		switch(Node.glVersion)
		{
		case Node.NODE_ANDROID_GLES20: 
				// On Android GLES20 only a fragment precision line is added; no version directive
				// is set.
				if(shaderType==GLES20.GL_FRAGMENT_SHADER)
				{
					this.source="precision lowp float;  \n"+this.source;
				}
				break;
		case Node.NODE_DESKTOP_GL3: 
				if(shaderType==GLES30.GL_FRAGMENT_SHADER || shaderType==GLES30.GL_VERTEX_SHADER)
				{
					sourceVersion="#version 140\n";
					if(shaderType==GLES30.GL_FRAGMENT_SHADER)
					{
						// This check must run before the rename below, which removes every
						// gl_FragColor. The out declaration is added only for shaders that write
						// gl_FragColor.
						if(this.source.contains("gl_FragColor"))
						{
							this.source="out vec4 "+this.fragOutputName+";\n"+this.source;
						}
						// String.replace works on raw text, not tokens, so identifiers containing
						// these words change too; for example, texture2DProj becomes textureProj.
						this.source=this.source.replace("varying", "in");
						this.source=this.source.replace("gl_FragColor", fragOutputName);
						this.source=this.source.replace("texture2D","texture");
					}
	
					// Added after the out declaration, so the precision line sits above it.
					this.source="precision highp float;  \n"+this.source;
								
					if(shaderType==GLES30.GL_VERTEX_SHADER)
					{
						this.source=this.source.replace("attribute", "in");
						this.source=this.source.replace("varying", "out");
					}
				}
				break;
		case Node.NODE_DESKTOP_GLES20: 
			if(shaderType==GLES30.GL_FRAGMENT_SHADER || shaderType==GLES30.GL_VERTEX_SHADER)
			{
				sourceVersion="#version 140\n";
				if(shaderType==GLES30.GL_FRAGMENT_SHADER)
				{
					if(this.source.contains("gl_FragColor"))
					{
						this.source="out vec4 "+this.fragOutputName+";\n"+this.source;
					}
					this.source=this.source.replace("varying", "in");
					this.source=this.source.replace("gl_FragColor", fragOutputName);
					this.source=this.source.replace("texture2D","texture");
				}

				this.source="precision highp float;  \n"+this.source;
							
				if(shaderType==GLES30.GL_VERTEX_SHADER)
				{
					this.source=this.source.replace("attribute", "in");
					this.source=this.source.replace("varying", "out");
				}
			}
			break;	
		case Node.NODE_ANDROID_GLES30: 
			if(shaderType==GLES30.GL_FRAGMENT_SHADER || shaderType==GLES30.GL_VERTEX_SHADER)
			{
				// The Android GLES30 path does the same rewriting as the desktop paths but targets
				// the ES 3.0 directive.
				sourceVersion="#version 300 es\n";
				if(shaderType==GLES30.GL_FRAGMENT_SHADER)
				{
					if(this.source.contains("gl_FragColor"))
					{
						this.source="out vec4 "+this.fragOutputName+";\n"+this.source;
					}
					this.source=this.source.replace("varying", "in");
					this.source=this.source.replace("gl_FragColor", fragOutputName);
					this.source=this.source.replace("texture2D","texture");
				}

				this.source="precision highp float;  \n"+this.source;
							
				if(shaderType==GLES30.GL_VERTEX_SHADER)
				{
					this.source=this.source.replace("attribute", "in");
					this.source=this.source.replace("varying", "out");
				}
			}
			break;	
		}
		
		// Added last so the extensions come before everything setSource added; only the version
		// directive goes ahead of them, at compile time.
		this.source=extensions+this.source;
	}
	
	/**
	 * Needs a current GL context for the active backend. Each routine sets compiled only when GL
	 * reports a successful compile.
	 */
	public void compileShader()
	{
		switch(Node.glVersion)
		{
		case Node.NODE_ANDROID_GLES20: compileAndroidGLES20();break;
		case Node.NODE_DESKTOP_GLES20: compileDesktopGLES20();break;
		case Node.NODE_DESKTOP_GL3: compileDesktopGL3();break;
		case Node.NODE_ANDROID_GLES30: compileAndroidGL3();break;
		}
	}
	
	private void compileDesktopGLES20()
	{
		// Desktop routines get the context from Node and pass the source as a one-element array
		// with an explicit length.
		GL2ES2 gl= (GL2ES2) Node.getDesktopGLContext();
        glShaderRef = gl.glCreateShader(shaderType);
        // A zero handle is only logged; the routine carries on and the later calls use that zero
        // handle.
        if (glShaderRef == 0)
        {			
        	System.out.println("shader: "+name+" had a problem creating shader object");
        }
        
        if(source!=null)
        {
        	// This check stops a second compile from adding the directive twice. When no version
        	// was set, nothing is prepended.
        	if(!source.startsWith(sourceVersion))
        		source=sourceVersion+source;
    		String[] allSource=
    			{
    			source
    			};
    		int[] allSourceLen=
    			{source.length()};
    				
	        gl.glShaderSource(glShaderRef, 1, allSource,allSourceLen, 0);	
        }
        else
        {
        	System.out.println("shader: "+name+" had a problem, the source code for the shader is null");
        }


        // Compile the shader.
        
        int[] compileStatus = new int[1];
        gl.glCompileShader(glShaderRef);
        gl.glGetShaderiv(glShaderRef,gl.GL_COMPILE_STATUS,compileStatus,0);        
 
        // If the compilation failed, log the info log.
        if (compileStatus[0] == 0) 
        {
        	// Reads all 256 bytes of the fixed log buffer, so the message can include bytes past
        	// the end of the log text.
        	IntBuffer infolength=IntBuffer.allocate(2);
        	ByteBuffer infolog=ByteBuffer.allocateDirect(256);
        	gl.glGetShaderInfoLog(glShaderRef, 256, infolength, infolog);
        	String message="";
        	infolog.position(0);
        	while(infolog.position()<256)
        	{
        		message+=(char)infolog.get();
        	}
        	System.out.println("shader: "+name+" had an error while compiling: "+message+"\n"+source);
        }
        else
        {
        	compiled=true;
        }
	}
	
	private void compileAndroidGLES20()
	{
		// The Android paths use the String overloads of glShaderSource and glGetShaderInfoLog, so
		// no manual buffers are needed.
		glShaderRef = GLES20.glCreateShader(shaderType);
        if (glShaderRef == 0)
        {			
        	Log.e("shader",name+" had a problem creating shader object");					
        }
        
        if(source!=null)
        {
        	if(!source.startsWith(sourceVersion))
        		source=sourceVersion+source;
        	GLES20.glShaderSource(glShaderRef, source);
        }
        else
        {
        	Log.e("shader",name+" had a problem, the source code for the shader is null");					
        }


        // Compile the shader.
        
        int[] compileStatus = new int[1];
        GLES20.glCompileShader(glShaderRef);
        GLES20.glGetShaderiv(glShaderRef,GLES20.GL_COMPILE_STATUS,compileStatus,0);        
        
        // If the compilation failed, log the info log.
        if (compileStatus[0] == 0) 
        {
        	Node.logError("shader",name+" had an error while compiling: "+GLES20.glGetShaderInfoLog(glShaderRef)+"\n"+source);          	
        }
        else
        {
        	compiled=true;
        }
        
	}
	
	
	
	private void compileDesktopGL3()
	{
		GL3 gl=(GL3) Node.getDesktopGLContext();
        glShaderRef = gl.glCreateShader(shaderType);
        if (glShaderRef == 0)
        {			
        	System.out.println("shader: "+name+" had a problem creating shader object");
        }
        
        if(source!=null)
        {
        	if(!source.startsWith(sourceVersion))
        		source=sourceVersion+source;
    		String[] allSource=
    			{
    			source
    			};
    		int[] allSourceLen=
    			{source.length()};
    				
	        gl.glShaderSource(glShaderRef, 1, allSource,allSourceLen, 0);	
        }
        else
        {
        	System.out.println("shader: "+name+" had a problem, the source code for the shader is null");
        }


        // Compile the shader.
        
        int[] compileStatus = new int[1];
        gl.glCompileShader(glShaderRef);
        gl.glGetShaderiv(glShaderRef,gl.GL_COMPILE_STATUS,compileStatus,0);        
 
        // If the compilation failed, log the info log.
        if (compileStatus[0] == 0) 
        {
        	IntBuffer infolength=IntBuffer.allocate(2);
        	ByteBuffer infolog=ByteBuffer.allocateDirect(256);
        	gl.glGetShaderInfoLog(glShaderRef, 256, infolength, infolog);
        	String message="";
        	infolog.position(0);
        	// Unlike the GLES20 desktop path, reading stops one byte before the buffer limit as
        	// well as at 256 bytes.
        	while(infolog.position()<256&&infolog.position()<infolog.limit()-1)
        	{
        		message+=(char)infolog.get();
        	}
        	
        	Node.logError("Shader Error :","shader: "+name+" had an error while compiling: "+message+"\n"+source);
        	
        }
        else
        {
        	compiled=true;
        }
	}	
			
	private void compileAndroidGL3()
	{
		glShaderRef = GLES30.glCreateShader(shaderType);
        if (glShaderRef == 0)
        {			
        	// This path reports creation and null-source problems through System.out, but compile
        	// errors through Node.logError.
        	System.out.println("shader: "+name+" had a problem creating shader object");				
        }
        
        if(source!=null)
        {
        	if(!source.startsWith(sourceVersion))
        		source=sourceVersion+source;
        	GLES30.glShaderSource(glShaderRef, source);
        }
        else
        {
        	System.out.println("shader: "+name+" had a problem, the source code for the shader is null");
        }


        // Compile the shader.
        
        int[] compileStatus = new int[1];
        GLES30.glCompileShader(glShaderRef);
        GLES30.glGetShaderiv(glShaderRef,GLES30.GL_COMPILE_STATUS,compileStatus,0);        
 
 
        // If the compilation failed, log the info log.
        if (compileStatus[0] == 0) 
        {
        	Node.logError("shader",name+" had an error while compiling: "+GLES30.glGetShaderInfoLog(glShaderRef)+"\n"+source);          	
        }
        else
        {
        	compiled=true;
        }	
	}
	
	public boolean isCompiled()
	{
		return compiled;
	}
	
	public int getType()
	{
		return shaderType;
	}
	
	public String getFragOutputName()
	{
		return fragOutputName;		
	}
	
	
	/**
	 * Returns the rewritten text; after a compile it also starts with the version directive.
	 */
	public String getSource()
	{
		return source;
	}
}
