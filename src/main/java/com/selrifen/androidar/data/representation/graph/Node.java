package com.selrifen.androidar.data.representation.graph;

import android.opengl.GLES10;
import android.opengl.GLES20;
import android.opengl.GLES30;
import android.util.Log;

import com.selrifen.androidar.data.representation.SceneGraph;
import com.selrifen.androidar.data.representation.matrix.MatrixGrabber;
import com.selrifen.androidar.data.representation.matrix.MatrixTrackingCPU;
import com.selrifen.androidar.data.representation.model.Renderable;
import com.selrifen.androidar.data.representation.shader.ShaderManager;
import com.selrifen.androidar.utils.GLTools;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.concurrent.locks.ReentrantLock;

import javax.media.opengl.GL;
import javax.media.opengl.GL2ES2;
import javax.media.opengl.GL3;

/**
 * A node is a unit of rendering, typically self contained, but can contain any number of other nodes
 */
public class Node<T extends Renderable> {

	/**
	 * A constant used to define a node's type. All types are defined in this document
	 */
	public final static int NODE = 0;

	// GL10
	/**
	 * The GL version supported by one of the platforms. GL10
	 */
	public final static int NODE_GL10 = 0;
	/**
	 * The GL version supported by one of the platforms. GL11
	 */
	public final static int NODE_GL11 = 1;
	// GL20
	/**
	 * A Node type for the Android opengl es 2.0
	 */
	public final static int NODE_ANDROID_GLES20 = 2; // Mobile 2.0
	/**
	 * A Node type for the Desktop opengl es 2.0 implementation
	 */
	public final static int NODE_DESKTOP_GLES20 = 3; // Desktop 2.0
	/**
	 * A Node type for the Desktop opengl 3.0 implementation
	 */
	public final static int NODE_DESKTOP_GL3 = 4; // Desktop 3.0
	// GL30
	/**
	 * A Node type for the Android opengl es 3.0
	 */
	public final static int NODE_ANDROID_GLES30 = 5;

	// Render pipeline nodes
	/**
	 * A Node type for the standard rendering pass
	 */
	public final static int NODE_NORMAL_RENDER_PASS = 4;
	/**
	 * A Node type for extra matrices
	 */
	public final static int NODE_MODELVIEW = 3;
	/**
	 * A Node type for the standard mesh rendering node
	 */
	public final static int NODE_MESH = 6;
	/**
	 * A Node type for the standard light rendering node
	 */
	public final static int NODE_LIGHT = 5;
	/**
	 * A Node type for the standard matrix translation
	 */
	public final static int NODE_TRANSFORM = 2;
	/**
	 * A Node type for the standard texture binding node
	 */
	public final static int NODE_TEXTURE = 1;
	/**
	 * A Node type for the Camera node
	 */
	public final static int NODE_CAMERA = 7;
	/**
	 * A Node type for the generic material node
	 */
	public final static int NODE_MATERIAL = 8;
	/**
	 * A Node type for the view touch pass node
	 */
	public final static int NODE_TOUCH_RENDER_PASS = 9;
	/**
	 * A Node type for the material colour node
	 */
	public final static int NODE_COLOUR = 10;
	/**
	 * A Node type for the animated mesh renderer node
	 */
	public final static int NODE_ANIMATED_MESH = 11;
	/**
	 * A Node type for the standard Android Surface Texture
	 */
	public final static int NODE_SURFACE_TEXTURE = 12;
	/**
	 * A Node type for the projection matrix node
	 */
	public final static int NODE_PROJECTION = 13;
	/**
	 * A Node type for matrix animations
	 */
	public final static int NODE_TRANSFORM_ANIMATED = 14;
	/**
	 * A Node type for culling node
	 */
	public final static int NODE_CULLING = 15;
	/**
	 * A Node type for blending node
	 */
	public final static int NODE_BLENDING = 16;
	/**
	 * A Node type used for transforming light position nodes
	 */
	public final static int NODE_LIGHT_TRANSFORM = 17;
	/**
	 * A collection node for post processing effects
	 */
	public final static int NODE_POST_PROCESS = 18;
	/**
	 * A Node type for post processing node
	 */
	public final static int NODE_POST_FILTER = 19;

	/**
	 * quick reference of the GL version being used
	 */
	public static int glVersion = -1;

	/**
	 * The current scene graph
	 */
	public static SceneGraph currentSceneGraph = null;

	/**
	 * A reference to the GL context, used when running on desktop
	 */
	public static GL glContext = null;

	/**
	 * A helper to grab matrices and process them
	 */
	protected static MatrixGrabber matGrabber = null;

	/**
	 * A freshly rendered frame ID
	 */
	protected static int frameID = 0;

	private static boolean speedTested = false;

	/**
	 * Shared by all nodes; destroySceneGraph sets it back to null.
	 */
	protected static CullingNode cullNode = null;

	/**
	 * denotes that the next rendering node that is not pre - scaled should only render the model using the inverse matrix of the touch coordinate
	 */
	public static boolean viewTouchPassOnly = false;

	private static int idTracker = 0;

	public static int BUFFER_0 = 0;
	public static int BUFFER_1 = 1;
	public static int NUM_BUFFERS = 2;

	/**
	 * Static, so it switches locked traversal on or off for every graph at once.
	 */
	private static boolean treeConcurrentAccess = false;

	/**
	 * An internal system manager for shaders
	 */
	public static ShaderManager shaderManager = null;

	/**
	 * A constant to represent that we are on the android platform
	 */
	public static final int PLATFORM_ANDROID = 1;
	/**
	 * A constant to represent that we are on the desktop platform
	 */
	public static final int PLATFORM_DESKTOP = 2;

	/**
	 * This is -1 until initNode recognises the GL version, and while it is -1 the log methods drop
	 * every message.
	 */
	public static int platform = -1;

	/**
	 * Snapshot of children, rebuilt as a new array on each change; the traversals iterate this
	 * array rather than the LinkedList.
	 */
	protected Object[] childList;

	/**
	 * A container for the children
	 */
	protected LinkedList<Node<?>> children;

	/**
	 * Null for a root and after removeChild.
	 */
	private Node<?> parent;

	protected T object;

	private boolean enabled;

	private boolean functional;

	private int id = 0;

	private ReentrantLock lock = new ReentrantLock();

	private boolean childrenEnabled;

	/**
	 * Kept in step by addChild, addChildPriority and removeChild.
	 */
	private int numChildren = 0;

	/**
	 * This is the loop counter for both traversals, kept as a field rather than a local. A node
	 * must therefore not be traversed by two threads at once, nor appear inside its own subtree,
	 * since the inner traversal would overwrite the outer loop's position.
	 */
	private int i = 0;

	/**
	 * The loop bound is fixed when each traversal starts, so a child added during the loop is not
	 * visited until the next frame.
	 */
	private int childSize = 0;

	/**
	 * The node type variable
	 */
	protected int type;

	/**
	 * a name to identify a node by
	 */
	protected String nodeName = "GenericNode";

	/**
	 * allows a user of the system to create their own nodes and add them to the graph.
	 */
	public Node() {
		initNode();
	}

	/**
	 * creates a node and attaches an object to it
	 * 
	 * @param objectToRender
	 */
	public Node(T objectToRender) {
		initNode();
		object = objectToRender;
	}

	/**
	 * handles initialisation activities, mainly the GL version detection
	 */
	private void initNode() {
		this.enabled = true;
		this.functional = true;
		this.childrenEnabled = true;
		this.children = new LinkedList<Node<?>>();
		this.type = NODE;
		this.childList = new Node[0];

		// One MatrixGrabber is shared by all nodes. destroySceneGraph clears it, and the next node
		// built creates a new one.
		if (matGrabber == null) {
			matGrabber = new MatrixGrabber();
			matGrabber.glVersion = 2;
		}

		// Detection runs only while glVersion is -1, and destroySceneGraph sets it back so the
		// next node detects again. If setDesktopGLContext runs before the first node, this block
		// is skipped; that call has set the platform.
		if (glVersion == -1) {
			glVersion = GLTools.getGLVersion();
			switch (glVersion) {
			case NODE_ANDROID_GLES20:
				Node.logNotification("GLDETECTION", "GL Version ES 2.0 Android");
				platform = PLATFORM_ANDROID;
				break;
			case NODE_DESKTOP_GLES20:
				Node.logNotification("GLDETECTION", "GL Version ES 2.0 Desktop");
				platform = PLATFORM_DESKTOP;
				break;
			case NODE_DESKTOP_GL3:
				Node.logNotification("GLDETECTION", "GL Version 3.0 Desktop");
				platform = PLATFORM_DESKTOP;
				break;
			case NODE_ANDROID_GLES30:
				Node.logNotification("GLDETECTION", "GL Version ES 3.0 Android");
				platform = PLATFORM_ANDROID;
				break;
			// platform stays -1 here, so logNotification and logError print nothing.
			default:
				Node.logNotification("GLDETECTION", "Unknown GL version");
				break;
			}
		}

		// IDs count up from 0 across every node built through this path, and destroySceneGraph
		// does not reset them. setID may later give several nodes the same ID, which findByID
		// allows for.
		this.setID(idTracker++);
	}

	/**
	 * Can be called to set the global desktop GL reference. It isnt needed on android
	 * 
	 * @param mgl
	 *            the gl object to use on desktop
	 */
	public static void setDesktopGLContext(GL mgl) {
		// Setting glVersion here makes initNode keep it instead of detecting, so the platform is
		// set here too.
		Node.glContext = mgl;
		glVersion = GLTools.getGLDesktopVerions(Node.glContext);
		platform = PLATFORM_DESKTOP;
	}

	/**
	 * returns the global desktop GL reference
	 * 
	 * @return the gl object used on desktop
	 */
	public static GL getDesktopGLContext() {
		return Node.glContext;
	}

	/**
	 * this slots a node between this node and its parent. It does nothing to this nodes children
	 * 
	 * @param newParent
	 *            the node to insert as a parent
	 */
	public void insertParent(Node<?> newParent) {
		// Order matters: newParent joins the old parent before this node leaves it. It is appended
		// at the end of the old parent's children, not at this node's former position. A non-null
		// parent is required.
		this.parent.addChild(newParent);

		this.parent.removeChild(this);

		newParent.addChild(this);
	}

	/**
	 * this loops the children of this node, reattaching them to the parent, and then removes itself from the parent
	 */
	public void removeFromGraph() {
		// Each child is appended after this node's siblings and takes the parent as its new
		// parent. A non-null parent is required.
		for (int i = 0; i < this.childList.length; i++) {

			Node<?> currentNode = (Node<?>) this.childList[i];

			parent.addChild(currentNode);

		}
		this.clearChildren();
		this.parent.removeChild(this);
	}

	/**
	 * called from the root node, it traverses the scene graph. This steps through to the end of the graph, then continues forwards
	 * 
	 * @param glCPU
	 *            the matrix tracker object used so far during the render
	 */
	public void traversePreRender(MatrixTrackingCPU glCPU) {
		// A disabled node skips its whole subtree. A non-functional node skips only its own hooks,
		// and its children still run.
		if (this.enabled) {
			if (this.functional) {
				prePass(glCPU);
			}
			if (this.childrenEnabled) {
				try {
					// if another thread has been adding something, the list will be bigger than the array
					if (this.children.size() == this.childList.length) {

						this.childSize = this.childList.length;

						for (this.i = 0; this.i < this.childSize; this.i++) {

							// The array is read again on every pass, not through a local copy. If
							// another thread swaps in a shorter childList mid-loop, the index can
							// run past its end; the catch below logs that, and the remaining
							// children are skipped for this frame.
							Node<?> currentNode = (Node<?>) this.childList[this.i];
							if (treeConcurrentAccess) {
								// tryLock never waits. A child whose lock another thread holds,
								// for instance inside addChild on that child, is skipped with its
								// whole subtree for this frame. The lock is reentrant, so a thread
								// that already holds it still enters.
								if (currentNode.getLock().tryLock()) {
									try {
										currentNode.traversePreRender(glCPU);

									} finally {
										currentNode.getLock().unlock();
									}
								}
							} else {
								currentNode.traversePreRender(glCPU);
							}
						}

					} else {
						// Any size mismatch skips all children for this frame, while this node's
						// prePass and postPass still run.
						Node.logNotification(this.toString(), "Node being modified, will leave and come back later\n");
					}

				} catch (ArrayIndexOutOfBoundsException e) {
					e.printStackTrace();
					Node.logError(this.toString(), "Index of child array was out of bounds! " + this.getParentStack() + "\n");
				}
			}
			if (this.functional) {
				postPass(glCPU);
			}
		}

	}

	private String getParentStack() {
		String ret = this.toString() + "<-";
		if (this.parent != null) {
			ret = ret + this.parent.getParentStack();
		}
		return ret;
	}

	/**
	 * The method called recursively through the graph to perform the render
	 */
	public void traverseRender() {
		if (this.enabled) {
			if (this.functional) {
				preExecution();
			}
			if (this.childrenEnabled) {
				try {
					// Unlike traversePreRender, a size mismatch here skips the children without
					// logging anything.
					if (this.children.size() == this.childList.length) {

						this.childSize = this.childList.length;

						for (this.i = 0; this.i < this.childSize; this.i++) {

							Node<?> currentNode = (Node<?>) this.childList[this.i];
							if (treeConcurrentAccess) {
								if (currentNode.getLock().tryLock()) {
									try {
										currentNode.traverseRender();

									} finally {
										currentNode.getLock().unlock();
									}
								}
							} else {
								currentNode.traverseRender();
							}

						}
					}

				} catch (Exception e) {
					e.printStackTrace();
					Node.logError(this.toString(), "Index of child array was out of bounds! " + this.getParentStack() + "\n");
				}

			}
			if (this.functional) {
				postExecution();
			}
		}

	}

	private void checkGLError() {
		// Check for errors.
		int error;
		// Loops because several error flags can be pending; each call returns and clears one.
		while ((error = GLES10.glGetError()) != GLES10.GL_NO_ERROR) {
			Log.e("Node" + type, "glError :" + error + " on " + this.toString());
		}
	}

	/**
	 * the code placed in here executes prior to the getChildren of this node. It has access to the opengl matrix stack
	 */
	public void prePass(MatrixTrackingCPU glCPU) {
	}

	/**
	 * the code placed in here executes after all the getChildren of this node. It has access to the opengl matrix stack
	 */
	public void postPass(MatrixTrackingCPU glCPU) {
	}

	/**
	 * the code placed in here executes prior to the getChildren of this node. It does not have access to the matrix stack
	 */
	public void preExecution() {
	}

	/**
	 * the code placed in here executes after all the getChildren of this node. It does not have access to the matrix stack
	 */
	public void postExecution() {
	}

	/**
	 * loops through all the nodes, looking for nodes with the requested ID. returns a list of all the nodes with that ID
	 * 
	 * @param ID
	 *            the ID to search for
	 * @return a list of all the nodes with the requested ID
	 */
	public ArrayList<Node<?>> findByID(int ID) {

		ArrayList<Node<?>> foundNodes = new ArrayList<Node<?>>();

		if (this.id == ID) {
			// Found it!
			foundNodes.add(this);
		}
		// Walks the live children list depth first, checking this node before its children. It
		// must not run while another thread changes the tree.
		for (Node<?> currentChild : this.children) {

			foundNodes.addAll(currentChild.findByID(ID));

		}
		return foundNodes;
	}

	/**
	 * loops through all the nodes, looking for nodes with the requested ID and of the requested type. returns a list of all the nodes with that ID and type
	 * 
	 * @param ID
	 *            the ID to search for
	 * @param type
	 *            the type of the node
	 * @return a list of all the nodes with the requested ID and type
	 */
	public ArrayList<Node<?>> findByIDAndType(int ID, int type) {

		ArrayList<Node<?>> foundNodes = new ArrayList<Node<?>>();

		if (this.id == ID) {
			if (this.type == type) {
				// Found it!
				foundNodes.add(this);
			}
		}
		for (Node<?> currentChild : this.children) {

			foundNodes.addAll(currentChild.findByIDAndType(ID, type));

		}
		return foundNodes;
	}

	/**
	 * Adds another node as a child to this one. This node is returned, allowing chaining of addChild() calls
	 * 
	 * @param child
	 *            the child to add to this node
	 * @return itself
	 */
	public Node<?> addChild(Node<?> child) {
		ReentrantLock childLock = this.getLock();
		// Only this node's lock is taken. When concurrentSafety is on, a parent traversing this
		// node with tryLock skips it while the add is in progress.
		childLock.lock();
		try {
			this.children.add(child);
			child.setParent(this);

			// childList is replaced with a fresh array, never written in place, so an array obtained
			// earlier from getChildList keeps its old contents.
			this.childList = this.children.toArray();

			this.numChildren++;
		} finally {
			childLock.unlock();
		}

		return this;
	}

	/**
	 * removes the specified object from the child list
	 * 
	 * @param child
	 *            the child object to remove
	 */
	public void removeChild(Node<?> child) {
		ReentrantLock childLock = this.getLock();
		childLock.lock();
		try {
			this.children.remove(child);
			child.setParent(null);

			this.childList = this.children.toArray();
			this.numChildren--;
		} finally {
			childLock.unlock();
		}
	}

	/**
	 * adds to the very front of the child list
	 * 
	 * @param child
	 *            the node to add as a child
	 */
	public void addChildPriority(Node<?> child) {
		// The new child is traversed before every existing child.
		ReentrantLock childLock = this.getLock();
		childLock.lock();
		try {
			this.children.addFirst(child);
			child.setParent(this);

			this.childList = this.children.toArray();
			this.numChildren++;
		} finally {
			childLock.unlock();
		}
	}

	/**
	 * returns a reference to the children list
	 * 
	 * @return this nodes children list
	 */
	public LinkedList<Node<?>> getChildren() {
		return this.children;
	}

	/**
	 * returns an array of objects for a lock free children in order to prevent reading beyond array error
	 * 
	 * @return an array, a copy of the children list as at the time the copy was created
	 */
	public Object[] getChildList() {
		// The shared array itself is returned, so callers must not write into it.
		return this.childList;
	}

	/**
	 * sets the parent for this node
	 * 
	 * @param parent
	 *            the desired incoming parent
	 */
	public void setParent(Node<?> parent) {
		this.parent = parent;
	}

	/**
	 * gets an in memory reference to the current parent for this node
	 * 
	 * @return a pointer to the current parent
	 */
	public Node<?> getParent() {
		return this.parent;
	}

	/**
	 * returns the type of this node
	 * 
	 * @return the type of this node
	 */
	public int getNodeType() {
		return this.type;
	}

	/**
	 * disables rendering for this node and children
	 */
	public void deactivate() {
		this.enabled = false;
	}

	/**
	 * enables rendering for this node and children
	 */
	public void activate() {
		this.enabled = true;
	}

	/**
	 * enables functionality the prepass and postpass methods for this node
	 */
	public void activateFunctionality() {
		this.functional = true;
	}

	/**
	 * prevents both pre and postpass methods from running, fast way of not executing the nodes functionality
	 */
	public void deactivateFunctionality() {
		this.functional = false;
	}

	/**
	 * prevents getChildren of this node from executing, but allows the rest of this node to render
	 */
	public void disableChildren() {
		this.childrenEnabled = false;
	}

	/**
	 * enable execution for the getChildren of this node
	 */
	public void enableChildren() {
		this.childrenEnabled = true;
	}

	protected void setChildState(boolean state) {
		this.childrenEnabled = state;
	}

	protected void setNodeState(boolean state) {
		this.enabled = state;
	}

	protected void setFunctionalityState(boolean state) {
		this.functional = state;
	}

	/**
	 * sets an integer representing the ID of this node. An ID is capable of linking multiple nodes in the graph logically
	 * 
	 * @param ID
	 *            the ID to set for this node
	 */
	public void setID(int ID) {
		this.id = ID;
	}

	/**
	 * gets the ID of this node
	 * 
	 */
	public int getID() {
		return this.id;

	}

	/**
	 * returns a reference to the lock for this node
	 * 
	 */
	public ReentrantLock getLock() {
		return this.lock;
	}

	/**
	 * dumps the scene graph into a string format as a dependency graph representation
	 * 
	 */
	public String dumpGraphDOT() {
		// Only node and edge statements are emitted, with no enclosing digraph block, so the
		// caller has to wrap them. Node identifiers come from toString.
		String retValue = this.prefixStringDOT();

		for (Node<?> aChildren : this.getChildren()) {

			retValue = retValue.concat(aChildren.dumpGraphDOT());
		}
		retValue = retValue.concat(this.suffixStringDOT());

		return retValue;
	}

	/**
	 * 
	 * The prefix is generated before the children
	 * @return a string to prefix the children for the nodes
	 */
	protected String prefixStringDOT() {
		// For node 3 this gives "GenericNode3 [shape=box]\n".
		return this.toString() + " [shape=box]" + "\n";
	}

	/**
	 * 
	 * The suffix is generated after the children
	 * It includes the edges from this node to each of its children
	 * @return a string to suffix the children for the nodes
	 */
	protected String suffixStringDOT() {

		String returnValue = "";
		for (Node<?> aChildren : this.getChildren()) {
			// For node 3 with child 4 this adds "GenericNode3 -> GenericNode4;\n".
			returnValue = returnValue
					.concat(this.toString()+ " -> " + aChildren.toString() + ";\n");
		}
		return returnValue;
	}

	/**
	 * gets a list of all the nodes of a requested type and returns them in a list
	 * 
	 * @param nodeType
	 *            the node type to look for
	 * @return a list of all nodes of that type
	 */
	public ArrayList<Node<?>> getNodesOfType(int nodeType) {
		ArrayList<Node<?>> collectedNodes = new ArrayList<Node<?>>();
		// This node itself is never included, only its descendants, listed parent before child.
		for (Node<?> aChildren : this.children) {

			if (aChildren.getNodeType() == nodeType) {
				collectedNodes.add(aChildren);
			}
			collectedNodes.addAll(aChildren.getNodesOfType(nodeType));
		}
		return collectedNodes;
	}

	/**
	 * calls destroyTree on all the getChildren of this node before destroying them. once the method returns, its safe to loose the root pointer
	 */
	public void destroyTree() {
		// Descendants are emptied bottom-up, each losing its parent link, before this node clears
		// its own list.
		for (Node<?> aChildren : this.children) {
			if (aChildren != null) {
				aChildren.destroyTree();
			}
			aChildren.setParent(null);
		}

		this.clearChildren();
	}

	/**
	 * removes all child references from this node.
	 */
	public void clearChildren() {
		// Only this list and its array are emptied.
		this.children.clear();
		this.childList = this.children.toArray();
	}

	/**
	 * clears the static references built up by the scene graph
	 */
	public static void destroySceneGraph() {
		// platform, glContext, currentSceneGraph and the ID counter keep their values.
		shaderManager = null;
		cullNode = null;
		glVersion = -1;
		matGrabber = null;
	}

	/**
	 * returns the state of this node, active or inactive
	 * 
	 * @return a boolean denoting the state of this node. true means active, false means inactive
	 */
	public boolean isEnabled() {
		return this.enabled;
	}

	/**
	 * returns the state of the functionality, including prepass and postpass methods
	 * 
	 * @return true if the items functionality methods will run, false if they will not
	 */
	public boolean isFunctional() {
		return this.functional;
	}

	/**
	 * returns the state of the children for this node
	 * 
	 * @return true if the getChildren of this node are running, false if they are disabled
	 */
	public boolean childrenAreEnabled() {
		return this.childrenEnabled;
	}

	/**
	 * returns an object being held by this node which can be cast and returned
	 * 
	 * @return the object the node is holding
	 */
	public T getObject() {
		return this.object;
	}

	/**
	 * Use this to check for opengl errors while debugging
	 * 
	 * @return true if any error was reported
	 */
	public static boolean checkGLErrors() {
		boolean hadAnError = false;

		// Each glGetError call returns and clears one error flag, so each case loops until
		// GL_NO_ERROR. An unrecognised glVersion checks nothing and returns false.
		switch (glVersion) {
		case NODE_ANDROID_GLES20:
			int errorES2 = GLES20.glGetError();
			while (errorES2 != GLES20.GL_NO_ERROR) {
				String errorMessage = "" + errorES2;
				switch (errorES2) {
				case GLES20.GL_INVALID_ENUM:
					errorMessage = "GL_INVALID_ENUM";
					break;
				case GLES20.GL_INVALID_VALUE:
					errorMessage = "GL_INVALID_VALUE";
					break;
				case GLES20.GL_INVALID_OPERATION:
					errorMessage = "GL_INVALID_OPERATION";
					break;
				case GLES20.GL_OUT_OF_MEMORY:
					errorMessage = "GL_OUT_OF_MEMORY";
					break;
				}
				Log.e("Node GL error", "GL ERROR NUM: " + errorMessage);
				errorES2 = GLES20.glGetError();
				hadAnError = true;
			}
			break;

		case NODE_DESKTOP_GLES20:
			// The desktop cases need setDesktopGLContext first. They compare against GLES20
			// constants, whose error codes have the same values in desktop OpenGL.
			int error = ((GL2ES2) Node.glContext).glGetError();

			while (error != GLES20.GL_NO_ERROR) {
				String errorMessage = "" + error;
				switch (error) {
				case GLES20.GL_INVALID_ENUM:
					errorMessage = "GL_INVALID_ENUM";
					break;
				case GLES20.GL_INVALID_VALUE:
					errorMessage = "GL_INVALID_VALUE";
					break;
				case GLES20.GL_INVALID_OPERATION:
					errorMessage = "GL_INVALID_OPERATION";
					break;
				case GLES20.GL_OUT_OF_MEMORY:
					errorMessage = "GL_OUT_OF_MEMORY";
					break;
				}
				System.out.println("Node GL error:GL ERROR NUM: " + errorMessage);
				error = ((GL2ES2) Node.glContext).glGetError();
				hadAnError = true;
			}
			break;

		case NODE_DESKTOP_GL3:
			int errorGL3 = ((GL3) Node.glContext).glGetError();

			while (errorGL3 != GLES20.GL_NO_ERROR) {
				String errorMessage = "" + errorGL3;
				switch (errorGL3) {
				case GLES20.GL_INVALID_ENUM:
					errorMessage = "GL_INVALID_ENUM";
					break;
				case GLES20.GL_INVALID_VALUE:
					errorMessage = "GL_INVALID_VALUE";
					break;
				case GLES20.GL_INVALID_OPERATION:
					errorMessage = "GL_INVALID_OPERATION";
					break;
				case GLES20.GL_OUT_OF_MEMORY:
					errorMessage = "GL_OUT_OF_MEMORY";
					break;
				}
				System.out.println("Node GL error:GL ERROR NUM: " + errorMessage);
				errorGL3 = ((GL3) Node.glContext).glGetError();
				hadAnError = true;
			}
			break;

		case NODE_ANDROID_GLES30:
			int errorGLES30 = GLES30.glGetError();

			while (errorGLES30 != GLES30.GL_NO_ERROR) {
				String errorMessage = "" + errorGLES30;
				switch (errorGLES30) {
				case GLES30.GL_INVALID_ENUM:
					errorMessage = "GL_INVALID_ENUM";
					break;
				case GLES30.GL_INVALID_VALUE:
					errorMessage = "GL_INVALID_VALUE";
					break;
				case GLES30.GL_INVALID_OPERATION:
					errorMessage = "GL_INVALID_OPERATION";
					break;
				case GLES30.GL_OUT_OF_MEMORY:
					errorMessage = "GL_OUT_OF_MEMORY";
					break;
				}
				System.out.println("Node GL error:GL ERROR NUM: " + errorMessage);
				errorGLES30 = GLES30.glGetError();
				hadAnError = true;
			}
			break;

		}

		return hadAnError;
	}

	/**
	 * sets an externally defined shader manager
	 * 
	 * @param sManager
	 *            the shader manager that is currently being used
	 */
	public static void setShaderManager(ShaderManager sManager) {
		shaderManager = sManager;
	}

	/**
	 * returns the current shader manager being used
	 * 
	 * @return the currently active shader manager
	 */
	public static ShaderManager getShaderManager() {
		return shaderManager;
	}

	/**
	 * enable or disable concurrent access to the scene graph. When enabled, children are only traversed if their lock can be acquired
	 * 
	 * @param status
	 *            true to traverse children under their locks
	 */
	public static void concurrentSafety(boolean status) {
		treeConcurrentAccess = status;
	}

	/**
	 * logs an integrated tag/message to the correct android log. This can also be used on desktop
	 * 
	 * @param tag
	 *            the tag to log against
	 * @param message
	 *            the message to log against. a newline with be appended to the end
	 */
	public static void logNotification(String tag, String message) {
		String messageFinal = message;

		// A newline is added only when missing, so "done" and "done\n" print the same.
		if (!message.endsWith("\n")) {
			messageFinal = messageFinal + "\n";
		}
		switch (Node.platform) {
		case PLATFORM_ANDROID:
			Log.i(tag, messageFinal);
			break;
		case PLATFORM_DESKTOP:
			System.out.print(tag + ": " + messageFinal);
			break;
		}
	}

	/**
	 * logs an integrated tag/message to the correct android log. This can also be used on desktop
	 * 
	 * @param tag
	 *            the tag to log against
	 * @param message
	 *            the message to log against. a newline with be appended to the end
	 */
	public static void logError(String tag, String message) {
		String messageFinal = message;

		if (!message.endsWith("\n")) {
			messageFinal = messageFinal + "\n";
		}
		switch (Node.platform) {
		case PLATFORM_ANDROID:
			Log.e(tag, messageFinal);
			break;
		case PLATFORM_DESKTOP:
			System.err.print(tag + ": " + messageFinal);
			break;
		}
	}

	public String toString() {
		// nodeName plus ID, for example GenericNode7. The DOT output and the log tags depend on
		// it.
		return nodeName + this.getID();
	}

}
