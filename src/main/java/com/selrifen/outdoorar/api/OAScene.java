package com.selrifen.outdoorar.api;

import com.selrifen.androidar.data.ModelData;
import com.selrifen.androidar.data.SceneData;

/**
 * A piece of content at a latitude and longitude, shown by the list, map and AR components.
 */
public class OAScene extends SceneData {

	private static final long serialVersionUID = 1L;

	/**
	 * The scene stands on the ground (altitude 0) at the given position.
	 *
	 * @param modelData the model to show in AR, or null for none
	 */
	public OAScene(double latitude, double longitude, String name, ModelData modelData) {
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setAltitude(0);
		this.name = name;
		if (modelData != null)
			models.add(modelData);
	}

	public double getLatitude() {
		return location.getLatitude();
	}

	public double getLongitude() {
		return location.getLongitude();
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}
}
