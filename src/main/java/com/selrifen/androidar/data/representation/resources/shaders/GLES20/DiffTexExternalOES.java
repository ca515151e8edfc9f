/*
 * Builds a per-vertex lit shader program that multiplies an external OES texture by a colour lit
 * from a diffuse colour, one point light and an emissive colour. The constructor gives the
 * fragment shader the GL_OES_EGL_image_external directive that samplerExternalOES needs, then sets
 * both GLSL sources and attaches them. loadProgram, after the base class load, reads the uniform
 * and attribute locations. The getters pass them with their names to callers, which feed
 * positions, normals, texture coordinates, matrices, colours, light and the texture sampler
 * through them.
 */
package com.selrifen.androidar.data.representation.resources.shaders.GLES20;

import com.selrifen.androidar.data.representation.shader.Shader;
import com.selrifen.androidar.data.representation.shader.ShaderDiffuse;
import com.selrifen.androidar.data.representation.shader.ShaderLighting;
import com.selrifen.androidar.data.representation.shader.ShaderProgram;
import com.selrifen.androidar.data.representation.shader.ShaderSingleTexture;

public class DiffTexExternalOES extends ShaderProgram implements ShaderLighting, ShaderDiffuse, ShaderSingleTexture{
	/**
	 * Normals go through mat3(uMVMatrix), dropping translation, and the light goes through
	 * uMVMatrixLight before the direction is taken. Diffuse is floored at 0.1, so a face turned
	 * away from the light keeps a tenth of d_Colour, and alpha is set to 1.0 before e_Colour is
	 * added. Texture coordinates are passed to the fragment stage unchanged.
	 */
	private String vSource = 
			"uniform mat4 uMVPMatrix;   \n" + 
			"uniform mat4 uMVMatrix; \n" +
			"uniform mat4 uMVMatrixLight; \n" +
			"uniform vec4 d_Colour;\n" +
			"uniform vec4 e_Colour;\n" +
			"uniform vec4 lightPos;\n" +
			"attribute vec4 vPosition; \n" +
			"attribute vec3 vNormal; \n" +
			"attribute vec2 vTexCoord; \n" +
			"varying vec2 v_tex; \n" +
			"varying vec4 v_Colour;	\n" +
			"void main(){              \n" +
			" 	vec4 mv_pos = uMVMatrix * vPosition;\n" +
			" 	vec3 mv_norm = mat3(uMVMatrix) * vNormal;\n" +
			" 	vec3 mv_light = vec3(uMVMatrixLight * lightPos); \n" +
			" 	vec3 lightPosDiff = normalize(mv_light - mv_pos.xyz); \n" +
			" 	float diffuse = max(dot(mv_norm, lightPosDiff), 0.1);\n" +

			" 	v_Colour = vec4(d_Colour.x * diffuse, d_Colour.y * diffuse, d_Colour.z * diffuse, 1.0); \n" +
			"	v_Colour = v_Colour + e_Colour;\n" +

			" 	gl_Position = uMVPMatrix * vPosition; \n" +
			" 	v_tex = vTexCoord; \n" +
			"}                         \n";
	/**
	 * The texel is multiplied by the lit colour per component; a white texel (1,1,1,1) yields
	 * v_Colour itself, a black one yields zero.
	 */
	private String fSource = 
			"varying vec4 v_Colour;	\n" + 
					"varying vec2 v_tex; \n" +
					"uniform samplerExternalOES s_texture; \n" +

					"void main(){              \n" +
					"	gl_FragColor = texture2D(s_texture, v_tex)*v_Colour;\n" +
					"}                         \n";

	private int vertexPositionHandle = -1;
	private int vertexNormalHandle = -1;
	private int vertexTextHandle = -1;
	private int mvpMatrixhandle = -1;
	private int mvMatrixHandle = -1;
	private int colourDiffPositionHandle = -1;
	private int colourEmissPositionHandle = -1;
	private int lightPositionHandle = -1;
	private int lightMatrixHandle = -1;
	private int texSamplerHandle = -1;
	private String vertAttName = "vPosition";
	private String normAttName = "vNormal";
	private String textAttName = "vTexCoord";
	private String mvpUniName = "uMVPMatrix";
	private String mvUniName = "uMVMatrix";
	private String mvLightName = "uMVMatrixLight";
	private String colUniName = "d_Colour";
	private String lightUniName = "lightPos";
	private String emissUniName = "e_Colour";
	private String texSamplerUniName = "s_texture";

	
	
	public DiffTexExternalOES(){
		super("DiffTextureExternalOES Shader");

		/* Create and Set Shaders Sources */
		Shader vShader = new Shader(Shader.getShaderInt(Shader.VSHADER), "Diffuse External OES Texture Vertex Shader");
		Shader fShader = new Shader(Shader.getShaderInt(Shader.PSHADER), "Diffuse External OES Texture fragment Shader");

		/* Set Shader Extensions */
		fShader.setExtensions("#extension GL_OES_EGL_image_external : require\n");

		/* Set Sources */
		vShader.setSource(vSource);
		fShader.setSource(fSource);

		/* Set Shader Types */
		this.setVertexShader(vShader);
		this.setFragmentShader(fShader);
	}
	@Override
	public void setupProgram() {

	}

	public void loadProgram(){
		// super.loadProgram() must run first because locations exist only in the loaded program;
		// until then every handle stays -1.
		super.loadProgram();

		//Get handles
		//uniforms
		mvpMatrixhandle = glGetUniformLocation(mvpUniName);
		mvMatrixHandle = glGetUniformLocation(mvUniName);
		colourDiffPositionHandle = glGetUniformLocation(colUniName);
		colourEmissPositionHandle = glGetUniformLocation(emissUniName);
		lightPositionHandle = glGetUniformLocation(lightUniName);
		lightMatrixHandle = glGetUniformLocation(mvLightName);
		// Location of s_texture, returned by getTexSamplerRef.
		texSamplerHandle = glGetUniformLocation(texSamplerUniName);
		//attributes
		vertexPositionHandle = glGetAttribLocation(vertAttName);
		vertexNormalHandle = glGetAttribLocation(normAttName);
		vertexTextHandle = glGetAttribLocation(textAttName);
	}
	@Override
	public int getTexSamplerRef() {
		return texSamplerHandle;
	}
	public String getTexSamplerUni(){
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
	}

	public int getMVMatrixRef() {
		return mvMatrixHandle;
	}
	public String getMVMatrixUni() {
		return mvUniName;
	}

	public int getLightRef() { 
		return lightPositionHandle;
	}
	public int getDiffColRef() {
		return colourDiffPositionHandle;
	}
	public int getAmbColRef() {
		// This program has no ambient colour uniform and no model matrix, so this getter and the
		// two model matrix getters return -1 or null.
		return -1;
	}
	public int getEmissColRef() {
		return colourEmissPositionHandle;
	}
	public int getLightMatRef() {
		return lightMatrixHandle;
	}
	public int getMMatrixRef() {
		return -1;
	}
	public String getMMatrixUni(){
		return null;
	}

}
