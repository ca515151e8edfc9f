package com.selrifen.androidar.data.representation.graph;

import com.selrifen.androidar.data.representation.cameras.Camera;
import com.selrifen.androidar.data.representation.matrix.Matrix;
import com.selrifen.androidar.data.representation.matrix.MatrixTrackingCPU;
import com.selrifen.androidar.data.representation.model.LOD;
import com.selrifen.androidar.data.representation.octree.Cube;
import com.selrifen.androidar.data.representation.octree.OCTree;
import com.selrifen.androidar.data.representation.resources.BoundingBox;
import com.selrifen.androidar.data.representation.resources.BoxMesh;
import com.selrifen.androidar.data.representation.vector.Vector2f;
import com.selrifen.androidar.data.representation.vector.Vector2i;
import com.selrifen.androidar.data.representation.vector.Vector3f;
import com.selrifen.androidar.data.representation.vector.Vector4f;
import com.selrifen.androidar.utils.Pair;

import java.util.ArrayList;

/**
 * An LOD's place in the render, touch and shadow trees. The LOD's own transforms live in the LOD
 * transform tree, so this node applies the world matrix its LODTransformNode worked out to its
 * subtree. In each pre-render pass it also:
 * <ul>
 * <li>stores the LOD's world position, its position in normalised device coordinates (screen
 * space, -1..1) and in view coordinates (0..1 across the view, y up like touches);</li>
 * <li>shows its subtree only when the LOD is enabled, the camera's distance to it lies in the
 * LOD's range for this node's index and, when the node culls, its bounding sphere is in the
 * frustum of the enclosing CullingNode;</li>
 * <li>puts the LOD's bounding cube into the octree, when there is one and the LOD asks for it.</li>
 * </ul>
 */
public class LODNode extends Node<LOD> {

	/**
	 * An octree the visible LODs are put into each frame; it is emptied after every frame.
	 */
	public static OCTree ocTree = null;

	/**
	 * Snapshot of the hit boxes as Pair&lt;MeshNode, BoxMesh&gt;, rebuilt on every addHitBox.
	 */
	public Object[] hitBoxesList = new Object[0];

	public LODTransformNode associatedTransformNode;

	private final ArrayList<Pair<MeshNode, BoxMesh>> hitBoxes = new ArrayList<Pair<MeshNode, BoxMesh>>();
	private final ArrayList<MeshNode> meshNodes = new ArrayList<MeshNode>();

	private final int lodIndex;
	private final Camera camera;
	private boolean culls = true;
	private boolean pushed = false;

	private final float[] origin = { 0f, 0f, 0f, 1f };
	private final float[] worldPosition = new float[4];
	private final float[] eyeMatrix = new float[16];
	private final float[] clipMatrix = new float[16];
	private final float[] clipPosition = new float[4];
	private final Vector3f centre = new Vector3f();
	private final Vector4f position = new Vector4f();
	private final Cube cube = new Cube(new Vector3f(), new Vector3f());

	/**
	 * @param lod the LOD
	 * @param lodIndex the index of the LOD range this node shows
	 * @param camera the camera distances are measured from
	 */
	public LODNode(LOD lod, int lodIndex, Camera camera) {
		super();
		this.object = lod;
		this.lodIndex = lodIndex;
		this.camera = camera;
		this.nodeName = "LODNode";
		this.cube.associatedObject = lod;
	}

	/**
	 * @param culls false for nodes that must never be culled (transparent and touch trees)
	 */
	public void setCulls(boolean culls) {
		this.culls = culls;
	}

	public void setAssociatedTransformNode(LODTransformNode node) {
		this.associatedTransformNode = node;
	}

	public LODTransformNode getAssociatedTransformNode() {
		return this.associatedTransformNode;
	}

	public void addHitBox(BoundingBox box, MeshNode node) {
		hitBoxes.add(new Pair<MeshNode, BoxMesh>(node, box));
		hitBoxesList = hitBoxes.toArray();
	}

	public void addMeshNode(MeshNode node) {
		meshNodes.add(node);
	}

	@Override
	public void prePass(MatrixTrackingCPU glCPU) {
		super.prePass(glCPU);
		LOD lod = this.object;

		pushed = associatedTransformNode != null;
		if (pushed) {
			glCPU.glPushMatrix();
			glCPU.glMultMatrixf(associatedTransformNode.cachedMatrix, 0);
			Matrix.multiplyMV(worldPosition, associatedTransformNode.cachedMatrix, origin);
		} else {
			System.arraycopy(origin, 0, worldPosition, 0, 4);
		}
		centre.setXYZ(worldPosition[0], worldPosition[1], worldPosition[2]);
		position.setX(worldPosition[0]);
		position.setY(worldPosition[1]);
		position.setZ(worldPosition[2]);
		position.setW(1f);
		lod.updatePosition(position);

		updateScreenPosition(glCPU, lod);

		boolean visible = lod.isEnabled() && inRange(lod);
		if (visible && culls && lod.getAutoCull() && Node.cullNode != null) {
			visible = Node.cullNode.SphereInFrustum(centre, lod.getRadius());
		}
		if (visible && ocTree != null && lod.insertIntoOct && culls) {
			float radius = lod.getRadius();
			cube.position.setXYZ(centre.x() - radius, centre.y() - radius, centre.z() - radius);
			cube.size.setXYZ(2 * radius, 2 * radius, 2 * radius);
			ocTree.insert(cube);
		}
		setChildState(visible);
	}

	@Override
	public void postPass(MatrixTrackingCPU glCPU) {
		super.postPass(glCPU);
		if (pushed) {
			glCPU.glPopMatrix();
			pushed = false;
		}
	}

	/**
	 * True when the camera's distance to the LOD lies within the range of this node's index, or
	 * when the LOD has no range for it.
	 */
	private boolean inRange(LOD lod) {
		ArrayList<Vector2i> ranges = lod.getRanges();
		if (camera == null || ranges == null || lodIndex >= ranges.size()) {
			return true;
		}
		Vector3f cameraPosition = camera.getPosition();
		float dx = centre.x() - cameraPosition.x();
		float dy = centre.y() - cameraPosition.y();
		float dz = centre.z() - cameraPosition.z();
		float distance = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
		Vector2i range = ranges.get(lodIndex);
		return distance >= range.x && distance <= range.y;
	}

	/**
	 * Projects the LOD's origin with the projection, the current camera and the model-view at this
	 * place in the tree. An origin in the camera's plane or behind it is put off the view, on the
	 * side where it lies, or below the view when straight behind.
	 */
	private void updateScreenPosition(MatrixTrackingCPU glCPU, LOD lod) {
		matGrabber.getCurrentModelView(glCPU);
		matGrabber.getCurrentProjection(glCPU);
		if (CameraNode.getCurrent() != null) {
			Matrix.multiplyMM(eyeMatrix, CameraNode.getCurrent().getCameraMatrix(), matGrabber.mModelView);
		} else {
			System.arraycopy(matGrabber.mModelView, 0, eyeMatrix, 0, 16);
		}
		Matrix.multiplyMM(clipMatrix, matGrabber.mProjection, eyeMatrix);
		Matrix.multiplyMV(clipPosition, clipMatrix, origin);
		float w = clipPosition[3];
		if (w <= 0f) {
			// The larger of x and y lands at 2, a view's width or height beyond the middle.
			float side = Math.max(Math.abs(clipPosition[0]), Math.abs(clipPosition[1]));
			if (side == 0f) {
				clipPosition[1] = -1f;
				side = 1f;
			}
			w = side / 2f;
		}
		Vector3f screen = lod.getScreenSpacePosition();
		if (screen == null) {
			screen = new Vector3f();
			lod.setScreenSpacePosition(screen);
		}
		screen.setXYZ(clipPosition[0] / w, clipPosition[1] / w, clipPosition[2] / w);
		Vector2f view = lod.getViewCoordPosition();
		if (view == null) {
			view = new Vector2f();
			lod.setViewCoordPosition(view);
		}
		view.x = (screen.x() + 1f) / 2f;
		view.y = (screen.y() + 1f) / 2f;
	}
}
