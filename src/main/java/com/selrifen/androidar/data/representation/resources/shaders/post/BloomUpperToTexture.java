/*
 * Pulls the bright parts out of a texture for a bloom effect. The fragment stage finds each
 * texel's luminance with fixed weights, blacks out the colour of texels whose luminance is not
 * above the threshold uniform, and rescales the result by the threshold. The threshold value is
 * kept in a field set by setBloomThreshold and sent in setupProgram through the handle that
 * loadProgram finds. That handle stays -1 until loadProgram has run.
 */
package com.selrifen.androidar.data.representation.resources.shaders.post;

import com.selrifen.androidar.data.representation.shader.Shader;
import com.selrifen.androidar.data.representation.shader.ShaderProgram;
import com.selrifen.androidar.data.representation.shader.ShaderSingleTexture;

public class BloomUpperToTexture extends ShaderProgram implements
		ShaderSingleTexture {
	/**
	 * The vertex stage only applies uMVPMatrix and passes the texture coordinate through
	 * unchanged.
	 */
	private String vSource = "uniform mat4 uMVPMatrix;   \n"
			+ "attribute vec4 vPosition; \n"
			+ "attribute vec2 vTexCoord; \n" + "varying vec2 v_tex; \n"
			+ "void main(){              \n"
			+ " gl_Position = uMVPMatrix * vPosition; \n" + " v_tex = vTexCoord; \n"
			+ "}                         \n";
	/**
	 * The luminance weights add up to 1.0, so a grey texel's luminance equals its channel value.
	 * Worked case with threshold 0.5 and a texel of 0.8 grey: lum is 0.3, sign keeps the colour,
	 * and the output is (0.8 - 0.5) / 0.5 = 0.6 per channel with alpha (1.0 - 0.5) / 0.5 = 1.0. A
	 * texel at or below the threshold has its rgb zeroed, so those channels come out as -threshold
	 * / threshold = -1.0.
	 */
	private String fSource = "uniform sampler2D ctexture; \n"
			+ "uniform float threshold;\n"
			+ "const vec3 lumVec = vec3(0.2125, 0.7154, 0.0721);\n"
			+ "varying vec2 v_tex; \n" + "void main(){              \n"
			+ "\tvec4 tex = texture2D(ctexture, v_tex);\n"
			+ "\tfloat lum = dot(lumVec, tex.xyz);\n" + "\tlum = max(0.0, lum - threshold);\n"
			+ "\ttex.rgb *= sign(lum);\n"
			+ "\ttex.a = 1.0;\n" // Set alpha to one for the threshold process
			+ "\tgl_FragColor = (tex - threshold) * (1.0/threshold);\n"
			+ "}                         \n";

	private int vertexPositionHandle = -1;
	private int mvpMatrixhandle = -1;
	private int vertexTextHandle = -1;
	private int textureHandle = -1;
	/**
	 * Stays -1 until loadProgram finds the "threshold" uniform.
	 */
	private int thresholdHandle = -1;

	private String vertAttName = "vPosition";
	private String textAttName = "vTexCoord";
	private String mvpUniName = "uMVPMatrix";
	private String texSamplerUniName = "ctexture";
	private String thresholdUniName = "threshold";

	/**
	 * Default threshold used if setBloomThreshold is never called.
	 */
	private float threshold = 0.5f;

	public BloomUpperToTexture() {
		super("Threshold to texture Shader");

		Shader vShader = new Shader(Shader.getShaderInt(Shader.VSHADER),
				"Threshold to texture Vertex Shader");
		Shader fShader = new Shader(Shader.getShaderInt(Shader.PSHADER),
				"Threshold to texture fragment Shader");

		vShader.setSource(this.vSource);
		fShader.setSource(this.fSource);

		this.setVertexShader(vShader);
		this.setFragmentShader(fShader);
	}

	/**
	 * Only stores the value. It reaches the shader the next time setupProgram runs.
	 */
	public void setBloomThreshold(float threshold) {
		this.threshold = threshold;
	}

	public String getTexSamplerUni() {
		return null;
	}

	@Override
	public void setupProgram() {
		// Set threshold
		glUniform1f(threshold, this.thresholdHandle);
	}

	@Override
	public void loadProgram() {
		super.loadProgram();
		textureHandle = glGetUniformLocation(texSamplerUniName);

		mvpMatrixhandle = glGetUniformLocation(mvpUniName);

		// Looked up after the base load step, along with the other uniforms, and read later by
		// setupProgram.
		thresholdHandle = glGetUniformLocation(thresholdUniName);

		vertexPositionHandle = glGetAttribLocation(vertAttName);
		vertexTextHandle = glGetAttribLocation(textAttName);
	}

	@Override
	public int getVertRef() {
		return vertexPositionHandle;
	}

	@Override
	public int getTexCRef() {
		return vertexTextHandle;
	}

	/**
	 * The vertex shader has no normal or colour attribute, so these return -1 and the matching
	 * name getters return null.
	 */
	@Override
	public int getNormRef() {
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
		return -1;
	}

	@Override
	public String getMVMatrixUni() {
		return null;
	}

	@Override
	public int getMMatrixRef() {
		return 0;
	}

	@Override
	public String getMMatrixUni() {
		return null;
	}

	@Override
	public int getTexSamplerRef() {
		return textureHandle;
	}

}
