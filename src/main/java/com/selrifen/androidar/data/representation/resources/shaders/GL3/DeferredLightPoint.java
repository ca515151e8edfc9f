/*
 * Builds a GLSL program that adds one point light's diffuse and specular light to a full-screen
 * pass, reading each pixel's surface position, normal, diffuse colour and specular colour from
 * textures. The constructor attaches the vertex and fragment sources. loadProgram looks up every
 * uniform and attribute location and caches them in fields. The renderer then reads those
 * locations through the interface getters. The getters return -1 until loadProgram has run, so the
 * order is construct, loadProgram, then getters.
 */
package com.selrifen.androidar.data.representation.resources.shaders.GL3;

import com.selrifen.androidar.data.representation.shader.Shader;
import com.selrifen.androidar.data.representation.shader.ShaderCamera;
import com.selrifen.androidar.data.representation.shader.ShaderDeferredLight;
import com.selrifen.androidar.data.representation.shader.ShaderLight;
import com.selrifen.androidar.data.representation.shader.ShaderMultiTex;
import com.selrifen.androidar.data.representation.shader.ShaderProgram;

/**
 * Shoudl get nor tex, pos tex als well as dif tex. 
 */
public class DeferredLightPoint extends ShaderProgram 
implements ShaderMultiTex, ShaderLight, ShaderDeferredLight, ShaderCamera{
	
	/**
	 * Only transforms the quad by uMVPMatrix and passes the texture coordinate through, so every
	 * sampler in the fragment stage reads the same texel of each buffer.
	 */
	private String vSource = "uniform mat4 uMVPMatrix;   \n"		+
				"attribute vec4 vPosition; \n"		+
				"attribute vec2 vTexCoord; \n"		+
	
				"varying vec2 v_tex; \n"		+
	
				"void main(){              \n"	+
				" gl_Position = uMVPMatrix * vPosition; \n"	+
			
				" v_tex = vTexCoord; \n"	+
				 "}                         \n";
	
	/**
	 * The position texture's w channel carries shininess, and the normal's w is zeroed so it
	 * cannot affect the dot products. Light falls off linearly with distance, so a fragment 2
	 * units from a light of range 8 gets rangeMod 1 - 2/8 = 0.75. Surfaces facing away (nDotL <=
	 * 0) output black. The specular half vector is built from eyePos minus lightPos, where
	 * lightPos points from the light to the surface, so the sum is eye direction plus light
	 * direction.
	 */
	private String fSource = 	"uniform sampler2D d_texture; \n"+
		//Multi texture samplers.
								"uniform sampler2D n_texture; \n"+
								"uniform sampler2D p_texture; \n"+
								"uniform sampler2D e_texture; \n"+
								"uniform sampler2D s_texture; \n"+
								
								"uniform vec3 uAttenution;\n" +
								"uniform vec4 uLightDiff;\n" +
								"uniform float uLightRange;\n" +
								"uniform vec3 uLightPos\n;" +
								"uniform vec3 uCameraPosition;\n" +
								//Varying texture coords.
								"varying vec2 v_tex; \n"		+
								"void main(){              \n"	+
								"	vec4 outputCol = vec4(0.0);\n"+
								"	highp vec4 position =  texture2D(p_texture, v_tex);\n"+
								"	mediump vec4 normal =  texture2D(n_texture, v_tex);\n"+
								"	float shinniness = position.w; \n"+
								"	normal.w = 0.0; \n"+
								"	vec3 lightDir = uLightPos - position.xyz;\n" +
								"	float lightDistance = length(lightDir);\n"+
								"	lightDir = normalize(lightDir);\n" +
								"	vec3 lightPos = normalize(position.xyz - uLightPos);\n"+
								"	vec3 eyePos = normalize(uCameraPosition - position.xyz);\n"+
								"	float nDotL = dot(lightDir,normal.xyz);\n"+
								"	if (nDotL > 0.0) {\n"+
								"		vec4 spec_tex = texture2D(s_texture, v_tex); \n"+
								"		vec4 image = texture2D(d_texture, v_tex);\n"+
								"		float rangeMod = 1.0 - lightDistance/uLightRange;\n"+
								"		float NdotHV = max(dot(normal.xyz, normalize(eyePos - lightPos)),0.0);\n"+
								"		vec4 specular = uLightDiff * vec4(spec_tex.xyz, 1.0) * pow(NdotHV, shinniness);\n"+
								"		outputCol = (nDotL  * uLightDiff * image + specular) * rangeMod;\n"+
								"	}\n"+
								"	gl_FragColor = outputCol;\n"+
								"}                         \n";
	
	//This is for multiple texture supported shaders. 
	private int[] multiTexSamplers;
	/**
	 * Every location stays -1 until loadProgram fills it in, and the getters return whatever is
	 * cached at the time.
	 */
	private int vertexPositionHandle = -1;
	private int difTexSamplerHandle = -1;
	private int norTexSamplerHandle = -1;
	private int posTexSamplerHandle = -1;
	private int emiTexSamplerHandle = -1;
	private int specTexSamplerHandle = -1;
	private int mvpMatrixhandle = -1;
	private int vertexTextHandle = -1;
	private int lightPosHandle = -1;
	private int lightRangeHandle = -1;
	private int lightDiffColHandle = -1;
	private int attenHandle = -1;
	private int cameraPos = -1;
	
	//Uniform names for this shader linked to GLSL (inside the glsl shaders). 
	private String vertAttName = "vPosition";
	private String textAttName = "vTexCoord";
	private String mvpUniName = "uMVPMatrix";
	private String mmUniName = "uMMatrix";
	private String lightPosName = "uLightPos";
	private String lightDiffColName = "uLightDiff";
	private String lightRangeName = "uLightRange";
	private String difTexSamplerUniName = "d_texture";
	private String norTexSamplerUniName = "n_texture";
	private String posTexSamplerUniName = "p_texture";
	private String emiTexSamplerUniName = "e_texture";
	private String attenuationUniName = "uAttenution";
	private String cameraPosName = "uCameraPosition";
	private String specTexSamplerUniName = "s_texture";
	
	/**
	 * Only creates the shader objects and sets their source, and no location lookups happen here.
	 */
	public DeferredLightPoint(){
		super("Deferred Light Shader");
		
	
		
		Shader vShader = 
		new Shader(Shader.getShaderInt(Shader.VSHADER), "Deferred Light Vertex Shader");
		
		Shader fShader = 
		new Shader(Shader.getShaderInt(Shader.PSHADER), "Deferred Light fragment Shader");
	
		
		vShader.setSource(vSource);
		fShader.setSource(fSource);
		
		setVertexShader(vShader);
		setFragmentShader(fShader);
	}
	
	@Override
	public void loadProgram() {
		// Runs the base class load first, so the program these location queries target is in place
		// before they run.
		super.loadProgram();
		difTexSamplerHandle = glGetUniformLocation(difTexSamplerUniName);
		posTexSamplerHandle = glGetUniformLocation(posTexSamplerUniName);
		norTexSamplerHandle = glGetUniformLocation(norTexSamplerUniName);
		emiTexSamplerHandle = glGetUniformLocation(emiTexSamplerUniName);
		specTexSamplerHandle = glGetUniformLocation(specTexSamplerUniName);
		
		mvpMatrixhandle = glGetUniformLocation(mvpUniName);
		lightPosHandle = glGetUniformLocation(lightPosName);
		lightDiffColHandle = glGetUniformLocation(lightDiffColName);
		lightRangeHandle = glGetUniformLocation(lightRangeName);
		attenHandle = glGetUniformLocation(attenuationUniName);
		cameraPos = glGetUniformLocation(cameraPosName);
		
		// The slot order is diffuse, position, normal, specular, emissive. Code that binds
		// textures through getMultiTexSamplers must use the same order, or buffers reach the wrong
		// sampler.
		multiTexSamplers = new int[5];
		multiTexSamplers[0] = difTexSamplerHandle;
		multiTexSamplers[1] = posTexSamplerHandle;
		multiTexSamplers[2] = norTexSamplerHandle;
		multiTexSamplers[3] = specTexSamplerHandle;
		multiTexSamplers[4] = emiTexSamplerHandle;
		
		// Both attribute locations are needed to feed the quad's vertices and texture coordinates.
		vertexPositionHandle = glGetAttribLocation(vertAttName);
		vertexTextHandle = glGetAttribLocation(textAttName);
	}

	/**
	 * No per-draw state is set here, so callers set every uniform themselves through the returned
	 * locations.
	 */
	@Override
	public void setupProgram() {

	}
	


	@Override
	public int getULightPosRef() {
		return lightPosHandle;
	}

	@Override
	public int[] getMultiTexSamplers() {
		return multiTexSamplers;
	}

	/**
	 * Returns no name, because this shader's samplers are exposed only as locations through
	 * getMultiTexSamplers.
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
	 * Returns -1 because normals come from n_texture rather than a vertex attribute, and the same
	 * holds for colour below.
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

	/**
	 * Only the combined MVP matrix is declared in the shader, so there is no model-view location.
	 */
	@Override
	public int getMVMatrixRef() {
		return -1;
	}

	@Override
	public String getMVMatrixUni() {
		return null;
	}
	
	//This shader does not support the model matrix uniforms.
	@Override
	public int getMMatrixRef() {
		return -1;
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

	/**
	 * Returns the location of uAttenution, which the light interface asks for alongside colour and
	 * range.
	 */
	@Override
	public int getULightAttenRef() {
		return attenHandle;
	}

	/**
	 * Callers must set this camera position uniform so the shader can form the eye vector used by
	 * the specular term.
	 */
	@Override
	public int getUCameraPos() {
		return cameraPos;
	}

}
