/*
 * Builds a blur shader program that samples one texture at fifteen points along the x axis and
 * sums them with fixed weights. The constructor uses a constant vertex source and builds the
 * fragment source from its two arguments, then hands both stages to the parent program. After the
 * parent's loading step, loadProgram looks up the uniform and attribute locations. The getters
 * then give those locations and names to the rendering code that supplies vertices, the matrix,
 * the screen ratio and the texture. The shader sources declare no normal, color or model-view
 * matrix inputs.
 */
package com.selrifen.androidar.data.representation.resources.shaders.custom;

import com.selrifen.androidar.data.representation.shader.Shader;
import com.selrifen.androidar.data.representation.shader.ShaderProgram;
import com.selrifen.androidar.data.representation.shader.ShaderScreenSpace;
import com.selrifen.androidar.data.representation.shader.ShaderSingleTexture;

public class GuassianBlurHorizontalPass extends ShaderProgram implements
		ShaderSingleTexture, ShaderScreenSpace {

	public String getTexSamplerUni() {					
		return null;
	}

	
	/**
	 * The vertex shader computes fourteen horizontal offsets, from -0.028 to +0.028 in steps of
	 * 0.004 with zero skipped, each scaled by screenRatio and passed on as varyings that the
	 * fragment stage reads directly. With screenRatio 0.5, tap 0 lands at u - 0.014 and tap 13 at
	 * u + 0.014, and the y coordinate never changes.
	 */
	private String vSource = ""+ 
			"uniform mat4 uMVPMatrix;   \n" + 
			"attribute vec4 vPosition; \n" + 
			"attribute vec2 vTexCoord; \n" + 
			"varying vec2 v_tex; \n" + 
			"varying vec2 v_blurTexCoords[14];" +
			"uniform float screenRatio; \n" + 
			"void main(){              \n " + 						
			"	gl_Position = uMVPMatrix * vPosition; \n" + 
			" 	v_tex = vTexCoord; \n"  +
			"	v_blurTexCoords[ 0] = vTexCoord + vec2(-0.028 * screenRatio, 0.0);" +
			"v_blurTexCoords[ 1] = vTexCoord + vec2(-0.024 * screenRatio, 0.0);" +
			"v_blurTexCoords[ 2] = vTexCoord + vec2(-0.020 * screenRatio, 0.0);" +
			"v_blurTexCoords[ 3] = vTexCoord + vec2(-0.016 * screenRatio, 0.0);" +
			"v_blurTexCoords[ 4] = vTexCoord + vec2(-0.012 * screenRatio, 0.0);" +
			"v_blurTexCoords[ 5] = vTexCoord + vec2(-0.008 * screenRatio, 0.0);" +
			"v_blurTexCoords[ 6] = vTexCoord + vec2(-0.004 * screenRatio, 0.0);" +
			"v_blurTexCoords[ 7] = vTexCoord + vec2( 0.004 * screenRatio, 0.0);" +
			"v_blurTexCoords[ 8] = vTexCoord + vec2( 0.008 * screenRatio, 0.0);" +
			"v_blurTexCoords[ 9] = vTexCoord + vec2( 0.012 * screenRatio, 0.0);" +
			"v_blurTexCoords[10] = vTexCoord + vec2( 0.016 * screenRatio, 0.0);" +
			"v_blurTexCoords[11] = vTexCoord + vec2( 0.020 * screenRatio, 0.0);" +
			"v_blurTexCoords[12] = vTexCoord + vec2( 0.024 * screenRatio, 0.0);" +
			"v_blurTexCoords[13] = vTexCoord + vec2( 0.028 * screenRatio, 0.0);}" + 
			"                         \n";
	
	private String fSource = "";

	// Below a level of 0.1 the base texture is sampled with texture2D, otherwise texture2D with the level as a bias.
	private String getFSource(float blurS, float alpha) { 

		// Fifteen texture reads are summed in order: taps 0 to 6, then the centre v_tex, then taps
		// 7 to 13. The weights mirror around the centre weight, so tap k and tap 13-k get equal
		// weight. The float arguments are pasted into the source as Java prints them, so blurS
		// 1.5f becomes the literal 1.5. The summed alpha channel is then overwritten with the
		// fixed alpha for every fragment.
		return "uniform sampler2D ctexture; \n" + 
			 "varying vec2 v_tex; \n" + 
			 "varying vec2 v_blurTexCoords[14];" +
			 "void main(){              \n" + 						
			 "	gl_FragColor = vec4(0.0);" +
			 "	gl_FragColor += " + ( blurS < .1f ? "texture2D(ctexture, v_blurTexCoords[ 0])*0.0044299121055113265;" : "texture2D(ctexture, v_blurTexCoords[ 0], " + blurS + ")*0.0044299121055113265;") +
			 "	gl_FragColor += " + ( blurS < .1f ? "texture2D(ctexture, v_blurTexCoords[ 1])*0.00895781211794;" : "texture2D(ctexture, v_blurTexCoords[ 1], " + blurS + ")*0.00895781211794;") +
			 "	gl_FragColor += " + ( blurS < .1f ? "texture2D(ctexture, v_blurTexCoords[ 2])*0.0215963866053;" : "texture2D(ctexture, v_blurTexCoords[ 2], " + blurS + ")*0.0215963866053;") +
			 "	gl_FragColor += " + ( blurS < .1f ? "texture2D(ctexture, v_blurTexCoords[ 3])*0.0443683338718;" : "texture2D(ctexture, v_blurTexCoords[ 3], " + blurS + ")*0.0443683338718;") +
			 "	gl_FragColor += " + ( blurS < .1f ? "texture2D(ctexture, v_blurTexCoords[ 4])*0.0776744219933;" : "texture2D(ctexture, v_blurTexCoords[ 4], " + blurS + ")*0.0776744219933;") +
			 "	gl_FragColor += " + ( blurS < .1f ? "texture2D(ctexture, v_blurTexCoords[ 5])*0.115876621105;"  : "texture2D(ctexture, v_blurTexCoords[ 5], " + blurS + ")*0.115876621105;") +
			 "	gl_FragColor += " + ( blurS < .1f ? "texture2D(ctexture, v_blurTexCoords[ 6])*0.147308056121;"  : "texture2D(ctexture, v_blurTexCoords[ 6], " + blurS + ")*0.147308056121;") +
			 "	gl_FragColor += " + ( blurS < .1f ? "texture2D(ctexture, v_tex         )*0.159576912161;"      : "texture2D(ctexture, v_tex, " + blurS + "         )*0.159576912161;") +
			 "	gl_FragColor += " + ( blurS < .1f ? "texture2D(ctexture, v_blurTexCoords[ 7])*0.147308056121;"  : "texture2D(ctexture, v_blurTexCoords[ 7], " + blurS + ")*0.147308056121;") +
			 "	gl_FragColor += " + ( blurS < .1f ? "texture2D(ctexture, v_blurTexCoords[ 8])*0.115876621105;"  : "texture2D(ctexture, v_blurTexCoords[ 8], " + blurS + ")*0.115876621105;") +
			 "	gl_FragColor += " + ( blurS < .1f ? "texture2D(ctexture, v_blurTexCoords[ 9])*0.0776744219933;" : "texture2D(ctexture, v_blurTexCoords[ 9], " + blurS + ")*0.0776744219933;") +
			 "	gl_FragColor += " + ( blurS < .1f ? "texture2D(ctexture, v_blurTexCoords[10])*0.0443683338718;" : "texture2D(ctexture, v_blurTexCoords[10], " + blurS + ")*0.0443683338718;") +
			 "	gl_FragColor += " + ( blurS < .1f ? "texture2D(ctexture, v_blurTexCoords[11])*0.0215963866053;" : "texture2D(ctexture, v_blurTexCoords[11], " + blurS + ")*0.0215963866053;") +
			 "	gl_FragColor += " + ( blurS < .1f ? "texture2D(ctexture, v_blurTexCoords[12])*0.00895781211794;" : "texture2D(ctexture, v_blurTexCoords[12], " + blurS + ")*0.00895781211794;") +
			 "	gl_FragColor += " + ( blurS < .1f ? "texture2D(ctexture, v_blurTexCoords[13])*0.0044299121055113265;" : "texture2D(ctexture, v_blurTexCoords[13], " + blurS + ")*0.0044299121055113265;") +
			 "	gl_FragColor.a = " + alpha + ";\n" +
			 "}" + 
			 "                         \n";
	}
		
	/**
	 * Each location stays -1 until loadProgram fills it, so these getters return -1 if they are
	 * called earlier.
	 */
	private int vertexPositionHandle = -1;
	private int mvpMatrixhandle  = -1;
	private int vertexTextHandle  = -1;
	private int textureHandle  = -1;
	private int screenRatioHandle  = -1;

	
	/**
	 * The shader name is prefixed to both stage names. The attribute and uniform names must match
	 * the identifiers in the shader sources above, or the lookups in loadProgram will not find
	 * them.
	 */
	private String shaderName = "Guassian blur horizontal";
	private String vertAttName = "vPosition";
	private String textAttName = "vTexCoord";
	private String mvpUniName = "uMVPMatrix";
	private String texSamplerUniName = "ctexture";
	private String screenRatioUniName = "screenRatio";
			
	/**
	 * Each instance compiles one fixed blur strength and alpha, so a different blur needs a new
	 * instance. Only the fragment source depends on the arguments; the vertex source is the same
	 * for every instance.
	 */
	public GuassianBlurHorizontalPass(float blurS, float alpha) {
		super("Guassian blur horizontal");
		
		Shader vShader = new Shader(Shader.getShaderInt(Shader.VSHADER),
				shaderName + " Vertex Shader");
		Shader fShader = new Shader(Shader.getShaderInt(Shader.PSHADER),
				shaderName + " Emissive fragment Shader");
		
		vShader.setSource(vSource);
		fShader.setSource(getFSource(blurS, alpha));
		
		this.setVertexShader(vShader);
		this.setFragmentShader(fShader);
	}		
	
	@Override
	public void setupProgram() {

	}	
	
	@Override
	public void loadProgram() {	
		super.loadProgram();
		
		// The lookups come after super.loadProgram, so they run once the parent's loading step has
		// finished.
		textureHandle = this.glGetUniformLocation(texSamplerUniName);   
		mvpMatrixhandle = this.glGetUniformLocation(mvpUniName);		
		
		vertexPositionHandle = this.glGetAttribLocation(vertAttName);
        vertexTextHandle =  this.glGetAttribLocation(textAttName);    
        
		// screenRatio scales every tap offset in the vertex shader. If the rendering code never
		// sets it, GL's default uniform value of 0 puts all fourteen taps on v_tex itself, which
		// removes the blur.
		screenRatioHandle = this.glGetUniformLocation(screenRatioUniName);   
	}
	
	/*
	 * Getters
	 */

	@Override
	public int getScreenRatioHandle() {
		return screenRatioHandle;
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
	 * This shader declares no normal or color attribute, so these getters report -1 and null
	 * instead of a location or a name.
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
	 * Location of the ctexture sampler, looked up in loadProgram and -1 before then.
	 */
	@Override
	public int getTexSamplerRef() {
		return textureHandle;
	}

}
