package com.selrifen.androidar.data.representation.animation;

/**
 * A sequence of key frames played against a timer's clock.
 */
public interface Animation<T> {

	public void addKeyFrame(KeyFrame<T> keyFrame);

	/**
	 * @return the two key frames around the animation time of the given timer time, earlier
	 *         first. Before the first or from the last key frame on, both entries are that frame.
	 */
	public KeyFrame<T>[] getKeyFramePair(long time);

	/**
	 * @return the timer time mapped into the animation: milliseconds since the animation started,
	 *         less any time spent paused, looped over the animation's length.
	 */
	public long getAnimationTime(long time);

	public void start();

	public void stop();

	public void pause();
}
