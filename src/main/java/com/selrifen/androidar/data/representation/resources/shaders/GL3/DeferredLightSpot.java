package com.selrifen.androidar.data.representation.resources.shaders.GL3;

import com.selrifen.androidar.data.representation.shader.Shader;
import com.selrifen.androidar.data.representation.shader.ShaderCamera;
import com.selrifen.androidar.data.representation.shader.ShaderDeferredLight;
import com.selrifen.androidar.data.representation.shader.ShaderLight;
import com.selrifen.androidar.data.representation.shader.ShaderLightDirectional;
import com.selrifen.androidar.data.representation.shader.ShaderLightMap;
import com.selrifen.androidar.data.representation.shader.ShaderMultiTex;
import com.selrifen.androidar.data.representation.shader.ShaderPreferences;
import com.selrifen.androidar.data.representation.shader.ShaderProgram;
import com.selrifen.androidar.data.representation.shader.ShaderShadowMap;

/**
 * The shader wrapper for the shader used in the deferred lighting shading phase with spot lights
 *
 */
public class DeferredLightSpot extends ShaderProgram implements ShaderMultiTex, ShaderLight, ShaderDeferredLight, ShaderCamera, ShaderLightDirectional, ShaderShadowMap, ShaderLightMap {

	/**
	 * Is shadow mapping enabled?
	 */
	public boolean shadowMaps = false;
	
	/**
	 * Is light mapping enabled?
	 */
	public boolean lightMaps = false;
	
	/**
	 * The number of samples used in percentage closer filtering
	 */
	private int numShadowsSamples = ShaderPreferences.SHADOW_QUALITY == ShaderPreferences.SHADOW_QUALITY_ENUM.HIGH ? 49 : ShaderPreferences.SHADOW_QUALITY == ShaderPreferences.SHADOW_QUALITY_ENUM.MEDIUM ? 25 : 16;
	
	/**
	 * The offset between the samples when using percentage closer filtering
	 */
	private float shadowSampleInc = ShaderPreferences.SHADOW_QUALITY == ShaderPreferences.SHADOW_QUALITY_ENUM.HIGH ? 0.5f : ShaderPreferences.SHADOW_QUALITY == ShaderPreferences.SHADOW_QUALITY_ENUM.MEDIUM ? 0.75f : 1.0f;
	
	/**
	 * The arrays of sampler program handles
	 */
	private int[] multiTexSamplers;
	
	/**
	 * The shader source code that is sent to the vertex shader
	 */
	private String vSource = "";
	/**
	 * The shader source code that is sent to the fragment shader
	 */
	private String fSource = "";

	/**
	 * The program handle for the vertex position attribute 
	 */
	private int vertexPositionHandle = -1;

	/**
	 * The diffuse sampler uniform.
	 */
	private int difTexSamplerHandle = -1;

	/**
	 * The normal sampler uniform.
	 */
	private int norTexSamplerHandle = -1;

	/**
	 * The position sampler uniform.
	 */
	private int posTexSamplerHandle = -1;

	/**
	 * The emissive sampler uniform.
	 */
	private int emiTexSamplerHandle = -1;

	/**
	 * The spec sampler uniform.
	 */
	private int specTexSamplerHandle = -1;

	/**
	 * The Model view Projection matrix uniform
	 */
	private int mvpMatrixhandle = -1;

	/**
	 * The program handle for the vertex texture coordinate attribute
	 */
	private int vertexTextHandle = -1;

	/**
	 * The light position uniform
	 */
	private int lightPosHandle = -1;

	/**
	 * The light direction uniform
	 */
	private int lightDirectionHandle = -1;

	/**
	 * The light range uniform
	 */
	private int lightRangeHandle = -1;

	/**
	 * The light diffuse colour uniform
	 */
	private int lightDiffColHandle = -1;	

	/**
	 * The camera position uniform
	 */
	private int cameraPos = -1;

	/**
	 * The shadow matrix
	 */
	private int shadMatHandle = -1;

	/**
	 * The shadow map texture sampler
	 */
	private int shadMapSampler = -1;
	
	/**
	 * The spot cosine cutoff uniform
	 */
	private int cosCutOffHandle = -1;
	
	
	/**
	 * The light map texture sampler
	 */
	private int lightMapUniSampler = -1;
	
	
	/**
	 * The light map up direction uniform
	 */
	private int lightMapUpDir = -1;

	/**
	 * The vertex position attribute string to search for in the vertex shader
	 */
	private String vertAttName = "vPosition";

	/**
	 * The vertex texture position attribute string to search for in the vertex shader
	 */
	private String textAttName = "vTexCoord";

	/**
	 * The model view projection matrix uniform string to search for in the vertex shader
	 */
	private String mvpUniName = "uMVPMatrix";
	
	/**
	 * The shadow matrix uniform string to search for in the fragment shader
	 */
	private String uShadName = "uShadMat";
	
	/**
	 * The light position uniform string to search for in the fragment shader
	 */
	private String lightPosName = "uLightPos";

	/**
	 * The light direction shader string to search for in the fragment shader
	 */
	private String lightDirName = "uLightDir";

	/**
	 * The light diffuse colour uniform string to search for in the fragment shader
	 */
	private String lightDiffColName = "uLightDiff";
	
	/**
	 * The light range uniform string to search for in the fragment shader
	 */
	private String lightRangeName = "uLightRange";

	/**
	 * The diffuse map texture sampler uniform string to search for in the fragment shader
	 */
	private String difTexSamplerUniName = "d_texture";

	/**
	 * The normal map texture sampler uniform string to search for in the fragment shader
	 */
	private String norTexSamplerUniName = "n_texture";

	/**
	 * The position map texture sampler uniform string to search for in the fragment shader
	 */
	private String posTexSamplerUniName = "p_texture";

	/**
	 * The emissive map texture sampler uniform string to search for in the fragment shader
	 */
	private String emiTexSamplerUniName = "e_texture";

	/**
	 * The shadow map texture sampler uniform string to search for in the fragment shader
	 */
	private String shadTexSamplerUniName = "s_texture";

	/**
	 * The spec map texture sampler uniform string to search for in the fragment shader
	 */
	private String specTexSamplerUniName = "spec_texture";

	/**
	 * The camera position uniform string to search for in the fragment shader
	 */
	private String cameraPosName = "uCameraPosition";
	
	/**
	 * The spot cutoff uniform string to search for in the fragment shader
	 */
	private String cosCutOffUniName = "spotCosCutoff";
	
	
	/**
	 * The light map texture sampler uniform string to search for in the fragment shader
	 */
	private String lightMapSamplerUniName = "l_texture";
	
	
	/**
	 * The light map up direction uniform string to search for in the fragment shader
	 */
	private String lightMapUpUniName = "uLUpDir";

	/**
	 * Creates a new instance of the Deferred lighting shader wrapper
	 * @param shadowMaps  flag for shadow mapping
	 * @param lightMaps flag for light mapping
	 */
	public DeferredLightSpot(boolean shadowMaps, boolean lightMaps){
		super("Deferred Light Spot Shader");
		this.lightMaps = lightMaps;
		this.shadowMaps = shadowMaps;
		vSource = "uniform mat4 uMVPMatrix;   \n" +
				"attribute vec4 vPosition; \n" +
				"attribute vec2 vTexCoord; \n" +
				"varying vec2 v_tex; \n" +
				"void main(){              \n" +
				" gl_Position = uMVPMatrix * vPosition; \n" +
				" v_tex = vTexCoord; \n" +
				"}                         \n";

		fSource = "uniform sampler2D d_texture; \n"
				+ "uniform sampler2D n_texture; \n"
				+ "uniform sampler2D p_texture; \n"
				+ "uniform sampler2D e_texture; \n"
				+ "uniform sampler2D spec_texture; \n"
				+ (shadowMaps ? (ShaderPreferences.SHADOW_SAMPLE_METHOD == ShaderPreferences.SHADOW_SAMPLER.SOFTWARE ? "uniform sampler2D s_texture; \n" : "uniform highp sampler2DShadow s_texture; \n") : "")
				+ (lightMaps ? "uniform sampler2D l_texture;\n uniform vec3 uLUpDir;\n" : "")
				+ "uniform vec4 uLightDiff;\n"
				+ "uniform mat4 uShadMat;\n"
				+ "uniform vec3 uLightPos;\n"
				+ "uniform vec3 uLightDir;\n"
				+ "uniform vec3 uCameraPosition;\n"
				+ "uniform float spotCosCutoff; \n"
				+ "uniform float uLightRange;\n"
				+ "varying vec2 v_tex; \n"
				+ (shadowMaps ? (ShaderPreferences.SHADOW_SAMPLE_METHOD == ShaderPreferences.SHADOW_SAMPLER.HARDWARE ? ("const ivec2 shadOffsetArray[" + numShadowsSamples + "] = ivec2[" + numShadowsSamples + "](" + DeferredLightSpot.constructOffsetArray(shadowSampleInc) + ");\n") : "")  : "")
				+ (shadowMaps ? "float lookup(in vec2 offset, in vec4 shadCoord)\n{\n"
						+ "float xPixelOffset = 0.001;\n"
						+ "float yPixelOffset = 0.001;\n"
						+ (ShaderPreferences.SHADOW_SAMPLE_METHOD == ShaderPreferences.SHADOW_SAMPLER.SOFTWARE ? "\treturn texture2D(s_texture, shadCoord.st + vec2(offset.x * xPixelOffset , offset.y * yPixelOffset)).r < shadCoord.z - 0.0005? 0.0 : 1.0;\n" : "return 1.0;\n")
						+ "}\n" : "")
						+ "void main(){              \n"
						+ "\tvec4 outputCol = vec4(0.0);\n"
						+ "\tfloat shadow = 0.0;\n"
						+ "\thighp vec4 position = texture2D(p_texture, v_tex);\n"
						+ "\tmediump vec4 normal = texture2D(n_texture, v_tex);\n"
						+ "\tfloat shininess = position.w; \n"
						+ "\tposition.w = 1.0;\n"
						+ "\tnormal.w = 0.0; \n"
						+ "\tvec3 lightDir = uLightPos - position.xyz;\n"
						+ "\tvec3 lightPos = normalize(position.xyz - uLightPos);\n"
						+ "\tfloat lightDistance = length(lightDir);\n"
						+ "\tvec3 eyePos = normalize(uCameraPosition - position.xyz);\n"
						+ "\tlightDir = normalize(lightDir);\n"
						+ "\tfloat nDotL = max(dot(lightDir,normal.xyz),0.0);\n"
						+ "\tif (nDotL > 0.0) {\n"
						+ (lightMaps ? "\t\tvec3 uLightDirN = normalize(uLightDir);\n"
								+ "\t\tvec3 left = normalize(cross(normalize(uLUpDir), uLightDirN));\n"
								+ "\t\tvec3 up = normalize(cross(left, uLightDirN));\n"
								+ "\t\tfloat bounds = sqrt(pow(1.0/spotCosCutoff, 2.0) - 1.0)*2.0;\n"
								+ "\t\thighp vec3 upDir = up * dot(up , lightDir / dot(uLightDirN , lightDir));\n"
								+ "\t\thighp vec3 leftDir = left * dot(left, -lightDir / dot(uLightDirN , lightDir));\n"
								+ "\t\tfloat leftLength = length(leftDir);\n"
								+ "\t\tfloat upLength = length(upDir);\n"
								+ "\t\tif(leftLength < bounds*0.5 && upLength < bounds*0.5){"
								+ "\t\t\tvec4 image = texture2D(d_texture, v_tex);\n"
								+ "\t\t\tvec3 specTex = texture2D(spec_texture, v_tex).xyz;\n"
								+ "\t\t\tfloat hor = ((leftLength/bounds) * dot(left, normalize(leftDir))) + 0.5;\n"
								+ "\t\t\tfloat ver = ((upLength/bounds)* dot(up, normalize(upDir))) + 0.5;\n"
								+ "\t\t\tvec2 l_tex = vec2(hor, ver);\n"
								+ "\t\t\tvec4 lightMapCol = texture2D(l_texture, l_tex);\n"
								+ "\t\t\tfloat rangeMod = 1.0 - lightDistance/uLightRange;\n"
								+ "\t\t\tfloat NdotHV = max(dot(normal.xyz, normalize(eyePos - lightPos)),0.0);\n"
								+ "\t\t\tvec4 specular = uLightDiff * vec4(specTex, 1.0) * pow(NdotHV, shininess);\n"
								+ "\t\t\toutputCol =  ((nDotL * image * uLightDiff + specular) * rangeMod)* lightMapCol;\n"
								: "\t\tfloat spotEffect = dot(-lightDir, normalize(uLightDir));\n"
								+ "\t\tif(spotEffect > spotCosCutoff){\n"
								+ "\t\t\tfloat rangeMod = 1.0 - lightDistance/uLightRange;\n"
								+ "\t\t\tvec4 image = texture2D(d_texture, v_tex);\n"
								+ "\t\t\tvec3 specTex = texture2D(spec_texture, v_tex).xyz;\n"
								+ "\t\t\tfloat NdotHV = max(dot(normal.xyz, normalize(eyePos - lightPos)),0.0);\n"
								+ "\t\t\tvec4 specular = uLightDiff * vec4(specTex, 1.0) * pow(NdotHV, shininess);\n"
								+ "\t\t\toutputCol =  (nDotL * image * uLightDiff + specular) * rangeMod;\n")
								+ "\t\t}\n"
								+ (shadowMaps ?
										"\tvec4 shadPosition = uShadMat * vec4(position.xyz, 1.0);\n"
										+ "\tif(shadPosition.w > 0.0)\n"
										+ "\t{\n"
										+ (ShaderPreferences.SHADOW_SAMPLE_METHOD == ShaderPreferences.SHADOW_SAMPLER.SOFTWARE ? "\t\tfloat x,y;\n" : "")
										+ "\t\tvec4 shadowCoordinateWDivide = shadPosition / shadPosition.w; \n"
										+ (ShaderPreferences.SHADOW_METHOD == ShaderPreferences.SHADOW_METHOD_ENUM.POINT_SAMPLE ? "shadow+= lookup(vec2(0.0,0.0), shadowCoordinateWDivide);\n" :
											(ShaderPreferences.SHADOW_METHOD == ShaderPreferences.SHADOW_METHOD_ENUM.PCF ? ((ShaderPreferences.SHADOW_SAMPLE_METHOD == ShaderPreferences.SHADOW_SAMPLER.SOFTWARE ? "\t\t\tfor(y = -1.5 ; y <= 1.5f; y+=" + shadowSampleInc + "){\n"
													+ "\t\t\t\tfor(x = -1.5f ; x <= 1.5f; x+=" + shadowSampleInc + "){\n"
													+ "\t\t\t\t\tshadow+= lookup(vec2(x,y), shadowCoordinateWDivide);\n"
													+ "\t\t\t}}\n" : DeferredLightSpot.constructLookUpsConst(shadowSampleInc))
													+ "\t\tshadow /= " + numShadowsSamples
													+ ".0;\n") :
											(ShaderPreferences.SHADOW_METHOD == ShaderPreferences.SHADOW_METHOD_ENUM.PCFOPTIMIZED ? ((ShaderPreferences.SHADOW_SAMPLE_METHOD == ShaderPreferences.SHADOW_SAMPLER.SOFTWARE ? "\t\tshadow= (lookup(vec2(-1.5, -1.5), shadowCoordinateWDivide)*0.125) + shadow;\n"
													+ "\t\tshadow= (lookup(vec2(-1.5, 1.5), shadowCoordinateWDivide)*0.125) + shadow;\n"
													+ "\t\tshadow= (lookup(vec2(1.5, -1.5), shadowCoordinateWDivide)*0.125) + shadow;\n"
													+ "\t\tshadow= (lookup(vec2(1.5, 1.5), shadowCoordinateWDivide)*0.125) + shadow;\n"
													+ "\t\tshadow= (lookup(vec2(0, -1.5), shadowCoordinateWDivide)*0.125) + shadow;\n"
													+ "\t\tshadow= (lookup(vec2(-1.5, 0), shadowCoordinateWDivide)*0.125) + shadow;\n"
													+ "\t\tshadow= (lookup(vec2(0, 1.5), shadowCoordinateWDivide)*0.125) + shadow;\n"
													+ "\t\tshadow= (lookup(vec2(1.5, 0), shadowCoordinateWDivide)*0.125) + shadow;\n"
													+ "\t\tif((shadow -1.0) * shadow * nDotL != 0.0){\n"
													+ "\t\t\tshadow*=0.0;\n"
													+ "\t\t\tfor(y = -1.5 ; y <= 1.5f; y+=" + shadowSampleInc + "){\n"
													+ "\t\t\t\tfor(x = -1.5f ; x <= 1.5f; x+=" + shadowSampleInc + "){\n"
													+ "\t\t\t\t\tshadow+= lookup(vec2(x,y), shadowCoordinateWDivide);\n"
													+ "\t\t\t}}\n" : "\t\tshadow= (textureProjOffset(s_texture, shadPosition, ivec2(-3, -3))*0.125) + shadow;\n"
													+ "\t\tshadow= (textureProjOffset(s_texture, shadPosition, ivec2(-3, 3))*0.125) + shadow;\n"
													+ "\t\tshadow= (textureProjOffset(s_texture, shadPosition, ivec2(3, -3))*0.125) + shadow;\n"
													+ "\t\tshadow= (textureProjOffset(s_texture, shadPosition, ivec2(3, 3))*0.125) + shadow;\n"
													+ "\t\tshadow= (textureProjOffset(s_texture, shadPosition, ivec2(0, -3))*0.125) + shadow;\n"
													+ "\t\tshadow= (textureProjOffset(s_texture, shadPosition, ivec2(-3, 0))*0.125) + shadow;\n"
													+ "\t\tshadow= (textureProjOffset(s_texture, shadPosition, ivec2(0, 3))*0.125) + shadow;\n"
													+ "\t\tshadow= (textureProjOffset(s_texture, shadPosition, ivec2(3, 0))*0.125) + shadow;\n"
													+ "\t\tshadow= (textureProjOffset(s_texture, shadPosition, ivec2(0, 0))*0.125) + shadow;\n"
													+ "\t\tif((shadow -1.0) * shadow * nDotL != 0.0){\n"
													+ "\t\t\tshadow*=0.0;\n"
													+ DeferredLightSpot.constructLookUpsConst(shadowSampleInc))
													+ "\t\t\tshadow /= " + numShadowsSamples + ".0;\n"
													+ "\t\t}\n") :
											(ShaderPreferences.SHADOW_METHOD == ShaderPreferences.SHADOW_METHOD_ENUM.FOURSAMPLEPCF ? "\tvec2 offset = vec2(greaterThan(fract(gl_FragCoord.xy * 0.5), vec2(0.25)));  // 0 or 1 per pixel \n"
													+ "\toffset.y += offset.x;  // y ^= x in floating point\n"
													+ "   if (offset.y > 1.1)\toffset.y = 0.0;\n"
													+ "   shadow = (lookup(offset + vec2(-1.5, 0.5), shadowCoordinateWDivide) +\n"
													+ "               lookup(offset + vec2(0.5, 0.5), shadowCoordinateWDivide) +\n"
													+ "               lookup(offset + vec2(-1.5, -1.5), shadowCoordinateWDivide) +\n"
													+ "               lookup(offset + vec2(0.5, -1.5), shadowCoordinateWDivide))"
													+ " * 0.25;\n" :
											(ShaderPreferences.SHADOW_METHOD == ShaderPreferences.SHADOW_METHOD_ENUM.FOURSAMPLEPCFPOISSON ?
													"vec2 poissonDisk[4] = vec2[](\n"
													+ "\t\t\t\t  vec2( -0.94201624, -0.39906216 ),\n"
													+ "\t\t\t\t  vec2( 0.94558609, -0.76890725 ),\n"
													+ "\t\t\t\t  vec2( -0.094184101, -0.92938870 ),\n"
													+ "\t\t\t\t  vec2( 0.34495938, 0.29387760 )\n"
													+ "\t\t\t\t);\n"
													+ "   shadow = (lookup(poissonDisk[0], shadowCoordinateWDivide)+ \n"
													+ "               lookup(poissonDisk[1], shadowCoordinateWDivide)+ \n"
													+ "               lookup(poissonDisk[2], shadowCoordinateWDivide)+ \n"
													+ "               lookup(poissonDisk[3], shadowCoordinateWDivide)) * 0.25;\n" : "")))))
										+ "\t}\n"
										+ "\t}\n"
										+ "\tgl_FragColor = outputCol * shadow;\n"
										+ "}\n" : "}\n"
										+ "\tgl_FragColor = outputCol;\n"
										+ "}                         \n");


		// Both shaders are only given their source here; the handles they expose are read later in
		// loadProgram.
		Shader vShader = new Shader(Shader.getShaderInt(Shader.VSHADER), "Deferred Spot Light Vertex Shader");
		Shader fShader = new Shader(Shader.getShaderInt(Shader.PSHADER), "Deferred Spot Light fragment Shader");
		vShader.setSource(vSource);
		fShader.setSource(fSource);

		this.setVertexShader(vShader);
		this.setFragmentShader(fShader);
	}

	/**
	 * Constructs the look up offset array for the hardware shadow sampling
	 * @param sampleDispersion the sample dispersion (the distance between samples)
	 * @return the constructed hardware shadow sample offset const array
	 */
	private static String constructOffsetArray(float sampleDispersion){
		String array = "";
		// The grid runs from -1.5 to 1.5 inclusive, giving 16, 25 or 49 offsets for steps of 1.0,
		// 0.75 or 0.5. For example, 0.75 gives -1.5, -0.75, 0, 0.75, 1.5, which is 5 per axis.
		// These steps add exactly in float, so 1.5 is reached and the count matches
		// numShadowsSamples. A step that does not add exactly could drop the last column and break
		// that match. sampleDispersion must be positive, or the loop never ends.
		for(float y = -1.5f; y <=1.5; y+=sampleDispersion){
			for(float x = -1.5f ; x <= 1.5f; x+=sampleDispersion){
				// Coordinates are written with Java float formatting, such as "-1.5" or "0.0",
				// inside the GLSL ivec2 constructor.
				array = array + "ivec2(" + x + "," + y
						+ "),";
			}
		}
		// Drops the trailing comma. A positive step always yields at least the (-1.5, -1.5) entry,
		// so the string is never empty here.
		return array.substring(0, array.length() - 1);
	}

	/**
	 * Constructs the hardware shadow lookups, one per sample offset with the offsets doubled
	 * @param sampleDispersion the sample dispersion (the distance between samples)
	 * @return the constructed shadow lookup statements
	 */
	private static String constructLookUpsConst(float sampleDispersion){
		String lookups = "";
		// This is the same grid as constructOffsetArray, so the lookup count matches
		// numShadowsSamples and the divisor emitted after it.
		for(float y = -1.5f; y <=1.5; y+=sampleDispersion){
			for(float x = -1.5f ; x <= 1.5f; x+=sampleDispersion){
				// Offsets are doubled, so -1.5 becomes "-3.0" and 0.5 becomes "1.0".
				lookups = lookups + "shadow+=textureProjOffset(s_texture, shadPosition, ivec2(" +( 2.0f * x)+ "," + (2.0f * y)
						+ "));\n";
			}			
		}
		// Removes only the last newline. The caller appends the divide statement directly after
		// it, on the same line.
		return lookups.substring(0, lookups.length() - 1);
	}

	@Override
	public void loadProgram() {
		// The program has to be loaded first, otherwise the location queries below have nothing to
		// look up in.
		super.loadProgram();
		difTexSamplerHandle = glGetUniformLocation(difTexSamplerUniName);
		posTexSamplerHandle = glGetUniformLocation(posTexSamplerUniName);
		norTexSamplerHandle = glGetUniformLocation(norTexSamplerUniName);
		emiTexSamplerHandle = glGetUniformLocation(emiTexSamplerUniName);
		specTexSamplerHandle = glGetUniformLocation(specTexSamplerUniName);
		// s_texture is only declared when shadow maps are on, so the handle stays -1 otherwise.
		// The same applies to uShadMat below and to the light map uniforms under lightMaps.
		if(shadowMaps){
			shadMapSampler = glGetUniformLocation(shadTexSamplerUniName);
		}
		mvpMatrixhandle = glGetUniformLocation(mvpUniName);
		lightPosHandle = glGetUniformLocation(lightPosName);
		lightDirectionHandle = glGetUniformLocation(lightDirName);
		lightDiffColHandle = glGetUniformLocation(lightDiffColName);
		lightRangeHandle = glGetUniformLocation(lightRangeName);
		if(shadowMaps){
			shadMatHandle = glGetUniformLocation(uShadName);
		}
		cameraPos = glGetUniformLocation(cameraPosName);
		cosCutOffHandle = glGetUniformLocation(cosCutOffUniName);
		if(lightMaps){
			lightMapUniSampler = glGetUniformLocation(lightMapSamplerUniName);
			lightMapUpDir = glGetUniformLocation(lightMapUpUniName);
		}
		
		// Index order is diffuse, position, normal, spec, emissive, which differs from the
		// declaration order in the shader. Callers of getMultiTexSamplers receive this order, so
		// it must not be rearranged on its own. Until loadProgram runs the array is null.
		multiTexSamplers = new int[5];
		multiTexSamplers[0] = difTexSamplerHandle;
		multiTexSamplers[1] = posTexSamplerHandle;
		multiTexSamplers[2] = norTexSamplerHandle;
		multiTexSamplers[3] = specTexSamplerHandle;
		multiTexSamplers[4] = emiTexSamplerHandle;

		// Attribute names must match the vertex source above, or the handles come back as -1.
		vertexPositionHandle = glGetAttribLocation(vertAttName);
		vertexTextHandle = glGetAttribLocation(textAttName);
	}

	@Override
	public int getULightPosRef() {
		return lightPosHandle;
	}

	@Override
	public int[] getMultiTexSamplers() {
		return multiTexSamplers;
	}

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

	@Override
	public int getNormRef() {
		// The vertex shader declares no normal attribute.
		return -1;
	}

	@Override
	public int getColRef() {
		// The vertex shader declares no colour attribute.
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
		// Only a combined MVP matrix is used, so there is no model-view uniform.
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
	public int getULightDiffColourRef() {
		return lightDiffColHandle;
	}

	@Override
	public int getULightRangeRef() {
		return lightRangeHandle;
	}

	@Override
	public int getLightDirectionRef() {
		return lightDirectionHandle;
	}

	@Override
	public int getULightAttenRef() {
		// Falloff comes from uLightRange alone; there is no attenuation uniform.
		return -1;
	}

	@Override
	public int getUCameraPos() {
		return cameraPos;
	}

	@Override
	public int getUShadowMatrixRef() {
		// Stays -1 when shadow maps are disabled.
		return shadMatHandle;
	}

	@Override
	public int getUShadowMapSampler() {
		// Stays -1 when shadow maps are disabled.
		return shadMapSampler;
	}


	@Override
	public void setupProgram() {
		
	}

	/**
	 * Gets the cosine cut off reference
	 * @return the uniform handle
	 */
	public int getCosCutoffRef(){
		return cosCutOffHandle;
	}

	@Override
	public int getLightMapSampler() {
		// Stays -1 when light maps are disabled.
		return lightMapUniSampler;
	}

	@Override
	public int getLightMapUpRef() {
		// Stays -1 when light maps are disabled.
		return lightMapUpDir;
	}
}
