package com.selrifen.androidar.data;

/**
 * An interface for defining a listener that can listen
 * to events fired from a {@link SceneData} object.
 */
public interface SceneDataListener {
	
	/**
	 * This is called when a LOD is loaded and associated with
	 * a SceneData object.
	 */
	public void onLodLoaded();

}
