package com.selrifen.hss;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Typeface;
import android.location.Location;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selrifen.androidar.data.ModelData;
import com.selrifen.androidar.data.representation.model.Transform;
import com.selrifen.androidar.data.representation.vector.Vector3f;
import com.selrifen.androidar.tracking.TrackerEvent;
import com.selrifen.androidar.tracking.TrackerListener;
import com.selrifen.outdoorar.api.OAARComponentBase;
import com.selrifen.outdoorar.api.OAScene;
import com.selrifen.outdoorar.data.OADataManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ARViewActivity extends OAARComponentBase {

	// Scene touch callout
	private ScenePreviewBubble scenePreviewBubble;
	private ImageView reticleImage;
	/**
	 * This is the 'sticky' select state. While true and the bubble is shown, the periodic centre
	 * touches neither replace nor hide the scene opened by the user's own tap.
	 */
	private boolean haveSelectedByActualTouch = false;

	private Handler delayedUnselectHandler = new Handler();
	private Runnable delayedUnselectFirer = null;

	/**
	 * Set on ACTION_DOWN and cleared at the end of every onTouchedScene, so touches fired by the
	 * timer always arrive with this false.
	 */
	boolean actualTouch = false;

	// --- Timer
	private Timer timer = null;
	// --- BUTTONS
	private ImageView toggleGpsButton;
	private ImageView toggleCameraBackgroundButton;
	private ImageView toggleBuildingsButton;

	// The current live state of GPS
	boolean useLiveGps = true;
	boolean gpsSignalReceived = false;
	// Have manual control off the virtual viewpoint.
	private int currentViewpoint = 1;
	private AlertDialog chooseViewpointDialog = null;

	// Virtual viewpoints along the High St.
	private static final double[][] ViewpointCoord = {
			// Cnr Tuam & High St
			{ -43.535159, 172.640859 },
			// Btw Tuam & Lichfield
			{ -43.535001, 172.640655 },
			// Cnr Manchester
			{ -43.535204, 172.639727 },
			// Cnr Manchester, Lichfield & High St
			{ -43.534324, 172.639734 },
			// Btw Lichfield & Cashel
			{ -43.533588, 172.638840 },
			// Cnr Cashel & High St
			{ -43.533112, 172.638146 },
			// Btw Cashel & Hereford
			{ -43.532424, 172.637212 },
			// Cnr Hereford, Colombo & High St
			{ -43.532125, 172.636702 } };
	/**
	 * Index-aligned with ViewpointCoord, since the dialog item index selects both the name and the
	 * coordinates.
	 */
	private static final CharSequence[] ViewpointName = { "Cnr Tuam & High St.",
			"Btw Tuam & Lichfield St.", "Cnr Manchester & Tuam St.",
			"Cnr Manchester, Lichfield & High St.", "Btw Lichfield & Cashel St.",
			"Cnr Cashel & High St.", "Btw Cashel & Hereford St.",
			"Cnr Hereford, Colombo & High St." };

	// Scene toggles
	boolean showBuildings = true;
	ArrayList<OAScene> buildingScenesToAdd;

	// Category of the building scenes
	private static final String CATEGORY_BUILDING = "b";
	ArrayList<OAScene> originalScenesToAdd;

	private MapIconSource categoryIconSource;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		categoryIconSource = new MapIconSource(this);
		// Scenes waiting to be added once the user is near them
		originalScenesToAdd = new ArrayList<OAScene>();
		// Copied into our own list so that removing added scenes leaves the DataManager list
		// untouched.
		List<OAScene> dmScenes = DataManager.getInstance(getApplicationContext())
				.getSceneList();
		for (OAScene scene : dmScenes) {
			originalScenesToAdd.add(scene);
		}
		// Must run before the location listener is registered, because addScenesNearUser iterates
		// buildingScenesToAdd without a null check.
		setupBuildingScenes();

		// ------------------------------------
		// Setup scenes based on GPS positioning
		// ------------------------------------

		// Must setup GPS listener before initial geolocational positioning
		getSensorManager().addSensorListener(new TrackerListener() {

			@Override
			public void updatePose(TrackerEvent event) {
				if (event.getEventType() == TrackerEvent.EVENT_SENSOR_LOCATION) {
					addScenesNearUser(event.getPosition());
				}
			}
		});

		// ---------------------------------
		// Setup distance to user for scenes
		// ---------------------------------
		getSensorManager().addSensorListener(new TrackerListener() {

			long lastTimeDistanceUpdated = 0;
			boolean distanceUpdateInProgress = false;
			float[] distanceResult = new float[1];

			@Override
			public void updatePose(TrackerEvent event) {
				if (event.getEventType() == TrackerEvent.EVENT_SENSOR_LOCATION) {

					// Throttled to once per 3000 ms. For example, after an update at t=10000,
					// events at 12000 are skipped and one at 13001 runs.
					if (System.currentTimeMillis() - lastTimeDistanceUpdated > 3000
							&& !distanceUpdateInProgress) {
						distanceUpdateInProgress = true;

						double userLat = event.getPosition().getLatitude();
						double userLon = event.getPosition().getLongitude();

						List<OAScene> sceneList = DataManager.getInstance(
								getApplicationContext()).getSceneList();
						for (OAScene scene : sceneList) {
							Location.distanceBetween(userLat, userLon,
									scene.getLatitude(), scene.getLongitude(),
									distanceResult);
							((HSSScene) scene).distance = distanceResult[0];
						}

						lastTimeDistanceUpdated = System.currentTimeMillis();
						distanceUpdateInProgress = false;
					}
				}

				// We keep checking to see if a GPS signal has been
				// received or not. If not, we support the fake viewpoints
				checkToUseLiveGps();
			}
		});

		Toast.makeText(this, "Waiting for GPS signal...",
				Toast.LENGTH_SHORT).show();
		// And set viewpoints
		getSensorManager().enableMockLocation(ViewpointCoord[currentViewpoint][0],
				ViewpointCoord[currentViewpoint][1]);

		// Disable use of FOV Aspect ratio for FOV setup
		getSceneView().getSceneGraph().useFovAspectRatio(false);

		// Marks that orientation events still arrive, for the checkSensor watchdog.
		getSensorManager().addSensorListener(new TrackerListener() {

			@Override
			public void updatePose(TrackerEvent trackerevent) {
				if (trackerevent.getEventType() == TrackerEvent.EVENT_SENSOR_ORIENTATION) {
					sensorOrientationUpdated = true;
				}
			}
		});

	}

	@Override
	protected int setupOptions() {
		return showCameraBackground ? 0 : OPTION_NO_CAMERA_BACKGROUND;
	}

	@Override
	protected OADataManager setupDataManager() {
		return new OADataManager("OutdoorAR");
	}

	@Override
	protected void setupScenes(OADataManager dm) {
		super.setupScenes(dm);
	}

	/**
	 * Adds stories within 70 m and buildings within 150 m of the user. Each scene is added once,
	 * because it is then dropped from its pending list. Matches are gathered in scenesToAdd first
	 * so the pending lists are not changed while they are being iterated.
	 */
	private void addScenesNearUser(Location userLocation) {
		if (userLocation != null && originalScenesToAdd != null) {
			final double userLat = userLocation.getLatitude();
			final double userLon = userLocation.getLongitude();
			final float[] res = new float[1];

			ArrayList<OAScene> scenesToAdd = new ArrayList<OAScene>();
			scenesToAdd.clear();
			for (OAScene scene : originalScenesToAdd) {
				Location.distanceBetween(userLat, userLon, scene.getLatitude(),
						scene.getLongitude(), res);
				if (res[0] < 70) {
					scenesToAdd.add(scene);
				}
			}
			if (scenesToAdd.size() > 0) {
				Toast.makeText(this, "Loading more stories nearby...",
						Toast.LENGTH_SHORT).show();
			}
			OADataManager dm = getDataManager();
			for (OAScene scene : scenesToAdd) {
				// Story models are replaced by a 3 x 3 disc sprite showing the category icon,
				// drawn without scene lighting.
				ModelData md = new DiscSpriteModelData(
						categoryIconSource.getIcon(scene.getCategory()), 3f, 3f);
				scene.models.clear();
				scene.models.add(md);
				scene.setSceneLighting(false);
				dm.addScene(scene);
				// it is removed from the 'original' array once it is added to
				// the arview
				originalScenesToAdd.remove(scene);
			}

			// Add the buildings
			if (showBuildings) {
				// Buildings are loaded only while shown. Pending ones stay queued until buildings
				// are switched back on and another location update arrives.
				scenesToAdd.clear();
				for (OAScene scene : buildingScenesToAdd) {
					Location.distanceBetween(userLat, userLon, scene.getLatitude(),
							scene.getLongitude(), res);
					if (res[0] < 150) {
						scenesToAdd.add(scene);
					}
				}
				if (scenesToAdd.size() > 0) {
					Toast.makeText(this, "Loading more buildings nearby...",
							Toast.LENGTH_SHORT).show();
				}
				for (OAScene scene : scenesToAdd) {
					dm.addScene(scene);
					// remove from options to add
					buildingScenesToAdd.remove(scene);
				}
				scenesToAdd.clear();
			}
		}
	}

	private RelativeLayout arHudUiLayout;

	@Override
	protected void setupUILayout(View view) {
		// AR view
		arHudUiLayout = (RelativeLayout) LayoutInflater.from(getBaseContext())
				.inflate(R.layout.arhud, null);
		reticleImage = (ImageView) arHudUiLayout.findViewById(R.id.reticleImage);
		toggleBuildingsButton = (ImageView) arHudUiLayout
				.findViewById(R.id.toggleBuildingsButton);
		toggleCameraBackgroundButton = (ImageView) arHudUiLayout
				.findViewById(R.id.toggleCameraBackgroundButton);
		toggleGpsButton = (ImageView) arHudUiLayout.findViewById(R.id.toggleGpsButton);
		toggleGpsButton.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				onUseViewpoint(v);
				return true;
			}
		});

		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

		// -------------------------------
		// Setup the scene callout widget
		// -------------------------------
		scenePreviewBubble = new ScenePreviewBubble(this, displaymetrics.widthPixels,
				displaymetrics.heightPixels - navigationBarHeight()) {
			// The bubble asks for its scene's screen position so the callout can follow the scene.
			@Override
			public void updatePoint(Point point) {
				getViewCoordinatePoint(getScene(), point);
			}
		};
		arHudUiLayout.addView(scenePreviewBubble);

		// Setup header fonts
		Typeface headerFont = Typeface.createFromAsset(getAssets(),
				"style/font/GOTHMBOL.TTF");
		TextView title = (TextView) arHudUiLayout.findViewById(R.id.titleText);
		title.setTypeface(headerFont);

		// The AR view is set first, and the HUD is then added on top of it as a full-screen
		// overlay.
		setContentView(view);

		addContentView(arHudUiLayout, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * Returns 0 when the platform defines no navigation_bar_height dimension.
	 */
	int navigationBarHeight() {
		Resources resources = this.getResources();
		int resourceId = resources.getIdentifier("navigation_bar_height", "dimen",
				"android");
		int height;
		if (resourceId > 0) {
			height = resources.getDimensionPixelSize(resourceId);
		} else {
			height = 0;
		}
		return height;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// A transparent clear colour lets the camera image show through. Otherwise an opaque grey
		// is used.
		if (showCameraBackground) {
			getSceneView().setClearColour(0, 0, 0, 0);
		} else {
			getSceneView().setClearColour(0.5f, 0.5f, 0.5f, 1);
		}

		// Start the timer that periodically touches the centre of the view
		startTimer();
		// Start the timer to animate the call out of the bubble view
		startScenePreviewBubbleRedrawTimer();

		// Reset the watchdog before scheduling it. The first check is at 2.5 s, then every 2 s. An
		// interval with no orientation event restarts the sensors.
		sensorOrientationUpdated = false;
		sensorToPause = false;

		sensorCheckTimer = new Timer();
		sensorCheckTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				checkSensor();
			}
		}, 2500, 2000);
	}

	Timer sensorCheckTimer = null;
	volatile boolean sensorToPause = false;

	@Override
	protected void onPause() {
		// Stop the timers and the teaser
		stopScenePreviewBubbleRedrawTimer();
		stopTimer();
		stopTeaser();
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}

		// Set before cancelling, so a check already running on the timer thread skips the restart.
		sensorToPause = true;
		if (sensorCheckTimer != null) {
			sensorCheckTimer.cancel();
			sensorCheckTimer.purge();
			sensorCheckTimer = null;
		}

		super.onPause();
	}

	volatile boolean sensorOrientationUpdated = false;

	/**
	 * Runs on the Timer thread. The pause/resume is posted to the UI thread.
	 */
	private void checkSensor() {
		if (!sensorToPause) {
			boolean restartSensor = false;
			if (sensorOrientationUpdated) {
				restartSensor = false;
			} else {
				restartSensor = true;
			}
			sensorOrientationUpdated = false;
			if (restartSensor) {
				Log.d("SENSOR", "Restarting sensors");
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (!sensorToPause) {
							getSensorManager().pause();
							getSensorManager().resume();
						}
					}
				});
			}
		}
	}

	/**
	 * Cancels any pending delayed hide so that re-selecting a scene keeps its bubble open.
	 */
	private void selectScene(HSSScene hssScene) {
		scenePreviewBubble.setScene(hssScene);
		scenePreviewBubble.show();
		playTeaser(hssScene);
		compassView.selectScene(hssScene);

		// remove call back to hide this scene
		if (delayedUnselectFirer != null) {
			delayedUnselectHandler.removeCallbacks(delayedUnselectFirer);
			delayedUnselectFirer = null;
		}
	}

	@Override
	protected void onTouchedScene(OAScene scene) {
		// Only if we are touching AND the scene is visible, then fire callout
		// If the touch is by code though, then it won't be, since the touch
		// coordinate will stay the same.
		if (scene != null && scene.getTouchable()) {
			Log.d("TOUCH", "scene != null");
			// -----------
			// This was an actual touch
			// -----------
			if (actualTouch) {
				Log.d("TOUCH", "actualTouch");
				if (scene instanceof HSSScene) {
					selectScene((HSSScene) scene);

					haveSelectedByActualTouch = true;

					reticleImage.setVisibility(View.GONE);
				}
			}
			// -----------
			// This was not an actual touch
			// -----------
			else {
				// if we are not in the 'sticky' select state
				if (!haveSelectedByActualTouch || !scenePreviewBubble.isShown()) {
					if (scene instanceof HSSScene) {
						selectScene((HSSScene) scene);
						haveSelectedByActualTouch = false; // only select so we
															// can animate
															// in/out
						reticleImage.setVisibility(View.VISIBLE);
					}
				}

			}

		} else {
			Log.d("TOUCH", "scene == null");
			// -----------
			// This was an actual touch
			// -----------

			if (actualTouch) {
				Log.d("TOUCH", "actualTouch");
				scenePreviewBubble.hide();
				stopTeaser();
				haveSelectedByActualTouch = false;
				if (delayedUnselectFirer != null) {
					delayedUnselectHandler.removeCallbacks(delayedUnselectFirer);
					delayedUnselectFirer = null;
				}

				reticleImage.setVisibility(View.VISIBLE);
			} else {
				// -----------
				// This was not an actual touch
				// -----------

				// if we are not in the 'sticky' select state
				if (!haveSelectedByActualTouch || !scenePreviewBubble.isShown()) {
					// Set up a call back if we are not already doing so
					if (delayedUnselectFirer == null && scenePreviewBubble.isShown()) {

						// Hide the bubble 500 ms after the reticle leaves all scenes. Only one
						// hide is pending at a time, and selectScene cancels it if a scene comes
						// back under the reticle.
						delayedUnselectFirer = new Runnable() {

							@Override
							public void run() {
								scenePreviewBubble.hide();
								stopTeaser();

								// remove ref to the runnable
								delayedUnselectFirer = null;
							}
						};
						delayedUnselectHandler.postDelayed(delayedUnselectFirer, 500);
					}
					reticleImage.setVisibility(View.VISIBLE);
				}
			}
		}
		// Consume the flag so the next timer-fired touch is treated as not coming from the user.
		actualTouch = false;
		super.onTouchedScene(scene);
	}

	// Mark the next scene touch as made by the user
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			actualTouch = true;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * Every 1.5 s, after a first delay of 1.5 s, fires a touch at the HUD centre so the scene
	 * under the reticle gets selected. The task runs on the Timer thread, not the UI thread.
	 */
	private void startTimer() {
		if (timer != null) {
			stopTimer();
		}
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				timerTask();
			}
		}, 1500, 1500);
	}

	private void stopTimer() {
		if (timer != null) {
			timer.cancel();
			timer.purge();
			timer = null;
		}
	}

	private void timerTask() {
		if (arHudUiLayout != null) {
			// Centre of the HUD, e.g. 1080x1920 gives (540, 960).
			getSceneView().triggerTouch(arHudUiLayout.getWidth() / 2,
					arHudUiLayout.getHeight() / 2);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean resume = true;
		// Back first closes an open bubble and is consumed. Only a second Back reaches the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && scenePreviewBubble.isShown()) {
			scenePreviewBubble.hide();
			stopTeaser();
			resume = false;
		}

		if (resume) {
			return super.onKeyDown(keyCode, event);
		} else {
			return true;
		}
	}

	/**
	 * Without a latched GPS fix, this keeps the mock location at the current viewpoint until
	 * checkToUseLiveGps switches over.
	 */
	public void onUseLiveGps(View view) {
		this.useLiveGps = true;
		if (gpsSignalReceived) {
			// If GPS signal has been received, then use live GPS.
			getSensorManager().disableMockLocation();
			toggleGpsButton.setImageResource(R.drawable.btn_gps1);
			Toast.makeText(this, "Using Live GPS.", Toast.LENGTH_SHORT).show();
			Toast.makeText(this, "Long press the GPS icon to choose a virtual viewpoint.",
					Toast.LENGTH_LONG).show();
		} else {
			// Otherwise toggle non-live GPS mode.
			getSensorManager().enableMockLocation(ViewpointCoord[currentViewpoint][0],
					ViewpointCoord[currentViewpoint][1]);
			toggleGpsButton.setImageResource(R.drawable.btn_gps);
			Toast.makeText(this, "Waiting for GPS signal.", Toast.LENGTH_SHORT).show();
			Toast.makeText(this, "Long press the GPS icon to choose a virtual viewpoint.",
					Toast.LENGTH_LONG).show();
		}
	}

	// Button is long clicked, invoke dialog
	public void onUseViewpoint(View v) {
		this.chooseViewpoint();
	}

	/**
	 * The fix is latched: once accuracy is in (0, 20) m, gpsSignalReceived stays true and this
	 * check never runs again. An accuracy of 0 means none is known, so it does not count. If the
	 * user has already picked a viewpoint by then, the mock location is kept until the GPS icon is
	 * tapped.
	 */
	private void checkToUseLiveGps() {
		// There will be a mock location. We are waiting for a location to
		// be received, then possibly reverting to live Gps.
		if (!gpsSignalReceived) {
			// Check if accuracy is better than 20 m
			final float currentGpsAccuracy = getSensorManager()
					.getCurrentRawLocation().getAccuracy();
			if (currentGpsAccuracy > 0 && currentGpsAccuracy < 20) {
				gpsSignalReceived = true;
				if (useLiveGps) {
					// Only use live GPS within 1 km of the High St.
					float[] distanceResult = new float[1];
					Location.distanceBetween(StartupActivity.SITE_CENTER_LAT, StartupActivity.SITE_CENTER_LON, getSensorManager().getCurrentRawLocation().getLatitude(), getSensorManager().getCurrentRawLocation().getLongitude(), distanceResult);
					// Live GPS is used only within 1000 m of the reference point above. Farther
					// away, the app falls back to the chosen viewpoint.
					if (distanceResult[0] <= StartupActivity.SITE_RADIUS) {
						// Switch to live Gps
						getSensorManager().disableMockLocation();
						toggleGpsButton.setImageResource(R.drawable.btn_gps1);
						Toast.makeText(this, "Using GPS location.", Toast.LENGTH_SHORT)
								.show();
					} else {
						// Toggle non-live GPS, and prompt to change viewpoint.
						useLiveGps = false;
						// Fall back to the current viewpoint
						getSensorManager().enableMockLocation(
								ViewpointCoord[currentViewpoint][0],
								ViewpointCoord[currentViewpoint][1]);
						toggleGpsButton.setImageResource(R.drawable.btn_gps0);
						Toast.makeText(
								this,
								"Ignoring GPS location, as you are not on the High St.",
								Toast.LENGTH_LONG).show();
						Toast.makeText(this,
								"Long press the GPS icon to choose a Viewpoint.",
								Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	}

	/**
	 * The dialog is built once and reused. Its initially checked item is currentViewpoint at the
	 * time it is built.
	 */
	private void chooseViewpoint() {

		if (chooseViewpointDialog == null) {

			// Create the set viewpoint dialog
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Choose a Viewpoint");
			builder.setSingleChoiceItems(ViewpointName, currentViewpoint,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {
							// Choosing a viewpoint turns live GPS off until the GPS icon is
							// tapped.
							useLiveGps = false;
							currentViewpoint = item;
							getSensorManager().enableMockLocation(
									ViewpointCoord[currentViewpoint][0],
									ViewpointCoord[currentViewpoint][1]);
							toggleGpsButton.setImageResource(R.drawable.btn_gps0);
							Toast.makeText(getApplicationContext(),
									"Viewpoint: " + ViewpointName[currentViewpoint],
									Toast.LENGTH_SHORT).show();
							Toast.makeText(getApplicationContext(),
									"Tap on the GPS icon to use live GPS location.",
									Toast.LENGTH_LONG).show();
							dialog.dismiss();
						}
					});
			// Dialog goes away when tap outside it
			builder.setCancelable(true);

			this.chooseViewpointDialog = builder.create();
		}

		if (chooseViewpointDialog != null) {
			this.chooseViewpointDialog.show();
		}
	}

	/**
	 * Only affects buildings already added to the data manager. Pending ones follow the
	 * showBuildings check in addScenesNearUser.
	 */
	public void onToggleBuilding(View v) {

		showBuildings = !showBuildings;
		if (showBuildings) {
			toggleBuildingsButton.setImageResource(R.drawable.btn_blg1);
		} else {
			toggleBuildingsButton.setImageResource(R.drawable.btn_blg0);
		}

		List<OAScene> sceneList = getDataManager().getSceneList();
		for (OAScene scene : sceneList) {
			if (CATEGORY_BUILDING.equals(scene.getCategory())) {
				setSceneVisible(scene, showBuildings);
			}
		}
	}

	boolean showCameraBackground = false;

	public void onToggleCameraBackground(View v) {

		showCameraBackground = !showCameraBackground;
		if (showCameraBackground) {
			toggleCameraBackgroundButton.setImageResource(R.drawable.btn_cam1);
		} else {
			toggleCameraBackgroundButton.setImageResource(R.drawable.btn_cam0);
		}

		enableCameraBackground(showCameraBackground);

		if (showCameraBackground) {
			getSceneView().setClearColour(0, 0, 0, 0);
		} else {
			getSceneView().setClearColour(0.5f, 0.5f, 0.5f, 1);
		}

	}

	/**
	 * Scene Callout timer-tasks
	 */
	private Timer scenePreviewBubbleRedrawTimer = null;

	// Update the scene callout bubble
	private void startScenePreviewBubbleRedrawTimer() {
		if (scenePreviewBubbleRedrawTimer != null) {
			stopScenePreviewBubbleRedrawTimer();
		}
		scenePreviewBubbleRedrawTimer = new Timer();
		// Redraws the callout every 200 ms on the Timer thread, but only while the bubble is
		// shown.
		scenePreviewBubbleRedrawTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (scenePreviewBubble != null && scenePreviewBubble.isShown()) {
					scenePreviewBubble.redrawCallout();
				}
			}
		}, 200, 200);
	}

	private void stopScenePreviewBubbleRedrawTimer() {
		if (scenePreviewBubbleRedrawTimer != null) {
			scenePreviewBubbleRedrawTimer.cancel();
			scenePreviewBubbleRedrawTimer.purge();
			scenePreviewBubbleRedrawTimer = null;
		}
	}

	/**
	 * Theme selection stuff
	 */
	int themeIndex = -1; // -1 for "All"
	AlertDialog chooseThemeDialog = null;

	public void onTheme(View v) {
		if (chooseThemeDialog == null) {
			// Create the theme dialog
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("THEME");
			builder.setAdapter(StartupActivity.themeSelectionListAdapter,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {
							// Adapter item 0 is "All", giving -1. Item n maps to themeCodeList
							// index n - 1, e.g. item 3 gives index 2.
							themeIndex = item - 1;
							themeUpdated();
							dialog.dismiss();
						}
					});
			// Dialog goes away when tap outside it
			builder.setCancelable(true);

			chooseThemeDialog = builder.create();
		}

		if (chooseThemeDialog != null) {
			chooseThemeDialog.show();
		}

	}

	/**
	 * Building scenes are left out of theme filtering so that only the building toggle controls
	 * them.
	 */
	private void themeUpdated() {

		// First we check if we had the scene hotspot displaying
		// If so, then we remove any scheduled hide, and hide it now.
		if (scenePreviewBubble.getVisibility() == View.VISIBLE) {
			// remove call back to hide this scene
			if (delayedUnselectFirer != null) {
				delayedUnselectHandler.removeCallbacks(delayedUnselectFirer);
				delayedUnselectFirer = null;
			}

			scenePreviewBubble.hide();
			stopTeaser();
			haveSelectedByActualTouch = false;
			reticleImage.setVisibility(View.VISIBLE);
		}

		// Now that we have reset the callout, we can change which scenes
		// are displayed
		List<OAScene> sceneList = getDataManager().getSceneList();
		if (themeIndex < 0) {
			for (OAScene scene : sceneList) {
				if (!CATEGORY_BUILDING.equals(scene.getCategory())) {
					setSceneVisible(scene, true);
				}
			}

		} else {
			String category = StartupActivity.themeCodeList.get(themeIndex);
			for (OAScene scene : sceneList) {
				if (!CATEGORY_BUILDING.equals(scene.getCategory())) {
					setSceneVisible(scene, category.equals(scene.getCategory()));
				}
			}
		}
	}

	/**
	 * Media play stuff
	 */
	private MediaPlayer mediaPlayer = null;
	HSSScene sceneCurrentlyPlaying = null;

	/**
	 * Restarts playback only for a different scene, or when nothing is playing. If the asset
	 * cannot be opened, the player is reset and sceneCurrentlyPlaying stays null, so the next call
	 * tries again.
	 */
	private void playTeaser(final HSSScene scene) {

		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
		}

		if (// if nothing is playing
		sceneCurrentlyPlaying == null
				// if the scene currently playing is not the scene to be played
				// ( we do this by object comparison )
				|| scene != sceneCurrentlyPlaying
				// if nothing is playing even though it should be
				|| !mediaPlayer.isPlaying()) {
			stopTeaser();

			// We get the teaser for any story
			String filename = "OutdoorAR/teaser/" + scene.mediaKey + ".mp3";
			// but if a teaser does not exist, we get the interview
			try {
				// Probes whether the teaser asset exists. If it doesn't, the interview for the
				// same mediaKey is played instead.
				this.getAssets().open(filename).close();
			} catch (IOException e) {
				filename = "OutdoorAR/interview/" + scene.mediaKey + ".mp3";
			}

			try {
				AssetFileDescriptor afd = this.getAssets().openFd(filename);
				// Offset and length are passed because the asset lives inside the package file,
				// not as a standalone file.
				try {
					mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
							afd.getLength());
				} finally {
					afd.close();
				}
				mediaPlayer.prepare();
				mediaPlayer.start();

				mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer mp) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										stopTeaser();
									}
								});
							}
						});
					}
				});

				sceneCurrentlyPlaying = scene;

			} catch (IOException e) {
				e.printStackTrace();
				// Returns the player to idle so that a later setDataSource is allowed.
				mediaPlayer.reset();
			}
		}
	}

	/**
	 * The reset puts the player back to idle, which setDataSource needs. Clearing
	 * sceneCurrentlyPlaying makes the next playTeaser start fresh.
	 */
	public void stopTeaser() {
		sceneCurrentlyPlaying = null;
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
			mediaPlayer.reset();
		}
	}

	public void onViewMenuList(View v) {
		Toast.makeText(getApplicationContext(), "Loading List View ...",
				Toast.LENGTH_SHORT).show();
		Intent myIntent = new Intent(this, ListViewActivity.class);
		startActivity(myIntent);

		// Switching views replaces this activity rather than stacking on top of it.
		finish();
	}

	public void onViewMenuMap(View v) {
		Toast.makeText(getApplicationContext(), "Loading Map View ...",
				Toast.LENGTH_SHORT).show();
		Intent myIntent = new Intent(this, MapViewActivity.class);
		startActivity(myIntent);

		finish();
	}

	/**
	 * Already in the AR view, so there is nothing to do.
	 */
	public void onViewMenuAR(View v) {

	}

	public void onViewMenuInfo(View v) {
		Intent myIntent = new Intent(this, InstructionActivity.class);
		// following needs to be passed to help to let InstructionActivity decide which
		// page to show
		myIntent.putExtra("HELP_ANCHOR_INTENT_EXTRA", "ar");
		startActivity(myIntent);
	}

	/**
	 * Setup the scenes for all the buildings.
	 * 
	 */
	private void setupBuildingScenes() {
		// modelId and latlon are index-aligned. All buildings share one ground transform. They are
		// not touchable, so the reticle never selects them, and culling is off.
		buildingScenesToAdd = new ArrayList<OAScene>();

		// Model names and IDs
		String[] modelId = { "0701", "0601", "1401", "1501", "1502", "2301", "2302",
				"3101", "3201", "3202" };
		// Location for the buildings
		double latlon[][] = { { -43.531812, 172.637046 }, { -43.531814, 172.636218 },
				{ -43.532393, 172.636369 }, { -43.532449, 172.637725 },
				{ -43.532799, 172.637138 }, { -43.533465, 172.639088 },
				{ -43.533719, 172.638586 }, { -43.534686, 172.639428 },
				{ -43.534703, 172.640686 }, { -43.534878, 172.640067 } };

		// Set scene data
		Transform groundTransform = new Transform();
		// Lowers the building models by 2 units on the y axis.
		groundTransform.setTranslation(new Vector3f(0, -2f, 0));

		for (int i = 0; i < modelId.length; ++i) {
			ModelData modelData = new ModelData();
			modelData.name = modelData.id = modelId[i];
			modelData.addTransform(groundTransform);
			// Construct the scene from location data
			OAScene scene = new OAScene(latlon[i][0], latlon[i][1], modelData.name,
					modelData);

			scene.setCategory(CATEGORY_BUILDING);
			scene.setCullingEnabled(false);
			scene.setSceneLighting(false);
			scene.setTouchable(false);

			buildingScenesToAdd.add(scene);
		}
	}
}
