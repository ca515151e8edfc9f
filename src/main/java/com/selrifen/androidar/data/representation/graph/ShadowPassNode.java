package com.selrifen.androidar.data.representation.graph;

import com.selrifen.androidar.data.representation.model.Texture;

import java.util.concurrent.locks.ReentrantLock;

/**
 * A render pass that draws the shadow casters from a light's point of view into a shadow map.
 * Shadow casting LODs are added under its static and skeletal animation trees.
 */
public interface ShadowPassNode {

	/**
	 * @return the biased projection * view * model matrix from the light, mapping world space to
	 *         shadow map texture space
	 */
	public float[] getShadowMapMatrix();

	/**
	 * @return the texture the shadow map is drawn into
	 */
	public Texture getShadowTexture();

	public void setLightPosition(float[] position);

	public Node<?> getSkeleAnimTree();

	public Node<?> getStaticTree();

	/**
	 * The node's own lock, held while casters are added.
	 */
	public ReentrantLock getLock();
}
