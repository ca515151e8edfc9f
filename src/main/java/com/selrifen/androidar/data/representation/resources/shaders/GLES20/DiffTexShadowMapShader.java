/*
 * Sets up a GLES 2.0 program that combines per-vertex diffuse lighting plus emissive colour with a
 * texture and a shadow-map test. Each vertex also carries a coordinate in the shadow matrix's
 * space. The fragment stage divides that coordinate by w, maps it into [0,1] and compares it
 * against a depth packed into the RGBA shadow map, scaling the colour by 1.5 when lit, 0.5 when
 * shadowed and 0.5 when w is not positive. The constructor attaches the two sources, and
 * loadProgram must run before the getters return real locations. The caller must supply the shadow
 * matrix, model matrix and both samplers alongside the usual lighting inputs.
 */
package com.selrifen.androidar.data.representation.resources.shaders.GLES20;

import com.selrifen.androidar.data.representation.shader.Shader;
import com.selrifen.androidar.data.representation.shader.ShaderDiffuse;
import com.selrifen.androidar.data.representation.shader.ShaderLighting;
import com.selrifen.androidar.data.representation.shader.ShaderProgram;
import com.selrifen.androidar.data.representation.shader.ShaderShadowMap;
import com.selrifen.androidar.data.representation.shader.ShaderSingleTexture;

public class DiffTexShadowMapShader extends ShaderProgram implements ShaderShadowMap, ShaderLighting, ShaderDiffuse, ShaderSingleTexture {
	/**
	 * Lighting matches DiffTexShader except that the normal goes through mat3(uMVMatrix) and is
	 * normalized. vShadCoord is built from object space as uShadMatrix * uMMatrix * vPosition, so
	 * it uses the model matrix alone and skips the camera's view. Because the fragment stage
	 * treats the result as clip coordinates, uShadMatrix must map into the same clip space the
	 * shadow map was rendered in.
	 */
	private String vSource = "uniform mat4 uMVPMatrix;   \n" + 
							 "uniform mat4 uMVMatrix; \n" +
							 "uniform mat4 uMVMatrixLight; \n" +
							 "uniform mat4 uMMatrix; \n" +
							 "uniform mat4 uShadMatrix; \n" +
							 "uniform vec4 e_Colour; \n" +
							 "uniform vec4 lightPos; \n" +
							 "uniform vec4 d_Colour; \n" +
						     "attribute vec4 vPosition; \n" +
						     "attribute vec3 vNormal; \n" +
						     "attribute vec2 vTexCoord; \n" + 
						     
						     "varying vec4 v_Colour;\t\n" +
						     "varying vec4 vShadCoord; \n" +
						     "varying vec2 v_tex; \n" +
						     "void main(){              \n" +
						     " \tvec3 mv_pos = vec3(uMVMatrix * vPosition);\n" +
						     "\tvec3 mv_norm = normalize(mat3(uMVMatrix) * vNormal); \n" +
						     " \tvec3 mv_light = vec3(uMVMatrixLight * lightPos); \n" +
						     " \tvec3 lightPosDiff = normalize(mv_light - mv_pos); \n" +
						     " \tfloat diffuse = max(dot(mv_norm, lightPosDiff), 0.1);\n" +
						     " \tv_Colour = vec4(d_Colour.x * diffuse, d_Colour.y * diffuse, d_Colour.z * diffuse, 1.0); \n" +
						     " \tv_Colour = v_Colour + e_Colour;\n" +
						     " \tvShadCoord = uShadMatrix * uMMatrix * vPosition; \n" +
						     " \tgl_Position = uMVPMatrix * vPosition; \n" +
						     "\tv_tex = vTexCoord; \n" +
						     "}                         \n";
							
	/**
	 * getShadowFactor rebuilds one depth from the RGBA texel as r/256^3 + g/256^2 + b/256 + a, and
	 * returns 1.0 when that stored depth exceeds the fragment's z, else 0.0. In main, a coordinate
	 * with w > 0 is divided by w and mapped from [-1,1] to [0,1]: (0.2,-0.4,0.6,1) becomes
	 * (0.6,0.3,0.8), z is lowered to 0.7995, and the map is sampled at (0.6,0.3). The factor then
	 * gives a multiplier of 1.5 when lit or 0.5 when shadowed; with w <= 0 the multiplier stays
	 * 0.5.
	 */
	private String fSource = "uniform sampler2D sShadowMap; \n" +
							 "uniform sampler2D s_texture; \n" +
							 "varying vec4 v_Colour;\t\n" + 
							 "varying vec4 vShadCoord; \n" + 
							 "varying vec2 v_tex; \n" +
							 
							 "float getShadowFactor(vec4 lightZ){ \n" +
							 "\tvec4 packedZValue = texture2D(sShadowMap, lightZ.st);\n" +
							 "\tconst vec4 bitShifts = vec4(1.0 / (256.0 * 256.0 * 256.0)," +
							 "\t\t\t\t\t\t1.0 / (256.0 * 256.0)," + 
							 "\t\t\t\t\t\t1.0 / 256.0," +
							 "\t\t\t\t\t\t1);\n" +
							 "\tfloat shadow = dot(packedZValue , bitShifts);\n" +
							 "\treturn float(shadow > lightZ.z);\n" +
							 "}\n" +
							 "void main(){              \n" +
							 " \tfloat sValue2 = 0.5; // for specular \n" + 
							 "\tfloat shadow = 1.0; \n" +
							 "if (vShadCoord.w > 0.0) {\n" +
							 "  \tsValue2 = 1.0; // for specular \n" + 
							 "\tvec4 shadowCoordinateWdivide = vShadCoord / vShadCoord.w; \n" +
							 "\tshadowCoordinateWdivide = (shadowCoordinateWdivide + 1.0)/2.0; \n" +
							 // Used to lower moir pattern and self-shadowing
        					 "\tshadowCoordinateWdivide.z -= 0.0005; \n" +
        					 
							 "\tshadow = getShadowFactor(shadowCoordinateWdivide); \n" +
							 " \tfloat newMin = 0.5; \n" +
							 " \tfloat v1 = (1.0)/(1.0 - newMin); \n" +
							 " \tfloat v2 = shadow /v1; \n" +
							 " \tsValue2 = shadow  + newMin; \n" +
							 " \t}\n" +
							 "\tgl_FragColor = texture2D(s_texture, v_tex)*v_Colour * sValue2; \n" + 
							 "}                         \n";

	
	/**
	 * GL locations cached by loadProgram; each stays -1 until it runs.
	 */
	private int vertexPositionHandle = -1;
	private int vertexNormalHandle = -1;
	private int vertexTextHandle = -1;
	private int mvpMatrixhandle = -1;
	private int mvMatrixHandle = -1;
	private int mMatrixHandle = -1;
	private int shadMatHandle = -1;
	private int colourDiffPositionHandle = -1;
	private int colourEmissPositionHandle = -1;
	private int lightPositionHandle = -1;
	private int lightMatrixHandle = -1;
	private int shadTexSamplerhandle = -1;
	private int texSamplerHandle = -1;
	
	
	
	/**
	 * These must match the identifiers in vSource and fSource, since loadProgram looks every
	 * location up by these names.
	 */
	private String vertAttName = "vPosition";
	private String normAttName = "vNormal";
	private String textAttName = "vTexCoord";
	private String mvpUniName = "uMVPMatrix";
	private String mvUniName = "uMVMatrix";
	private String colUniName = "d_Colour";
	private String lightUniName = "lightPos";
	private String emissUniName = "e_Colour";
	private String mvLightName = "uMVMatrixLight";
	private String shadMatUniName = "uShadMatrix";
	private String shadSamplerUniName = "sShadowMap";
	private String mmUniName = "uMMatrix";
	private String texSamplerUniName = "s_texture";
	
	/**
	 * Prepares the source text and its Shader wrappers only; locations come later from
	 * loadProgram.
	 */
	public DiffTexShadowMapShader(){
		super("Diffuse Texture Shadow Shader");
		Shader vShader = new Shader(Shader.getShaderInt(Shader.VSHADER), "Diffuse Texture Shadow Vertex Shader");
		Shader fShader = new Shader(Shader.getShaderInt(Shader.PSHADER), "Diffuse Texture Shadow fragment Shader");
		vShader.setSource(this.vSource);
		fShader.setSource(this.fSource);
		this.setVertexShader(vShader);
		this.setFragmentShader(fShader);
		
	}
	
	@Override
	public void loadProgram(){
		// Queries follow the superclass call because GL reports locations only for a linked
		// program. The shadow inputs are looked up here alongside the lighting ones, so all
		// thirteen handles are set in this one call.
		super.loadProgram();
		this.mvpMatrixhandle = glGetUniformLocation(this.mvpUniName);
		this.mvMatrixHandle = glGetUniformLocation(this.mvUniName);
		this.colourDiffPositionHandle = glGetUniformLocation(this.colUniName);
		this.colourEmissPositionHandle = glGetUniformLocation(this.emissUniName);
		this.lightPositionHandle = glGetUniformLocation(this.lightUniName);
		this.lightMatrixHandle = glGetUniformLocation(this.mvLightName);
		
		this.shadMatHandle = glGetUniformLocation(this.shadMatUniName);
		this.shadTexSamplerhandle = glGetUniformLocation(this.shadSamplerUniName);
		this.texSamplerHandle = glGetUniformLocation(this.texSamplerUniName);
		
		this.mMatrixHandle = glGetUniformLocation(this.mmUniName);
				
		this.vertexPositionHandle = glGetAttribLocation(this.vertAttName);
		this.vertexNormalHandle = glGetAttribLocation(this.normAttName);
		this.vertexTextHandle = glGetAttribLocation(this.textAttName);
	}
	
	@Override
	public int getVertRef(){
		return this.vertexPositionHandle;
	}
	
	@Override
	public int getTexCRef(){
		return this.vertexTextHandle;
	}
	
	@Override
	public int getNormRef(){
		return this.vertexNormalHandle;
	}


	/**
	 * No per-vertex colour attribute is declared, hence -1 here and the null name from getColAtt.
	 */
	@Override
	public int getColRef(){
		return -1;
	}


	@Override
	public String getVertAtt(){
		return this.vertAttName;
	}

	@Override
	public String getTexCAtt(){
		return this.textAttName;
	}

	@Override
	public String getNormAtt(){
		return this.normAttName;
	}


	@Override
	public String getColAtt(){
		return null;
	}


	@Override
	public int getMVPMatrixRef(){
		return this.mvpMatrixhandle;
	}


	@Override
	public String getMVPMatrixUni(){
		return this.mvpUniName;
	}
	
	@Override
	public int getMVMatrixRef(){
		return this.mvMatrixHandle;
	}


	@Override
	public String getMVMatrixUni(){
		return this.mvUniName;
	}
	
	@Override
	public int getLightRef() {
		return this.lightPositionHandle;
	}

	@Override
	public int getLightMatRef() {
		return this.lightMatrixHandle;
	}

	
	
	@Override
	public int getDiffColRef(){
		return this.colourDiffPositionHandle;
	}

	/**
	 * Neither source declares an ambient colour uniform, so there is no location to give.
	 */
	@Override
	public int getAmbColRef() {
		return -1;
	}
	
	@Override
	public int getEmissColRef(){
		return this.colourEmissPositionHandle;
	}
	
	/**
	 * Location of uShadMatrix, which is applied after uMMatrix to build vShadCoord.
	 */
	@Override
	public int getUShadowMatrixRef() {
		return this.shadMatHandle;
	}

	/**
	 * Location of the sShadowMap sampler, whose RGBA texels getShadowFactor decodes into a depth.
	 */
	@Override
	public int getUShadowMapSampler() {
		return this.shadTexSamplerhandle;
	}

	/**
	 * Location of uMMatrix; this program declares it, and it is used only to build the shadow
	 * coordinate.
	 */
	@Override
	public int getMMatrixRef() {
		return this.mMatrixHandle;
	}

	@Override
	public String getMMatrixUni() {
		return this.mmUniName;
	}

	@Override
	public int getTexSamplerRef() {
		return this.texSamplerHandle;
	}

	@Override
	public void setupProgram(){
		
	}
	
}
