package com.selrifen.androidar.data.representation.resources.shaders.GLES20;

import com.selrifen.androidar.data.representation.shader.Shader;
import com.selrifen.androidar.data.representation.shader.ShaderDiffuse;
import com.selrifen.androidar.data.representation.shader.ShaderProgram;

/**
 * Diffuse colour shader program does not include lighting (GLES20)
 */
public class NonLitDiffColShader extends ShaderProgram implements ShaderDiffuse {
	//Shader source strings

	private String vSource = "uniform mat4 uMVPMatrix;   \n" +
			 //Uniform for vertex model/view/projection Matrix
			 "uniform mat4 uMVMatrix; \n" +
			 //Uniform for model/view Matrix
			 "uniform mat4 uMVMatrixLight; \n" +
			 //Model/View Matrix for shadow light position
			 "uniform mat4 uShadMatrix; \n" +
			 //Matrix to use to align vertices with uv map
			 "uniform vec4 e_Colour; \n" +
			 //for emission Colour
			 "uniform vec4 lightPos; \n" +
			 //Light position 
			 "uniform vec4 d_Colour; \n" +
			 //for diffuse Colour
			 "attribute vec4 vPosition; \n" +
			 //vertex position
			 "attribute vec3 vNormal; \n" +
			 //Normal
			 "varying vec4 v_Colour;\t\n" +
			 //varying listto send to frag shader 
			 "varying vec4 vShadCoord; \n" +
			 "void main(){              \n" +
			 " vec3 mv_pos = vec3(uMVMatrix * vPosition);\n" +
			 " v_Colour = vec4(d_Colour.x, d_Colour.y, d_Colour.z, 1.0); \n" +
			 " v_Colour = v_Colour + e_Colour;\n" +
			 " vShadCoord = uShadMatrix * uMVMatrix * vec4(mv_pos, 1.0); \n" +
			 " gl_Position = uMVPMatrix *  vPosition; \n" +
			 "}                         \n";
	//Vertex shader must calculate gl_Position
	private String fSource = "varying vec4 v_Colour;\t\n" +
			 //Colour from vertex shader
			 "void main(){              \n" +
			 " gl_FragColor = v_Colour;\n" +
			 "}                         \n";

	//fragment shader must calculate gl_FragColor
	//Handles and attribute names
	private int vertexPositionHandle = -1;
	/**
	 * Each handle stays -1 until loadProgram fills it in from the program.
	 */
	private int vertexNormalHandle = -1;
	private int mvpMatrixhandle = -1;
	private int mvMatrixHandle = -1;
	private int colourDiffPositionHandle = -1;
	private int colourEmissPositionHandle = -1;
	private int lightPositionHandle = -1;
	private int lightMatrixHandle = -1;

	/**
	 * These names must match the identifiers in vSource exactly, because loadProgram looks each
	 * location up by name.
	 */
	private String vertAttName = "vPosition";
	private String normAttName = "vNormal";
	private String mvpUniName = "uMVPMatrix";
	private String mvUniName = "uMVMatrix";
	private String colUniName = "d_Colour";
	private String lightUniName = "lightPos";
	private String emissUniName = "e_Colour";
	private String mvLightName = "uMVMatrixLight";

	/**
	 * Constructor, passes name to superclass and creates shaders
	 */
	public NonLitDiffColShader() {
		// The vSource and fSource initializers run once this super call returns, so both strings
		// are set before setSource reads them.
		super("NonLitDiffColour Shader");
		Shader vShader = new Shader(Shader.getShaderInt(Shader.VSHADER), "NonLit Diffuse Colour Vertex Shader");
		Shader fShader = new Shader(Shader.getShaderInt(Shader.PSHADER), "NonLit Diffuse Colour fragment Shader");
		vShader.setSource(vSource);
		fShader.setSource(fSource);
		this.setVertexShader(vShader);
		this.setFragmentShader(fShader);
	}

	/**
	 * Sets the Handle and Attribute info for the shader program
	 */
	@Override
	public void loadProgram() {
		// The lookups below query the program that the parent call sets up, so it must run first.
		super.loadProgram();
		mvpMatrixhandle = this.glGetUniformLocation(mvpUniName);
		mvMatrixHandle = this.glGetUniformLocation(mvUniName);
		// The alpha of d_Colour is ignored, because the vertex shader fixes it to 1.0 before
		// adding e_Colour. For example, d=(0.2,0.4,0.6,0.5) and e=(0.1,0.1,0.1,0.0) give
		// (0.3,0.5,0.7,1.0) on every fragment.
		colourDiffPositionHandle = this.glGetUniformLocation(colUniName);
		colourEmissPositionHandle = this.glGetUniformLocation(emissUniName);
		lightPositionHandle = this.glGetUniformLocation(lightUniName);
		lightMatrixHandle = this.glGetUniformLocation(mvLightName);
		vertexPositionHandle = this.glGetAttribLocation(vertAttName);
		vertexNormalHandle = this.glGetAttribLocation(normAttName);
	} // end loadProgram()

	/**
	 * Sets up the program if there is anything not contained in shaders
	 */
	@Override
	public void setupProgram() {
		//nothing extra needed
	} // end setupProgram

	@Override
	public int getVertRef() {
		return vertexPositionHandle;
	}

	@Override
	public int getTexCRef() {
		// no tex coord attribute
		return 0;
	}

	@Override
	public int getNormRef() {
		return vertexNormalHandle;
	}

	/**
	 * Colour comes from the d_Colour uniform rather than a per-vertex attribute, so there is no
	 * colour attribute location.
	 */
	@Override
	public int getColRef() {
		return 0;
	}

	@Override
	public String getVertAtt() {
		return vertAttName;
	}

	/**
	 * The program declares no texture coordinate attribute, so there is no name to give.
	 */
	@Override
	public String getTexCAtt() {

		return null;
	}

	@Override
	public String getNormAtt() {
		return normAttName;
	}

	@Override
	public String getColAtt() {

		return null;
	}

	@Override
	public int getMVPMatrixRef() {
		return mvpMatrixhandle;
	}

	@Override
	public String getMVPMatrixUni() {
		return mvpUniName;
	};

	@Override
	public int getMVMatrixRef() {
		return mvMatrixHandle;
	}

	@Override
	public String getMVMatrixUni() {
		return mvUniName;
	};

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.selrifen.androidar.data.representation.shader.ShaderDiffuse#getMMatrixRef()
	 */
	@Override
	public int getMMatrixRef() {
		// The vertex shader uses only the combined model/view and model/view/projection matrices,
		// so there is no model-only matrix.
		return 0;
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

	@Override
	public int getDiffColRef() {
		return colourDiffPositionHandle;
	}

	@Override
	public int getAmbColRef() {
		// no ambient colour
		return 0;
	}

	/**
	 * Emission is added to diffuse per channel, so a channel can go past 1.0. For example, 0.8 +
	 * 0.5 gives 1.3, which a normalized colour buffer stores as 1.0.
	 */
	@Override
	public int getEmissColRef() {
		return colourEmissPositionHandle;
	}
}
