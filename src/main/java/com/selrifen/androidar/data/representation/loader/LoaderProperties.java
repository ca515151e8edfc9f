package com.selrifen.androidar.data.representation.loader;

import android.content.Context;

/**
 * Control where the loader loads data from. Currently the easiest way of doing this is to call one of the methods before initialising the loader.
 *
 *
 */
public class LoaderProperties {
	/**
	 * Read by the loader. Set it through one of the methods below before initialising the loader;
	 * each method also sets or clears assetContext.
	 */
	public static int loaderSource = 1;
	public static Context assetContext = null;
	
	
	public static void loadFromLocalFile() {
		loaderSource = 1;
		assetContext = null;
	}
	
	public static void loadFromLocalAssets(Context context) {
		loaderSource = 2;
		assetContext = context;
	}
	
	public static void loadFromNetwork() {
		loaderSource = 0;
		assetContext = null;
	}

}
