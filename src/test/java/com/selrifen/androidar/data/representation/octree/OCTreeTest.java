package com.selrifen.androidar.data.representation.octree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selrifen.androidar.data.representation.vector.Vector3f;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/**
 * The octree hands back what was inserted near a point, and once it has split, not what lies in
 * another octant.
 */
public class OCTreeTest {

	private static Cube box(float x, float y, float z) {
		return new Cube(new Vector3f(1, 1, 1), new Vector3f(x, y, z));
	}

	@Test
	public void retrieveReturnsTheObjectsNearAPointAfterASplit() {
		OCTree tree = new OCTree(0, new Cube(new Vector3f(100, 100, 100), new Vector3f(0, 0, 0)), null);
		Cube near = box(10, 10, 10);
		tree.insert(near);
		// Eleven objects in the far corner push the root past its capacity of ten, so it splits.
		List<Cube> far = new ArrayList<Cube>();
		for (int i = 0; i < 11; i++) {
			Cube c = box(60 + 3 * i, 70, 80);
			far.add(c);
			tree.insert(c);
		}

		List<?> aroundNear = tree.retrieve(new ArrayList<Object>(), box(12, 12, 12));
		assertEquals(1, aroundNear.size());
		assertTrue(aroundNear.contains(near));

		List<?> aroundFar = tree.retrieve(new ArrayList<Object>(), box(61, 71, 81));
		assertTrue(aroundFar.contains(far.get(0)));
		assertFalse(aroundFar.contains(near));
	}
}
