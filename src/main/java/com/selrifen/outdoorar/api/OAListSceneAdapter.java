package com.selrifen.outdoorar.api;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.selrifen.androidar.data.SceneData;

/**
 * Rows of a scene list: each row is the given layout, filled by the subclass for its scene.
 */
public abstract class OAListSceneAdapter extends ArrayAdapter<SceneData> {

	private final int layoutResId;

	public OAListSceneAdapter(Context context, int layoutResId) {
		super(context, layoutResId);
		this.layoutResId = layoutResId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View listItemView = convertView;
		if (listItemView == null)
			listItemView = LayoutInflater.from(getContext()).inflate(layoutResId, parent, false);
		setupListItemView(listItemView, (OAScene) getItem(position));
		return listItemView;
	}

	/**
	 * Fills a row, new or recycled, with the scene's values.
	 */
	protected abstract void setupListItemView(View listItemView, OAScene scene);
}
