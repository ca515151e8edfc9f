package com.selrifen.androidar.data.representation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.opengl.GLES20;

import com.selrifen.androidar.data.ModelData;
import com.selrifen.androidar.data.SceneData;
import com.selrifen.androidar.data.representation.cameras.Camera;
import com.selrifen.androidar.data.representation.graph.MeshNode;
import com.selrifen.androidar.data.representation.graph.Node;
import com.selrifen.androidar.data.representation.graph.SkeletonAnimationNode;
import com.selrifen.androidar.data.representation.loader.LoaderProperties;
import com.selrifen.androidar.data.representation.model.AnimatedMeshSkeleton;
import com.selrifen.androidar.data.representation.model.LOD;
import com.selrifen.androidar.data.representation.model.Mesh;
import com.selrifen.androidar.data.representation.model.Model;
import com.selrifen.androidar.data.representation.shader.ShaderAnimatedMesh;
import com.selrifen.androidar.data.representation.shader.ShaderProgram;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashSet;
import java.util.Set;

/**
 * An animated IQM model is queued as a scene, loaded by the loading thread through IQMLoader and
 * put into the node tree by render(), with its skeleton driving the mesh.
 */
@RunWith(RobolectricTestRunner.class)
public class AnimatedModelLoadingTest {

	@Rule
	public TemporaryFolder models = new TemporaryFolder();

	/**
	 * Writes a one-triangle IQM (version 2) skinned to one joint, with one animation of two
	 * frames whose pose moves the joint up by 0 and then 2.
	 */
	private static void writeIqm(File file) throws Exception {
		String text = "\0tri\0skin\0root\0idle\0";
		int nameTri = 1, nameSkin = 5, nameRoot = 10, nameIdle = 15;
		int ofsText = 124;
		int ofsArrays = ofsText + 20;
		int ofsPos = ofsArrays + 5 * 20, ofsNorm = ofsPos + 36, ofsTex = ofsNorm + 36, ofsIdx = ofsTex + 24,
				ofsWgt = ofsIdx + 12;
		int ofsTris = ofsWgt + 12, ofsMeshes = ofsTris + 12, ofsJoints = ofsMeshes + 24, ofsPoses = ofsJoints + 48,
				ofsAnims = ofsPoses + 88, ofsFrames = ofsAnims + 20, size = ofsFrames + 4;

		ByteBuffer b = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
		b.put("INTERQUAKEMODEL\0".getBytes("US-ASCII"));
		int[] header = { 2, size, 0, text.length(), ofsText, 1, ofsMeshes, 5, 3, ofsArrays, 1, ofsTris, 0, 1,
				ofsJoints, 1, ofsPoses, 1, ofsAnims, 2, 1, ofsFrames, 0, 0, 0, 0, 0 };
		for (int v : header)
			b.putInt(v);
		b.put(text.getBytes("US-ASCII"));
		// vertex arrays: type, flags, format (7 float, 1 ubyte), size, offset
		int[][] arrays = { { 0, 0, 7, 3, ofsPos }, { 2, 0, 7, 3, ofsNorm }, { 1, 0, 7, 2, ofsTex },
				{ 4, 0, 1, 4, ofsIdx }, { 5, 0, 1, 4, ofsWgt } };
		for (int[] a : arrays)
			for (int v : a)
				b.putInt(v);
		for (float v : new float[] { -1, 0, -5, 1, 0, -5, 0, 1, -5 })
			b.putFloat(v);
		for (int i = 0; i < 3; i++)
			b.putFloat(0).putFloat(0).putFloat(1);
		for (float v : new float[] { 0, 0, 1, 0, 0, 1 })
			b.putFloat(v);
		for (int i = 0; i < 3; i++)
			b.put(new byte[] { 0, 0, 0, 0 });
		for (int i = 0; i < 3; i++)
			b.put(new byte[] { (byte) 255, 0, 0, 0 });
		b.putInt(0).putInt(1).putInt(2);
		// mesh: name, material, first and number of vertices, first and number of triangles
		b.putInt(nameTri).putInt(nameSkin).putInt(0).putInt(3).putInt(0).putInt(1);
		// joint: name, parent, translate, rotate, scale
		b.putInt(nameRoot).putInt(-1);
		for (float v : new float[] { 0, 0, 0, 0, 0, 0, 1, 1, 1, 1 })
			b.putFloat(v);
		// pose: parent, channel mask (translate y only), channel offsets, channel scales
		b.putInt(-1).putInt(0x2);
		for (float v : new float[] { 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0 })
			b.putFloat(v);
		// animation: name, first frame, number of frames, frame rate, flags (loop)
		b.putInt(nameIdle).putInt(0).putInt(2).putFloat(10).putInt(1);
		b.putShort((short) 0).putShort((short) 2);

		FileOutputStream out = new FileOutputStream(file);
		out.write(b.array());
		out.close();
	}

	/**
	 * Writes the same triangle as writeIqm, but static: the header drops the blend arrays and
	 * counts no joints, poses, animations or frames.
	 */
	private static void writeStaticIqm(File file) throws Exception {
		writeIqm(file);
		ByteBuffer b = ByteBuffer.wrap(java.nio.file.Files.readAllBytes(file.toPath())).order(ByteOrder.LITTLE_ENDIAN);
		b.putInt(16 + 4 * 7, 3);
		for (int field : new int[] { 13, 15, 17, 19, 20 })
			b.putInt(16 + 4 * field, 0);
		java.nio.file.Files.write(file.toPath(), b.array());
	}

	private static void collectSkeletonNodes(Node<?> node, java.util.List<SkeletonAnimationNode> found) {
		if (node instanceof SkeletonAnimationNode)
			found.add((SkeletonAnimationNode) node);
		for (Node<?> child : node.getChildren())
			collectSkeletonNodes(child, found);
	}

	/**
	 * GLES20 as Robolectric runs it, noting which programs are given bone matrices (the only
	 * matrices uploaded transposed) and which skinning programs draw.
	 */
	@Implements(GLES20.class)
	public static class ShadowSkinningGLES20 extends ShadowGLES20 {
		static final Set<ShaderProgram> givenBones = new HashSet<ShaderProgram>();
		static final Set<ShaderProgram> drewSkinned = new HashSet<ShaderProgram>();

		@Implementation
		protected static void glUniformMatrix4fv(int location, int count, boolean transpose, float[] value, int offset) {
			if (transpose)
				givenBones.add(Node.shaderManager.getCurrentProgram());
		}

		@Implementation
		protected static void glDrawElements(int mode, int count, int type, int offset) {
			ShaderProgram program = Node.shaderManager.getCurrentProgram();
			if (program instanceof ShaderAnimatedMesh && ((ShaderAnimatedMesh) program).usesAnimation())
				drewSkinned.add(program);
		}
	}

	@Test
	@Config(shadows = ShadowSkinningGLES20.class)
	public void eachProgramThatDrawsTheSkinnedMeshGetsTheBoneMatricesEveryFrame() throws Exception {
		File dir = models.newFolder("walker");
		writeIqm(new File(dir, "model.iqm"));
		for (boolean deferred : new boolean[] { false, true }) {
			SceneGraph graph = new SceneGraph(models.getRoot().getAbsolutePath() + "/", new Camera(0, 0, 0, 0, 0, -1),
					deferred);
			load(graph);
			for (int frame = 0; frame < 5; frame++) {
				ShadowSkinningGLES20.givenBones.clear();
				ShadowSkinningGLES20.drewSkinned.clear();
				graph.render();
				assertTrue("deferred " + deferred, !ShadowSkinningGLES20.drewSkinned.isEmpty());
				assertTrue("deferred " + deferred,
						ShadowSkinningGLES20.givenBones.containsAll(ShadowSkinningGLES20.drewSkinned));
			}
		}
	}

	/** Queues a scene with the walker and renders until its LOD is in the node tree. */
	private static LOD load(SceneGraph graph) throws Exception {
		LoaderProperties.loadFromLocalFile();
		graph.updateViewSize(200, 100);
		SceneData scene = new SceneData();
		scene.id = 3;
		ModelData modelData = new ModelData();
		modelData.id = "walker";
		modelData.format = ModelData.FORMAT.IQM;
		scene.models.add(modelData);
		graph.queueSceneForNodeTree(scene);

		LOD lod = null;
		for (int frame = 0; frame < 500 && (lod == null || lod.getAssociatedLODNodes().isEmpty()); frame++) {
			graph.render();
			lod = scene.getAssociatedLOD();
			Thread.sleep(10);
		}
		assertNotNull("the scene was not loaded", lod);
		assertTrue("the LOD is not in the node tree", !lod.getAssociatedLODNodes().isEmpty());
		graph.render();
		return lod;
	}

	@Test
	public void animatedIqmSceneIsLoadedIntoTheNodeTree() throws Exception {
		File dir = models.newFolder("walker");
		writeIqm(new File(dir, "model.iqm"));
		SceneGraph graph = new SceneGraph(models.getRoot().getAbsolutePath() + "/", new Camera(0, 0, 0, 0, 0, -1));
		LOD lod = load(graph);

		Model model = lod.getModels().get(0);
		Mesh mesh = model.getMeshes().get(0);
		assertEquals(1, mesh.vertAO.getFaces().size());
		assertEquals(MeshNode.DRAW_ROTATIONS.CW, mesh.getDrawRotation());

		// The skeleton is in the render tree, above the mesh.
		AnimatedMeshSkeleton skeleton = model.getAnimatedSkeleton();
		assertNotNull(skeleton);
		java.util.List<SkeletonAnimationNode> skeletonNodes = new java.util.ArrayList<SkeletonAnimationNode>();
		for (Node<?> lodNode : lod.getAssociatedLODNodes())
			collectSkeletonNodes(lodNode, skeletonNodes);
		assertTrue(!skeletonNodes.isEmpty());
		assertSame(skeleton, skeletonNodes.get(0).getObject());
		assertTrue(!skeletonNodes.get(0).getNodesOfType(Node.NODE_MESH).isEmpty());

		// The joint's pose neither rotates nor scales, so its matrix keeps a diagonal of ones.
		float[] joint = skeleton.getCurrentFrames()[0];
		for (int i = 0; i < 4; i++)
			assertEquals("diagonal " + i, 1f, joint[i * 5], 0.001f);
	}

	@Test
	public void staticIqmWithoutJointsOrAnimationsIsLoadedWithoutASkeleton() throws Exception {
		writeStaticIqm(new File(models.newFolder("walker"), "model.iqm"));
		SceneGraph graph = new SceneGraph(models.getRoot().getAbsolutePath() + "/", new Camera(0, 0, 0, 0, 0, -1));
		Model model = load(graph).getModels().get(0);
		assertEquals(1, model.getMeshes().size());
		assertNull(model.getAnimatedSkeleton());
	}
}
