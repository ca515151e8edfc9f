package com.selrifen.androidar.data.representation.graph;

import com.selrifen.androidar.data.representation.model.Material;
import com.selrifen.androidar.data.representation.model.Renderable;
import com.selrifen.androidar.data.representation.model.Transform;
import com.selrifen.androidar.data.representation.model.VertexArrayObject;
import com.selrifen.androidar.data.representation.resources.Quad;
import com.selrifen.androidar.data.representation.resources.shaders.GLES20.UnlitTexture;
import com.selrifen.androidar.data.representation.vector.Vector3f;
import com.selrifen.androidar.data.representation.vector.Vector4f;

/**
 * Adds the emissive light of the deferred geometry pass: a screen-filling quad textured with the
 * G-buffer's emission target. It goes under an additive blending node in the HUD's orthographic
 * projection, whose view spans -0.5..0.5.
 */
public class DeferredEmissivePassNode extends Node<Renderable> {

	/**
	 * getTexture index of the emission target.
	 */
	private static final int EMISSION = 4;

	public DeferredEmissivePassNode(DeferredRenderPassNode deferredPass) {
		super();
		this.nodeName = "DeferredEmissivePassNode";

		Material mat = new Material("DEFERRED_EMISSIVE_MAT");
		mat.setLit(false);
		mat.setDiffuseColour(new Vector4f(1.0f, 1.0f, 1.0f, 1.0f));
		mat.setOverrideProgram(new UnlitTexture());

		Quad drawBox = new Quad(mat);
		drawBox.vertAO.setMeshUploadType(VertexArrayObject.UPLOAD_TYPE.UPLOAD_STATIC);

		// The 2 by 2 quad is halved to fill the -0.5..0.5 view.
		Transform quadCenteringTransform = new Transform();
		quadCenteringTransform.setScale(new Vector3f(0.5f, 0.5f, 1f));

		addChild(new MaterialNode(mat)
				.addChild(new TextureNode(deferredPass.getTexture(EMISSION))
						.addChild(new TransformNode(quadCenteringTransform)
								.addChild(new MeshNode(drawBox)))));
	}
}
