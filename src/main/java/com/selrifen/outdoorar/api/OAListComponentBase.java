package com.selrifen.outdoorar.api;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.selrifen.androidar.data.SceneData;
import com.selrifen.androidar.tracking.TrackerEvent;
import com.selrifen.androidar.tracking.TrackerListener;
import com.selrifen.outdoorar.data.OADataManager;
import com.selrifen.outdoorar.data.OADataManagerListener;
import com.selrifen.outdoorar.tracking.OASensorManager;

/**
 * A screen that lists the scenes of its data manager through the subclass's adapter, narrows the
 * list to the text of the search box and reports the scene of a picked row.
 */
public abstract class OAListComponentBase extends Activity {

	private OADataManager dataManager;
	private OASensorManager sensorManager;
	private ArrayAdapter<SceneData> sceneAdapter;

	/**
	 * Runs the hooks in this order: setupDataManager, setupAdapter, setupUILayout with the list,
	 * setupSearchBox, setupScenes.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dataManager = setupDataManager();
		sensorManager = new OASensorManager(this);

		sceneAdapter = setupAdapter();
		sceneAdapter.addAll(dataManager.getSceneList());
		dataManager.addListener(new OADataManagerListener() {
			@Override
			public void onSceneAdded(OAScene scene) {
				sceneAdapter.add(scene);
			}

			@Override
			public void onScenesCleared() {
				sceneAdapter.clear();
			}
		});

		ListView listView = new ListView(this);
		listView.setAdapter(sceneAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onSceneSelected((OAScene) sceneAdapter.getItem(position));
			}
		});
		setupUILayout(listView);

		EditText searchBox = setupSearchBox();
		if (searchBox != null) {
			searchBox.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					sceneAdapter.getFilter().filter(s);
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});
		}

		setupScenes(dataManager);
	}

	/**
	 * Redraws the rows after each location event. Added here, after the subclass's onCreate, it
	 * hears each event after the listeners that write what the rows show, such as distances.
	 */
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		sensorManager.addSensorListener(new TrackerListener() {
			@Override
			public void updatePose(TrackerEvent event) {
				if (event.getEventType() == TrackerEvent.EVENT_SENSOR_LOCATION)
					sceneAdapter.notifyDataSetChanged();
			}
		});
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

	/**
	 * @return the data manager whose scenes the list shows
	 */
	protected abstract OADataManager setupDataManager();

	/**
	 * @return the adapter that makes the rows
	 */
	protected abstract ArrayAdapter<SceneData> setupAdapter();

	/**
	 * Puts the list on the screen; by default the list is the whole screen.
	 *
	 * @param listView the list, or a layout that holds it
	 */
	protected void setupUILayout(View listView) {
		setContentView(listView);
	}

	/**
	 * @return the box whose text narrows the list, or null for none
	 */
	protected abstract EditText setupSearchBox();

	/**
	 * Fills the data manager; by default it stays as setupDataManager made it.
	 */
	protected void setupScenes(OADataManager dataManager) {
	}

	/**
	 * Called when a row is picked.
	 */
	protected void onSceneSelected(OAScene scene) {
	}

	protected OADataManager getDataManager() {
		return dataManager;
	}

	protected OASensorManager getSensorManager() {
		return sensorManager;
	}
}
