package com.selrifen.androidar.data.representation.resources.shaders.GLES20;

import com.selrifen.androidar.data.representation.shader.Shader;
import com.selrifen.androidar.data.representation.shader.ShaderDiffuse;
import com.selrifen.androidar.data.representation.shader.ShaderProgram;
import com.selrifen.androidar.data.representation.shader.ShaderSingleTexture;

/**
 * Diffuse texture shader program does not include lighting (GLES20)
 */
public class NonLitDiffTexShader extends ShaderProgram implements ShaderSingleTexture, ShaderDiffuse {
	//Shader source strings

	private String vSource = "uniform mat4 uMVPMatrix;   \n" +
			 //Uniform for vertex model/view/projection Matrix
			 "uniform mat4 uMVMatrix; \n" +
			 //Uniform for model/view Matrix
			 "uniform vec4 d_Colour;" +
			 "uniform vec4 e_Colour;" +
			 "attribute vec4 vPosition; \n" +
			 //vertex position
			 "attribute vec3 vNormal; \n" +
			 //Normal 
			 "attribute vec2 vTexCoord; \n" +
			 //Texture coord
			 "varying vec2 v_tex; \n" +
			 //passes tex coord to frag shader
			 "varying vec4 v_Colour;\t\n" +
			 //varying listto send to frag shader 
			 "void main(){              \n" +
			 " v_Colour = vec4(d_Colour.x, d_Colour.y, d_Colour.z,  d_Colour.w);" +
			 " v_Colour = v_Colour + e_Colour;\n" +
			 " gl_Position = uMVPMatrix * vPosition; \n" +
			 " v_tex = vTexCoord; \n" +
			 "}                         \n";
	//Vertex shader must calculate gl_Position
	private String fSource = "varying vec4 v_Colour;\t\n" +
			 //Colour from vertex shader
			 "varying vec2 v_tex; \n" +
			 //Texture coord from vertex shader
			 "uniform sampler2D s_texture; \n" +
			 //Reference to texture
			 
			 "void main(){              \n" +
			 "\tgl_FragColor = texture2D(s_texture, v_tex)*v_Colour;\n" +
			 "}                         \n";
	//fragment shader must calculate gl_FragColor
	//Handles and attribute names
	private int vertexPositionHandle = -1;
	/**
	 * Each handle stays -1 until loadProgram fills it in from the program.
	 */
	private int vertexNormalHandle = -1;
	private int vertexTextHandle = -1;
	private int mvpMatrixhandle = -1;
	private int mvMatrixHandle = -1;
	private int colourDiffPositionHandle = -1;
	private int colourEmissPositionHandle = -1;
	private int texSamplerHandle = -1;

	/**
	 * These names must match the identifiers in vSource and fSource exactly, because loadProgram
	 * looks each location up by name.
	 */
	private String vertAttName = "vPosition";
	private String normAttName = "vNormal";
	private String textAttName = "vTexCoord";
	private String mvpUniName = "uMVPMatrix";
	private String mvUniName = "uMVMatrix";
	/**
	 * In vSource the d_Colour and e_Colour declarations have no newline after them; the semicolons
	 * alone keep them apart.
	 */
	private String colUniName = "d_Colour";
	private String emissUniName = "e_Colour";
	private String texSamplerUniName = "s_texture";

	/**
	 * Constructor, passes name to superclass and creates shaders
	 */
	public NonLitDiffTexShader() {
		// The vSource and fSource initializers run once this super call returns, so both strings
		// are set before setSource reads them.
		super("NonLitDiffTexture Shader");
		Shader vShader = new Shader(Shader.getShaderInt(Shader.VSHADER), "NonLit Diffuse Texture Vertex Shader");
		Shader fShader = new Shader(Shader.getShaderInt(Shader.PSHADER), "NonLit Diffuse Texture fragment Shader");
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
		// The fragment colour is texel * (d_Colour + e_Colour), alpha included. For example, texel
		// (0.5,0.5,0.5,1.0) with d=(1,1,1,0.5) and e=(0,0,0,0) gives (0.5,0.5,0.5,0.5).
		colourDiffPositionHandle = this.glGetUniformLocation(colUniName);
		colourEmissPositionHandle = this.glGetUniformLocation(emissUniName);
		// The sampler reads a GL_TEXTURE_2D texture, through whichever texture unit index is set
		// on this uniform.
		texSamplerHandle = this.glGetUniformLocation(texSamplerUniName);
		vertexPositionHandle = this.glGetAttribLocation(vertAttName);
		vertexNormalHandle = this.glGetAttribLocation(normAttName);
		vertexTextHandle = this.glGetAttribLocation(textAttName);
	} // end loadProgram()

	/**
	 * Sets up the program if there is anything not contained in shaders
	 */
	@Override
	public void setupProgram() {
		//nothing extra needed
	} // end setupProgram

	@Override
	public int getTexSamplerRef() {
		return texSamplerHandle;
	}

	public String getTexSamplerUni() {
		return texSamplerUniName;
	}

	@Override
	public int getVertRef() {
		return vertexPositionHandle;
	}

	@Override
	public int getTexCRef() {
		// Texture coordinates reach the fragment shader unchanged; no texture matrix is applied to
		// them.
		return vertexTextHandle;
	}

	@Override
	public int getNormRef() {
		return vertexNormalHandle;
	}

	@Override
	public int getColRef() {
		// Colour comes from uniforms rather than a per-vertex attribute, so there is no colour
		// attribute location.
		return 0;
	}

	@Override
	public String getVertAtt() {
		return vertAttName;
	}

	@Override
	public String getTexCAtt() {
		return textAttName;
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

	@Override
	public int getDiffColRef() {
		return colourDiffPositionHandle;
	}

	@Override
	public int getAmbColRef() {
		// no ambient colour
		return 0;
	}

	@Override
	public int getEmissColRef() {
		return colourEmissPositionHandle;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.selrifen.androidar.data.representation.shader.ShaderDiffuse#getMMatrixRef()
	 */
	@Override
	public int getMMatrixRef() {
		// The vertex shader uses only the combined matrices, so there is no model-only matrix.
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
}
