/*
 * Builds deferred scene graphs and checks four things: adding and removing lights reshapes the
 * node tree, shadow casters feed the shadow passes, the deferred, shadow and post-processing
 * passes get GL targets, and each frame renders with no printed exception or error log. The
 * helpers work from the tree's top node, which is reached by climbing up from the deferred pass
 * node, and they count or search nodes depth-first.
 */
package com.selrifen.androidar.data.representation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import com.selrifen.androidar.data.representation.cameras.Camera;
import com.selrifen.androidar.data.representation.graph.DeferredEmissivePassNode;
import com.selrifen.androidar.data.representation.graph.DeferredRenderPassNode;
import com.selrifen.androidar.data.representation.graph.Node;
import com.selrifen.androidar.data.representation.graph.ShadowPassDirectionalNode;
import com.selrifen.androidar.data.representation.graph.ShadowPassSpotNode;
import com.selrifen.androidar.data.representation.graph.post.PostProcessingNode;
import com.selrifen.androidar.data.representation.model.ColourRGBA;
import com.selrifen.androidar.data.representation.model.Light;
import com.selrifen.androidar.data.representation.model.LightDirectional;
import com.selrifen.androidar.data.representation.model.LightSpot;
import com.selrifen.androidar.data.representation.vector.Vector3f;
import com.selrifen.androidar.data.representation.vector.Vector4f;
import com.selrifen.androidar.viewcomponents.helpers.BoxGLHelperComponent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/**
 * Lights and the deferred, shadow and post-processing passes of the scene graph.
 */
@RunWith(RobolectricTestRunner.class)
public class SceneGraphLightsTest {

	private static SceneGraph deferredGraph(boolean shadows) {
		SceneGraphOptions options = new SceneGraphOptions();
		options.camera = new Camera(0, 0, 0, 0, 0, -1);
		options.useDeferredRendering = true;
		// One flag turns shadows, post-processing and bloom on or off together, so the plain graph
		// has none of the three.
		options.useShadows = shadows;
		options.usePostProcessing = shadows;
		options.useBloom = shadows;
		options.width = 200;
		options.height = 100;
		return new SceneGraph(options);
	}

	private static Node<?> root(SceneGraph graph) {
		Node<?> node = graph.getDeferredPassNode();
		// Follows parent links until a node has none, which is the top of the render tree.
		while (node.getParent() != null) {
			node = node.getParent();
		}
		return node;
	}

	private static int count(Node<?> node) {
		// Counts the node itself and everything below it, so the nodes a light brings show up as a
		// rise.
		int n = 1;
		for (Node<?> child : node.getChildren()) {
			n += count(child);
		}
		return n;
	}

	/** Renders a frame and fails on anything render() caught and printed, or logged as an error. */
	private static void renderFrame(SceneGraph graph) {
		PrintStream err = System.err;
		ByteArrayOutputStream caught = new ByteArrayOutputStream();
		// System.err is captured only around render() and restored in finally, so a failing render
		// cannot leave later output captured.
		System.setErr(new PrintStream(caught, true));
		try {
			graph.render();
		} finally {
			System.setErr(err);
		}
		assertEquals("", caught.toString());
		// ShadowLog holds every log written so far in the test, so an error logged earlier, even
		// outside render(), fails this check too; both ERROR and ASSERT fail.
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			assertTrue(item.tag + ": " + item.msg, item.type < Log.ERROR);
		}
	}

	@Test
	public void addingAndRemovingALightChangesTheNodeTree() {
		SceneGraph graph = deferredGraph(false);
		Node<?> root = root(graph);
		// The baseline is counted after one frame, so it includes whatever render() itself adds to
		// the tree.
		renderFrame(graph);
		int before = count(root);

		Light point = new Light(0, 2, -5, 0);
		graph.addLight(point);
		int withLight = count(root);
		assertTrue(withLight > before);
		// Its light pass sits under the G-buffer's light blending, drawing a quad.
		boolean drawn = false;
		for (Node<?> node : point.associatedNodes) {
			drawn |= !node.getNodesOfType(Node.NODE_MESH).isEmpty();
		}
		assertTrue(drawn);
		renderFrame(graph);

		graph.removeLight(point);
		assertTrue(count(root) < withLight);
		// Any node the light still lists must have no mesh under it; an empty list also passes.
		for (Node<?> node : point.associatedNodes) {
			assertTrue(node.getNodesOfType(Node.NODE_MESH).isEmpty());
		}
		renderFrame(graph);
	}

	@Test
	public void deferredShadowAndPostProcessingPassesRenderAFrame() {
		SceneGraph graph = deferredGraph(true);
		addShadowCaster(graph);

		LightDirectional sun = new LightDirectional(0, 10, 0, 0, new Vector4f(0, -1, 0, 0));
		sun.setCastShadows(true);
		LightSpot spot = new LightSpot(0, 5, -5, 0, new Vector4f(0, -1, 0, 0), 0.8f);
		spot.setCastShadows(true);
		graph.addLight(sun);
		graph.addLight(spot);

		// Shadow passes run first, the one added last before the others.
		Node<?> root = root(graph);
		// A shadow light's pass goes in front of the root's other children, so the spot, added
		// after the sun, comes first.
		assertTrue(root.getChildList()[0] instanceof ShadowPassSpotNode);
		assertTrue(root.getChildList()[1] instanceof ShadowPassDirectionalNode);
		ShadowPassSpotNode spotShadow = (ShadowPassSpotNode) root.getChildList()[0];

		// The first frame adds the caster and builds the render targets, the second draws into them.
		renderFrame(graph);
		renderFrame(graph);

		assertFalse(spotShadow.getStaticTree().getChildren().isEmpty());
		assertTrue(spotShadow.getShadowTexture().getGlTextureNumber() > 0);
		float[] shadowMatrix = spotShadow.getShadowMapMatrix();
		// Element 15 is the bottom-right entry of the 4x4 matrix, so a zero there means the shadow
		// map matrix was never filled.
		assertTrue(shadowMatrix[15] != 0f);

		DeferredRenderPassNode gBuffer = graph.getDeferredPassNode();
		// Each of the G-buffer's six textures must have a GL name by the second frame.
		for (int i = 0; i < 6; i++) {
			assertTrue("G-buffer texture " + i, gBuffer.getTexture(i).getGlTextureNumber() > 0);
		}
		assertNotNull(PostProcessingNode.litSceneFBO);
		assertTrue(PostProcessingNode.litSceneFBO.getFBOID() > 0);
		assertTrue(PostProcessingNode.colourBuffer.getTextureID() > 0);

		boolean emissive = false;
		for (Node<?> pass : root.getChildren()) {
			emissive |= find(pass, DeferredEmissivePassNode.class) != null;
		}
		assertTrue(emissive);
		// find searches depth-first from the top, so the first deferred pass node it meets must be
		// the graph's own.
		assertSame(gBuffer, find(root, DeferredRenderPassNode.class));
	}

	@Test
	public void scissoringTurnedOnAfterTheLightsAreAddedStillRendersAFrame() {
		SceneGraph graph = deferredGraph(false);
		graph.addLight(new LightDirectional(0, 10, 0, 0, new Vector4f(0, -1, 0, 0)));
		graph.addLight(new Light(0, 2, -5, 0));
		graph.addLight(new LightSpot(0, 5, -5, 0, new Vector4f(0, -1, 0, 0), 0.8f));
		// The option is changed on the live options object after the lights' nodes already exist,
		// and the frame must still render cleanly.
		graph.getOptions().scissorDeferredLights = true;
		renderFrame(graph);
	}

	@Test
	public void aRemovedLODCastsNoShadowFromALightAddedLater() {
		SceneGraph graph = deferredGraph(true);
		BoxGLHelperComponent caster = addShadowCaster(graph);
		renderFrame(graph);
		graph.queueLODForRemoval(caster);
		// The first frame put the box into the tree; its removal is only queued, so a second frame
		// carries it out.
		renderFrame(graph);

		LightDirectional sun = new LightDirectional(0, 10, 0, 0, new Vector4f(0, -1, 0, 0));
		sun.setCastShadows(true);
		graph.addLight(sun);
		// The sun is the only shadow light, so its pass is the root's first child.
		ShadowPassDirectionalNode shadow = (ShadowPassDirectionalNode) root(graph).getChildList()[0];
		assertTrue(shadow.getStaticTree().getChildren().isEmpty());
	}

	/** Queues a red unit box 5 ahead of the camera that casts shadows. */
	private static BoxGLHelperComponent addShadowCaster(SceneGraph graph) {
		BoxGLHelperComponent caster = new BoxGLHelperComponent(new ColourRGBA(1f, 0f, 0f, 1f), new Vector3f(1, 1, 1),
				new Vector3f(0, 0, -5));
		caster.setCastsShadowing(true);
		// Returned so that a test can later queue the same component for removal.
		graph.queueLodForNodeTree(caster);
		return caster;
	}

	private static Node<?> find(Node<?> node, Class<?> type) {
		// Searches depth-first, the node before its children, and returns the first match or null
		// if there is none.
		if (type.isInstance(node)) {
			return node;
		}
		for (Node<?> child : node.getChildren()) {
			Node<?> found = find(child, type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
