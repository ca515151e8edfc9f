package com.selrifen.androidar.viewcomponents.helpers;

import com.selrifen.androidar.data.representation.model.ColourRGBA;
import com.selrifen.androidar.data.representation.model.LOD;
import com.selrifen.androidar.data.representation.model.Model;
import com.selrifen.androidar.data.representation.model.Transform;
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
		Model model = new Model("LineBoxGLHelper");
		model.addMesh(box);
		// A model transform, so the offset stays when the LOD's own transforms are replaced.
		if (position.x() != 0 || position.y() != 0 || position.z() != 0) {
			Transform placement = new Transform();
			placement.setTranslation(new Vector3f(position.x(), position.y(), position.z()));
			model.getTransforms().add(placement);
		}
		this.addModel(model, new Vector2i(0, 9999));
	}

	public LineBoxMesh getBoxMesh() {
		return box;
	}
}
