/*
 * Builds a depth-only shader program whose vertex stage outputs clip-space position, optionally
 * skinned by four weighted bone matrices per vertex. The constructor picks the vertex and fragment
 * GLSL sources from the options bits and Node.glVersion, wraps them in Shader objects and attaches
 * them to the program. bindAttributeLocations pins the bone weight and index attributes to fixed
 * slots, and loadProgram reads the remaining locations after the base class load. The getters pass
 * those locations and names to callers, with -1 or null for inputs this program lacks, such as
 * normals, colours and textures.
 */
package com.selrifen.androidar.data.representation.resources.shaders.GLES20;

import com.selrifen.androidar.data.representation.graph.Node;
import com.selrifen.androidar.data.representation.shader.Shader;
import com.selrifen.androidar.data.representation.shader.ShaderAnimatedMesh;
import com.selrifen.androidar.data.representation.shader.ShaderProgram;

public class DepthShader extends ShaderProgram implements ShaderAnimatedMesh  {
	/**
	 * Default vertex source; position is also written to a varying so the GL3 fragment source
	 * below can compute depth from it.
	 */
	private String vSource = 
			"precision mediump float; \n" +
			"uniform mat4 uMVPMatrix;   \n" +
			"varying vec4 position; \n" +
			"attribute vec4 vPosition; \n" +

			"void main(){              \n " +
			"	position =  uMVPMatrix * vPosition; \n" + 
			" 	gl_Position = position; \n" +
			"}                         \n";
	/**
	 * Default fragment body is empty and writes no colour; it is replaced in the constructor only
	 * for desktop GL3 and GLES 3.0.
	 */
	private String fSource = 
			" varying vec4 position; \n" +
			"void main(){              \n" +
			"}                         \n";
	
	private int vertexPositionHandle = -1;
	private int mvpMatrixhandle = -1;
	private String mvpUniName = "uMVPMatrix";
	private String vertAttName = "vPosition";
	
	//animation
	private String vBoneWeights = "vWeights";
	private String vBoneIndexes = "vIndexes";
	private String vBoneMatrices = "vBoneMatrices";
	/**
	 * Fixed slots for the bone inputs: bindAttributeLocations binds the names to them, and
	 * getBlendingWeightPos and getBlendingIndexPos return the same numbers, so callers use these
	 * slots without querying the program.
	 */
	private int vertBoneWeightHandle = 4;
	private int vertBoneIndexHandle = 5;
	private int boneArrayHandle = -1;
	
	/**
	 * Is this program supposed to handle bone animation
	 */
	public boolean skeletonAnimated = false;
	public DepthShader(int options){
		// Bit 0x10 of options both adds " Animated" to the program name and, on the next line,
		// turns on skinning; options 0x11 gives "Depth Shader Animated", options 0x01 gives "Depth
		// Shader".
		super("Depth Shader" + ((options & 0x10) > 0 ? " Animated":"") );
		skeletonAnimated = (options & 0x10) > 0 ;
		if(skeletonAnimated){
			// Field initializers run before this body, so assigning vSource here overrides the
			// default. Each vertex sums four bone matrices scaled by its weights; with weights
			// (1,0,0,0) and index 3 the transform is exactly vBoneMatrices[3]. Indices are floats
			// cast to int and must stay below 128.
			vSource = 
					"precision mediump float; \n" +
					"uniform mat4 uMVPMatrix;   \n" +
					"uniform mat4 vBoneMatrices[128];\n" +
					"varying vec4 position; \n" +
					"attribute vec4 vPosition; \n" +
					"attribute vec4 vWeights;\n" +
					" attribute vec4 vIndexes;\n" +
					"void main(){              \n" +
					"	vec4 vPos = vPosition;\n" +
					"	mat4 skeletonTransform = mat4(0.0);\n" +
					"	for(int i = 0; i < 4; i++){" +
					"		mat4 matToMult = vBoneMatrices[int(vIndexes[i])];\n" +
					"		float weight = vWeights[i];\n" +
					"		skeletonTransform += matToMult * weight;\n" +
					"	}\n" +
					"	vPos *= skeletonTransform;\n" +
					" 	position =  uMVPMatrix * vPos; \n" + 
					" 	gl_Position = position; \n" +
					"}                         \n";
		}
		if(Node.glVersion == Node.NODE_DESKTOP_GL3 || Node.glVersion == Node.NODE_ANDROID_GLES30 ){
			// Writes two values into the colour: depth mapped from -1..1 to 0..1, and its square
			// plus a term from the screen-space depth derivatives. For z/w = 0 on a flat surface,
			// depth is 0.5 and the output is (0.5, 0.25, 0, 0).
			fSource = 
					"varying vec4 position; \n" +
							"void main() \n" +
							"{ \n" + 
							"	float depth = position.z / position.w ; \n" +
							"	depth = depth * 0.5 + 0.5;			 \n" +		//Interpolated depth values in the 0..1 range
							"	float moment1 = depth; \n" +
							"	float moment2 = depth * depth; \n" +
							"	float dx = dFdx(depth); \n" +
							"	float dy = dFdy(depth); \n" + 
							"	moment2 += 0.25*(dx*dx+dy*dy) ; \n" +
							"	gl_FragColor = vec4( moment1,moment2, 0.0, 0.0 ); \n" +
							"}";
		}
		
		/* Create and Set Shaders Sources */
		Shader vShader = new Shader(Shader.getShaderInt(Shader.VSHADER), this.getName() + " Vertex Shader");
		Shader fShader = new Shader(Shader.getShaderInt(Shader.PSHADER), this.getName() + " fragment Shader");
		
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
		// Locations can only be read from the loaded program, so super.loadProgram() must run
		// first; until then every handle stays -1. The bone array location is read in both modes,
		// though vBoneMatrices is declared only in the animated vertex source.
		super.loadProgram();
		
		//Get handles to uni and attributes
		//uniforms
		mvpMatrixhandle = glGetUniformLocation(mvpUniName);
		//attributes
		vertexPositionHandle = glGetAttribLocation(vertAttName);
		
		//bone matrices
		boneArrayHandle = glGetUniformLocation(vBoneMatrices);
		
	}
	protected void bindAttributeLocations(){
		super.bindAttributeLocations();
		// Attribute bindings take effect at the next link, so these must be set before the program
		// is linked; the base class binds its own attributes first.
		glBindAttribLocation(vertBoneWeightHandle, vBoneWeights);
		glBindAttribLocation(vertBoneIndexHandle, vBoneIndexes);
	}

	public int getVertRef(){
		return vertexPositionHandle;
	}
	public int getTexCRef(){
		// -1 here and null in the name getters mark inputs this program does not have.
		return -1;
	}
	public int getNormRef(){
		return -1;
	}
	public int getColRef(){
		return -1;
	}
	public String getVertAtt(){
		return this.vertAttName;
	}
	public String getTexCAtt(){
		return null;
	}
	public String getNormAtt(){
		return null;
	}
	public String getColAtt(){
		return null;
	}
	public int getMVPMatrixRef() {
		return mvpMatrixhandle;
	}
	public String getMVPMatrixUni() {
		return this.mvpUniName;
	}
	@Override
	public int getMVMatrixRef() {
		return -1;
	}
	@Override
	public String getMVMatrixUni() {
		return null;
	}

	public int getMMatrixRef() {
		return -1;
	}
	public String getMMatrixUni(){
		return null;
	}
	
	public boolean usesAnimation(){
		return skeletonAnimated;
	}
	public int getBlendingIndexPos(){
		return vertBoneIndexHandle;
	}
	public int getBlendingWeightPos(){
		return vertBoneWeightHandle;
	}
	public int getBoneArrayPos(){
		return boneArrayHandle;
	}
	
}
