/*
 * Callbacks for mesh content updates, enable or disable toggles and draw-rotation changes.
 */
package com.selrifen.androidar.data.representation.model.listeners;

public interface MeshListener {
	public void meshUpdated();

	public void meshEnabled(boolean on);

	public void meshDrawRotationChanged();
}
