package com.selrifen.outdoorar.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.maps.MapView;
import com.selrifen.outdoorar.data.OADataManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OAMapComponentBaseTest {

	/** A marker icon that counts how often it is drawn. */
	static class CountingIcon extends ShapeDrawable {
		int draws;

		CountingIcon() {
			setIntrinsicWidth(20);
			setIntrinsicHeight(30);
		}

		@Override
		public void draw(Canvas canvas) {
			draws++;
			super.draw(canvas);
		}
	}

	/** A map screen that zooms to its scenes while they are set up, as the app's map screen does. */
	public static class MapScreen extends OAMapComponentBase {
		final CountingIcon icon = new CountingIcon();
		MapView mapView;
		final List<OAScene> selected = new ArrayList<OAScene>();

		@Override
		protected int setupOptions() {
			return 0;
		}

		@Override
		protected String setupGoogleMapApiKey() {
			return "key";
		}

		@Override
		protected OADataManager setupDataManager() {
			return new OADataManager();
		}

		@Override
		protected OAIconSourceBase setupIconSource() {
			return new OAIconSourceBase() {
				@Override
				public Drawable getIcon(String sceneCategory) {
					return icon;
				}
			};
		}

		@Override
		protected void setupUILayout(View mapView) {
			this.mapView = (MapView) mapView;
			super.setupUILayout(mapView);
		}

		@Override
		protected void setupScenes(OADataManager dataManager) {
			super.setupScenes(dataManager);
			dataManager.addScene(new OAScene(-43.5310, 172.6366, "Cathedral Square", null));
			dataManager.addScene(new OAScene(-43.5320, 172.6270, "Arts Centre", null));
			dataManager.addScene(new OAScene(-43.5290, 172.6330, "Victoria Clock Tower", null));
			zoomToScenes();
		}

		@Override
		protected void onSceneSelected(OAScene scene) {
			super.onSceneSelected(scene);
			selected.add(scene);
		}
	}

	@Test
	public void mapShowsMarkersReportsTappedOneZoomsToScenesAndSwitchesStyle() {
		MapScreen screen = Robolectric.buildActivity(MapScreen.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		MapView map = screen.mapView;
		List<OAScene> scenes = screen.getDataManager().getSceneList();

		map.draw(new Canvas(Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888)));
		assertEquals(3, screen.icon.draws);
		assertAllInView(screen, map, scenes);

		// A tap in the middle of the second scene's icon.
		Point pixel = new Point();
		screen.getViewCoordinatePoint(scenes.get(1), pixel);
		tap(map, pixel.x, pixel.y - 15);
		assertEquals(1, screen.selected.size());
		assertSame(scenes.get(1), screen.selected.get(0));

		// Other scenes, far from the first: the map moves to them.
		OADataManager dataManager = screen.getDataManager();
		dataManager.clearScenes();
		dataManager.addScene(new OAScene(-36.8485, 174.7633, "Auckland", null));
		dataManager.addScene(new OAScene(-36.8600, 174.7800, "Parnell", null));
		screen.zoomToScenes();
		assertAllInView(screen, map, scenes);

		screen.setMapStyle(1);
		assertTrue(map.isSatellite());
		screen.setMapStyle(0);
		assertFalse(map.isSatellite());
	}

	private static void assertAllInView(MapScreen screen, MapView map, List<OAScene> scenes) {
		Point pixel = new Point();
		for (OAScene scene : scenes) {
			screen.getViewCoordinatePoint(scene, pixel);
			assertTrue(scene.getName() + " at " + pixel, pixel.x >= 0 && pixel.x < map.getWidth()
					&& pixel.y >= 0 && pixel.y < map.getHeight());
		}
	}

	private static void tap(View view, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
		MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
		view.dispatchTouchEvent(down);
		view.dispatchTouchEvent(up);
		down.recycle();
		up.recycle();
	}
}
