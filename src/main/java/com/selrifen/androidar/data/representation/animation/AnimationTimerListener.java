package com.selrifen.androidar.data.representation.animation;

/**
 * Called by an {@link AnimationTimer} each time its clock advances.
 */
public interface AnimationTimerListener {
	public void tick();
}
