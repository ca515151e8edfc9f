package com.selrifen.androidar.data.representation.model;

import java.io.Serializable;

/**
 * Root of the data model: anything that can be held by a scene graph node. The dirty flag tells
 * the renderer that the object changed since it was last uploaded; a new object starts dirty.
 * Serializable, since the model cache serialises whole models.
 */
public class Renderable implements Serializable {

	private static final long serialVersionUID = 1L;

	protected boolean dirty = true;

	public Renderable() {
	}

	public void setDirty() {
		this.dirty = true;
	}

	public boolean dirty() {
		return this.dirty;
	}

	public void setClean() {
		this.dirty = false;
	}
}
