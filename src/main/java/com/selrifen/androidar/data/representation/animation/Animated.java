package com.selrifen.androidar.data.representation.animation;

/**
 * Anything whose state follows an {@link AnimationTimer}.
 */
public interface Animated {
	public void setAnimationTimer(AnimationTimer animationTimer);
}
