package com.selrifen.outdoorar.api;

import android.graphics.drawable.Drawable;

/**
 * Gives the icon that stands for a scene category, on the map and wherever else the app shows
 * one.
 */
public abstract class OAIconSourceBase {

	/** The icon for a category that has none of its own. */
	protected Drawable defaultIcon;

	public abstract Drawable getIcon(String sceneCategory);
}
