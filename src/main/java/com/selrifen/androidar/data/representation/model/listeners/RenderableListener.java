/*
 * Declares no methods, so implementing it requires no callbacks.
 */
package com.selrifen.androidar.data.representation.model.listeners;

public interface RenderableListener {
}
