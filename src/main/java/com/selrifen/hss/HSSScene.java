package com.selrifen.hss;

import com.selrifen.outdoorar.api.OAScene;

/**
 * A story: its title is the scene's name, the person telling it is its description and its theme
 * code is its category. The story's audio is named by its media key.
 */
public class HSSScene extends OAScene {

    private static final long serialVersionUID = 1L;

    /** Metres from the user, or negative while unknown. */
    float distance = -1;

    String mediaKey;

    public HSSScene(int id, String title, String person, String theme, double latitude,
            double longitude, String mediaKey) {
        super(latitude, longitude, title, null);
        this.id = id;
        this.description = person;
        this.category = theme;
        this.mediaKey = mediaKey;
    }
}
