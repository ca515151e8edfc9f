/*
 * Builds and drives a render tree, a touch-picking tree and a LOD transform tree, and moves loaded
 * geometry and lights into them each frame. Callers queue scenes, LODs and removals from any
 * point, and render() applies those queues through updateNodeTrees() before rendering the tree
 * returned by the pre-render thread. Scene data is loaded on a one-thread executor whose finished
 * LODs are picked up by polling on later frames, so geometry appears a frame or more after it is
 * queued. The constructors always run init() and then initNodeTree(), and that order matters: the
 * second fills the arrays the first allocates. Each node array holds one entry per pass, and
 * several methods address index 0 directly.
 */
package com.selrifen.androidar.data.representation;

import android.util.Log;

import com.selrifen.androidar.data.SceneData;
import com.selrifen.androidar.data.representation.animation.AnimationTimer;
import com.selrifen.androidar.data.representation.cameras.Camera;
import com.selrifen.androidar.data.representation.graph.BlendingNode;
import com.selrifen.androidar.data.representation.graph.CameraNode;
import com.selrifen.androidar.data.representation.graph.ClearBufferNode;
import com.selrifen.androidar.data.representation.graph.CullingNode;
import com.selrifen.androidar.data.representation.graph.DeferredEmissivePassNode;
import com.selrifen.androidar.data.representation.graph.DeferredLightDirectionalNode;
import com.selrifen.androidar.data.representation.graph.DeferredLightPointNode;
import com.selrifen.androidar.data.representation.graph.DeferredLightSpotNode;
import com.selrifen.androidar.data.representation.graph.DeferredLightTransformNode;
import com.selrifen.androidar.data.representation.graph.DeferredRenderPassNode;
import com.selrifen.androidar.data.representation.graph.LODNode;
import com.selrifen.androidar.data.representation.graph.LODTransformNode;
import com.selrifen.androidar.data.representation.graph.LightNode;
import com.selrifen.androidar.data.representation.graph.LightTransformNode;
import com.selrifen.androidar.data.representation.graph.ModelViewNode;
import com.selrifen.androidar.data.representation.graph.Node;
import com.selrifen.androidar.data.representation.graph.NormalRenderPassNode;
import com.selrifen.androidar.data.representation.graph.NullCameraNode;
import com.selrifen.androidar.data.representation.graph.ProjectionNode;
import com.selrifen.androidar.data.representation.graph.RootNode;
import com.selrifen.androidar.data.representation.graph.ScissorNode;
import com.selrifen.androidar.data.representation.graph.ShadowPassDirectionalNode;
import com.selrifen.androidar.data.representation.graph.ShadowPassNode;
import com.selrifen.androidar.data.representation.graph.ShadowPassSpotNode;
import com.selrifen.androidar.data.representation.graph.TouchRenderPassNode;
import com.selrifen.androidar.data.representation.graph.TouchRenderPassNodeNothing;
import com.selrifen.androidar.data.representation.graph.TransparencyRenderPassNode;
import com.selrifen.androidar.data.representation.graph.post.PostBloom;
import com.selrifen.androidar.data.representation.graph.post.PostColourCopy;
import com.selrifen.androidar.data.representation.graph.post.PostProcessingNode;
import com.selrifen.androidar.data.representation.loader.LoaderCache;
import com.selrifen.androidar.data.representation.loader.LoadingThread;
import com.selrifen.androidar.data.representation.matrix.MatrixTrackingCPU;
import com.selrifen.androidar.data.representation.model.ColourRGBA;
import com.selrifen.androidar.data.representation.model.LOD;
import com.selrifen.androidar.data.representation.model.Light;
import com.selrifen.androidar.data.representation.model.LightDirectional;
import com.selrifen.androidar.data.representation.model.LightSpot;
import com.selrifen.androidar.data.representation.model.Material;
import com.selrifen.androidar.data.representation.model.Transform;
import com.selrifen.androidar.data.representation.ray.PickingRay;
import com.selrifen.androidar.data.representation.resources.LoadingIndicator;
import com.selrifen.androidar.data.representation.resources.shaders.GL3.DeferredLightPoint;
import com.selrifen.androidar.data.representation.resources.shaders.GLES20.UnlitTexture;
import com.selrifen.androidar.data.representation.shader.ShaderManager;
import com.selrifen.androidar.data.representation.vector.Vector2f;
import com.selrifen.androidar.data.representation.vector.Vector2i;
import com.selrifen.androidar.data.representation.vector.Vector3f;
import com.selrifen.androidar.data.representation.vector.Vector4f;
import com.selrifen.androidar.utils.Pair;
import com.selrifen.androidar.utils.RayTraceTools;
import com.selrifen.androidar.viewcomponents.helpers.QuadGLHelperComponent;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.locks.ReentrantLock;

import javax.microedition.khronos.opengles.GL10;

public class SceneGraph extends SceneGraphOperations {

	/**
	 * Size of every per-pass node array; the loops run once and many methods use index 0 directly.
	 */
	private static final int NUM_PASSES = 1;

	/**
	 * With one loading thread, scene loads run one after another, and completed results reach
	 * updateNodeTrees in the order they finish.
	 */
	private static final int numberOfLoadingThreads = 1;
	
	private CameraNode[] cameras;
	private LightNode[] lNode;
	private LightNode[] trlNode;
	private ModelViewNode[] mvNode;
	private RootNode[] root;

	private ModelViewNode[] backMVNode;
	private ProjectionNode[] backNode;
	private BlendingNode[] defBNode;
	private DeferredRenderPassNode[] defNode;
	private BlendingNode[] defPBNode;
	private BlendingNode[] defSSENode;
	private BlendingNode[] hudBlendNode;
	private ModelViewNode[] hudMVNode;
	private ProjectionNode[] hudNode;
	private ModelViewNode[] lodTransformIdentity;
	private RootNode[] lodTransformRoot;
	private NormalRenderPassNode[] nPass;
	private TouchRenderPassNodeNothing[] nothingTouch;
	private PostProcessingNode[] postProNode;
	private ProjectionNode[] prNode;
	private RootNode renderBuffer;
	private RootNode renderLODTransformTree;
	/**
	 * Not filled anywhere in this class.
	 */
	private ArrayList<Node<?>> sceneNodes;
	/**
	 * Per pass, the shadow pass nodes created by addLight. addLODNode attaches each new
	 * shadow-casting LOD to every entry here.
	 */
	private ArrayList<Node<?>>[] shadowRoots;
	private CullingNode[] srcNode;
	private TransparencyRenderPassNode[] trNode;
	private boolean treeInitialised;

	//touch
	private MatrixTrackingCPU touchGLCPU;
	private ModelViewNode[] touchHudModelVNode;
	private ProjectionNode[] touchHudProjNode;
	private TouchRenderPassNode[] touchHudTouchNode;
	private RootNode[] touchRoot;
	private CameraNode[] touchWorldCameraNode;
	private CullingNode[] touchWorldCullingNode;
	private ModelViewNode[] touchWorldModelVNode;
	private TouchRenderPassNode[] touchWorldNode;
	private ProjectionNode[] touchWorldProjNode;

	/**
	 * Completion service over loadingThreadPool. addSceneToNodeTree submits to it and
	 * updateNodeTrees polls it without blocking.
	 */
	private CompletionService<LOD> pool;
	private ExecutorService loadingThreadPool;

	/**
	 * Array snapshot of lods, rebuilt after every add and remove. addLight iterates it to attach
	 * existing LODs to new shadow passes.
	 */
	private Object[] lodsList;
	/**
	 * Each loaded LOD paired with the per-pass transform nodes that addLODNode returned for it.
	 */
	private ArrayList<Pair<LOD, LODTransformNode[]>> lods;
	private LoaderCache loaderCache;
	private AnimationTimer animTimer;
	private ArrayList<SceneData> scenes;
	private ArrayList<Light> lights;
	/**
	 * Guarded by queuedLodsLock, because queueLodForNodeTree may be called while updateNodeTrees
	 * drains it.
	 */
	private LinkedList<LOD> queuedLods;
	private LinkedList<SceneData> queuedScenes;
	private LinkedList<LOD> queuedLodsRemove;
	private LinkedList<SceneData> queuedScenesRemove;
	
	/**
	 * Number of debug frames counted between scene DOT dumps. render() writes the files once
	 * debugTimer reaches this value.
	 */
	public int GEN_GRAPH_INTERVAL = 1000;

	private int currentlyRendering = 0;
	private int debugTimer = 0;
	private int overrideFrameBuffer = -1;

	private ReentrantLock queuedLodsLock = new ReentrantLock();
	private boolean treeUpdateRequired = false;
	/**
	 * Set by touch(Touch) when neither the HUD nor the world pass consumed a touch. render()
	 * clears it after traversing the touch tree once.
	 */
	private boolean touched = false;
	private boolean geometryLoaded = false;
	private boolean generateSceneGraphFile = true;

	private CompletionService<Node<?>> graphPool;
	private ExecutorService graphThreadService;

	/**
	 * Sizes the thread pool behind graphPool.
	 */
	private int numFramesToRenderAhead = 1;
	
	/**
	 * Instance counter shared by the loops in init, addLODNode, setClearColour, useFovAspectRatio,
	 * setFov and setNearFar.
	 */
	private int i = 0;

	/**
	 * Cleared by addLODNode while it changes the tree; render() does nothing while this is false.
	 */
	private boolean rendering = true;

	private int shadowMapWidth = 1024;
	private int shadowMapHeight = 1024;

	/**
	 * Starts true, so the first render() call sets every projection and resolution from
	 * options.width and options.height.
	 */
	private boolean screenSizeUpdateRequired = true;
	
	ColourRGBA backgroundColour = new ColourRGBA(0, 0, 0, 0);

	DeferredLightPoint lightShader = new DeferredLightPoint();
	
	private Transform screenRotation;
	private Touch touch = new Touch(0,0);

	private boolean useFovAspectRatio = true;

	private Camera camera;
	private String pathToModels;
	
	//Thread related vars
	private PreRenderThread preRenderThread;
	
	/**
	 * Returns the options object that the constructors assign to the inherited options field.
	 */
	public SceneGraphOptions getOptions() {
		return options;
	}

	/**
	 * Allocates the executors, queues, caches and empty one-slot node arrays. The nodes themselves
	 * are created later in initNodeTree. destroySceneGraph also calls this to reset state.
	 */
	@SuppressWarnings("unchecked")
	private void init() {
		loadingThreadPool = Executors.newFixedThreadPool(numberOfLoadingThreads);
		pool = new ExecutorCompletionService<LOD>(loadingThreadPool);

		graphThreadService = Executors.newFixedThreadPool(numFramesToRenderAhead);
		graphPool = new ExecutorCompletionService<Node<?>>(graphThreadService);

		scenes = new ArrayList<SceneData>();

		//Node setup
		Node.currentSceneGraph = this;

		//touch
		touchGLCPU = new MatrixTrackingCPU();

		touchRoot = new RootNode[1];
		touchHudTouchNode = new TouchRenderPassNode[1];
		touchHudModelVNode = new ModelViewNode[1];
		touchHudProjNode = new ProjectionNode[1];

		touchWorldNode = new TouchRenderPassNode[1];
		touchWorldCullingNode = new CullingNode[1];
		touchWorldModelVNode = new ModelViewNode[1];
		touchWorldProjNode = new ProjectionNode[1];
		touchWorldCameraNode = new CameraNode[1];

		nothingTouch = new TouchRenderPassNodeNothing[1];

		// Touch nodes are built here, not in initNodeTree, because they share the scenes list
		// created just above.
		for(i = 0; i < NUM_PASSES; i++){
			touchWorldNode[i] = new TouchRenderPassNode(scenes, TouchEvent.EVENT_TYPE.WORLD_PICK);
			touchHudTouchNode[i] = new TouchRenderPassNode(scenes, TouchEvent.EVENT_TYPE.HUD_PICK);
			nothingTouch[i] = new TouchRenderPassNodeNothing(scenes, TouchEvent.EVENT_TYPE.NOTHING_PICK);
		}

		mvNode = new ModelViewNode[1];
		cameras = new CameraNode[1];
		trNode = new TransparencyRenderPassNode[1];
		nPass = new NormalRenderPassNode[1];
		prNode = new ProjectionNode[1];
		hudNode = new ProjectionNode[1];
		hudMVNode = new ModelViewNode[1];
		hudBlendNode = new BlendingNode[1];
		backNode = new ProjectionNode[1];
		backMVNode = new ModelViewNode[1];
		defSSENode = new BlendingNode[1];
		defBNode = new BlendingNode[1];
		defPBNode = new BlendingNode[1];
		defNode = new  DeferredRenderPassNode[1];
		root = new RootNode[1];
		postProNode = new PostProcessingNode[1];
		trlNode = new LightNode[1];
		lNode = new LightNode[1];
		srcNode = new CullingNode[1];
		lodTransformRoot = new RootNode[1];
		lodTransformIdentity = new ModelViewNode[1];
		shadowRoots = new ArrayList[1];

		lods = new ArrayList<Pair<LOD,LODTransformNode[]>>();
		// Starts as an empty snapshot, so addLight has nothing to iterate before the first LOD is
		// added.
		lodsList = lods.toArray();
		queuedLods = new LinkedList<LOD>();
		queuedScenes  = new LinkedList<SceneData>();

		queuedLodsRemove = new LinkedList<LOD>();
		queuedScenesRemove = new LinkedList<SceneData>();

		loaderCache = new LoaderCache();
		lights = new ArrayList<Light>();

		treeInitialised = false;

		animTimer = new AnimationTimer();
		//Grab a singleton shader manager.
		if(Node.getShaderManager() == null)
			Node.setShaderManager(new ShaderManager());
	}

	/**
	 * Takes camera, model path and flags from the options object and keeps that object as the
	 * graph's options.
	 */
	@SuppressWarnings("unchecked")
	public SceneGraph(SceneGraphOptions options) {
		super();

		camera = options.camera;
		pathToModels = options.pathToModels;
		boolean useDeferredRendering = options.useDeferredRendering;
		this.options  = options;
		init();
		initNodeTree();
	}

	public SceneGraph(String pathToModels, Camera camera) {
		super();
		this.camera = camera;
		this.pathToModels = pathToModels;
		this.options = new SceneGraphOptions();
		init();
		initNodeTree();
	}

	/**
	 * Turning on deferred rendering here also turns on shadows. The other constructors leave
	 * useShadows at whatever the options hold.
	 */
	public SceneGraph(String pathToModels, Camera camera, boolean useDeferredRendering) {
		super();
		this.options = new SceneGraphOptions();
		
		this.options.useDeferredRendering = useDeferredRendering;
		if(this.options.useDeferredRendering){
			this.options.useShadows  = true;
		}
		this.camera = camera;
		this.pathToModels = pathToModels;
		init();
		initNodeTree();
	}

	/**
	 * Renders one frame. It does nothing while addLODNode has rendering cleared.
	 */
	public void render(){
		if(rendering){
			// Projection and resolution updates happen here, on the render call, so updateViewSize
			// only has to set the flag and can run outside rendering.
			if(screenSizeUpdateRequired){
				prNode[0].updateProjectionMatrix(options.width, options.height);
				hudNode[0].updateProjectionMatrix(options.width, options.height);
				backNode[0].updateProjectionMatrix(options.width, options.height);
				if(options.useDeferredRendering)
					defNode[0].updateResolution(options.width, options.height);
				if(options.usePostProcessing)
					postProNode[0].updateResolution();
				touchHudProjNode[0].updateProjectionMatrix(options.width, options.height);
				touchWorldProjNode[0].updateProjectionMatrix(options.width, options.height);
				screenSizeUpdateRequired = false;
			}

			// The touch tree is traversed on the frame after touch(Touch) sets the flag, so the
			// nothing pass reports the touch one frame late.
			if(touched){
				touched = false;
				touchRoot[0].traversePreRender(touchGLCPU);
				touchRoot[0].traverseRender();
			}

			// Any exception from updating, pre-rendering or rendering is printed and swallowed, so
			// a failed frame does not stop later frames.
			try {

				//Debug
				if(options.debug){
					// With the default of 1000, the counter climbs from 0 to 1000 over the first
					// 1000 debug frames. The 1001st frame writes the files and resets it to 0.
					if(debugTimer >= GEN_GRAPH_INTERVAL){
						this.generateSceneDotFile();
						debugTimer = 0;
					} else {
						debugTimer++;
					}
				}

				// Queued changes are applied before the pre-render call, so LODs added in this
				// call can be drawn in the same frame.
				updateNodeTrees();
				// call() is invoked directly on the render thread, and its returned root is the
				// tree rendered next.
				Node<?> bufferRoot = preRenderThread.call();
				bufferRoot.traverseRender();
				
				if(LODNode.ocTree != null)
					LODNode.ocTree.resetObjects();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Creates one node of each kind per pass, wires them in setupBaseNodes and then starts the
	 * pre-render helper. renderBuffer and renderLODTransformTree are only set by setupBaseNodes,
	 * so the PreRenderThread must be created after that loop.
	 */
	@SuppressWarnings("unchecked")
	public void initNodeTree(){
		screenRotation = new Transform();
		for(int i = 0; i < NUM_PASSES; i++){
			root[i] = new RootNode();
			nPass[i] = new NormalRenderPassNode();
			nPass[i].setClearColour(backgroundColour);


			defNode[i] = new DeferredRenderPassNode(options.width, options.height);
			trNode[i] = new TransparencyRenderPassNode();

			lNode[i] = new LightNode(null);
			trlNode[i] = new LightNode(null);
			mvNode[i] = new ModelViewNode();
			// Projection nodes read useFovAspectRatio at creation, so a value set earlier through
			// useFovAspectRatio carries over into new nodes.
			prNode[i] = new ProjectionNode(camera);
			prNode[i].useFovAspectRatio(useFovAspectRatio);
			hudNode[i] = new ProjectionNode(camera);
			hudNode[i].useFovAspectRatio(useFovAspectRatio);
			hudNode[i].setOrtho();
			hudMVNode[i] = new ModelViewNode();


			if(options.useDeferredRendering)
				hudBlendNode[i] = new BlendingNode(new Vector2i(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA));
			else
				hudBlendNode[i] = new BlendingNode(new Vector2i(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA));

			backNode[i] = new ProjectionNode(camera);
			backNode[i].useFovAspectRatio(useFovAspectRatio);
			backNode[i].setOrtho();
			backMVNode[i] = new ModelViewNode();

			cameras[i] = new CameraNode(camera);

			shadowRoots[i] = new ArrayList<Node<?>>();

			defBNode[i] = new BlendingNode(new Vector2i(GL10.GL_ONE, GL10.GL_ONE));
			defPBNode[i] = new BlendingNode(new Vector2i(GL10.GL_ONE, GL10.GL_ONE));
			defSSENode[i] = new BlendingNode(new Vector2i(GL10.GL_ONE, GL10.GL_ONE));

			// Inherited counter; setupBaseNodes adds one for each culling node it creates.
			cullingCounter = i;
			postProNode[i] = new PostProcessingNode(options);

			touchRoot[i] = new RootNode();
			touchHudModelVNode[i] = new ModelViewNode();
			touchHudProjNode[i] = new ProjectionNode(camera);
			touchHudProjNode[i].useFovAspectRatio(useFovAspectRatio);
			touchHudProjNode[i].setOrtho();

			touchWorldCameraNode[i] = new CameraNode(camera);
			touchWorldCullingNode[i] = new CullingNode();
			touchWorldProjNode[i] = new ProjectionNode(camera);
			touchWorldProjNode[i].useFovAspectRatio(useFovAspectRatio);
			touchWorldModelVNode[i] = new ModelViewNode();

			lodTransformRoot[i] = new RootNode();
			lodTransformIdentity[i] = new ModelViewNode();

		}

		for(int i = 0; i < NUM_PASSES; i++){
			setupBaseNodes(i);
		}

		treeInitialised = true;

		preRenderThread = new PreRenderThread("PreRenderThread", animTimer, renderBuffer, renderLODTransformTree);

		// Shows four deferred buffer textures as HUD quads 0.25 wide, centred at x = -0.375,
		// -0.125, 0.125 and 0.375, which makes them sit side by side along y = -0.375. They go
		// through the LOD queue, so they appear after the first updateNodeTrees.
		if(options.debugMRT)
		{
			Material diffQuadMat = new Material("MRT_DEBUG_MAT_DIFF");
			diffQuadMat.setDiffuseColour(new Vector4f(1f,1f,1f,1f));
			diffQuadMat.setOverrideProgram(new UnlitTexture());
			// Texture indices 0, 1, 3 and 2 are taken from the deferred pass, and its textures
			// must exist when initNodeTree runs.
			diffQuadMat.setTexture(defNode[0].getTexture(0));


			Material normQuadMat = new Material("MRT_DEBUG_MAT_NORM");
			normQuadMat.setDiffuseColour(new Vector4f(1f,1f,1f,1f));
			normQuadMat.setOverrideProgram(new UnlitTexture());
			normQuadMat.setTexture(defNode[0].getTexture(1));

			Material depthQuadMat = new Material("MRT_DEBUG_MAT_DEPTH");
			depthQuadMat.setDiffuseColour(new Vector4f(1f,1f,1f,1f));
			depthQuadMat.setOverrideProgram(new UnlitTexture());
			depthQuadMat.setTexture(defNode[0].getTexture(3));

			Material posQuadMat = new Material("MRT_DEBUG_MAT_POS");
			posQuadMat.setDiffuseColour(new Vector4f(1f,1f,1f,1f));
			posQuadMat.setOverrideProgram(new UnlitTexture());
			posQuadMat.setTexture(defNode[0].getTexture(2));

			Transform diffQuadTrans = new Transform();
			diffQuadTrans.setTranslation(new Vector3f(-0.375f,-0.375f,0f));
			QuadGLHelperComponent diffQuad = new QuadGLHelperComponent(diffQuadMat, new Vector3f(0.25f,0.25f,0.25f), new Vector3f());
			diffQuad.setAsHUDElement();
			diffQuad.setAutoCull(false);
			diffQuad.addTransform(diffQuadTrans);

			queueLodForNodeTree(diffQuad);

			Transform normQuadTrans = new Transform();
			normQuadTrans.setTranslation(new Vector3f(-0.125f,-0.375f,0f));
			QuadGLHelperComponent normQuad = new QuadGLHelperComponent(normQuadMat, new Vector3f(0.25f,0.25f,0.25f), new Vector3f());
			normQuad.setAsHUDElement();
			normQuad.setAutoCull(false);
			normQuad.addTransform(normQuadTrans);

			queueLodForNodeTree(normQuad);

			Transform postQuadTrans = new Transform();
			postQuadTrans.setTranslation(new Vector3f(0.125f,-0.375f,0f));
			QuadGLHelperComponent posQuad = new QuadGLHelperComponent(posQuadMat, new Vector3f(0.25f,0.25f,0.25f), new Vector3f());
			posQuad.setAsHUDElement();
			posQuad.setAutoCull(false);
			posQuad.addTransform(postQuadTrans);

			queueLodForNodeTree(posQuad);

			Transform depthQuadTrans = new Transform();
			depthQuadTrans.setTranslation(new Vector3f(0.375f,-0.375f,0f));
			QuadGLHelperComponent depthQuad = new QuadGLHelperComponent(depthQuadMat, new Vector3f(0.25f,0.25f,0.25f), new Vector3f());
			depthQuad.setAsHUDElement();
			depthQuad.setAutoCull(false);
			depthQuad.addTransform(depthQuadTrans);

			queueLodForNodeTree(depthQuad);
		}

	}
	/**
	 * Wires the nodes of pass i. The touch tree gets three branches: the HUD picking branch first,
	 * then world picking under projection, modelview, camera and culling, and last the nothing
	 * pass. The background branch clears depth after its children draw. The main branch runs
	 * projection, modelview, camera and culling, then either the deferred geometry pass or the
	 * forward normal and transparency passes. The HUD projection follows, and in deferred mode it
	 * also holds light blending, post-processing and emissive passes.
	 */
	private void setupBaseNodes(int i){
		boolean useShadows = options.useShadows;

		lodTransformRoot[i].addChild(lodTransformIdentity[i]);

		touchRoot[i].addChild(touchHudProjNode[i]);
		touchHudProjNode[i].addChild(touchHudModelVNode[i]);
		touchHudModelVNode[i].addChild(touchHudTouchNode[i]);

		touchRoot[i].addChild(touchWorldProjNode[i]);
		touchWorldProjNode[i].addChild(touchWorldModelVNode[i]);
		touchWorldModelVNode[i].addChild(touchWorldCameraNode[i]);
		touchWorldCameraNode[i].addChild(touchWorldCullingNode[i]);
		touchWorldCullingNode[i].addChild(touchWorldNode[i]);

		touchRoot[i].addChild(nothingTouch[i]);
	
		// The background branch is only attached in forward mode, as a priority child of the
		// normal pass, so it has no place in the deferred tree.
		NullCameraNode nn = new NullCameraNode();
		ClearBufferNode clearDepth = new ClearBufferNode(ClearBufferNode.BUFFER.DEPTH);
		clearDepth.setWhenToClear(ClearBufferNode.WHEN_TO_CLEAR.AFTER);
		backNode[i].addChild(clearDepth);
		clearDepth.addChild(nn);
		nn.addChild(backMVNode[i]);

		root[i].addChild(prNode[i]);
		prNode[i].addChild(mvNode[i]);
		CullingNode cn = new CullingNode();
		cullingCounter = cullingCounter + 1;
		mvNode[i].addChild(cameras[i]);
		cameras[i].addChild(cn);



		// In deferred mode the culled scene goes to the deferred pass, and LODs added later hang
		// under defPBNode or defNode.
		if(options.useDeferredRendering){
			cn.addChild(defNode[i]);

			defNode[i].addChild(defPBNode[i]);
		}
		if(!options.useDeferredRendering){

			// Forward path: opaque geometry goes under nPass, or under lNode for LODs that use
			// lights, and transparent geometry under trNode or trlNode.
			cn.addChild(nPass[i]);

			nPass[i].addChildPriority(backNode[i]);
			lightCounter = lightCounter + 1;
			nPass[i].addChild(lNode[i]);
			cn.addChild(trNode[i]);
			lightCounter = lightCounter + 1;
			trNode[i].addChild(trlNode[i]);

			hudMVNode[i].addChild(hudBlendNode[i]);

		}


		root[i].addChild(hudNode[i]);
		hudNode[i].addChild(hudMVNode[i]);

		// In deferred mode nPass sits under the HUD modelview and hosts post-processing, light
		// blending through defBNode, emissive output and then HUD blending, and transparency is
		// drawn after it.
		if(options.useDeferredRendering){
			hudMVNode[i].addChild(nPass[i]);
			nPass[i].addChild(postProNode[i]);
			// When scissoring is enabled, every deferred light added later under defBNode is drawn
			// beneath the ScissorNode.
			if(options.scissorDeferredLights){
				ScissorNode scissorNode = new ScissorNode();
				postProNode[i].addChild(scissorNode);
				scissorNode.addChild(defBNode[i]);
		
			}else{
				postProNode[i].addChild(defBNode[i]);
			}
			
			nPass[i].addChild(defSSENode[i]);

			if(options.useDeferredRendering && options.useEmissiveness){
				defSSENode[i].addChild(new DeferredEmissivePassNode(defNode[i]));
			}

			nPass[i].addChild(hudBlendNode[i]);
			hudMVNode[i].addChild(trNode[i]);
		}

		// Colour copy is added before bloom, so it runs first in the post-processing chain.
		if(options.usePostProcessing){
			postProNode[i].addPostProcessingChild(new PostColourCopy());
			if(options.useBloom){
				PostBloom pb = new PostBloom(options);
				postProNode[i].addPostProcessingChild(pb);
			}
		}

		// Only pass 0's trees are published, whatever the loop index.
		renderLODTransformTree = lodTransformRoot[0];
		renderBuffer = root[0];

	}

	/**
	 * Destroys every node addLight recorded for the light, including shadow passes and transform
	 * chains, then forgets the light.
	 */
	@SuppressWarnings("unchecked")
	public void removeLight(Light l){
		for(Node<?> n : l.associatedNodes){
			n.destroyTree();
		}
		lights.remove(l);
	}
	/**
	 * In forward mode the light is only handed to the two light nodes. In deferred mode it gets
	 * its own nodes: directional lights are drawn under defBNode, optionally with a shadow pass;
	 * spot lights also get a transform chain and optional shadow pass; any other light gets a
	 * transform chain and a point light node. Every node created is recorded in associatedNodes so
	 * removeLight can destroy it.
	 */
	@SuppressWarnings("unchecked")
	public void addLight(Light l) {
		lights.add(l);
		if(options.useDeferredRendering){
			// LightSpot is excluded explicitly, so spot lights fall through to the spot branch
			// below.
			if(l instanceof LightDirectional && ! (l instanceof LightSpot) ){
				DeferredLightDirectionalNode dlNode = null;
				for(int i = 0; i < NUM_PASSES; i++){
					dlNode = new DeferredLightDirectionalNode((LightDirectional) l, null,cameras[i].getCachedPosition());
					// The shadow pass is added as a priority child of the root, and every LOD
					// already loaded is attached to it now. LODs loaded later are attached by
					// addLODNode through shadowRoots.
					if(options.useShadows && l.castsShadows() ){
						ShadowPassDirectionalNode spn = new ShadowPassDirectionalNode((LightDirectional) l);
						shadowRoots[i].add(spn);
						
						root[i].addChildPriority(spn);
						// Rebuilt with the shadow node, replacing the one built without shadows
						// above.
						dlNode = new DeferredLightDirectionalNode((LightDirectional) l,spn,cameras[i].getCachedPosition());
						for(int jj =0; jj < lodsList.length; jj++){
							Pair<LOD,LODTransformNode[]> lodsPair = (Pair<LOD, LODTransformNode[]>) lodsList[jj];
							//Add the LODs here
							addLODToShadowNode(spn,lodsPair.first,lodsPair.second[i], this.camera);
						}
						
						l.associatedNodes.add(spn);
					}
					defBNode[i].addChild(dlNode);
					l.associatedNodes.add(dlNode);
				}
			}else{
				if(l instanceof LightSpot){

					Node<?> lightTransformRoot = new Node();
					// A light without a parent LOD hangs its transforms from the global LOD
					// transform root. Otherwise the chain is attached below the parent LOD's
					// transform after it is built.
					if(l.parentLOD==null){
						lodTransformRoot[0].addChild(lightTransformRoot);
					}
					LightTransformNode ltn = new LightTransformNode(l);
					// Spot lights need the light matrix; the point-light branch below leaves this
					// at its default.
					ltn.requireLightMatrix = true;
					Node<?> n = addLightTransforms(l, lightTransformRoot);
					n.addChild(ltn);

					l.associatedLightTransformNode=ltn;
					if(l.parentLOD!=null){
						l.parentLOD.addTransformChild(lightTransformRoot);
					}
					l.associatedNodes.add(lightTransformRoot);

					DeferredLightSpotNode dlsNode = null;
					DeferredLightTransformNode dltn;
					ShadowPassSpotNode spsn = null;
					for(int i = 0; i < NUM_PASSES; i++){
						dltn = new DeferredLightTransformNode(l);
						dlsNode = new DeferredLightSpotNode((LightSpot) l,dltn,null,cameras[i].getCachedPosition());
						if(options.useShadows && l.castsShadows()){
							spsn = new ShadowPassSpotNode((LightSpot) l);
							shadowRoots[i].add(spsn);
							
							root[i].addChildPriority(spsn);
							dlsNode = new DeferredLightSpotNode((LightSpot) l,dltn,spsn,cameras[i].getCachedPosition());
							for(int jj =0; jj < lodsList.length; jj++){
								Pair<LOD,LODTransformNode[]> lodsPair = (Pair<LOD, LODTransformNode[]>) lodsList[jj];
								//Add the LODs here
								addLODToShadowNode(spsn,lodsPair.first,lodsPair.second[i], this.camera);
							}
							
							l.associatedNodes.add(spsn);
						}

						// The transform node under defNode and the spot node under defBNode refer
						// to each other, so the transform computed in the deferred pass reaches
						// the light draw.
						dltn.setLightNode(dlsNode);
						defBNode[i].addChild(dlsNode);

						defNode[i].addChild(dltn);
						l.associatedNodes.add(dltn);
						l.associatedNodes.add(dlsNode);
					}
				} else {


					Node<?> lightTransformRoot = new Node();
					if(l.parentLOD==null){
						lodTransformRoot[0].addChild(lightTransformRoot);
					}

					LightTransformNode ltn = new LightTransformNode(l);
					Node<?> n = addLightTransforms(l, lightTransformRoot);

					n.addChild(ltn);
					l.associatedLightTransformNode=ltn;
					if(l.parentLOD!=null){
						l.parentLOD.addTransformChild(lightTransformRoot);
					}
					l.associatedNodes.add(lightTransformRoot);


					DeferredLightPointNode dlpNode = null;
					DeferredLightTransformNode dltn = null;

					for(int i = 0; i < NUM_PASSES; i++){
						dltn = new DeferredLightTransformNode(l);
						dlpNode = new DeferredLightPointNode(l,dltn,null);
						dltn.setLightNode(dlpNode);

						defBNode[i].addChild(dlpNode);
						defNode[i].addChild(dltn);
						l.associatedNodes.add(dltn);
						l.associatedNodes.add(dlpNode);
					}
				}	
			}
		} else {
			// Forward rendering keeps one light per light node, so each call replaces the light
			// set by the previous one.
			lNode[0].setLight(l);
			trlNode[0].setLight(l);

		}
	}

	/**
	 * Will return the deferred pass node. Use for getting resources for shader programs
	 * @return deferred render pass node
	 */
	public DeferredRenderPassNode getDeferredPassNode(){
		return defNode[0];
	}

	public String getSceneGraphAsDOT(){
		return renderBuffer.dumpGraphDOT();
	}
	public String getPreRenderGraphAsDOT(){
		return renderBuffer.dumpGraphDOT();
	}


	/**
	 * Only searches the main render tree; touch and LOD transform trees are left unchanged.
	 */
	public void disableNodesWithID(int id){
		disableChildNodesWithID(renderBuffer, id);

	}

	public void enableNodesWithID(int id){
		enableChildNodesWithID(renderBuffer, id);

	}

	/**
	 * Method to prevent loading further resources from disk.  This will complete  loading all resources requested.
	 */
	public void stopLoading(){
		loadingThreadPool.shutdown();
	}

	/**
	 * Runs once per frame, in this order: finished loads, queued LODs, queued scenes, LOD
	 * removals, scene removals. A scene queued here is only submitted for loading, so its LOD
	 * arrives on a later frame.
	 */
	private void updateNodeTrees() {
		long start = 0;
		if(options.debug){
			start = System.currentTimeMillis();
		}
		
		// add any LODs whose loading jobs have finished
		try {
			// poll() returns null when no job has finished, so the frame never waits on loading.
			// If get() throws, the loop ends and remaining results are collected next frame.
			for(Future<LOD> loaded = pool.poll(); loaded != null; loaded = pool.poll()){
				LOD lod = loaded.get();
				// The LOD's monitor is held while it is inserted into the tree.
				synchronized(lod){
					addLODNode(lod);
				}
			}
		} catch (InterruptedException e) {
			if(Node.platform == Node.PLATFORM_ANDROID){
				Log.e("Loading Error","A loading job was interrupted before it could complete : " + e.getMessage());
			} else {
				System.out.println("Loading Error: A loading job was interrupted before it could complete : " + e.getMessage());
			}
			e.printStackTrace();
		} catch (ExecutionException e) {
			if(Node.platform == Node.PLATFORM_ANDROID){
				Log.e("Loading Error","A loading job did not execute properly : " + e.getMessage());
			} else {
				System.out.println("Loading Error: A loading job did not execute properly : " + e.getMessage());
			}
			e.printStackTrace();
		}
		
		
		// add any LODs that are ready to be loaded
		while(queuedLods.size()>0){
			// The lock covers each poll-and-add, so queueLodForNodeTree blocks while one entry is
			// being added.
			queuedLodsLock.lock();
			addLODNode(queuedLods.poll());
			queuedLodsLock.unlock();
		}

		// add any Scene Datas that are ready to be loaded
		int queueSize = queuedScenes.size();
		for(int i = 0; i < queueSize; i++){
			addSceneToNodeTree(queuedScenes.poll());
		}
		//remove any queued lods ready to be removed
		while(queuedLodsRemove.size() > 0){
			LOD lod = queuedLodsRemove.poll();
			removeLODNode(lod);
		}

		//remove any queued scene datas ready to be removed
		int removeQueueSize = queuedScenesRemove.size();
		for(int i = 0; i < removeQueueSize; i++){
			SceneData s = queuedScenesRemove.poll();
			if(s.getAssociatedLOD() != null)
				removeSceneFromNodeTree(s);
			else
				//if the scene has no LOD yet, requeue it for a later frame
				queuedScenesRemove.add(s);
		}
		if(options.debug){
			// Only updates slower than 1 ms are logged.
			if((System.currentTimeMillis() - start) > 1){
				if(Node.platform == Node.PLATFORM_ANDROID){
					Log.i("SceneGraph", "Updating nodes took" + (System.currentTimeMillis()-start));
				} else {
					System.out.println("SceneGraph: Updating nodes took" + (System.currentTimeMillis()-start));
				}
			}
		}
	}


	/**
	 * Writes four DOT dumps: render tree, pre-render graph, touch tree and LOD transform tree. A
	 * failed write is logged and does not abort the frame; setDOTGraphOutput(false) turns it off.
	 */
	private void generateSceneDotFile(){



		if(generateSceneGraphFile){
			try {
				String outFileR;
				String outFileP;
				String outFileT;
				String outFileL;
				if(Node.platform == Node.PLATFORM_ANDROID){
					outFileR = "/sdcard/Android/data/graphRender.dot"; 
					outFileP = "/sdcard/Android/data/graphPreRender.dot";
					outFileT = "/sdcard/Android/data/graphTouch.dot";
					outFileL = "/sdcard/Android/data/graphLODTransforms.dot";
				} else {
					outFileR = new File(".").getAbsolutePath() +"graphRender.dot"; 
					outFileP = new File(".").getAbsolutePath() +"graphPreRender.dot";
					outFileT = new File(".").getAbsolutePath() +"graphTouch.dot";
					outFileL = new File(".").getAbsolutePath() +"graphLODTransforms.dot";
				}
				BufferedWriter out = new BufferedWriter(new FileWriter(outFileR));
				out.write(getSceneGraphAsDOT());
				out.close();
				out = new BufferedWriter(new FileWriter(outFileP));
				out.write(getPreRenderGraphAsDOT());
				out.close();
				out = new BufferedWriter(new FileWriter(outFileT));
				out.write(touchRoot[0].dumpGraphDOT());
				out.close();
				out = new BufferedWriter(new FileWriter(outFileL)); 
				out.write(lodTransformRoot[0].dumpGraphDOT());
				out.close();
				if(Node.platform == Node.PLATFORM_ANDROID){
					Log.i("render","Generated graph dot file at " + outFileR);
				} else {
					System.out.println("render: Generated graph dot file at " + outFileR);
				}
			} catch (IOException e) {
				if(Node.platform == Node.PLATFORM_ANDROID){
					Log.e("render","Failed to generate scene graph as DOT file");
				} else {
					System.out.println("renderFailed to generate scene graph as DOT file");
				}
				e.printStackTrace();
			}
		}
	}

	/**
	 * Adds the data for a particular LOD to the scene graph for rendering
	 * 
	 * @param lod data for a particular LOD
	 */
	public void queueLodForNodeTree(LOD lod) {
		// The LOD is added on the next updateNodeTrees.
		queuedLodsLock.lock();
		queuedLods.add(lod);
		queuedLodsLock.unlock();
		
		
	}
	/**
	 * Adds the data for a particular scene (which will have multiple LODs) to the scene graph for rendering
	 */
	public void queueSceneForNodeTree(SceneData scene) {
		// Added without queuedLodsLock, unlike the LOD queue.
		queuedScenes.add(scene);
	}
	/**
	 * Will add a request for a scene to be removed from the render graph.
	 * @param scene
	 */
	public void queueSceneForRemoval(SceneData scene){
		queuedScenesRemove.add(scene);
	}
	/**
	 * Dropping it from the pending add queue stops a LOD that was queued and then removed in the
	 * same frame from being added before the removal runs.
	 */
	public void queueLODForRemoval(LOD lod){
		queuedLods.remove(lod);
		queuedLodsRemove.add(lod);
	}


	/**
	 * Inserts one LOD into every pass, choosing parent nodes by rendering mode and by the LOD's
	 * HUD, background, lighting and shadow flags. Rendering is paused and Node's concurrency flag
	 * is raised for the whole change, and the resulting transform nodes are recorded for later
	 * shadow passes and removal.
	 */
	private void addLODNode(LOD lod) {
		Node.concurrentSafety(true);
		rendering = false;
		LODTransformNode[] transformNode = new LODTransformNode[1];
		
		for(i = 0; i < NUM_PASSES; i++){
			if(options.useDeferredRendering){
				// A quad whose material overrides its program with DeferredLightPoint is placed
				// under the transparency pass and defBNode instead of the geometry buffer.
				if(lod instanceof QuadGLHelperComponent && ((QuadGLHelperComponent)lod).getQuadMesh().getMaterial().getOverrideProgram() != null && ((QuadGLHelperComponent)lod).getQuadMesh().getMaterial().getOverrideProgram() instanceof DeferredLightPoint){
					//quad drawn with the deferred point light program goes under the light blending node
					transformNode[i] =  addLODNode(lod, touchWorldNode[i], trNode[i], defBNode[i],lodTransformIdentity[i],camera);
				} else {
					if(lod.isHudElement()){
						transformNode[i] = addLODNode(lod, touchHudTouchNode[i], hudBlendNode[i], hudBlendNode[i],lodTransformIdentity[i],camera);
					} else {
						transformNode[i] = addLODNode(lod, touchWorldNode[i], defPBNode[i], defNode[i],lodTransformIdentity[i],camera);
					}
				}
				// Attaches the LOD to every shadow pass that exists now; shadow passes added later
				// pick it up from lodsList in addLight.
				if(lod.hasShadow() && options.useShadows){
					for(Node<?> n : shadowRoots[i]){
						addLODToShadowNode((ShadowPassNode) n, lod,transformNode[i], camera);
					}
				}
			} else {
				Node<?> nParent;
				Node<?> trParent;
				//lighting type 1 attaches under the light nodes
				if(lod.getLightingType() == LOD.LOD_LIGHTS)
				{
					nParent = lNode[i];
					trParent = trlNode[i];
				} else {
					nParent = nPass[i];
					trParent = trNode[i];
				}
				// HUD and background LODs are picked through the HUD touch node, and every other
				// LOD through the world touch node.
				if(lod.isHudElement()){
					transformNode[i] = addLODNode(lod, touchHudTouchNode[i], hudBlendNode[i], hudBlendNode[i],lodTransformIdentity[i],camera);
				} else if(lod.isBackGroundElement()){
					transformNode[i] = addLODNode(lod, touchHudTouchNode[i], backMVNode[i], backMVNode[i],lodTransformIdentity[i],camera);
				} else {
					transformNode[i] = addLODNode(lod, touchWorldNode[i], trParent, nParent,lodTransformIdentity[i],camera);
				}
			}
		}
		lods.add(new Pair<LOD, LODTransformNode[]>(lod,transformNode));
		// Refreshes the snapshot so a light added after this LOD attaches it to its shadow passes.
		lodsList = lods.toArray();
		Node.concurrentSafety(false);
		rendering = true;
	}

	/**
	 * Registers the scene with the list the touch nodes share, then submits a load job with a
	 * loading indicator LOD. The job gets the scene's first index in that list, so a scene added
	 * twice reuses its earlier index.
	 */
	public void addSceneToNodeTree(SceneData scene){
		scenes.add(scene);
		LOD loadingLOD = new LoadingIndicator(pathToModels,scene);
		pool.submit(new LoadingThread(scene, loaderCache, camera, scenes.indexOf(scene),animTimer,pathToModels,loadingLOD));
	}
	/**
	 * Only queues the scene's LOD. The tree changes on a later updateNodeTrees, and a scene with
	 * no LOD yet is handled by the retry in updateNodeTrees.
	 */
	public void removeSceneFromNodeTree(SceneData scene){
		queuedLodsRemove.add(scene.getAssociatedLOD());
	}

	/**
	 * Destroys and detaches each LODNode of the LOD, detaches its transform node, and drops every
	 * lods entry for it. A null LOD is ignored.
	 */
	public void removeLODNode(LOD lod){
		if(lod!=null){
			for(LODNode lodNode: lod.getAssociatedLODNodes()){
				if(lodNode != null){
					lodNode.destroyTree();
					Node<?> parent = lodNode.getParent();
					if(parent != null)
						parent.removeChild(lodNode);
				}
			}
			if(lod.getAssociatedTransformNode()!=null){
				lod.getAssociatedTransformNode().getParent().removeChild(lod.getAssociatedTransformNode());
				lod.setAssociatedTransformNode(null);
			}
			// The loop walks backwards so removing an entry does not shift the next index it
			// checks. The comparison is by identity, so only this exact LOD object matches.
			for(int jj = lods.size() - 1; jj >= 0; jj--){
				if(lods.get(jj).first == lod)
					lods.remove(jj);
			}
			lodsList = lods.toArray();
			lod.getAssociatedLODNodes().clear();
		}

	}

	@Deprecated
	public boolean geometryLoaded(){
		return geometryLoaded;
	}
	public boolean isInitialised(){
		return treeInitialised;
	}

	public Camera getCamera(){
		return this.camera;
	}

	/**
	 * Retrieves an object which can be used to add animation to user generated transforms.
	 * 
	 * {@link AnimationTimer}
	 * @return an animation timer.
	 */
	public AnimationTimer getAnimationTimer(){
		return this.animTimer;
	}

	public void addTouchListener(TouchListener tl){
		for(int i = 0; i < NUM_PASSES; i++){
			touchWorldNode[i].addTouchListener(tl);
			touchHudTouchNode[i].addTouchListener(tl);
			nothingTouch[i].addTouchListener(tl);
		}
	}
	/**
	 * Fills the shared Touch with screen coordinates and resets it before dispatch. The normalised
	 * value is x over width, so x = 540 on a 1080-wide view gives 0.5.
	 */
	public void touch(int x, int y){
		touch.setXY(x, y);
		touch.reset();
		Vector3f dir = RayTraceTools.getDirectionOfScreenCoord(touch, options.width, options.height, camera);
		dir.normalize();
		PickingRay pr = new PickingRay(camera.getPosition(),dir);
		touch.currentRay = pr;
		touch.setNormalisedXY((float)x/options.width, (float)y/options.height);

		touch(touch);
	}
	/**
	 * Builds a picking ray from the camera through the screen point, then offers the touch to HUD
	 * picking, then world picking, then the nothing pass. Each step runs only if no earlier one
	 * consumed the touch.
	 */
	public void touch(Touch touch){
		Vector3f dir = RayTraceTools.getDirectionOfScreenCoord(touch, options.width, options.height, camera);
		dir.normalize();
		PickingRay pr = new PickingRay(camera.getPosition(),dir);
		touch.currentRay = pr;
		touch.setNormalisedXY((float)touch.x/options.width, (float)touch.y/options.height);
		touchHudTouchNode[0].touch(touch);
		if(!touch.consumed()){
			touchWorldNode[0].touch(touch);
		}
		if(!touch.consumed()){

			nothingTouch[0].touch(touch);
			// The next frame renders the touch tree, where the nothing pass reports the touch.
			touched = true;
		}
	}

	/**
	 * Tears down the render tree and both executors, then runs init() again but not
	 * initNodeTree(). Until initNodeTree is called, the node arrays hold nulls and isInitialised
	 * returns false.
	 */
	public void destroySceneGraph(){
		treeInitialised = false;
		renderBuffer.destroyTree();
		Node.destroySceneGraph();
		loadingThreadPool.shutdown();
		graphThreadService.shutdown();
		init();
	}
	public void setDOTGraphOutput(boolean output){
		generateSceneGraphFile = output;
	}

	/**
	 * Updates the size and the shader manager's aspect ratio at once, for example 1920 by 1080
	 * gives about 1.78. Projections are rebuilt on the next render call through
	 * screenSizeUpdateRequired.
	 */
	public void updateViewSize(int w,int h){
		options.width = w;
		options.height = h;
		Node.shaderManager.setScreenRatio((float)w/(float)h);
		Node.logNotification("Screen Size", "Screen size changed to width:" + w + " height" + h);
		screenSizeUpdateRequired = true;
	}
	/**
	 * Returns a zero vector while the scene has no LOD, for example while it is still loading.
	 */
	public Vector2f getViewCoordinatePosition(SceneData scene){
		LOD lod = scene.getAssociatedLOD();
		return lod == null? new Vector2f() : lod.getViewCoordPosition();
	}
	public Vector3f getScreenSpacePosition(SceneData scene){
		LOD lod = scene.getAssociatedLOD();
		return lod == null? new Vector3f() : lod.getScreenSpacePosition();
	}

	/**
	 * Stored for passes created later and pushed to existing normal passes; the null checks allow
	 * calls before the nodes exist.
	 */
	public void setClearColour(float r,float g,float b,float a){
		backgroundColour = new ColourRGBA(r,g,b,a);
		if(nPass != null){
			for(i = 0; i< NUM_PASSES; i++){
				if(nPass[i]!=null)
					nPass[i].setClearColour(backgroundColour);
			}
		}
	}
	
	/**
	 * Also stored in the field that initNodeTree reads, so it applies to nodes created later.
	 */
	public void useFovAspectRatio(boolean enable) {
		useFovAspectRatio = enable;
		if(prNode!=null){
			for(i = 0; i< NUM_PASSES; i++){
				if(prNode[i]!=null){
					prNode[i].useFovAspectRatio(enable);
					touchWorldProjNode[i].useFovAspectRatio(enable);
				}
				if(hudNode!=null && hudNode[i]!=null){
					hudNode[i].useFovAspectRatio(enable);
					touchHudProjNode[i].useFovAspectRatio(enable);
				}
			}
		}
	}

	/**
	 * The world projection is rebuilt at once and the others are only flagged, so they refresh
	 * when next traversed.
	 */
	public void setFov(float hfov, float vfov) {
		camera.setFov(hfov, vfov);
		if(prNode!=null){
			for(i = 0; i< NUM_PASSES; i++){
				if(prNode[i]!=null){
					prNode[i].updateProjectionMatrix();
					prNode[i].updateNeeded();
					touchWorldProjNode[i].updateNeeded();
				}
				if(hudNode!=null && hudNode[i]!=null){
					hudNode[i].updateNeeded();
					touchHudProjNode[i].updateNeeded();
				}
			}
		}
		
	}

	/**
	 * Only flags the projections; each rebuilds its matrix from the camera's new near and far
	 * values when next traversed.
	 */
	public void setNearFar(float near,float far){
		camera.setNearFar(near, far);
		if(prNode!=null){
			for(i = 0; i< NUM_PASSES; i++){
				if(prNode[i]!=null){
					prNode[i].updateNeeded();
					touchWorldProjNode[i].updateNeeded();
				}
				if(hudNode!=null && hudNode[i]!=null){
					hudNode[i].updateNeeded();
					touchHudProjNode[i].updateNeeded();
				}
			}
		}
	}

}
