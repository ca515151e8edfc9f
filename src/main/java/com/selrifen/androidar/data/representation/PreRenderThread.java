package com.selrifen.androidar.data.representation;

import com.selrifen.androidar.data.representation.animation.AnimationTimer;
import com.selrifen.androidar.data.representation.graph.Node;
import com.selrifen.androidar.data.representation.graph.RootNode;
import com.selrifen.androidar.data.representation.matrix.MatrixTrackingCPU;

import java.util.concurrent.Callable;

/**
 * The CPU half of a frame. Each call advances the animation clock, runs the pre-render pass over
 * the LOD transform tree (LOD and light world matrices) and then over the render tree
 * (projections, cameras, culling, LOD choice, mesh matrices), and returns the render tree for
 * traverseRender.
 */
public class PreRenderThread implements Callable<Node<?>> {

	private final String name;
	private final AnimationTimer timer;
	private final RootNode renderRoot;
	private final RootNode lodTransformRoot;
	private final MatrixTrackingCPU glCPU = new MatrixTrackingCPU();

	public PreRenderThread(String name, AnimationTimer timer, RootNode renderRoot, RootNode lodTransformRoot) {
		this.name = name;
		this.timer = timer;
		this.renderRoot = renderRoot;
		this.lodTransformRoot = lodTransformRoot;
	}

	@Override
	public Node<?> call() throws Exception {
		timer.update();
		lodTransformRoot.traversePreRender(glCPU);
		renderRoot.traversePreRender(glCPU);
		return renderRoot;
	}

	@Override
	public String toString() {
		return name;
	}
}
