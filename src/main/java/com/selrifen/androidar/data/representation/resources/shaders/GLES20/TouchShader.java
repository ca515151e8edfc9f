package com.selrifen.androidar.data.representation.resources.shaders.GLES20;

import com.selrifen.androidar.data.representation.shader.Shader;
import com.selrifen.androidar.data.representation.shader.ShaderDiffuse;
import com.selrifen.androidar.data.representation.shader.ShaderProgram;

/**
 * Colour shader program when touched
 * All vertices are same colour
 */
public class TouchShader extends ShaderProgram implements ShaderDiffuse {
	//Shader source strings
	private String vSource = "uniform mat4 uMVPMatrix;   \n" +
			 //Uniform for vertex model/view/projection Matrix
			 "uniform vec4 d_Colour; \n" +
			 //for diffuse Colour
			 "attribute vec4 vPosition; \n" +
			 //vertex position
			 "varying vec4 v_Colour;\t\n" +
			 //varying listto send to frag shader 
			 "void main(){              \n" +
			 " v_Colour = d_Colour;\n" +
			 //pass the Colour (could pass in vertex data but not)
			 " gl_Position = uMVPMatrix * vPosition; \n" +
			 "}                         \n";
	//Vertex shader must calculate gl_Position
	private String fSource = "varying vec4 v_Colour;\t\n" +
			 //Colour from vertex shader
			 "void main(){              \n" +
			 " gl_FragColor = v_Colour; \n" +
			 "}                         \n";
	//fragment shader must calculate gl_FragColor
	//Handles and attribute names
	private int vertexPositionHandle = -1;
	/**
	 * Each handle starts at -1, and loadProgram replaces only the ones it looks up.
	 */
	private int vertexNormalHandle = -1;
	private int mvpMatrixhandle = -1;
	private int mvMatrixHandle = -1;
	private int colourDiffPositionHandle = -1;

	/**
	 * These names must match the identifiers in vSource exactly, because loadProgram looks each
	 * location up by name.
	 */
	private String vertAttName = "vPosition";
	private String mvpUniName = "uMVPMatrix";
	private String colUniName = "d_Colour";

	/**
	 * Constructor, creates shaders
	 */
	public TouchShader() {
		// The vSource and fSource initializers run once this super call returns, so both strings
		// are set before setSource reads them.
		super("Touch Shader");
		Shader vShader = new Shader(Shader.getShaderInt(Shader.VSHADER), "Touch Shader Vertex Shader");
		Shader fShader = new Shader(Shader.getShaderInt(Shader.PSHADER), "Touch Shader fragment Shader");
		vShader.setSource(vSource);
		fShader.setSource(fSource);
		this.setVertexShader(vShader);
		this.setFragmentShader(fShader);
	}

	@Override
	public void loadProgram() {
		// The lookups below query the program that the parent call sets up, so it must run first.
		super.loadProgram();
		mvpMatrixhandle = this.glGetUniformLocation(mvpUniName);
		// The vertex shader copies d_Colour as it is, alpha included, and adds no emission. Every
		// fragment of the touched mesh therefore gets this single colour, with no lighting or
		// texture.
		colourDiffPositionHandle = this.glGetUniformLocation(colUniName);
		vertexPositionHandle = this.glGetAttribLocation(vertAttName);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.selrifen.androidar.data.representation.shader.ShaderProgram#getVertRef()
	 */
	@Override
	public int getVertRef() {
		return vertexPositionHandle;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.selrifen.androidar.data.representation.shader.ShaderProgram#getTexCRef()
	 */
	@Override
	public int getTexCRef() {
		// This class marks an absent location with -1, while the other shader programs in this
		// package return 0 for one.
		return -1;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.selrifen.androidar.data.representation.shader.ShaderProgram#getNormRef()
	 */
	@Override
	public int getNormRef() {
		return vertexNormalHandle;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.selrifen.androidar.data.representation.shader.ShaderProgram#getColRef()
	 */
	@Override
	public int getColRef() {
		return -1;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.selrifen.androidar.data.representation.shader.ShaderProgram#getVertAtt()
	 */
	@Override
	public String getVertAtt() {
		return vertAttName;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.selrifen.androidar.data.representation.shader.ShaderProgram#getTexCAtt()
	 */
	@Override
	public String getTexCAtt() {

		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.selrifen.androidar.data.representation.shader.ShaderProgram#getNormAtt()
	 */
	@Override
	public String getNormAtt() {
		// The vertex shader declares no normal attribute, so there is no name to give.
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.selrifen.androidar.data.representation.shader.ShaderProgram#getColAtt()
	 */
	@Override
	public String getColAtt() {
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.selrifen.androidar.data.representation.shader.ShaderDiffuse#getMVPMatrixRef()
	 */
	@Override
	public int getMVPMatrixRef() {
		return mvpMatrixhandle;
	}

	@Override
	public String getMVPMatrixUni() {
		return mvpUniName;
	};

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.selrifen.androidar.data.representation.shader.ShaderDiffuse#getMVMatrixRef()
	 */
	@Override
	public int getMVMatrixRef() {
		return mvMatrixHandle;
	}

	@Override
	public String getMVMatrixUni() {
		//no model view matrix
		return null;
	};

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.selrifen.androidar.data.representation.shader.ShaderDiffuse#getDiffColRef()
	 */
	@Override
	public int getDiffColRef() {
		return colourDiffPositionHandle;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.selrifen.androidar.data.representation.shader.ShaderDiffuse#getAmbColRef()
	 */
	@Override
	public int getAmbColRef() {
		// The shader has no ambient colour uniform.
		return -1;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.selrifen.androidar.data.representation.shader.ShaderDiffuse#getEmissColRef()
	 */
	@Override
	public int getEmissColRef() {
		// The shader has no emission colour uniform, so nothing is added to d_Colour.
		return -1;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.selrifen.androidar.data.representation.shader.ShaderDiffuse#getMMatrixRef()
	 */
	@Override
	public int getMMatrixRef() {
		// Only the combined model/view/projection matrix is used, so there is no model-only
		// matrix.
		return -1;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.selrifen.androidar.data.representation.shader.ShaderDiffuse#getMMatrixUni()
	 */
	@Override
	public String getMMatrixUni() {
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.selrifen.androidar.data.representation.shader.ShaderProgram#setupProgram()
	 */
	@Override
	public void setupProgram() {
		//set nothing else
	}
}
