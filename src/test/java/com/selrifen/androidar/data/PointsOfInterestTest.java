/*
 * Checks how PointsOfInterest picks the point nearest a heading and steps the selection through
 * the shown points, using the scenes of a sample manifest.
 */
package com.selrifen.androidar.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.selrifen.androidar.utils.SceneXMLReader;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PointsOfInterestTest {

	@Test
	public void stepsThroughTheShownPointsAndPicksTheOneNearestTheHeading() throws IOException {
		// The sample's scenes 1, 2 and 3 lie north, east and south of this position.
		PointsOfInterest pois = new PointsOfInterest();
		pois.loadGPSPositionObjects(new SceneXMLReader("scenes.xml", false, RuntimeEnvironment.getApplication()).readManifest());
		pois.updatePositionObjects(-43.5310, 172.6370);

		// Headings are compared round the circle: 80 is 10 from east, 200 is 20 from south and 350
		// is 10 from north, and the last pick stays selected.
		assertEquals("2", pois.getClosestObjectFromUser(80).id_scene);
		assertEquals("3", pois.getClosestObjectFromUser(200).id_scene);
		assertEquals("1", pois.getClosestObjectFromUser(350).id_scene);
		assertEquals("1", pois.getSceneSelected().id_scene);

		pois.selectScene("2");
		assertEquals("3", pois.selectNextScene(0).id_scene);
		assertEquals("1", pois.selectPreviousScene(0).id_scene);

		// Hidden points are stepped over, and the steps wrap round the ends.
		pois.hideScene("3");
		pois.selectScene("2");
		// With 3 hidden, the step after 2 wraps round to 1, and the step before 1 wraps round to
		// 2.
		assertEquals("1", pois.selectNextScene(0).id_scene);
		pois.selectScene("1");
		assertEquals("2", pois.selectPreviousScene(0).id_scene);
	}

	@Test
	public void steppingBackFromTheFirstPointKeepsTheSelectionAndNoPointsGiveNoClosest() throws IOException {
		PointsOfInterest pois = new PointsOfInterest();
		pois.loadGPSPositionObjects(new SceneXMLReader("scenes.xml", false, RuntimeEnvironment.getApplication()).readManifest());
		pois.selectScene("1");
		assertEquals("3", pois.selectPreviousScene(0).id_scene);
		assertEquals("1", pois.getSceneSelected().id_scene);

		// A set with no points returns null instead of throwing.
		assertNull(new PointsOfInterest().getClosestObjectFromUser(0));
	}
}
