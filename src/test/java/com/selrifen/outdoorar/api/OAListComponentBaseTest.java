package com.selrifen.outdoorar.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selrifen.androidar.data.SceneData;
import com.selrifen.outdoorar.data.OADataManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OAListComponentBaseTest {

	/** A list screen that wraps the list with its own search box, as the app's list screen does. */
	public static class ListScreen extends OAListComponentBase {
		ListView listView;
		EditText searchBox;
		final List<OAScene> selected = new ArrayList<OAScene>();

		@Override
		protected OADataManager setupDataManager() {
			return new OADataManager();
		}

		@Override
		protected ArrayAdapter<SceneData> setupAdapter() {
			return new OAListSceneAdapter(this, android.R.layout.simple_list_item_1) {
				@Override
				protected void setupListItemView(View listItemView, OAScene scene) {
					((TextView) listItemView).setText(scene.getName());
				}
			};
		}

		@Override
		protected void setupUILayout(View listView) {
			this.listView = (ListView) listView;
			searchBox = new EditText(this);
			LinearLayout layout = new LinearLayout(this);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.addView(searchBox);
			layout.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
			super.setupUILayout(layout);
		}

		@Override
		protected EditText setupSearchBox() {
			return searchBox;
		}

		@Override
		protected void setupScenes(OADataManager dataManager) {
			super.setupScenes(dataManager);
			dataManager.clearScenes();
			dataManager.addScene(new OAScene(-43.5310, 172.6366, "Cathedral Square", null));
			dataManager.addScene(new OAScene(-43.5320, 172.6270, "Arts Centre", null));
			dataManager.addScene(new OAScene(-43.5290, 172.6330, "Victoria Clock Tower", null));
		}

		@Override
		protected void onSceneSelected(OAScene scene) {
			super.onSceneSelected(scene);
			selected.add(scene);
		}
	}

	@Test
	public void listShowsScenesNarrowsBySearchAndReportsPickedRow() throws InterruptedException {
		ListScreen screen = Robolectric.buildActivity(ListScreen.class).setup().get();
		ListView list = screen.listView;
		List<OAScene> scenes = screen.getDataManager().getSceneList();

		assertEquals(3, list.getChildCount());
		for (int i = 0; i < 3; i++)
			assertEquals(scenes.get(i).getName(), ((TextView) list.getChildAt(i)).getText().toString());

		screen.searchBox.setText("clock");
		// The adapter filters on its own thread and shows the result on the UI thread.
		for (int i = 0; i < 500 && list.getCount() != 1; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(1, list.getCount());
		OAScene clockTower = scenes.get(2);
		assertSame(clockTower, list.getItemAtPosition(0));

		shadowOf(list).populateItems();
		shadowOf(list).performItemClick(0);
		assertEquals(1, screen.selected.size());
		assertSame(clockTower, screen.selected.get(0));
	}
}
