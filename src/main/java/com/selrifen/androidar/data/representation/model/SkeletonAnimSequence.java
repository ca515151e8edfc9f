package com.selrifen.androidar.data.representation.model;

import java.io.Serializable;

/**
 * One animation of a skeletal model: a run of frames of the skeleton's frame list played at a
 * frame rate, with the flags that the file gives it.
 */
public class SkeletonAnimSequence implements Serializable {

	private static final long serialVersionUID = 1L;

	public String name;
	public long first_frame;
	public long num_frames;
	public float framerate;
	public long flags;

	public SkeletonAnimSequence() {
	}
}
