/*
 * Draws one spot light's share of a deferred shading pass as a screen-space quad. The constructor
 * picks one of four shared shader variants and builds a child chain of material, an optional
 * light-map texture and the quad mesh. When scene options turn on scissoring, a scissor node and a
 * half-scale transform are placed in front of that chain. Each frame, prePass reads the screen
 * rectangle that the paired DeferredLightTransformNode computed in its own prePass, then either
 * sets the scissor box or rewrites the quad's corners. preExecution then turns off depth testing
 * and passes the shadow map, light position, direction and light to the shader manager.
 */
package com.selrifen.androidar.data.representation.graph;

import android.opengl.GLES30;

import com.selrifen.androidar.data.representation.matrix.Matrix;
import com.selrifen.androidar.data.representation.matrix.MatrixTrackingCPU;
import com.selrifen.androidar.data.representation.model.LightSpot;
import com.selrifen.androidar.data.representation.model.Material;
import com.selrifen.androidar.data.representation.model.Scissor;
import com.selrifen.androidar.data.representation.model.Texture;
import com.selrifen.androidar.data.representation.model.TextureCoord;
import com.selrifen.androidar.data.representation.model.Transform;
import com.selrifen.androidar.data.representation.model.Vertex;
import com.selrifen.androidar.data.representation.model.VertexArrayObject;
import com.selrifen.androidar.data.representation.resources.Quad;
import com.selrifen.androidar.data.representation.resources.shaders.GL3.DeferredLightSpot;
import com.selrifen.androidar.data.representation.resources.shaders.GLES20.FlatWhiteShader;
import com.selrifen.androidar.data.representation.vector.Vector3f;
import com.selrifen.androidar.data.representation.vector.Vector4f;

import java.util.ArrayList;

import javax.media.opengl.GL3;

public class DeferredLightSpotNode extends Node<LightSpot>{

	private static DeferredLightSpot lightShaderShadow;
	private static DeferredLightSpot lightShaderNonShadow; 
	private static DeferredLightSpot lightShaderShadowLightMap;
	private static DeferredLightSpot lightShaderNonShadowLightMap; 
	
	private Quad lightBox;
	private Quad debugLightBox;
	
	private static FlatWhiteShader debugWhite;
	
	Vector4f pos = new Vector4f();
	Vector3f pos3f = new Vector3f();
	
	private DeferredLightTransformNode transformNode;
	/**
	 * Builds the four shader variants once for every instance: shadow or no shadow, each with or
	 * without a light map.
	 */
	static
	{
		lightShaderShadow = new DeferredLightSpot(true, false);
		lightShaderNonShadow = new DeferredLightSpot(false, false);
		lightShaderShadowLightMap = new DeferredLightSpot(true, true);
		lightShaderNonShadowLightMap = new DeferredLightSpot(false, true);
	
	}
	
	
	private Vector3f position;
	
	private ShadowPassSpotNode shadowNode;
	
	private boolean debugScreenCoords = false;
	float[] tempMat = new float[16];
	/**
	 * After the first prePass this array is replaced by lightPosition's own array, so later writes
	 * to lightPosition show through it.
	 */
	float[] lightPosMV = new float[4];
	/**
	 * The light direction after transformation by the light's transform matrix, normalized in
	 * prePass.
	 */
	Vector4f lightRotMV = new Vector4f();
	
	Vector4f lightPosition = new Vector4f();

	private Scissor scissorOp;
	

	/**
	 * Deferred shading class for a single Spot light
	 * Note this doesn't define the Light's intensity nor its colour just how it will be drawn in the shader
	 */
	public DeferredLightSpotNode(LightSpot light, DeferredLightTransformNode transformNode, ShadowPassSpotNode shadowNode, Vector3f position)
	{
		this.object = light;
		this.shadowNode = shadowNode;
		this.type = NODE_LIGHT;
		this.transformNode = transformNode;
		
		Material mat = new Material("DEFERRED_SPOT_LIGHT_MAT");
			mat.setLit(false);
			mat.setDiffuseColour(new Vector4f(1,1,1,1f));
				// The variant depends on whether a shadow node was passed, not on castsShadows.
				// For example, a shadow node plus a light-map texture selects
				// lightShaderShadowLightMap.
				if(shadowNode != null)
				{
					if(object.getLightMapTexture() != null)
					{
						mat.setOverrideProgram(lightShaderShadowLightMap);
					}
					else
					{
						mat.setOverrideProgram(lightShaderShadow);
					}
						
				}
				else
				{
					if(object.getLightMapTexture() != null)
					{
						mat.setOverrideProgram(lightShaderNonShadowLightMap);
					}
					else
					{
						mat.setOverrideProgram(lightShaderNonShadow);
					}
				}
			
		lightBox = new Quad(mat);
		
		// With scissoring on, the quad's vertices are never rewritten, so a static upload is
		// enough. Otherwise prePass changes them every frame, which needs a dynamic upload.
		if(currentSceneGraph.options.scissorDeferredLights)
		{
			lightBox.vertAO.setMeshUploadType(VertexArrayObject.UPLOAD_TYPE.UPLOAD_STATIC);
		}
		else
		{
			lightBox.vertAO.setMeshUploadType(VertexArrayObject.UPLOAD_TYPE.UPLOAD_DYNAMIC);
		}
		lightBox.setName("Differed Light spot mesh");
		
		TextureNode lightMapTextureNode = null;
		
		Texture lightMapTexture = light.getLightMapTexture();
		
		if(lightMapTexture != null)
		{
			lightMapTextureNode = new TextureNode(light.getLightMapTexture());
			// The light map is bound on texture unit 7.
			lightMapTextureNode.setTextureUnit(7);
		}
		MaterialNode matNode = new MaterialNode(mat);
		MeshNode lightBoxMesh = new MeshNode(lightBox);
		
		if(currentSceneGraph.options.scissorDeferredLights)
		{
			Transform quadCenteringTransform = new Transform();
			// Halves the quad in x and y. In this mode the scissor box set in prePass limits the
			// area that is shaded.
			quadCenteringTransform.setScale(new Vector3f(0.5f, 0.5f, 1.0f));
			
			TransformNode quadCenteringNode = new TransformNode(quadCenteringTransform);
			
			scissorOp = new Scissor();
			ScissorOpNode scissorOpNode = new ScissorOpNode(scissorOp);
			
			// The resulting chain is scissor, then material, then the optional texture, then the
			// centering transform, then the mesh.
			this.addChild(scissorOpNode);
			scissorOpNode.addChild(matNode);
			if(lightMapTextureNode != null)
			{
				matNode.addChild(lightMapTextureNode);
				lightMapTextureNode.addChild(quadCenteringNode);
			}
			else
			{
				matNode.addChild(quadCenteringNode);
			}
			quadCenteringNode.addChild(lightBoxMesh);
		}
		else
		{
			this.addChild(matNode);
			if(lightMapTextureNode != null)
			{
				matNode.addChild(lightMapTextureNode);
				lightMapTextureNode.addChild(lightBoxMesh);
			}
			else
			{
				matNode.addChild(lightBoxMesh);
			}
		}
		
		// The debug quad is drawn as a 2-pixel white line loop. Its shader is created lazily and
		// shared by all instances.
		if(debugScreenCoords || object.debug())
		{
			if(debugWhite == null)
				debugWhite = new FlatWhiteShader();
			
			Material debugMat = new Material("DEFERRED_LIGHT_MAT_DEBUG");
			debugMat.setLit(false);
			debugMat.setDiffuseColour(new Vector4f(1,1,1,1f));
			debugMat.setLineWidth(2f);
			// setDrawType can throw a checked exception. It is printed so that construction still
			// finishes.
			try {
				debugMat.setDrawType(Material.POLYGON_TYPE.POLYGON_LINE_LOOP);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			debugMat.setOverrideProgram(debugWhite);
			
			debugLightBox = new Quad(debugMat);
			debugLightBox.vertAO.setMeshUploadType(VertexArrayObject.UPLOAD_TYPE.UPLOAD_DYNAMIC);
		}
	}
	

	@Override
	public void preExecution() {
		// Depth testing is turned off so the screen quad is not rejected by scene depth. Other
		// glVersion values leave the depth state unchanged.
		switch(glVersion)
		{
		case NODE_DESKTOP_GL3:
			GL3 context = (GL3)glContext;
			context.glDisable(GL3.GL_DEPTH_TEST);
			break;
		case NODE_ANDROID_GLES30: 
			GLES30.glDisable(GLES30.GL_DEPTH_TEST);
			break;
		}
		
		// Turns the children back on, because the transform node disables them when the light's
		// range sphere is culled.
		enableChildren();
		
			if(shadowNode != null)
			{
				shaderManager.setShadowMap(shadowNode);
			}
			else
			{
				// Passing null clears any shadow map left by the previously drawn light.
				shaderManager.setShadowMap(null);
			}
		
		shaderManager.setDeferredLightPos(lightPosMV);
		shaderManager.setDeferredLightDir(lightRotMV.points);
		
		shaderManager.setLight(object);
		
		super.preExecution();
	}
	
	@Override
	public void prePass(MatrixTrackingCPU glCPU)
	{		
		matGrabber.getCurrentProjection(glCPU);
			
		matGrabber.getCurrentModelView(glCPU);
		
		Vector3f lightTransformedPosition = object.associatedLightTransformNode.getTransformedPosition();
		lightPosition.setX(lightTransformedPosition.x());
		lightPosition.setY(lightTransformedPosition.y());
		lightPosition.setZ(lightTransformedPosition.z());
		lightPosition.setW(1.0f);
		lightPosMV = lightPosition.points;
		
		// Direction = light transform matrix × the light's direction vector.
		Matrix.multiplyMV(lightRotMV.points, object.associatedLightTransformNode.getLightTransMatrix(), object.getDirection().points);
		
		lightRotMV.normalize();
		
		// Only castsShadows is checked before shadowNode is used, so a light that casts shadows
		// needs a non-null shadow node.
		if(object.castsShadows())
		{
			shadowNode.setLightPosition(lightPosMV);
			shadowNode.setLightDirection(lightRotMV.points);
		}
		
		final float screenSizeX = transformNode.getViewSpaceXSize();
		final float screenSizeY = transformNode.getViewSpaceYSize();
		
		float halfScreenSizeX = screenSizeX/2f;
    	float halfScreenSizeY = screenSizeY/2f;
    	
		// Converts the 0..1 screen rectangle to pixels. Example: width 1000, centre x 0.6, size
		// 0.2 gives x = (0.6 − 0.1) × 1000 = 500 and sizeX = 200.
		if(currentSceneGraph.options.scissorDeferredLights && scissorOp != null)
		{
			float x = transformNode.getViewSpacePosition().x - halfScreenSizeX;
			float y = transformNode.getViewSpacePosition().y - halfScreenSizeY;
			scissorOp.x = (int)(currentSceneGraph.options.width * x);
			scissorOp.y  = (int)(currentSceneGraph.options.height * y);
			scissorOp.sizeX = (int)(currentSceneGraph.options.width * screenSizeX);
			scissorOp.sizeY = (int)(currentSceneGraph.options.height * screenSizeY);
		}
		else
		{
			
			// Vertex order is 0 bottom-left, 1 bottom-right, 2 top-right, 3 top-left.
			ArrayList<Vertex> vertices = lightBox.vertAO.getVertices();
			
			Vertex bottomLeft = vertices.get(0);
			Vertex bottomRight = vertices.get(1);
			Vertex topLeft = vertices.get(3);
			Vertex topRight = vertices.get(2);
			
			
			// The corners are shifted by −0.5. With centre 0.6 and size 0.2, x becomes 0.1 and the
			// corners land at 0.0 and 0.2.
			float x = transformNode.getViewSpacePosition().x - 0.5f;
			float y = transformNode.getViewSpacePosition().y - 0.5f;
			
			bottomLeft.x(x - halfScreenSizeX);
			bottomRight.x(x + halfScreenSizeX);
			topLeft.x(x - halfScreenSizeX);
			topRight.x(x + halfScreenSizeX);
			
			bottomLeft.y(y - halfScreenSizeY);
			bottomRight.y(y - halfScreenSizeY);
			topLeft.y(y + halfScreenSizeY);
			topRight.y(y + halfScreenSizeY);
			
			ArrayList<TextureCoord> textCoords = lightBox.vertAO.getTextureCoords();
			
			TextureCoord bottomLeftTex = textCoords.get(0);
			TextureCoord bottomRightTex = textCoords.get(1);
			TextureCoord topLeftTex = textCoords.get(3);
			TextureCoord topRightTex = textCoords.get(2);
			
			// The texture coordinates use the unshifted rectangle, 0.5..0.7 in that example, so
			// the quad samples the screen area it covers.
			bottomLeftTex.setuPoint(transformNode.getViewSpacePosition().x - halfScreenSizeX);
			bottomRightTex.setuPoint(transformNode.getViewSpacePosition().x + halfScreenSizeX);
			topLeftTex.setuPoint(transformNode.getViewSpacePosition().x - halfScreenSizeX);
			topRightTex.setuPoint(transformNode.getViewSpacePosition().x + halfScreenSizeX);
			
			bottomLeftTex.setvPoint(transformNode.getViewSpacePosition().y - halfScreenSizeY);
			bottomRightTex.setvPoint(transformNode.getViewSpacePosition().y - halfScreenSizeY);
			topLeftTex.setvPoint(transformNode.getViewSpacePosition().y + halfScreenSizeY);
			topRightTex.setvPoint(transformNode.getViewSpacePosition().y + halfScreenSizeY);
			
			// Marks the vertex array as changed so the dynamic mesh is uploaded again.
			lightBox.vertAO.setDirty();
		}
		
		
		if(debugScreenCoords)
		{
			// Both sizes fall below 0.0001 only when the transform node took its culled branch and
			// set them to 0.00001.
			if(screenSizeX < 0.0001f && screenSizeY < 0.0001f)
			{
				debugLightBox.disableMesh();
				logNotification("DeferredSpotLightDebug", "SpotLight is behind!");
			}
			else
			{
				
				// The debug outline shares the light quad's vertex array, so it follows the same
				// corners.
				debugLightBox.setVAO(lightBox.vertAO);
				debugLightBox.setMeshUpdated();
			}
		}
		
		super.prePass(glCPU);
	}
	
	@Override
	public String toString()
	{
		return "\"DeferredDirectionalLight Node"+getID()+"\"";
	}

	@Override
	public void traversePreRender(MatrixTrackingCPU glCPU) {
		
		// The node state follows the light's enabled flag before the children are traversed.
		setNodeState(object.enabled());
		
		super.traversePreRender(glCPU);
		
	}
}
