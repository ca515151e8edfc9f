/*
 * Exercises the story list screen after the start screen has prepared its data: sorting, theme and
 * text filtering, voice search, per-row audio, row clicks and the view menu. The expected row
 * order is built by sorting the data manager's scene list with a comparator and comparing story
 * ids. These checks poll, because the list's filter finishes on another thread. GPS fixes go
 * through the shadow location manager, and the main looper is idled so the screen's listener has
 * run before the assertions. Buttons are found by their visible label through a recursive walk of
 * the screen's root layout.
 */
package com.selrifen.hss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.RecognizerIntent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selrifen.outdoorar.api.OAScene;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ListViewActivityTest {

	private ListViewActivity activity;
	private ViewGroup screen;
	private ListView list;

	@Before
	public void setUp() {
		// The start screen fills the theme tables and starts loading the stories.
		Robolectric.buildActivity(StartupActivity.class).setup();
		activity = Robolectric.buildActivity(ListViewActivity.class).setup().get();
		// The content view's first child is the screen's root layout, and the list is taken by
		// position as its fourth child, so reordering that layout breaks these lookups.
		screen = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		list = (ListView) screen.getChildAt(3);
	}

	@Test
	public void rowsShowTitlePersonAndDistanceInDistanceOrderOnceLocated() throws Exception {
		// The first fix switches the list to distance sort, which the toast checked below
		// confirms.
		locate(StartupActivity.SITE_CENTER_LAT, StartupActivity.SITE_CENTER_LON);
		// A one-element array because Location.distanceBetween writes its result into the array it
		// is given; the comparator and the loop below reuse it.
		final float[] metres = new float[1];
		awaitRows(order(Comparator.comparingDouble(s -> {
			Location.distanceBetween(StartupActivity.SITE_CENTER_LAT, StartupActivity.SITE_CENTER_LON,
					s.getLatitude(), s.getLongitude(), metres);
			return metres[0];
		})));
		assertEquals("Sorting with DISTANCE...", ShadowToast.getTextOfLatestToast());
		for (int i = 0; i < list.getCount(); i++) {
			OAScene scene = (OAScene) list.getItemAtPosition(i);
			View row = list.getAdapter().getView(i, null, list);
			Location.distanceBetween(StartupActivity.SITE_CENTER_LAT, StartupActivity.SITE_CENTER_LON,
					scene.getLatitude(), scene.getLongitude(), metres);
			assertEquals(scene.getName(), text(row, R.id.listItemTitle));
			// The distance is cut to whole metres by the int cast, so 123.9 m shows as "Distance:
			// 123m".
			assertEquals(scene.getDescription() + "\nDistance: " + (int) metres[0] + "m",
					text(row, R.id.listItemDescription));
		}
	}

	@Test
	public void rowsOnScreenShowTheDistancesOfEachNewFixUnderAnyKey() throws Exception {
		locate(StartupActivity.SITE_CENTER_LAT, StartupActivity.SITE_CENTER_LON);
		press("Sort");
		// Sorting by title checks that the distance text still follows new fixes when distance is
		// not the sort key.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3); // TITLE
		awaitRows(order(Comparator.comparing(s -> s.name)));
		Thread.sleep(3100); // the list takes a fix 3 s after the last, by the wall clock
		// Standing at this story after the next fix, its own row's distance becomes 0m.
		OAScene walkedTo = DataManager.getInstance(activity).getSceneList().get(2); // story 103
		locate(walkedTo.getLatitude(), walkedTo.getLongitude());
		float[] metres = new float[1];
		// Only rows currently laid out as children are checked, indexed from the first visible
		// position; the non-empty check keeps the loop from passing with nothing to test.
		assertTrue(list.getChildCount() > 0);
		for (int i = 0; i < list.getChildCount(); i++) {
			OAScene scene = (OAScene) list.getItemAtPosition(list.getFirstVisiblePosition() + i);
			Location.distanceBetween(walkedTo.getLatitude(), walkedTo.getLongitude(), scene.getLatitude(),
					scene.getLongitude(), metres);
			assertEquals(scene.getDescription() + "\nDistance: " + (int) metres[0] + "m",
					text(list.getChildAt(i), R.id.listItemDescription));
		}
	}

	@Test
	public void sortDialogOrdersRowsByEachKey() throws Exception {
		locate(StartupActivity.SITE_CENTER_LAT, StartupActivity.SITE_CENTER_LON);
		// The index order matches the sort dialog's items: 0 id, 1 category, 2 description, 3
		// name, 4 distance.
		List<Comparator<HSSScene>> keys = Arrays.asList(Comparator.comparingInt(s -> s.id),
				Comparator.comparing(s -> s.category), Comparator.comparing(s -> s.description),
				Comparator.comparing(s -> s.name), Comparator.comparingDouble(s -> s.distance));
		for (int key = 0; key < keys.size(); key++) {
			press("Sort");
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(key);
			awaitRows(order(keys.get(key)));
		}
	}

	@Test
	public void themeDialogFiltersRowsAndNamesTheTheme() throws Exception {
		View themeChooser = (View) activity.findViewById(R.id.themeChooserText).getParent();
		themeChooser.performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		// Theme item 3 leaves only story 104; item 0 below brings back all stories in id order.
		awaitRows(Arrays.asList(104));
		assertEquals("CULTURE", text(screen, R.id.themeChooserText));

		themeChooser.performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		awaitRows(order(Comparator.comparingInt(s -> s.id)));
		assertEquals("THEME - ALL", text(screen, R.id.themeChooserText));
	}

	@Test
	public void searchBoxNarrowsRowsAndBackClearsIt() throws Exception {
		// Typing "lichf" narrows the rows to story 109; Back then empties the box, and the full
		// list returns in id order.
		activity.searchBox.requestFocus();
		activity.searchBox.setText("lichf");
		awaitRows(Arrays.asList(109));
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("", activity.searchBox.getText().toString());
		awaitRows(order(Comparator.comparingInt(s -> s.id)));
	}

	@Test
	public void typedSearchStaysWhenANewFixArrivesWhileSortingByDistance() throws Exception {
		locate(StartupActivity.SITE_CENTER_LAT, StartupActivity.SITE_CENTER_LON); // switches to distance sort
		activity.searchBox.requestFocus();
		activity.searchBox.setText("lichf");
		awaitRows(Arrays.asList(109));
		Thread.sleep(3100); // the list takes a fix 3 s after the last, by the wall clock
		locate(StartupActivity.SITE_CENTER_LAT, StartupActivity.SITE_CENTER_LON);
		// The typed text must survive the new fix, and the filter must still keep only story 109
		// rather than the whole list.
		assertEquals("lichf", activity.searchBox.getText().toString());
		awaitRows(Arrays.asList(109));
	}

	@Test
	public void voiceSearchSearchesForTheFirstGuessAndToastsErrors() throws Exception {
		press("Voice");
		Intent asked = shadowOf(activity).getNextStartedActivity();
		// The Voice button must start a speech recognizer that asks for New Zealand English.
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.getAction());
		assertEquals("en-NZ", asked.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
		// Two guesses come back: the toast joins them all with " / ", while only the first becomes
		// the search text, which matches story 109.
		Intent heard = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
				new ArrayList<String>(Arrays.asList("lamps on", "lumps on")));
		shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, heard);
		assertEquals("lamps on / lumps on", ShadowToast.getTextOfLatestToast());
		assertEquals("lamps on", activity.searchBox.getText().toString());
		awaitRows(Arrays.asList(109));

		press("Voice");
		// RESULT_NO_MATCH with no data intent must produce the error toast.
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(),
				RecognizerIntent.RESULT_NO_MATCH, null);
		assertEquals("Did not understand. Please try again.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void speakerIconTogglesTheStorysInterviewUntilItEnds() throws Exception {
		// The first row's story; its mediaKey names the interview file under OutdoorAR/interview.
		HSSScene scene = (HSSScene) list.getItemAtPosition(0);
		// Known by its place in the package, so that each opening of the file is the same source.
		DataSource.setFileDescriptorTransform((fd, offset) -> "asset at " + offset);
		AssetFileDescriptor afd = activity.getAssets().openFd("OutdoorAR/interview/" + scene.mediaKey + ".mp3");
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
				afd.getLength()), new ShadowMediaPlayer.MediaInfo(5000, 0));
		// A fresh row view made by the adapter, not the one on screen; the clicks act on it
		// directly.
		ImageView speaker = list.getAdapter().getView(0, null, list).findViewById(R.id.listItemListenTeaser);

		speaker.performClick();
		assertEquals(R.drawable.icon_speaker1, shadowOf(speaker.getDrawable()).getCreatedFromResId());
		assertTrue(activity.isTeaserPlayingScene(scene));
		speaker.performClick();
		assertEquals(R.drawable.icon_speaker0, shadowOf(speaker.getDrawable()).getCreatedFromResId());

		speaker.performClick();
		assertEquals(R.drawable.icon_speaker1, shadowOf(speaker.getDrawable()).getCreatedFromResId());
		// Advancing the main looper 6 s passes the registered 5000 ms length, so the interview
		// ends and the icon returns to speaker0 without a click.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertEquals(R.drawable.icon_speaker0, shadowOf(speaker.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void pickedRowOpensItsStorysDetail() {
		// populateItems lays out the rows so that performItemClick(2) has a third row to click;
		// the detail intent must carry that row's story id.
		shadowOf(list).populateItems();
		shadowOf(list).performItemClick(2);
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(DetailViewActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(((OAScene) list.getItemAtPosition(2)).id, detail.getIntExtra("SCENE_ID", -1));
	}

	@Test
	public void viewMenuOpensHelpAndSwitchesToMapAndAR() {
		// Help must open at the "list" anchor, and Map and AR each start their screen; by the end
		// the list screen is finishing.
		press("Help");
		Intent help = shadowOf(activity).getNextStartedActivity();
		assertEquals(InstructionActivity.class.getName(), help.getComponent().getClassName());
		assertEquals("list", help.getStringExtra("HELP_ANCHOR_INTENT_EXTRA"));
		press("Map");
		assertEquals(MapViewActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		press("AR");
		assertEquals(ARViewActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	/** A GPS fix through the location manager, as the device gives it. */
	private void locate(double latitude, double longitude) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		// Stamped with the current wall clock and elapsed realtime; the list spaces its fixes 3 s
		// apart by the wall clock, as the tests' sleeps note.
		fix.setTime(System.currentTimeMillis());
		fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		// Idling the main looper delivers the fix to the screen's listeners before the caller
		// asserts.
		ShadowLooper.idleMainLooper();
	}

	/** The ids of all stories in the given order. */
	private List<Integer> order(Comparator<HSSScene> by) {
		// Every story in the data manager is cast to HSSScene so the comparators can reach its
		// fields; a scene of another type would throw ClassCastException.
		List<HSSScene> stories = new ArrayList<HSSScene>();
		for (OAScene scene : DataManager.getInstance(activity).getSceneList())
			stories.add((HSSScene) scene);
		// List.sort is stable, so stories equal under the key keep the data manager's order.
		stories.sort(by);
		List<Integer> ids = new ArrayList<Integer>();
		for (HSSScene story : stories)
			ids.add(story.id);
		return ids;
	}

	/** Waits for the list's filter, which runs on its own thread, to show the expected rows. */
	private void awaitRows(List<Integer> expected) throws InterruptedException {
		List<Integer> rows = new ArrayList<Integer>();
		// Up to 300 rounds of idle, read, compare and 10 ms sleep, about 3 s plus idle time; if
		// the rows never match, the final assert reports the last rows seen.
		for (int tries = 0; tries < 300; tries++) {
			ShadowLooper.idleMainLooper();
			rows.clear();
			for (int i = 0; i < list.getCount(); i++)
				rows.add(((OAScene) list.getItemAtPosition(i)).id);
			if (rows.equals(expected))
				break;
			Thread.sleep(10);
		}
		assertEquals(expected, rows);
	}

	private void press(String label) {
		pressIn(screen, label);
	}

	/**
	 * Searches depth-first: a TextView whose text equals the label is clicked and its performClick
	 * result returned; otherwise children are tried in order until one returns true. A match whose
	 * click returns false does not stop the search of its siblings.
	 */
	private static boolean pressIn(View view, String label) {
		if (view instanceof TextView && label.equals(((TextView) view).getText().toString()))
			return view.performClick();
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
			if (pressIn(((ViewGroup) view).getChildAt(i), label))
				return true;
		return false;
	}

	/**
	 * Throws NullPointerException if the id is not found under parent, and ClassCastException if
	 * the view is not a TextView.
	 */
	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}
}
