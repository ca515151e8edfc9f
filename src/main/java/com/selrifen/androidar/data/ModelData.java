package com.selrifen.androidar.data;

import com.selrifen.androidar.data.representation.model.AnimatedTransform;
import com.selrifen.androidar.data.representation.model.Material;
import com.selrifen.androidar.data.representation.model.Model;
import com.selrifen.androidar.data.representation.model.Transform;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A class for encapsulating data related to a 3D model.
 */
public class ModelData implements Serializable {
	
	private static final long serialVersionUID = 1L;

	/******************************************************/
	
	public enum FORMAT{
		OBJ, IQM
	};
	
	/******************************************************/

	/** The id. */
	public String id = null;

	/** The name. */
	public String name = null;
	
	/** The default animation. */
	public String defaultAnimation = "";
	
	/** The format. */
	public FORMAT format = FORMAT.OBJ;
	
	/** The type model. */
	private int typeModel = 0;

	/** The model transforms. */
	private ArrayList<Transform> modelTransforms = null;
	
	/** The model animations. */
	private ArrayList<AnimatedTransform> modelAnimations = null;

	/** The hit box. */
	private Transform hitBox = null;
	
	/** The override material. */
	private Material overrideMaterial = null;
	
	/** The preloaded model. */
	private Model preloadedModel = null;
	
	/** The associated model. */
	private Model associatedModel = null;
	
	/** The anim flip horizontally on repeat. */
	public boolean animFlipHorizontallyOnRepeat = false;
	
	/** The load animations. */
	public boolean loadAnimations = true;
	
	/**
	 * Instantiates a new model data.
	 */
	public ModelData()
	{
		// The transform list is created up front, so addTransform and getTransforms never see
		// null. The animation list is instead created on the first addAnimation.
		modelTransforms = new ArrayList<Transform>();
	}
	
	/**
	 * Sets the type of model.
	 * 
	 * <p>Possible Values include:</p>
	 *
	 * <p>0 = 3D Model (default)</p>
	 * <p>2 = Billboard. This will always point at the camera (e.g. 2D imposter)</p>
	 *
	 * @param type the new model type
	 */
	public void setModelType(int type) { typeModel = type; }
	
	/**
	 * Gets the model type.
	 *
	 * @return the model type
	 */
	public int getModelType() { return typeModel; }
	
	/**
	 * Sets the associated model.
	 *
	 * @param model the new associated model
	 */
	public void setAssociatedModel(Model model) { associatedModel = model; }
	
	/**
	 * Gets the associated model.
	 *
	 * @return the associated model
	 */
	public Model getAssociatedModel() { return associatedModel; }
	
	/**
	 * Adds the animation.
	 *
	 * @param animation the animation
	 */
	public void addAnimation(AnimatedTransform animation) {

		// Created lazily; a model with no animations keeps this field null.
		if (modelAnimations == null) {

			modelAnimations = new ArrayList<AnimatedTransform>();

		}

		modelAnimations.add(animation);
	}

	/**
	 * Gets the animations.
	 *
	 * @return the animations
	 */
	public ArrayList<AnimatedTransform> getAnimations() {
		// Null until addAnimation has been called at least once.
		return modelAnimations;
	}
	
	/**
	 * Gets the transforms.
	 *
	 * @return the transforms
	 */
	public ArrayList<Transform> getTransforms(){
		// Returns the live list, so changes made by the caller change this object.
		return modelTransforms;
	}
	
	/**
	 * Adds the transform.
	 *
	 * @param transform the transform
	 */
	public void addTransform(Transform transform){
		modelTransforms.add(transform);
	}
	
	/**
	 * Sets the bounding box.
	 *
	 * @param box the new bounding box
	 */
	public void setBoundingBox(Transform box){
		// Stored as the hit box; null unless set.
		hitBox = box;
	}
	
	/**
	 * Gets the bounding box.
	 *
	 * @return the bounding box
	 */
	public Transform getBoundingBox(){
		return hitBox;
	}
	
	/**
	 * Sets the override material.
	 *
	 * @param material the new override material
	 */
	public void setOverrideMaterial(Material material){
		overrideMaterial = material;
	}
	
	/**
	 * Gets the override material.
	 *
	 * @return the override material
	 */
	public Material getOverrideMaterial(){
		return overrideMaterial;
	}
	
	/**
	 * Sets the preloaded model.
	 *
	 * @param model the new preloaded model
	 */
	public void setPreloadedModel(Model model){
		// BillboardModelData sets this to its quad model in its constructor.
		preloadedModel = model;
	}
	
	/**
	 * Gets the preloaded model.
	 *
	 * @return the preloaded model
	 */
	public Model getPreloadedModel() { return preloadedModel; }

}
