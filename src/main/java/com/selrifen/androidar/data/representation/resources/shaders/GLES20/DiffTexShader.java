/*
 * Sets up a GLES 2.0 shader program that lights each vertex with one diffuse light, adds an
 * emissive colour, and multiplies the result by a single texture per fragment. The constructor
 * only wraps the two GLSL sources in Shader objects and attaches them. loadProgram must run before
 * any handle getter returns a real location, since every handle field stays -1 until then.
 * Rendering code then reads attribute and uniform locations and names through the getters of the
 * lighting, diffuse and single-texture interfaces to bind vertex data, matrices, colours, light
 * position and sampler.
 */
package com.selrifen.androidar.data.representation.resources.shaders.GLES20;

import com.selrifen.androidar.data.representation.shader.Shader;
import com.selrifen.androidar.data.representation.shader.ShaderDiffuse;
import com.selrifen.androidar.data.representation.shader.ShaderLighting;
import com.selrifen.androidar.data.representation.shader.ShaderProgram;
import com.selrifen.androidar.data.representation.shader.ShaderSingleTexture;

//A shader that:
// - Per-vertex lighting,
// - Diffuse shading
// - Texture
public class DiffTexShader extends ShaderProgram implements ShaderLighting, ShaderDiffuse, ShaderSingleTexture {
	/**
	 * Position and normal go into eye space through uMVMatrix, the normal with w = 0 so
	 * translation is ignored, while the light position uses its own uMVMatrixLight. The diffuse
	 * factor is the dot of normal and light direction, floored at 0.1. A normal of (0,0,1) with
	 * the light straight ahead gives 1.0, while a face turned away (dot -0.5) still gets 0.1, so
	 * d_Colour (0.8,0.6,0.4) becomes (0.08,0.06,0.04) before e_Colour is added. Alpha is set to
	 * 1.0, then e_Colour.w is added to it.
	 */
	private String vSource = "uniform mat4 uMVPMatrix;   \n" +
							 "uniform mat4 uMVMatrix; \n" +
							 "uniform mat4 uMVMatrixLight; \n" +
							 "uniform vec4 d_Colour;\n" +
							 "uniform vec4 e_Colour;\n"+
							 "uniform vec4 lightPos;\n"+
						     "attribute vec4 vPosition; \n" +
						     "attribute vec3 vNormal; \n" +
						     "attribute vec2 vTexCoord; \n" + 
						     
						     "varying vec2 v_tex; \n" +
						     
						     "varying vec4 v_Colour;\t\n" +
						     "void main(){              \n" +
						     " \tvec4 mv_pos = uMVMatrix * vPosition;\n" +
						     " \tvec3 mv_norm = vec3(uMVMatrix * vec4(vNormal, 0.0));\n" +
						     " \tvec3 mv_light = vec3(uMVMatrixLight * lightPos); \n" +
						     " \tvec3 lightPosDiff = normalize(mv_light - mv_pos.xyz); \n" +
						     " \tfloat diffuse = max(dot(mv_norm, lightPosDiff), 0.1);\n" +
						     " \tv_Colour = vec4(d_Colour.x * diffuse, d_Colour.y * diffuse, d_Colour.z * diffuse, 1.0); \n" +
						     "\tv_Colour = v_Colour + e_Colour;\n" +
						     " \tgl_Position = uMVPMatrix * vPosition; \n" +
						     " \tv_tex = vTexCoord; \n" +
						     "}                         \n";
	
	/**
	 * Each fragment's colour is the texel read from s_texture at the interpolated coordinate,
	 * multiplied component-wise by the interpolated lit colour, so a white texel shows the
	 * lighting result unchanged.
	 */
	private String fSource = "varying vec4 v_Colour;\t\n" + 
							 "varying vec2 v_tex; \n" +
							 "uniform sampler2D s_texture; \n" +
							 "void main(){              \n" +
							 "\tgl_FragColor = texture2D(s_texture, v_tex)*v_Colour;\n" + 
							 "}                         \n";
	
	/**
	 * GL locations cached by loadProgram; each is -1 until then, and the getters return whatever
	 * is cached at call time.
	 */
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
	
	
	
	/**
	 * These strings must match the identifiers in vSource and fSource exactly, because loadProgram
	 * looks the locations up by name; renaming one side only breaks that lookup.
	 */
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
	
	
	/**
	 * Only the source text and its Shader wrappers are prepared here; no GL location is fetched
	 * until loadProgram.
	 */
	public DiffTexShader(){
		super("DiffTexture Shader");
		Shader vShader = new Shader(Shader.getShaderInt(Shader.VSHADER), "Diffuse Texture Vertex Shader");
		Shader fShader = new Shader(Shader.getShaderInt(Shader.PSHADER), "Diffuse Texture fragment Shader");
		vShader.setSource(this.vSource);
		fShader.setSource(this.fSource);
		this.setVertexShader(vShader);
		this.setFragmentShader(fShader);
		
	}
	
	@Override
	public void loadProgram(){
		// The superclass call comes first and the location queries after it; GL can only report
		// locations for a program that has been linked, so the queries rely on that call having
		// run.
		super.loadProgram();
		this.mvpMatrixhandle = glGetUniformLocation(this.mvpUniName);
		this.mvMatrixHandle = glGetUniformLocation(this.mvUniName);
		this.colourDiffPositionHandle = glGetUniformLocation(this.colUniName);
		this.colourEmissPositionHandle = glGetUniformLocation(this.emissUniName);
		this.lightPositionHandle = glGetUniformLocation(this.lightUniName);
		this.lightMatrixHandle = glGetUniformLocation(this.mvLightName);
		this.texSamplerHandle = glGetUniformLocation(this.texSamplerUniName);
		
		this.vertexPositionHandle = glGetAttribLocation(this.vertAttName);
		this.vertexNormalHandle = glGetAttribLocation(this.normAttName);
		this.vertexTextHandle = glGetAttribLocation(this.textAttName);
	}

	@Override
	public int getTexSamplerRef() {
		return this.texSamplerHandle;
	}
	
	public String getTexSamplerUni(){
		return this.texSamplerUniName;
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


	@Override
	public int getColRef(){
		return 0;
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
	public int getDiffColRef(){
		return this.colourDiffPositionHandle;
	}

	/**
	 * Neither source declares an ambient colour uniform, so there is no location to report.
	 */
	@Override
	public int getAmbColRef() {
		return -1;
	}
	
	@Override
	public int getEmissColRef(){
		return this.colourEmissPositionHandle;
	}
	
	@Override
	public int getLightMatRef() {
		return this.lightMatrixHandle;
	}

	/**
	 * The sources declare no model matrix uniform; -1 here and the null name from getMMatrixUni
	 * mark it as absent.
	 */
	@Override
	public int getMMatrixRef() {
		return -1;
	}


	@Override
	public String getMMatrixUni() {
		return null;
	}
	@Override
	public void setupProgram(){
				
	}
}
