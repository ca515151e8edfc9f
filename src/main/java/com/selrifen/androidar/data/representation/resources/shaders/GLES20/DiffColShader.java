/*
 * Builds a per-vertex lit shader program that colours each vertex from a diffuse colour, one point
 * light and an emissive colour, then outputs that colour unchanged per fragment. The constructor
 * wraps the two GLSL sources in Shader objects and attaches them to the program. loadProgram,
 * after the base class load, reads each uniform and attribute location into the handle fields.
 * Callers then read those handles and names through the getters to feed matrices, colours, light
 * data, positions and normals, getting -1 or null for inputs the program does not have.
 */
package com.selrifen.androidar.data.representation.resources.shaders.GLES20;

import com.selrifen.androidar.data.representation.shader.Shader;
import com.selrifen.androidar.data.representation.shader.ShaderDiffuse;
import com.selrifen.androidar.data.representation.shader.ShaderLighting;
import com.selrifen.androidar.data.representation.shader.ShaderProgram;

public class DiffColShader extends ShaderProgram implements ShaderLighting, ShaderDiffuse{
	/**
	 * Normals are transformed with w = 0, so the translation in uMVMatrix is dropped. mv_light -
	 * mv_pos is a direction only if uMVMatrixLight maps the light into the same space that
	 * uMVMatrix maps vertices into. The diffuse factor is floored at 0.1: with d_Colour (1,0,0)
	 * and a face turned away from the light, the colour is (0.1,0,0,1) before e_Colour is added.
	 * Alpha is fixed at 1.0 first, so e_Colour's alpha adds on top of it.
	 */
	private String vSource = 
			"uniform mat4 uMVPMatrix;   \n" + 
			"uniform mat4 uMVMatrix; \n" +
			"uniform mat4 uMVMatrixLight; \n" +
			"uniform mat4 uMMatrix; \n" +
					"uniform mat4 uShadMatrix; \n" +
					"uniform vec4 e_Colour; \n" +
					"uniform vec4 lightPos; \n" +
					"uniform vec4 d_Colour; \n" +
					"attribute vec4 vPosition; \n" +
					"attribute vec3 vNormal; \n" +
					"varying vec4 v_Colour;	\n" +
					"void main(){              \n" +
					" vec3 mv_pos = vec3(uMVMatrix * vPosition);\n" +
					" vec3 mv_norm = normalize(vec3(uMVMatrix * vec4(vNormal, 0.0))); \n" +
					" vec3 mv_light = vec3(uMVMatrixLight * lightPos); \n" +
					" vec3 lightPosDiff = normalize(mv_light - mv_pos); \n" +
					" float diffuse = max(dot(mv_norm, lightPosDiff), 0.1);\n" +

					" v_Colour = vec4(d_Colour.x * diffuse, d_Colour.y * diffuse, d_Colour.z * diffuse, 1.0); \n" +
					" v_Colour = v_Colour + e_Colour;\n" +

					" gl_Position = uMVPMatrix * vPosition; \n" +
					"}                         \n";
	/**
	 * Lighting is done per vertex, so the fragment stage only outputs the interpolated colour.
	 */
	private String fSource = 
			"varying vec4 v_Colour;	\n" + 

					"void main() {\n" +
					" gl_FragColor = v_Colour; \n" +
					"}                         \n";
	
	/**
	 * Every handle stays -1 until loadProgram has run.
	 */
	private int vertexPositionHandle = -1;
	private int vertexNormalHandle = -1;
	private int mvpMatrixhandle = -1;
	private int mvMatrixHandle = -1;
	private int mMatrixHandle = -1;
	private int colourDiffPositionHandle = -1;
	private int colourEmissPositionHandle = -1;
	private int lightPositionHandle = -1;
	private int lightMatrixHandle = -1;
	private String vertAttName = "vPosition";
	private String normAttName = "vNormal";
	private String mvpUniName = "uMVPMatrix";
	private String mvUniName = "uMVMatrix";
	private String colUniName = "d_Colour";
	private String lightUniName = "lightPos";
	private String emissUniName = "e_Colour";
	private String mvLightName = "uMVMatrixLight";
	private String shadMatUniName = "uShadMatrix";
	private String shadSamplerUniName = "sShadowMap";
	private String mmUniName = "uMMatrix";
	public DiffColShader(){
		super("DiffColour Shader");
		
		/* Create and Set Shaders Sources */
		Shader vShader = new Shader(Shader.getShaderInt(Shader.VSHADER), "Diffuse Colour Vertex Shader");
		Shader fShader = new Shader(Shader.getShaderInt(Shader.PSHADER), "Diffuse Colour fragment Shader");
		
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
		// super.loadProgram() must run first because locations exist only in the loaded program.
		super.loadProgram();
		
		//Get handles
		//uniforms
		mvpMatrixhandle = glGetUniformLocation(mvpUniName);
		mvMatrixHandle = glGetUniformLocation(mvUniName);
		colourDiffPositionHandle = glGetUniformLocation(colUniName);
		colourEmissPositionHandle = glGetUniformLocation(emissUniName);
		lightPositionHandle = glGetUniformLocation(lightUniName);
		lightMatrixHandle = glGetUniformLocation(mvLightName);
		mMatrixHandle = glGetUniformLocation(mmUniName);
		//attributes
		vertexPositionHandle = glGetAttribLocation(vertAttName);
		vertexNormalHandle = glGetAttribLocation(normAttName);
	}

	public int getVertRef(){
		return vertexPositionHandle;
	}
	public int getTexCRef(){
		return -1;
	}
	public int getNormRef(){
		return vertexNormalHandle;
	}
	public int getColRef(){
		return -1;
	}
	public String getVertAtt(){
		return vertAttName;
	}
	public String getTexCAtt(){
		return null;
	}
	public String getNormAtt(){
		return normAttName;
	}
	public String getColAtt(){
		return null;
	}
	public int getMVPMatrixRef() {
		return mvpMatrixhandle;
	}
	public String getMVPMatrixUni() {
		return mvpUniName;
	}
	public int getMVMatrixRef() {
		return mvMatrixHandle;
	}
	public String getMVMatrixUni() {
		return mvUniName;
	}

	public int getLightRef(){
		return lightPositionHandle;
	}
	public int getLightMatRef() {
		return lightMatrixHandle;
	}
	public int getDiffColRef() {
		return colourDiffPositionHandle;
	}
	public int getAmbColRef() {
		// There is no ambient colour uniform in this program, so -1 is returned.
		return -1;
	}
	public int getEmissColRef() {
		return colourEmissPositionHandle;
	}
	public int getMMatrixRef() {
		return mMatrixHandle;
	}
	public String getMMatrixUni(){
		return mmUniName;
	}
	
}
