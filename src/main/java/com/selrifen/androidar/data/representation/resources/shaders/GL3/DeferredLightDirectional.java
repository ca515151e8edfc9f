/*
 * Builds and holds a GLSL program that lights a deferred-shading G-buffer with one directional
 * light and, optionally, a shadow map. The constructor assembles the vertex and fragment source
 * strings from the ShaderPreferences values current at that moment, then hands them to the
 * ShaderProgram base as two Shader objects. loadProgram must run after the base class has built
 * the program, because it looks up every uniform and attribute location by name and caches the
 * results in fields. The renderer then reads those handles through the getters to bind matrices,
 * light values, the camera position and G-buffer textures before drawing.
 */
package com.selrifen.androidar.data.representation.resources.shaders.GL3;

import com.selrifen.androidar.data.representation.shader.Shader;
import com.selrifen.androidar.data.representation.shader.ShaderCamera;
import com.selrifen.androidar.data.representation.shader.ShaderDeferredLight;
import com.selrifen.androidar.data.representation.shader.ShaderLight;
import com.selrifen.androidar.data.representation.shader.ShaderLightDirectional;
import com.selrifen.androidar.data.representation.shader.ShaderMultiTex;
import com.selrifen.androidar.data.representation.shader.ShaderPreferences;
import com.selrifen.androidar.data.representation.shader.ShaderProgram;
import com.selrifen.androidar.data.representation.shader.ShaderShadowMap;

/**
 * Implements the shader interfaces so a renderer can query light, camera, multi-texture and
 * shadow-map handles from one object; interface queries with no matching uniform or attribute
 * return -1 or null.
 */
public class DeferredLightDirectional extends ShaderProgram implements ShaderMultiTex, ShaderLight, ShaderLightDirectional, ShaderDeferredLight, ShaderCamera, ShaderShadowMap {
	
	/**
	 * Read by the constructor to choose the fragment source and by loadProgram to decide whether
	 * to look up the shadow uniforms, so changing it after construction makes the two disagree.
	 */
	public boolean shadowMaps = false;
	
	/**
	 * Stays null until loadProgram fills it with five sampler handles in the order diffuse,
	 * position, normal, specular, emissive, which is the index order consumers bind textures by.
	 */
	private int[] multiTexSamplers;
	
	/**
	 * Field initializers run before the constructor body, so this count is ready when the fragment
	 * source is built; it must equal the grid size the loops produce with shadowSampleInc, e.g.
	 * HIGH steps 0.5 from -1.5 to 1.5 giving 7 values per axis and 7 x 7 = 49 samples.
	 */
	private int numShadowsSamples = ((ShaderPreferences.SHADOW_QUALITY == ShaderPreferences.SHADOW_QUALITY_ENUM.HIGH)? 49 : ((ShaderPreferences.SHADOW_QUALITY == ShaderPreferences.SHADOW_QUALITY_ENUM.MEDIUM)? 25 : 16));
	/**
	 * Grid step for PCF sampling; 0.5, 0.75 and 1.0 are exact in binary floating point, so
	 * repeated adding lands exactly on 1.5 and the inclusive loop bounds give 7, 5 or 4 values per
	 * axis.
	 */
	private float shadowSampleInc = ((ShaderPreferences.SHADOW_QUALITY == ShaderPreferences.SHADOW_QUALITY_ENUM.HIGH)? (0.5f) : ((ShaderPreferences.SHADOW_QUALITY == ShaderPreferences.SHADOW_QUALITY_ENUM.MEDIUM)? (0.75f) :1.0f));
	
	private String vSource = "";
	private String fSource = "";
	
	/**
	 * Handle for the shader vertex position property
	 */
	private int vertexPositionHandle = -1;
	
	/**
	 * Handles for the G-buffer texture samplers
	 */
	private int difTexSamplerHandle = -1;
	private int norTexSamplerHandle = -1;
	private int posTexSamplerHandle = -1;
	private int emiTexSamplerHandle = -1;
	private int specTexSamplerHandle = -1;
	
	/**
	 * Handle for the model view Projection Matrix for the shader program
	 */
	private int mvpMatrixhandle = -1;
	
	/**
	 * Handle for the shader vertex texture coords
	 */
	private int vertexTextHandle = -1;
	
	/**
	 * Location handles stay -1 until loadProgram runs; the two shadow handles below stay -1
	 * whenever shadowMaps is false.
	 */
	private int lightPosHandle = -1;
	private int lightDirectionHandle = -1;
	private int lightRangeHandle = -1;
	private int lightDiffColHandle = -1;
	private int cameraPos = -1;
	private int shadMatHandle = -1;
	private int shadMapSampler = -1;
	
	/**
	 * Attribute name for the vertex position handle
	 */
	private String vertAttName = "vPosition";
	
	/**
	 * Attribute name for the vertex Texture coords
	 */
	private String textAttName = "vTexCoord";
	
	
	/**
	 * Uniform name for the model view projection matrix
	 */
	private String mvpUniName = "uMVPMatrix";
	private String uShadName = "uShadMat";
	private String lightPosName = "uLightPos";
	private String lightDirName = "uLightDir";
	private String lightDiffColName = "uLightDiff";
	private String lightRangeName = "uLightRange";
	
	private String difTexSamplerUniName = "d_texture";
	private String norTexSamplerUniName = "n_texture";
	private String posTexSamplerUniName = "p_texture";
	private String emiTexSamplerUniName = "e_texture";
	private String shadTexSamplerUniName = "s_texture";
	private String specTexSamplerUniName = "spec_texture";
	
	private String cameraPosName = "uCameraPosition";
	
	  public DeferredLightDirectional(boolean shadowMaps){
		  super("Deferred Directional Light Shader");
		  
		  // When true, the fragment source declares s_texture (a sampler2DShadow for the hardware
		  // sampler, otherwise a plain sampler2D), projects the G-buffer position with uShadMat,
		  // and multiplies the lit colour by a shadow factor; when false the lit colour is written
		  // directly.
		  this.shadowMaps = shadowMaps;
		  
		  // Passes vTexCoord through unchanged so each fragment samples the G-buffer at its own
		  // coordinate, and transforms vPosition by uMVPMatrix.
		  this.vSource = 
	          "uniform mat4 uMVPMatrix;   \n"
	    + "attribute vec4 vPosition; \n"
	    + "attribute vec2 vTexCoord; \n"
	    + "varying vec2 v_tex; \n"
	    
	    + "void main(){              \n"
	    + " gl_Position = uMVPMatrix * vPosition; \n"
	    + " v_tex = vTexCoord; \n"
	    + "}                         \n";
		  
		  // The lighting part reads world position from p_texture, whose w holds the specular
		  // exponent, and the normal from n_texture; diffuse is max(0, N·L) times the d_texture
		  // colour and light colour, and specular uses spec_texture as a mask. In the shadow part,
		  // lookup returns 0 when the stored depth is below the fragment depth minus 0.0005.
		  // POINT_SAMPLE takes one sample. PCF sums the grid and divides by numShadowsSamples.
		  // FOURSAMPLEPCF and the Poisson method average four offset samples. Shadow stays 0.0,
		  // giving black, when shadPosition.w <= 0 or the method matches no branch.
		  this.fSource =
			  	"uniform sampler2D d_texture; \n" +
			  	"uniform sampler2D n_texture; \n" +
			  	"uniform sampler2D p_texture; \n" +
			  	"uniform sampler2D e_texture; \n" +
			  	"uniform sampler2D spec_texture; \n" +
		  		((shadowMaps)? ((ShaderPreferences.SHADOW_SAMPLE_METHOD == ShaderPreferences.SHADOW_SAMPLER.SOFTWARE)? "uniform sampler2D s_texture; \n" : "uniform highp sampler2DShadow s_texture; \n") : "") +
		  		"uniform vec4 uLightDiff;\n" + 
			  	"uniform mat4 uShadMat;\n" +
			  	"uniform vec3 uLightPos;\n" +
			  	"uniform vec3 uLightDir;\n" +
			  	"uniform vec3 uCameraPosition;\n" +
			  	"varying vec2 v_tex; \n" +
			  	((shadowMaps)?((ShaderPreferences.SHADOW_SAMPLE_METHOD == ShaderPreferences.SHADOW_SAMPLER.HARDWARE)? "const ivec2 shadOffsetArray[" + numShadowsSamples + "] = ivec2[" + numShadowsSamples + "](" + constructOffsetArray(shadowSampleInc) + ");\n" : "") : "") +
			  	((shadowMaps)?("float lookup(in vec2 offset, in vec4 shadCoord)\n{\n" +
			  	"float xPixelOffset = 0.001;\n" +
			  	"float yPixelOffset = 0.001;\n" +
			  	((ShaderPreferences.SHADOW_SAMPLE_METHOD == ShaderPreferences.SHADOW_SAMPLER.SOFTWARE)? "	return texture2D(s_texture, shadCoord.st + vec2(offset.x * xPixelOffset , offset.y * yPixelOffset)).r < shadCoord.z - 0.0005? 0.0 : 1.0;\n" : "return 1.0;\n") +
			  	"}\n") : "") +
			  	
			  	"void main(){              \n" +
			  	"	vec4 outputCol = vec4(0.0);\n" +
			  	"	float shadow = 0.0;\n" +
			  	"	highp vec4 position = texture2D(p_texture, v_tex);\n" +
			  	"	mediump vec4 normal = texture2D(n_texture, v_tex);\n" +
				"	normal.w = 0.0; \n" +
				"	vec3 lightDir = -normalize(uLightDir);\n" +
				"	vec3 lightPos = normalize(uLightDir);\n" +
			 	"	vec3 eyePos = normalize(uCameraPosition - position.xyz);\n" +
				"	float nDotL = max(0.0, dot(lightDir,normal.xyz));\n" +
			  	"	if (nDotL > 0.0) {\n" +
			  	"		float shininess = position.w; \n" +
			  	"		vec4 image = texture2D(d_texture, v_tex);\n" +
			  	"		vec3 specTex = texture2D(spec_texture, v_tex).xyz;\n" +
			  	"		float NdotHV = max(dot(normal.xyz, normalize(eyePos - lightPos)),0.0);\n" +
			  	"		vec4 specular = uLightDiff * vec4(specTex, 1.0) * pow(NdotHV, shininess);\n" +
			  	"		outputCol =  (nDotL * image * uLightDiff) + specular;\n" +
			  	"	}\n" +
			  	((shadowMaps)? (
			  			"	vec4 shadPosition = uShadMat * vec4(position.xyz, 1.0);\n" +
			  			"	if(shadPosition.w > 0.0)\n" +
			  			"	{\n" +
			  			((ShaderPreferences.SHADOW_SAMPLE_METHOD == ShaderPreferences.SHADOW_SAMPLER.SOFTWARE)? (
			  					"		float x,y;\n"
			  					) : "") +
			  			"		vec4 shadowCoordinateWDivide = shadPosition / shadPosition.w; \n" +
			  					
			  			((ShaderPreferences.SHADOW_METHOD == ShaderPreferences.SHADOW_METHOD_ENUM.POINT_SAMPLE)?(
			  					"shadow+= lookup(vec2(0.0,0.0), shadowCoordinateWDivide);\n"
					  	):(ShaderPreferences.SHADOW_METHOD == ShaderPreferences.SHADOW_METHOD_ENUM.PCF)?(
			  					
					  	((ShaderPreferences.SHADOW_SAMPLE_METHOD == ShaderPreferences.SHADOW_SAMPLER.SOFTWARE)?(
			  					"			for(y = -1.5 ; y <= 1.5f; y+=" + shadowSampleInc + "){\n" +
					  	"				for(x = -1.5f ; x <= 1.5f; x+=" + shadowSampleInc + "){\n" +
					  	"					shadow+= lookup(vec2(x,y), shadowCoordinateWDivide);\n" +
					  	"			}}\n"
					  	):(
					  			(constructLookUpsConst(shadowSampleInc))
					  	))
					+ "		shadow /= " + numShadowsSamples + ".0;\n"
					  	):(ShaderPreferences.SHADOW_METHOD == ShaderPreferences.SHADOW_METHOD_ENUM.PCFOPTIMIZED)?(
				  			((ShaderPreferences.SHADOW_SAMPLE_METHOD == ShaderPreferences.SHADOW_SAMPLER.SOFTWARE)?(
			  				"		shadow= (lookup(vec2(-1.5, -1.5), shadowCoordinateWDivide)*0.125) + shadow;\n" +
			  				"		shadow= (lookup(vec2(-1.5, 1.5), shadowCoordinateWDivide)*0.125) + shadow;\n" +
			  				"		shadow= (lookup(vec2(1.5, -1.5), shadowCoordinateWDivide)*0.125) + shadow;\n" +
			  				"		shadow= (lookup(vec2(1.5, 1.5), shadowCoordinateWDivide)*0.125) + shadow;\n" +
			  				"		shadow= (lookup(vec2(0, -1.5), shadowCoordinateWDivide)*0.125) + shadow;\n" +
			  				"		shadow= (lookup(vec2(-1.5, 0), shadowCoordinateWDivide)*0.125) + shadow;\n" +
			  				"		shadow= (lookup(vec2(0, 1.5), shadowCoordinateWDivide)*0.125) + shadow;\n" +
							"		shadow= (lookup(vec2(1.5, 0), shadowCoordinateWDivide)*0.125) + shadow;\n" +
							"		if((shadow -1.0) * shadow * nDotL != 0.0){\n" +
							"			shadow*=0.0;\n" +
						  	"			for(y = -1.5 ; y <= 1.5f; y+=" + shadowSampleInc + "){\n" + 
						  	"				for(x = -1.5f ; x <= 1.5f; x+=" + shadowSampleInc + "){\n" +
						  	"					shadow+= lookup(vec2(x,y), shadowCoordinateWDivide);\n" +
						  	"			}}\n"
						  	):
					  		"		shadow= (textureProjOffset(s_texture, shadPosition, ivec2(-3, -3))*0.125) + shadow;\n" +
			  				"		shadow= (textureProjOffset(s_texture, shadPosition, ivec2(-3, 3))*0.125) + shadow;\n" +
			  				"		shadow= (textureProjOffset(s_texture, shadPosition, ivec2(3, -3))*0.125) + shadow;\n" +
			  				"		shadow= (textureProjOffset(s_texture, shadPosition, ivec2(3, 3))*0.125) + shadow;\n" +
			  				"		shadow= (textureProjOffset(s_texture, shadPosition, ivec2(0, -3))*0.125) + shadow;\n" +
			  				"		shadow= (textureProjOffset(s_texture, shadPosition, ivec2(-3, 0))*0.125) + shadow;\n" +
			  				"		shadow= (textureProjOffset(s_texture, shadPosition, ivec2(0, 3))*0.125) + shadow;\n" +
							"		shadow= (textureProjOffset(s_texture, shadPosition, ivec2(3, 0))*0.125) + shadow;\n" +
							"		shadow= (textureProjOffset(s_texture, shadPosition, ivec2(0, 0))*0.125) + shadow;\n" +
							"		if((shadow -1.0) * shadow * nDotL != 0.0){\n" +
							"			shadow*=0.0;\n" +
							(constructLookUpsConst(shadowSampleInc))
							)
			  				+ "			shadow /= " + numShadowsSamples + ".0;\n" +
							"		}\n"
					  	):(ShaderPreferences.SHADOW_METHOD == ShaderPreferences.SHADOW_METHOD_ENUM.FOURSAMPLEPCF)?(
			  					
					  	"	vec2 offset = vec2(greaterThan(fract(gl_FragCoord.xy * 0.5), vec2(0.25)));  // 0 or 1 per pixel \n" +
					  	"	offset.y += offset.x;  // y ^= x in floating point\n" +
					  	"   if (offset.y > 1.1)	offset.y = 0.0;\n" +
					  	"   shadow = (lookup(offset + vec2(-1.5, 0.5), shadowCoordinateWDivide) +\n" +
					  	"               lookup(offset + vec2(0.5, 0.5), shadowCoordinateWDivide) +\n" +
					  	"               lookup(offset + vec2(-1.5, -1.5), shadowCoordinateWDivide) +\n" +
					  	"               lookup(offset + vec2(0.5, -1.5), shadowCoordinateWDivide)) * 0.25;\n"
					  	):(ShaderPreferences.SHADOW_METHOD == ShaderPreferences.SHADOW_METHOD_ENUM.FOURSAMPLEPCFPOISSON)?
					  	(
					  			"vec2 poissonDisk[4] = vec2[](\n" +
					  			"				  vec2( -0.94201624, -0.39906216 ),\n" +
					  			"				  vec2( 0.94558609, -0.76890725 ),\n" +
					  			"				  vec2( -0.094184101, -0.92938870 ),\n" +
					  			"				  vec2( 0.34495938, 0.29387760 )\n" +
					  			"				);\n" +
					  			"   shadow = (lookup(poissonDisk[0], shadowCoordinateWDivide)+ \n" +
					  			"               lookup(poissonDisk[1], shadowCoordinateWDivide)+ \n" +
					  			"               lookup(poissonDisk[2], shadowCoordinateWDivide)+ \n" +
					  			"               lookup(poissonDisk[3], shadowCoordinateWDivide)) * 0.25;\n"
					  	):"")
			  					
			  					 + "	}\n"
			  					 + "	gl_FragColor = outputCol * shadow;\n"
			  					 + "}\n"
			  				): "	gl_FragColor = outputCol;\n}                         \n");
		  
		  
		 
		  // Two separate Shader objects are created, one per stage, from the base class's stage
		  // constants.
		  Shader vShader = new Shader(Shader.getShaderInt(Shader.VSHADER),"Deferred Directional Light Vertex Shader");
		  Shader fShader = new Shader(Shader.getShaderInt(Shader.PSHADER),"Deferred Direcitonal Light fragment Shader");
		  
		  vShader.setSource(this.vSource);
		  fShader.setSource(this.fSource);
		  
		  // Attaching both stages here lets loadProgram build the program; no GL location exists
		  // before then.
		  this.setVertexShader(vShader);
		  this.setFragmentShader(fShader);
	  }

	  /**
	   * Builds the comma-separated ivec2 list for the hardware offset constant. Float
	   * concatenation gives text such as "ivec2(-1.5,-1.5)". With step 1.0, x and y each take
	   * -1.5, -0.5, 0.5 and 1.5, giving 16 entries to match numShadowsSamples. The loops always
	   * run at least once, so the substring that drops the trailing comma never sees an empty
	   * string.
	   */
	  private static String constructOffsetArray(float sampleDispersion)
	  {
		  String array = "";
		  for(float y = -1.5f ; y <= 1.5; y+=sampleDispersion){
			  for(float x = -1.5f ; x <= 1.5; x+=sampleDispersion){
				  array += "ivec2(" + x + "," + y + "),";
			  }
		  }
		  return array.substring(0, array.length()-1);
	  }
	  
	  /**
	   * Emits one hardware textureProjOffset sample per grid point with offsets doubled, so -1.5
	   * becomes -3.0, matching the ±3 texel offsets used by the optimized path. Dropping the final
	   * newline is harmless because the caller's next fragment begins with its own tabs.
	   */
	  private static String constructLookUpsConst(float sampleDispersion)
	  {
		  String lookups = "";
		  for(float y = -1.5f ; y <= 1.5; y+=sampleDispersion){
			  for(float x = -1.5f ; x <= 1.5; x+=sampleDispersion){
				  lookups += "shadow+=textureProjOffset(s_texture, shadPosition, ivec2(" + (x * 2.0f)+ "," + (y * 2.0f) + "));\n";
			  }
		  }
		  
		  return lookups.substring(0, lookups.length()-1);
	  }
	
	/**
	 * super.loadProgram must come first so that the location queries below target the built
	 * program.
	 */
	@Override
	public void loadProgram(){
		super.loadProgram();		
		
		difTexSamplerHandle = this.glGetUniformLocation(difTexSamplerUniName);
		posTexSamplerHandle = this.glGetUniformLocation(posTexSamplerUniName);
		norTexSamplerHandle = this.glGetUniformLocation(norTexSamplerUniName);
		emiTexSamplerHandle = this.glGetUniformLocation(emiTexSamplerUniName);
		specTexSamplerHandle = this.glGetUniformLocation(specTexSamplerUniName);
		// Skipping this when shadowMaps is false is required because the non-shadow source never
		// declares s_texture.
		if(shadowMaps){shadMapSampler = this.glGetUniformLocation(shadTexSamplerUniName);}
		mvpMatrixhandle = this.glGetUniformLocation(mvpUniName); 
		lightPosHandle = this.glGetUniformLocation(lightPosName); 
		lightDirectionHandle = this.glGetUniformLocation(lightDirName);
		lightDiffColHandle = this.glGetUniformLocation(lightDiffColName);
		lightRangeHandle = this.glGetUniformLocation(lightRangeName);
		if(shadowMaps){shadMatHandle = this.glGetUniformLocation(uShadName); }
		cameraPos = this.glGetUniformLocation(cameraPosName);
		
		// The array order differs from the field order, so swapping entries changes which G-buffer
		// texture is bound to which unit.
		this.multiTexSamplers = new int[5];
		this.multiTexSamplers[0] = difTexSamplerHandle;
		this.multiTexSamplers[1] = posTexSamplerHandle;
		this.multiTexSamplers[2] = norTexSamplerHandle;
		this.multiTexSamplers[3] = specTexSamplerHandle;
		this.multiTexSamplers[4] = emiTexSamplerHandle;
		  
		vertexPositionHandle = this.glGetAttribLocation(vertAttName);
		vertexTextHandle = this.glGetAttribLocation(textAttName);
	}
	
	/**
	 * Left empty, so per-draw setup is done by whoever reads the handles.
	 */
	@Override
	public void setupProgram(){
		
	}
	
	@Override
	public int getULightPosRef(){
		return this.lightPosHandle;
	}
	
	@Override
	public int[] getMultiTexSamplers(){
		return multiTexSamplers;
	}
	
	/**
	 * Not part of the implemented interfaces shown here, and always returns null.
	 */
	public String getTexSamplerUni() {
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

	/**
	 * The source declares only position and texture-coordinate attributes, so the normal and
	 * colour references report -1.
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
		return this.vertAttName;
	}

	@Override
	public String getTexCAtt() {
		return this.textAttName;
	}

	/**
	 * Paired with getNormRef and getColRef: no attribute names exist for normals or colours.
	 */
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
		return this.mvpUniName;
	}
	
	/**
	 * No separate model-view uniform exists in either source string.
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
	
	/**
	 * The value comes from uLightDiff and scales both the diffuse and specular terms in the
	 * fragment shader.
	 */
	@Override
	public int getULightDiffColourRef() {
		return this.lightDiffColHandle;
	}
	
	@Override
	public int getULightRangeRef() {
		return this.lightRangeHandle;
	}


	@Override
	public int getLightDirectionRef() {
		return this.lightDirectionHandle;
	}
	
	/**
	 * The source declares no attenuation uniform, so this is always -1.
	 */
	@Override
	public int getULightAttenRef() {
		return -1;
	}
	
	/**
	 * Feeds uCameraPosition, which the fragment shader subtracts from the G-buffer position to get
	 * the eye direction for specular.
	 */
	@Override
	public int getUCameraPos() {
		return this.cameraPos;
	}

	
	/**
	 * Remains -1 unless shadowMaps was true at loadProgram time.
	 */
	@Override
	public int getUShadowMatrixRef() {
		return this.shadMatHandle;
	}
	
	/**
	 * Like the shadow matrix handle, remains -1 when shadows are disabled, so callers should skip
	 * binding the shadow map.
	 */
	@Override
	public int getUShadowMapSampler(){
		return this.shadMapSampler;
	}

}
