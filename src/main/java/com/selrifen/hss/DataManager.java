package com.selrifen.hss;

import android.content.Context;
import android.util.Log;

import com.selrifen.androidar.data.SceneData;
import com.selrifen.androidar.utils.SceneXMLReader;
import com.selrifen.outdoorar.api.OAScene;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's stories, read once per process from the scene file in the assets. A story's media
 * files are named by its id.
 */
public class DataManager {

    static final String STORY_FILE = "OutdoorAR/stories.xml";

    private static DataManager instance = null;

    private final Context context;
    private final List<OAScene> sceneList = new ArrayList<OAScene>();
    private Thread loader = null;

    private DataManager(Context context) {
        this.context = context;
    }

    public static synchronized DataManager getInstance(Context context) {
        if (instance == null)
            instance = new DataManager(context);
        return instance;
    }

    /**
     * Starts reading the stories in the background; later calls do nothing.
     */
    public synchronized void startLoading() {
        if (loader == null) {
            loader = new Thread(new Runnable() {
                @Override
                public void run() {
                    load();
                }
            });
            loader.start();
        }
    }

    /**
     * @return the stories, every one an HSSScene; waits for the loading to finish first
     */
    public List<OAScene> getSceneList() {
        startLoading();
        try {
            loader.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return sceneList;
    }

    /**
     * @return the story with the given id, or null
     */
    public HSSScene getScene(int id) {
        for (OAScene scene : getSceneList())
            if (scene.id == id)
                return (HSSScene) scene;
        return null;
    }

    private void load() {
        try {
            for (SceneData data : new SceneXMLReader(STORY_FILE, false, context).readManifest()) {
                sceneList.add(new HSSScene(data.id, data.name, data.description, data.category,
                        data.location.getLatitude(), data.location.getLongitude(),
                        Integer.toString(data.id)));
            }
        } catch (IOException e) {
            Log.e("DataManager", "Could not read " + STORY_FILE, e);
        }
    }
}
