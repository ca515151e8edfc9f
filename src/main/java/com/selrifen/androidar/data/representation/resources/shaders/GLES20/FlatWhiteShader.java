/*
 * Sets up the simplest GLES 2.0 program here: vertices are transformed by uMVPMatrix alone and
 * every fragment is written as opaque white. The constructor attaches the two sources, and
 * loadProgram fills the only two locations. Every other getter reports -1 or null because the
 * program declares no texture, normal, colour or other matrix input.
 */
package com.selrifen.androidar.data.representation.resources.shaders.GLES20;

import com.selrifen.androidar.data.representation.shader.Shader;
import com.selrifen.androidar.data.representation.shader.ShaderProgram;

public class FlatWhiteShader extends ShaderProgram {
	private String vSource = "uniform mat4 uMVPMatrix;   \n" +
						     "attribute vec4 vPosition; \n" +
						     "void main(){              \n" +
						     " gl_Position = uMVPMatrix * vPosition; \n" +
						     "}                         \n";
	
	private String fSource =  "void main(){              \n" +
							  " gl_FragColor = vec4 (1.0, 1.0, 1.0, 1.0); \n" +
							  "}                         \n";
	
	/**
	 * Both stay -1 until loadProgram looks them up.
	 */
	private int vertexPositionHandle = -1;
	private int mvpMatrixhandle = -1;
	
	
	/**
	 * These must match the names in vSource, since the lookups in loadProgram go by these strings.
	 */
	private String mvpUniName = "uMVPMatrix";
	private String vertAttName = "vPosition";
	
	
	public FlatWhiteShader(){
		super("FWhite Shader");
		Shader vShader = new Shader(Shader.getShaderInt(Shader.VSHADER), "Flat White Vertex Shader");
		Shader fShader = new Shader(Shader.getShaderInt(Shader.PSHADER), "Flate White fragment Shader");
		vShader.setSource(this.vSource);
		fShader.setSource(this.fSource);
		this.setVertexShader(vShader);
		this.setFragmentShader(fShader);
		
	}
	
	@Override
	public void loadProgram(){
		// The two lookups follow the superclass call, as GL gives locations only for a linked
		// program.
		super.loadProgram();
		this.mvpMatrixhandle = glGetUniformLocation(this.mvpUniName);
		this.vertexPositionHandle = glGetAttribLocation(this.vertAttName);
	}
	
	@Override
	public int getVertRef(){
		return this.vertexPositionHandle;
	}
	
	/**
	 * -1 here and null from the name getters below mark inputs this program does not declare.
	 */
	@Override
	public int getTexCRef(){
		return -1;
	}
	
	@Override
	public int getNormRef(){
		return -1;
	}


	@Override
	public int getColRef(){
		return -1;
	}


	@Override
	public String getVertAtt(){
		return this.vertAttName;
	}

	@Override
	public String getTexCAtt(){
		return null;
	}


	@Override
	public String getNormAtt(){
		return null;
	}


	@Override
	public String getColAtt(){
		return null;
	}


	@Override
	public int getMVPMatrixRef(){
		return this.mvpMatrixhandle;
	}


	@Override
	public String getMVPMatrixUni(){
		return this.mvpUniName;
	}
	
	@Override
	public int getMVMatrixRef(){
		return -1;
	}


	@Override
	public String getMVMatrixUni(){
		return null;
	}



	
	@Override
	public int getMMatrixRef() {
		return -1;
	}


	@Override
	public String getMMatrixUni() {
		return null;
	}
	@Override
	public void setupProgram(){
				
	}
}
