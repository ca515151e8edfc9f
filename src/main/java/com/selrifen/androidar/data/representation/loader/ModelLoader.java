package com.selrifen.androidar.data.representation.loader;

import com.selrifen.androidar.data.representation.model.Model;

/**
 * Implementations fill the Model passed in instead of returning a new one.
 */
public interface ModelLoader 
{
	/**
	 * Loads the model information into the given model.
	 */
	public void getModel(String vertFile, String textureFile, Model model); 
}
