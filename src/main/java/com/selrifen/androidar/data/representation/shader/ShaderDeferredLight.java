/*
 * Marker interface with no methods; implementing it only tags a shader type.
 */
package com.selrifen.androidar.data.representation.shader;

public interface ShaderDeferredLight {
}
