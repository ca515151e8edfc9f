package com.selrifen.androidar.data.representation.resources.shaders.GLES20;

import com.selrifen.androidar.data.representation.shader.Shader;
import com.selrifen.androidar.data.representation.shader.ShaderDiffuse;
import com.selrifen.androidar.data.representation.shader.ShaderProgram;
import com.selrifen.androidar.data.representation.shader.ShaderSingleTexture;

/**
 * Unlit shader that samples an external OES texture and multiplies each texel by the diffuse
 * colour plus the emission colour. The texture it reads must be bound to the
 * GL_TEXTURE_EXTERNAL_OES target, not GL_TEXTURE_2D.
 */
public class NonLitDiffTexExternalOES extends ShaderProgram implements ShaderSingleTexture, ShaderDiffuse {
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
			 "uniform samplerExternalOES s_texture; \n" +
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

	public NonLitDiffTexExternalOES() {
		// The vSource and fSource initializers run once this super call returns, so both strings
		// are set before setSource reads them.
		super("NonLitDiffTextureExternalOES Shader");
		Shader vShader = new Shader(Shader.getShaderInt(Shader.VSHADER), "NonLit Diffuse External OES Texture Vertex Shader");
		Shader fShader = new Shader(Shader.getShaderInt(Shader.PSHADER), "NonLit Diffuse External OES Texture fragment Shader");
		// The samplerExternalOES type only compiles with the GL_OES_EGL_image_external extension
		// enabled, so the fragment shader carries this directive. The vertex shader samples
		// nothing and needs none.
		fShader.setExtensions("#extension GL_OES_EGL_image_external : require\n");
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
		// (1.0,0.5,0.0,1.0) with d=(0.8,0.8,0.8,1.0) and e=(0,0,0,0) gives (0.8,0.4,0.0,1.0).
		colourDiffPositionHandle = this.glGetUniformLocation(colUniName);
		colourEmissPositionHandle = this.glGetUniformLocation(emissUniName);
		// A sampler uniform holds a texture unit index, not a texture name.
		texSamplerHandle = this.glGetUniformLocation(texSamplerUniName);
		vertexPositionHandle = this.glGetAttribLocation(vertAttName);
		vertexNormalHandle = this.glGetAttribLocation(normAttName);
		vertexTextHandle = this.glGetAttribLocation(textAttName);
	}

	/**
	 * ShaderProgram extra setup, nothing needed here
	 */
	@Override
	public void setupProgram() {
		//nothing extra needed
	}

	@Override
	public int getTexSamplerRef() {
		return texSamplerHandle;
	}

	public String getTexSamplerUni() {
		return texSamplerUniName;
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
		// Texture coordinates reach the fragment shader unchanged; no texture matrix is applied to
		// them.
		return vertexTextHandle;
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
		//no col attribute
		return 0;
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
		return textAttName;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.selrifen.androidar.data.representation.shader.ShaderProgram#getNormAtt()
	 */
	@Override
	public String getNormAtt() {
		return normAttName;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.selrifen.androidar.data.representation.shader.ShaderProgram#getColAtt()
	 */
	@Override
	public String getColAtt() {
		// no col attribute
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
		return mvUniName;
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
		// no ambient colour
		return 0;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.selrifen.androidar.data.representation.shader.ShaderDiffuse#getEmissColRef()
	 */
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
		//No Model Matrix
		return 0;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.selrifen.androidar.data.representation.shader.ShaderDiffuse#getMMatrixUni()
	 */
	@Override
	public String getMMatrixUni() {
		// Pairs with the 0 from getMMatrixRef, since the program has no model-only matrix.
		return null;
	}
}
