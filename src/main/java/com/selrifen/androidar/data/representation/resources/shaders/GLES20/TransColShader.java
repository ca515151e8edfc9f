package com.selrifen.androidar.data.representation.resources.shaders.GLES20;

import com.selrifen.androidar.data.representation.shader.Shader;
import com.selrifen.androidar.data.representation.shader.ShaderDiffuse;
import com.selrifen.androidar.data.representation.shader.ShaderLighting;
import com.selrifen.androidar.data.representation.shader.ShaderProgram;
import com.selrifen.androidar.data.representation.shader.ShaderTransparent;

/**
 * The TransCol Shader shades fragments with a diffusely lit colour plus the
 * object's emissive colour. The alpha of the final colour is taken from the
 * opacity uniform.
 * 
 */
public class TransColShader extends ShaderProgram implements ShaderLighting,
		ShaderDiffuse, ShaderTransparent {
	/** The source code of the colour shader's vertex shader. */
	private String vSource = "uniform mat4 uMVPMatrix;   \n"
			+ "uniform mat4 uMVMatrix; \n"
			+ "uniform vec4 d_Colour;\n"
			+ "uniform vec4 e_Colour;\n"
			+ "uniform float opacity;\n"
			+ "uniform vec4 lightPos;\n"
			+ "attribute vec4 vPosition; \n"
			+ "attribute vec3 vNormal; \n"
			+ "varying vec4 v_Colour;\t\n"
			+ "void main(){              \n"
			+ " vec4 mv_pos = uMVMatrix * vPosition;\n"
			+ " vec4 mv_norm = uMVMatrix * vec4(vNormal, 0.0);"
			+ " vec4 lightPosDiff = normalize(lightPos - mv_pos);\n"
			+ " float diffuse = max(dot(mv_norm, lightPosDiff), 0.1);\n"
			+ " v_Colour = vec4(d_Colour.x * diffuse, d_Colour.y * diffuse, d_Colour.z * diffuse,  d_Colour.w);"
			+ " v_Colour = v_Colour + e_Colour;\n"
			+ " v_Colour.w = opacity;\n"
			+ " gl_Position = uMVPMatrix * vPosition; \n" + "}                         \n";

	/** The source code of the colour shader's fragment shader. */
	private String fSource = "varying vec4 v_Colour;\t\n"
			+ "void main(){              \n"
			+ " gl_FragColor = v_Colour; \n"
			+ "}                         \n";

	/** The vertex handle that points to the position information of vertices. */
	private int vertexPositionHandle = -1;

	/** The vertex handle that points to the normal information of fragments. */
	private int vertexNormalHandle = -1;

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
	 * Handle of d_Colour, or -1 until loadProgram runs. Its RGB is scaled per vertex by max(N·L,
	 * 0.1), so faces turned away from the light keep a tenth of the diffuse colour. For example,
	 * with red 1.0 and N·L = -0.4 the lit red is 0.1.
	 */
	private int colourDiffPositionHandle = -1;
	/**
	 * e_Colour is added after lighting and is not scaled by it, so a channel can exceed 1.0. A lit
	 * red of 0.1 plus an emissive red of 0.2 gives 0.3.
	 */
	private int colourEmissPositionHandle = -1;

	/**
	 * lightPos is subtracted from the model-view position, so it must be given in the same eye
	 * space. Its w must be 1 so that the w difference cancels before the vector is normalised.
	 */
	private int lightPositionHandle = -1;
	/**
	 * The opacity uniform replaces the final alpha outright, so the alpha of d_Colour and e_Colour
	 * never reaches blending.
	 */
	private int opacityHandle = -1;

	/** Name of the vertex attribute in the vertex shader code. */
	private String vertAttName = "vPosition";

	/** Name of the normal attribute in the vertex shader code. */
	private String normAttName = "vNormal";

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
	 * Constructs a new TransCol Shader. The program has to be built
	 * afterwards in order to use this shader on models.
	 */
	public TransColShader() {
		super("DiffColour Shader");

		Shader vShader = new Shader(Shader.getShaderInt(Shader.VSHADER),
				"Diffuse Colour Vertex Shader");
		Shader fShader = new Shader(Shader.getShaderInt(Shader.PSHADER),
				"Diffuse Colour fragment Shader");

		// Only the source text is attached here. Every handle stays -1 until loadProgram runs.
		vShader.setSource(vSource);
		fShader.setSource(fSource);

		this.setVertexShader(vShader);
		this.setFragmentShader(fShader);
	}

	/**
	 * Left empty because all handles are fetched in loadProgram.
	 */
	@Override
	public void setupProgram() {
	}

	@Override
	public void loadProgram() {
		// This has to come first. The location lookups below query the program the superclass
		// prepares, and an unlinked program yields no valid locations.
		super.loadProgram();

		// Matrix Handles
		mvpMatrixhandle = glGetUniformLocation(mvpUniName);
		mvMatrixHandle = glGetUniformLocation(mvUniName);

		// Colour Handles
		colourDiffPositionHandle = glGetUniformLocation(colUniName);
		// A uniform that the GLSL compiler drops as unused comes back as -1.
		colourEmissPositionHandle = glGetUniformLocation(emissUniName);

		// Lighting Handles
		lightPositionHandle = glGetUniformLocation(lightUniName);

		// Opacity Handle
		opacityHandle = glGetUniformLocation(opacityUniName);

		// Positional Handles
		vertexPositionHandle = glGetAttribLocation(vertAttName);
		// The normal is transformed by uMVMatrix with w = 0, so translation is ignored. It is not
		// renormalised, so any scale in the matrix changes the diffuse factor.
		vertexNormalHandle = glGetAttribLocation(normAttName);

	}

	@Override
	public int getVertRef() {

		return vertexPositionHandle;
	}

	@Override
	public int getTexCRef() {
		// This program has no texture coordinate attribute. The 0 is a fixed value, not a
		// looked-up location.
		return 0;
	}

	@Override
	public int getNormRef() {
		return vertexNormalHandle;
	}

	@Override
	public int getColRef() {
		return 0;
	}

	@Override
	public String getVertAtt() {

		return vertAttName;
	}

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
		return 0;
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
