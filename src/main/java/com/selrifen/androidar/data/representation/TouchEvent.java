package com.selrifen.androidar.data.representation;

import com.selrifen.androidar.data.SceneData;
import com.selrifen.androidar.data.representation.model.LOD;

import java.util.EventObject;

/**
 * The result of a touch, fired to each {@link TouchListener} by the pass that handled it. The
 * scene is null when nothing was picked.
 */
public class TouchEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Which pass produced the event: a 3D object, a HUD element, or nothing.
	 */
	public enum EVENT_TYPE {
		WORLD_PICK, HUD_PICK, NOTHING_PICK
	}

	/** The LOD that was hit, if the pass knows it. */
	public LOD lod;

	private SceneData scene;
	private int sceneId;
	private int index;
	private EVENT_TYPE type;
	private Touch touch;

	/**
	 * @param source the pass firing the event
	 * @param scene the scene that was picked, or null
	 * @param sceneId the id of that scene
	 */
	public TouchEvent(Object source, SceneData scene, int sceneId) {
		super(source);
		this.scene = scene;
		this.sceneId = sceneId;
	}

	public SceneData getScene() {
		return scene;
	}

	public int getSceneId() {
		return sceneId;
	}

	public void setType(EVENT_TYPE type) {
		this.type = type;
	}

	public EVENT_TYPE getType() {
		return type;
	}

	public void setTouch(Touch touch) {
		this.touch = touch;
	}

	public Touch getTouch() {
		return touch;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public int getIndex() {
		return index;
	}
}
