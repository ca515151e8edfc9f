/*
 * Resolves a screen touch to a scene object in one of two ways: by casting the touch's picking ray
 * against each child LOD's geometry on the CPU, or by running a colour-pick render pass and
 * reading back one pixel. touch() is the entry point. With useRayTracingForTouch set it calls
 * castRay and notifies listeners at once; otherwise it sets requirePrePass and activates the node.
 * In the render-pass path, preExecution clears to black with depth testing on, prePass clears
 * requirePrePass, and postExecution then reads the pixel under the touch and turns its red byte
 * into an index. Both paths build a TouchEvent and hand it synchronously to every registered
 * TouchListener, while the touch, vertex caches and scratch vectors are fields reused across
 * calls.
 */
package com.selrifen.androidar.data.representation.graph;

import android.opengl.GLES20;
import android.opengl.GLES30;
import android.opengl.Matrix;

import com.selrifen.androidar.data.SceneData;
import com.selrifen.androidar.data.representation.Touch;
import com.selrifen.androidar.data.representation.TouchEvent;
import com.selrifen.androidar.data.representation.TouchEvent.EVENT_TYPE;
import com.selrifen.androidar.data.representation.TouchListener;
import com.selrifen.androidar.data.representation.matrix.MatrixTrackingCPU;
import com.selrifen.androidar.data.representation.model.Face;
import com.selrifen.androidar.data.representation.model.Indice;
import com.selrifen.androidar.data.representation.model.LOD;
import com.selrifen.androidar.data.representation.model.Mesh;
import com.selrifen.androidar.data.representation.model.Model;
import com.selrifen.androidar.data.representation.model.Normal;
import com.selrifen.androidar.data.representation.model.Renderable;
import com.selrifen.androidar.data.representation.model.Vertex;
import com.selrifen.androidar.data.representation.model.VertexArrayObject;
import com.selrifen.androidar.data.representation.ray.PickingRay;
import com.selrifen.androidar.data.representation.resources.BoxMesh;
import com.selrifen.androidar.data.representation.vector.Vector3f;
import com.selrifen.androidar.utils.Pair;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

import javax.media.opengl.GL2ES2;
import javax.media.opengl.GL3;

public class TouchRenderPassNode extends Node<Renderable> {

	/**
	 * postExecution does nothing while this is true, so the pixel read waits until prePass has run
	 * after touch() set it.
	 */
	private boolean requirePrePass = true;
	/**
	 * When false, preExecution still sets the clear colour but skips glClear, leaving the existing
	 * colour and depth contents in place.
	 */
	private boolean clearFirst = true;
	
	/**
	 * Chooses castRay (true) or the colour-pick render pass (false) each time touch() is called.
	 */
	public boolean useRayTracingForTouch = true; 

	/**
	 * Loop counters kept as fields rather than locals; castRay overwrites childIndex and
	 * hitBoxIndex on every call.
	 */
	int childIndex = 0;
	int spareIndex = 0;
	int hitBoxIndex = 0;

	/**
	 * Four-element outputs for multiplyMV, reused for every triangle so no arrays are allocated
	 * per face; each holds the current transformed vertex only until the next face overwrites it.
	 */
	float[] vert1Cache = { 0, 0, 0, 0 };
	float[] vert2Cache = { 0, 0, 0, 0 };
	float[] vert3Cache = { 0, 0, 0, 0 };

	/**
	 * Scratch vectors for the offset from ray start to a hit point, for box hits and mesh hits
	 * respectively; their length is the hit distance.
	 */
	Vector3f rayLength = new Vector3f();
	Vector3f fineRayLengthVec = new Vector3f();

	/**
	 * Backing storage for castRay's closestPoint, so each recorded hit is copied into this one
	 * vector rather than into a new one.
	 */
	Vector3f buffer = new Vector3f();

	private ArrayList<SceneData> scenes;
	private ArrayList<TouchListener> listeners;
	/**
	 * Fixed at construction; it selects WORLD_PICK or HUD_PICK handling in castRay and is stamped
	 * onto every event fired.
	 */
	private EVENT_TYPE eventType;

	private Touch touch;

	/**
	 * Index derived from the last pixel read in postExecution; a value below zero means the pixel
	 * showed no object.
	 */
	private int colourIndex;

	/**
	 * Listeners start empty; scenes may be null, in which case every event carries a null scene.
	 */
	public TouchRenderPassNode(ArrayList<SceneData> scenes, EVENT_TYPE eventType) {
		super();

		this.scenes = scenes;

		type = NODE_TOUCH_RENDER_PASS;

		listeners = new ArrayList<TouchListener>();

		this.eventType = eventType;

		// Negative coordinates fail the x >= 0 && y >= 0 check in postExecution, so no pixel is
		// read before a real touch arrives.
		touch = new Touch(-1, -1);
	}

	@Override
	public void postExecution() {
		// Skips all work, including the deactivate step, until prePass has cleared the flag for
		// the current request.
		if (!this.requirePrePass) {
			super.postExecution();

			if(!touch.consumed()){
				if (touch.x >= 0 && touch.y >= 0) { // Check if there is a touch
					// glReadPixels writes one RGBA pixel as four unsigned bytes; a direct buffer
					// is zero-filled on allocation, so an unmatched glVersion leaves red at 0,
					// giving index -1 and no event.
					ByteBuffer pixels = ByteBuffer.allocateDirect(4);
					pixels.order(ByteOrder.nativeOrder());
					// Each backend performs the same 1x1 read at the touch position; only the way
					// the GL entry point is reached differs.
					switch (Node.glVersion) {
					case Node.NODE_ANDROID_GLES20:
						GLES20.glReadPixels(touch.x, touch.y, 1, 1, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
						break;
					case Node.NODE_DESKTOP_GLES20:
						GL2ES2 linuxGLES = (GL2ES2) glContext;
						linuxGLES.glReadPixels(touch.x, touch.y, 1, 1, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
						break;
					case Node.NODE_DESKTOP_GL3:
						GL3 linuxGLES3 = (GL3) glContext;
						linuxGLES3.glReadPixels(touch.x, touch.y, 1, 1, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
						break;
					case Node.NODE_ANDROID_GLES30:
						GLES30.glReadPixels(touch.x, touch.y, 1, 1, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
						break;
					default:
						break;
					}

					byte data[] = new byte[4];

					pixels.get(data);

					// The red byte holds index plus one, so the black clear colour means no
					// object: red 0 gives -1 and fires nothing, red 1 gives scene index 0, and red
					// 3 gives 2.
					colourIndex = (int) data[0] - 1;

					// Consuming before firing marks the touch handled, so later checks of
					// touch.consumed() skip it.
					if (colourIndex >= 0) {
						touch.consume();
						// Reference the scene as the param.
						fireTouchEvent(colourIndex);
					}
				}
			}



			// The pass deactivates after one read; with debugBoundingBoxes set it stays active.
			if (!currentSceneGraph.options.debugBoundingBoxes) {
				deactivate();
			}
		}
	}

	private void readPixelsGLES20() {
	}

	/**
	 * Looks up the scene only when index lies within scenes; otherwise the event carries a null
	 * scene and the raw index as its id, e.g. index 5 with three scenes gives a null scene and id
	 * 5.
	 */
	private void fireTouchEvent(int index) {
		SceneData scene = null;
		int sceneId = index;
		if (scenes != null && index >= 0 && index < scenes.size()) {
			scene = scenes.get(index);
			sceneId = scene.id;
		}

		TouchEvent touchEvent = new TouchEvent(this, scene, sceneId);
		touchEvent.setType(eventType);
		touchEvent.setTouch(touch);
		touchEvent.setIndex(index);
		touchEvent.setType(eventType);
		
		for (TouchListener listener : listeners) {
			listener.touched(touchEvent);
		}
	}
	
	/**
	 * Same lookup as fireTouchEvent, but it also attaches the picked LOD; a miss in castRay
	 * arrives here as index -1 with a null LOD, so listeners are told about misses too.
	 */
	private void fireTouchEventLOD(int index, LOD lod) {
		SceneData scene = null;
		int sceneId = index;
		if (scenes != null && index >= 0 && index < scenes.size()) {
			scene = scenes.get(index);
			sceneId = scene.id;
		}

		TouchEvent touchEvent = new TouchEvent(this, scene, sceneId);
		touchEvent.setType(eventType);
		touchEvent.setTouch(touch);
		touchEvent.setIndex(index);
		touchEvent.lod = lod;
		for (TouchListener listener : listeners) {
			listener.touched(touchEvent);
		}
	}

	@Override
	public void preExecution() {
		super.preExecution();

		// Prepares for the colour-pick draw: a black, zero-alpha clear colour makes untouched
		// pixels read as index -1, and depth testing lets the nearest object's colour win at each
		// pixel.
		switch (Node.glVersion) {
		case Node.NODE_ANDROID_GLES20:
			GLES20.glClearColor(0f, 0f, 0f, 0f);
			GLES20.glDisable(2896); // GL_LIGHTING
			GLES20.glEnable(GLES20.GL_DEPTH_TEST);
			// Dithering can alter the written colour bytes and culling would drop back faces,
			// either of which would change what the pixel read returns.
			GLES20.glDisable(GLES20.GL_DITHER);
			GLES20.glDisable(GLES20.GL_CULL_FACE);

			// Clear Screen and Depth Buffer
			if (clearFirst) {
				GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
			}
			break;
		case Node.NODE_DESKTOP_GLES20:
			GL2ES2 linuxGLES = (GL2ES2) glContext;
			linuxGLES.glClearColor(0f, 0f, 0f, 0f);
			linuxGLES.glEnable(GLES30.GL_DEPTH_TEST);
			linuxGLES.glDisable(GLES30.GL_DITHER);
			linuxGLES.glDisable(GLES30.GL_CULL_FACE);

			// Clear Screen and Depth Buffer
			if (clearFirst) {
				linuxGLES.glClear(GLES30.GL_COLOR_BUFFER_BIT | GLES30.GL_DEPTH_BUFFER_BIT);
			}
			break;
		case Node.NODE_DESKTOP_GL3:
			GL3 linuxGLES3 = (GL3) glContext;
			linuxGLES3.glClearColor(0f, 0f, 0f, 0f);
			linuxGLES3.glEnable(GLES30.GL_DEPTH_TEST);
			linuxGLES3.glDisable(GLES30.GL_DITHER);
			linuxGLES3.glDisable(GLES30.GL_CULL_FACE);

			// Clear Screen and Depth Buffer
			if (clearFirst) {
				linuxGLES3.glClear(GLES30.GL_COLOR_BUFFER_BIT | GLES30.GL_DEPTH_BUFFER_BIT);
			}

			break;
		case Node.NODE_ANDROID_GLES30:
			GLES30.glClearColor(0f, 0f, 0f, 0f);
			GLES30.glEnable(GLES30.GL_DEPTH_TEST);
			GLES30.glDisable(GLES30.GL_DITHER);
			GLES30.glDisable(GLES30.GL_CULL_FACE);

			// Clear Screen and Depth Buffer
			if (clearFirst) {
				GLES30.glClear(GLES30.GL_COLOR_BUFFER_BIT | GLES30.GL_DEPTH_BUFFER_BIT);
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Listeners are called in insertion order, and one added twice is called twice;
	 * removeTouchListener drops only the first occurrence, as ArrayList.remove does.
	 */
	public void addTouchListener(TouchListener l) {
		listeners.add(l);
	}

	public void setClearFirst(boolean clear) {
		this.clearFirst = clear;
	}

	public void removeTouchListener(TouchListener l) {
		listeners.remove(l);
	}

	public void setScenes(ArrayList<SceneData> scenes) {
		this.scenes = scenes;
	}

	/**
	 * Replaces the stored touch before either path runs, so postExecution, castRay and the events
	 * all use this touch and its consumed state.
	 */
	public void touch(Touch touch) {

		this.touch = touch;

		// The ray path completes within this call: listeners are notified before touch() returns,
		// with the hit LOD's index or -1 on a miss.
		if (useRayTracingForTouch){
			LOD closest = castRay(touch);
			
			if (closest != null){
				fireTouchEventLOD(closest.getIndex(), closest);
			} else {
				fireTouchEventLOD(-1, null);
			}
			
		} else {
			// Defers picking to this node's next execution: the flag holds postExecution back
			// until prePass has run, and activate lets the pass run.
			this.requirePrePass = true;
			this.activate();
		}

	}

	/**
	 * Returns the picked LOD or null. For WORLD_PICK it tests the ray against the triangles of
	 * each enabled child's hit boxes and keeps the nearest hit; when needFineGrainedPosition is
	 * set, it refines that hit against the object's meshes and writes the hit location and normal
	 * into the touch. For HUD_PICK it tests the touch's 2D position against the transformed x and
	 * y of each mesh triangle.
	 */
	public LOD castRay(Touch touch){
		LOD closest = null;
		// Hits farther than this from the ray start are ignored; each accepted hit lowers the
		// value, so only a nearer hit can replace the current one.
		float closestLength = 99999;
		VertexArrayObject closestVertAO = null;
		VertexArrayObject closestVertAOFine = null;
		Vector3f closestPoint = null;
		Vector3f hitNormal = null;

		switch (this.eventType){

		case WORLD_PICK:

			// A consumed touch, or one without a ray, skips world picking and returns null.
			if(touch.doWorld && !touch.consumed() && touch.currentRay != null){

				PickingRay ray = touch.currentRay;

				// Go through all the children and test their hit boxes against the ray
				if (this.childList != null && this.childList.length < 9999) {
					// Only LODNode children are tested; other child types are passed over.
					for (childIndex = 0; childIndex < this.childList.length; childIndex++) {
						if (this.childList[childIndex] instanceof LODNode) {
							LODNode object = (LODNode) this.childList[childIndex];

							if (object.isEnabled() && object.object.isEnabled()) {

								// A null filter accepts every object; otherwise the filter decides
								// for each object.
								if(touch.filter == null || (touch.filter != null && touch.filter.filter(object.object))){

									// Each hit box is a pair of MeshNode and BoxMesh, and only the
									// BoxMesh's faces are tested.
									for(hitBoxIndex=0; hitBoxIndex < object.hitBoxesList.length; hitBoxIndex++){

										Pair<MeshNode, BoxMesh> meshPair = (Pair<MeshNode, BoxMesh>) object.hitBoxesList[hitBoxIndex];

										BoxMesh box = meshPair.second;

										for(Face face : box.vertAO.getFaces()){

											Indice[] points = face.points;
											Indice[] closestIndices = null;

											//Generate the point location by matrix * local point location
											Vertex vert1 = box.vertAO.vertices.get(points[0].vertex);
											Vertex vert2 = box.vertAO.vertices.get(points[1].vertex);
											Vertex vert3 = box.vertAO.vertices.get(points[2].vertex);

											// Both branches compute cachedMatrix times the local
											// vertex into the caches: platform 1 uses the Android
											// Matrix with zero offsets, platform 2 uses the
											// project's Matrix.
											switch(Node.platform){
											case 1:
												Matrix.multiplyMV(vert1Cache, 0, object.getAssociatedTransformNode().cachedMatrix, 0, vert1.points, 0);
												Matrix.multiplyMV(vert2Cache, 0, object.getAssociatedTransformNode().cachedMatrix, 0, vert2.points, 0);
												Matrix.multiplyMV(vert3Cache, 0, object.getAssociatedTransformNode().cachedMatrix, 0, vert3.points, 0);
												break;
											case 2:
												com.selrifen.androidar.data.representation.matrix.Matrix.multiplyMV(vert1Cache, object.getAssociatedTransformNode().cachedMatrix, vert1.points);
												com.selrifen.androidar.data.representation.matrix.Matrix.multiplyMV(vert2Cache, object.getAssociatedTransformNode().cachedMatrix, vert2.points);
												com.selrifen.androidar.data.representation.matrix.Matrix.multiplyMV(vert3Cache, object.getAssociatedTransformNode().cachedMatrix, vert3.points);
												break;

											default:
												break;

											}

											// Returns null when the ray misses this world-space
											// triangle.
											Vector3f point = ray.intersectWithTriangle(vert1Cache, vert2Cache, vert3Cache);

											if (point != null) {

												closestVertAO = box.vertAO;
												closestIndices = points;

												// The distance is the length of hit point minus ray
												// start; e.g. start (0,0,0) and hit (3,4,0) give
												// length 5, which beats the initial 99999.
												rayLength.points[0] = point.x() - ray.startPosition.x();
												rayLength.points[1] = point.y() - ray.startPosition.y();
												rayLength.points[2] = point.z() - ray.startPosition.z();

												if (rayLength.getLength() < closestLength) {

													float closestFineRay = 999999;
													Vector3f closestFinePoint = null;
													Indice[] closestIndicesFine = new Indice[3];

													// Fine-grained mode re-tests every face of every
													// mesh of the object's models and keeps the nearest
													// mesh hit; the box hit only decides that the object
													// is worth refining.
													if(touch.needFineGrainedPosition){
														for (Model model : object.object.getModels()) {
															for (Mesh mesh : model.getMeshes()) {
																if (mesh.vertAO != null && mesh.vertAO.getFaces() != null) {

																	for (Face faceFine : mesh.vertAO.getFaces()) {

																		Indice[] pointsFine = faceFine.points;

																		Indice pointFine1 = pointsFine[0];
																		Indice pointFine2 = pointsFine[1];
																		Indice pointFine3 = pointsFine[2];

																		Vertex vert1Fine = mesh.vertAO.vertices.get(pointsFine[0].vertex);
																		Vertex vert2Fine = mesh.vertAO.vertices.get(pointsFine[1].vertex);
																		Vertex vert3Fine = mesh.vertAO.vertices.get(pointsFine[2].vertex);

																		com.selrifen.androidar.data.representation.matrix.Matrix.multiplyMV(vert1Cache, object.associatedTransformNode.cachedMatrix, vert1Fine.points);
																		com.selrifen.androidar.data.representation.matrix.Matrix.multiplyMV(vert2Cache, object.associatedTransformNode.cachedMatrix, vert2Fine.points);
																		com.selrifen.androidar.data.representation.matrix.Matrix.multiplyMV(vert3Cache, object.associatedTransformNode.cachedMatrix, vert3Fine.points);

																		Vector3f pointFine = ray.intersectWithTriangle(vert1Cache, vert2Cache, vert3Cache);

																		if (pointFine != null) {

																			if(closestFinePoint == null){
																				closestFinePoint = new Vector3f();
																			}

																			fineRayLengthVec.points[0] = pointFine.x() - ray.startPosition.x();
																			fineRayLengthVec.points[1] = pointFine.y() - ray.startPosition.y();
																			fineRayLengthVec.points[2] = pointFine.z() - ray.startPosition.z();

																			float fineLengthCandidate = fineRayLengthVec.getLength();

																			// The strict comparison keeps the first of several
																			// equally distant mesh hits.
																			if (closestFineRay > fineLengthCandidate) {
																				closestVertAOFine = mesh.vertAO;
																				closestFineRay = fineLengthCandidate;
																				closestFinePoint.clone(pointFine);
																				closestIndicesFine[0] = pointFine1;
																				closestIndicesFine[1] = pointFine2;
																				closestIndicesFine[2] = pointFine3;
																			}
																		}

																	}
																}
															}
														}

														// If no mesh face was hit, this stays 999999, above
														// any closestLength, so a box hit alone records
														// nothing.
														float fineLength = closestFineRay;

														// The comparison is against the best hit so far
														// across all objects, not against this box hit's
														// distance.
														if (fineLength < closestLength) {
															if(hitNormal == null){
																hitNormal = new Vector3f();
															}

															if(closestFinePoint != null){

																Normal closestNormal1 = closestVertAOFine.normals.get(closestIndicesFine[0].normal);
																Normal closestNormal2 = closestVertAOFine.normals.get(closestIndicesFine[1].normal);
																Normal closestNormal3 = closestVertAOFine.normals.get(closestIndicesFine[2].normal);

																// Face normal from the transformed triangle's edges
																float[] vert1Normal = new float[4];
																float[] vert2Normal = new float[4];
																float[] vert3Normal = new float[4];

																com.selrifen.androidar.data.representation.matrix.Matrix.multiplyMV(vert1Normal, object.associatedTransformNode.cachedMatrix,
																		closestVertAOFine.vertices.get(closestIndicesFine[0].vertex).points);
																com.selrifen.androidar.data.representation.matrix.Matrix.multiplyMV(vert2Normal, object.associatedTransformNode.cachedMatrix,
																		closestVertAOFine.vertices.get(closestIndicesFine[1].vertex).points);
																com.selrifen.androidar.data.representation.matrix.Matrix.multiplyMV(vert3Normal, object.associatedTransformNode.cachedMatrix,
																		closestVertAOFine.vertices.get(closestIndicesFine[2].vertex).points);

																// The normal is the cross product of the world-space
																// edges (v - u) and (w - u), then normalized; e.g.
																// u=(0,0,0), v=(1,0,0), w=(0,1,0) gives (0,0,1), and
																// swapping v and w flips it.
																Vector3f u = new Vector3f(vert1Normal);
																Vector3f v = new Vector3f(vert2Normal);
																Vector3f w = new Vector3f(vert3Normal);

																Vector3f U = new Vector3f();
																U.clone(v);
																U.subtract(u);
																Vector3f V = new Vector3f();
																V.clone(w);
																V.subtract(u);

																hitNormal.points[0] = (U.y() * V.z()) - (U.z() * V.y());
																hitNormal.points[1] = (U.z() * V.x()) - (U.x() * V.z());
																hitNormal.points[2] = (U.x() * V.y()) - (U.y() * V.x());
																hitNormal.normalize();

																// closestPoint aliases the buffer field, so every
																// later hit in this call overwrites the same vector.
																if(closestPoint == null){
																	closestPoint = buffer;
																}
																closestPoint.clone(closestFinePoint);
																touch.setHitNormal(hitNormal);
																closestLength = fineLength;
																closest = object.object;

																touch.setHitLocation(closestPoint); //Set the hit location of the touch
																touch.consume(); //Mark the touch as being handled
															}
														}

													}
													else {
														// Without refinement, the hit on the box triangle is
														// used directly.
														float length = rayLength.getLength();

														if (length < closestLength) {
															if(hitNormal == null){
																hitNormal = new Vector3f();
															}

															// The averaged vertex normals are not renormalized
															// afterwards, unlike the cross-product normal in the
															// fine-grained path.
															Normal closestNormal1 = closestVertAO.normals.get(closestIndices[0].normal);
															Normal closestNormal2 = closestVertAO.normals.get(closestIndices[1].normal);
															Normal closestNormal3 = closestVertAO.normals.get(closestIndices[2].normal);

															//Average the normals
															hitNormal.points[0] = (closestNormal1.x() + closestNormal2.x() + closestNormal3.x()) / 3;
															hitNormal.points[1] = (closestNormal1.y() + closestNormal2.y() + closestNormal3.y()) / 3;
															hitNormal.points[2] = (closestNormal1.z() + closestNormal2.z() + closestNormal3.z()) / 3;

															if(closestPoint == null){
																closestPoint = buffer;
															}
															closestPoint.clone(point);
															touch.setHitNormal(hitNormal);
															closestLength = length;
															closest = object.object;

															touch.setHitLocation(closestPoint); //Set the hit location of the touch
															touch.consume(); //Mark the touch as being handled
														}

													}
												}
											}

										}//End of for hit iteration through faces
									}

								}
							}
						}
					}
				}

			} //End of checking touch is valid

			break;

		case HUD_PICK:

			// HUD picking ignores the ray and uses only the touch's float position; already
			// consumed touches are skipped.
			if(touch.doHud && !touch.consumed()){
				// Go through all the children and test their meshes against the touch point
				if (this.childList != null && this.childList.length < 9999) {
					for (childIndex = 0; childIndex < this.childList.length; childIndex++) {
						if (this.childList[childIndex] instanceof LODNode) {

							LODNode object = (LODNode) this.childList[childIndex];

							// Only the object's enabled state is checked here, not the LODNode's
							// own, and no hit boxes or filter are used.
							if (object.object.isEnabled()) {
								for (Model model : object.object.getModels()) {
									for (Mesh mesh : model.getMeshes()) {
										for (Face face : mesh.vertAO.getFaces()) {
											Indice[] points = face.points;
											Vertex vert1 = mesh.vertAO.vertices.get(points[0].vertex);
											Vertex vert2 = mesh.vertAO.vertices.get(points[1].vertex);
											Vertex vert3 = mesh.vertAO.vertices.get(points[2].vertex);

											//Generate the point location by matrix * local point location
											com.selrifen.androidar.data.representation.matrix.Matrix.multiplyMV(vert1Cache, object.associatedTransformNode.cachedMatrix, vert1.points);
											com.selrifen.androidar.data.representation.matrix.Matrix.multiplyMV(vert2Cache, object.associatedTransformNode.cachedMatrix, vert2.points);
											com.selrifen.androidar.data.representation.matrix.Matrix.multiplyMV(vert3Cache, object.associatedTransformNode.cachedMatrix, vert3.points);

											// Both coordinates are shifted by 0.5 before the test,
											// and only the x and y of the transformed vertices are
											// compared, so depth plays no part.
											float[] touchLoc = new float[2];
											touchLoc[0] = touch.xFloat-0.5f;
											touchLoc[1] = touch.yFloat-0.5f;

											// Each sign tells which side of one edge the touch
											// lies on; e.g. triangle (0,0),(1,0),(0,1) and touch
											// (0.25,0.25) give 0.25, 0.5 and 0.25, all
											// non-negative, so all three flags are false and the
											// touch is inside.
											boolean d1 = sign(touchLoc, vert1Cache, vert2Cache) < 0.0f;
											boolean d2 = sign(touchLoc, vert2Cache, vert3Cache) < 0.0f;
											boolean d3 = sign(touchLoc, vert3Cache, vert1Cache) < 0.0f;

											// Inside the triangle when on the same side of all three edges
											if (d1 == d2 && d2 == d3) {
												// Every containing triangle overwrites closest, so
												// the last matching object in child order is
												// returned rather than the nearest; closestPoint
												// stays null on this path.
												closest = object.object;
												touch.consume();
											}
										}
									}
								}
							}
						}
					}
				} //End of checking child list valid
			}
			break;

		default:
			break;
		}

		// Only world hits are logged, since only they set closestPoint.
		if(closest != null && closestPoint != null){
			Node.logNotification("raycast", "Ray Hit closest object " + closest.getName() + " at point : " + touch.hitLocation.toString());
		}

		return closest;
	}

	// Which side of the line p2-p3 the point p1 lies on, in 2D
	private float sign( float[] p1, float[] p2, float[] p3){
	    // Twice the signed area of triangle p1, p2, p3 in x and y: its sign flips when p1 crosses
	    // the line through p2 and p3, and it is 0 on that line.
	    return (p1[0] - p3[0]) * (p2[1] - p3[1]) - (p2[0] - p3[0]) * (p1[1] - p3[1]);
	}
	@Override
	public String toString() {
		return "TouchPass" + getID();
	}

	@Override
	public void prePass(MatrixTrackingCPU glCPU) {
		super.prePass(glCPU);
		// Clearing the flag here lets the following postExecution read the pixel.
		if (requirePrePass) {
			requirePrePass = false;
		}
	}

	@Override
	public void destroyTree() {
		// Resetting to true stops postExecution from reading a pixel after the tree is rebuilt
		// until prePass runs again.
		requirePrePass = true;
		super.destroyTree();
	}

	public static final int portrait = 0;
	public static final int landscape = 1;



}
