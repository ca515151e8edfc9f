/*
 * Runs the scene list screen: sorting by a chosen key, filtering by theme, text and voice search,
 * teaser audio per row, and switching to the map, AR and info screens. Location events, at most
 * one every three seconds, write a distance into every scene of the shared scene list. The first
 * fix inside the site radius switches the sort key to distance once. Sorting and theme changes
 * rebuild the data manager's scenes and reset the search filter. One MediaPlayer, the playing
 * scene and the registered speaker buttons form the teaser state, which stopTeaser resets in full.
 */
package com.selrifen.hss;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Typeface;
import android.location.Location;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selrifen.androidar.data.SceneData;
import com.selrifen.androidar.tracking.TrackerEvent;
import com.selrifen.androidar.tracking.TrackerListener;
import com.selrifen.outdoorar.api.OAListComponentBase;
import com.selrifen.outdoorar.api.OAScene;
import com.selrifen.outdoorar.data.OADataManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ListViewActivity extends OAListComponentBase {

	private static final int SORT_BY_ID = 0;
	private static final int SORT_BY_THEME = 1;
	private static final int SORT_BY_INTERVIEWEE = 2;
	private static final int SORT_BY_TITLE = 3;
	private static final int SORT_BY_DISTANCE = 4;
	private static final int SORT_KEY_COUNT = 5;

	/**
	 * Cleared after the first automatic switch, so that switch happens at most once per onCreate.
	 */
	boolean autoSwitchToSortByDistance = true;
	/**
	 * Order must match the SORT_BY_* values, because sortKeyIndex indexes this array and the
	 * dialog items.
	 */
	final CharSequence[] sortKeyNames = new CharSequence[] { "ID", "THEME",
			"PERSON", "TITLE", "DISTANCE" };
	int sortKeyIndex = SORT_BY_ID;
	AlertDialog chooseSortKeyDialog = null;

	/**
	 * -1 means all themes; a chosen theme is stored as dialog item minus one.
	 */
	int themeIndex = -1;
	AlertDialog chooseThemeDialog = null;

	EditText searchBox;
	ListSceneAdapter listSceneAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		autoSwitchToSortByDistance = true;

		getSensorManager().addSensorListener(new TrackerListener() {
			long lastTimeDistanceUpdated = 0;
			boolean distanceUpdateInProgress = false;
			// Reused output array for Location.distanceBetween; index 0 receives the distance in
			// meters.
			float[] distanceResult = new float[1];

			@Override
			public void updatePose(TrackerEvent event) {
				if (event.getEventType() != TrackerEvent.EVENT_SENSOR_LOCATION)
					return;
				// Throttle: the first event passes because the timestamp starts at 0, and later
				// ones need more than 3000 ms since the last update.
				if (System.currentTimeMillis() - lastTimeDistanceUpdated <= 3000)
					return;
				if (distanceUpdateInProgress)
					return;
				distanceUpdateInProgress = true;

				double userLat = event.getPosition().getLatitude();
				double userLon = event.getPosition().getLongitude();

				Log.d("LOC", "Distance updating" + userLat + " / " + userLon);

				// Updates every scene in the shared list, including scenes hidden by the current
				// theme, so a later theme change already has distances.
				List<OAScene> sceneList = DataManager.getInstance(
						getApplicationContext()).getSceneList();
				for (OAScene scene : sceneList) {
					Location.distanceBetween(userLat, userLon,
							scene.getLatitude(), scene.getLongitude(),
							distanceResult);
					((HSSScene) scene).distance = distanceResult[0];
				}

				// Stamped after the loop, so the 3000 ms gap counts from the end of this update.
				lastTimeDistanceUpdated = System.currentTimeMillis();

				// 43°32'00.8"S 172°38'19.6"E = -43.533562,172.638763
				Location.distanceBetween(StartupActivity.SITE_CENTER_LAT, StartupActivity.SITE_CENTER_LON, userLat,
						userLon, distanceResult);
				// Only a user within SITE_RADIUS of the site center triggers the one-time switch
				// to distance sorting.
				if (autoSwitchToSortByDistance && distanceResult[0] <= StartupActivity.SITE_RADIUS) {
					autoSwitchToSortByDistance = false;
					sortKeyIndex = SORT_BY_DISTANCE;
					Toast.makeText(
							getApplicationContext(),
							"Sorting with "
									+ sortKeyNames[sortKeyIndex]
									+ "...",
							Toast.LENGTH_LONG).show();
				}
				// Re-sorts only when distance is the active key and the search box is empty,
				// since updateSorting also clears the search box.
				if (sortKeyIndex == SORT_BY_DISTANCE && searchBox.getText().length() == 0)
					updateSorting();

				distanceUpdateInProgress = false;

			}
		});

	}

	@Override
	protected void onPause() {
		// Audio stops whenever the screen leaves the foreground.
		stopTeaser();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// The player is released only here; elsewhere it is reset and reused.
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		super.onDestroy();
	}

	@Override
	protected OADataManager setupDataManager() {
		return new OADataManager();
	}

	@Override
	protected void setupScenes(OADataManager dataManager) {
		super.setupScenes(dataManager);
		// -1 loads every scene, with no theme filter.
		reloadScenesWithCategory(-1);
	}

	/**
	 * Refills the data manager from the shared list in that list's order, with no re-sort. Theme
	 * list entry 0 stands for all themes, hence categoryIndex + 1. For example, -1 shows entry 0
	 * with the "THEME - " prefix, and 2 shows entry 3 and keeps scenes whose category equals
	 * themeCodeList.get(2).
	 */
	private void reloadScenesWithCategory(int categoryIndex) {

		themeChooserIcon
				.setImageResource(StartupActivity.themeSelectionListItems[categoryIndex + 1].icon);
		themeChooserText
				.setText((categoryIndex < 0 ? "THEME - " : "")
						+ StartupActivity.themeSelectionListItems[categoryIndex + 1].text);

		OADataManager dataManager = getDataManager();

		// Clear data manager
		dataManager.clearScenes();

		// copying in scenes in the scene list
		List<OAScene> sceneList = DataManager.getInstance(
				getApplicationContext()).getSceneList();

		if (categoryIndex < 0) {
			for (OAScene scene : sceneList) {
				// Adding scene to our list
				dataManager.addScene(scene);
			}
		} else {
			String category = StartupActivity.themeCodeList.get(categoryIndex);
			for (OAScene scene : sceneList) {
				// Calling equals on the theme code means a scene with a null category never
				// matches.
				if (category.equals(scene.getCategory()))
					dataManager.addScene(scene);
			}

		}
		// Applies an empty filter after the scene set changes, as the other reset paths in this
		// class do.
		listSceneAdapter.getFilter().filter("");

	}

	@Override
	protected void onSceneSelected(OAScene scene) {
		super.onSceneSelected(scene);

		// Leaving from an active search resets the query first, so the list is unfiltered on
		// return.
		if (searchBox.isFocused()) {
			listSceneAdapter.getFilter().filter("");
			searchBox.setText("");
			searchBox.clearFocus();
		}

		Intent intent = new Intent(this, DetailViewActivity.class);
		// The detail screen receives the scene id under the "SCENE_ID" extra.
		intent.putExtra("SCENE_ID", scene.id);
		startActivity(intent);
	}

	@Override
	protected ArrayAdapter<SceneData> setupAdapter() {
		// Kept in a field because the search, sort and theme code calls its filter directly.
		listSceneAdapter = new ListSceneAdapter(this);
		return listSceneAdapter;
	}

	ImageView themeChooserIcon;
	TextView themeChooserText;

	@Override
	protected void setupUILayout(View listView) {
		LinearLayout listViewUILayout = (LinearLayout) LayoutInflater.from(
				getBaseContext()).inflate(R.layout.listview, null);

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, 0);
		lp.weight = 2f;
		// Inserts the list as child 3. Height 0 with weight 2 lets the weight decide its share of
		// the layout.
		listViewUILayout.addView(listView, 3, lp);

		// setupSearchBox returns this same field.
		searchBox = (EditText) listViewUILayout.findViewById(R.id.listSearchBox);

		// Load a special font
		Typeface tf = Typeface.createFromAsset(getAssets(),
				"style/font/GOTHMBOL.TTF");
		((TextView) listViewUILayout.findViewById(R.id.titleText))
				.setTypeface(tf);

		themeChooserIcon = (ImageView) listViewUILayout
				.findViewById(R.id.themeChooserIcon);
		themeChooserText = (TextView) listViewUILayout
				.findViewById(R.id.themeChooserText);

		super.setupUILayout(listViewUILayout);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first ends an active search; only a second Back reaches the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && searchBox.isFocused()) {
			clearSearchBox();
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}

	@Override
	protected EditText setupSearchBox() {
		return searchBox;
	}

	/**
	 * Resets the filter and text, drops focus and hides the soft keyboard.
	 */
	public void clearSearchBox() {
		listSceneAdapter.getFilter().filter("");
		searchBox.setText("");
		searchBox.clearFocus();
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(searchBox.getWindowToken(),
				0);
	}

	public void onVoiceSearch(View view) {
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE,
				getPackageName());
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "en-NZ");
		// Request code 1 is the code onActivityResult checks.
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1) {
			if (resultCode == Activity.RESULT_OK) {
				ArrayList<String> speechRecognitionResult = data
						.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
				// Shows the top two alternatives, for example "museum / museums"; only the first
				// is used as the query.
				Toast.makeText(
						this,
						speechRecognitionResult.get(0)
								+ (speechRecognitionResult.size() > 1 ? " / "
										+ speechRecognitionResult.get(1) : ""),
						Toast.LENGTH_SHORT).show();

				String query = speechRecognitionResult.get(0);
				searchBox.setText(query);
				// The filter is called directly with the spoken query after the text is placed in
				// the box.
				listSceneAdapter.getFilter().filter(query);
			} else {
				// msg is never set to null on any path, so some toast always appears for a non-OK
				// result.
				String msg = "Unknown error. Please try again later.";
				// Non-OK result codes are matched against RecognizerIntent result codes. Any other
				// code keeps the generic message.
				switch (resultCode) {
				case RecognizerIntent.RESULT_AUDIO_ERROR:
					msg = "Audio error.";
					break;
				case RecognizerIntent.RESULT_CLIENT_ERROR:
					msg = "Client error.";
					break;
				case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS:
					msg = "Insufficient permission.";
					break;
				case RecognizerIntent.RESULT_NETWORK_ERROR:
				case RecognizerIntent.RESULT_SERVER_ERROR:
					msg = "Network failure. Please try again later.";
					break;
				case RecognizerIntent.RESULT_NO_MATCH:
					msg = "Did not understand. Please try again.";
					break;
				case SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
					msg = "Time out. Please try again";
					break;
				case SpeechRecognizer.ERROR_RECOGNIZER_BUSY:
					msg = "Please try again later.";
					break;
				default:
					break;
				}
				if (msg != null)
					Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Builds the dialog once and reuses it afterwards. Picking an item re-sorts, announces the key
	 * and dismisses the dialog.
	 */
	public void onSort(View view) {
		// stop playing any audio
		stopTeaser();

		if (chooseSortKeyDialog == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			builder.setTitle("Sort by ...");

			builder.setSingleChoiceItems(sortKeyNames, sortKeyIndex,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int item) {
							sortKeyIndex = item;
							updateSorting();
							Toast.makeText(
									getApplicationContext(),
									"Sorting with "
											+ sortKeyNames[sortKeyIndex]
											+ "...",
									Toast.LENGTH_LONG).show();

							dialog.dismiss();
						}
					});
			builder.setCancelable(true);
			chooseSortKeyDialog = builder.create();
		}

		if (chooseSortKeyDialog != null)
			chooseSortKeyDialog.show();
	}

	/**
	 * An index with no matching case falls back to ID order. The scenes are copied, sorted and
	 * added back to the data manager. Finishing with clearSearchBox drops any search text and
	 * filter.
	 */
	private void updateSorting() {
		Comparator<SceneData> comparator = null;
		switch (sortKeyIndex) {
		case SORT_BY_ID:
			comparator = new SceneIdComparator();
			break;
		case SORT_BY_THEME:
			comparator = new SceneThemeComparator();
			break;
		case SORT_BY_INTERVIEWEE:
			comparator = new SceneIntervieweeComparator();
			break;
		case SORT_BY_TITLE:
			comparator = new SceneTitleComparator();
			break;
		case SORT_BY_DISTANCE:
			comparator = new SceneDistanceComparator();
			break;
		}
		if (comparator == null)
			comparator = new SceneIdComparator();

		// copying in scenes in the scene list
		List<OAScene> originalSceneList = getDataManager().getSceneList();
		// The sort runs on this copy, which is then re-added after clearScenes empties the data
		// manager.
		ArrayList<OAScene> sortedSceneList = new ArrayList<OAScene>();
		for (OAScene scene : originalSceneList) {
			sortedSceneList.add(scene);
		}
		// Collections.sort is stable, so scenes with equal keys keep their current relative order.
		Collections.sort(sortedSceneList, comparator);

		OADataManager dataManager = getDataManager();

		// Clear data manager
		dataManager.clearScenes();
		for (OAScene scene : sortedSceneList) {
			dataManager.addScene(scene);
		}

		clearSearchBox();
	}

	/**
	 * Builds the dialog once. Item 0 becomes themeIndex -1 (all themes), and item 3 becomes 2.
	 */
	public void onTheme(View view) {
		// stop playing any audio
		stopTeaser();

		if (chooseThemeDialog == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			builder.setTitle("THEME");

			builder.setAdapter(StartupActivity.themeSelectionListAdapter,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int item) {
							themeIndex = item - 1;
							clearSearchBox();
							// The reload keeps source-list order, so the current sort key is not
							// applied again here.
							reloadScenesWithCategory(themeIndex);
							dialog.dismiss();
						}
					});

			builder.setCancelable(true);
			chooseThemeDialog = builder.create();
		}

		if (chooseThemeDialog != null)
			chooseThemeDialog.show();
	}

	// ////////////////////////////////////////////////////////
	//
	// TEASER AUDIO PLAYER
	//
	// ////////////////////////////////////////////////////////

	private MediaPlayer mediaPlayer = null;
	/**
	 * Compared by identity in isTeaserPlayingScene.
	 */
	private HSSScene teaserPlayingScene = null;
	/**
	 * Every speaker button that shows the active icon; stopTeaser resets and forgets them all.
	 */
	private ArrayList<ImageView> playTeaserButtons = new ArrayList<ImageView>();

	/**
	 * Stops any current teaser first and then reuses one player. It prefers the teaser file for
	 * the scene's mediaKey and falls back to the interview file under the same key.
	 */
	public void playTeaser(HSSScene scene, ImageView playTeaserButton) {

		stopTeaser();

		if (mediaPlayer == null)
			mediaPlayer = new MediaPlayer();

		String filename = "OutdoorAR/teaser/" + scene.mediaKey + ".mp3";

		try {
			// Opens and closes the asset only to probe that it exists; failure switches to the
			// interview path.
			getAssets().open(filename).close();
		} catch (IOException e) {
			filename = "OutdoorAR/interview/" + scene.mediaKey + ".mp3";
		}

		try {
			// The descriptor is closed in finally, right after setDataSource, whether or not that
			// call throws.
			AssetFileDescriptor afd = getAssets().openFd(filename);
			try {
				mediaPlayer.setDataSource(afd.getFileDescriptor(),
						afd.getStartOffset(), afd.getLength());
			} finally {
				afd.close();
			}
			// prepare runs synchronously on the calling thread before start.
			mediaPlayer.prepare();
			mediaPlayer.start();

			// Playing state and the active icon are set only after start succeeds.
			teaserPlayingScene = scene;
			playTeaserButton.setImageResource(R.drawable.icon_speaker1);
			addPlayTeaserButton(playTeaserButton);

			mediaPlayer
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							// On completion, stopTeaser runs on the UI thread and resets the icons
							// and the player.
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
		} catch (IOException e) {
			e.printStackTrace();
			// Reset returns the player to idle so the next playTeaser can set a data source.
			mediaPlayer.reset();

			Toast.makeText(this, "No teaser audio available.",
					Toast.LENGTH_SHORT).show();

		}
	}

	/**
	 * Works when nothing is playing or no player exists yet. The player is stopped only if
	 * playing, and always reset so it can be reused.
	 */
	public void stopTeaser() {
		teaserPlayingScene = null;
		for (ImageView view : playTeaserButtons)
			view.setImageResource(R.drawable.icon_speaker0);
		playTeaserButtons.clear();
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying())
				mediaPlayer.stop();
			mediaPlayer.reset();
		}
	}

	public boolean isTeaserPlayingScene(HSSScene scene) {
		return teaserPlayingScene != null && scene == teaserPlayingScene;
	}

	public void addPlayTeaserButton(ImageView playButton) {
		// The contains check keeps a button from being added twice.
		if (!playTeaserButtons.contains(playButton))
			playTeaserButtons.add(playButton);
	}

	// ////////////////////////////////////////////////////////
	//
	// VIEW CHOOSER
	//
	// ////////////////////////////////////////////////////////

	public void onViewMenuList(View view) {
	}

	public void onViewMenuMap(View view) {
		Toast.makeText(getApplicationContext(), "Loading Map View ...",
				Toast.LENGTH_SHORT).show();
		Intent intent = new Intent(this, MapViewActivity.class);
		startActivity(intent);
		// finish makes the map screen replace this list instead of stacking on it; the AR switch
		// below does the same.
		finish();
	}

	public void onViewMenuAR(View view) {
		Toast.makeText(getApplicationContext(), "Loading AR View ...",
				Toast.LENGTH_SHORT).show();
		Intent intent = new Intent(this, ARViewActivity.class);
		startActivity(intent);
		finish();
	}

	public void onViewMenuInfo(View view) {
		Intent intent = new Intent(this, InstructionActivity.class);
		// The info screen opens at its "list" anchor and this screen stays underneath.
		intent.putExtra("HELP_ANCHOR_INTENT_EXTRA", "list");
		startActivity(intent);
	}

	// ////////////////////////////////////////////////////////
	//
	// SORT COMPARATORS
	//
	// ////////////////////////////////////////////////////////

	class SceneIdComparator implements Comparator<SceneData> {
		@Override
		public int compare(SceneData object1, SceneData object2) {
			// Ascending id; for example, ids 3 and 7 give -4, so 3 comes first.
			return object1.id - object2.id;

		}
	}

	/**
	 * Compares category; null categories sort first.
	 */
	class SceneThemeComparator implements Comparator<SceneData> {
		@Override
		public int compare(SceneData object1, SceneData object2) {
			// Check if category is null
			if (object1.category == null && object2.category == null)
				return 0;
			else if (object1.category == null)
				return -1;
			else if (object2.category == null)
				return 1;

			return object1.category.compareTo(object2.category);
		}
	}

	/**
	 * Compares description, with nulls last, unlike the theme and title comparators.
	 */
	class SceneIntervieweeComparator implements Comparator<SceneData> {
		@Override
		public int compare(SceneData object1, SceneData object2) {
			// Check if description is null
			if (object1.description == null && object2.description == null)
				return 0;
			else if (object1.description == null)
				return 1;
			else if (object2.description == null)
				return -1;

			return object1.description.compareTo(object2.description);
		}
	}

	/**
	 * Compares name; null names sort first.
	 */
	class SceneTitleComparator implements Comparator<SceneData> {
		@Override
		public int compare(SceneData object1, SceneData object2) {
			// Check if name is null
			if (object1.name == null && object2.name == null)
				return 0;
			else if (object1.name == null)
				return -1;
			else if (object2.name == null)
				return 1;

			return object1.name.compareTo(object2.name);
		}
	}

	/**
	 * Pairs that are not both HSSScene compare equal. A negative (unknown) distance sorts first,
	 * then distances ascend.
	 */
	class SceneDistanceComparator implements Comparator<SceneData> {
		@Override
		public int compare(SceneData object1, SceneData object2) {
			HSSScene s1;
			HSSScene s2;
			try {
				s1 = (HSSScene) object1;
				s2 = (HSSScene) object2;
			} catch (Exception e) {
				return 0;
			}

			// For example, -1 against 500 returns -1, so the unknown distance comes first; 120
			// against 80 is positive, so 80 comes first.
			if (s1.distance < 0 && s2.distance < 0)
				return 0;
			else if (s1.distance < 0)
				return -1;
			else if (s2.distance < 0)
				return 1;
			else
				return Double.compare(s1.distance, s2.distance);
		}
	}
}
