/*
 * Holds a 3-component vector whose points are recomputed from key frames each time the attached
 * AnimationTimer ticks. Key frames go into an AnimationVariable through addVector. On each tick
 * the animation supplies the frame pair around the timer's current time, the elapsed time is
 * turned into a fraction of the gap between the two frames, and checkUpdate writes either a linear
 * blend of the pair or the later frame into points. Start, stop and pause are passed to the
 * animation, and a timer must be attached, through the constructor or setAnimationTimer, before
 * anything moves.
 */
package com.selrifen.androidar.data.representation.vector;

import com.selrifen.androidar.data.representation.animation.Animation;
import com.selrifen.androidar.data.representation.animation.AnimationTimer;
import com.selrifen.androidar.data.representation.animation.AnimationTimerListener;
import com.selrifen.androidar.data.representation.animation.AnimationVariable;
import com.selrifen.androidar.data.representation.animation.KeyFrame;

public class AnimatedVector3f extends Vector3f
{
	private static final long serialVersionUID = 1L;
	private boolean interpolate = true;
	private boolean vecUpdateRequired = true;

	private Animation<Vector3f> animation;
	private KeyFrame<Vector3f>[] framePair;
	private float timeScaleValue;

	private AnimationTimer timer;

	/**
	 * No listener is registered here, so points stays at the zeros from the implicit super call
	 * until setAnimationTimer is called.
	 */
	public AnimatedVector3f()
	{
		this.animation = new AnimationVariable<Vector3f>();
	}

	public AnimatedVector3f(final AnimationTimer animationTimer)
	{
		this.timer = animationTimer;
		this.animation = new AnimationVariable<Vector3f>();
		this.setAnimationTimer(this.timer);
	}

	public void setAnimationTimer(final AnimationTimer animationTimer)
	{
		this.timer = animationTimer;

		// Each call registers one more listener on the given timer, and none added before is
		// removed.
		final AnimationTimerListener listener = new AnimationTimerListener()
		{
			@Override
			public void tick()
			{
				AnimatedVector3f.this.framePair = AnimatedVector3f.this.animation
					.getKeyFramePair(AnimatedVector3f.this.timer.getTime());

				final long animationProgress = AnimatedVector3f.this.animation
					.getAnimationTime(AnimatedVector3f.this.timer.getTime())
						- AnimatedVector3f.this.framePair[0].getFrameTime();

				// When both entries are the same frame there is no time gap to divide by, so the
				// fraction is forced to zero and the first frame is used as is.
				if (AnimatedVector3f.this.framePair[0].equals(AnimatedVector3f.this.framePair[1]))
				{
					AnimatedVector3f.this.timeScaleValue = 0.0f;
				}
				else
				{
					// Example: frames at 1000 and 3000 with an animation time of 1500 give a
					// progress of 500 and a fraction of 500 / 2000 = 0.25. The subtraction is done
					// in float because its first operand is cast.
					AnimatedVector3f.this.timeScaleValue = animationProgress
						/ ((float)AnimatedVector3f.this.framePair[1]
							.getFrameTime() - AnimatedVector3f.this.framePair[0]
							.getFrameTime());
				}

				AnimatedVector3f.this.vecUpdateRequired = true;
				AnimatedVector3f.this.checkUpdate();
			}
		};

		timer.addListener(listener);

	}

	public void addVector(final Vector3f vector, final long keyFrameTime)
	{
		this.animation.addKeyFrame(new KeyFrame<Vector3f>(vector, keyFrameTime));
	}

	/**
	 * Each component becomes v1 + (v2 - v1) * s, so x1 = 2, x2 = 6 and s = 0.25 give 3. A null
	 * second vector copies the first unchanged.
	 */
	private void interpolateVectorPair(final Vector3f vec1,
		final Vector3f vec2, final float scaleValue,
		float[] outputVector)
	{
		if (vec2 == null)
		{
			System.arraycopy(vec1.points, 0, outputVector, 0, 3);
		}
		else
		{
			outputVector[0] = (vec2.points[0] - vec1.points[0]) * scaleValue
				+ vec1.points[0];
			outputVector[1] = (vec2.points[1] - vec1.points[1]) * scaleValue
				+ vec1.points[1];
			outputVector[2] = (vec2.points[2] - vec1.points[2]) * scaleValue
				+ vec1.points[2];
		}
	}

	private void checkUpdate()
	{
		if (this.framePair != null)
		{
			if (this.interpolate)
			{
				this.interpolateVectorPair(this.framePair[0].getKeyFrameObject(),
					this.framePair[1].getKeyFrameObject(),
					this.timeScaleValue, this.points);
			}
			else
			{
				// Here points becomes a copy of the second key frame's array.
				this.points = this.framePair[1].getKeyFrameObject().points.clone();
			}
		}
	}

	public void setLerped(final boolean lerp)
	{
		this.interpolate = lerp;
	}

	public void start()
	{
		this.animation.start();
	}

	public void stop()
	{
		this.animation.stop();
	}

	public void pause()
	{
		this.animation.pause();
	}

	public Animation<Vector3f> getAnimation()
	{
		return this.animation;
	}

}
