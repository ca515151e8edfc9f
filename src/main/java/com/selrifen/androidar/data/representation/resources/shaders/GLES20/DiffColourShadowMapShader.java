/*
 * Builds a per-vertex lit shader program like the diffuse colour shader and scales each fragment's
 * colour by a shadow-map test. The vertex stage computes the lit colour and a position in the
 * shadow matrix's space; the fragment stage unpacks a depth from the shadow map texture, compares
 * it with that position's depth and brightens or darkens the colour. The constructor attaches both
 * sources, and loadProgram, after the base class load, reads the uniform and attribute locations,
 * including the shadow matrix and shadow map sampler. Callers read them through the getters, with
 * -1 or null for inputs the program lacks.
 */
package com.selrifen.androidar.data.representation.resources.shaders.GLES20;

import com.selrifen.androidar.data.representation.shader.Shader;
import com.selrifen.androidar.data.representation.shader.ShaderDiffuse;
import com.selrifen.androidar.data.representation.shader.ShaderLighting;
import com.selrifen.androidar.data.representation.shader.ShaderProgram;
import com.selrifen.androidar.data.representation.shader.ShaderShadowMap;

public class DiffColourShadowMapShader extends ShaderProgram implements ShaderShadowMap, ShaderLighting, ShaderDiffuse {
	/**
	 * Normals go through mat3(uMVMatrix), dropping translation, and diffuse is floored at 0.1 as
	 * in the unshadowed shader. vShadCoord takes the vertex through uMMatrix and then uShadMatrix,
	 * so the fragment stage can look this point up in the shadow map.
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
					"varying vec4 vShadCoord; \n" +
					"void main(){              \n" +
					" vec3 mv_pos = vec3(uMVMatrix * vPosition);\n" +
					" vec3 mv_norm = normalize(mat3(uMVMatrix) * vNormal); \n" +
					" vec3 mv_light = vec3(uMVMatrixLight * lightPos); \n" +
					" vec3 lightPosDiff = normalize(mv_light - mv_pos); \n" +
					" float diffuse = max(dot(mv_norm, lightPosDiff), 0.1);\n" +

					" v_Colour = vec4(d_Colour.x * diffuse, d_Colour.y * diffuse, d_Colour.z * diffuse, 1.0); \n" +
					" v_Colour = v_Colour + e_Colour;\n" +

					" vShadCoord = uShadMatrix * uMMatrix * vPosition; \n" +
					" gl_Position = uMVPMatrix * vPosition; \n" +
					"}                         \n";
	
	/**
	 * getShadowFactor rebuilds one depth from four channels, alpha most significant: packed
	 * (0,0,0,0.5) gives 0.5; it returns 1.0 when the stored depth exceeds lightZ.z, else 0.0.
	 * Fragments with vShadCoord.w <= 0 skip the test and are scaled by 0.5. Otherwise coordinates
	 * are divided by w and mapped from -1..1 to 0..1 (0.2 becomes 0.6), the depth is lowered by
	 * 0.0005 before the comparison, and the colour is scaled by shadow + 0.5: 1.5 when lit, 0.5
	 * when shadowed.
	 */
	private String fSource = 				
			"uniform sampler2D sShadowMap; \n" +
					"varying vec4 v_Colour;	\n" + 
					"varying vec4 vShadCoord; \n" +

					"float getShadowFactor(vec4 lightZ){ \n" +
					"	vec4 packedZValue = texture2D(sShadowMap, lightZ.st);\n" +
					"	const vec4 bitShifts = vec4(1.0 / (256.0 * 256.0 * 256.0)," +
					"\t\t\t\t\t\t1.0 / (256.0 * 256.0)," +
					"\t\t\t\t\t\t1.0 / 256.0," +
					"\t\t\t\t\t\t1);\n" +
					"	float shadow = dot(packedZValue , bitShifts);\n" +
					"	return float(shadow > lightZ.z);\n" +
					"}\n" +
					"void main(){              \n" +
					" 	float sValue2 = 0.5; // for specular \n" +
					"	float shadow = 1.0; \n" +
					"if (vShadCoord.w > 0.0) {\n" +
					"  	sValue2 = 1.0; // for specular \n" +
					"	vec4 shadowCoordinateWdivide = vShadCoord / vShadCoord.w; \n" +
					"	shadowCoordinateWdivide = (shadowCoordinateWdivide + 1.0)/2.0; \n" +
					"	shadowCoordinateWdivide.z -= 0.0005; \n" +
					"	shadow = getShadowFactor(shadowCoordinateWdivide); \n" +
					" 	float newMin = 0.5; \n" +
					" 	float v1 = (1.0)/(1.0 - newMin); \n" +
					" 	float v2 = shadow /v1; \n" +
					" 	sValue2 = shadow  + newMin; \n" +
					" 	}\n" +
					"	gl_FragColor = v_Colour * sValue2; \n" +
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
	/**
	 * Shadow matrix and shadow map sampler locations, returned by getUShadowMatrixRef and
	 * getUShadowMapSampler.
	 */
	private int shadMatHandle = -1;
	private int shadTexSamplerhandle = -1;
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
	public DiffColourShadowMapShader(){
		super("Diffuse Colour Shadow Shader");
		
		/* Create and Set Shaders Sources */
		Shader vShader = new Shader(Shader.getShaderInt(Shader.VSHADER), "Diffuse Colour Shadow Vertex Shader");
		Shader fShader = new Shader(Shader.getShaderInt(Shader.PSHADER), "Diffuse Colour Shadow fragment Shader");
		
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
		shadMatHandle = glGetUniformLocation(shadMatUniName);
		shadTexSamplerhandle = glGetUniformLocation(shadSamplerUniName);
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

	/**
	 * Returns -1 until loadProgram has read the uShadMatrix location.
	 */
	@Override
	public int getUShadowMatrixRef() {
		return shadMatHandle;
	}


	@Override
	public int getUShadowMapSampler() {
		return shadTexSamplerhandle;
	}
	public int getMMatrixRef() {
		return mMatrixHandle;
	}
	public String getMMatrixUni(){
		return mmUniName;
	}
	
}
