/*
 * Drives SceneGraph end to end under Robolectric. Most tests queue a SceneData naming model "cube"
 * and call render() until the scene's LOD has LOD nodes in the tree. They then check the loaded
 * mesh, culling, touch picking, projection to view and screen coordinates, and the DOT dump. The
 * other tests work on single parts directly: TransformNode matrix stacking seen through a
 * recording node, MTLOBJLoader on OBJ text written to a temporary folder, VertexArrayObject
 * rebuilds, and the ShaderManager push/pop stack. The camera and graph fields are rebuilt before
 * every test, so no scene carries over between tests.
 */
package com.selrifen.androidar.data.representation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.selrifen.androidar.data.ModelData;
import com.selrifen.androidar.data.SceneData;
import com.selrifen.androidar.data.representation.cameras.Camera;
import com.selrifen.androidar.data.representation.graph.LODNode;
import com.selrifen.androidar.data.representation.graph.MeshNode;
import com.selrifen.androidar.data.representation.graph.Node;
import com.selrifen.androidar.data.representation.graph.RootNode;
import com.selrifen.androidar.data.representation.graph.TransformNode;
import com.selrifen.androidar.data.representation.loader.LoaderProperties;
import com.selrifen.androidar.data.representation.loader.LoadingThread;
import com.selrifen.androidar.data.representation.loader.MTLOBJLoader;
import com.selrifen.androidar.data.representation.matrix.MatrixTrackingCPU;
import com.selrifen.androidar.data.representation.model.Indice;
import com.selrifen.androidar.data.representation.model.LOD;
import com.selrifen.androidar.data.representation.model.Mesh;
import com.selrifen.androidar.data.representation.model.Model;
import com.selrifen.androidar.data.representation.model.Transform;
import com.selrifen.androidar.data.representation.model.VertexArrayObject;
import com.selrifen.androidar.data.representation.resources.shaders.GLES20.UnlitTexture;
import com.selrifen.androidar.data.representation.shader.ShaderManager;
import com.selrifen.androidar.data.representation.shader.ShaderProgram;
import com.selrifen.androidar.data.representation.vector.Quaternion;
import com.selrifen.androidar.data.representation.vector.Vector2f;
import com.selrifen.androidar.data.representation.vector.Vector3f;

import android.util.Log;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The scene graph end to end: a scene naming the OBJ test cube (test resources models/cube) is
 * queued, loaded by the loading thread and put into the node tree by render(); then it is picked,
 * projected and dumped.
 */
@RunWith(RobolectricTestRunner.class)
public class SceneGraphTest {

	/**
	 * View size in pixels; a touch at (WIDTH / 2, HEIGHT / 2) = (100, 50) is the centre of the
	 * view, where the unturned camera's line of sight passes.
	 */
	private static final int WIDTH = 200;
	private static final int HEIGHT = 100;

	/**
	 * Gives each test a fresh directory, deleted afterwards, for the OBJ and MTL files the loader
	 * tests write by hand.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private Camera camera;
	private SceneGraph graph;

	@Before
	public void setUp() throws Exception {
		// Loader settings are loaded before the graph, and with it any loading, is created.
		LoaderProperties.loadFromLocalFile();
		// The folder holding the cube's model.obj; its parent plus a trailing slash becomes the
		// graph's base path, so the model id "cube" names this folder.
		File cube = new File(getClass().getResource("/models/cube/model.obj").toURI()).getParentFile();
		// Camera at the origin; the tests treat -z as in front of it: a cube at z -10 is drawn,
		// one at z +10 is not.
		camera = new Camera(0, 0, 0, 0, 0, -1);
		graph = new SceneGraph(cube.getParent() + "/", camera);
		// Touch and projection both work in this 200 x 100 pixel space, so it is set before any
		// test uses them.
		graph.updateViewSize(WIDTH, HEIGHT);
	}

	/** A scene with the test cube, moved to (x, y, z). */
	private static SceneData cubeScene(int id, float x, float y, float z) {
		SceneData scene = new SceneData();
		scene.id = id;
		ModelData model = new ModelData();
		// Resolved under the graph's base path, so it must match the cube's folder name.
		model.id = "cube";
		scene.models.add(model);
		// The scene's one transform places the whole cube; the fine-touch test later rescales it
		// through getTransforms().getFirst().
		Transform move = new Transform();
		move.setTranslation(new Vector3f(x, y, z));
		scene.addTransform(move);
		return scene;
	}

	/** Queues the scene and renders until its LOD is in the node tree, then renders once more. */
	private LOD load(SceneData scene) throws InterruptedException {
		// Queuing only hands the scene over; the LOD reaches the node tree through render() calls
		// made on this thread.
		graph.queueSceneForNodeTree(scene);
		// At most 500 frames with a 10 ms sleep after each miss, so roughly five seconds before
		// the test fails.
		for (int frame = 0; frame < 500; frame++) {
			graph.render();
			LOD lod = scene.getAssociatedLOD();
			// The LOD exists once the model has loaded, but it is in the tree only once it has LOD
			// nodes, so both are checked.
			if (lod != null && !lod.getAssociatedLODNodes().isEmpty()) {
				// The extra frame draws the tree with the new LOD in it, so callers see the state
				// after drawing, such as generated VBOs or a culled mesh.
				graph.render();
				return lod;
			}
			Thread.sleep(10);
		}
		throw new AssertionError("the scene was not loaded into the node tree");
	}

	@Test
	public void objSceneIsLoadedIntoTheNodeTree() throws Exception {
		LOD lod = load(cubeScene(7, 0, 0, -10));

		// The scene names one model, so its LOD holds exactly one.
		assertEquals(1, lod.getModels().size());
		Mesh mesh = lod.getModels().get(0).getMeshes().get(0);
		// 12 triangles: the cube's six faces, two triangles each.
		assertEquals(12, mesh.vertAO.getFaces().size());
		assertEquals(1f, mesh.getMaterial().getDiffuseColour().x(), 0f);

		// The normal LOD node hangs in the render tree and draws the loaded mesh.
		LODNode lodNode = lod.getAssociatedLODNodes().get(lod.getTouchable() ? 1 : 0);
		// The chosen LOD node must be attached under a parent, not left loose.
		assertNotNull(lodNode.getParent());
		boolean drawn = false;
		// The mesh counts as drawn if any mesh node below this LOD node holds the very Mesh
		// instance that was loaded, compared by identity.
		for (Node<?> node : lodNode.getNodesOfType(Node.NODE_MESH)) {
			drawn |= ((MeshNode) node).getObject() == mesh;
		}
		assertTrue(drawn);
		// The frame after insertion drew the mesh, and its GL ES 2.0 buffers exist; the culling
		// test shows they stay absent when it is not drawn.
		assertTrue(mesh.vertAO.GL20VBOsGenerated);
	}

	@Test
	public void sceneBehindTheCameraIsCulledAndNotDrawn() throws Exception {
		// At z +10 the cube is behind a camera looking along -z.
		LOD lod = load(cubeScene(7, 0, 0, 10));

		Mesh mesh = lod.getModels().get(0).getMeshes().get(0);
		// Culled in every frame so far, so its buffers were never built.
		assertFalse(mesh.vertAO.GL20VBOsGenerated);
	}

	@Test
	public void touchReportsTheSceneUnderThePointAndNoSceneElsewhere() throws Exception {
		SceneData scene = cubeScene(7, 0, 0, -10);
		load(scene);
		List<TouchEvent> events = recordTouches();

		// The centre ray runs along -z and meets the cube centred at z -10.
		graph.touch(WIDTH / 2, HEIGHT / 2);
		TouchEvent hit = events.get(events.size() - 1);
		assertEquals(TouchEvent.EVENT_TYPE.WORLD_PICK, hit.getType());
		assertSame(scene, hit.getScene());
		assertEquals(7, hit.getSceneId());
		// The unit cube spans z -10.5 to -9.5, so the first surface the ray meets is its near face
		// at -10 + 0.5 = -9.5.
		assertEquals(-9.5f, hit.getTouch().hitLocation.z(), 0.01f);

		events.clear();
		// A corner pixel, whose ray passes well clear of the cube.
		graph.touch(5, 5);
		for (TouchEvent event : events) {
			assertNull(event.getScene());
		}
		// A touch on empty space still yields at least one event, each with a null scene.
		assertTrue(!events.isEmpty());

		// The touch on nothing is reported as such once, on the next frame; the touch on the scene
		// is not.
		assertEquals(0, nothingPicks(events));
		// After two frames there is still just one NOTHING_PICK, so it is not repeated every
		// frame.
		graph.render();
		graph.render();
		assertEquals(1, nothingPicks(events));
		events.clear();
		graph.touch(WIDTH / 2, HEIGHT / 2);
		graph.render();
		assertEquals(0, nothingPicks(events));
	}

	/**
	 * Counts NOTHING_PICK events in the list; an empty list gives 0.
	 */
	private static int nothingPicks(List<TouchEvent> events) {
		int n = 0;
		for (TouchEvent event : events) {
			if (event.getType() == TouchEvent.EVENT_TYPE.NOTHING_PICK) {
				n++;
			}
		}
		return n;
	}

	@Test
	public void scenesBesideAndBehindTheCameraLieOffTheView() throws Exception {
		// One cube 10 units along +x at the camera's height, a quarter turn to its right, and one
		// 10 units behind it.
		SceneData beside = cubeScene(1, 10, 0, 0), behind = cubeScene(2, 0, 0, 10);
		load(beside);
		load(behind);

		Vector2f right = graph.getViewCoordinatePosition(beside);
		// View coordinates run from 0 to 1 across the view, so x above 1 lies off its right edge.
		assertTrue("x " + right.x, right.x > 1f);
		Vector2f back = graph.getViewCoordinatePosition(behind);
		// Only requires the point behind to land outside the 0 to 1 square on some axis; which
		// side is not fixed.
		assertTrue(back.x + ", " + back.y, back.x < 0f || back.x > 1f || back.y < 0f || back.y > 1f);
	}

	@Test
	public void sceneToTheRightOfTheCameraProjectsToTheRightOfTheView() throws Exception {
		// Turn the camera to look along -x; its right is then -z.
		Quaternion turn = new Quaternion();
		// Applied with updateRotation on the shared camera, so the graph projects and culls with
		// the turned view.
		turn.setEulerAngle(-90, 0, 0);
		camera.updateRotation(turn);
		// 10 units ahead along -x and 3 to the right along -z, so right of centre but still inside
		// the view.
		SceneData scene = cubeScene(1, -10, 0, -3);
		load(scene);

		Vector2f view = graph.getViewCoordinatePosition(scene);
		Vector3f screen = graph.getScreenSpacePosition(scene);
		// View x in (0.6, 1) means right half and inside; y 0.5 is the vertical middle, as the
		// cube sits at the camera's height.
		assertTrue("x " + view.x, view.x > 0.6f && view.x < 1f);
		assertEquals(0.5f, view.y, 0.01f);
		// Screen space is centred on 0, matching view coordinates through 2v - 1: view x 0.6 gives
		// screen x 0.2, view y 0.5 gives 0.
		assertTrue("x " + screen.x(), screen.x() > 0.2f && screen.x() < 1f);
		assertEquals(0f, screen.y(), 0.01f);
	}

	@Test
	public void dotDumpHoldsTheNodeTree() throws Exception {
		LOD lod = load(cubeScene(1, 0, 0, -10));

		// Produced from the tree after the extra frame in load, so it includes the cube's LOD
		// node.
		String dot = graph.getSceneGraphAsDOT();
		assertTrue(dot.startsWith("RootNode"));
		for (LODNode lodNode : lod.getAssociatedLODNodes()) {
			// Picks an attached LOD node that holds a mesh, skipping one whose parent is the touch
			// render pass.
			if (lodNode.getParent() != null && !lodNode.getNodesOfType(Node.NODE_MESH).isEmpty()
					&& lodNode.getParent().getNodeType() != Node.NODE_TOUCH_RENDER_PASS) {
				Node<?> mesh = lodNode.getNodesOfType(Node.NODE_MESH).get(0);
				// Edges are written as "parent -> child;" using each node's toString.
				assertTrue(dot.contains(lodNode.getParent() + " -> " + lodNode + ";"));
				// Mesh nodes are declared with a box shape.
				assertTrue(dot.contains(mesh + " [shape=box]"));
				return;
			}
		}
		// Reached only if no attached LOD node with a mesh sits outside the touch render pass.
		throw new AssertionError("no LOD node with a mesh in the render tree");
	}

	/** Touch events the graph reports from now on, in order. */
	private List<TouchEvent> recordTouches() {
		// The listener is added now, so only events from later touches and frames are collected.
		final List<TouchEvent> events = new ArrayList<TouchEvent>();
		graph.addTouchListener(new TouchListener() {
			@Override
			public void touched(TouchEvent event) {
				events.add(event);
			}
		});
		return events;
	}

	@Test
	public void fineTouchReportsTheNearestOfTwoScenesOnTheRay() throws Exception {
		// The deep box spans z -20.5 to -9.5, so its near face lies in front of the small cube.
		SceneData deep = cubeScene(1, 0, 0, -15), small = cubeScene(2, 0, 0, -10.2f);
		// The z scale of -11 gives a box 11 deep, -15 ± 5.5; its near face at -9.5 is closer to
		// the camera than the small cube's at -10.2 + 0.5 = -9.7.
		deep.getTransforms().getFirst().setScale(new Vector3f(1, 1, -11));
		load(deep);
		load(small);
		List<TouchEvent> events = recordTouches();

		Touch touch = new Touch(WIDTH / 2, HEIGHT / 2);
		// Asks the pick for an exact hit point, written back into touch.hitLocation.
		touch.needFineGrainedPosition = true;
		graph.touch(touch);
		// Scene 1, the deep box, wins because -9.5 is nearer than the small cube's -9.7.
		assertEquals(1, events.get(events.size() - 1).getSceneId());
		assertEquals(-9.5f, touch.hitLocation.z(), 0.01f);
	}

	/** A static transform moving by (x, y, z). */
	private static TransformNode move(float x, float y, float z) {
		// Built as a TransformNode around a plain Transform with only a translation set.
		Transform transform = new Transform();
		transform.setTranslation(new Vector3f(x, y, z));
		return new TransformNode(transform);
	}

	/** A node that copies the matrix it is reached with into seen. */
	private static Node<?> recorder(final float[] seen) {
		// prePass receives the matrix in force when the traversal reaches the node; seen[12] and
		// seen[13] hold its x and y translation in OpenGL's column-major layout.
		return new RootNode() {
			@Override
			public void prePass(MatrixTrackingCPU m) {
				m.getMatrix(seen, 0);
			}
		};
	}

	@Test
	public void staticTransformStackStillReachesItsDeepestNodeAfterAChildIsAdded() {
		// Three nested moves along x whose sum, 1 + 2 + 3 = 6, is the translation the deepest node
		// should receive.
		TransformNode head = move(1, 0, 0), middle = move(2, 0, 0), end = move(3, 0, 0);
		new RootNode().addChild(head);
		head.addChild(middle);
		middle.addChild(end);
		float[] seen = new float[16];
		end.addChild(recorder(seen));
		// A first traversal before the tree changes.
		head.traversePreRender(new MatrixTrackingCPU());

		// A second child is added to the deepest transform after that first traversal.
		end.addChild(new RootNode());
		// Cleared so that the 6 asserted below must come from the second traversal.
		seen[12] = 0;
		head.traversePreRender(new MatrixTrackingCPU());
		assertEquals(6f, seen[12], 0.0001f);
	}

	@Test
	public void explicitMatrixOfAStaticTransformReachesItsChildrenAndStaysOffTheStack() {
		Transform transform = new Transform();
		float[] matrix = new float[16];
		android.opengl.Matrix.setIdentityM(matrix, 0);
		// Index 13 is the y translation in column-major order, so the matrix moves by 5 along y.
		matrix[13] = 5;
		transform.setMatrix(matrix);
		TransformNode head = new TransformNode(transform);
		new RootNode().addChild(head);
		float[] seen = new float[16];
		head.addChild(recorder(seen));

		MatrixTrackingCPU m = new MatrixTrackingCPU();
		// Two frames on the same tracker show the result is the same on every traversal, not only
		// the first.
		for (int frame = 0; frame < 2; frame++) {
			head.traversePreRender(m);
			assertEquals(5f, seen[13], 0.0001f);
			// Once traversal returns, the tracker's y translation is back at 0, so the 5 reached
			// only the children.
			assertEquals(0f, m.getMatrix()[13], 0.0001f);
		}
	}

	@Test
	public void listenerThatRemovesItselfWhenTheModelLoadsDoesNotLoseTheScene() throws Exception {
		final List<String> loaded = new ArrayList<String>();
		// Removes itself from inside its own callback, while it is being notified.
		LoadingThread.LoadingListener listener = new LoadingThread.LoadingListener() {
			@Override
			public void onModelLoaded(String modelName, String path) {
				loaded.add(modelName);
				// Listeners are registered on the LoadingThread class, so this removal affects
				// every later load as well.
				LoadingThread.removeListener(this);
			}
		};
		LoadingThread.addListener(listener);
		try {
			LOD lod = load(cubeScene(7, 0, 0, -10));
			assertEquals(1, lod.getModels().size());
			// Called exactly once, with the model id.
			assertEquals("[cube]", loaded.toString());
		} finally {
			// Removed again in finally so a failed assertion leaves no listener on the class for
			// other tests.
			LoadingThread.removeListener(listener);
		}
	}

	@Test
	public void objFacesAfterAnUnknownMaterialKeepIndicesOfTheirOwn() throws Exception {
		File dir = folder.newFolder("quad");
		// The MTL defines only "a"; the second face below asks for "missing".
		write(new File(dir, "model.mtl"), "newmtl a\nKd 1 1 1\n");
		write(new File(dir, "model.obj"), "mtllib model.mtl\nv 0 0 0\nv 1 0 0\nv 1 1 0\nv 0 1 0\n"
				+ "usemtl a\nf 1 2 3\nusemtl missing\nf 1 3 4\n");
		Model model = new Model("quad");
		new MTLOBJLoader().getModel("model.obj", dir.getAbsolutePath(), model);

		Set<Integer> indices = new HashSet<Integer>();
		for (Indice indice : model.getMeshes().get(0).getVAO().getIndices()) {
			indices.add(indice.getIndex());
		}
		// Two faces of three corners each give six distinct indices, though both faces use
		// vertices 1 and 3.
		assertEquals(6, indices.size());
	}

	@Test
	public void objFacesWithoutAMaterialPast32767CornersAllReachTheModel() throws Exception {
		File dir = folder.newFolder("plain");
		StringBuilder obj = new StringBuilder("v 0 0 0\nv 1 0 0\nv 1 1 0\n");
		// 11001 faces of three corners give 33003 corners, past 32767, the largest value a signed
		// short holds.
		for (int face = 0; face < 11001; face++) {
			obj.append("f 1 2 3\n");
		}
		write(new File(dir, "model.obj"), obj.toString());
		Model model = new Model("plain");
		new MTLOBJLoader().getModel("model.obj", dir.getAbsolutePath(), model);

		// With no usemtl line every face ends up in one mesh.
		assertEquals(1, model.getMeshes().size());
		// One element each for the 33003 corners, as the unsigned 16-bit index buffer reads them.
		assertEquals(33002, model.getMeshes().get(0).getVAO().getHighestIndice());
	}

	private static void write(File file, String text) throws Exception {
		FileWriter out = new FileWriter(file);
		out.write(text);
		out.close();
	}

	@Test
	public void meshCanBeBuiltAgainAfterGrowingAndAfterBeingDestroyed() throws Exception {
		VertexArrayObject vao = load(cubeScene(7, 0, 0, -10)).getModels().get(0).getMeshes().get(0).vertAO;
		// One past the highest index; the new corners take next, next + 1 and next + 2.
		short next = (short) (vao.getHighestIndice() + 1);
		for (int corner = 0; corner < 3; corner++) {
			vao.addIndice(new Indice(corner, 0, 0, (short) (next + corner)));
		}
		vao.buildForGLES20();
		// 39 = 36 corners of the cube's 12 triangles plus the 3 added.
		assertEquals(39, vao.indiceBufferSize);

		vao.destroyVAO();
		// Building after destroyVAO must set GL20VBOsGenerated again.
		vao.buildForGLES20();
		assertTrue(vao.GL20VBOsGenerated);
	}

	@Test
	public void shaderStackRestoresEachOf127NestedLevels() {
		// A frame is rendered first; levels[0] records the program current after it.
		graph.render();
		ShaderManager shaders = Node.getShaderManager();
		List<ShaderProgram> levels = new ArrayList<ShaderProgram>();
		levels.add(shaders.getCurrentProgram());
		// Alternating two built-in programs so each level's program differs from the level below.
		for (int level = 1; level <= 127; level++) {
			shaders.pushShaderStack();
			shaders.useShader(level % 2 == 0 ? ShaderManager.SHADER_FLAT_WHITE : ShaderManager.SHADER_DIFF_COL);
			levels.add(shaders.getCurrentProgram());
		}
		// Pushing 127 levels must log nothing at ERROR level.
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			assertTrue(item.tag + ": " + item.msg, item.type < Log.ERROR);
		}
		// Popping in reverse order must restore, after each pop, the same instance saved at that
		// level, down to level 0.
		for (int level = 126; level >= 0; level--) {
			shaders.popShaderStack();
			assertSame("level " + level, levels.get(level), shaders.getCurrentProgram());
		}
	}

	@Test
	public void poppingTheShaderStackReturnsToACustomProgram() {
		graph.render();
		ShaderManager shaders = Node.getShaderManager();
		ShaderProgram custom = new UnlitTexture();
		shaders.pushShaderStack();
		// addCustomShaderProg returns the handle that useCustomProgram takes.
		shaders.useCustomProgram(shaders.addCustomShaderProg(custom));
		shaders.pushShaderStack();
		shaders.useShader(ShaderManager.SHADER_DIFF_COL);
		// Popping from a built-in program back to a level that held the custom program restores
		// that instance.
		shaders.popShaderStack();
		assertSame(custom, shaders.getCurrentProgram());
		// Balances the first push.
		shaders.popShaderStack();
	}
}
