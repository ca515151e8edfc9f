package com.selrifen.androidar.data.representation;

import java.util.EventListener;

/**
 * Listens for the results of touches on the scene graph.
 */
public interface TouchListener extends EventListener {

	/**
	 * Called on the thread that ran the touch, once per pass that reports it.
	 */
	public void touched(TouchEvent event);
}
