/*
 * Builds and updates the subtree that applies one deferred point light, limited to the light's
 * screen-space footprint as reported by its DeferredLightTransformNode. With scissorDeferredLights
 * set, a scissor rectangle clips a half-scaled quad. Otherwise prePass rewrites the quad's four
 * vertices and texture coordinates every frame. prePass also transforms the associated light
 * transform node's position by the current model-view matrix into lightPosMV. preExecution hands
 * lightPosMV, the shadow map and the light to shaderManager, or disables the children when the
 * diffuse colour is null or has no positive channel.
 */
package com.selrifen.androidar.data.representation.graph;

import com.selrifen.androidar.data.representation.matrix.Matrix;
import com.selrifen.androidar.data.representation.matrix.MatrixTrackingCPU;
import com.selrifen.androidar.data.representation.model.Light;
import com.selrifen.androidar.data.representation.model.Material;
import com.selrifen.androidar.data.representation.model.Scissor;
import com.selrifen.androidar.data.representation.model.TextureCoord;
import com.selrifen.androidar.data.representation.model.Transform;
import com.selrifen.androidar.data.representation.model.Vertex;
import com.selrifen.androidar.data.representation.model.VertexArrayObject;
import com.selrifen.androidar.data.representation.resources.Quad;
import com.selrifen.androidar.data.representation.resources.shaders.GL3.DeferredLightPoint;
import com.selrifen.androidar.data.representation.resources.shaders.GLES20.FlatWhiteShader;
import com.selrifen.androidar.data.representation.vector.Vector2f;
import com.selrifen.androidar.data.representation.vector.Vector3f;
import com.selrifen.androidar.data.representation.vector.Vector4f;

import java.util.ArrayList;

public class DeferredLightPointNode extends Node<Light>
{
	/**
	 * A single program instance shared by every point light node.
	 */
	private static DeferredLightPoint lightShader = new DeferredLightPoint();
	private static FlatWhiteShader debugWhite;

	public Vector3f scale = new Vector3f();
	public float[]  tempVecOut = new float[4];

	private Transform lightTransform = new Transform();

	private Quad lightBox;

	private Scissor scissorOp;

	private DeferredLightTransformNode transformNode;
	private boolean emitsShadows = false;
	
	private ShadowPassDirectionalNode shadowNode;

	/**
	 * When true, prePass points debugLightBox at lightBox's vertex array every frame.
	 */
	private boolean debugScreenCoords = false;
	private Vector2f screenCoords = new Vector2f(0, 0);
	int i = 0;
	float[] tempMat = new float[16];
	float[] lightPosMV = new float[4];
	Vector4f lightPosition = new Vector4f();
	/**
	 * Result holder for cull().
	 */
	boolean ret = false;
	/**
	 * Written by cull(); prePass declares locals of the same names and does not use these fields.
	 */
	float halfScreenSizeX = 0;
	float halfScreenSizeY = 0;

	private Quad debugLightBox;

	public DeferredLightPointNode(Light light, DeferredLightTransformNode transformNode, ShadowPassDirectionalNode shadowNode)
	{
		this.transformNode = transformNode;
		this.shadowNode = shadowNode;
		type = NODE_LIGHT; 
		object = light;
		
		Material mat = new Material("DEFERRED_LIGHT_MAT");

		mat.setLit(false);
		mat.setDiffuseColour(new Vector4f(1, 1, 1, 1));
		mat.setOverrideProgram(lightShader);

		lightBox = new Quad(mat);

		// A static buffer is used when the scissor does the clipping, and a dynamic one when
		// prePass edits the vertices in place each frame.
		if(currentSceneGraph.options.scissorDeferredLights)
		{
			//Generate a big static vertex buffer
			lightBox.vertAO.setMeshUploadType(VertexArrayObject.UPLOAD_TYPE.UPLOAD_STATIC);
		}else
		{
			//Generate a dynamic vertex buffer (as we know we are going to be fudging the points)
			lightBox.vertAO.setMeshUploadType(VertexArrayObject.UPLOAD_TYPE.UPLOAD_DYNAMIC);
		}
		
		//Finally construct the lightbox meshes!
		MaterialNode matNode = new MaterialNode(mat);
		MeshNode lightBoxMesh  = new MeshNode(lightBox);

		// The scissor path nests the scissor node, the material, the 0.5 centering transform and
		// then the mesh. The other path leaves the quad unscaled, because its corners are set
		// directly in prePass.
		if(currentSceneGraph.options.scissorDeferredLights)
		{
			// Scale the quad to half size
			Transform quadCenteringTransform = new Transform();
			quadCenteringTransform.setScale(new Vector3f(0.5f, 0.5f, 1));
			TransformNode quadCenteringNode = 
					new TransformNode(quadCenteringTransform);
			
			//final graph
			scissorOp = new Scissor();
			ScissorOpNode scissorOpNode = new ScissorOpNode(scissorOp);
			addChild(scissorOpNode);
			scissorOpNode.addChild(matNode);
			matNode.addChild(quadCenteringNode);
			quadCenteringNode.addChild(lightBoxMesh);
		}else
		{
			addChild(matNode);
			matNode.addChild(lightBoxMesh);
		}

		// TESTING ONLY
		if (debugScreenCoords || object.debug()) {
			if (debugWhite == null) {
				debugWhite = new FlatWhiteShader();
			}
			
			Material debugMat = new Material("DEFERRED_LIGHT_MAT_DEBUG");
			debugMat.setLit(false);
			debugMat.setDiffuseColour(new Vector4f(1, 1, 1, 1));
			debugMat.setLineWidth(2);
			try {
				debugMat.setDrawType(Material.POLYGON_TYPE.POLYGON_LINE_LOOP);
			} catch (Exception e) {
				e.printStackTrace();
			}
			debugMat.setOverrideProgram(debugWhite);
			
			debugLightBox = new Quad(debugMat);
			//Geneate a dynamic vertex buffer (as we know we are going to be fudging the points)
			debugLightBox.vertAO.setMeshUploadType(VertexArrayObject.UPLOAD_TYPE.UPLOAD_DYNAMIC);
		}
	}
	
	@Override
	public void prePass(MatrixTrackingCPU glCPU)
	{
		super.prePass(glCPU);
		
		// Grab current projection matrix
		matGrabber.getCurrentProjection(glCPU);
		
		//Grab model view matrix
		matGrabber.getCurrentModelView(glCPU);

		// Light transform
		Vector3f lightTransformedPosition = object.associatedLightTransformNode.getTransformedPosition();
		
		// w = 1 so that the model-view translation applies to the light position.
		lightPosition.setX(lightTransformedPosition.x());
		lightPosition.setY(lightTransformedPosition.y());
		lightPosition.setZ(lightTransformedPosition.z());
		lightPosition.setW(1);

		Matrix.multiplyMV(lightPosMV, matGrabber.mModelView, lightPosition.ToArray());

		// Footprint sizes and positions are used as fractions of the viewport; they are multiplied
		// by options.width and options.height to get pixels.
		float screenSizeX = transformNode.getViewSpaceXSize();
		float screenSizeY = transformNode.getViewSpaceYSize();
		
		float halfScreenSizeX = screenSizeX/2f;
		float halfScreenSizeY = screenSizeY/2f;
		
		if(currentSceneGraph.options.scissorDeferredLights && scissorOp != null)
		{
			// The scissor origin is the footprint's lower-left corner. For example, position x
			// 0.5, size 0.2 and width 1000 give x = (0.5 - 0.1) * 1000 = 400 and sizeX = 200.
			float x = transformNode.getViewSpacePosition().x - halfScreenSizeX;
			float y = transformNode.getViewSpacePosition().y - halfScreenSizeY;
			scissorOp.x  =(int) ((currentSceneGraph.options.width * x));
			scissorOp.y  =(int) ((currentSceneGraph.options.height * y));
			scissorOp.sizeX  = (int) ((currentSceneGraph.options.width * screenSizeX));
			scissorOp.sizeY  = (int) ((currentSceneGraph.options.height * screenSizeY));
		}else
		{
			// The quad's vertices are stored in the order bottom-left, bottom-right, top-right,
			// top-left, which is why index 3 is top-left and index 2 is top-right.
			ArrayList<Vertex> vertices = lightBox.vertAO.getVertices();
			Vertex bottomLeft = vertices.get(0);
			Vertex bottomRight = vertices.get(1);
			Vertex topLeft = vertices.get(3);
			Vertex topRight = vertices.get(2);
			
			// Subtracting 0.5 moves the 0..1 screen fraction onto the quad's coordinates centred
			// on the origin. For example, position 0.5 with half-size 0.1 puts the corners at x =
			// -0.1 and x = 0.1.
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
			
			// Texture coordinates stay in 0..1 screen fractions, so with the example above u runs
			// from 0.4 to 0.6.
			bottomLeftTex.setuPoint(transformNode.getViewSpacePosition().x - halfScreenSizeX);
			bottomRightTex.setuPoint(transformNode.getViewSpacePosition().x + halfScreenSizeX);
			topLeftTex.setuPoint(transformNode.getViewSpacePosition().x - halfScreenSizeX);
			topRightTex.setuPoint(transformNode.getViewSpacePosition().x + halfScreenSizeX);
			bottomLeftTex.setvPoint(transformNode.getViewSpacePosition().y - halfScreenSizeY);
			bottomRightTex.setvPoint(transformNode.getViewSpacePosition().y - halfScreenSizeY);
			topLeftTex.setvPoint(transformNode.getViewSpacePosition().y + halfScreenSizeY);
			topRightTex.setvPoint(transformNode.getViewSpacePosition().y + halfScreenSizeY);
			
			// Flags the vertex array as changed after the in-place edits to vertices and texture
			// coordinates.
			lightBox.vertAO.setDirty();
		}
		
		// The debug quad takes lightBox's vertex array itself, so it outlines exactly the corners
		// computed above.
		if (debugScreenCoords) {
			debugLightBox.setVAO(lightBox.vertAO);
			debugLightBox.setMeshUpdated();
		}
	}
	
	@Override
	public void traverseRender()
	{
		super.traverseRender();
	}

	@Override
	public void traversePreRender(MatrixTrackingCPU glCPU) {
		setNodeState(object.enabled());
		
		super.traversePreRender(glCPU);
	}

	/**
	 * Returns true only when the footprint centre lies outside 0..1 on both axes, both horizontal
	 * edges lie outside 0..1, and both vertical edges lie outside 0..1. For example, centre (1.5,
	 * 1.5) with sizes 0.4 has edges at 1.3 and 1.7 on each axis, so it returns true.
	 */
	private boolean cull()
	{
		ret = false;

		if((transformNode.getViewSpacePosition().x < 0 || transformNode.getViewSpacePosition().x > 1) && 
				(transformNode.getViewSpacePosition().y < 0 || transformNode.getViewSpacePosition().y > 1))
		{
				halfScreenSizeX = transformNode.getViewSpaceXSize()/2f;
				if((transformNode.getViewSpacePosition().x + halfScreenSizeX < 0 || transformNode.getViewSpacePosition().x + halfScreenSizeX > 1) && 
						(transformNode.getViewSpacePosition().x - halfScreenSizeX < 0 || transformNode.getViewSpacePosition().x - halfScreenSizeX > 1))
				{
					halfScreenSizeY = transformNode.getViewSpaceYSize()/2f;
					if((transformNode.getViewSpacePosition().y - halfScreenSizeY < 0 || transformNode.getViewSpacePosition().y - halfScreenSizeY > 1) && 
							(transformNode.getViewSpacePosition().y + halfScreenSizeY < 0 || transformNode.getViewSpacePosition().y + halfScreenSizeY > 1))
					{
						ret = true;
					}
				}
		}
		return ret;
	}

	@Override
	public void postExecution()
	{
		super.postExecution();
	}

	@Override
	public void preExecution() 
	{
		// Unlike the directional node, a null diffuse colour is checked here and treated as dark,
		// which disables the children.
		if (object.getDiffuse() != null && (object.getDiffuse().getX() > 0 || object.getDiffuse().getY() > 0 || object.getDiffuse().getZ() > 0)) {
			enableChildren();
			if (shadowNode != null) {
				shaderManager.setShadowMap(shadowNode);
			} else {
				shaderManager.setShadowMap(null);
			}
			shaderManager.setDeferredLightPos(lightPosMV);
			shaderManager.setLight(object);
		} else {
			disableChildren();
		}
		
		super.preExecution();
	}

	/**
	 * Replaces the light that the next preExecution and traversePreRender read.
	 */
	public void setLight(Light light)
	{
		object = light;
	}

	@Override
	public void destroyTree()
	{
		super.destroyTree();
	}

	@Override
	public String toString()
	{
		return "\"DeferredPointLightNode" + this.getID() + "\"";
	}
}
