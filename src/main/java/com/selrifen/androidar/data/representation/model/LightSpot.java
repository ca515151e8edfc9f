/*
 * Spot light built on the directional light. The parent constructors store and normalize the
 * direction, and this class adds only a cutoff kept as a cosine, which both constructors and the
 * setter store exactly as given.
 */
package com.selrifen.androidar.data.representation.model;

import com.selrifen.androidar.data.representation.vector.Vector4f;

/**
 * Represents a spot light
 * It is like a Directional Light but has a cutoff
 */
public class LightSpot extends LightDirectional {

    /**
     * Both constructors overwrite this 0.2 default.
     */
    public float lightSpotCosCuttoff = 0.2f;

    public LightSpot(float x, float y, float z, float angle,
                     Vector4f direction, float cosCutoff) {
        super(x, y, z, angle, direction);
        this.lightSpotCosCuttoff = cosCutoff;
    }

    public LightSpot(float x, float y, float z, float angle,
                     Vector4f lightAmbient, Vector4f lightSpecular,
                     Vector4f lightDiffuse, Vector4f direction, float cosCutoff) {
        super(x, y, z, angle, lightAmbient, lightSpecular, lightDiffuse, direction);
        this.lightSpotCosCuttoff = cosCutoff;
    }

    public void setCosCutoff(float cosCutoff) {
        this.lightSpotCosCuttoff = cosCutoff;
    }
}
