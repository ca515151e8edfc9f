package com.selrifen.androidar.data.representation.resources.shaders.GLES20;

import com.selrifen.androidar.data.representation.shader.Shader;
import com.selrifen.androidar.data.representation.shader.ShaderDiffuse;
import com.selrifen.androidar.data.representation.shader.ShaderLighting;
import com.selrifen.androidar.data.representation.shader.ShaderProgram;
import com.selrifen.androidar.data.representation.shader.ShaderSingleTexture;
import com.selrifen.androidar.data.representation.shader.ShaderTransparent;

/**
 * The TransTex Shader shades fragments with a single texture multiplied by a
 * diffusely lit colour plus the object's emissive colour. The alpha of that
 * colour is taken from the opacity uniform.
 * 
 */
public class TransTexShader extends ShaderProgram implements ShaderLighting,
		ShaderDiffuse, ShaderTransparent, ShaderSingleTexture {
	/** The source code of the texture shader's vertex shader. */
	private String vSource = "uniform mat4 uMVPMatrix;   \n"
			+ "uniform mat4 uMVMatrix; \n"
			+ "uniform vec4 d_Colour;"
			+ "uniform vec4 e_Colour;"
			+ "uniform float opacity;\n"
			+ "uniform vec4 lightPos;"
			+ "attribute vec4 vPosition; \n"
			+ "attribute vec3 vNormal; \n"
			+ "attribute vec2 vTexCoord; \n"
			+ "varying vec2 v_tex; \n"
			+ "varying vec4 v_Colour;\t\n"
			+ "void main(){              \n"
			+ " vec4 mv_pos = uMVMatrix * vPosition;\n"
			+ " vec4 mv_norm = uMVMatrix * vec4(vNormal, 0.0);"
			+ " vec4 lightPosDiff = normalize(lightPos - mv_pos);\n"
			+ " float diffuse = max(dot(mv_norm, lightPosDiff), 0.1);\n"
			+ " v_Colour = vec4(d_Colour.x * diffuse, d_Colour.y * diffuse, d_Colour.z * diffuse,  d_Colour.w);"
			+ " v_Colour = v_Colour + e_Colour;\n"
			+ " v_Colour.w = opacity;\n"
			+ " gl_Position = uMVPMatrix * vPosition; \n" + " v_tex = vTexCoord; \n"
			+ "}                         \n";
	

	/** The source code of the texture shader's fragment shader. */
	private String fSource = "varying vec4 v_Colour;\t\n"
			+ "varying vec2 v_tex; \n"
			+ "uniform sampler2D s_texture; \n"
			+ "void main(){              \n"
			+ "\tif(texture2D(s_texture, v_tex).a < 0.5) discard; \n"
			+ "\tgl_FragColor = texture2D(s_texture, v_tex)*v_Colour;\n"
			+ "}                         \n";

	/** The vertex handle that points to the position information of vertices. */
	private int vertexPositionHandle = -1;

	/** The vertex handle that points to the normal information of fragments. */
	private int vertexNormalHandle = -1;

	/** The vertex handle that points to the texture information of fragments. */
	private int vertexTextHandle = -1;

	/**
	 * The uniform handle that contains the model view projection matrix of the
	 * currently drawn object.
	 */
	private int mvpMatrixhandle = -1;

	/**
	 * The uniform handle that contains the model view matrix of the currently
	 * drawn object.
	 */
	private int mvMatrixHandle = -1;

	/**
	 * Handle of d_Colour. As in the colour shader, diffuse is floored at 0.1, so unlit faces keep
	 * a tenth of their colour.
	 */
	private int colourDiffPositionHandle = -1;
	/**
	 * e_Colour is added to the lit colour before the fragment shader multiplies by the texel, so
	 * the texture tints the emissive part as well. A grey texel of 0.5 times a colour of 0.3 lit
	 * plus 0.2 emissive gives 0.25.
	 */
	private int colourEmissPositionHandle = -1;

	/**
	 * lightPos must be in eye space with w = 1, because it is subtracted from the position
	 * transformed by uMVMatrix.
	 */
	private int lightPositionHandle = -1;

	/**
	 * The uniform handle of the texture sampler used in the fragment shader.
	 */
	private int texSamplerHandle = -1;

	/**
	 * Opacity becomes the alpha of v_Colour, which multiplies the texel alpha. A texel alpha of
	 * 0.8 with opacity 0.5 gives 0.4.
	 */
	private int opacityHandle = -1;

	/** Name of the vertex attribute in the vertex shader code. */
	private String vertAttName = "vPosition";

	/** Name of the normal attribute in the vertex shader code. */
	private String normAttName = "vNormal";

	/** Name of the texture coordinate attribute in the vertex shader code. */
	private String textAttName = "vTexCoord";

	/** Name of the MVPMatrix in the vertex shader code. */
	private String mvpUniName = "uMVPMatrix";

	/** Name of the MVMatrix in the vertex shader code. */
	private String mvUniName = "uMVMatrix";

	/** Name of the diffuse colour uniform in the vertex shader code. */
	private String colUniName = "d_Colour";

	/** Name of the light position in the vertex shader code. */
	private String lightUniName = "lightPos";

	/** Name of the emissive colour uniform in the vertex shader code. */
	private String emissUniName = "e_Colour";
	
	/** Name of the opacity uniform in the vertex shader code. */
	private String opacityUniName = "opacity";
	
	/**
	 * The uniform name that contains the texture that will be used in the
	 * fragment shader.
	 */
	private  String texSamplerUniName = "s_texture";

	/**
	 * Constructs a new TransTex Shader. The program has to be built
	 * afterwards in order to use this shader on models.
	 */
	public TransTexShader() {
		super("TransTexture Shader");

		Shader vShader = new Shader(Shader.getShaderInt(Shader.VSHADER),
				"Trans Texture Vertex Shader");
		Shader fShader = new Shader(Shader.getShaderInt(Shader.PSHADER),
				"Trans Texture fragment Shader");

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
		// Must run before the lookups below, which need the program the superclass links.
		super.loadProgram();

		// Matrix Handles
		mvpMatrixhandle = glGetUniformLocation(mvpUniName);
		mvMatrixHandle = glGetUniformLocation(mvUniName);
		
		// Texture Handles
		texSamplerHandle = glGetUniformLocation(texSamplerUniName);

		// Colour Handles
		colourDiffPositionHandle = glGetUniformLocation(colUniName);
		// A name the GLSL compiler removes as inactive yields -1.
		colourEmissPositionHandle = glGetUniformLocation(emissUniName);

		// Lighting Handles
		lightPositionHandle = glGetUniformLocation(lightUniName);

		
		// Opacity Handle
		opacityHandle = glGetUniformLocation(opacityUniName);
		
		// Positional Handles
		vertexPositionHandle = glGetAttribLocation(vertAttName);
		vertexNormalHandle = glGetAttribLocation(normAttName);
		// vTexCoord is passed to v_tex unchanged, so the coordinates are interpolated across the
		// triangle without any transform.
		vertexTextHandle = glGetAttribLocation(textAttName);

	}


	/**
	 * Gets the handle of the texture sampler uniform that is used to look up
	 * the currently rendered pixel's colour information from the bound texture.
	 * This value is always used in the texture shaders.
	 * 
	 * @see #getTexSamplerUni()
	 * 
	 * @return the handle the texture sampler uniform is bound to during the
	 *         compilation of the shader.
	 */
	@Override
	public int getTexSamplerRef() {
		// Returns -1 until loadProgram has run. Which texture unit the sampler reads is chosen by
		// whoever sets this uniform.
		return texSamplerHandle;
	}

	/**
	 * Gets the name the texture sampler uniform has been bound to. This value
	 * is always used in the texture shaders.
	 * 
	 * @see #getTexSamplerRef()
	 * 
	 * @return the name the texture sampler uniform has been bound to.
	 */
	public String getTexSamplerUni() {
		// Must match the sampler name in fSource. Renaming one requires renaming the other.
		return texSamplerUniName;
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
		return vertexNormalHandle;
	}

	@Override
	public int getColRef() {
		// This program has no per-vertex colour attribute. The colour comes from uniforms only.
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
	}

	@Override
	public int getMVMatrixRef() {
		return mvMatrixHandle;
	}

	@Override
	public String getMVMatrixUni() {
		return mvUniName;
	}

	@Override
	public int getLightRef() {
		return lightPositionHandle;
	}

	@Override
	public int getDiffColRef() {
		return colourDiffPositionHandle;
	}

	@Override
	public int getAmbColRef() {
		// There is no ambient colour uniform in this program.
		return -1;
	}

	@Override
	public int getEmissColRef() {
		return colourEmissPositionHandle;
	}

	@Override
	public int getLightMatRef() {
		return -1;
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
	public int getOpacityRef() {
		// Returns -1 before loadProgram.
		return opacityHandle;
	}

}
