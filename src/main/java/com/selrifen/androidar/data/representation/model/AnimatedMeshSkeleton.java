package com.selrifen.androidar.data.representation.model;

import com.selrifen.androidar.data.representation.animation.Animated;
import com.selrifen.androidar.data.representation.animation.AnimationTimer;
import com.selrifen.androidar.data.representation.animation.AnimationTimerListener;
import com.selrifen.androidar.data.representation.vector.Vector3f;

import java.util.ArrayList;

/**
 * The skeleton of a skinned model and its animations. The frame list holds one 4x4 column-major
 * joint matrix per joint and frame (frame k, joint i at k * numJoints + i), already combined with
 * the inverse bind pose and the parent chain. Each timer tick picks the time within the selected
 * sequence and blends the two frames around it into the current frames, one matrix per joint.
 * <p>
 * The selected sequence repeats, blending from its last frame back to its first. With flipping
 * on, flipTransform mirrors the model along X on every other repeat.
 */
public class AnimatedMeshSkeleton extends Renderable implements Animated {

	private static final long serialVersionUID = 1L;

	/** Frame rate used when a sequence gives none. */
	private static final float DEFAULT_FRAMERATE = 25f;

	/** Mirrors the model on odd repeats of the sequence when flipping is on; identity otherwise. */
	public Transform flipTransform;

	private int numJoints;
	private float[][] frames;
	private SkeletonAnimSequence[] sequences = new SkeletonAnimSequence[0];
	private final ArrayList<Model> associatedMeshes = new ArrayList<Model>();

	private SkeletonAnimSequence currentSequence;
	private boolean flipOnRepeat;
	/** Timer time at which the current sequence began; negative until the next update sets it. */
	private long sequenceStart = -1;

	private float[][] currentFrames;
	private transient AnimationTimer timer;

	public AnimatedMeshSkeleton() {
		flipTransform = new Transform();
		flipTransform.setScale(new Vector3f(1f, 1f, 1f));
		flipTransform.isStatic = false;
	}

	public void setNumJoints(int numJoints) {
		this.numJoints = numJoints;
		this.currentFrames = null;
	}

	public void setFrames(float[][] frames) {
		this.frames = frames;
		this.currentFrames = null;
	}

	public void setAnimationSequences(SkeletonAnimSequence[] sequences) {
		this.sequences = sequences;
	}

	public void addAssociatedMesh(Model model) {
		associatedMeshes.add(model);
	}

	/**
	 * @return the sequence of that name, or null if there is none.
	 */
	public SkeletonAnimSequence getAnimationSequence(String name) {
		for (SkeletonAnimSequence sequence : sequences) {
			if (sequence != null && sequence.name != null && sequence.name.equals(name))
				return sequence;
		}
		return null;
	}

	/**
	 * Plays the named sequence from its start at the next update. An unknown name leaves the
	 * current sequence playing.
	 */
	public synchronized void selectAnimationSequence(String name, boolean flipOnRepeat) {
		SkeletonAnimSequence sequence = getAnimationSequence(name);
		if (sequence == null)
			return;
		this.currentSequence = sequence;
		this.flipOnRepeat = flipOnRepeat;
		this.sequenceStart = -1;
		this.flipTransform.scale.setX(1f);
	}

	@Override
	public synchronized void setAnimationTimer(final AnimationTimer animationTimer) {
		if (animationTimer == null || animationTimer == this.timer)
			return;
		this.timer = animationTimer;
		this.sequenceStart = -1;
		animationTimer.addListener(new AnimationTimerListener() {
			@Override
			public void tick() {
				if (AnimatedMeshSkeleton.this.timer == animationTimer)
					update(animationTimer.getTime());
			}
		});
	}

	/**
	 * @return one 4x4 column-major matrix per joint for the current time.
	 */
	public synchronized float[][] getCurrentFrames() {
		if (currentFrames == null)
			update(timer == null ? 0 : timer.getTime());
		return currentFrames;
	}

	/**
	 * Blends the two frames around the given timer time into the current frames.
	 */
	private synchronized void update(long time) {
		if (frames == null || numJoints <= 0)
			return;
		int numFrames = frames.length / numJoints;
		if (numFrames == 0)
			return;
		if (currentFrames == null || currentFrames.length != numJoints)
			currentFrames = new float[numJoints][16];

		int first = 0;
		int length = numFrames;
		float framerate = DEFAULT_FRAMERATE;
		if (currentSequence != null) {
			first = (int) Math.min(currentSequence.first_frame, numFrames - 1);
			length = (int) Math.max(1, Math.min(currentSequence.num_frames, numFrames - first));
			if (currentSequence.framerate > 0)
				framerate = currentSequence.framerate;
		}

		if (sequenceStart < 0)
			sequenceStart = time;
		double position = (time - sequenceStart) * framerate / 1000.0;

		long repeat = (long) Math.floor(position / length);
		double within = position - repeat * (double) length;
		int frame = Math.min((int) within, length - 1);
		int next = (frame + 1) % length;
		float blend = (float) (within - frame);
		flipTransform.scale.setX(flipOnRepeat && (repeat & 1) == 1 ? -1f : 1f);

		int from = (first + frame) * numJoints;
		int to = (first + next) * numJoints;
		for (int joint = 0; joint < numJoints; joint++) {
			float[] a = frames[from + joint];
			float[] b = frames[to + joint];
			float[] out = currentFrames[joint];
			for (int i = 0; i < 16; i++)
				out[i] = a[i] + (b[i] - a[i]) * blend;
		}
	}
}
