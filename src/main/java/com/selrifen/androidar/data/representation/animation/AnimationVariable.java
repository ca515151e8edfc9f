package com.selrifen.androidar.data.representation.animation;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Key frames kept in time order and played in a loop whose length is the time of the last key
 * frame. An animation plays from the first time it is asked for a frame; stop() rewinds it and
 * holds the first frame, pause() holds the current frame, and start() plays on from there.
 */
public class AnimationVariable<T> implements Animation<T>, Serializable {

	private static final long serialVersionUID = 1L;

	private final ArrayList<KeyFrame<T>> keyFrames = new ArrayList<KeyFrame<T>>();

	private boolean running = true;
	/** Timer time that corresponds to animation time 0; negative until the next query sets it. */
	private long startTime = -1;
	/** Animation time kept while paused or stopped, and resumed from by start(). */
	private long heldTime = 0;
	private long lastTime = 0;

	public AnimationVariable() {
	}

	@Override
	public synchronized void addKeyFrame(KeyFrame<T> keyFrame) {
		int index = keyFrames.size();
		while (index > 0 && keyFrames.get(index - 1).getFrameTime() > keyFrame.getFrameTime())
			index--;
		keyFrames.add(index, keyFrame);
	}

	@Override
	@SuppressWarnings("unchecked")
	public synchronized KeyFrame<T>[] getKeyFramePair(long time) {
		KeyFrame<T>[] pair = new KeyFrame[2];
		if (keyFrames.isEmpty())
			return pair;

		long animationTime = getAnimationTime(time);

		KeyFrame<T> first = keyFrames.get(0);
		KeyFrame<T> last = keyFrames.get(keyFrames.size() - 1);
		if (animationTime < first.getFrameTime()) {
			pair[0] = pair[1] = first;
		} else if (animationTime >= last.getFrameTime()) {
			pair[0] = pair[1] = last;
		} else {
			int next = 1;
			while (keyFrames.get(next).getFrameTime() <= animationTime)
				next++;
			pair[0] = keyFrames.get(next - 1);
			pair[1] = keyFrames.get(next);
		}
		return pair;
	}

	@Override
	public synchronized long getAnimationTime(long time) {
		lastTime = time;
		long elapsed;
		if (running) {
			if (startTime < 0)
				startTime = time - heldTime;
			elapsed = time - startTime;
		} else {
			elapsed = heldTime;
		}

		long length = keyFrames.isEmpty() ? 0 : keyFrames.get(keyFrames.size() - 1).getFrameTime();
		if (length > 0)
			return elapsed % length;
		return elapsed;
	}

	@Override
	public synchronized void start() {
		running = true;
	}

	@Override
	public synchronized void stop() {
		running = false;
		startTime = -1;
		heldTime = 0;
	}

	@Override
	public synchronized void pause() {
		if (running) {
			if (startTime >= 0)
				heldTime = lastTime - startTime;
			startTime = -1;
			running = false;
		}
	}
}
