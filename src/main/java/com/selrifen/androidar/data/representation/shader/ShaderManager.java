/*
 * Selects and configures GPU shader programs for the renderer, keeping a stack of shader numbers
 * so scene nodes can push, change and pop the active shader. A number below 255 is a combination
 * of flag bits that indexes one of 256 pre-built forward or deferred shaders, chosen by the
 * deferred-pass flag and with the skeleton bit added while a skeleton is set; larger numbers pick
 * a fixed built-in shader, and negative stack entries name custom programs. After each selection,
 * programSetup loads the program if it is not linked, then follows the GL back end in
 * Node.glVersion to make it current and upload light, shadow map, texture sampler, camera and
 * screen ratio uniforms from state stored earlier. Callers therefore set the light, camera, shadow
 * map, texture units and deferred light data before selecting a shader that reads them.
 */
package com.selrifen.androidar.data.representation.shader;

import android.opengl.GLES20;
import android.opengl.GLES30;
import android.util.Log;

import com.selrifen.androidar.data.representation.graph.CameraNode;
import com.selrifen.androidar.data.representation.graph.DeferredRenderPassNode;
import com.selrifen.androidar.data.representation.graph.GL3.MeshRenderCallGL3;
import com.selrifen.androidar.data.representation.graph.GLES20.MeshRenderCallGLES20;
import com.selrifen.androidar.data.representation.graph.GLES30.MeshRenderCallGLES30;
import com.selrifen.androidar.data.representation.graph.LightNode;
import com.selrifen.androidar.data.representation.graph.Node;
import com.selrifen.androidar.data.representation.graph.ShadowPassNode;
import com.selrifen.androidar.data.representation.graph.SkeletonAnimationNode;
import com.selrifen.androidar.data.representation.graph.TextureNode;
import com.selrifen.androidar.data.representation.model.Light;
import com.selrifen.androidar.data.representation.model.LightSpot;
import com.selrifen.androidar.data.representation.model.Texture;
import com.selrifen.androidar.data.representation.resources.shaders.GL3.DeferredLightSpot;
import com.selrifen.androidar.data.representation.resources.shaders.GL3.DeferredShader;
import com.selrifen.androidar.data.representation.resources.shaders.GLES20.DepthShader;
import com.selrifen.androidar.data.representation.resources.shaders.GLES20.DiffColShader;
import com.selrifen.androidar.data.representation.resources.shaders.GLES20.DiffColourShadowMapShader;
import com.selrifen.androidar.data.representation.resources.shaders.GLES20.DiffTexExternalOES;
import com.selrifen.androidar.data.representation.resources.shaders.GLES20.DiffTexShader;
import com.selrifen.androidar.data.representation.resources.shaders.GLES20.DiffTexShadowMapShader;
import com.selrifen.androidar.data.representation.resources.shaders.GLES20.FlatWhiteShader;
import com.selrifen.androidar.data.representation.resources.shaders.GLES20.ForwardShader;
import com.selrifen.androidar.data.representation.resources.shaders.GLES20.NonLitDiffColShader;
import com.selrifen.androidar.data.representation.resources.shaders.GLES20.NonLitDiffTexExternalOES;
import com.selrifen.androidar.data.representation.resources.shaders.GLES20.NonLitDiffTexShader;
import com.selrifen.androidar.data.representation.resources.shaders.GLES20.TransColShader;
import com.selrifen.androidar.data.representation.resources.shaders.GLES20.TransTexShader;
import com.selrifen.androidar.data.representation.vector.Vector3f;

import java.util.ArrayList;

import javax.media.opengl.GL2ES2;
import javax.media.opengl.GL3;

/**
 * Each instance owns its shader objects, custom list and stack, but the light, light node, camera,
 * shadow map, skeleton, deferred node, texture unit and pass flag are static, so every instance
 * reads the same values.
 */
public class ShaderManager {

	/**Amount of values modifying the shader*/
	public static final int MAX_VALUES = 255;
	/**
	 * Flag bits combine by OR into a number below 255 that indexes the forward and deferred shader
	 * arrays, for example DIFF_TEX | SPEC_TEX = 1 + 8 = 9 selects fwdtShaders[9] outside the
	 * deferred pass.
	 */
	public static final int DIFF_TEX = 1;
	public static final int NORMAL_TEX = 2;
	/**
	 * SPEC_TEX is 8 and EMISS_TEX is 4, so bit order differs from declaration order; each flag
	 * must stay a distinct power of two for the OR combinations to stay unambiguous.
	 */
	public static final int SPEC_TEX = 8;
	public static final int EMISS_TEX = 4;
	
	/**skeleton animation*/
	public static final int SKELE_ANIM = 16;
	/**
	 * Set by setCurrentSkeleton; while it is non-null, useShader adds SKELE_ANIM to every
	 * flag-combination number before indexing, so 1 becomes 17.
	 */
	public static SkeletonAnimationNode currentSkeleton;
	
	/**transparent object*/
	public static final int TRANSPARENT = 32;
	
	
	
	/**Vertex shading*/
	public static final int VERT_SHADING = 64;
	
	/**
	 * NONLIT is the highest flag bit, and all eight flags together give 1+2+4+8+16+32+64+128 =
	 * 255, the same value as MAX_VALUES and SHADER_DIFF_COL, so that full combination is handled
	 * by the switch in useShader and not by the arrays.
	 */
	public static final int NONLIT = 128;
	
	/**Use diffuse colour shader*/
	public static final int SHADER_DIFF_COL = 255;
	/**Use flat white shader*/
	public static final int SHADER_FLAT_WHITE = 256;
	/**Use transaparent color shader*/
	public static final int SHADER_TRANS_COL = 257;
	/**Use transparent texture shader*/
	public static final int SHADER_TRANS_TEX = 258;
	/**Use depth only shader*/
	public static final int SHADER_DEPTH = 259;
	/**Use non lighting color shader*/
	public static final int SHADER_NONLIT_DIFF_COL = 260;
	/**Use non lighting texture shader*/
	public static final int SHADER_NONLIT_DIFF_TEX = 261;
	/**Use Deferred Rendering shader*/
	public static final int SHADER_DEFERRED = 262;
	/**Use shadow map colour*/
	public static final int SHADER_DIFF_COL_SHADOW = 263;
	/**Use shadow map textured*/
	public static final int SHADER_DIFF_TEX_SHADOW = 264;
	/**Use External OES texture*/
	public static final int SHADER_DIFF_TEX_D_EXT = 265;
	/**Use Non lit External OES texture*/
	public static final int SHADER_NONLIT_DIFF_TEX_EXT = 266;
	/**Skeleton depth*/
	public static final int SHADER_DEPTH_SKELETON = 267;
	
	
	/**Keep track of the current light*/
	public static Light currentLight;
	
	/**
	 * Its position is sent to ShaderCamera programs; the desktop GL3 path skips the uniform when
	 * it is null, but both Android paths read it directly, so it must be set before such a program
	 * is selected there.
	 */
	public static CameraNode currentCamera;
	
	/**deferred passes*/
	public static DeferredRenderPassNode defNode;
	/**shadow map*/
	public static ShadowPassNode currentShadowMap;
	/**Array to store deferred shader combinations*/
	private DeferredShader[] dstShaders = new DeferredShader[256]; 
	/**Array to store forward shader combinations*/
	private ForwardShader[] fwdtShaders = new ForwardShader[256];
	
	/**stores the current stack size of the shader manager*/
	private static int STACK_SIZE = 32;
	/**
	 * Index of the stack top; useShader and useCustomProgram overwrite the entry here, so it
	 * records the shader selected most recently.
	 */
	private int stackPos = 0;
	/**
	 * Count of STACK_SIZE blocks allocated for shaderStack; the array length is STACK_SIZE *
	 * stackMult.
	 */
	private int stackMult = 1;
	/**Shader Stack array*/
	private int[] shaderStack;
	
	/**
	 * While true, flag combinations index dstShaders and most fixed shader numbers map to deferred
	 * shaders; being static, it applies to every instance at once.
	 */
	private static boolean deferredPass = false;
	
	/**reference to current light node*/
	public static LightNode currentLightNode;
	/**light position used by deferred shaders*/
	private float[] deferredLightPos;
	/**directional vector, used by deferred shaders*/
	private float[] deferredLightDir;

	/**
	 * This light's colour, range and attenuation are uploaded for ShaderLight programs on the GL3
	 * paths; the Android GLES20 path replaces it with the light node's object.
	 */
	public void setLight(Light l){
		currentLight = l;
	}
	
	/**
	 * Stored by reference and read at indices 0 to 2 for ShaderLight programs on the GL3 paths;
	 * while it is null all light uniforms there are skipped.
	 */
	public void setDeferredLightPos(float[] pos){
		deferredLightPos = pos;
	}
	
	/**
	 * Stored by reference and read at indices 0 to 2 for ShaderLightDirectional programs; it has
	 * no null check of its own, so set it before selecting such a program while a light is
	 * present.
	 */
	public void setDeferredLightDir(float[] dir){
		deferredLightDir = dir;
	}
	
	/**
	 * Changes which shader later numbers resolve to but does not reselect the current one; the new
	 * value takes effect at the next useShader, push then change, or pop.
	 */
	public void setDeferredPass(boolean v){
		deferredPass = v;
	}
	
	/**
	 * Pushes a copy of the current shader onto the shader stack
	 */
	public void pushShaderStack(){
		// Read before the bounds check so the new top can duplicate it after any growth of the
		// array.
		int lastVal = shaderStack[stackPos];
		// Capped at four blocks, 32 * 4 = 128 entries, so stackPos reaches at most 127; a push
		// beyond that only logs and leaves the stack as it was.
		if(stackPos+1 >= STACK_SIZE * 4){
			Node.logError("shaderManager", "stack overflow! Pushed onto stack too many times, limit is "+(STACK_SIZE*4)+", this has been exceeded.\n");
		}else{
			// No shader is selected by a push; the duplicated entry only records the current
			// shader until useShader or useCustomProgram overwrites it.
			stackPos++;
			// Grows one block when the new position falls outside the array, e.g. pushing from 31
			// gives stackPos 32, stackMult 2 and a 64-entry array holding the old 32 entries.
			if(stackPos >= STACK_SIZE * stackMult){
				stackMult++;

				int[] tempArray = new int[STACK_SIZE * stackMult];
	            System.arraycopy(shaderStack, 0, tempArray, 0, shaderStack.length);
	            shaderStack = tempArray;
			}
			//duplicate the previous top of the stack
			shaderStack[stackPos] = lastVal;
		}
	}
	/**
	 * Reverts to the shader below the top of the stack; custom program entries are
	 * restored by their index
	 */
	public void popShaderStack(){
		// Position 0 is never popped, so the bottom entry, initially SHADER_FLAT_WHITE, remains to
		// fall back on.
		if(stackPos-1 >= 0 ){
			stackPos--;
			// Negative stored values are custom program entries; all others are built-in
			// shader numbers.
			useStackTop();
		}else{
			Node.logError("shaderManager", "Popped stack too many times, stack underflow");
		}
	}
	
	/**
	 * Reselects what the top entry records, rebuilding the choice from the current deferred-pass
	 * flag and skeleton, e.g. an entry of -3 selects custom program 2 and an entry of 1 selects
	 * fwdtShaders[1], or [17] with a skeleton set.
	 */
	private void useStackTop(){
		int top = shaderStack[stackPos];
		// Custom program entries are stored as the bitwise complement of their list index.
		if(top < 0){
			useCustomProgram(~top);
		}else{
			useShader(top);
		}
	}
	
	/**
	 * Its position and light matrix go to ShaderLighting programs on both GLES20 paths, and its
	 * object supplies the ShaderLight uniforms on the Android GLES20 path.
	 */
	public void setLightNode(LightNode lN){
		currentLightNode = lN;
	}
	
	/**
	 * Its texture and matrix are bound for ShaderShadowMap programs; the GLES20 paths use texture
	 * unit 0 and the GL3 paths unit 5.
	 */
	public void setShadowMap(ShadowPassNode s){
		currentShadowMap = s;
	}
	
	public void setCamera(CameraNode cam){
		currentCamera = cam;
	}
	
	/**the current texture unit in use*/
	public static int textureUnit = -1;


	
	/**
	 * Writes the static field through the instance, so the unit applies to all managers; -1 means
	 * no single-texture sampler is assigned.
	 */
	public void setTextureUnit(int textureUnit){
		this.textureUnit = textureUnit;
	}
	
	/**texture units bound to the samplers of multi-texture shaders*/
	private int[] multiTextureUnits;
	
	/**
	 * Stored by reference; entry i is the texture unit for sampler i of a ShaderMultiTex program,
	 * -1 skips that sampler, and the array must be at least as long as the program's sampler array
	 * because it is read at every sampler index.
	 */
	public void setMultiTextureUnits(int[] multiTextures){
		multiTextureUnits =  multiTextures;
	}
	
	
	/**screen ratio, used by screen space shaders*/
	private float screenRatio;
	/**
	 * @param s the screen ratio
	 */
	public void setScreenRatio(float s){
		// ShaderScreenSpace programs receive its reciprocal, e.g. 1.5 is uploaded as about 0.667;
		// since the division is in floating point, a ratio of 0 uploads infinity.
		screenRatio = s;
	}
	
	
	/**Flat white shader*/
	private FlatWhiteShader fwShader;
	/**Transparent colour shader*/
	private TransColShader tcShader;
	/**Transparent texture shader*/
	private TransTexShader ttShader;
	/**Depth shader*/
	private DepthShader dShader;
	/**
	 * Built with the SKELE_ANIM flag and chosen by SHADER_DEPTH_SKELETON outside the deferred
	 * pass.
	 */
	private DepthShader dShaderAnim;
	/**Difuse colour shader*/
	private DiffColShader dcShader;
	/**Difuse texture shader*/
	private DiffTexShader dtShader;
	/**Diffuse texture shader, external OES texture format*/
	private DiffTexExternalOES dtEOShader;
	/**Non lit diffuse colour shader*/
	private NonLitDiffColShader nldcShader;
	/**Non lit diffuse textured shader*/
	private NonLitDiffTexShader nldtShader;
	/**Non lit diffuse textured shader, external OES texture format*/
	private NonLitDiffTexExternalOES nldtEOShader;
	/**deferred rendering shader*/
	private DeferredShader defShader;
	
	/**diffuse colour shader shadow map supported */
	private DiffColourShadowMapShader dcsmShader;
	/**diffuse texture shader shadow map supported */
	private DiffTexShadowMapShader dtsmShader;
	


	
	
	/**
	 * Builds every built-in shader object, including 256 forward and 256 deferred flag
	 * combinations; none is loaded here, since programSetup calls loadProgram on a selected shader
	 * whose link status is false.
	 */
	public ShaderManager(){
		
		dcShader = new DiffColShader();
		dtShader = new DiffTexShader();
		fwShader = new FlatWhiteShader();
		tcShader = new TransColShader();
		ttShader = new TransTexShader();
		dShader = new DepthShader(0);
		dShaderAnim = new DepthShader(SKELE_ANIM);
		nldcShader = new NonLitDiffColShader();
		nldtShader = new NonLitDiffTexShader();
		// Fallback for the colour, depth, transparent colour and flat white numbers in the
		// deferred pass; it is a separate object from dstShaders[0] although both are built with
		// 0.
		defShader = new DeferredShader(0);
		
		// Runs from 0 to MAX_VALUES inclusive, filling all 256 slots so any flag combination from
		// 0 to 255 has a shader object.
		for(int i = 0; i <= MAX_VALUES; i++){
			dstShaders[i] = new DeferredShader(i);
		}
		
		for(int i = 0; i <= MAX_VALUES; i++){
			fwdtShaders[i] = new ForwardShader(i);
		}
		
		
		
		dtEOShader = new DiffTexExternalOES();
		nldtEOShader= new NonLitDiffTexExternalOES();
		
		dcsmShader = new DiffColourShadowMapShader();
		dtsmShader = new DiffTexShadowMapShader();
		
		
		// Starts with 32 entries; the bottom one gives popShaderStack a shader to return to, and
		// currentShader below starts as the matching flat white shader.
		shaderStack = new int[STACK_SIZE];
		shaderStack[0] = SHADER_FLAT_WHITE;
		
		
		// Starts empty; indices handed out by addCustomShaderProg count from 0.
		shaders = new ArrayList<ShaderProgram>();
		
		
		currentShader = fwShader;
	}

	/**current shader in use*/
	private ShaderProgram currentShader = null; 
	/**
	 * Shader selected before the latest call; the setup methods compare it with currentShader to
	 * skip glUseProgram, and on the GLES20 paths all uniform uploads, when the same program is
	 * selected again.
	 */
	private ShaderProgram previousProgram = null;
	
	/**
	 * Stored before validation, without the skeleton flag, and even for unknown numbers;
	 * useCustomProgram does not change it.
	 */
	private int currentShaderRef = SHADER_FLAT_WHITE;
	
	private boolean shadowMapBound = false;
	
	/***
	 * Load shaders
	 * 
	 * @param shaderNumber
	 */
	public boolean useShader(int shaderNumber){
		currentShaderRef = shaderNumber;
		previousProgram = currentShader;
		boolean shaderLoaded = true;
		// A number of 255 or more skips both array branches, so SHADER_DIFF_COL, which is 255,
		// reaches the switch.
		if(shaderNumber < MAX_VALUES && !deferredPass){
			//add the skeleton animation flag when a skeleton is bound
			int shaderRef = shaderNumber;
			
			if(currentSkeleton!=null) {
				// The stack keeps the number without this flag, so the flag is reapplied from
				// currentSkeleton on each selection, e.g. 3 with a skeleton bound indexes
				// fwdtShaders[19].
				shaderRef |= SKELE_ANIM;
			}
			currentShader = fwdtShaders[shaderRef];
		}else if(shaderNumber < MAX_VALUES && deferredPass){
			//add the skeleton animation flag when a skeleton is bound
			int shaderRef = shaderNumber;
			
			if(currentSkeleton!=null) {
				shaderRef |= SKELE_ANIM;
			}
			
			currentShader = dstShaders[shaderRef];
		}else{
			// Fixed numbers ignore currentSkeleton; only SHADER_DEPTH_SKELETON picks the skeleton
			// depth shader, and only outside the deferred pass.
			switch(shaderNumber){
			case SHADER_DIFF_COL:
				if(!deferredPass){
					currentShader = dcShader;
				}else{
					currentShader = defShader;
				}
				break;
			case SHADER_DIFF_COL_SHADOW:
				if(!deferredPass){
					currentShader = dcsmShader;
				}else{
					currentShader = defShader;
				}
				break;
			case SHADER_DIFF_TEX_SHADOW:
				if(!deferredPass){
					currentShader = dtsmShader;
				}else{
					// Index 7 is DIFF_TEX | NORMAL_TEX | EMISS_TEX, while the external-texture and
					// non-lit textured numbers map to index 1, plain DIFF_TEX.
					currentShader = dstShaders[7];
				}
				break;
			case SHADER_DIFF_TEX_D_EXT:
				if(!deferredPass){
					currentShader = dtEOShader;
				}else{
					currentShader = dstShaders[1];
				}
				break;	
			case SHADER_NONLIT_DIFF_TEX_EXT:
				if(!deferredPass){
					currentShader = nldtEOShader;
				}else{
					currentShader = dstShaders[1];
				}
				break;
			case SHADER_FLAT_WHITE:
				if(!deferredPass){
					currentShader = fwShader;
				}else{
					currentShader = defShader;
				}
				break;
			case SHADER_TRANS_COL:
				if(!deferredPass){
					currentShader = tcShader;
				}else{
					currentShader = defShader;
				}
				break;
			case SHADER_TRANS_TEX:
				if(!deferredPass){
					currentShader = ttShader;
				}else{
					currentShader = dstShaders[7];
				}
				break;
			case SHADER_DEPTH:
				if(!deferredPass){
					currentShader = dShader;
				}else{
					currentShader = defShader;
				}
				break;
			case SHADER_DEPTH_SKELETON:
				if(!deferredPass){
					currentShader = dShaderAnim;
				}else{
					currentShader = defShader;
				}
				break;
			case SHADER_NONLIT_DIFF_COL:
				if(!deferredPass){
					currentShader = nldcShader;
				}else{
					currentShader = defShader;
				}
				break;
			case SHADER_NONLIT_DIFF_TEX:
				if(!deferredPass){
					currentShader = nldtShader;
				}else{
					currentShader = dstShaders[1];
				}
				break;
		
			case SHADER_DEFERRED:
				// Both branches choose defShader, so this number gives the same shader in either
				// pass.
				if(!deferredPass){
					currentShader = defShader;
				}else{
					currentShader = defShader;
				}
				break;
			default:
				// Unknown numbers leave currentShader and the stack untouched and return false.
				shaderLoaded = false;
				break;
			}
		}
		//update stack
		if(shaderLoaded){
			// Only a successful selection overwrites the top entry and runs programSetup, so the
			// stack records shaders that were actually chosen.
			shaderStack[stackPos] = shaderNumber;
			programSetup();
		}
		
		return shaderLoaded;
	}
	
	/**
	 * Reflects useShader calls only, so after useCustomProgram it still returns the last built-in
	 * number requested.
	 */
	public int getCurShaderRef(){
		return currentShaderRef;
	}
	
	/**
	 * Loads the program when its link status is false, then dispatches on the back end; a
	 * glVersion matching none of the four cases leaves the program loaded but neither made current
	 * nor given uniforms.
	 */
	private void programSetup(){
		//Does our shader need compiling and linking yet?
		if(!currentShader.getLinkStatus()){
			currentShader.loadProgram();
		}
		
		switch(Node.glVersion){
		
		case Node.NODE_ANDROID_GLES20:
			setupProgramAndroidGLES20();
			break;
		case Node.NODE_ANDROID_GLES30:
			setupProgramAndroidGL3();
			break;
		case Node.NODE_DESKTOP_GL3:
			setupProgramDesktopGL3();
			break;
		
		case Node.NODE_DESKTOP_GLES20:
			setupProgramDesktopGLES20();
			break;
		}
	}
	
	/**
	 * Everything here runs only when the program changed: it makes the program current, then
	 * uploads light node position and matrix, the shadow map on unit 0, and the single-texture
	 * sampler.
	 */
	@SuppressWarnings("unused")
	private void setupProgramDesktopGLES20(){
		GL2ES2 g = (GL2ES2) Node.getDesktopGLContext();
		if(previousProgram != currentShader){
			g.glUseProgram(currentShader.getProgramRef());
				
			if(currentLightNode != null && currentShader instanceof ShaderLighting){
				g.glUniform4fv(((ShaderLighting) currentShader).getLightRef(), 1, currentLightNode.lightPosition.points, 0);
				g.glUniformMatrix4fv(((ShaderLighting) currentShader).getLightMatRef(), 1 ,false ,currentLightNode.lightMatrixState, 0);
			}
			
			if(currentShader instanceof ShaderShadowMap){
				if(currentShadowMap != null){
					// A shadow texture number of -1 skips the matrix, the binding and the sampler
					// together.
					if(currentShadowMap.getShadowTexture().getGlTextureNumber() != -1){
						g.glUniformMatrix4fv(((ShaderShadowMap) currentShader).getUShadowMatrixRef(), 1 ,false ,currentShadowMap.getShadowMapMatrix(), 0);
						g.glActiveTexture(g.GL_TEXTURE0);
						g.glBindTexture(GL2ES2.GL_TEXTURE_2D, currentShadowMap.getShadowTexture().getGlTextureNumber());
						shadowMapBound = true;
						g.glUniform1i(((ShaderShadowMap) currentShader).getUShadowMapSampler(), 0);
					}
				}
			}
			
			if(textureUnit != -1){
				if(currentShader.useTexture){
					if(currentShader instanceof ShaderSingleTexture){
						g.glUniform1i(((ShaderSingleTexture) currentShader).getTexSamplerRef(), textureUnit);
					}
				}
			}
		}
	}

	
	
	/**
	 * Switches program only on a change but runs setupProgram and every uniform upload on each
	 * call, so new light or camera state reaches the shader even when the same program is
	 * reselected.
	 */
	private void setupProgramDesktopGL3(){
		GL3 g = (GL3) Node.getDesktopGLContext();
		if(previousProgram != currentShader){
			g.glUseProgram(currentShader.getProgramRef());
			
			// Both stored MV and MVP hash values of the GL3 mesh render call are set to -1 only
			// when the program actually changes.
			MeshRenderCallGL3.lastMatrixHashMV = -1.0f;
			MeshRenderCallGL3.lastMatrixHashMVP = -1.0f;
		}
		
		
		currentShader.setupProgram();
		
		if(currentShader instanceof ShaderShadowMap){
			
			if(((ShaderShadowMap) currentShader).getUShadowMapSampler() != -1){
				if(currentShadowMap != null){
					if(currentShadowMap.getShadowTexture()!=null){
						g.glUniformMatrix4fv(((ShaderShadowMap) currentShader).getUShadowMatrixRef(), 1 ,false ,currentShadowMap.getShadowMapMatrix(), 0);
						// Unit 5 is recorded in TextureNode's active unit and bound texture
						// alongside the GL calls, as the other bindings on this path also do.
						g.glActiveTexture(g.GL_TEXTURE5);
						TextureNode.textureActive = 5;
						TextureNode.currentBoundTexture = currentShadowMap.getShadowTexture().getGlTextureNumber();
						g.glBindTexture(GL3.GL_TEXTURE_2D, currentShadowMap.getShadowTexture().getGlTextureNumber());
						shadowMapBound = true;
						g.glUniform1i(((ShaderShadowMap) currentShader).getUShadowMapSampler(), 5);
					}
				}
			}
		}
		
		if(textureUnit != -1){
			// Multi-texture programs are excluded, so any other program with useTexture set must
			// implement ShaderSingleTexture or the cast fails.
			if(currentShader.useTexture && !(currentShader instanceof ShaderMultiTex)){
				
				g.glUniform1i(((ShaderSingleTexture) currentShader).getTexSamplerRef(), textureUnit);
				
			}
		}
		if(currentShader instanceof ShaderMultiTex){
			int[] sam = ((ShaderMultiTex) currentShader).getMultiTexSamplers();
			// Deferred light programs take four samplers from defNode's textures on units 0 to 3:
			// sampler 0 gets texture 0, sampler 1 texture 2, sampler 2 texture 1 and sampler 3
			// texture 5; a sampler location of -1 is skipped, and defNode must be set beforehand.
			if(currentShader instanceof ShaderDeferredLight){
				if(sam[0]!= -1){
					g.glActiveTexture(GL3.GL_TEXTURE0);
					int currentTextureInt = defNode.getTexture(0).getGlTextureNumber();
					g.glBindTexture(GL3.GL_TEXTURE_2D, currentTextureInt);
					
					g.glUniform1i(sam[0], 0);
					
					TextureNode.textureActive = 0;
					TextureNode.currentBoundTexture = currentTextureInt;
				}
				if(sam[1]!= -1){
					g.glActiveTexture(GL3.GL_TEXTURE1);
					int currentTextureInt = defNode.getTexture(2).getGlTextureNumber();
					g.glBindTexture(GL3.GL_TEXTURE_2D, currentTextureInt);
					g.glUniform1i(sam[1], 1);
					TextureNode.textureActive = 1;
					TextureNode.currentBoundTexture = currentTextureInt;
				}
				if(sam[2]!= -1){
					g.glActiveTexture(GL3.GL_TEXTURE2);
					int currentTextureInt = defNode.getTexture(1).getGlTextureNumber();
					g.glBindTexture(GL3.GL_TEXTURE_2D, currentTextureInt);
					g.glUniform1i(sam[2], 2);
					TextureNode.textureActive = 2;
					TextureNode.currentBoundTexture = currentTextureInt;
				}
				if(sam[3]!= -1){
					g.glActiveTexture(GL3.GL_TEXTURE3);
					int currentTextureInt = defNode.getTexture(5).getGlTextureNumber();
					g.glBindTexture(GL3.GL_TEXTURE_2D, currentTextureInt);
					g.glUniform1i(sam[3], 3);
					TextureNode.textureActive = 3;
					TextureNode.currentBoundTexture = currentTextureInt;
				}
			}else{
				// Other multi-texture programs only get sampler-to-unit assignments here; no
				// texture is bound, so the caller binds them to the units listed in
				// multiTextureUnits.
				if(multiTextureUnits != null){
					for(int i = 0; i < sam.length; i++){
						if(multiTextureUnits[i] != -1 && sam[i] != -1){
							g.glUniform1i(sam[i], multiTextureUnits[i]);
						}
					}
				}
			}
		}
		
		if(currentShader instanceof ShaderLight){
			// If the position array, the light or its diffuse colour is null, every light uniform
			// is skipped, including direction, spot cutoff and light map.
			if(deferredLightPos != null && currentLight != null && currentLight.getDiffuse() != null){
				g.glUniform3f((((ShaderLight) currentShader).getULightPosRef()), (deferredLightPos)[0], deferredLightPos[1], deferredLightPos[2]);
				g.glUniform4f((((ShaderLight) currentShader).getULightDiffColourRef()), currentLight.getDiffuse().x(), currentLight.getDiffuse().y(), currentLight.getDiffuse().z(), 1.0f);
				g.glUniform1f(((ShaderLight) currentShader).getULightRangeRef(), currentLight.getRange());
				g.glUniform3f((((ShaderLight) currentShader).getULightAttenRef()), currentLight.getAttenuation().x(), currentLight.getAttenuation().y(), currentLight.getAttenuation().z());
				
				if(currentShader instanceof ShaderLightDirectional){
					g.glUniform3f(((ShaderLightDirectional) currentShader).getLightDirectionRef(), deferredLightDir[0], deferredLightDir[1], deferredLightDir[2]);
					
					if(currentShader instanceof DeferredLightSpot){
						if(currentLight instanceof LightSpot){
							// The cutoff is sent only when both the program is a spot light shader
							// and the light is a LightSpot; otherwise the uniform keeps the value
							// the program last received.
							g.glUniform1f(((DeferredLightSpot) currentShader).getCosCutoffRef(), ((LightSpot) currentLight).lightSpotCosCuttoff );
						}
					}
				}
				
				if(currentShader instanceof ShaderLightMap){
					
					// This path sends the light map up direction only when a light map texture
					// exists, whereas the Android paths send it for any ShaderLightMap program;
					// the light map itself uses unit 7.
					Texture txt = currentLight.getLightMapTexture();
					if(txt != null){
						float[] vec3 = currentLight.getLightUpDirection().points;
						g.glUniform3f(((ShaderLightMap)currentShader).getLightMapUpRef(),vec3[0],vec3[1],vec3[2] );
						
						g.glActiveTexture(GL3.GL_TEXTURE7);
						int currentTextureInt =txt.getGlTextureNumber();
						g.glBindTexture(GL3.GL_TEXTURE_2D, currentTextureInt);
						g.glUniform1i(((ShaderLightMap) currentShader).getLightMapSampler(), 7);
						TextureNode.textureActive = 7;
						TextureNode.currentBoundTexture = currentTextureInt;
					}
				}
				
			}
		}
		
		if(currentShader instanceof ShaderCamera){
			if(currentCamera != null){
				Vector3f campos = currentCamera.getPosition();
				g.glUniform3f(((ShaderCamera) currentShader).getUCameraPos(), campos.x(), campos.y(), campos.z());
			}
		}
		
		if(currentShader instanceof ShaderScreenSpace){
			g.glUniform1f(((ShaderScreenSpace) currentShader).getScreenRatioHandle(), 1/screenRatio);
		}
	}
	
	/**
	 * Follows the desktop GL3 path step for step with GLES30 calls, including the deferred light
	 * samplers and the per-call uniform uploads.
	 */
	private void setupProgramAndroidGL3(){
		if(previousProgram != currentShader){
			GLES30.glUseProgram(currentShader.getProgramRef());
			MeshRenderCallGLES30.lastMatrixHashMV = -1.0f;
			MeshRenderCallGLES30.lastMatrixHashMVP = -1.0f;
		}
		currentShader.setupProgram();
		
		if(currentShader instanceof ShaderShadowMap){
			
			if(((ShaderShadowMap) currentShader).getUShadowMapSampler() != -1){
				if(currentShadowMap != null){
					if(currentShadowMap.getShadowTexture()!=null){
						GLES30.glUniformMatrix4fv(((ShaderShadowMap) currentShader).getUShadowMatrixRef(), 1 ,false ,currentShadowMap.getShadowMapMatrix(), 0);
						GLES30.glActiveTexture(GLES30.GL_TEXTURE5);
						TextureNode.textureActive = 5;
						TextureNode.currentBoundTexture = currentShadowMap.getShadowTexture().getGlTextureNumber();
						GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, currentShadowMap.getShadowTexture().getGlTextureNumber());
						shadowMapBound = true;
						GLES30.glUniform1i(((ShaderShadowMap) currentShader).getUShadowMapSampler(), 5);
					}
				}
			}
		}
		
		if(textureUnit != -1){
			if(currentShader.useTexture && !(currentShader instanceof ShaderMultiTex)){
				
				GLES30.glUniform1i(((ShaderSingleTexture) currentShader).getTexSamplerRef(), textureUnit);
				
			}
		}
		if(currentShader instanceof ShaderMultiTex){
			int[] sam = ((ShaderMultiTex) currentShader).getMultiTexSamplers();
			
			if(currentShader instanceof ShaderDeferredLight){
				if(sam[0]!= -1){
					GLES30.glActiveTexture(GLES30.GL_TEXTURE0);
					int currentTextureInt = defNode.getTexture(0).getGlTextureNumber();
					GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, currentTextureInt);
					
					GLES30.glUniform1i(sam[0], 0);
					
					TextureNode.textureActive = 0;
					TextureNode.currentBoundTexture = currentTextureInt;
				}
				if(sam[1]!= -1){
					GLES30.glActiveTexture(GLES30.GL_TEXTURE1);
					int currentTextureInt = defNode.getTexture(2).getGlTextureNumber();
					GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, currentTextureInt);
					GLES30.glUniform1i(sam[1], 1);
					TextureNode.textureActive = 1;
					TextureNode.currentBoundTexture = currentTextureInt;
				}
				if(sam[2]!= -1){
					GLES30.glActiveTexture(GLES30.GL_TEXTURE2);
					int currentTextureInt = defNode.getTexture(1).getGlTextureNumber();
					GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, currentTextureInt);
					GLES30.glUniform1i(sam[2], 2);
					TextureNode.textureActive = 2;
					TextureNode.currentBoundTexture = currentTextureInt;
				}
				if(sam[3]!= -1){
					GLES30.glActiveTexture(GLES30.GL_TEXTURE3);
					int currentTextureInt = defNode.getTexture(5).getGlTextureNumber();
					GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, currentTextureInt);
					GLES30.glUniform1i(sam[3], 3);
					TextureNode.textureActive = 3;
					TextureNode.currentBoundTexture = currentTextureInt;
				}
			}else{
				if(multiTextureUnits != null){
					for(int i = 0; i < sam.length; i++){
						if(multiTextureUnits[i] != -1 && sam[i] != -1){
							GLES30.glUniform1i(sam[i], multiTextureUnits[i]);
						}
					}
				}
			}
		}
		
		if(currentShader instanceof ShaderLight){
			if(deferredLightPos != null && currentLight != null && currentLight.getDiffuse() != null){
				GLES30.glUniform3f((((ShaderLight) currentShader).getULightPosRef()), (deferredLightPos)[0], deferredLightPos[1], deferredLightPos[2]);
				GLES30.glUniform4f((((ShaderLight) currentShader).getULightDiffColourRef()), currentLight.getDiffuse().x(), currentLight.getDiffuse().y(), currentLight.getDiffuse().z(), 1.0f);
				GLES30.glUniform1f(((ShaderLight) currentShader).getULightRangeRef(), currentLight.getRange());
				GLES30.glUniform3f((((ShaderLight) currentShader).getULightAttenRef()), currentLight.getAttenuation().x(), currentLight.getAttenuation().y(), currentLight.getAttenuation().z());
				
				if(currentShader instanceof ShaderLightDirectional){
					GLES30.glUniform3f(((ShaderLightDirectional) currentShader).getLightDirectionRef(), deferredLightDir[0], deferredLightDir[1], deferredLightDir[2]);
					
					if(currentShader instanceof DeferredLightSpot){
						if(currentLight instanceof LightSpot){
							GLES30.glUniform1f(((DeferredLightSpot) currentShader).getCosCutoffRef(), ((LightSpot) currentLight).lightSpotCosCuttoff );
						}
					}
				}
				
				if(currentShader instanceof ShaderLightMap){
					// Sent before the texture check, so getLightUpDirection must return a value
					// even for lights without a light map.
					float[] vec3 = currentLight.getLightUpDirection().points;
					GLES30.glUniform3f(((ShaderLightMap)currentShader).getLightMapUpRef(),vec3[0],vec3[1],vec3[2] );
					Texture txt = currentLight.getLightMapTexture();
					if(txt != null){
						GLES30.glActiveTexture(GLES30.GL_TEXTURE7);
						int currentTextureInt =txt.getGlTextureNumber();
						GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, currentTextureInt);
						GLES30.glUniform1i(((ShaderLightMap) currentShader).getLightMapSampler(), 7);
						TextureNode.textureActive = 7;
						TextureNode.currentBoundTexture = currentTextureInt;
					}
				}
				
			}
		}
		
		// Unlike the desktop GL3 path, currentCamera is read without a null check here.
		if(currentShader instanceof ShaderCamera){
			Vector3f campos = currentCamera.getPosition();
			GLES30.glUniform3f(((ShaderCamera) currentShader).getUCameraPos(), campos.x(), campos.y(), campos.z());
		}
		
		if(currentShader instanceof ShaderScreenSpace){
			GLES30.glUniform1f(((ShaderScreenSpace) currentShader).getScreenRatioHandle(), 1/screenRatio);
		}
	}

    /**
     * Reselects the stack top at once so the current shader gains or loses SKELE_ANIM immediately;
     * passing null returns later selections to unflagged shaders, and the field is shared by all
     * instances.
     */
    public void setCurrentSkeleton(SkeletonAnimationNode skeleton){
        this.currentSkeleton = skeleton;
        useStackTop();
    }
	
    public SkeletonAnimationNode getCurrentSkeleton(){
        return currentSkeleton;
    }
    
	/**
	 * All setup sits inside the change check, so reselecting the same program uploads nothing;
	 * light, camera or texture unit changes made after selection reach the shader only when a
	 * different program is chosen.
	 */
	private void setupProgramAndroidGLES20(){
		if(previousProgram != currentShader){
			GLES20.glUseProgram(currentShader.getProgramRef());
			
			MeshRenderCallGLES20.lastMatrixHashMV = -1.0f;
			MeshRenderCallGLES20.lastMatrixHashMVP = -1.0f;
			
			if(currentLightNode != null && currentShader instanceof ShaderLighting){
				GLES20.glUniform4fv(((ShaderLighting) currentShader).getLightRef(), 1, currentLightNode.lightPosition.points, 0);
				GLES20.glUniformMatrix4fv(((ShaderLighting) currentShader).getLightMatRef(), 1 ,false ,currentLightNode.lightMatrixState, 0);
			}
			
			if(currentShader instanceof ShaderLight && currentLightNode != null && currentLightNode.getObject() != null && currentLightNode.getObject().getDiffuse() != null){
				// Overwrites the static currentLight with the node's light, replacing whatever
				// setLight stored, for every instance.
				currentLight = currentLightNode.getObject();
				GLES20.glUniform4f((((ShaderLight) currentShader).getULightDiffColourRef()), currentLight.getDiffuse().x(), currentLight.getDiffuse().y(), currentLight.getDiffuse().z(), 1.0f);
				GLES20.glUniform1f(((ShaderLight) currentShader).getULightRangeRef(), currentLight.getRange());
				GLES20.glUniform3f((((ShaderLight) currentShader).getULightAttenRef()), currentLight.getAttenuation().x(), currentLight.getAttenuation().y(), currentLight.getAttenuation().z());
				
				if(currentShader instanceof ShaderLightDirectional){
					GLES20.glUniform3f(((ShaderLightDirectional) currentShader).getLightDirectionRef(), deferredLightDir[0], deferredLightDir[1], deferredLightDir[2]);
					
					if(currentShader instanceof DeferredLightSpot){
						if(currentLight instanceof LightSpot){
							GLES20.glUniform1f(((DeferredLightSpot) currentShader).getCosCutoffRef(), ((LightSpot) currentLight).lightSpotCosCuttoff );
						}
					}
				}
				
				if(currentShader instanceof ShaderLightMap){
					float[] vec3 = currentLight.getLightUpDirection().points;
					GLES20.glUniform3f(((ShaderLightMap)currentShader).getLightMapUpRef(),vec3[0],vec3[1],vec3[2] );
					Texture txt = currentLight.getLightMapTexture();
					if(txt != null){
						GLES20.glActiveTexture(GLES20.GL_TEXTURE7);
						int currentTextureInt =txt.getGlTextureNumber();
						GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, currentTextureInt);
						GLES20.glUniform1i(((ShaderLightMap) currentShader).getLightMapSampler(), 7);
						TextureNode.textureActive = 7;
						TextureNode.currentBoundTexture = currentTextureInt;
					}
				}
				
			}
			
			if(currentShader instanceof ShaderShadowMap){
				if(currentShadowMap != null){
					if(currentShadowMap.getShadowTexture().getGlTextureNumber() != -1){
						GLES20.glUniformMatrix4fv(((ShaderShadowMap) currentShader).getUShadowMatrixRef(), 1 ,false ,currentShadowMap.getShadowMapMatrix(), 0);
						// Unit 0 is used here as on desktop GLES20, and TextureNode's records of
						// the active unit and bound texture are not updated.
						GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
						GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, currentShadowMap.getShadowTexture().getGlTextureNumber());
						shadowMapBound = true;
						GLES20.glUniform1i(((ShaderShadowMap) currentShader).getUShadowMapSampler(), 0);
					}
				}
			}
			
			if(textureUnit != -1){
				if(currentShader.useTexture && !(currentShader instanceof ShaderMultiTex)){
					GLES20.glUniform1i(((ShaderSingleTexture) currentShader).getTexSamplerRef(), textureUnit);
				}
			}
			
			// There is no deferred light branch on this path; every multi-texture program takes
			// its units from multiTextureUnits.
			if(currentShader instanceof ShaderMultiTex){
				int[] sam = ((ShaderMultiTex) currentShader).getMultiTexSamplers();
					if(multiTextureUnits != null){
						for(int i = 0; i < sam.length; i++){
							if(multiTextureUnits[i] != -1 && sam[i] != -1){
								GLES20.glUniform1i(sam[i], multiTextureUnits[i]);
							}
						}
					}
			}
			
			
			if(currentShader instanceof ShaderCamera){
				Vector3f campos = currentCamera.getPosition();
				GLES20.glUniform3f(((ShaderCamera) currentShader).getUCameraPos(), campos.x(), campos.y(), campos.z());
			}
			
			if(currentShader instanceof ShaderScreenSpace){
				GLES20.glUniform1f(((ShaderScreenSpace) currentShader).getScreenRatioHandle(), 1/screenRatio);
			}
		}
	}

	
	/**list of custom shader objects*/
	private ArrayList<ShaderProgram> shaders;
	
	/**
	 * Allows developers to implement a custom shader program to handle specific 
	 * rendering tasks 
	 * 
	 * @param program - the shader program to add, this can be an instance of ShaderProgram only
	 * @return the position in our list of shaders of this shader program, this is used to identify
	 * the shader can be used by the developer to switch shader
	 */
	public int addCustomShaderProg(ShaderProgram program){
		
		// A program already in the list keeps its index and link status; a new one has its link
		// status invalidated so programSetup loads it when first selected.
		if(!shaders.contains(program)){
			shaders.add(program);
			program.invalidateLinkStatus();
		}
		
		// Programs are never removed from the list, so a returned index stays valid for
		// useCustomProgram.
		return shaders.indexOf(program);
	}
	
	/**
	 * Scans the whole list and keeps the last match, so with two programs of the same name the
	 * later index wins; returns -1 when no name matches.
	 */
	public int getShdrProgIndx(String name){
		int index = -1;
		for(ShaderProgram s : shaders){
			if(s != null){
				if(s.getName().equals(name)){
					index = shaders.indexOf(s);
				}
			}
		}
		return index;
	}
	
	/**
	 * An index outside 0 to size-1 only logs through android.util.Log, leaving the current shader
	 * and the stack unchanged.
	 */
	public void useCustomProgram(int programIndex){
		previousProgram = currentShader;
		if(programIndex < shaders.size() && programIndex > -1){
			// The stack stores the bitwise complement of the list index, so popShaderStack can
			// tell it apart from built-in numbers.
			shaderStack[stackPos] = ~programIndex;
			// programSetup loads it here if its link status was invalidated by addCustomShaderProg
			// or recompileCustomShaders.
			currentShader = shaders.get(programIndex);
			programSetup();
		}else{
			Log.e("shaderManager", "Shader index"+programIndex+" is invalid.");
		}
	}
	
	public ShaderProgram getCurrentProgram(){
		return currentShader;
	}
	
	/**
	 * Nothing is loaded here; each custom program is loaded again by programSetup the next time it
	 * is selected, and the built-in shaders are left as they are.
	 */
	public void recompileCustomShaders(){
		for(ShaderProgram s : shaders){
			s.invalidateLinkStatus();
		}
	}
	
		
	
}
