/*
 * Finds where a light's area of effect falls on screen each frame. prePass first tests the light's
 * range sphere against the frustum. If the sphere is outside, it deactivates the linked light node
 * and stores a near-zero size with position 0,0. Otherwise it projects the light position and the
 * eight corners of a cube of half-width range through projection × (camera ×) model-view. It then
 * maps them from −1..1 to 0..1 and keeps the clamped bounding rectangle, which the getters expose.
 * setLightNode must be called before prePass, because lightNode is dereferenced there.
 */
package com.selrifen.androidar.data.representation.graph;

import com.selrifen.androidar.data.representation.matrix.Matrix;
import com.selrifen.androidar.data.representation.matrix.MatrixTrackingCPU;
import com.selrifen.androidar.data.representation.model.ColourRGBA;
import com.selrifen.androidar.data.representation.model.Light;
import com.selrifen.androidar.data.representation.model.Material;
import com.selrifen.androidar.data.representation.model.Mesh;
import com.selrifen.androidar.data.representation.model.Transform;
import com.selrifen.androidar.data.representation.resources.BoxMesh;
import com.selrifen.androidar.data.representation.vector.Vector2f;
import com.selrifen.androidar.data.representation.vector.Vector3f;
import com.selrifen.androidar.data.representation.vector.Vector4f;

public class DeferredLightTransformNode extends Node<Light> {

	float[] tempVecOut = new float[4];
	float[] tempProjMod = new float[16];
	float[] tempModCam = new float[16];
	/**
	 * Holds the eight homogeneous cube corners, filled by calculateSize.
	 */
	float[][] tempVecStor = new float[8][4];
	Vector2f[] tempVec2Stor = new Vector2f[8];
	
	Node<?> lightNode;
	private boolean debugWorldPoints = false;
	/**
	 * Used only when debugWorldPoints is set.
	 */
	Vector3f[] meshNodeTransforms = new Vector3f[8];
	
	/**
	 * The rectangle's centre in 0..1 screen units. xSize and ySize hold its width and height in
	 * the same units.
	 */
	private Vector2f screenCoords = new Vector2f();
	private float xSize = 0.0f;
	private float ySize = 0.0f;
	
	int index = 0;
	Vector4f lightPosition = new Vector4f();
	
	Vector2f xSizeVec = new Vector2f();
	Vector2f ySizeVec = new Vector2f();
	float[][] tempVecResults = new float[8][4];
	
	public DeferredLightTransformNode(Light light)
	{
		super();
		
		object = light;
		
		// Preallocated so that calculateSize can write the projected corners without creating
		// objects.
		for(int i = 0; i < 8; i++)
		{
			tempVec2Stor[i] = new Vector2f();
		}
		
		// Adds one unlit white box per cube corner as transform, material and mesh children.
		if(debugWorldPoints)
		{
			for(int i = 0; i < 8; i++)
			{
				Mesh mesh = new BoxMesh(new ColourRGBA(1,1,1,1), new Vector3f(1.0f, 1.0f, 1.0f));
				Material mat = new Material("DEFERRED_TRANSFORM_DEBUG");
				mat.setDiffuseColour(new Vector4f(1,1,1,1));
				mat.setLit(false);
				
				Transform transform = new Transform();
				transform.setDynamic();
				meshNodeTransforms[i] = new Vector3f();

				transform.setTranslation(meshNodeTransforms[i]);
				
				TransformNode transNode = new TransformNode(transform);
				MeshNode meshNode = new MeshNode(mesh);
				MaterialNode matNode = new MaterialNode(mat);
				
				this.addChild(transNode);
				transNode.addChild(matNode);
				matNode.addChild(meshNode);
			}
		}
		
	}
	
	public void setLightNode(Node<?> lightNode)
	{
		this.lightNode = lightNode;
	}
	
	
	@Override
	public void prePass(MatrixTrackingCPU glCPU)
	{	
		super.prePass(glCPU);
		
		object.dirty();
		
		// A sphere of radius getRange around the transformed light position decides visibility.
		if(Node.cullNode.SphereInFrustum(object.associatedLightTransformNode.getTransformedPosition(), object.getRange()))
		{
			lightNode.activate();
			lightNode.enableChildren();
			
			this.enableChildren();
			
			matGrabber.getCurrentProjection(glCPU);
			
			matGrabber.getCurrentModelView(glCPU);
			
			Vector3f lightTransformedPosition = object.associatedLightTransformNode.getTransformedPosition();
			
			lightPosition.setX(lightTransformedPosition.x());
			lightPosition.setY(lightTransformedPosition.y());
			lightPosition.setZ(lightTransformedPosition.z());
			lightPosition.setW(1.0f);
			
			// With a current camera, its matrix is applied before the model-view. Without one, the
			// model-view is copied alone.
			if(CameraNode.getCurrent() != null)
			{
				Matrix.multiplyMM(tempModCam, CameraNode.getCurrent().getCameraMatrix(), matGrabber.mModelView);
			}
			else
			{
				for(int i = 0; i < 16; i++)
				{
					tempModCam[i] = matGrabber.mModelView[i];
				}
			}
			
			float[] lightPositionArray = lightPosition.ToArray();
			
			Matrix.multiplyMM(tempProjMod, matGrabber.mProjection, tempModCam);
			Matrix.multiplyMV(tempVecOut, tempProjMod, lightPositionArray);
			
			// Perspective divide, then mapping from −1..1 to 0..1. For example, clip x 0.5 with w
			// 1 gives 0.75. calculateSize then overwrites these values with the rectangle's
			// centre.
			screenCoords.x = (tempVecOut[0] / tempVecOut[3] + 1.0f) / 2.0f;
			screenCoords.y = (tempVecOut[1] / tempVecOut[3] + 1.0f) / 2.0f;
			
			calculateSize(lightPosition);
			
			if(debugWorldPoints)
			{
				for(int i = 0; i < 8; i++)
				{
					Vector4f pos = new Vector4f(meshNodeTransforms[i], 1.0f);
					Matrix.multiplyMV(pos.ToArray(), matGrabber.mModelView, tempVecStor[i]);
					meshNodeTransforms[i].setXYZ(tempVecStor[i][0], tempVecStor[i][1], tempVecStor[i][2]);
				}
			}
		}
		else
		{
			lightNode.deactivate();
			lightNode.disableChildren();
			
			// These near-zero sizes act as the marker that the spot node's debug check tests for.
			xSize = 0.00001f;
			ySize = 0.00001f;
			screenCoords.x = 0.0f;
			screenCoords.y = 0.0f;
			
			this.disableChildren();
		}
	}
	
	@Override
	public void traverseRender()
	{
		// The node state follows the light's enabled flag on each render traversal.
		setNodeState(object.enabled());
		super.traverseRender();
	}
    
	 /**
	  * Projects the eight corners of the light's range cube to screen space and
	  * stores the clamped bounding rectangle's size and centre.
	  */
	 private void calculateSize(Vector4f position)
     {
    	 float range = object.getRange();
    	 
    	 int index = 0;
    	 // The first four corners have z − range and the last four have z + range, covering every
    	 // ± combination of x and y.
    	 tempVecStor[index][0] = position.x() + range;
    	 tempVecStor[index][1] = position.y() + range;
    	 tempVecStor[index][2] = position.z() - range;
    	 tempVecStor[index++][3] = 1.0f;
    	 
    	 
    	 tempVecStor[index][0] = position.x() + range;
    	 tempVecStor[index][1] = position.y() - range;
    	 tempVecStor[index][2] = position.z() - range;
    	 tempVecStor[index++][3] = 1.0f;
    	 
    	 
    	 tempVecStor[index][0] = position.x() - range;
    	 tempVecStor[index][1] = position.y() + range;
    	 tempVecStor[index][2] = position.z() - range;
    	 tempVecStor[index++][3] = 1.0f;
    	 
    	 tempVecStor[index][0] = position.x() - range;
    	 tempVecStor[index][1] = position.y() - range;
    	 tempVecStor[index][2] = position.z() - range;
    	 tempVecStor[index++][3] = 1.0f;
    	 
    	 
    	 tempVecStor[index][0] = position.x() + range;
    	 tempVecStor[index][1] = position.y() + range;
    	 tempVecStor[index][2] = position.z() + range;
    	 tempVecStor[index++][3] = 1.0f;
    	 
    	 
    	 tempVecStor[index][0] = position.x() + range;
    	 tempVecStor[index][1] = position.y() - range;
    	 tempVecStor[index][2] = position.z() + range;
    	 tempVecStor[index++][3] = 1.0f;
    	 
    	 tempVecStor[index][0] = position.x() - range;
    	 tempVecStor[index][1] = position.y() + range;
    	 tempVecStor[index][2] = position.z() + range;
    	 tempVecStor[index++][3] = 1.0f;
    	 
    	 tempVecStor[index][0] = position.x() - range;
    	 tempVecStor[index][1] = position.y() - range;
    	 tempVecStor[index][2] = position.z() + range;
    	 tempVecStor[index++][3] = 1.0f;
    	 
    	 for(int i = 0; i < 8; i++)
    	 {
    		 // Uses tempProjMod as built in prePass, so this must only be called after that
    		 // product has been computed.
    		 Matrix.multiplyMV(tempVecResults[i], tempProjMod, tempVecStor[i]);
    	 }
    	 
    	 for(int i = 0; i < 8; i++)
    	 {
	    	 // A corner with w ≤ 0 divides by zero, which gives an infinity for a non-zero
	    	 // numerator. The clamp below pins such values to 0 or 1.
	    	 tempVec2Stor[i].x = (tempVecResults[i][0] / Math.max(0.0f, tempVecResults[i][3]) + 1.0f) / 2.0f;
	         tempVec2Stor[i].y = (tempVecResults[i][1] / Math.max(0.0f, tempVecResults[i][3]) + 1.0f) / 2.0f;
    	 }
    	 
         
    	 // Seeds the minimum (.x) and maximum (.y) of each axis with corner 0, then scans all
    	 // eight corners.
    	 xSizeVec.x = tempVec2Stor[0].x;
    	 xSizeVec.y = tempVec2Stor[0].x;
    	 
    	 ySizeVec.x = tempVec2Stor[0].y;
    	 ySizeVec.y = tempVec2Stor[0].y;
    	 
    	 for(int i = 0; i < 8; i++)
	     {
	         if(tempVec2Stor[i].x < xSizeVec.x)
	         {
	        	 xSizeVec.x = tempVec2Stor[i].x;
	         }
	         if(tempVec2Stor[i].x > xSizeVec.y)
	         {
	        	 xSizeVec.y = tempVec2Stor[i].x;
	         }
	         
	         if(tempVec2Stor[i].y < ySizeVec.x)
	         {
	        	 ySizeVec.x = tempVec2Stor[i].y;
	         }
	    	 if(tempVec2Stor[i].y > ySizeVec.y)
	         {
	        	 ySizeVec.y = tempVec2Stor[i].y;
	         }
	     }
    	 
    	 // Clamps to the screen. Example: x from −0.2 to 0.4 becomes 0..0.4, giving xSize 0.4 and
    	 // centre 0.2.
    	 xSizeVec.x = Math.min(Math.max(0.0f, xSizeVec.x), 1.0f);
		 xSizeVec.y = Math.min(Math.max(0.0f, xSizeVec.y), 1.0f);
    	 ySizeVec.x = Math.min(Math.max(0.0f, ySizeVec.x), 1.0f);
		 ySizeVec.y = Math.min(Math.max(0.0f, ySizeVec.y), 1.0f);
    	 
    	 xSize = Math.abs(xSizeVec.y - xSizeVec.x);
    	 ySize = Math.abs(ySizeVec.y - ySizeVec.x);
    	 
    	 // The centre of the clamped rectangle replaces the projected light position as the screen
    	 // position.
    	 screenCoords.x = xSizeVec.x + (xSize / 2.0f);
    	 screenCoords.y = ySizeVec.x + (ySize / 2.0f);
         
     }
	 
	
	 /**
	  * Screen space position where [0.0f, 0.0f] is the left/bottom corner of the screen
	  */
	 public Vector2f getViewSpacePosition()
	 {
		 return screenCoords;
	 }
	 
	 /**
	  * Width as a fraction of the screen, from 0 to 1, or 0.00001 when the light is culled.
	  */
	 public float getViewSpaceXSize()
	 {
		 return xSize;
	 }
	 
	 public float getViewSpaceYSize()
	 {
		 return ySize;
	 }
}
