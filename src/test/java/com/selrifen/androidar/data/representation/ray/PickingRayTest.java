package com.selrifen.androidar.data.representation.ray;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.selrifen.androidar.data.representation.Touch;
import com.selrifen.androidar.data.representation.cameras.Camera;
import com.selrifen.androidar.data.representation.graph.Node;
import com.selrifen.androidar.data.representation.model.Renderable;
import com.selrifen.androidar.data.representation.vector.Quaternion;
import com.selrifen.androidar.data.representation.vector.Vector3f;
import com.selrifen.androidar.utils.GLTools;
import com.selrifen.androidar.utils.RayTraceTools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import javax.media.opengl.GL;

/**
 * A ray cast from the centre of the view of a turned camera, as SceneGraph.touch builds it, hits a
 * triangle in front of the camera and misses the same triangle behind it.
 */
@RunWith(RobolectricTestRunner.class)
public class PickingRayTest {

	/** JOGL's profile query needs the desktop's native GL; this answers it as a GL ES 2.0 desktop does. */
	@Implements(GLTools.class)
	public static class ShadowDesktopGLTools {
		@Implementation
		protected static int getGLDesktopVerions(GL context) {
			return Node.NODE_DESKTOP_GLES20;
		}
	}

	@Test
	public void rayFromTheViewHitsATriangleInFrontAndMissesOneBehind() {
		// The first node detects the GL version and with it the platform the ray maths runs on.
		new Node<Renderable>();
		assertRayFromTheViewHitsInFrontOnly();
	}

	/** On a desktop the context is handed in before the first node, and the ray maths runs there too. */
	@Test
	@Config(shadows = ShadowDesktopGLTools.class, instrumentedPackages = "com.selrifen.androidar.utils")
	public void onADesktopContextTheRayFromTheViewHitsTheTriangleInFront() {
		Node.setDesktopGLContext(null);
		new Node<Renderable>();
		assertRayFromTheViewHitsInFrontOnly();
	}

	private static void assertRayFromTheViewHitsInFrontOnly() {
		Camera camera = new Camera(1, 2, 3, 0, 0, -1);
		// Turned to look along -x.
		Quaternion turn = new Quaternion();
		turn.setEulerAngle(-90, 0, 0);
		camera.updateRotation(turn);

		Vector3f direction = RayTraceTools.getDirectionOfScreenCoord(new Touch(100, 50), 200, 100, camera);
		PickingRay ray = new PickingRay(camera.getPosition(), new Vector3f(direction));

		Vector3f hit = ray.intersectWithTriangle(new float[] { -4, 1, 2 }, new float[] { -4, 1, 4 },
				new float[] { -4, 3, 3 });
		assertNotNull(hit);
		assertEquals(-4f, hit.x(), 0.001f);
		assertEquals(2f, hit.y(), 0.001f);
		assertEquals(3f, hit.z(), 0.001f);

		assertNull(ray.intersectWithTriangle(new float[] { 6, 1, 2 }, new float[] { 6, 1, 4 },
				new float[] { 6, 3, 3 }));
	}
}
