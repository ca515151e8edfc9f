/*
 * Builds a GLSL ES forward-rendering shader program from an option bitmask. The constructor
 * decodes the flags, has constructSource assemble full vertex and fragment source, then removes
 * disabled features by exact text replacement before naming the program and handing both sources
 * to Shader objects. After the inherited program load, loadProgram looks up every uniform and
 * attribute location by name. The getters then give the renderer those handles and names through
 * the implemented shader interfaces. Location fields hold -1 until loadProgram runs, except the
 * tangent and bone attribute slots, which are constants bound in bindAttributeLocations.
 */
package com.selrifen.androidar.data.representation.resources.shaders.GLES20;

import com.selrifen.androidar.data.representation.graph.Node;
import com.selrifen.androidar.data.representation.shader.Shader;
import com.selrifen.androidar.data.representation.shader.ShaderAnimatedMesh;
import com.selrifen.androidar.data.representation.shader.ShaderCamera;
import com.selrifen.androidar.data.representation.shader.ShaderDiffuse;
import com.selrifen.androidar.data.representation.shader.ShaderEmissionMap;
import com.selrifen.androidar.data.representation.shader.ShaderLight;
import com.selrifen.androidar.data.representation.shader.ShaderLighting;
import com.selrifen.androidar.data.representation.shader.ShaderMultiTex;
import com.selrifen.androidar.data.representation.shader.ShaderNormalMap;
import com.selrifen.androidar.data.representation.shader.ShaderProgram;
import com.selrifen.androidar.data.representation.shader.ShaderSpecular;

public class ForwardShader extends ShaderProgram implements ShaderMultiTex, ShaderLight,
		ShaderLighting, ShaderDiffuse, ShaderNormalMap, ShaderEmissionMap,
		ShaderSpecular, ShaderAnimatedMesh, ShaderCamera {
	
	//Local variables
	private int[] multiTexSamplers;
	/**
	 * Both sources are filled by constructSource and then edited in place by the constructor, so
	 * they must be built before any replace call runs.
	 */
	private String vSource = "";
	private String fSource = "";
	/**
	 * Each feature flag is overwritten from one bit of the constructor's options, so these initial
	 * values never survive construction.
	 */
	private boolean animatedSkeleton = false;
	private boolean vertShading = true;
	private boolean normal = false;
	private boolean diffuse = false;
	private boolean emissive = false;
	private boolean specular = false;
	private boolean transparent = false;
	private boolean nolight = false;
	
	//GLSL Handles
	private int vertexPositionHandle = -1;
	private int vertexNormalHandle = -1;
	private int vertexTextHandle = -1;
	/**
	 * The bone weight and index attributes use fixed slots 4 and 5 and are bound by index rather
	 * than looked up, so their getters are valid before loadProgram.
	 */
	private int vertBoneWeightHandle = 4;
	private int vertBoneIndexHandle = 5;
	private int boneArrayHandle = -1;
	private int mvpMatrixhandle = -1;
	private int mvMatrixHandle = -1;
	private int colourDiffPositionHandle = -1;
	private int colourEmissPositionHandle = -1;
	private int shininessPositionHandle = -1;
	private int specColourPositionHandle = -1;
	private int lightPositionHandle = -1;
	private int lightMatrixHandle = -1;
	private int cameraPos = -1;
	private int lightPosHandle = -1;
	private int lightRangeHandle = -1;
	private int lightDiffColHandle = -1;
	private int attenHandle = -1;
	private int difTexSamplerHandle = -1;
	private int norTexSamplerHandle = -1;
	private int emiTexSamplerHandle = -1;
	private int specTexSamplerHandle = -1;
	
	
	//Various Strings used in compilation
	private int tangentPos = 3;
	/**
	 * Every name below must match the identifier in the generated GLSL character for character,
	 * including spellings like uShinniness and uAttenution, or the lookups in loadProgram will not
	 * find it.
	 */
	private String vertAttName = "vPosition";
	private String normAttName = "vNormal";
	private String textAttName = "vTexCoord";
	private String tangentAttName = "vTangent";
	private String mvpUniName = "uMVPMatrix";
	private String mvUniName = "uMVMatrix";
	private String colUniName = "d_Colour";
	private String emissUniName = "e_Colour";
	private String difTexSamplerUniName = "d_texture";
	private String norTexSamplerUniName = "n_texture";
	private String emiTexSamplerUniName = "e_texture";
	private String specTexSamplerUniName = "s_texture";
	private String shinUniName = "uShinniness";
	private String specColUniName = "s_Colour";
	private String vBoneWeights = "vWeights";
	private String vBoneIndexes = "vIndexes";
	private String vBoneMatrices = "vBoneMatrices";
	private String lightUniName = "lightPos";
	private String mvLightName = "uMVMatrixLight";
	private String cameraPosName = "uCameraPosition";
	private String lightPosName = "uLightPos";
	private String lightDiffColName = "uLightDiff";
	private String lightRangeName = "uLightRange";
	private String attenuationUniName = "uAttenution";
	
	/**
	 * Bits of options: 1 diffuse texture, 2 normal map, 4 emissive texture, 8 specular texture,
	 * 0x10 skinning, 0x20 transparent, 0x40 per-vertex shading, 0x80 no lighting; for example 0x41
	 * selects a diffuse texture with per-vertex lighting.
	 */
	public ForwardShader(int options) {
		super("Forward Shader");
		diffuse = (options & 1) > 0;
		normal = (options & 2) > 0;
		emissive = (options & 4) > 0;
		specular = (options & 8) > 0;
		vertShading = (options & 0x40) > 0;
		transparent = (options & 0x20) > 0;
		nolight = (options & 0x80) > 0;
		animatedSkeleton = (options & 0x10) > 0;
		// Runs after the flags are decoded because the generated text depends on vertShading,
		// animatedSkeleton and nolight.
		constructSource();
		// Drops the diffuse sampler factor, so the lit colour becomes v_Colour or d_Colour alone;
		// the nolight line has no leading "* " and keeps its texture read.
		if (!diffuse) {
			fSource = fSource.replace("* texture2D(d_texture, v_tex)", "");
		}
		// Swaps the tangent-space varyings for a single v_Normals and removes the tangent
		// attribute and its maths; each pattern only takes effect when it matches the
		// constructSource text exactly, spacing included, and a miss leaves the source unchanged
		// without any error.
		if (!normal) {
			fSource = fSource.replace("varying vec3 vtbnn;varying vec3 vtbnt;varying vec3 vtbnb", "varying vec3 v_Normals");
			fSource = fSource.replace("fragData[2].rgb = CalcBumpedNormal(vtbn)", "fragData[2].rgb = v_Normals");
			fSource = fSource.replace("normal = CalcBumpedNormal(vtbn)", "normal = v_Normals");
			fSource = fSource.replace("mat3 vtbn = mat3(vtbnt, vtbnb, vtbnn);\n", "");
			vSource = vSource.replace("varying vec3 vtbnn; varying vec3 vtbnt; varying vec3 vtbnb", "varying vec3 v_Normals");
			vSource = vSource.replace("mat3 vtbn = calculateTBN(mv_norm, mv_tangent)", "v_Normals = mv_norm");
			vSource = vSource.replace(" vtbnn = vtbn[2];vtbnt = vtbn[0];vtbnb = vtbn[1];", "");
			vSource = vSource.replace("attribute vec3 vTangent; \n", "");
			// Both spacings and the skinned form of the tangent line are tried, and only a pattern
			// that is present is removed.
			vSource = vSource.replace("vec3 mv_tangent =  normalize(mat3(uMVMatrix) * vTangent);\n", "");
			vSource = vSource.replace("vec3 mv_tangent = normalize(mat3(uMVMatrix) * vTangent);\n", "");
			vSource = vSource.replace("vec3 mv_tangent =  normalize(normalize(vec4(vTangent, 0.0) * skeletonTransform).xyz * mat3(uMVMatrix));\n", "");
		}
		// Replaces the emissive texture read with the uniform colour, so the per-pixel path ends
		// with e_Colour.xyz and the per-vertex path adds e_Colour.
		if (!emissive) {
			fSource = fSource.replace("texture2D(e_texture, v_tex)", "e_Colour");
		}
		// The specular sampler is only read in the per-pixel path, where spec_tex becomes the
		// uniform s_Colour.
		if (!specular) {
			fSource = fSource.replace("texture2D(s_texture, v_tex).xyz", "s_Colour");
		}
		// Specular, vertex shading and lighting flags are not part of the name, so for example
		// options 3 and 0x4B both give "Forward Diffuse Texture, Normal Texture Shader".
		setName(	"Forward"
				+ (animatedSkeleton ? ", Skeletal Animated" : "")
				+ (diffuse ? " Diffuse Texture" : "")
				+ (normal ? ", Normal Texture" : "")
				+ (emissive ? ", Emissive Texture" : "")
				+ " Shader");
		//Create shader modules
		Shader vShader = new Shader(Shader.getShaderInt(Shader.VSHADER), getName());
		Shader fShader = new Shader(Shader.getShaderInt(Shader.PSHADER), getName());
		// Only the GLES20 build gets a default float precision prepended to the fragment stage,
		// which GLSL ES fragment shaders lack; other versions receive the source unchanged.
		switch (Node.glVersion) {
			case Node.NODE_ANDROID_GLES20:
				fSource = "precision mediump float;  \n" + fSource;
				break;
		}
		// Sources are handed over only after all replacements and the precision prefix have been
		// applied.
		vShader.setSource(vSource);
		fShader.setSource(fSource);
		setVertexShader(vShader);
		setFragmentShader(fShader);
	}

	/**
	 * Builds the vertex and fragment shader source for the enabled options
	 */
	public void constructSource() {
		// With vertShading, the lighting uniforms live here and the diffuse term is computed per
		// vertex, floored at 0.1 so unlit faces keep some colour. Skinning sums up to four of the
		// 48 bone matrices weighted by vWeights and multiplies positions on the right.
		// calculateTBN removes the normal component from the tangent and crosses the two for the
		// bitangent. Its three columns leave as separate varyings that the fragment stage
		// reassembles in the same order.
		vSource = 
				"uniform mat4 uMVPMatrix;   \n"
				+ "uniform mat4 uMVMatrix; \n"
				+ (vertShading ? "uniform mat4 uMVMatrixLight; \n uniform vec4 lightPos; \n"
						+ "uniform vec4 d_Colour;\n" : "" )
				+ (animatedSkeleton ? "uniform mat4 vBoneMatrices[48];\n" : "")
				+ "varying vec3 vtbnn; varying vec3 vtbnt; varying vec3 vtbnb;\n"
				+ "varying vec2 v_tex; \n"
				+ "varying vec4 v_Position;\n"
				+ "attribute vec4 vPosition; \n"
				+ "attribute vec3 vNormal; \n"
				+ "attribute vec2 vTexCoord; \n"
				+ "attribute vec3 vTangent; \n"
				+ (animatedSkeleton ? "attribute vec4 vWeights;\n attribute vec4 vIndexes;\n" : "" )
				+ (vertShading ? "varying vec4 v_Colour;\n" : "")
				+ "mat3 calculateTBN(vec3 norm, vec3 tangent){ \n"
				+ "    vec3 Normal = norm; \n"
				+ "  vec3 Tangent = tangent; \n"
				+ " Tangent = normalize(Tangent - dot(Tangent, Normal) * Normal); \n"
				+ "vec3 Bitangent = cross(Tangent, Normal); \n"
				+ "return mat3(Tangent, Bitangent, Normal); \n"
				+ "} \n"
				+ "void main(){              \n"
				+ "vec4 vPos = vPosition;\n" 
				+ (animatedSkeleton ? 
					"mat4 skeletonTransform = mat4(0.0);\n"
					+"\tskeletonTransform += vBoneMatrices[int(vIndexes[0])] * vWeights[0] "
					+ "+ vBoneMatrices[int(vIndexes[1])] * vWeights[1] "
					+ "+ vBoneMatrices[int(vIndexes[2])] * vWeights[2] "
					+ "+ vBoneMatrices[int(vIndexes[3])] * vWeights[3];\n"
					+"vPos *= skeletonTransform;\n" : "")
				+" v_Position = uMVMatrix * vPos;\n"
				+" vec3 mv_pos = v_Position.xyz;\n" 
				+ (animatedSkeleton ? 
						"mat3 madjtrans = mat3(cross(skeletonTransform[1].xyz, skeletonTransform[2].xyz),"
								+ " cross(skeletonTransform[2].xyz, skeletonTransform[0].xyz),"
								+ " cross(skeletonTransform[0].xyz, skeletonTransform[1].xyz));\n"+
						"vec3 mv_norm = normalize(normalize(vec4(vNormal, 0.0) * skeletonTransform).xyz * mat3(uMVMatrix));\n"
						+ "vec3 temp = mv_norm;\n"
						+ "mv_norm.xyz = temp.zxy;\n"
					: 	"vec3 mv_norm =  normalize(mat3(uMVMatrix) * vNormal);\n")
				+" vec3 mv_tangent = "
				+ (animatedSkeleton ? 	" normalize(normalize(vec4(vTangent, 0.0) * skeletonTransform).xyz * mat3(uMVMatrix));\n" 
									:	"normalize(mat3(uMVMatrix) * vTangent);\n")
				+" mat3 vtbn = calculateTBN(mv_norm, mv_tangent) ;\n"
				+" vtbnn = vtbn[2];vtbnt = vtbn[0];vtbnb = vtbn[1];\n"
				+ (vertShading ? 
						"vec3 mv_light = vec3(uMVMatrixLight * lightPos); \n"+
						" vec3 lightPosDiff = normalize(mv_light - mv_pos.xyz); \n" +
						"float diffuse = max(dot(mv_norm, lightPosDiff), 0.1);\n"
						+"v_Colour = vec4(d_Colour.x * diffuse, d_Colour.y * diffuse, d_Colour.z * diffuse, 1.0); \n"
						: "")
				+ " gl_Position = uMVPMatrix * vPos; \n"
				+ " v_tex = vTexCoord; \n"
				+ "}                         \n";
		// Per-vertex mode only combines v_Colour, the diffuse and emissive textures, or with
		// nolight the bare diffuse texture. Otherwise the light is evaluated per pixel.
		// CalcBumpedNormal flips green and maps texels from 0..1 to -1..1, so texel (0.5, 0.5,
		// 1.0) becomes (0, 0, 1) and returns the TBN's third column, the unperturbed normal.
		// Specular raises the dot product of the normal with the normalised sum of eye and light
		// directions to uShinniness, and alpha comes from the diffuse image.
		fSource = 
				"varying vec3 vtbnn;varying vec3 vtbnt;varying vec3 vtbnb;\n"
				+"varying vec2 v_tex; \n"
				+"varying vec4 v_Position;\n"
				+"uniform sampler2D d_texture; \n"
				+"uniform sampler2D n_texture; \n"
				+"uniform sampler2D e_texture; \n"
				+"uniform sampler2D s_texture; \n"
				+"uniform vec4 e_Colour; \n"
				+"uniform float uShinniness; \n"
				+ (vertShading ? "" : "uniform mat4 uMVMatrixLight; \n uniform vec4 lightPos; \n"
									+ "uniform vec4 d_Colour;\n")
				+ "uniform vec3 s_Colour;\n"
				+ "uniform vec3 uAttenution;\n"
				+ "uniform vec4 uLightDiff;\n"
				+ "uniform float uLightRange;\n"
				+ "uniform vec3 uCameraPosition;\n"
				+ (vertShading ? "varying vec4 v_Colour;\n" : "")
				+"vec3 CalcBumpedNormal(mat3 tbn) \n"
				+"{ \n"
				+"vec3 BumpMapNormal = texture2D(n_texture, v_tex).xyz; \n" 
				+"BumpMapNormal.y = 1.0-BumpMapNormal.y;\n"
				+"BumpMapNormal = 2.0 * BumpMapNormal - vec3(1.0, 1.0, 1.0); \n"
				+"vec3 NewNormal; \n"
				+"NewNormal = tbn * BumpMapNormal; \n"
				+"NewNormal = normalize(NewNormal); \n"
				+"return NewNormal; \n"
				+"} \n" 
				+"void main(){              \n"
				+"vec4 outcol = vec4(0.0);\n"
				+ (vertShading 
					? 
							(nolight ? "outcol = texture2D(d_texture, v_tex);\n" : "outcol += v_Colour * texture2D(d_texture, v_tex) + texture2D(e_texture, v_tex);\n")
					:
						"mat3 vtbn = mat3(vtbnt, vtbnb, vtbnn);\n"
						+"vec3 lightPosMV = vec3(uMVMatrixLight * lightPos);\n"
						+"vec3 lightDir = lightPosMV - v_Position.xyz;\n"
						+"float lightDistance = length(lightDir);\n"
						+"lightDir = normalize(lightDir);\n"
						+"vec3 lightPosRel = normalize(v_Position.xyz - lightPosMV);\n"
						+"vec3 eyePos = normalize(uCameraPosition - v_Position.xyz);\n"
						+"vec3 normal = CalcBumpedNormal(vtbn);\n"
						+"float nDotL = dot(lightDir,normal);\n"
						+"\t\tvec3 spec_tex = texture2D(s_texture, v_tex).xyz; \n"
						+"\t\tvec4 image = d_Colour * texture2D(d_texture, v_tex);\n"
						+"\t\tfloat rangeMod = 1.0 - lightDistance/uLightRange;\n"
						+"\t\tfloat NdotHV = max(dot(normal.xyz, normalize(eyePos - lightPosRel)),0.0);\n"
						+"\t\tvec3 specular = uLightDiff.xyz * spec_tex * pow(NdotHV, uShinniness);\n"
						+"\t\toutcol.xyz = (nDotL * image.xyz + specular) + texture2D(e_texture, v_tex).xyz;\n"
						+"\t\toutcol.w = image.w;\n" )
				+"gl_FragColor = outcol;\n"
				+"}                         \n";
		
	}
	
	/**
	 * This method is used to load the actual program
	 */
	@Override
	public void loadProgram() {
		// Runs first so that the name lookups below query the program it loads.
		super.loadProgram();
		// Locations are requested for every name regardless of the option flags, including names
		// that the chosen options leave out of the built source.
		mvpMatrixhandle = glGetUniformLocation(mvpUniName);
		mvMatrixHandle = glGetUniformLocation(mvUniName);
		colourDiffPositionHandle = glGetUniformLocation(colUniName);
		colourEmissPositionHandle = glGetUniformLocation(emissUniName);
		difTexSamplerHandle = glGetUniformLocation(difTexSamplerUniName);
		norTexSamplerHandle = glGetUniformLocation(norTexSamplerUniName);
		emiTexSamplerHandle = glGetUniformLocation(emiTexSamplerUniName);
		shininessPositionHandle = glGetUniformLocation(shinUniName);
		specColourPositionHandle = glGetUniformLocation(specColUniName);
		specTexSamplerHandle = glGetUniformLocation(specTexSamplerUniName);
		lightPositionHandle = glGetUniformLocation(lightUniName);
		lightMatrixHandle = glGetUniformLocation(mvLightName);
		lightPosHandle = glGetUniformLocation(lightPosName);
		lightDiffColHandle = glGetUniformLocation(lightDiffColName);
		lightRangeHandle = glGetUniformLocation(lightRangeName);
		attenHandle = glGetUniformLocation(attenuationUniName);
		cameraPos = glGetUniformLocation(cameraPosName);
		vertexPositionHandle = glGetAttribLocation(vertAttName);
		vertexNormalHandle = glGetAttribLocation(normAttName);
		vertexTextHandle = glGetAttribLocation(textAttName);
		// The bone array is only looked up for skinned shaders; otherwise getBoneArrayPos keeps
		// returning -1.
		if(animatedSkeleton){ 
			boneArrayHandle = glGetUniformLocation(vBoneMatrices);
		}
		
		// Sampler order is diffuse, normal, emissive, specular; the array stays null until this
		// method has run.
		multiTexSamplers = new int[4];
		multiTexSamplers[0] = difTexSamplerHandle;
		multiTexSamplers[1] = norTexSamplerHandle;
		multiTexSamplers[2] = emiTexSamplerHandle;
		multiTexSamplers[3] = specTexSamplerHandle;
	}

	
	/**
	 * Binds the tangent and, for skinned meshes, the bone attribute positions
	 */
	@Override
	protected void bindAttributeLocations(){
		// Tangent slot 3 is bound for every variant, while bone weights and indexes take slots 4
		// and 5 only when skinning is enabled.
		super.bindAttributeLocations();
		glBindAttribLocation(tangentPos, tangentAttName);
		if(animatedSkeleton){
			glBindAttribLocation(vertBoneWeightHandle, vBoneWeights);
			glBindAttribLocation(vertBoneIndexHandle, vBoneIndexes);
		}
	}

	/**
	 * Intentionally empty; all location gathering happens in loadProgram.
	 */
	@Override
	public void setupProgram(){
	}
	
	@Override
	public int [] getMultiTexSamplers() {
		// Null before loadProgram, since the array is created there.
		return multiTexSamplers;
	}

	@Override
	public int getVertRef() {
		// Holds -1 until loadProgram queries the vPosition attribute.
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
		// The built source has no per-vertex colour attribute, so this returns -1 and getColAtt
		// returns null.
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
	public int getDiffColRef() {
		return colourDiffPositionHandle;
	}

	@Override
	public int getAmbColRef() {
		// No ambient uniform exists in the generated source; this is a constant, not a looked-up
		// location.
		return 0;
	}

	@Override
	public int getEmissColRef() {
		return colourEmissPositionHandle;
	}

	public String getTexSamplerUni() {
		return null;
	}

	@Override
	public int getMMatrixRef() {
		// The generated source has no separate model matrix, only model-view and
		// model-view-projection.
		return 0;
	}

	@Override
	public String getMMatrixUni() {
		return null;
	}

	@Override
	public int getATangentPos() {
		// Same constant slot that bindAttributeLocations binds vTangent to.
		return tangentPos;
	}

	@Override
	public int getEmissionMapRef() {
		return emiTexSamplerHandle;
	}

	@Override
	public int getUShininess() {
		return shininessPositionHandle;
	}

	@Override
	public int getUSpecColour() {
		return specColourPositionHandle;
	}

	@Override
	public boolean usesAnimation() {
		return animatedSkeleton;
	}

	@Override
	public int getBlendingIndexPos() {
		// Constant slot 5, bound to vIndexes only when skinning is on.
		return vertBoneIndexHandle;
	}

	@Override
	public int getBlendingWeightPos() {
		// Constant slot 4, bound to vWeights only when skinning is on.
		return vertBoneWeightHandle;
	}

	@Override
	public int getBoneArrayPos() {
		return boneArrayHandle;
	}

	@Override
	public int getLightRef() {
		// Location of the vec4 lightPos uniform, which the source transforms by uMVMatrixLight to
		// reach view space.
		return lightPositionHandle;
	}

	@Override
	public int getLightMatRef() {
		// Location of uMVMatrixLight, used in whichever stage vertShading puts the lighting in.
		return lightMatrixHandle;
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
	public int getULightAttenRef() {
		return attenHandle;
	}

	@Override
	public int getUCameraPos() {
		// uCameraPosition is only read in the per-pixel path, for the eye direction of the
		// specular term.
		return cameraPos;
	}

	@Override
	public int getULightPosRef() {
		// Returns a constant 0; the uLightPos location gathered in loadProgram is not what this
		// returns.
		return 0;
	}

}
