package com.selrifen.androidar.data.representation.graph;

import com.selrifen.androidar.data.representation.model.Renderable;

/**
 * The top of a node tree: the render tree, the touch tree and the LOD transform tree each start
 * with one. It adds nothing to the traversal; its children do the work.
 */
public class RootNode extends Node<Renderable> {

	public RootNode() {
		super();
		this.nodeName = "RootNode";
	}
}
