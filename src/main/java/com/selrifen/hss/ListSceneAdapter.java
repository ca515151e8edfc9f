/*
 * Fills each scene row in the list with the scene's name, its description followed by a distance
 * line, a category icon from a MapIconSource, and a speaker button that starts or stops that
 * scene's teaser through the owning ListViewActivity.
 */
package com.selrifen.hss;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrifen.outdoorar.api.OAListSceneAdapter;
import com.selrifen.outdoorar.api.OAScene;

public class ListSceneAdapter extends OAListSceneAdapter {
	/**
	 * Owning activity; holds the single teaser player and decides which scene counts as playing.
	 */
	private ListViewActivity listViewActivity;
	private MapIconSource iconSource;

	public ListSceneAdapter(ListViewActivity activity) {
		super(activity, R.layout.listitem);

		listViewActivity = activity;
		iconSource = new MapIconSource(activity);
	}

	@Override
	protected void setupListItemView(View listItemView, OAScene scene) {
		float distance = ((HSSScene) scene).distance;
		// Stays empty for a negative distance, so no distance line is shown. Examples: 100000
		// gives "100km", 15000 gives "15km", 2345 gives "2.3km", 850.7 gives "850m".
		String distanceString = "";
		if (distance > 100000)
			distanceString = "\nDistance: >100km";
		else if (distance > 10000)
			distanceString = String.format("\nDistance: %dkm",
					(int) (distance / 1000.0f));
		else if (distance > 1000)
			distanceString = String.format("\nDistance: %.1fkm",
					distance / 1000.0f);
		else if (distance >= 0)
			distanceString = String.format("\nDistance: %dm", (int) distance);

		((TextView) listItemView.findViewById(R.id.listItemTitle))
				.setText(scene.name);

		((TextView) listItemView.findViewById(R.id.listItemDescription))
				.setText(scene.description + distanceString);

		((ImageView) listItemView.findViewById(R.id.listItemCatetoryImage))
				.setImageDrawable(iconSource.getIcon(scene.category));

		final ImageView playTeaserButton = (ImageView) listItemView
				.findViewById(R.id.listItemListenTeaser);
		// A row drawn for the playing scene gets the active icon and is registered, so stopTeaser
		// later resets it to the idle icon.
		if (listViewActivity.isTeaserPlayingScene((HSSScene) scene)) {
			playTeaserButton.setImageResource(R.drawable.icon_speaker1);
			playTeaserButton.setTag("playing");
			listViewActivity.addPlayTeaserButton(playTeaserButton);
		} else {
			playTeaserButton.setImageResource(R.drawable.icon_speaker0);
			playTeaserButton.setTag(null);
		}
		final HSSScene teaserScene = (HSSScene) scene;
		playTeaserButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks again at click time, so the same button toggles between stop and play.
				if (listViewActivity.isTeaserPlayingScene(teaserScene))
					listViewActivity.stopTeaser();
				else
					listViewActivity.playTeaser(teaserScene, playTeaserButton);
			}
		});
	}
}
