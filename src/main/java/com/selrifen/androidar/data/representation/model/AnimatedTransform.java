package com.selrifen.androidar.data.representation.model;

import com.selrifen.androidar.data.representation.animation.Animated;
import com.selrifen.androidar.data.representation.animation.AnimationTimer;
import com.selrifen.androidar.data.representation.vector.AnimatedVector3f;
import com.selrifen.androidar.data.representation.vector.AnimatedVector4f;

/**
 * A transform that changes over time: its translation and scale may be AnimatedVector3f and its
 * rotation (axis and angle) an AnimatedVector4f, each following its own key frames. Setting the
 * timer hands it to each of them, and the transform is read afresh every frame.
 */
public class AnimatedTransform extends Transform implements Animated {

	private static final long serialVersionUID = 1L;

	public AnimatedTransform() {
		this.isStatic = false;
	}

	@Override
	public void setAnimationTimer(AnimationTimer animationTimer) {
		if (translation instanceof AnimatedVector3f)
			((AnimatedVector3f) translation).setAnimationTimer(animationTimer);
		if (rotation instanceof AnimatedVector4f)
			((AnimatedVector4f) rotation).setAnimationTimer(animationTimer);
		if (scale instanceof AnimatedVector3f)
			((AnimatedVector3f) scale).setAnimationTimer(animationTimer);
		setDirty();
	}
}
