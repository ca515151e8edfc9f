package com.selrifen.androidar.data.representation;

import com.selrifen.androidar.data.SceneLocation;

/**
 * A geographic position as the engine names it: latitude and longitude in degrees and altitude
 * in metres. It is a {@link SceneLocation}, and a new one starts unset.
 */
public class GeoCoords extends SceneLocation {

	private static final long serialVersionUID = 1L;

}
