/*
 * Builds a deferred-rendering shader program. Its GLSL vertex and fragment source starts as
 * full-featured strings and is cut down by text replacement according to option bits, then handed
 * to the ShaderProgram base as two Shader objects. The constructor sets the flags, calls
 * constructSource, applies the replacements, names the program and attaches the shaders.
 * bindAttributeLocations pins the tangent and bone attributes to fixed slots; in OpenGL such
 * bindings only take effect at the next link. loadProgram then caches uniform and attribute
 * locations in fields, which the getters return.
 */
package com.selrifen.androidar.data.representation.resources.shaders.GL3;

import com.selrifen.androidar.data.representation.graph.Node;
import com.selrifen.androidar.data.representation.shader.Shader;
import com.selrifen.androidar.data.representation.shader.ShaderAnimatedMesh;
import com.selrifen.androidar.data.representation.shader.ShaderDiffuse;
import com.selrifen.androidar.data.representation.shader.ShaderEmissionMap;
import com.selrifen.androidar.data.representation.shader.ShaderMultiTex;
import com.selrifen.androidar.data.representation.shader.ShaderNormalMap;
import com.selrifen.androidar.data.representation.shader.ShaderProgram;
import com.selrifen.androidar.data.representation.shader.ShaderSpecular;

public class DeferredShader extends ShaderProgram implements ShaderMultiTex, ShaderDiffuse, ShaderNormalMap, ShaderEmissionMap, ShaderSpecular, ShaderAnimatedMesh
{
	/**
	 * Filled only by loadProgram, so it is null until the program has been loaded.
	 */
	private int[] multiTexSamplers;
	
	private String vSource = "";
	private String fSource = "";

	private int vertexPositionHandle = -1; 
	private int vertexNormalHandle = -1;
	private int vertexTextHandle = -1;	

	
	/**
	 * Fixed attribute slots rather than queried locations: bindAttributeLocations binds the weight
	 * and index attributes here, and the blending getters report them unchanged.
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
	
	private int difTexSamplerHandle = -1; 
	private int norTexSamplerHandle = -1;
	private int emiTexSamplerHandle = -1;
	private int specTexSamplerHandle = -1;
	
	/**
	 * Fixed slot that the tangent attribute is bound to, separate from the base class bindings.
	 */
	private int tangentPos = 3;
	
	/**
	 * Attribute and uniform names are looked up by string, so each must match an identifier in
	 * vSource or fSource exactly, including the "uShinniness" spelling.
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
	
	/**
	 * Must be assigned before constructSource runs, because that method reads it to decide whether
	 * skinning code is emitted.
	 */
	private boolean animatedSkeleton = false;
	
	public DeferredShader(int options)
	{		
		super("Deferred Shader");
		
		// option bits: 0x01 diffuse map, 0x02 normal map, 0x04 emission map, 0x08 specular map, 0x10 skeletal animation
		boolean diffuse = (options & 0x01) > 0;
		// Example: options 0x0B sets diffuse, normal and specular; 0x0B & 0x04 is 0, so emission
		// is false, and 0x0B & 0x10 is 0, so no skinning.
		boolean normal = (options & 0x02) > 0;
		boolean emissive = (options & 0x04) > 0;
		boolean specular = (options & 0x08) > 0;
		animatedSkeleton = (options & 0x10) > 0;
		
		constructSource();
		
		
	// Each replace is a literal substring match against the text built by constructSource; if that
	// text changes, the replacement silently does nothing. Only one of the GLES30 and fragData
	// forms exists in a given source, so each call edits whichever form is present.
	if(!diffuse)
		{
			 fSource = fSource.replace("diffuse = d_Colour * texture2D(d_texture, v_tex)", "diffuse = d_Colour");
			 if(!normal)
			 {
			
				 fSource = fSource.replace("fragData[0] = d_Colour * texture2D(d_texture, v_tex)", 
						 "fragData[0] = d_Colour");
			 }
			 else
			 {
				 fSource = fSource.replace("fragData[0] = d_Colour * texture2D(d_texture, v_tex)",
						 "fragData[0] = d_Colour");	 
			 }
		}
		
		if(!normal)
		{
			// Varyings must agree between stages, so both sources swap the TBN matrix for a plain
			// view-space normal. CalcBumpedNormal stays defined but is no longer called.
			fSource = fSource.replace("varying mat3 v_tbn", 
					"varying vec3 v_Normals");
			 fSource = fSource.replace("fragData[2].rgb = CalcBumpedNormal(v_tbn)",
				"fragData[2].rgb = v_Normals");
			 // The GLES30 normal output is a vec3, hence the .xyz assignment.
			 fSource = fSource.replace("normal = CalcBumpedNormal(v_tbn)", "normal.xyz = v_Normals");

			 vSource = vSource.replace("varying mat3 v_tbn",
			     "varying vec3 v_Normals");
			 vSource = vSource.replace("v_tbn = calculateTBN(mv_norm, mv_tangent)", "v_Normals = mv_norm");
		}
		
		if(!emissive)
		{
			// Matches only the fragData form; the GLES30 outputs have no emission target, so this
			// has no effect there. The replacement writes the whole vec4 emission colour.
			fSource = fSource.replace("fragData[4].rgb = texture2D(e_texture, v_tex).xyz",
					"fragData[4] = e_Colour");
		}
			
		if(!specular)
		{
			// This substring occurs in both output forms, so both switch to the uniform specular
			// colour.
			fSource = fSource.replace("texture2D(s_texture, v_tex).xyz", "s_Colour");
		}
		
		// Only the skinning, diffuse, normal and emission flags appear in the name, so programs
		// that differ only in the specular bit get the same name.
		setName("Deffered"+(animatedSkeleton?", Skeletal Animated" : "")+(diffuse?" Diffuse Texture": "")+(normal ? ", Normal Texture" : "")+(emissive? ", Emissive Texture" : "")+" Shader");
		
		Shader vShader = new Shader(Shader.getShaderInt(Shader.VSHADER), getName());
		Shader fShader = new Shader(Shader.getShaderInt(Shader.PSHADER), getName());
		
		// GLSL ES fragment shaders have no default float precision, so the GLES20 path prepends
		// one. It is added after all replacements so that the edits work on the unprefixed text.
		switch(Node.glVersion)
		{
		case Node.NODE_ANDROID_GLES20:
			fSource = "precision mediump float;  \n" +   fSource;
			break;
		}
		
		vShader.setSource(vSource);
		fShader.setSource(fSource);
		
		setVertexShader(vShader);
		setFragmentShader(fShader);
	}
	
	/**
	 * Skinning sums four bone matrices chosen by vIndexes, each scaled by its weight. For example,
	 * weights (0.5, 0.5, 0, 0) give 0.5 of each of the first two bones. Normals and tangents are
	 * extended with w = 0 so that bone translation does not move them.
	 */
	public void constructSource()
	{
		vSource = "uniform mat4 uMVPMatrix;   \n" +
					"uniform mat4 uMVMatrix; \n" +
					(animatedSkeleton ? "uniform mat4 vBoneMatrices[128];\n" : "") +
					"attribute vec4 vPosition; \n" +
					"attribute vec3 vNormal; \n" +
					"attribute vec2 vTexCoord; \n" +
					"attribute vec3 vTangent; \n" +
					(animatedSkeleton ? "attribute vec4 vWeights;\n attribute vec4 vIndexes;\n" : "") +
					"varying vec2 v_tex; \n" +
					"varying vec4 v_Position;\n" +
					"varying mat3 v_tbn;\n" +
					"mat3 calculateTBN(vec3 norm, vec3 tangent){ \n" +
					"    vec3 Normal = norm; \n" +
					"  vec3 Tangent = tangent; \n" +
					" Tangent = normalize(Tangent - dot(Tangent, Normal) * Normal); \n" +
					"vec3 Bitangent = cross(Tangent, Normal); \n" +
					"return mat3(Tangent, Bitangent, Normal); \n" +
					"} \n" +
					"void main(){              \n" +
							"vec4 vPos = vPosition;\n" +
							(animatedSkeleton ? "mat4 skeletonTransform = mat4(0.0);\n"+
								"for(int i = 0; i < 4; i++){" +
								"\tmat4 matToMult = vBoneMatrices[int(vIndexes[i])];\n" +
								"\tfloat weight = vWeights[i];\n" +
								"\tskeletonTransform += matToMult * weight;\n" +
								"}\n" +
								"vPos *= skeletonTransform;\n" : "") +
							" v_Position = uMVMatrix * vPos;\n" +
							" vec3 mv_pos = v_Position.xyz;\n" +
							(animatedSkeleton ? 
								"mat3 madjtrans = mat3(cross(skeletonTransform[1].xyz, skeletonTransform[2].xyz), cross(skeletonTransform[2].xyz, skeletonTransform[0].xyz), cross(skeletonTransform[0].xyz, skeletonTransform[1].xyz));\n" +
								"vec3 mv_norm = normalize(normalize(vec4(vNormal, 0.0) * skeletonTransform).xyz * mat3(uMVMatrix));\n" +
								"vec3 temp = mv_norm;\n" +
								"mv_norm.xyz = temp.zxy;\n" : 
								"vec3 mv_norm =  normalize(mat3(uMVMatrix) * vNormal);\n") +
							" vec3 mv_tangent = "+
								(animatedSkeleton ? 
								" normalize(normalize(vec4(vTangent, 0.0) * skeletonTransform).xyz * mat3(uMVMatrix));\n" : 
								"normalize(mat3(uMVMatrix) * vTangent);\n") + 
							" v_tbn = calculateTBN(mv_norm, mv_tangent) ;\n" +
							" gl_Position = uMVPMatrix * vPos; \n" +
							" v_tex = vTexCoord; \n" +
						"}                         \n";
		
		// Without GLES30 the fragment shader writes five targets: 0 diffuse, 1 view-space position
		// with shininess in w, 2 normal, 3 specular, 4 emission. GLES30 uses four located outputs
		// in the same order without emission. CalcBumpedNormal flips green and maps [0,1] to
		// [-1,1]: texel (0.5, 0.5, 1.0) becomes (0, 0, 1), which the TBN matrix turns into the
		// interpolated surface normal.
		fSource = "uniform sampler2D d_texture; \n" +
					"uniform sampler2D n_texture; \n" +
					"uniform sampler2D e_texture; \n" +
					"uniform sampler2D s_texture; \n" +
					"uniform vec4 d_Colour; \n" +
					"uniform vec4 e_Colour; \n" +
					"uniform float uShinniness; \n" +
					"uniform vec3 s_Colour;\n" +
					"varying vec2 v_tex; \n" +
					"varying vec4 v_Position;\n" +
					"varying mat3 v_tbn;\n" + 
					(Node.glVersion == Node.NODE_ANDROID_GLES30 ? "layout(location = 0) out vec4 diffuse;\n" +
						"layout(location = 1) out mediump vec4 position;\n" +
						"layout(location = 2) out lowp vec3 normal;\n" +
						"layout(location = 3) out vec4 specular;\n" : "out vec4 fragData[5];\n") +    
					"vec3 CalcBumpedNormal(mat3 tbn) \n" +
					"{ \n" +
					"vec3 BumpMapNormal = texture2D(n_texture, v_tex).xyz; \n" +
					"BumpMapNormal.y = 1.0-BumpMapNormal.y;\n" +
					"BumpMapNormal = 2.0 * BumpMapNormal - vec3(1.0, 1.0, 1.0); \n" +
					"vec3 NewNormal; \n" +
					"NewNormal = tbn * BumpMapNormal; \n" +
					"NewNormal = normalize(NewNormal); \n" +
					"return NewNormal; \n" +
					"} \n" +
					"void main(){              \n" +
					(Node.glVersion == Node.NODE_ANDROID_GLES30 ? 
						"diffuse = d_Colour * texture2D(d_texture, v_tex);\n" +
						"position = vec4( v_Position.xyz, uShinniness);\n" +
						"normal = CalcBumpedNormal(v_tbn);\n" +
						"specular.xyz = texture2D(s_texture, v_tex).xyz;\n" :
							"fragData[0] = d_Colour * texture2D(d_texture, v_tex);\n" +
										"fragData[1] = vec4( v_Position.xyz, uShinniness);\n" +
										"fragData[2].rgb = CalcBumpedNormal(v_tbn);\n" +
										"fragData[3].rgb = texture2D(s_texture, v_tex).xyz;\n" +
										"fragData[4].rgb = texture2D(e_texture, v_tex).xyz;\n" ) + "}                         \n";
	}

	@Override
	public void loadProgram() {
		// Locations are queried only after the base class has loaded the program. A name the
		// compiler finds unused yields -1, as can happen once replacements remove its only use.
		super.loadProgram();
		mvpMatrixhandle = glGetUniformLocation(mvpUniName);
		mvMatrixHandle = glGetUniformLocation(mvUniName);
		colourDiffPositionHandle =  glGetUniformLocation(colUniName);
		colourEmissPositionHandle =  glGetUniformLocation(emissUniName);
		difTexSamplerHandle =  glGetUniformLocation(difTexSamplerUniName);
		norTexSamplerHandle = glGetUniformLocation(norTexSamplerUniName);
		emiTexSamplerHandle = glGetUniformLocation(emiTexSamplerUniName);
		shininessPositionHandle = glGetUniformLocation(shinUniName);
		specColourPositionHandle = glGetUniformLocation(specColUniName);
		specTexSamplerHandle = glGetUniformLocation(specTexSamplerUniName);
		
		vertexPositionHandle = glGetAttribLocation(vertAttName);
		vertexNormalHandle = glGetAttribLocation(normAttName);
		vertexTextHandle = glGetAttribLocation(textAttName);	
		
		// Outside skinning the bone uniform is absent from the source, so the handle stays -1.
		if(animatedSkeleton)
		{
			
			boneArrayHandle = glGetUniformLocation(vBoneMatrices);
		}

		// The array order is diffuse, normal, emission, specular; callers of getMultiTexSamplers
		// index it by this position.
		multiTexSamplers = new int[4];
		multiTexSamplers[0] = difTexSamplerHandle;
		multiTexSamplers[1] = norTexSamplerHandle;
		multiTexSamplers[2] = emiTexSamplerHandle;
		multiTexSamplers[3] = specTexSamplerHandle;
	}

	@Override
	protected void bindAttributeLocations()
	{
		// Adds the tangent binding, plus the bone bindings when skinning, to whatever the base
		// class binds.
		super.bindAttributeLocations();
		glBindAttribLocation(tangentPos, tangentAttName);
		
		if(animatedSkeleton)
		{
			glBindAttribLocation(vertBoneWeightHandle, vBoneWeights);
			glBindAttribLocation(vertBoneIndexHandle, vBoneIndexes);
		}
	}
	
	@Override
	public int[] getMultiTexSamplers() 
	{
		
		return multiTexSamplers;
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
		
		// The shaders declare no per-vertex colour, so this reports -1 and getColAtt reports null.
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
		
		// A constant, not a looked-up location; the shader declares no ambient colour uniform.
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
		
		// The shaders use only the MV and MVP matrices, so no model matrix location or name is
		// provided.
		return 0;
	}

	@Override
	public String getMMatrixUni() {
		
		return null;
	}

	@Override
	public int getATangentPos() {
		
		// Returns the bound slot number, not a location queried from the linked program.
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
	public void setupProgram() {
		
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
	public int getBlendingIndexPos() 
	{
		// These are the slots bound in bindAttributeLocations, valid only when usesAnimation is
		// true.
		return vertBoneIndexHandle;
	}

	@Override
	public int getBlendingWeightPos() {
		return vertBoneWeightHandle;
	}

	@Override
	public int getBoneArrayPos() {
		// Still -1 before loadProgram, and always -1 without skeletal animation.
		return boneArrayHandle;
	}
}
