package com.selrifen.androidar.data.representation.resources;

import com.selrifen.androidar.data.representation.model.ColourRGBA;
import com.selrifen.androidar.data.representation.model.Material;
import com.selrifen.androidar.data.representation.resources.shaders.GLES20.TouchShader;
import com.selrifen.androidar.data.representation.vector.Vector3f;

public class BoundingBox extends BoxMesh {

	/**
	 * Static, so one TouchShader instance is shared by every bounding box.
	 */
	protected static TouchShader shader = new TouchShader();

	/**
	 * Instantiates a new bounding box.
	 * 
	 * @param colour
	 *            the colour
	 * @param dims
	 *            the dims
	 */
	public BoundingBox(ColourRGBA colour, Vector3f dims) {
		super(colour, dims);

		material.setName("BOUNDING_BOX_MATERIAL");
		// A failure to set the draw type is only printed, and construction carries on.
		try {
			material.setDrawType(Material.POLYGON_TYPE.POLYGON_FILLED);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Every bounding box material uses the shared shader as its override program.
		material.setOverrideProgram(shader);

	}

	/**
	 * Instantiates a new bounding box.
	 * 
	 * @param colour
	 *            the colour
	 * @param dimsLower
	 *            the dims lower
	 * @param dimsUpper
	 *            the dims upper
	 */
	public BoundingBox(ColourRGBA colour, Vector3f dimsLower, Vector3f dimsUpper) {
		super(colour, dimsLower, dimsUpper);

		material.setName("BOUNDING_BOX_MATERIAL");
		try {
			material.setDrawType(Material.POLYGON_TYPE.POLYGON_FILLED);
		} catch (Exception e) {
			e.printStackTrace();
		}

		material.setOverrideProgram(shader);
	}

}
