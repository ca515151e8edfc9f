package com.selrifen.androidar.viewcomponents.helpers;

import com.selrifen.androidar.data.representation.model.ColourRGBA;
import com.selrifen.androidar.data.representation.model.LOD;
import com.selrifen.androidar.data.representation.model.Mesh;
import com.selrifen.androidar.data.representation.model.Model;
import com.selrifen.androidar.data.representation.model.Transform;
import com.selrifen.androidar.data.representation.resources.BoxMesh;
import com.selrifen.androidar.data.representation.vector.Vector2i;
import com.selrifen.androidar.data.representation.vector.Vector3f;

/**
 * An LOD that shows one solid box, for instance a debug view of bounds.
 */
public class BoxGLHelperComponent extends LOD {

	private BoxMesh box;

	/**
	 * @param dims
	 *            the half extents of the box
	 * @param position
	 *            where the box's centre sits in the LOD
	 */
	public BoxGLHelperComponent(ColourRGBA colour, Vector3f dims, Vector3f position) {
		this(new BoxMesh(colour, dims), position);
	}

	/**
	 * @param lower
	 *            the lowest corner of the box
	 * @param upper
	 *            the highest corner of the box
	 * @param position
	 *            the offset of the box in the LOD
	 */
	public BoxGLHelperComponent(ColourRGBA colour, Vector3f lower, Vector3f upper, Vector3f position) {
		this(new BoxMesh(colour, lower, upper), position);
	}

	private BoxGLHelperComponent(BoxMesh box, Vector3f position) {
		this.box = box;
		addModel(placedModel("BoxGLHelper", box, position), new Vector2i(0, 9999));
	}

	/**
	 * A model of the one mesh, offset by position.
	 */
	static Model placedModel(String name, Mesh mesh, Vector3f position) {
		Model model = new Model(name);
		model.addMesh(mesh);
		// A model transform, so the offset stays when the LOD's own transforms are replaced.
		if (position.x() != 0 || position.y() != 0 || position.z() != 0) {
			Transform placement = new Transform();
			placement.setTranslation(new Vector3f(position.x(), position.y(), position.z()));
			model.getTransforms().add(placement);
		}
		return model;
	}

	public BoxMesh getBoxMesh() {
		return box;
	}
}
