package com.selrifen.androidar.viewcomponents.helpers;

import com.selrifen.androidar.data.representation.model.LOD;
import com.selrifen.androidar.data.representation.model.Material;
import com.selrifen.androidar.data.representation.model.Model;
import com.selrifen.androidar.data.representation.model.Transform;
import com.selrifen.androidar.data.representation.resources.Quad;
import com.selrifen.androidar.data.representation.vector.Vector2i;
import com.selrifen.androidar.data.representation.vector.Vector3f;

/**
 * An LOD that shows one flat quad, for instance a HUD panel or a debug view of a texture.
 */
public class QuadGLHelperComponent extends LOD {

	private Quad quad;

	/**
	 * @param mat
	 *            the quad's material
	 * @param size
	 *            the full width (x) and height (y) of the quad
	 * @param position
	 *            where the quad's centre sits in the LOD
	 */
	public QuadGLHelperComponent(Material mat, Vector3f size, Vector3f position) {
		this.quad = new Quad(mat, size.x(), size.y());
		Model model = new Model("QuadGLHelper");
		model.addMesh(this.quad);
		// A model transform, so the offset stays when the LOD's own transforms are replaced.
		if (position.x() != 0 || position.y() != 0 || position.z() != 0) {
			Transform placement = new Transform();
			placement.setTranslation(new Vector3f(position.x(), position.y(), position.z()));
			model.getTransforms().add(placement);
		}
		this.addModel(model, new Vector2i(0, 9999));
	}

	public Quad getQuadMesh() {
		return quad;
	}
}
