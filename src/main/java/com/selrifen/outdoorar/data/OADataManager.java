package com.selrifen.outdoorar.data;

import com.selrifen.outdoorar.api.OAScene;

import java.util.ArrayList;
import java.util.List;

/**
 * The ordered scene list that one component shows. The component registers a listener so that
 * the scenes added and cleared here appear on and leave its screen.
 */
public class OADataManager {

	private final String contentFolder;
	private final List<OAScene> sceneList = new ArrayList<OAScene>();
	private final List<OADataManagerListener> listeners = new ArrayList<OADataManagerListener>();

	public OADataManager() {
		this(null);
	}

	/**
	 * @param contentFolder the asset folder that holds the component's content (models), or null
	 */
	public OADataManager(String contentFolder) {
		this.contentFolder = contentFolder;
	}

	public String getContentFolder() {
		return contentFolder;
	}

	/**
	 * @return the live list; callers read it and change it only through addScene and clearScenes
	 */
	public List<OAScene> getSceneList() {
		return sceneList;
	}

	public void addScene(OAScene scene) {
		sceneList.add(scene);
		for (OADataManagerListener listener : listeners)
			listener.onSceneAdded(scene);
	}

	public void clearScenes() {
		sceneList.clear();
		for (OADataManagerListener listener : listeners)
			listener.onScenesCleared();
	}

	public void addListener(OADataManagerListener listener) {
		listeners.add(listener);
	}
}
