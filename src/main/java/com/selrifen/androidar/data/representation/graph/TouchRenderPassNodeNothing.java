/*
 * Render pass node that turns a pending screen touch into a NOTHING_PICK event for its listeners,
 * and can cast a picking ray against the hit boxes of its LODNode children. touch() stores the
 * touch, marks a pre-pass as required and activates the node; prePass clears that mark.
 * postExecution then fires one event for an unconsumed touch with non-negative coordinates and
 * deactivates the node. preExecution sets up depth-tested, unculled drawing on a transparent black
 * background for whichever GL back end Node.glVersion selects.
 */
package com.selrifen.androidar.data.representation.graph;

import android.opengl.GLES20;
import android.opengl.GLES30;

import com.selrifen.androidar.data.SceneData;
import com.selrifen.androidar.data.representation.Touch;
import com.selrifen.androidar.data.representation.TouchEvent;
import com.selrifen.androidar.data.representation.TouchListener;
import com.selrifen.androidar.data.representation.matrix.Matrix;
import com.selrifen.androidar.data.representation.matrix.MatrixTrackingCPU;
import com.selrifen.androidar.data.representation.model.Face;
import com.selrifen.androidar.data.representation.model.Indice;
import com.selrifen.androidar.data.representation.model.Renderable;
import com.selrifen.androidar.data.representation.model.Vertex;
import com.selrifen.androidar.data.representation.ray.PickingRay;
import com.selrifen.androidar.data.representation.resources.BoxMesh;
import com.selrifen.androidar.utils.Pair;

import java.util.ArrayList;

import javax.media.opengl.GL2ES2;
import javax.media.opengl.GL3;

/**
 *         Render pass that, once a touched frame has been rendered, fires a
 *         NOTHING_PICK touch event to its listeners.
 */
public class TouchRenderPassNodeNothing extends Node<Renderable> 
{	
	// Holds the scenes currently being used
	private ArrayList<SceneData> scenes;

	public TouchRenderPassNodeNothing(ArrayList<SceneData> scenes, TouchEvent.EVENT_TYPE type) 
	{

		this.scenes 	= scenes;
		this.type   	= NODE_TOUCH_RENDER_PASS;

		listeners 		= new ArrayList<TouchListener>();
		
		eventType 		= type;
		
		// The placeholder (-1,-1) fails postExecution's non-negative check, so no event fires
		// until touch() supplies real coordinates.
		touch			= new Touch(-1,-1);
	}

	// Orientation types of the current screen
	public static final int portrait  = 0;
	public static final int landscape = 1;
	
	private int colourIndex = -1;

	@Override
	public void postExecution() 
	{
		// This is false only after prePass has run since the last touch() or destroyTree(), so the
		// event waits for a frame that went through the pre-pass.
		if (requirePrePass == false) 
		{
			super.postExecution();
			
			if (!touch.consumed() && touch.x >=0 && touch.y >= 0)
			{
				// Consuming before notifying means one touch fires at most one event, however many
				// later frames reach postExecution.
				touch.consume();

				fireTouchEvent(colourIndex);
			}
			
			// With debugBoundingBoxes on, the node stays active and keeps rendering after the
			// event.
			if(!currentSceneGraph.options.debugBoundingBoxes)
				this.deactivate();
		}
	}

	private void fireTouchEvent(int colour)
	{
		SceneData 	data 	= null;
		int 		index 	= colour;
		
		// With three scenes and colour 2, data becomes scenes.get(2) and the index becomes that
		// scene's id. A negative or out-of-range colour, such as the -1 held in colourIndex,
		// leaves data null and passes the colour itself on as the index.
		if (scenes != null && colour >= 0 && colour < scenes.size()) 
		{
			data = scenes.get(colour);
			index = data.id;
		}

		TouchEvent 	te = new TouchEvent(this, data, index);
		te.setType(TouchEvent.EVENT_TYPE.NOTHING_PICK);
		te.setTouch(touch);
		te.setIndex(index);

		// Lets call the listeners now
		for (TouchListener listener : listeners) 
		{
			listener.touched(te);
		}
	}

	@Override
	public void preExecution() 
	{
		super.preExecution();

		// Set background colour
		switch (Node.glVersion) 
		{
		case Node.NODE_ANDROID_GLES20:

			GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);

			// GL_LIGHTING
			GLES20.glDisable(2896);

			// Depth testing is on and culling is off, so both faces of each triangle are drawn and
			// the nearest surface wins.
			GLES20.glEnable(GLES20.GL_DEPTH_TEST);
			GLES20.glDisable(GLES20.GL_DITHER);
			GLES20.glDisable(GLES20.GL_CULL_FACE);

			// setClearFirst(false) lets this pass draw over whatever an earlier pass left in the
			// colour and depth buffers.
			if (clearFirst) 
			{
				GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
			}
			break;

		case Node.NODE_DESKTOP_GLES20:

			// The desktop branches cast the shared glContext, which must hold an object of the
			// type matching glVersion or the cast throws ClassCastException.
			GL2ES2 gl2 = (GL2ES2) glContext;

			gl2.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);

			gl2.glEnable(GL2ES2.GL_DEPTH_TEST);
			gl2.glDisable(GL2ES2.GL_DITHER);
			gl2.glDisable(GL2ES2.GL_CULL_FACE);

			if (clearFirst) 
			{
				gl2.glClear(GL2ES2.GL_COLOR_BUFFER_BIT | GL2ES2.GL_DEPTH_BUFFER_BIT);
			}
			break;

		case Node.NODE_DESKTOP_GL3:

			GL3 gl3 = (GL3) glContext;

			gl3.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);

			gl3.glEnable(GL2ES2.GL_DEPTH_TEST);
			gl3.glDisable(GL2ES2.GL_DITHER);
			gl3.glDisable(GL2ES2.GL_CULL_FACE);

			if (clearFirst) 
			{
				gl3.glClear(GL2ES2.GL_COLOR_BUFFER_BIT | GL2ES2.GL_DEPTH_BUFFER_BIT);
			}
			break;

		case Node.NODE_ANDROID_GLES30:

			GLES30.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);

			GLES30.glEnable(GLES30.GL_DEPTH_TEST);
			GLES30.glDisable(GLES30.GL_DITHER);
			GLES30.glDisable(GLES30.GL_CULL_FACE);

			if (clearFirst) 
			{
				GLES30.glClear(GLES30.GL_COLOR_BUFFER_BIT | GLES30.GL_DEPTH_BUFFER_BIT);
			}
			break;
		// Any other glVersion leaves the GL state unchanged.
		default:
			break;
		}
	}

	private ArrayList<TouchListener> listeners;

	private TouchEvent.EVENT_TYPE eventType = TouchEvent.EVENT_TYPE.NOTHING_PICK;
	
	public void addTouchListener(TouchListener l) 
	{
		this.listeners.add(l);
	}

	// Should the render pass clear the canvas first?
	private boolean clearFirst = true;
	
	public void setClearFirst(boolean clear)
	{
		clearFirst = clear;
	}

	public void removeTouchListener(TouchListener l) 
	{
		this.listeners.remove(l);
	}

	public void setScenes(ArrayList<SceneData> scenes) 
	{
		this.scenes = scenes;
	}

	private Touch touch;
	
	public void touch(Touch touch) 
	{
		// Render a frame and process touch event
		this.touch = touch;

		// Makes postExecution wait until prePass has run again, so the touch is handled only after
		// a full frame.
		requirePrePass = true;
		
		this.activate();
	}
	
	/**
	 * Cast a ray into the childList object tree and performs collision detection
	 * 
	 * @param ray
	 */
	public void castRay(PickingRay ray)
	{		
		// A null child list, or one with 200 or more children, is skipped entirely and the ray is
		// never tested.
		if (childList != null && childList.length < 200) 
		{
			// Loop over all the LODNodes in the tree
			for(childIndex=0; childIndex< childList.length; childIndex++){
				
				if (childList[childIndex] instanceof LODNode) 
				{
					LODNode 						currLODNode = (LODNode) childList[childIndex];
				
					// Loop over the hit box list for that particular LODNode
					for(hitBoxIndex=0; hitBoxIndex< currLODNode.hitBoxesList.length; hitBoxIndex++)
					{						
						// Each hit box entry pairs a mesh node with the box mesh whose triangles
						// are tested; only the box is used here.
						Pair<MeshNode, BoxMesh> pair = (Pair<MeshNode, BoxMesh>) currLODNode.hitBoxesList[hitBoxIndex];
						
						BoxMesh mesh = pair.second;
						
						for (Face x: mesh.vertAO.getFaces())
						{				
							Indice      vertices[]	=  x.points;
									
							Vertex      vert1of3 	= mesh.vertAO.vertices.get(vertices[0].vertex);
							Vertex 		vert2of3 	= mesh.vertAO.vertices.get(vertices[1].vertex);
							Vertex 		vert3of3 	= mesh.vertAO.vertices.get(vertices[2].vertex);	
							
							// Each corner is moved by the accumulated static matrix cached on the
							// LODNode's transform node and written into the reused caches before
							// the triangle test.
							Matrix.multiplyMV(vert1Cache, currLODNode.associatedTransformNode.cachedMatrix, vert1of3.points);
							Matrix.multiplyMV(vert2Cache, currLODNode.associatedTransformNode.cachedMatrix, vert2of3.points);
							Matrix.multiplyMV(vert3Cache, currLODNode.associatedTransformNode.cachedMatrix, vert3of3.points);
							
							// Any result of the test stays with the ray object; castRay itself
							// returns nothing.
							ray.intersectWithTriangle(vert1Cache, vert2Cache, vert3Cache);							
						}					
					}
				}
			}
		}
	}

	/**
	 * overriding the toString method for the current class
	 */
	public String toString() 
	{
		return "TouchPass" + this.getID();
	}

	private boolean requirePrePass = true;
	
	@Override
	public void prePass(MatrixTrackingCPU m) 
	{
		super.prePass(m);

		if(requirePrePass == true)
		{
			requirePrePass = false;
		}
	}
	
	int childIndex 		= 0;
	int spareIndex 		= 0;
	int hitBoxIndex 	= 0;
	
	@Override
	public void destroyTree()
	{
		// Re-arming requirePrePass makes postExecution do nothing until the tree passes through
		// prePass again.
		requirePrePass = true;
		
		super.destroyTree();
	}
	
	/**
	 * Scratch buffers for the three transformed corners, reused for every triangle in castRay
	 * instead of allocating per triangle.
	 */
	float[] vert1Cache    = new float[]{0f,0f,0f,0f};
    float[] vert2Cache    = new float[]{0f,0f,0f,0f};
    float[] vert3Cache    = new float[]{0f,0f,0f,0f};
    
	public static PickingRay currentRay;
}
