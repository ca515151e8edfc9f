package com.selrifen.outdoorar.api;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.selrifen.outdoorar.data.OADataManager;
import com.selrifen.outdoorar.data.OADataManagerListener;
import com.selrifen.outdoorar.tracking.OASensorManager;

import java.util.List;

/**
 * A screen that shows the scenes of its data manager as markers on a map, with the icon that the
 * subclass's icon source gives each category, and reports the scene of a tapped marker.
 */
public abstract class OAMapComponentBase extends MapActivity {

	private OADataManager dataManager;
	private OASensorManager sensorManager;
	private OAIconSourceBase iconSource;
	private MapView mapView;
	/** Set when zoomToScenes is called before the map has a size. */
	private boolean zoomToScenesOnLayout = false;

	/**
	 * Runs the hooks in this order: setupOptions, setupGoogleMapApiKey, setupDataManager,
	 * setupIconSource, setupUILayout with the map, setupScenes.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// No option flag of the map component is known; the flags are asked for and left unused.
		setupOptions();
		String apiKey = setupGoogleMapApiKey();
		dataManager = setupDataManager();
		iconSource = setupIconSource();
		sensorManager = new OASensorManager(this);

		mapView = new MapView(this, apiKey);
		mapView.getOverlays().add(new SceneOverlay());
		mapView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom,
					int oldLeft, int oldTop, int oldRight, int oldBottom) {
				if (zoomToScenesOnLayout && right > left && bottom > top) {
					zoomToScenesOnLayout = false;
					zoomToScenes();
				}
			}
		});
		dataManager.addListener(new OADataManagerListener() {
			@Override
			public void onSceneAdded(OAScene scene) {
				mapView.invalidate();
			}

			@Override
			public void onScenesCleared() {
				mapView.invalidate();
			}
		});

		setupUILayout(mapView);
		setupScenes(dataManager);
	}

	@Override
	protected void onResume() {
		super.onResume();
		sensorManager.resume();
	}

	@Override
	protected void onPause() {
		sensorManager.pause();
		super.onPause();
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	protected abstract int setupOptions();

	/**
	 * @return the key of the map service
	 */
	protected abstract String setupGoogleMapApiKey();

	/**
	 * @return the data manager whose scenes the map shows
	 */
	protected abstract OADataManager setupDataManager();

	/**
	 * @return the source of the marker icons
	 */
	protected abstract OAIconSourceBase setupIconSource();

	/**
	 * Puts the map on the screen; by default the map is the whole screen.
	 */
	protected void setupUILayout(View mapView) {
		setContentView(mapView);
	}

	/**
	 * Fills the data manager; by default it stays as setupDataManager made it.
	 */
	protected void setupScenes(OADataManager dataManager) {
	}

	/**
	 * Called when a marker is tapped.
	 */
	protected void onSceneSelected(OAScene scene) {
	}

	/**
	 * Centres and zooms the map so that every scene of the data manager is in view. With no scenes
	 * the map stays as it is; before the map has a size, it waits for the first layout.
	 */
	protected void zoomToScenes() {
		List<OAScene> scenes = dataManager.getSceneList();
		if (scenes.isEmpty())
			return;
		if (mapView.getWidth() == 0 || mapView.getHeight() == 0) {
			zoomToScenesOnLayout = true;
			return;
		}
		double minLat = 90, maxLat = -90, minLon = 180, maxLon = -180;
		for (OAScene scene : scenes) {
			minLat = Math.min(minLat, scene.getLatitude());
			maxLat = Math.max(maxLat, scene.getLatitude());
			minLon = Math.min(minLon, scene.getLongitude());
			maxLon = Math.max(maxLon, scene.getLongitude());
		}
		mapView.getController().setCenter(new GeoPoint((int) ((minLat + maxLat) / 2 * 1E6),
				(int) ((minLon + maxLon) / 2 * 1E6)));
		// A fifth more than the span, so that the markers at the edges show whole.
		mapView.getController().zoomToSpan((int) ((maxLat - minLat) * 1.2E6),
				(int) ((maxLon - minLon) * 1.2E6));
	}

	/**
	 * @param style 0 for the street map, 1 for the satellite view
	 */
	protected void setMapStyle(int style) {
		mapView.setSatellite(style == 1);
	}

	/**
	 * Writes the pixel of the map view at which the scene lies into point.
	 */
	protected void getViewCoordinatePoint(OAScene scene, Point point) {
		mapView.getProjection().toPixels(scene.location.toGeoPoint(), point);
	}

	protected OADataManager getDataManager() {
		return dataManager;
	}

	protected OASensorManager getSensorManager() {
		return sensorManager;
	}

	/**
	 * Draws each scene's icon with its bottom centre on the scene, and hands a tap on an icon to
	 * onSceneSelected.
	 */
	private class SceneOverlay extends Overlay {

		private final Point point = new Point();
		private final Rect place = new Rect();

		/**
		 * Puts the place of the scene's icon into place and returns the icon. The icon sources
		 * share their drawables with other views, so the icon's own bounds are left alone.
		 */
		private Drawable placeIcon(OAScene scene) {
			Drawable icon = iconSource.getIcon(scene.getCategory());
			getViewCoordinatePoint(scene, point);
			int halfWidth = icon.getIntrinsicWidth() / 2;
			place.set(point.x - halfWidth, point.y - icon.getIntrinsicHeight(),
					point.x + halfWidth, point.y);
			return icon;
		}

		@Override
		public void draw(Canvas canvas, MapView mapView, boolean shadow) {
			for (OAScene scene : dataManager.getSceneList()) {
				Drawable icon = placeIcon(scene);
				Rect bounds = icon.copyBounds();
				icon.setBounds(place);
				icon.draw(canvas);
				icon.setBounds(bounds);
			}
		}

		@Override
		public boolean onTap(GeoPoint p, MapView mapView) {
			Point tap = mapView.getProjection().toPixels(p, null);
			List<OAScene> scenes = dataManager.getSceneList();
			// The icon drawn last is on top.
			for (int i = scenes.size() - 1; i >= 0; i--) {
				placeIcon(scenes.get(i));
				if (place.contains(tap.x, tap.y)) {
					onSceneSelected(scenes.get(i));
					return true;
				}
			}
			return false;
		}
	}
}
