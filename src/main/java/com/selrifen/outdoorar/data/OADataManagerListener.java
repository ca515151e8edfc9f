package com.selrifen.outdoorar.data;

import com.selrifen.outdoorar.api.OAScene;

/**
 * Hears of the changes to an {@link OADataManager}'s scene list, on the thread that makes them.
 */
public interface OADataManagerListener {

	void onSceneAdded(OAScene scene);

	void onScenesCleared();
}
