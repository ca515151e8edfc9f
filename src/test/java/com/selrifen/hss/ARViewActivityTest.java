package com.selrifen.hss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selrifen.androidar.data.representation.GeoCoords;
import com.selrifen.androidar.data.representation.graph.LODNode;
import com.selrifen.androidar.data.representation.graph.Node;
import com.selrifen.androidar.data.representation.model.LOD;
import com.selrifen.androidar.data.representation.vector.Quaternion;
import com.selrifen.androidar.data.representation.vector.Vector2f;
import com.selrifen.outdoorar.api.OAScene;
import com.selrifen.outdoorar.data.OADataManager;
import com.selrifen.outdoorar.tracking.OASensorManager;
import com.selrifen.outdoorar.view.OASceneView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The AR screen from its start. Robolectric never gives the GLSurfaceView a surface, so the test
 * drives the scene view's renderer as Android's GL thread would. With no orientation events the
 * camera looks north.
 */
@RunWith(RobolectricTestRunner.class)
public class ARViewActivityTest {

	/** The app's AR screen, recording the touched scenes and opening the base's members to the test. */
	public static class AR extends ARViewActivity {
		final List<OAScene> touched = new ArrayList<OAScene>();

		@Override
		protected void onTouchedScene(OAScene scene) {
			touched.add(scene);
			super.onTouchedScene(scene);
		}

		OASceneView view() {
			return getSceneView();
		}

		OADataManager dm() {
			return getDataManager();
		}

		OASensorManager sensors() {
			return getSensorManager();
		}
	}

	/** 20 m south of the story "Facades of the Terrace", which the camera then sees straight ahead. */
	private static final double LAT = -43.535130, LON = 172.640500;
	private static final String STORY = "Facades of the Terrace";

	private ActivityController<AR> controller;
	private AR ar;
	private int w, h;
	private ShadowSensorManager sensors;
	private Sensor accelerometer, magnetometer;

	@Before
	public void setUp() throws Exception {
		// The screen changes the stories it shows, so each test reads them afresh.
		Field instance = DataManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		sensors = shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
		accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
		sensors.addSensor(accelerometer);
		sensors.addSensor(magnetometer);
		controller = Robolectric.buildActivity(AR.class).setup();
		ar = controller.get();
		w = ar.view().getWidth();
		h = ar.view().getHeight();
		ar.view().onSurfaceCreated(null, null);
		ar.view().onSurfaceChanged(null, w, h);
	}

	@After
	public void tearDown() {
		controller.pause().stop().destroy();
	}

	@Test
	public void locationPlacesTheCameraAndNearbyScenesAreAddedLoadedAndDrawn() throws Exception {
		// At start the mock location at viewpoint 1 adds the stories within 70 m and the buildings within 150 m.
		assertCameraAt(-43.535001, 172.640655);
		assertEquals(Arrays.asList("The Corner Draper", STORY, "3101", "3201", "3202"), names());
		loadAll();
		OAScene ahead = ar.dm().getSceneList().get(3);
		assertTrue(drawn(ahead));
		assertTrue(ahead.getAssociatedLOD().getModels().get(0).getMeshes().get(0).vertAO.GL20VBOsGenerated);

		// Near viewpoint 4 the scenes close to it come too, each once.
		ar.sensors().enableMockLocation(-43.533588, 172.638840);
		assertCameraAt(-43.533588, 172.638840);
		assertEquals(Arrays.asList("The Corner Draper", STORY, "3101", "3201", "3202", "Night at the Playhouse",
				"2301", "2302"), names());
	}

	@Test
	public void theCameraTurnsWithThePhone() throws Exception {
		ar.sensors().enableMockLocation(LAT, LON);
		loadAll();
		OAScene story = ar.dm().getSceneList().get(1);
		assertEquals(0.5f, facing(new float[] { 0, -40, -20 }, story).x, 0.02f); // north: the story ahead
		assertTrue(facing(new float[] { -20, -40, 0 }, story).x < 0); // east: the story off to the left
	}

	@Test
	public void tapOverAStoryOpensItsBubbleAndATapOnTheSkyClosesIt() throws Exception {
		ar.sensors().enableMockLocation(LAT, LON);
		Quaternion tilt = new Quaternion();
		tilt.setEulerAngle(0, -8, 0); // the phone tilted up: the story stands below the middle
		ar.view().getSceneGraph().getCamera().updateRotation(tilt);
		loadAll();
		Vector2f at = ar.view().getSceneGraph().getViewCoordinatePosition(ar.dm().getSceneList().get(1));
		assertTrue("story at " + at.y, at.y < 0.4f); // y counts up from the bottom
		assertEquals(STORY, tap((int) (at.x * w), (int) ((1 - at.y) * h)).getName());
		assertTrue(title().isShown());
		assertEquals(STORY, title().getText().toString());
		assertEquals(STORY, ar.sceneCurrentlyPlaying.getName()); // its teaser plays
		assertFalse(ar.findViewById(R.id.reticleImage).isShown());

		assertNull(tap((int) (at.x * w), (int) (at.y * h)));
		assertFalse(title().isShown());
		assertNull(ar.sceneCurrentlyPlaying);
		assertTrue(ar.findViewById(R.id.reticleImage).isShown());
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp-xhdpi")
	public void theWholeBubbleLiesInsideTheWindow() throws Exception {
		ar.sensors().enableMockLocation(LAT, LON);
		loadAll();
		assertEquals(STORY, tap(w / 2, h / 2).getName());
		ShadowLooper.idleMainLooper();
		View window = ar.getWindow().getDecorView();
		for (int id : new int[] { R.id.listItemTitle, R.id.listItemDescription, R.id.bubbleCloseButton }) {
			View view = ar.findViewById(id);
			int[] at = new int[2];
			view.getLocationInWindow(at);
			assertTrue(view + " at " + at[1], view.isShown() && at[1] >= 0 && view.getHeight() > 0
					&& at[1] + view.getHeight() <= window.getHeight());
		}
	}

	/** Opening the story's detail view from the bubble and coming Back pauses the screen; the GL context stays. */
	@Test
	public void theSceneKeepsItsGLContextOverAPause() throws Exception {
		ar.sensors().enableMockLocation(LAT, LON);
		loadAll();
		tap(w / 2, h / 2);
		((View) title().getParent().getParent()).performClick();
		assertEquals(DetailViewActivity.class.getName(),
				shadowOf(ar).getNextStartedActivity().getComponent().getClassName());
		controller.pause().stop().restart().start().resume();
		assertTrue(ar.view().getPreserveEGLContextOnPause());
		ar.view().onDrawFrame(null);
		assertTrue(drawn(ar.dm().getSceneList().get(1)));
	}

	@Test
	public void backFirstClosesTheBubble() throws Exception {
		ar.sensors().enableMockLocation(LAT, LON);
		loadAll();
		tap(w / 2, h / 2);
		back();
		assertFalse(title().isShown());
		assertFalse(ar.isFinishing());
		back();
		assertTrue(ar.isFinishing());
	}

	@Test
	public void reticleSelectsTheStoryUnderItAndLetsGoHalfASecondAfterItLeaves() throws Exception {
		ar.sensors().enableMockLocation(LAT, LON);
		loadAll();
		ar.touched.clear();
		// The timer touches the middle of the screen every 1.5 s.
		for (long end = System.currentTimeMillis() + 4000; ar.touched.isEmpty(); Thread.sleep(20)) {
			assertTrue("no reticle touch", System.currentTimeMillis() < end);
			ar.view().onDrawFrame(null);
		}
		assertEquals(STORY, ar.touched.get(0).getName());
		assertEquals(STORY, title().getText().toString());
		assertTrue(title().isShown());
		assertTrue(ar.findViewById(R.id.reticleImage).isShown());

		// 40 m past the story nothing is under the reticle; the timer's touch finds nothing.
		ar.sensors().enableMockLocation(LAT + 0.00054, LON);
		ar.view().onDrawFrame(null);
		ar.view().triggerTouch(w / 2, h / 2);
		ar.view().onDrawFrame(null);
		assertNull(ar.touched.get(ar.touched.size() - 1));
		assertTrue(title().isShown());
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		assertFalse(title().isShown());
	}

	@Test
	public void mockLocationStandsInForRealFixesUntilLiveGpsIsBack() throws Exception {
		// A rough real fix is kept as the raw location, but the viewpoint stays in use.
		fix(-43.5324, 172.6372, 50);
		assertEquals(-43.5324, ar.sensors().getCurrentRawLocation().getLatitude(), 1e-9);
		assertCameraAt(-43.535001, 172.640655);
		// A good fix near the High St switches to live GPS.
		fix(-43.5325, 172.6373, 5);
		assertCameraAt(-43.5325, 172.6373);
		assertFalse(names().contains("The Lost Dog of High Street"));

		// A long press on GPS chooses a viewpoint: it is sent at once, with the stories near it.
		ar.findViewById(R.id.toggleGpsButton).performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(5);
		assertCameraAt(-43.533112, 172.638146);
		assertTrue(names().contains("The Lost Dog of High Street"));
		fix(-43.5326, 172.6374, 5);
		assertCameraAt(-43.533112, 172.638146);

		// GPS goes back to the real fixes: the latest at once, then each new one.
		ar.findViewById(R.id.toggleGpsButton).performClick();
		assertCameraAt(-43.5326, 172.6374);
		fix(-43.5327, 172.6375, 5);
		assertCameraAt(-43.5327, 172.6375);
	}

	@Test
	public void aGoodFixFarFromTheHighStLeavesTheViewpointInUse() {
		fix(-43.5500, 172.6400, 5); // 1.7 km south
		assertEquals(-43.55, ar.sensors().getCurrentRawLocation().getLatitude(), 1e-9);
		assertCameraAt(-43.535001, 172.640655);
	}

	@Test
	public void buildingAndThemeControlsTakeScenesOutOfDrawingAndPicking() throws Exception {
		Robolectric.buildActivity(StartupActivity.class).create(); // the start screen fills the theme tables
		ar.sensors().enableMockLocation(LAT, LON);
		theme(3); // culture, before the models have loaded: the story (architectural heritage) goes
		loadAll();
		OAScene building = ar.dm().getSceneList().get(3), story = ar.dm().getSceneList().get(1);
		View buildings = ar.findViewById(R.id.toggleBuildingsButton);
		buildings.performClick();
		ar.view().onDrawFrame(null);
		assertFalse(drawn(building));
		buildings.performClick();
		ar.view().onDrawFrame(null);
		assertTrue(drawn(building));

		assertNull(tap(w / 2, h / 2));
		assertFalse(drawn(story));
		theme(0); // all
		assertEquals(STORY, tap(w / 2, h / 2).getName());
		assertTrue(drawn(story));
	}

	/** Robolectric's SurfaceView holder has no Surface, so the camera itself stays closed here. */
	@Test
	public void cameraButtonPutsThePreviewBehindTheSceneAndTakesItAway() {
		View preview = ((ViewGroup) ar.view().getParent()).getChildAt(0);
		View button = ar.findViewById(R.id.toggleCameraBackgroundButton);
		assertEquals(View.GONE, preview.getVisibility());
		button.performClick();
		assertEquals(View.VISIBLE, preview.getVisibility());
		button.performClick();
		assertEquals(View.GONE, preview.getVisibility());
	}

	/** Holds the phone upright in the given magnetic field for a second; where the scene is then seen. */
	private Vector2f facing(float[] field, OAScene scene) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
					.setValues(new float[] { 0, 9.81f, 0 }).setTimestamp(System.nanoTime()).build(), accelerometer);
			sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(magnetometer)
					.setValues(field).setTimestamp(System.nanoTime()).build(), magnetometer);
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
			ar.view().onDrawFrame(null);
		}
		return ar.view().getSceneGraph().getViewCoordinatePosition(scene);
	}

	/** Draws frames until every scene of the data manager is in the scene graph, then one more. */
	private void loadAll() throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		for (boolean loaded = false; !loaded; Thread.sleep(5)) {
			assertTrue("scenes not loaded", System.currentTimeMillis() < end);
			ar.view().onDrawFrame(null);
			loaded = true;
			for (OAScene scene : ar.dm().getSceneList()) {
				LOD lod = scene.getAssociatedLOD();
				loaded &= lod != null && !lod.getAssociatedLODNodes().isEmpty();
			}
		}
		ar.view().onDrawFrame(null);
	}

	/** Whether the scene's model passes its LOD node in the drawn (not the touch) tree. */
	private static boolean drawn(OAScene scene) {
		for (LODNode node : scene.getAssociatedLOD().getAssociatedLODNodes())
			if (node.getParent() != null && node.getParent().getNodeType() != Node.NODE_TOUCH_RENDER_PASS
					&& node.childrenAreEnabled())
				return true;
		return false;
	}

	/** A finger down at (x, y), picked on the next frame; the scene it touched, or null. */
	private OAScene tap(int x, int y) {
		ar.view().onDrawFrame(null); // first runs any touch the reticle timer queued
		ar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		ar.view().onDrawFrame(null);
		return ar.touched.get(ar.touched.size() - 1);
	}

	private void back() {
		ar.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ar.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	private void theme(int item) {
		ar.onTheme(null);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		ar.view().onDrawFrame(null);
	}

	private TextView title() {
		return (TextView) ar.findViewById(R.id.listItemTitle);
	}

	private List<String> names() {
		List<String> names = new ArrayList<String>();
		for (OAScene scene : ar.dm().getSceneList())
			names.add(scene.getName());
		return names;
	}

	private void assertCameraAt(double latitude, double longitude) {
		GeoCoords where = ar.view().getSceneGraph().getCamera().getGeoCoords();
		assertEquals(latitude, where.getLatitude(), 1e-9);
		assertEquals(longitude, where.getLongitude(), 1e-9);
	}

	/** A real GPS fix through the location service. */
	private void fix(double latitude, double longitude, float accuracy) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setAccuracy(accuracy);
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf((LocationManager) ar.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
		ShadowLooper.idleMainLooper();
	}
}
