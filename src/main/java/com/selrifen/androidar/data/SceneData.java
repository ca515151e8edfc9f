package com.selrifen.androidar.data;

import com.google.android.maps.GeoPoint;
import com.selrifen.androidar.data.representation.model.AnimatedTransform;
import com.selrifen.androidar.data.representation.model.LOD;
import com.selrifen.androidar.data.representation.model.Transform;
import com.selrifen.androidar.data.representation.sound.Sound;
import com.selrifen.androidar.utils.DistanceTools;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Content item placed at a location, with models, transforms, animations, sounds and free-form
 * attributes.
 */
public class SceneData implements Serializable {

	/** The id. */
	public int id = ID_UNKNOWN;

	/** The name. */
	public String name = null;
	
	/** The description. */
	public String description = "";

	/** The creator. */
	public String creator = "";

	/** The location. */
	public SceneLocation location;

	/** The category. */
	public String category = null;

	/** The model. */
	public List<ModelData> models = new ArrayList<ModelData>();

	/** The sounds. */
	private ArrayList<Sound> sounds;

	/** The extra attribs. */
	protected Map<String, String> extraAttribs = new HashMap<String, String>();

	/** The user specific objects. */
	private HashMap<String, Object> userObjects;

	/** The transforms. */
	private LinkedList<Transform> transforms;

	/** The animations. */
	private ArrayList<AnimatedTransform> animations;

	/** The associated Level Of Detail object. */
	private LOD associatedLODObject;

	/** The hit box. */
	private Transform hitBox = null;

	/** The touchable. */
	private boolean touchable = true;

	/** The scene lighting. */
	private boolean sceneLighting = true;

	/** The culling enabled. */
	private boolean cullingEnabled = true;

	/** The render context. */
	private LOD.RENDER_CONTEXT renderContext = LOD.RENDER_CONTEXT.WORLD;
	
	/** The physical profile. */
	public LOD.LOD_PHYSICAL_TYPE physicalProfile = LOD.LOD_PHYSICAL_TYPE.CUBE;
	
	/** The mass. */
	public float mass = 1.0f;

	/** The Constant ID_UNKNOWN. */
	public static final int ID_UNKNOWN = 0;

	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = 1L;

	/**
	 * The initializer runs for every constructor, so a copy starts with its own empty listener
	 * list.
	 */
	private ArrayList<SceneDataListener> listeners = new ArrayList<SceneDataListener>();


	// ====================================================================================
	// Constructor
	// ====================================================================================
	
	/**
	 * Empty Constructor
	 */	
	public SceneData() {

		// 0 equals ID_UNKNOWN.
		id = 0;
		name = "";
		description  = "";
		creator = "";
		// Starts at SceneLocation.UNDEFINED for all three coordinates.
		location = new SceneLocation();
		transforms = new LinkedList<Transform>();
		animations = new ArrayList<AnimatedTransform>();
	}	
	
	/**
	 * Constructor to clone another SceneData
	 *
	 */
	public SceneData(SceneData sceneData){
		
		// References are shared, not copied: models, location, extraAttribs, transforms and
		// animations are the same objects in both scenes. sounds, userObjects, renderContext,
		// physicalProfile and mass are not taken over and keep their field defaults (null, null,
		// WORLD, CUBE, 1.0).
		models = sceneData.models;
		id = sceneData.id;
		name = sceneData.name;
		description  = sceneData.description;
		creator = sceneData.creator;
		location = sceneData.location;
		category = sceneData.category;
		extraAttribs = sceneData.extraAttribs;
		transforms = sceneData.transforms;
		animations = sceneData.animations;
		hitBox = sceneData.hitBox;
		touchable = sceneData.touchable;
		sceneLighting = sceneData.sceneLighting;
		cullingEnabled = sceneData.cullingEnabled;
		associatedLODObject = sceneData.associatedLODObject;
	}

	/**
	 * Specialised constructor for creating a new piece of content.
	 *
	 * @param location the location
	 * @param _id This should be unique for all instances of the content
	 * @param _name The name or title of the content
	 * @param _description A description for the content
	 * @param _creator The name of the author / content creator.
	 */
	public SceneData(SceneLocation location, 
					 int _id, String _name, String _description, String _creator){
		// category stays null, and sounds and userObjects stay null until their first add.
		id = _id;
		name = _name;
		description = _description;
		this.location = location;
		creator = _creator;
		transforms = new LinkedList<Transform>();
		animations = new ArrayList<AnimatedTransform>();

	}

	/* sound methods */

	/**
	 * Adds the sound.
	 *
	 * @param sound the sound
	 */
	public void addSound(Sound sound){

		// Created on the first sound, so getSounds returns null before that.
		if (sounds == null){

			sounds = new ArrayList<Sound>();

		}

		sounds.add(sound);

	}

	/**
	 * Gets the sounds.
	 *
	 * @return the sounds
	 */
	public ArrayList<Sound> getSounds(){
		return sounds;
	}

	/*
	 * User objects
	 */

	/**
	 * Adds the user object with the given key.
	 *
	 * @param object the object to add
	 * @param key the key to store the object with
	 */
	public void addUserObject(Object object, String key){

		if (userObjects == null){
			userObjects = new HashMap<String, Object>();
		}

		// A second object under the same key replaces the first.
		userObjects.put(key, object);

	}

	/**
	 * Gets the user object with the specified key.
	 *
	 * @param key the key for the object
	 * @return Returns the object registered with the given key
	 */
	public Object getUserObject(String key){

		Object ret = null;

		if (userObjects != null){

			// Null both when no object is stored under the key and when nothing has been added at
			// all.
			ret = userObjects.get(key);

		}

		return ret;

	}


	/*
	 * Animation related
	 */

	/**
	 * Adds the animation.
	 *
	 * @param animation the animation
	 */
	public void addAnimation(AnimatedTransform animation){

		animations.add(animation);

	}

	/**
	 * Gets the animations.
	 *
	 * @return the animations
	 */
	public ArrayList<AnimatedTransform> getAnimations(){
		return animations;
	}

	/*
	 * Transform related
	 */

	/**
	 * Adds the transform.
	 *
	 * @param transform the transform
	 */
	public void addTransform(Transform transform){
		transforms.add(transform);
	}

	/**
	 * Adds the transform priority.
	 *
	 * @param transform a transform to add with priority. This will result in the transform being added to the start of the transform list
	 */
	public void addTransformPriority(Transform transform){
		// Goes ahead of every transform already in the list, so it comes first when the list is
		// walked in order.
		transforms.addFirst(transform); 
	}

	/**
	 * Gets the transforms.
	 *
	 * @return the transforms
	 */
	public LinkedList<Transform> getTransforms(){
		return transforms;
	}

	/**
	 * Provides the name and category of the content as a string.
	 *
	 * @return The name and category of the content as a string.
	 */
	public String toString()
	{

		// we need to differentiate by category

		if (category == null){
			// Writes "Misc" into the field itself, so after toString the category is no longer
			// null, for comparators as well.
			category = "Misc";
		}

		return name + " - " + category;
	}
	
	/**
	 * Sets the bounding box.
	 *
	 * @param box the new bounding box
	 */
	public void setBoundingBox(Transform box){
		hitBox = box;
	}
	
	/**
	 * Calling this method will set the RenderContext for this
	 * piece of content to FOREGROUND, which will result
	 * in the associated content being rendered on the equivalent
	 * location of the HUD.
	 */
	public void setAsHUDElement(){
		
		renderContext = LOD.RENDER_CONTEXT.FOREGROUND;
		
	}
	
	/**
	 * Calling this method will return if this piece of 
	 * content's RenderContext has been set to FOREGROUND.
	 *
	 * @return true, if is hud element
	 */
	public boolean isHudElement(){
		return renderContext == LOD.RENDER_CONTEXT.FOREGROUND;
	}
	
	/**
	 * Calling this method will set the RenderContext for this
	 * piece of content to BACKGROUND, which will result
	 * in the associated content being rendered at an
	 * infinite depth.
	 */
	public void setAsBackGroundElement(){
		
		renderContext = LOD.RENDER_CONTEXT.BACKGROUND;
		
	}
	
	/**
	 * Calling this method will return if this piece of content's
	 * RenderContext has been set to BACKGROUND.
	 *
	 * @return true, if is background element
	 */
	public boolean isBackGroundElement(){
		return renderContext == LOD.RENDER_CONTEXT.BACKGROUND;
	}
	
	/**
	 * Calling this method will set the RenderContext for this piece
	 * of content to WORLD, which will result in the associated content
	 * being rendered as a normal augmentation.
	 */
	public void setAsWorldElement(){
				
		this.renderContext = LOD.RENDER_CONTEXT.WORLD;
		
	}
	
	/**
	 * Calling this method will return if this piece of content's
	 * RenderContext hs been set to WORLD. 
	 *
	 * @return true, if is world element
	 */
	public boolean isWorldElement(){
		return renderContext == LOD.RENDER_CONTEXT.WORLD;
	}
	
	/**
	 * Calling this method will set the render context for this piece of content, 
	 * be that WORLD, FOREGROUND or BACKGROUND.
	 *
	 * @param context the new render conext
	 */
	public void setRenderContext(LOD.RENDER_CONTEXT context){
		renderContext = context;
	}
	
	/**
	 * Gets the render context.
	 *
	 * @return the render context
	 */
	public LOD.RENDER_CONTEXT getRenderContext(){
		return renderContext;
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
	 * Sets the to touchable.
	 *
	 * @param touchable true if functions like the camera or interaction handlers should check
	 */
	public void setTouchable(boolean touchable){
		this.touchable = touchable;
	}

	/**
	 * Gets the touchable.
	 *
	 * @return Whether this scene data is touchable
	 */
	public boolean getTouchable(){
		return touchable;
	}


	/**
	 * Returns an extra attrib for the given title/key, if it exists
	 *
	 * @param key the key
	 * @return the extra attrib
	 */
	public String getExtraAttrib(String key) {

		return extraAttribs.get(key);

	}

	/**
	 * Adds the extra attrib with the given key/title.
	 *
	 * @param key the key
	 * @param data the data
	 */
	public void addExtraAttrib(String key, String data){

		extraAttribs.put(key, data);

	}

	/**
	 * Gets the scene lit.
	 *
	 * @return the scene lit
	 */
	public boolean getSceneLit() {

		return sceneLighting;

	}

	/**
	 * Sets the scene lighting.
	 *
	 * @param lit if set to {@code false} this forces the scene to be fully lit
	 */
	public void setSceneLighting(boolean lit){

		this.sceneLighting = lit;

	}

	/**
	 * Sets the associated lod.
	 *
	 * @param lod the new associated lod
	 */
	public void setAssociatedLOD(LOD lod){
		this.associatedLODObject = lod;
		// Listeners fire on every call, including when lod is null.
		fireLODLoadedEvent();
	}

	/**
	 * Gets the associated lod.
	 *
	 * @return the associated lod
	 */
	public LOD getAssociatedLOD(){
		return associatedLODObject;
	}

	/**
	 * Sets the frustum culling enabled.
	 *
	 * @param enabled the new culling enabled
	 */
	public void setCullingEnabled(boolean enabled){
		this.cullingEnabled = enabled;
	}

	/**
	 * Returns if frustum culling is enabled for this asset.
	 *
	 * @return the culling enabled
	 */
	public boolean getCullingEnabled(){
		return this.cullingEnabled;
	}

	/**
	 * Adds the listener.
	 *
	 * @param listener the listener
	 */
	public void addListener(SceneDataListener listener){
		listeners.add(listener);
	}

	/**
	 * Fire lod loaded event.
	 */
	public void fireLODLoadedEvent(){

		// size() is read on each pass, so a listener added during a callback is also called in the
		// same loop.
		for (int i = 0; i < listeners.size(); i++){
			listeners.get(i).onLodLoaded();
		}

	}

	/*
	 * Comparator helpers
	 */

	/**
	 * The Class NameComparator.
	 */
	public static class NameComparator implements Comparator<SceneData> {


		public int compare(SceneData scene1, SceneData scene2) {

			// A null name on either scene throws NullPointerException. The constructors shown set
			// "" unless given null.
			return scene1.name.compareTo(scene2.name);
		}	
	}

	/**
	 * The Class IdComparator.
	 */
	public static class IdComparator implements Comparator<SceneData> {


		public int compare(SceneData scene1, SceneData scene2) {

			// The sign of the difference gives the order only while the difference fits in an int.
			return scene1.id - scene2.id;
		}	
	}

	/**
	 * The Class CategoryComparator.
	 */
	public static class CategoryComparator implements Comparator<SceneData> {



		public int compare(SceneData scene1, SceneData scene2) {

			if (scene1.category == null || scene2.category == null){
				return (scene1.category == null ? 0 : 1) - (scene2.category == null ? 0 : 1);
			}

			return scene1.category.compareTo(scene2.category);
		}	
	}

	/**
	 * Comparator for SceneData class to order by closest user.
	 * <p/>
	 * This will order the scenes starting at the one closest to the
	 * user and incrementally getting further away.
	 */
	public static class DistanceComparator implements Comparator<SceneData> {

		/** The user pos. */
		private GeoPoint userPos;

		/**
		 * Instantiates a new distance comparator.
		 *
		 * @param userPos the user pos
		 */
		public DistanceComparator(GeoPoint userPos){
			this.userPos = userPos;
		}

		/* (non-Javadoc)
		 * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
		 */
		public int compare(SceneData object1, SceneData object2) {

			int compare;

			// Without a user position all scenes compare equal, so a stable sort keeps the input
			// order.
			if (userPos != null){

				// Both distances are recomputed on every comparison.
				Double dist = DistanceTools.distanceBetweenCoordinates(userPos, object1.location);
				Double dist2 = DistanceTools.distanceBetweenCoordinates(userPos, object2.location);

				compare =  dist.compareTo(dist2);

			}else{
				compare = 0;
			}

			return compare;
		}	
	}

}
