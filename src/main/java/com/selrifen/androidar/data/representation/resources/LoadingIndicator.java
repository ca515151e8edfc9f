/*
 * A level-of-detail entry holding one model whose single mesh is a white filled bounding box 2
 * units on each side. It takes its transforms and animations from the given scene.
 */
package com.selrifen.androidar.data.representation.resources;

import com.selrifen.androidar.data.SceneData;
import com.selrifen.androidar.data.representation.model.ColourRGBA;
import com.selrifen.androidar.data.representation.model.LOD;
import com.selrifen.androidar.data.representation.model.Mesh;
import com.selrifen.androidar.data.representation.model.Model;
import com.selrifen.androidar.data.representation.vector.Vector2i;
import com.selrifen.androidar.data.representation.vector.Vector3f;

public class LoadingIndicator extends LOD {

	public LoadingIndicator(String pathToModels, SceneData scene) {

		Model loadingModel = new Model(pathToModels);

		Mesh loadingMesh = new BoundingBox(new ColourRGBA(1.0f, 1.0f, 1.0f,
				1.0f), new Vector3f(1.0f, 1.0f, 1.0f));

		loadingModel.addMesh(loadingMesh);

		// The one model is registered with the range (0, 9999) given as a Vector2i.
		this.addModel(loadingModel, new Vector2i(0, 9999));
		this.setTransforms(scene.getTransforms());
		this.setAnimations(scene.getAnimations());
	}
}
