package com.selrifen.androidar.data.representation.octree;

import com.selrifen.androidar.data.representation.SceneGraph;
import com.selrifen.androidar.data.representation.model.ColourRGBA;
import com.selrifen.androidar.data.representation.model.Material;
import com.selrifen.androidar.data.representation.model.Transform;
import com.selrifen.androidar.data.representation.resources.shaders.GLES20.FlatWhiteShader;
import com.selrifen.androidar.data.representation.vector.Vector3f;
import com.selrifen.androidar.viewcomponents.helpers.LineBoxGLHelperComponent;

import java.util.ArrayList;
import java.util.List;

/**
 * An Octree data structure
 * 
 */
public class OCTree {
	/**
	 * A node splits once it holds more than MAX_OBJECTS objects, unless it is already at depth
	 * MAX_LEVELS.
	 */
	private int MAX_OBJECTS = 10;
	private int MAX_LEVELS = 10;
	/** Cycles to wait before destruction of this octree node as inactive */
	private int INACTIVITY_BEFORE_CLEAR = 360;

	public boolean canDelete = true;
	public int cyclesSinceInactive = 0;

	public static boolean debugOct = false;

	private int level;
	private Cube bounds;
	private List<Cube> objects;
	private OCTree[] nodes;
	private OCTree parent;

	public static SceneGraph currentSceneGraph;

	LineBoxGLHelperComponent octBox;

	public Vector3f cubePosition;
	public Vector3f cubeSize;

	private static FlatWhiteShader shader;

	/**
	 * @param pLevel
	 *            The level of this node
	 * @param pBounds
	 *            The dimensions of this octree
	 * @param parentTree
	 *            The parent of this octree
	 */
	public OCTree(int pLevel, Cube pBounds, OCTree parentTree) {
		this.parent = parentTree;
		this.level = pLevel;
		this.objects = new ArrayList<Cube>();
		this.bounds = pBounds;
		this.nodes = new OCTree[8];

		// Debug only: each node draws a wireframe box. currentSceneGraph must be set before any
		// node is built.
		if (debugOct) {
			this.octBox = new LineBoxGLHelperComponent(new ColourRGBA(0, 255, 255, 255), new Vector3f(1, 1, 1), new Vector3f());
			this.octBox.setDynamic();
			this.octBox.insertIntoOct = false;

			if (shader == null) {
				shader = new FlatWhiteShader();
			}

			this.octBox.getBoxMesh().getMaterial().setOverrideProgram(shader);

			try {
				this.octBox.getBoxMesh().getMaterial().setDrawType(Material.POLYGON_TYPE.POLYGON_WIREFRAME);
			} catch (Exception e) {
				e.printStackTrace();
			}

			Transform octTransform = new Transform();
			octTransform.setDynamic();
			// Centre is position plus half the size. For example, position (0,0,0) and size
			// (4,4,4) give translation (2,2,2) and scale (2,2,2).
			this.cubePosition = new Vector3f(this.bounds.position.points[0] + (this.bounds.size.points[0] / 2), this.bounds.position.points[1] + (this.bounds.size.points[1] / 2), this.bounds.position.points[2] + (this.bounds.size.points[2] / 2));
			this.cubeSize = new Vector3f(this.bounds.size);
			this.cubeSize.multiplyByScalar(0.5f);
			octTransform.setTranslation(this.cubePosition);
			octTransform.setScale(this.cubeSize);

			this.octBox.addTransform(octTransform);

			this.octBox.setCastsShadowing(false);
			currentSceneGraph.queueLodForNodeTree(this.octBox);
		}
	}

	/**
	 * Empties this node and drops all children recursively. Unlike destroy, it does not disable
	 * the debug box.
	 */
	public void clear() {
		this.objects.clear();

		if (debugOct) {
			currentSceneGraph.removeLODNode(this.octBox);
		}

		for (int i = 0; i < this.nodes.length; i++) {
			if (this.nodes[i] != null) {
				this.nodes[i].clear();
				this.nodes[i] = null;
			}
		}
	}

	/**
	 * Run once per cycle. It empties every object list but keeps the children so the structure is
	 * reused. canDelete reflects whether objects were held since the previous reset.
	 */
	public void resetObjects() {
		// A node holding no objects may be deleted
		if (this.objects.size() <= 0) {
			this.canDelete = true;
		} else {
			this.canDelete = false;
		}

		this.objects.clear();
		// Only an insert that stores a cube in this node resets this counter.
		this.cyclesSinceInactive++;

		for (int i = 0; i < this.nodes.length; i++) {
			if (this.nodes[i] != null) {
				this.nodes[i].resetObjects();

				// A node is deletable only if it and every existing child held no objects.
				if (!this.nodes[i].canDelete) {
					this.canDelete = false;
				}
			}
		}
		// After enough inactive cycles, a non-root node drops its children
		if ((this.cyclesSinceInactive >= this.INACTIVITY_BEFORE_CLEAR) && this.canDelete && this.parent != null) {
			// The root has no parent, so it never prunes. Other nodes drop their children, not
			// themselves.
			for (int i = 0; i < this.nodes.length; i++) {
				if (this.nodes[i] != null) {
					this.nodes[i].destroy();
					this.nodes[i] = null;
				}
			}
		}
	}

	public void destroy() {
		this.objects.clear();

		if (debugOct) {
			this.octBox.disable();
			currentSceneGraph.removeLODNode(this.octBox);
		}

		for (int i = 0; i < this.nodes.length; i++) {
			if (this.nodes[i] != null) {
				this.nodes[i].destroy();
				this.nodes[i] = null;
			}
		}
	}

	/**
	 * Splits the node into 8 sub-nodes
	 */
	public void split() {
		// All eight children share this one subSize instance, so changing one child's size changes
		// them all.
		float subWidth = this.bounds.size.points[0] / 2;
		float subHeight = this.bounds.size.points[1] / 2;
		float subDepth = this.bounds.size.points[2] / 2;
		Vector3f subSize = new Vector3f(subWidth, subHeight, subDepth);
		Vector3f pos = this.bounds.position;

		// The child order must match getIndex. 0 is the low corner in x, y and z, and 1 is the
		// high corner; for example, 4 is high x, low y, low z.
		this.nodes[0] = new OCTree(this.level + 1, new Cube(subSize, new Vector3f(pos.points[0], pos.points[1], pos.points[2])), this);
		this.nodes[1] = new OCTree(this.level + 1, new Cube(subSize, new Vector3f(pos.points[0] + subWidth, pos.points[1] + subHeight, pos.points[2] + subDepth)), this);
		this.nodes[2] = new OCTree(this.level + 1, new Cube(subSize, new Vector3f(pos.points[0] + subWidth, pos.points[1] + subHeight, pos.points[2])), this);
		this.nodes[3] = new OCTree(this.level + 1, new Cube(subSize, new Vector3f(pos.points[0] + subWidth, pos.points[1], pos.points[2] + subDepth)), this);
		this.nodes[4] = new OCTree(this.level + 1, new Cube(subSize, new Vector3f(pos.points[0] + subWidth, pos.points[1], pos.points[2])), this);
		this.nodes[5] = new OCTree(this.level + 1, new Cube(subSize, new Vector3f(pos.points[0], pos.points[1] + subHeight, pos.points[2] + subDepth)), this);
		this.nodes[6] = new OCTree(this.level + 1, new Cube(subSize, new Vector3f(pos.points[0], pos.points[1] + subHeight, pos.points[2])), this);
		this.nodes[7] = new OCTree(this.level + 1, new Cube(subSize, new Vector3f(pos.points[0], pos.points[1], pos.points[2] + subDepth)), this);
	}

	/**
	 * Finds the sub-node that fully contains the cube.
	 * 
	 * @param cube
	 * @return the sub-node index, or -1 if the cube spans more than one
	 */
	private int getIndex(Cube cube) {
		// A cube maps to a child only if it lies strictly on one side of every mid-plane. Touching
		// or crossing any mid-plane gives -1, and the cube stays in this node.
		int index = -1;
		float xMid = this.bounds.position.points[0] + (this.bounds.size.points[0] / 2);
		float yMid = this.bounds.position.points[1] + (this.bounds.size.points[1] / 2);
		float zMid = this.bounds.position.points[2] + (this.bounds.size.points[2] / 2);
		// Left
		if ((cube.position.points[0] < xMid) && ((cube.position.points[0] + cube.size.points[0]) < xMid)) {
			// Front
			if (((cube.position.points[2] < zMid)) && ((cube.position.points[2] + cube.size.points[2]) < zMid)) {
				// Top
				if ((cube.position.points[1] < yMid) && ((cube.position.points[1] + cube.size.points[1]) < yMid)) {
					index = 0;
				}
				// Bottom
				else if ((cube.position.points[1] > yMid) && ((cube.position.points[1] + cube.size.points[1]) > yMid)) {
					index = 6;
				}
			}
			// Back
			else if ((cube.position.points[2] > zMid) && ((cube.position.points[2] + cube.size.points[2]) > zMid)) {
				// Top
				if ((cube.position.points[1] < yMid) && ((cube.position.points[1] + cube.size.points[1]) < yMid)) {
					index = 7;
				}
				// Bottom
				else if ((cube.position.points[1] > yMid) && ((cube.position.points[1] + cube.size.points[1]) > yMid)) {
					index = 5;
				}
			}
		}
		// Right
		if ((cube.position.points[0] > xMid) && ((cube.position.points[0] + cube.size.points[0]) > xMid)) {
			// Front
			if (((cube.position.points[2] < zMid)) && ((cube.position.points[2] + cube.size.points[2]) < zMid)) {
				// Top
				if ((cube.position.points[1] < yMid) && ((cube.position.points[1] + cube.size.points[1]) < yMid)) {
					index = 4;
				}
				// Bottom
				else if ((cube.position.points[1] > yMid) && ((cube.position.points[1] + cube.size.points[1]) > yMid)) {
					index = 2;
				}
			}
			// Back
			else if ((cube.position.points[2] > zMid) && ((cube.position.points[2] + cube.size.points[2]) > zMid)) {
				// Top
				if ((cube.position.points[1] < yMid) && ((cube.position.points[1] + cube.size.points[1]) < yMid)) {
					index = 3;
				}
				// Bottom
				else if ((cube.position.points[1] > yMid) && ((cube.position.points[1] + cube.size.points[1]) > yMid)) {
					index = 1;
				}
			}
		}

		return index;
	}

	/**
	 * Insert the cube into the octree. If the tree excedes the capacity it will
	 * split and add all object to the appropriate nodes.
	 * 
	 * @param cube
	 *            Cube to add to the tree
	 */
	public void insert(Cube cube) {
		// When children exist, hand the cube to the child that fully contains it.
		if (this.nodes[0] != null) {
			int index = this.getIndex(cube);

			if (index != -1) {
				this.nodes[index].insert(cube);
				return;
			}
		}

		this.objects.add(cube);

		// Over capacity, split once, then move down every stored object that fits a child; objects
		// that straddle stay here. The level cap stops endless splitting.
		if ((this.objects.size() > this.MAX_OBJECTS) && (this.level < this.MAX_LEVELS)) {
			if (this.nodes[0] == null) {
				this.split();
			}

			int i = 0;
			// i advances only when the object stays, because remove(i) shifts the next object into
			// slot i.
			while (i < this.objects.size()) {
				int index = this.getIndex(this.objects.get(i));

				if (index != -1) {
					this.nodes[index].insert(this.objects.remove(i));
				} else {
					i++;
				}
			}
		}

		// Ancestors that pass a cube down return early, so their counters keep running.
		this.cyclesSinceInactive = 0;
	}

	/**
	 * Return all objects that could collide with the given objects
	 * 
	 * @param returnObjects
	 * @param cube
	 * @return returnObjects with the matching objects added
	 */
	public List retrieve(List returnObjects, Cube cube) {
		// Collects this node's objects plus those along the child path containing the cube. A
		// straddling cube searches every child. Results are appended to the caller's list without
		// removing duplicates.
		int index = this.getIndex(cube);
		if ((index != -1) && (this.nodes[0] != null)) {
			this.nodes[index].retrieve(returnObjects, cube);
		} else if (this.nodes[0] != null) {
			for (int i = 0; i < this.nodes.length; i++) {
				this.nodes[i].retrieve(returnObjects, cube);
			}
		}

		returnObjects.addAll(this.objects);

		return returnObjects;
	}
}
