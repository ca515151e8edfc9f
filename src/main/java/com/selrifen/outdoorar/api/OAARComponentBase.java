package com.selrifen.outdoorar.api;

import android.app.Activity;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import com.selrifen.androidar.data.SceneData;
import com.selrifen.androidar.data.SceneDataListener;
import com.selrifen.androidar.data.representation.GeoCoords;
import com.selrifen.androidar.data.representation.loader.LoaderProperties;
import com.selrifen.androidar.data.representation.model.LOD;
import com.selrifen.androidar.data.representation.vector.Quaternion;
import com.selrifen.androidar.data.representation.vector.Vector2f;
import com.selrifen.androidar.tracking.TrackerEvent;
import com.selrifen.androidar.tracking.TrackerListener;
import com.selrifen.outdoorar.data.OADataManager;
import com.selrifen.outdoorar.data.OADataManagerListener;
import com.selrifen.outdoorar.tracking.OASensorManager;
import com.selrifen.outdoorar.view.OACompassView;
import com.selrifen.outdoorar.view.OASceneView;

import java.io.IOException;
import java.util.ArrayList;

/**
 * The AR component: the scenes of the data manager, each at its latitude and longitude, drawn in
 * 3D from the user's location and heading, over an optional camera preview, with a compass of the
 * scenes around the user. A tap picks the scene under it.
 */
public abstract class OAARComponentBase extends Activity {

	/** Option flag: start without the camera preview behind the scene. */
	public static final int OPTION_NO_CAMERA_BACKGROUND = 4;

	protected OACompassView compassView;

	/** A quarter turn about x: from the device's axes to the screen's view axes. */
	private static final Quaternion DEVICE_TO_SCREEN = new Quaternion();
	static {
		DEVICE_TO_SCREEN.setEulerAngle(0, 90, 0);
	}
	private final Quaternion sceneToDevice = new Quaternion();
	private final Quaternion sceneToView = new Quaternion();

	private OADataManager dataManager;
	private OASensorManager sensorManager;
	private OASceneView sceneView;
	private SurfaceView cameraPreview;
	private Camera camera;
	private boolean cameraBackground;
	private boolean previewSurfaceReady = false;
	private final ArrayList<OAScene> scenesInGraph = new ArrayList<OAScene>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cameraBackground = (setupOptions() & OPTION_NO_CAMERA_BACKGROUND) == 0;
		dataManager = setupDataManager();
		sensorManager = new OASensorManager(this);

		String folder = dataManager.getContentFolder();
		LoaderProperties.loadFromLocalAssets(this);
		final com.selrifen.androidar.data.representation.cameras.Camera viewCamera =
				new com.selrifen.androidar.data.representation.cameras.Camera(0, 0, 0, 0, 0, -1);
		sceneView = new OASceneView(this, folder == null ? "" : folder + "/", viewCamera);
		compassView = new OACompassView(this);
		cameraPreview = new SurfaceView(this);
		cameraPreview.getHolder().addCallback(new SurfaceHolder.Callback() {
			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				previewSurfaceReady = true;
				startPreview();
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				previewSurfaceReady = false;
				stopPreview();
			}
		});
		cameraPreview.setVisibility(cameraBackground ? View.VISIBLE : View.GONE);

		sensorManager.addSensorListener(new TrackerListener() {
			@Override
			public void updatePose(TrackerEvent event) {
				if (event.getEventType() == TrackerEvent.EVENT_SENSOR_LOCATION) {
					GeoCoords where = viewCamera.getGeoCoords();
					where.setLatitude(event.getPosition().getLatitude());
					where.setLongitude(event.getPosition().getLongitude());
					compassView.updateLocation(where.getLatitude(), where.getLongitude());
				} else {
					Quaternion deviceRotation = event.getQuaternion();
					if (deviceRotation != null) {
						// The tracker turns the device into the scene's axes; the camera turns the
						// scene into its view, whose axes are the screen's. Its inverse, a quarter
						// turn about x from the device's axes, is what the camera takes.
						sceneToDevice.set(deviceRotation);
						sceneToDevice.setX(-deviceRotation.getX());
						sceneToDevice.setY(-deviceRotation.getY());
						sceneToDevice.setZ(-deviceRotation.getZ());
						DEVICE_TO_SCREEN.multiplyByQuat(sceneToDevice, sceneToView);
						viewCamera.updateRotation(sceneToView);
					}
					compassView.setHeading(event.getOrientation()[0]);
				}
			}
		});
		dataManager.addListener(new OADataManagerListener() {
			@Override
			public void onSceneAdded(final OAScene scene) {
				compassView.addScene(scene);
				sceneView.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						scenesInGraph.add(scene);
						sceneView.getSceneGraph().queueSceneForNodeTree(scene);
					}
				});
			}

			@Override
			public void onScenesCleared() {
				sceneView.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						for (OAScene scene : scenesInGraph)
							sceneView.getSceneGraph().queueSceneForRemoval(scene);
						scenesInGraph.clear();
					}
				});
			}
		});
		sceneView.setOnScenePickedListener(new OASceneView.OnScenePickedListener() {
			@Override
			public void onScenePicked(final SceneData scene) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						onTouchedScene(scene instanceof OAScene ? (OAScene) scene : null);
					}
				});
			}
		});

		FrameLayout arView = new FrameLayout(this);
		arView.addView(cameraPreview);
		arView.addView(sceneView);
		int compassSize = (int) (96 * getResources().getDisplayMetrics().density);
		arView.addView(compassView, new FrameLayout.LayoutParams(compassSize, compassSize,
				Gravity.BOTTOM | Gravity.LEFT));

		setupScenes(dataManager);
		setupUILayout(arView);
	}

	@Override
	protected void onResume() {
		super.onResume();
		sceneView.onResume();
		sensorManager.resume();
		if (cameraBackground)
			startPreview();
	}

	@Override
	protected void onPause() {
		stopPreview();
		sensorManager.pause();
		sceneView.onPause();
		super.onPause();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			sceneView.triggerTouch((int) event.getX(), (int) event.getY());
			return true;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * @return option flags, such as {@link #OPTION_NO_CAMERA_BACKGROUND}
	 */
	protected int setupOptions() {
		return 0;
	}

	protected OADataManager setupDataManager() {
		return new OADataManager();
	}

	/**
	 * Fills the data manager; scenes added to it later appear as they come.
	 */
	protected void setupScenes(OADataManager dataManager) {
	}

	/**
	 * Places the AR view, which has no parent yet, on the screen.
	 */
	protected void setupUILayout(View view) {
		setContentView(view);
	}

	/**
	 * Called on the UI thread with the scene under a tap or {@link OASceneView#triggerTouch}, or
	 * null when the touch hit no scene.
	 */
	protected void onTouchedScene(OAScene scene) {
	}

	protected OASensorManager getSensorManager() {
		return sensorManager;
	}

	protected OASceneView getSceneView() {
		return sceneView;
	}

	protected OADataManager getDataManager() {
		return dataManager;
	}

	/**
	 * Shows or hides an added scene, in the drawing and in picking, also before its model has loaded.
	 */
	protected void setSceneVisible(final OAScene scene, final boolean visible) {
		compassView.setSceneVisible(scene, visible);
		boolean firstCall = scene.getExtraAttrib(VISIBLE_ATTRIB) == null;
		scene.addExtraAttrib(VISIBLE_ATTRIB, Boolean.toString(visible));
		// The listener goes on before the model is looked for, so a load in between is not missed.
		if (firstCall)
			scene.addListener(new SceneDataListener() {
				@Override
				public void onLodLoaded() {
					applyVisibility(scene);
				}
			});
		if (scene.getAssociatedLOD() != null)
			applyVisibility(scene);
	}

	private static final String VISIBLE_ATTRIB = "OA_VISIBLE";

	private static void applyVisibility(OAScene scene) {
		LOD lod = scene.getAssociatedLOD();
		if (Boolean.parseBoolean(scene.getExtraAttrib(VISIBLE_ATTRIB)))
			lod.enable();
		else
			lod.disable();
	}

	/**
	 * Writes the scene's position on the screen, in pixels of this component's view, into point.
	 */
	protected void getViewCoordinatePoint(OAScene scene, Point point) {
		if (scene == null)
			return;
		// The scene graph gives 0..1 across the view, y counted up from the bottom.
		Vector2f position = sceneView.getSceneGraph().getViewCoordinatePosition(scene);
		point.set((int) (position.x * sceneView.getWidth()),
				(int) ((1 - position.y) * sceneView.getHeight()));
	}

	/**
	 * Starts or stops the camera preview behind the scene.
	 */
	protected void enableCameraBackground(boolean enable) {
		cameraBackground = enable;
		cameraPreview.setVisibility(enable ? View.VISIBLE : View.GONE);
		if (enable)
			startPreview();
		else
			stopPreview();
	}

	private void startPreview() {
		if (camera != null || !cameraBackground || !previewSurfaceReady)
			return;
		try {
			camera = Camera.open();
			if (camera == null)
				return;
			camera.setPreviewDisplay(cameraPreview.getHolder());
			camera.startPreview();
		} catch (IOException | RuntimeException e) {
			stopPreview();
		}
	}

	private void stopPreview() {
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}
}
