package com.selrifen.androidar.data.representation.sound;

import java.io.Serializable;

/**
 * A sound attached to a scene. Serializable, since the scene that holds it is.
 */
public class Sound implements Serializable {

	private static final long serialVersionUID = 1L;

}
