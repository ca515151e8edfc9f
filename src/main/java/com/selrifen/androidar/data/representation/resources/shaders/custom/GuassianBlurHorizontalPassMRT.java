/*
 * Builds a GLSL program that blurs a texture along x for screen-space drawing. The vertex source
 * is fixed and computes fourteen sample coordinates around each texture coordinate, spaced by
 * multiples of 0.004 scaled by the screenRatio uniform. The fragment source is generated in the
 * constructor from three LOD levels and an alpha. It sums three copies of a 15-tap weighted
 * kernel, one per LOD level, then overwrites alpha. loadProgram fills the attribute and uniform
 * handles that the getters return; before it runs they hold -1.
 */
package com.selrifen.androidar.data.representation.resources.shaders.custom;

import com.selrifen.androidar.data.representation.shader.Shader;
import com.selrifen.androidar.data.representation.shader.ShaderProgram;
import com.selrifen.androidar.data.representation.shader.ShaderScreenSpace;
import com.selrifen.androidar.data.representation.shader.ShaderSingleTexture;

/**
 * Sampler, matrix and ratio handles are only meaningful after loadProgram has run. The GLSL
 * identifiers in vSource and getFSource must match the name fields below.
 */
public class GuassianBlurHorizontalPassMRT extends ShaderProgram implements ShaderSingleTexture, ShaderScreenSpace
{

	// Vertex Shader source
	private String vSource = "uniform mat4 uMVPMatrix;   \n"

			+ "attribute vec4 vPosition; \n"

			+ "attribute vec2 vTexCoord; \n"

			+ "varying vec2 v_tex; \n"
			+ "varying vec2 v_blurTexCoords[14];"

			// uniform variable
			+ "uniform float screenRatio; \n"

			+ "void main(){              \n"
			// Transforms the vertex position into clip space.
			+ " 	gl_Position = uMVPMatrix * vPosition; \n"

			+ " 	v_tex = vTexCoord; \n"
			+ "	v_blurTexCoords[ 0] = vTexCoord + vec2(-0.028 * screenRatio, 0.0);"
			+ "v_blurTexCoords[ 1] = vTexCoord + vec2(-0.024 * screenRatio, 0.0);"
			+ "v_blurTexCoords[ 2] = vTexCoord + vec2(-0.020 * screenRatio, 0.0);"
			+ "v_blurTexCoords[ 3] = vTexCoord + vec2(-0.016 * screenRatio, 0.0);"
			+ "v_blurTexCoords[ 4] = vTexCoord + vec2(-0.012 * screenRatio, 0.0);"
			+ "v_blurTexCoords[ 5] = vTexCoord + vec2(-0.008 * screenRatio, 0.0);"
			+ "v_blurTexCoords[ 6] = vTexCoord + vec2(-0.004 * screenRatio, 0.0);"
			+ "v_blurTexCoords[ 7] = vTexCoord + vec2( 0.004 * screenRatio, 0.0);"
			+ "v_blurTexCoords[ 8] = vTexCoord + vec2( 0.008 * screenRatio, 0.0);"
			+ "v_blurTexCoords[ 9] = vTexCoord + vec2( 0.012 * screenRatio, 0.0);"
			+ "v_blurTexCoords[10] = vTexCoord + vec2( 0.016 * screenRatio, 0.0);"
			+ "v_blurTexCoords[11] = vTexCoord + vec2( 0.020 * screenRatio, 0.0);"
			+ "v_blurTexCoords[12] = vTexCoord + vec2( 0.024 * screenRatio, 0.0);"
			+ "v_blurTexCoords[13] = vTexCoord + vec2( 0.028 * screenRatio, 0.0);"
			+ "}                         \n";

	// Fragment Shader source
	private String fSource = "";

	// Handlers
	private int vertexPositionHandle = -1;
	/**
	 * Handles start at -1 and are replaced in loadProgram by the locations the program reports.
	 */
	private int mvpMatrixhandle = -1;
	private int vertexTextHandle = -1;
	/**
	 * Location of the ctexture sampler uniform declared in the generated fragment source.
	 */
	private int textureHandle0 = -1;
	
	/**
	 * Location of screenRatio, which scales every horizontal offset in the vertex shader. For
	 * example, 0.5 shrinks the outermost offsets from ±0.028 to ±0.014.
	 */
	private int screenRatioHandle = -1;

	/**
	 * Used only as a prefix for the two shader labels built in the constructor.
	 */
	private String shaderName = "Guassian blur horizontal MRT";
	private String vertAttName = "vPosition";
	private String textAttName = "vTexCoord";
	private String mvpUniName = "uMVPMatrix";
	/**
	 * Must equal the sampler name written by getFSource, or the lookup in loadProgram will not
	 * find it.
	 */
	private String texSamplerUniName0 = "ctexture";
	
	/**
	 * Matches the screenRatio uniform in vSource.
	 */
	private String screenRatioUniName = "screenRatio";

	/**
	 * Stores the three LOD levels and the alpha only as text inside the generated fragment source,
	 * so changing them later means building a new program.
	 */
	public GuassianBlurHorizontalPassMRT(float textureLodLevel,float textureLodLevel2,float textureLodLevel3,float alpha)
	{
		// The program label passed up differs from shaderName, which labels only the individual
		// shaders.
		super("Guassian blur horizontal");

		// Create our shaders
		Shader vShader = new Shader(Shader.getShaderInt(Shader.VSHADER), shaderName + " Vertex Shader");
		// Field initializers have already run at this point, so shaderName and vSource are set
		// before they are used here.
		Shader fShader = new Shader(Shader.getShaderInt(Shader.PSHADER), shaderName + " Emissive fragment Shader");

		// update source
		vShader.setSource(vSource);
		// Only the fragment source depends on the arguments; the vertex source is the same for
		// every instance.
		fShader.setSource(getFSource(textureLodLevel,textureLodLevel2,textureLodLevel3,alpha));

		// Add shaders to the program
		this.setVertexShader(vShader);
		// Both shaders are attached here, and loadProgram later looks up locations from the
		// resulting program.
		this.setFragmentShader(fShader);
	}

	/**
	 * Emits three identical 15-tap blocks that differ only in the LOD argument. A level below 0.1
	 * uses texture2D, which relies on the sampler's own mip selection. Any other level uses
	 * textureLod with that level written as Java float text, e.g. 2.0f becomes
	 * "textureLod(ctexture, v_blurTexCoords[ 0], 2.0)". The weights are symmetric around the
	 * centre tap (0.1596) and add up to about 1.0 per block. So each block gives a weighted
	 * average, and the three blocks are added together.
	 */
	private String getFSource(float textureLodLevel,float textureLodLevel2,float textureLodLevel3,float alpha)
	{
		// Fragment Shader source
		String fs = "";
		// The varying declarations must match vSource in name, type and array size (14), or the
		// program will not link.
		fs = fs + "uniform sampler2D ctexture; \n"
				
				// calculated coord
				+ "varying vec2 v_tex; \n"

				+ "varying vec2 v_blurTexCoords[14];";

		// gl_FragColor starts at zero because every tap after this line adds to it with +=.
		fs = fs + "void main(){              \n"

				+ "	gl_FragColor = vec4(0.0);" 
				
				+ "	gl_FragColor += " + (textureLodLevel < 0.1f? "texture2D(ctexture, v_blurTexCoords[ 0])*0.0044299121055113265;" : ("textureLod(ctexture, v_blurTexCoords[ 0], "+textureLodLevel+")*0.0044299121055113265;") ) 				
				+ "	gl_FragColor += " + (textureLodLevel < 0.1f? "texture2D(ctexture, v_blurTexCoords[ 1])*0.00895781211794;" : ("textureLod(ctexture, v_blurTexCoords[ 1], "+textureLodLevel+")*0.00895781211794;"))
				+ "	gl_FragColor += " + (textureLodLevel < 0.1f? "texture2D(ctexture, v_blurTexCoords[ 2])*0.0215963866053;" : ("textureLod(ctexture, v_blurTexCoords[ 2], "+textureLodLevel+")*0.0215963866053;") ) 		
				+ "	gl_FragColor += " + (textureLodLevel < 0.1f? "texture2D(ctexture, v_blurTexCoords[ 3])*0.0443683338718;" : ("textureLod(ctexture, v_blurTexCoords[ 3], "+textureLodLevel+")*0.0443683338718;") )			
				+ "	gl_FragColor += " + (textureLodLevel < 0.1f? "texture2D(ctexture, v_blurTexCoords[ 4])*0.0776744219933;" : ("textureLod(ctexture, v_blurTexCoords[ 4], "+textureLodLevel+")*0.0776744219933;") )				
				+ "	gl_FragColor += " + (textureLodLevel < 0.1f? "texture2D(ctexture, v_blurTexCoords[ 5])*0.115876621105;" : ("textureLod(ctexture, v_blurTexCoords[ 5], "+textureLodLevel+")*0.115876621105;") )		
				+ "	gl_FragColor += " + (textureLodLevel < 0.1f? "texture2D(ctexture, v_blurTexCoords[ 6])*0.147308056121;" : ("textureLod(ctexture, v_blurTexCoords[ 6], "+textureLodLevel+")*0.147308056121;") )		
				+ "	gl_FragColor += " + (textureLodLevel < 0.1f? "texture2D(ctexture, v_tex         )*0.159576912161;" : ("textureLod(ctexture, v_tex, "+textureLodLevel+"         )*0.159576912161;") )			
				+ "	gl_FragColor += " + (textureLodLevel < 0.1f? "texture2D(ctexture, v_blurTexCoords[ 7])*0.147308056121;" : ("textureLod(ctexture, v_blurTexCoords[ 7], "+textureLodLevel+")*0.147308056121;") )	
				+ "	gl_FragColor += " + (textureLodLevel < 0.1f? "texture2D(ctexture, v_blurTexCoords[ 8])*0.115876621105;" : ("textureLod(ctexture, v_blurTexCoords[ 8], "+textureLodLevel+")*0.115876621105;") )	
				+ "	gl_FragColor += " + (textureLodLevel < 0.1f? "texture2D(ctexture, v_blurTexCoords[ 9])*0.0776744219933;" : ("textureLod(ctexture, v_blurTexCoords[ 9], "+textureLodLevel+")*0.0776744219933;") )	
				+ "	gl_FragColor += " + (textureLodLevel < 0.1f? "texture2D(ctexture, v_blurTexCoords[10])*0.0443683338718;" : ("textureLod(ctexture, v_blurTexCoords[10], "+textureLodLevel+")*0.0443683338718;") )
				+ "	gl_FragColor += " + (textureLodLevel < 0.1f? "texture2D(ctexture, v_blurTexCoords[11])*0.0215963866053;" : ("textureLod(ctexture, v_blurTexCoords[11], "+textureLodLevel+")*0.0215963866053;") )
				+ "	gl_FragColor += " + (textureLodLevel < 0.1f? "texture2D(ctexture, v_blurTexCoords[12])*0.00895781211794;" : ("textureLod(ctexture, v_blurTexCoords[12], "+textureLodLevel+")*0.00895781211794;"))
				+ "	gl_FragColor += " + (textureLodLevel < 0.1f? "texture2D(ctexture, v_blurTexCoords[13])*0.0044299121055113265;" : ("textureLod(ctexture, v_blurTexCoords[13], "+textureLodLevel+")*0.0044299121055113265;" ));

		 
				

		// The second block repeats the same taps and weights with textureLodLevel2, adding onto
		// the running sum from the first block.
		fs = fs + "	gl_FragColor += " + (textureLodLevel2 < 0.1f? "texture2D(ctexture, v_blurTexCoords[ 0])*0.0044299121055113265;" : ("textureLod(ctexture, v_blurTexCoords[ 0], "+textureLodLevel2+")*0.0044299121055113265;") ) 				
				+ "	gl_FragColor += " + (textureLodLevel2 < 0.1f? "texture2D(ctexture, v_blurTexCoords[ 1])*0.00895781211794;" : ("textureLod(ctexture, v_blurTexCoords[ 1], "+textureLodLevel2+")*0.00895781211794;"))
				+ "	gl_FragColor += " + (textureLodLevel2 < 0.1f? "texture2D(ctexture, v_blurTexCoords[ 2])*0.0215963866053;" : ("textureLod(ctexture, v_blurTexCoords[ 2], "+textureLodLevel2+")*0.0215963866053;") ) 		
				+ "	gl_FragColor += " + (textureLodLevel2 < 0.1f? "texture2D(ctexture, v_blurTexCoords[ 3])*0.0443683338718;" : ("textureLod(ctexture, v_blurTexCoords[ 3], "+textureLodLevel2+")*0.0443683338718;") )			
				+ "	gl_FragColor += " + (textureLodLevel2 < 0.1f? "texture2D(ctexture, v_blurTexCoords[ 4])*0.0776744219933;" : ("textureLod(ctexture, v_blurTexCoords[ 4], "+textureLodLevel2+")*0.0776744219933;") )				
				+ "	gl_FragColor += " + (textureLodLevel2 < 0.1f? "texture2D(ctexture, v_blurTexCoords[ 5])*0.115876621105;" : ("textureLod(ctexture, v_blurTexCoords[ 5], "+textureLodLevel2+")*0.115876621105;") )		
				+ "	gl_FragColor += " + (textureLodLevel2 < 0.1f? "texture2D(ctexture, v_blurTexCoords[ 6])*0.147308056121;" : ("textureLod(ctexture, v_blurTexCoords[ 6], "+textureLodLevel2+")*0.147308056121;") )		
				+ "	gl_FragColor += " + (textureLodLevel2 < 0.1f? "texture2D(ctexture, v_tex         )*0.159576912161;" : ("textureLod(ctexture, v_tex, "+textureLodLevel2+"         )*0.159576912161;") )			
				+ "	gl_FragColor += " + (textureLodLevel2 < 0.1f? "texture2D(ctexture, v_blurTexCoords[ 7])*0.147308056121;" : ("textureLod(ctexture, v_blurTexCoords[ 7], "+textureLodLevel2+")*0.147308056121;") )	
				+ "	gl_FragColor += " + (textureLodLevel2 < 0.1f? "texture2D(ctexture, v_blurTexCoords[ 8])*0.115876621105;" : ("textureLod(ctexture, v_blurTexCoords[ 8], "+textureLodLevel2+")*0.115876621105;") )	
				+ "	gl_FragColor += " + (textureLodLevel2 < 0.1f? "texture2D(ctexture, v_blurTexCoords[ 9])*0.0776744219933;" : ("textureLod(ctexture, v_blurTexCoords[ 9], "+textureLodLevel2+")*0.0776744219933;") )	
				+ "	gl_FragColor += " + (textureLodLevel2 < 0.1f? "texture2D(ctexture, v_blurTexCoords[10])*0.0443683338718;" : ("textureLod(ctexture, v_blurTexCoords[10], "+textureLodLevel2+")*0.0443683338718;") )
				+ "	gl_FragColor += " + (textureLodLevel2 < 0.1f? "texture2D(ctexture, v_blurTexCoords[11])*0.0215963866053;" : ("textureLod(ctexture, v_blurTexCoords[11], "+textureLodLevel2+")*0.0215963866053;") )
				+ "	gl_FragColor += " + (textureLodLevel2 < 0.1f? "texture2D(ctexture, v_blurTexCoords[12])*0.00895781211794;" : ("textureLod(ctexture, v_blurTexCoords[12], "+textureLodLevel2+")*0.00895781211794;"))
				+ "	gl_FragColor += " + (textureLodLevel2 < 0.1f? "texture2D(ctexture, v_blurTexCoords[13])*0.0044299121055113265;" : ("textureLod(ctexture, v_blurTexCoords[13], "+textureLodLevel2+")*0.0044299121055113265;" ));
				
				
				
		// The third block, using textureLodLevel3, adds its weighted average to the sum. Each RGB
		// channel ends up as the sum of three blurred averages.
		fs = fs + "	gl_FragColor += " + (textureLodLevel3 < 0.1f? "texture2D(ctexture, v_blurTexCoords[ 0])*0.0044299121055113265;" : ("textureLod(ctexture, v_blurTexCoords[ 0], "+textureLodLevel3+")*0.0044299121055113265;") ) 				
				+ "	gl_FragColor += " + (textureLodLevel3 < 0.1f? "texture2D(ctexture, v_blurTexCoords[ 1])*0.00895781211794;" : ("textureLod(ctexture, v_blurTexCoords[ 1], "+textureLodLevel3+")*0.00895781211794;"))
				+ "	gl_FragColor += " + (textureLodLevel3 < 0.1f? "texture2D(ctexture, v_blurTexCoords[ 2])*0.0215963866053;" : ("textureLod(ctexture, v_blurTexCoords[ 2], "+textureLodLevel3+")*0.0215963866053;") ) 		
				+ "	gl_FragColor += " + (textureLodLevel3 < 0.1f? "texture2D(ctexture, v_blurTexCoords[ 3])*0.0443683338718;" : ("textureLod(ctexture, v_blurTexCoords[ 3], "+textureLodLevel3+")*0.0443683338718;") )			
				+ "	gl_FragColor += " + (textureLodLevel3 < 0.1f? "texture2D(ctexture, v_blurTexCoords[ 4])*0.0776744219933;" : ("textureLod(ctexture, v_blurTexCoords[ 4], "+textureLodLevel3+")*0.0776744219933;") )				
				+ "	gl_FragColor += " + (textureLodLevel3 < 0.1f? "texture2D(ctexture, v_blurTexCoords[ 5])*0.115876621105;" : ("textureLod(ctexture, v_blurTexCoords[ 5], "+textureLodLevel3+")*0.115876621105;") )		
				+ "	gl_FragColor += " + (textureLodLevel3 < 0.1f? "texture2D(ctexture, v_blurTexCoords[ 6])*0.147308056121;" : ("textureLod(ctexture, v_blurTexCoords[ 6], "+textureLodLevel3+")*0.147308056121;") )		
				+ "	gl_FragColor += " + (textureLodLevel3 < 0.1f? "texture2D(ctexture, v_tex         )*0.159576912161;" : ("textureLod(ctexture, v_tex, "+textureLodLevel3+"         )*0.159576912161;") )			
				+ "	gl_FragColor += " + (textureLodLevel3 < 0.1f? "texture2D(ctexture, v_blurTexCoords[ 7])*0.147308056121;" : ("textureLod(ctexture, v_blurTexCoords[ 7], "+textureLodLevel3+")*0.147308056121;") )	
				+ "	gl_FragColor += " + (textureLodLevel3 < 0.1f? "texture2D(ctexture, v_blurTexCoords[ 8])*0.115876621105;" : ("textureLod(ctexture, v_blurTexCoords[ 8], "+textureLodLevel3+")*0.115876621105;") )	
				+ "	gl_FragColor += " + (textureLodLevel3 < 0.1f? "texture2D(ctexture, v_blurTexCoords[ 9])*0.0776744219933;" : ("textureLod(ctexture, v_blurTexCoords[ 9], "+textureLodLevel3+")*0.0776744219933;") )	
				+ "	gl_FragColor += " + (textureLodLevel3 < 0.1f? "texture2D(ctexture, v_blurTexCoords[10])*0.0443683338718;" : ("textureLod(ctexture, v_blurTexCoords[10], "+textureLodLevel3+")*0.0443683338718;") )
				+ "	gl_FragColor += " + (textureLodLevel3 < 0.1f? "texture2D(ctexture, v_blurTexCoords[11])*0.0215963866053;" : ("textureLod(ctexture, v_blurTexCoords[11], "+textureLodLevel3+")*0.0215963866053;") )
				+ "	gl_FragColor += " + (textureLodLevel3 < 0.1f? "texture2D(ctexture, v_blurTexCoords[12])*0.00895781211794;" : ("textureLod(ctexture, v_blurTexCoords[12], "+textureLodLevel3+")*0.00895781211794;"))
				+ "	gl_FragColor += " + (textureLodLevel3 < 0.1f? "texture2D(ctexture, v_blurTexCoords[13])*0.0044299121055113265;" : ("textureLod(ctexture, v_blurTexCoords[13], "+textureLodLevel3+")*0.0044299121055113265;" ));
				
					
		
		
		// The summed alpha is discarded and replaced by the constructor's value, written as Java
		// float text; 1.0f gives "gl_FragColor.a = 1.0;".
		fs = fs + "	gl_FragColor.a = " + alpha + ";\n";
		// Closes main; the returned string is the complete fragment source with no further
		// editing.
		fs = fs + "}                         \n";

		return fs;
	}

	/**
	 * Queries the locations of the names held in the fields and keeps the results for the getters.
	 */
	@Override
	public void loadProgram()
	{
		// Runs before the lookups below so they query the program the base class prepares.
		super.loadProgram();

		// The three uniforms queried here are ctexture, uMVPMatrix and screenRatio. If a name does
		// not match the GLSL text, the handle stays unusable.
		textureHandle0 = this.glGetUniformLocation(texSamplerUniName0);
		mvpMatrixhandle = this.glGetUniformLocation(mvpUniName);
		screenRatioHandle = this.glGetUniformLocation(screenRatioUniName);

		// Only position and texture-coordinate attributes are queried, because the vertex shader
		// declares no normal or colour inputs.
		vertexPositionHandle = this.glGetAttribLocation(vertAttName);
		vertexTextHandle = this.glGetAttribLocation(textAttName);
	}

	/**
	 * Uploads no uniforms itself; sampler, matrix and ratio values can only reach the shader
	 * through the handles exposed by the getters.
	 */
	@Override
	public void setupProgram()
	{
		return;
	}

	/**
	 * Returns null instead of the ctexture name held in texSamplerUniName0. The sampler is
	 * reachable only through the handle from getTexSamplerRef.
	 */
	public String getTexSamplerUni()
	{
		return null;
	}

	/**
	 * Gives the vPosition location, or -1 before loadProgram.
	 */
	@Override
	public int getVertRef()
	{
		return vertexPositionHandle;
	}

	/**
	 * Gives the vTexCoord location, or -1 before loadProgram.
	 */
	@Override
	public int getTexCRef()
	{
		return vertexTextHandle;
	}

	/**
	 * There is no normal attribute in the vertex source, so -1 is returned.
	 */
	@Override
	public int getNormRef()
	{
		return -1;
	}

	/**
	 * There is no colour attribute in the vertex source, so -1 is returned.
	 */
	@Override
	public int getColRef()
	{
		return -1;
	}

	/**
	 * Gives the position attribute name the vertex source declares.
	 */
	@Override
	public String getVertAtt()
	{
		return vertAttName;
	}

	/**
	 * Gives the texture-coordinate attribute name the vertex source declares.
	 */
	@Override
	public String getTexCAtt()
	{
		return textAttName;
	}

	/**
	 * No normal attribute name exists for this shader.
	 */
	@Override
	public String getNormAtt()
	{
		return null;
	}

	/**
	 * No colour attribute name exists for this shader.
	 */
	@Override
	public String getColAtt()
	{
		return null;
	}

	/**
	 * Handle for uMVPMatrix, which transforms each vertex into clip space.
	 */
	@Override
	public int getMVPMatrixRef()
	{
		return mvpMatrixhandle;
	}

	/**
	 * Matches the matrix uniform name declared in vSource.
	 */
	@Override
	public String getMVPMatrixUni()
	{
		return mvpUniName;
	}

	/**
	 * The vertex source has no model-view matrix uniform, so -1 is returned.
	 */
	@Override
	public int getMVMatrixRef()
	{
		return -1;
	}

	/**
	 * No model-view matrix uniform name exists for this shader.
	 */
	@Override
	public String getMVMatrixUni()
	{
		return null;
	}

	/**
	 * The shader declares no model matrix uniform. This method returns 0, while the other absent
	 * references return -1.
	 */
	@Override
	public int getMMatrixRef()
	{
		return 0;
	}

	/**
	 * No model matrix uniform name exists for this shader.
	 */
	@Override
	public String getMMatrixUni()
	{
		return null;
	}

	/**
	 * Handle for the ctexture sampler found in loadProgram; -1 until then.
	 */
	@Override
	public int getTexSamplerRef()
	{
		return textureHandle0;
	}

	/**
	 * Handle of screenRatio, the uniform that sets how wide the blur spreads across the texture.
	 */
	@Override
	public int getScreenRatioHandle()
	{
		return screenRatioHandle;
	}

}
