package com.selrifen.androidar.data.representation.resources.shaders.GLES20;

import com.selrifen.androidar.data.representation.shader.Shader;
import com.selrifen.androidar.data.representation.shader.ShaderProgram;
import com.selrifen.androidar.data.representation.shader.ShaderSingleTexture;

/**
 * The UnlitTexture Shader is used to shade fragments without any lighting
 * information. The colour of each fragment is taken directly from the bound
 * texture.
 * 
 */
public class UnlitTexture extends ShaderProgram implements ShaderSingleTexture {
	/** The source code of the texture shader's vertex shader. */
	private String vSource = "uniform mat4 uMVPMatrix;   \n"
			+ "attribute vec4 vPosition; \n" + "attribute vec2 vTexCoord; \n"
			+ "varying vec2 v_tex; \n" + "void main(){              \n"
			+ " gl_Position = uMVPMatrix * vPosition; \n" + " v_tex = vTexCoord; \n"
			+ "}                         \n";

	/** The source code of the texture shader's fragment shader. */
	private String fSource = "uniform sampler2D e_texture; \n"
			+ "varying vec2 v_tex; \n" + "void main(){              \n"
			+ "\tgl_FragColor = texture2D(e_texture, v_tex);\n" + "}                         \n";

	/** The vertex handle that points to the position information of vertices. */
	private int vertexPositionHandle = -1;


	/**
	 * The uniform handle that contains the Emissive texture of the currently
	 * drawn object.
	 */
	private int emiTexSamplerHandle = -1;

	/**
	 * The uniform handle that contains the model view projection matrix of the
	 * currently drawn object.
	 */
	private int mvpMatrixhandle = -1;

	/** The vertex handle that points to the texture coordinates of vertices. */
	private int vertexTextHandle = -1;
	
	/** Name of the vertex attribute in the vertex shader code. */
	private String vertAttName = "vPosition";


	/** Name of the texture coordinate attribute in the vertex shader code. */
	private String textAttName = "vTexCoord";

	/** Name of the MVPMatrix in the vertex shader code. */
	private String mvpUniName = "uMVPMatrix";

	/**
	 * The name of the uniform that contains the emissive texture sampler in the
	 * fragment shader code.
	 */
	private String emiTexSamplerUniName = "e_texture";

	/**
	 * Sampler handles in order. This shader has one, the e_texture handle at index 0. The field
	 * stays null until loadProgram runs.
	 */
	private int[] multiTexSamplers;
	/**
	 * Constructs a new UnlitTexture Shader. The program has to be built
	 * afterwards in order to use this shader on models.
	 */
	public UnlitTexture() {
		super("Deferred Emissive Shader");

		Shader vShader = new Shader(Shader.getShaderInt(Shader.VSHADER),
				"Deferred Emissive Vertex Shader");
		Shader fShader = new Shader(Shader.getShaderInt(Shader.PSHADER),
				"Deferred Emissive fragment Shader");

		vShader.setSource(vSource);
		fShader.setSource(fSource);

		this.setVertexShader(vShader);
		this.setFragmentShader(fShader);
	}

	@Override
	public void setupProgram() {
	}

	@Override
	public void loadProgram() {
		// Must come first so that the lookups below query a linked program.
		super.loadProgram();

		// Texture Handles
		emiTexSamplerHandle = glGetUniformLocation(emiTexSamplerUniName);
		mvpMatrixhandle = glGetUniformLocation(mvpUniName);
		// Rebuilt on every load so that it always holds the handle of the current program.
		multiTexSamplers = new int[1];

		multiTexSamplers[0] = emiTexSamplerHandle;

		// Positional Handles
		vertexPositionHandle = glGetAttribLocation(vertAttName);
		// Position and texture coordinates are the only attributes. Normals and colours are not
		// read.
		vertexTextHandle = glGetAttribLocation(textAttName);

	}

	/**
	 * Gets the name the texture sampler uniform has been bound to.
	 * 
	 * @return always null for this shader.
	 */
	public String getTexSamplerUni() {
		// The sampler is named e_texture but the name is not exposed here. Callers have to go
		// through getTexSamplerRef.
		return null;
	}

	@Override
	public int getVertRef() {

		return vertexPositionHandle;
	}

	@Override
	public int getTexCRef() {
		return vertexTextHandle;
	}

	@Override
	public int getNormRef() {
		// This shader is unlit, so it has no normal attribute.
		return -1;
	}

	@Override
	public int getColRef() {
		return -1;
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

		return null;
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
	}

	@Override
	public int getMVMatrixRef() {
		// Only the combined MVP matrix is used. There is no separate model-view uniform.
		return -1;
	}

	@Override
	public String getMVMatrixUni() {
		return null;
	}

	@Override
	public int getMMatrixRef() {
		// A fixed value. The program has no model matrix uniform.
		return 0;
	}

	@Override
	public String getMMatrixUni() {
		return null;
	}

	@Override
	public int getTexSamplerRef() {
		// Handle of the e_texture sampler. It is -1 before loadProgram.
		return emiTexSamplerHandle;
	}

}
