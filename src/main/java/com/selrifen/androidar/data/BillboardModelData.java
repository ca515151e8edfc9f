package com.selrifen.androidar.data;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.selrifen.androidar.data.representation.model.Material;
import com.selrifen.androidar.data.representation.model.Model;
import com.selrifen.androidar.data.representation.model.Texture;
import com.selrifen.androidar.data.representation.model.Transform;
import com.selrifen.androidar.data.representation.resources.Quad;
import com.selrifen.androidar.data.representation.vector.Vector4f;

/**
 * A simple class for specifying that a piece of content should be rendered
 * using the always face camera unit quad.
 */
public class BillboardModelData extends ModelData {

	private static final long serialVersionUID = 1L;


	/**
	 * Instantiates a new billboard model data.
	 *
	 * @param texture the texture
	 * @param width the width
	 * @param height the height
	 */
	public BillboardModelData(Texture texture, float width, float height) {
		
		// One opaque white value (1,1,1,1) is reused for every colour slot of the material.
		Vector4f whiteColor = new Vector4f(1f, 1f, 1f, 1f);
		
		Material mat = new Material("BillboardMaterial");
		mat.setEmissiveness(whiteColor);
		mat.setDiffuseColour(whiteColor);
		mat.setAmbientColour(whiteColor);
		mat.setSpecularColour(whiteColor);
		mat.setShininess(1.0f);
		mat.setTexture(texture);
		
		// The model has an empty name; the single quad mesh carries the material and size.
		Model model = new Model("");
		model.addMesh(new Quad(mat, width, height));

		setPreloadedModel(model);
		
		Transform transform = new Transform();
		// Every billboard gets this same fixed transform built from (0,1,0,-90), whatever its
		// size.
		transform.setRotation(new Vector4f(0,1 ,0,-90));
		addTransform(transform);

		// billboard model type
		setModelType(2);
    }

	/**
	 * Instantiates a new billboard model data.
	 *
	 * @param drawable the drawable
	 * @param width the width
	 * @param height the height
	 */
	public BillboardModelData(Drawable drawable, float width, float height){
		
		// Every texture built here gets the name "BillboardTexture", whatever the drawable.
		this(new Texture("BillboardTexture", drawable), width, height);
		
	}
	
	/**
	 * Instantiates a new billboard model data.
	 *
	 * @param bitmap the bitmap
	 * @param width the width
	 * @param height the height
	 */
	public BillboardModelData(Bitmap bitmap, float width, float height){
		
		// Same fixed texture name as the drawable variant.
		this(new Texture("BillboardTexture",bitmap), width, height);
		
	}

}
