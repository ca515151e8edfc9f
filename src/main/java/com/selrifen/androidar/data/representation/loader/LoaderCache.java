package com.selrifen.androidar.data.representation.loader;

import com.selrifen.androidar.data.representation.model.Model;

import java.util.HashMap;

/**
 * Models shared between loading threads, keyed by the model id (the model path plus its id).
 * Not synchronised itself: callers lock on the cache around a look-up and the insert that
 * follows it.
 */
public class LoaderCache {

	private HashMap<String, Model> models = new HashMap<String, Model>();

	/**
	 * @return the cached model with this id, or null if there is none
	 */
	public Model getModel(String id) {
		return models.get(id);
	}

	/**
	 * Adds the model under its id, replacing any model cached under the same id.
	 */
	public void addModel(Model model) {
		models.put(model.getId(), model);
	}
}
