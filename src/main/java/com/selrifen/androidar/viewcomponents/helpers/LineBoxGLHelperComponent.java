package com.selrifen.androidar.viewcomponents.helpers;

import com.selrifen.androidar.data.representation.model.ColourRGBA;
import com.selrifen.androidar.data.representation.model.LOD;
import com.selrifen.androidar.data.representation.resources.LineBoxMesh;
import com.selrifen.androidar.data.representation.vector.Vector2i;
import com.selrifen.androidar.data.representation.vector.Vector3f;

/**
 * An LOD that shows the edges of a box, for instance the cells of an octree.
 */
public class LineBoxGLHelperComponent extends LOD {

	private LineBoxMesh box;

	/**
	 * @param dims
	 *            the half extents of the box
	 * @param position
	 *            where the box's centre sits in the LOD
	 */
	public LineBoxGLHelperComponent(ColourRGBA colour, Vector3f dims, Vector3f position) {
		this.box = new LineBoxMesh(colour, dims);
		addModel(BoxGLHelperComponent.placedModel("LineBoxGLHelper", box, position), new Vector2i(0, 9999));
	}

	public LineBoxMesh getBoxMesh() {
		return box;
	}
}
