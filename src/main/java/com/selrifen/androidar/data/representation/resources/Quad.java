/*
 * Builds a rectangle in the XY plane at z = 0, centred on the origin, using the caller's material.
 * It has four corners, one +z normal, full 0-to-1 texture coordinates and two triangles.
 * flipTexCoordsVert can later rewrite the texture coordinates in place.
 */
package com.selrifen.androidar.data.representation.resources;

import com.selrifen.androidar.data.representation.model.Indice;
import com.selrifen.androidar.data.representation.model.Material;
import com.selrifen.androidar.data.representation.model.Mesh;
import com.selrifen.androidar.data.representation.model.Normal;
import com.selrifen.androidar.data.representation.model.TextureCoord;
import com.selrifen.androidar.data.representation.model.Vertex;
import com.selrifen.androidar.data.representation.model.VertexArrayObject;

import java.util.ArrayList;

/**
 * The Class Quad is a flat, textured rectangle mesh in the XY plane.
 */
public class Quad extends Mesh {

	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = 1L;

	/**
	 * Instantiates a new quad.
	 * 
	 * @param mat
	 *            the material
	 */
	public Quad(Material mat) {
		// The default size is 2 by 2, so the corners lie at x and y of plus or minus 1.
		this(mat, 2f, 2f);
	}

	/**
	 * Instantiates a new quad.
	 * 
	 * @param mat
	 *            the material
	 * @param w
	 *            the width
	 * @param l
	 *            the height
	 */
	public Quad(Material mat, float w, float l) {
		name = "Quad Mesh";
		vertAO = new VertexArrayObject();
		vertAO.vertices = new ArrayList<Vertex>();

		material = mat;

		vertAO.textureCoords = new ArrayList<TextureCoord>();
		vertAO.normals = new ArrayList<Normal>();
		// For example, w = 4 and l = 2 put the corners at x of plus or minus 2 and y of plus or
		// minus 1.
		float half_width = w / 2;
		float half_height = l / 2;

		vertAO.vertices.add(new Vertex(-half_width, -half_height, 0));
		vertAO.vertices.add(new Vertex(half_width, -half_height, 0));
		vertAO.vertices.add(new Vertex(half_width, half_height, 0));
		vertAO.vertices.add(new Vertex(-half_width, half_height, 0));

		// A single normal is shared by all four corners, which is why every Indice below names
		// normal 0.
		vertAO.normals.add(new Normal(0.0f, 0.0f, 1.0f));

		vertAO.textureCoords.add(new TextureCoord(0.0f, 0.0f));
		vertAO.textureCoords.add(new TextureCoord(1.0f, 0.0f));
		vertAO.textureCoords.add(new TextureCoord(1.0f, 1.0f));
		vertAO.textureCoords.add(new TextureCoord(0.0f, 1.0f));

		vertAO.numVertices = 4;
		vertAO.numTextureCoords = 4;
		vertAO.numNormals = 1;

		// The triangles 0-1-2 and 0-2-3 run counter-clockwise when seen from +z. Each corner uses
		// the texture coordinate at its own position, so corner 0 (-w/2, -l/2) maps to UV (0,0).
		try {
			vertAO.addIndice(new Indice(0, 0, 0, (short) 0));
			vertAO.addIndice(new Indice(1, 0, 1, (short) 1));
			vertAO.addIndice(new Indice(2, 0, 2, (short) 2));

			vertAO.addIndice(new Indice(0, 0, 0, (short) 0));
			vertAO.addIndice(new Indice(2, 0, 2, (short) 2));
			vertAO.addIndice(new Indice(3, 0, 3, (short) 3));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * This sets absolute values rather than toggling, so a second call leaves the flip in place.
	 * For example, corner 0 goes from UV (0,0) to (0,1) and corner 3 from (0,1) to (0,0).
	 */
	public void flipTexCoordsVert() {
		this.vertAO.textureCoords.get(0).setUVPoints(0.0f, 1.0f);
		this.vertAO.textureCoords.get(1).setUVPoints(1.0f, 1.0f);
		this.vertAO.textureCoords.get(2).setUVPoints(1.0f, 0.0f);
		this.vertAO.textureCoords.get(3).setUVPoints(0.0f, 0.0f);
	}

}
