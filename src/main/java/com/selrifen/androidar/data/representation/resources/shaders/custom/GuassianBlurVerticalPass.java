/*
 * Builds a GLSL ES program that blurs one texture along its vertical axis with a 15-tap Gaussian
 * kernel. The vertex stage works out 14 neighbour texture coordinates, seven above and seven below
 * the current one, so the fragment stage only fetches texels, scales them by fixed weights and
 * adds them up. The constructor writes the level-of-detail bias and the output alpha into the
 * fragment source and then gives both shaders to the ShaderProgram base. loadProgram later finds
 * the attribute and uniform locations, and the getters return them to the code that draws with
 * this program.
 */
package com.selrifen.androidar.data.representation.resources.shaders.custom;

import com.selrifen.androidar.data.representation.shader.Shader;
import com.selrifen.androidar.data.representation.shader.ShaderProgram;
import com.selrifen.androidar.data.representation.shader.ShaderSingleTexture;

public class GuassianBlurVerticalPass extends ShaderProgram implements
		ShaderSingleTexture {
	/**
	 * Vertex stage: each vertex is transformed by uMVPMatrix and its texture coordinate is passed
	 * through. The offsets change only y, in steps of 0.004 in texture space, out to ±0.028. For
	 * vTexCoord (0.5, 0.5), slot 0 is (0.5, 0.472) and slot 13 is (0.5, 0.528). The centre sample
	 * is not in the array because the fragment stage reads v_tex for it.
	 */
	private String vSource = "uniform mat4 uMVPMatrix;   \n"
			+ "attribute vec4 vPosition; \n"
			+ "attribute vec2 vTexCoord; \n"
			+ "varying vec2 v_tex; \n"
			+ "varying vec2 v_blurTexCoords[14];"
			+ "void main(){              \n"
			+ " \tgl_Position = uMVPMatrix * vPosition; \n"
			+ " \tv_tex = vTexCoord; \n"
			+ "\tv_blurTexCoords[ 0] = vTexCoord + vec2(0.0, -0.028);"
			+ "v_blurTexCoords[ 1] = vTexCoord + vec2(0.0, -0.024);"
			+ "v_blurTexCoords[ 2] = vTexCoord + vec2(0.0, -0.020);"
			+ "v_blurTexCoords[ 3] = vTexCoord + vec2(0.0, -0.016);"
			+ "v_blurTexCoords[ 4] = vTexCoord + vec2(0.0, -0.012);"
			+ "v_blurTexCoords[ 5] = vTexCoord + vec2(0.0, -0.008);"
			+ "v_blurTexCoords[ 6] = vTexCoord + vec2(0.0, -0.004);"
			+ "v_blurTexCoords[ 7] = vTexCoord + vec2(0.0,  0.004);"
			+ "v_blurTexCoords[ 8] = vTexCoord + vec2(0.0,  0.008);"
			+ "v_blurTexCoords[ 9] = vTexCoord + vec2(0.0,  0.012);"
			+ "v_blurTexCoords[10] = vTexCoord + vec2(0.0,  0.016);"
			+ "v_blurTexCoords[11] = vTexCoord + vec2(0.0,  0.020);"
			+ "v_blurTexCoords[12] = vTexCoord + vec2(0.0,  0.024);"
			+ "v_blurTexCoords[13] = vTexCoord + vec2(0.0,  0.028);"
			+ "}                         \n";
	private String fSource = "uniform sampler2D ctexture; \n"
			+ "varying vec2 v_tex; \n"
			+ "varying vec2 v_blurTexCoords[14];"
			+ "void main(){              \n"
			+ "\tgl_FragColor = vec4(0.0);"
			+ "\tgl_FragColor += texture2D(ctexture, v_blurTexCoords[ 0])*0.0044299121055113265;"
			+ "\tgl_FragColor += texture2D(ctexture, v_blurTexCoords[ 1])*0.00895781211794;"
			+ "\tgl_FragColor += texture2D(ctexture, v_blurTexCoords[ 2])*0.0215963866053;"
			+ "\tgl_FragColor += texture2D(ctexture, v_blurTexCoords[ 3])*0.0443683338718;"
			+ "\tgl_FragColor += texture2D(ctexture, v_blurTexCoords[ 4])*0.0776744219933;"
			+ "\tgl_FragColor += texture2D(ctexture, v_blurTexCoords[ 5])*0.115876621105;"
			+ "\tgl_FragColor += texture2D(ctexture, v_blurTexCoords[ 6])*0.147308056121;"
			+ "\tgl_FragColor += texture2D(ctexture, v_tex         )*0.159576912161;"
			+ "\tgl_FragColor += texture2D(ctexture, v_blurTexCoords[ 7])*0.147308056121;"
			+ "\tgl_FragColor += texture2D(ctexture, v_blurTexCoords[ 8])*0.115876621105;"
			+ "\tgl_FragColor += texture2D(ctexture, v_blurTexCoords[ 9])*0.0776744219933;"
			+ "\tgl_FragColor += texture2D(ctexture, v_blurTexCoords[10])*0.0443683338718;"
			+ "\tgl_FragColor += texture2D(ctexture, v_blurTexCoords[11])*0.0215963866053;"
			+ "\tgl_FragColor += texture2D(ctexture, v_blurTexCoords[12])*0.00895781211794;"
			+ "\tgl_FragColor += texture2D(ctexture, v_blurTexCoords[13])*0.0044299121055113265;"
			+ "}                         \n";

	/**
	 * Each location starts at -1 and is set only in loadProgram, so a getter called before loading
	 * returns -1.
	 */
	private int vertexPositionHandle = -1;
	private int mvpMatrixhandle = -1;
	private int vertexTextHandle = -1;
	private int textureHandle = -1;

	/**
	 * These strings must match the identifiers in the GLSL sources exactly, because loadProgram
	 * looks up locations by name. Renaming a variable in a shader string means changing the
	 * matching string here.
	 */
	private String vertAttName = "vPosition";
	private String textAttName = "vTexCoord";
	private String mvpUniName = "uMVPMatrix";
	private String texSamplerUniName = "ctexture";

	/**
	 * Prefix for the names given to both Shader objects in the constructor.
	 */
	private String shaderName = "Guassian blur horizontal";

	/**
	 * lodBias and alpha are written into the fragment source, so changing either one needs
	 * a new instance.
	 */
	public GuassianBlurVerticalPass(float lodBias, float alpha) {
		super("Threshold to texture Shader");

		// Both Shader objects get their type code from Shader.getShaderInt and have their sources
		// set before they are attached with setVertexShader and setFragmentShader.
		Shader vShader = new Shader(Shader.getShaderInt(Shader.VSHADER),
				shaderName + " Vertex Shader");
		Shader fShader = new Shader(Shader.getShaderInt(Shader.PSHADER),
				shaderName + " Emissive fragment Shader");

		vShader.setSource(this.vSource);
		// Each instance builds its own fragment source from the arguments. For example, lodBias
		// 0.0f and alpha 1.0f give plain two-argument texture2D calls and the line "gl_FragColor.a
		// = 1.0;". A negative bias also takes the plain path because it is below 0.1.
		fShader.setSource(getFSource(lodBias, alpha));

		this.setVertexShader(vShader);
		this.setFragmentShader(fShader);
	}

	// Builds the fragment shader; LOD levels below 0.1 sample with plain texture2D
	private String getFSource(float lodBias, float alpha) {
		// The weights are symmetric Gaussian samples with sigma 2.5 taps. The centre is 0.1596 and
		// the next tap is 0.1596*exp(-1/12.5) = 0.1473. All 15 weights sum to about 1.0, so
		// overall brightness is kept. The level is printed with Java float formatting, so 2.0f
		// becomes "texture2D(ctexture, v_tex, 2.0 )", a bias. The final line replaces the summed alpha
		// with the fixed value, so 0.5f gives "gl_FragColor.a = 0.5;".
		String fSource = "uniform sampler2D ctexture; \n"
				+ "varying vec2 v_tex; \n"
				+ "varying vec2 v_blurTexCoords[14];"
				+ "void main(){              \n" + "\tgl_FragColor = vec4(0.0);"
				+ "\tgl_FragColor += "
				+ (lodBias < 0.1f ? "texture2D(ctexture, v_blurTexCoords[ 0])*0.0044299121055113265;"
						: "texture2D(ctexture, v_blurTexCoords[ 0], "
								+ lodBias
								+ ")*0.0044299121055113265;")
				+ "\tgl_FragColor += "
				+ (lodBias < 0.1f ? "texture2D(ctexture, v_blurTexCoords[ 1])*0.00895781211794;"
						: "texture2D(ctexture, v_blurTexCoords[ 1], "
								+ lodBias + ")*0.00895781211794;")
				+ "\tgl_FragColor += "
				+ (lodBias < 0.1f ? "texture2D(ctexture, v_blurTexCoords[ 2])*0.0215963866053;"
						: "texture2D(ctexture, v_blurTexCoords[ 2], "
								+ lodBias + ")*0.0215963866053;")
				+ "\tgl_FragColor += "
				+ (lodBias < 0.1f ? "texture2D(ctexture, v_blurTexCoords[ 3])*0.0443683338718;"
						: "texture2D(ctexture, v_blurTexCoords[ 3], "
								+ lodBias + ")*0.0443683338718;")
				+ "\tgl_FragColor += "
				+ (lodBias < 0.1f ? "texture2D(ctexture, v_blurTexCoords[ 4])*0.0776744219933;"
						: "texture2D(ctexture, v_blurTexCoords[ 4], "
								+ lodBias + ")*0.0776744219933;")
				+ "\tgl_FragColor += "
				+ (lodBias < 0.1f ? "texture2D(ctexture, v_blurTexCoords[ 5])*0.115876621105;"
						: "texture2D(ctexture, v_blurTexCoords[ 5], "
								+ lodBias + ")*0.115876621105;")
				+ "\tgl_FragColor += "
				+ (lodBias < 0.1f ? "texture2D(ctexture, v_blurTexCoords[ 6])*0.147308056121;"
						: "texture2D(ctexture, v_blurTexCoords[ 6], "
								+ lodBias + ")*0.147308056121;")
				+ "\tgl_FragColor += "
				+ (lodBias < 0.1f ? "texture2D(ctexture, v_tex         )*0.159576912161;"
						: "texture2D(ctexture, v_tex, " + lodBias
								+ "         )*0.159576912161;")
				+ "\tgl_FragColor += "
				+ (lodBias < 0.1f ? "texture2D(ctexture, v_blurTexCoords[ 7])*0.147308056121;"
						: "texture2D(ctexture, v_blurTexCoords[ 7], "
								+ lodBias + ")*0.147308056121;")
				+ "\tgl_FragColor += "
				+ (lodBias < 0.1f ? "texture2D(ctexture, v_blurTexCoords[ 8])*0.115876621105;"
						: "texture2D(ctexture, v_blurTexCoords[ 8], "
								+ lodBias + ")*0.115876621105;")
				+ "\tgl_FragColor += "
				+ (lodBias < 0.1f ? "texture2D(ctexture, v_blurTexCoords[ 9])*0.0776744219933;"
						: "texture2D(ctexture, v_blurTexCoords[ 9], "
								+ lodBias + ")*0.0776744219933;")
				+ "\tgl_FragColor += "
				+ (lodBias < 0.1f ? "texture2D(ctexture, v_blurTexCoords[10])*0.0443683338718;"
						: "texture2D(ctexture, v_blurTexCoords[10], "
								+ lodBias + ")*0.0443683338718;")
				+ "\tgl_FragColor += "
				+ (lodBias < 0.1f ? "texture2D(ctexture, v_blurTexCoords[11])*0.0215963866053;"
						: "texture2D(ctexture, v_blurTexCoords[11], "
								+ lodBias + ")*0.0215963866053;")
				+ "\tgl_FragColor += "
				+ (lodBias < 0.1f ? "texture2D(ctexture, v_blurTexCoords[12])*0.00895781211794;"
						: "texture2D(ctexture, v_blurTexCoords[12], "
								+ lodBias + ")*0.00895781211794;")
				+ "\tgl_FragColor += "
				+ (lodBias < 0.1f ? "texture2D(ctexture, v_blurTexCoords[13])*0.0044299121055113265;"
						: "texture2D(ctexture, v_blurTexCoords[13], "
								+ lodBias + ")*0.0044299121055113265;")
				+ "\tgl_FragColor.a = " + alpha + ";\n"
				+ "}                         \n";
		return fSource;
	}

	public String getTexSamplerUni() {
		return null;
	}

	/**
	 * Sets no uniforms here. The bias and alpha are constants compiled into the source, and the
	 * sampler and MVP locations are only exposed through getTexSamplerRef and getMVPMatrixRef.
	 */
	@Override
	public void setupProgram() {
	}

	@Override
	public void loadProgram() {
		// The base load step runs before the location lookups below. Until this method completes,
		// every handle getter still returns its initial -1.
		super.loadProgram();
		textureHandle = glGetUniformLocation(texSamplerUniName);

		mvpMatrixhandle = glGetUniformLocation(mvpUniName);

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
	 * The vertex shader declares no normal or colour attribute, so both references are -1 and
	 * getNormAtt and getColAtt return null.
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

	/**
	 * The shaders declare no model-view matrix uniform, so this returns -1 and getMVMatrixUni
	 * returns null.
	 */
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
