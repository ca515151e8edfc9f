/*
 * Animates a 4-component vector from key frames driven by an AnimationTimer. Key frames go into an
 * AnimationVariable, and each timer tick fetches the frame pair around the current time and works
 * out how far between them that time lies. checkUpdate then writes a blend of the pair, or the
 * later frame, into points. The stepped mode copies into the existing points array rather than
 * replacing it, and toString can recompute points before printing.
 */
package com.selrifen.androidar.data.representation.vector;

import com.selrifen.androidar.data.representation.animation.Animation;
import com.selrifen.androidar.data.representation.animation.AnimationTimer;
import com.selrifen.androidar.data.representation.animation.AnimationTimerListener;
import com.selrifen.androidar.data.representation.animation.AnimationVariable;
import com.selrifen.androidar.data.representation.animation.KeyFrame;

public class AnimatedVector4f extends Vector4f
{
	private static final long serialVersionUID = 1L;
	private boolean interpolate = true;
	private boolean vecUpdateRequired = true;

	private Animation<Vector4f> animation;
	private KeyFrame<Vector4f>[] framePair;
	private float timeScaleValue;

	private AnimationTimer timer;

	/**
	 * No timer is attached here, so the vector keeps its initial values until setAnimationTimer is
	 * called.
	 */
	public AnimatedVector4f()
	{
		this.animation = new AnimationVariable<Vector4f>();
	}

	public AnimatedVector4f(final AnimationTimer animationTimer)
	{
		this.timer = animationTimer;
		this.animation = new AnimationVariable<Vector4f>();
		this.setAnimationTimer(this.timer);
	}

	public void setAnimationTimer(final AnimationTimer animationTimer)
	{
		this.timer = animationTimer;

		// Every call adds a new listener to the given timer, and listeners added earlier stay
		// registered.
		final AnimationTimerListener listener = new AnimationTimerListener()
		{

			@Override
			public void tick()
			{
				AnimatedVector4f.this.framePair = AnimatedVector4f.this.animation
					.getKeyFramePair(AnimatedVector4f.this.timer.getTime());

				// Progress is measured from the first frame's time. With frames at 0 and 400 and
				// an animation time of 100 it is 100, which gives a fraction of 0.25 below.
				final long animationProgress = AnimatedVector4f.this.animation
					.getAnimationTime(AnimatedVector4f.this.timer.getTime())
						- AnimatedVector4f.this.framePair[0].getFrameTime();

				// When both entries are the same frame the fraction is set to zero, so nothing is
				// divided by a zero time gap.
				if (AnimatedVector4f.this.framePair[0].equals(AnimatedVector4f.this.framePair[1]))
				{
					AnimatedVector4f.this.timeScaleValue = 0.0f;
				}
				else
				{
					AnimatedVector4f.this.timeScaleValue = animationProgress
						/ ((float)AnimatedVector4f.this.framePair[1]
							.getFrameTime() - AnimatedVector4f.this.framePair[0]
							.getFrameTime());
				}

				AnimatedVector4f.this.checkUpdate();
			}
		};

		timer.addListener(listener);

	}

	public void addVector(final Vector4f vector, final long keyFrameTime)
	{
		this.animation.addKeyFrame(new KeyFrame<Vector4f>(vector, keyFrameTime));
	}

	/**
	 * Each component becomes v1 + (v2 - v1) * s, so s = 0 yields v1 and s = 1 yields v2. For w
	 * going from 1 to 3 at s = 0.25 the result is 1.5. With no second vector the first is copied.
	 */
	private void interpolateVectorPair(final Vector4f vec1,
		final Vector4f vec2, final float scaleValue,
		float[] outputVector)
	{
		if (vec2 == null)
		{
			System.arraycopy(vec1.points, 0, outputVector, 0, 4);
		}
		else
		{
			outputVector[0] = (vec2.points[0] - vec1.points[0]) * scaleValue
				+ vec1.points[0];
			outputVector[1] = (vec2.points[1] - vec1.points[1]) * scaleValue
				+ vec1.points[1];
			outputVector[2] = (vec2.points[2] - vec1.points[2]) * scaleValue
				+ vec1.points[2];
			outputVector[3] = (vec2.points[3] - vec1.points[3]) * scaleValue
				+ vec1.points[3];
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
				// Here the second key frame's components are copied into points.
				System.arraycopy(this.framePair[1].getKeyFrameObject().points, 0, this.points, 0, 4);
			}
		}
	}

	/**
	 * Runs checkUpdate first when vecUpdateRequired is set, so the printed components match the
	 * latest frame pair and fraction.
	 */
	@Override
	public String toString()
	{
		String string;

		if (this.vecUpdateRequired)
		{
			this.checkUpdate();
		}

		string = super.toString();

		return string;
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

	public Animation<Vector4f> getAnimation()
	{
		return this.animation;
	}

}
