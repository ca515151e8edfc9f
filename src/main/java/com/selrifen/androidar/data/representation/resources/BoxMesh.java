/*
 * Builds a filled, axis-aligned box as a triangle mesh from a lower and an upper corner. Each
 * constructor calls initMesh for empty lists and a material, then buildBoxMesh stores eight corner
 * positions, six face normals and four texture corners once. It then assembles 36 indices, two
 * triangles per face, each picking a position, a normal and a texture corner. The builder also
 * sets the material's diffuse colour, and all of this runs inside the constructor, so subclasses
 * can change the material afterwards.
 */
package com.selrifen.androidar.data.representation.resources;

import com.selrifen.androidar.data.representation.model.ColourRGBA;
import com.selrifen.androidar.data.representation.model.Indice;
import com.selrifen.androidar.data.representation.model.Material;
import com.selrifen.androidar.data.representation.model.Mesh;
import com.selrifen.androidar.data.representation.model.Normal;
import com.selrifen.androidar.data.representation.model.TextureCoord;
import com.selrifen.androidar.data.representation.model.Vertex;
import com.selrifen.androidar.data.representation.model.VertexArrayObject;
import com.selrifen.androidar.data.representation.vector.Vector3f;
import com.selrifen.androidar.data.representation.vector.Vector4f;

import java.util.ArrayList;

public class BoxMesh extends Mesh {

	/** Texture coordinate indices for the corners of a face. */
	private int TTL = 3, TBR = 2, TTR = 1, TBL = 0;

	/**
	 * Instantiates a new box mesh.
	 * 
	 * @param colour
	 *            the colour
	 * @param dims
	 *            the dims
	 */
	public BoxMesh(ColourRGBA colour, Vector3f dims) {
		// initMesh must come first, because buildBoxMesh adds to the lists and material it
		// creates. Here dims is a half-extent, so dims (1, 2, 3) gives corners (-1, -2, -3) and
		// (1, 2, 3), a box 2 by 4 by 6.
		initMesh();
		Vector3f lowerPoint = new Vector3f(dims.x() * -1.0f, dims.y() * -1.0f,
				dims.z() * -1.0f);
		Vector3f upperPoint = new Vector3f(dims.x(), dims.y(), dims.z());
		buildBoxMesh(colour, lowerPoint, upperPoint);
	}

	/**
	 * Instantiates a new box mesh.
	 * 
	 * @param colour
	 *            the colour
	 * @param dimsLower
	 *            the dims lower
	 * @param dimsUpper
	 *            the dims upper
	 */
	public BoxMesh(ColourRGBA colour, Vector3f dimsLower, Vector3f dimsUpper) {
		// The corners are used as given, and the fixed face normals point outward only while each
		// component of dimsLower is no greater than the matching one in dimsUpper.
		initMesh();
		buildBoxMesh(colour, dimsLower, dimsUpper);
	}

	/**
	 * Builds the box mesh.
	 * 
	 * @param colour
	 *            the colour
	 * @param lowerPoint
	 *            the lower point
	 * @param upperPoint
	 *            the upper point
	 */
	private void buildBoxMesh(ColourRGBA colour, Vector3f lowerPoint,
			Vector3f upperPoint) {
		// Vertex 0
		vertAO.vertices.add(new Vertex(lowerPoint.x(), lowerPoint.y(),
				lowerPoint.z()));
		// Vertex 1
		vertAO.vertices.add(new Vertex(upperPoint.x(), lowerPoint.y(),
				lowerPoint.z()));
		// Vertex 2
		vertAO.vertices.add(new Vertex(upperPoint.x(), lowerPoint.y(),
				upperPoint.z()));
		// Vertex 3
		vertAO.vertices.add(new Vertex(lowerPoint.x(), lowerPoint.y(),
				upperPoint.z()));

		// Vertex 4
		vertAO.vertices.add(new Vertex(lowerPoint.x(), upperPoint.y(),
				upperPoint.z()));
		// Vertex 5
		vertAO.vertices.add(new Vertex(lowerPoint.x(), upperPoint.y(),
				lowerPoint.z()));
		// Vertex 6
		vertAO.vertices.add(new Vertex(upperPoint.x(), upperPoint.y(),
				lowerPoint.z()));
		// Vertex 7
		vertAO.vertices.add(new Vertex(upperPoint.x(), upperPoint.y(),
				upperPoint.z()));

		// One normal per face
		vertAO.normals.add(new Normal(0.0f, 0.0f, 1.0f));
		// Normal list positions are 0 +z, 1 -z, 2 -x, 3 +x, 4 -y and 5 +y; the second argument of
		// each Indice below picks one of these.
		vertAO.normals.add(new Normal(0.0f, 0.0f, -1.0f));
		vertAO.normals.add(new Normal(-1.0f, 0.0f, 0.0f));
		vertAO.normals.add(new Normal(1.0f, 0.0f, 0.0f));
		vertAO.normals.add(new Normal(0.0f, -1.0f, 0.0f));
		vertAO.normals.add(new Normal(0.0f, 1.0f, 0.0f));

		// Texture corners are stored as 0 (0,0), 1 (1,1), 2 (1,0) and 3 (0,1), matching TBL, TTR,
		// TBR and TTL.
		vertAO.textureCoords.add(new TextureCoord(0.0f, 0.0f));
		vertAO.textureCoords.add(new TextureCoord(1.0f, 1.0f));
		vertAO.textureCoords.add(new TextureCoord(1.0f, 0.0f));
		vertAO.textureCoords.add(new TextureCoord(0.0f, 1.0f));

		ArrayList<Indice> indices = new ArrayList<Indice>();

		// The counts are set by hand to the list sizes above, since the lists were filled
		// directly.
		vertAO.numVertices = 8;
		vertAO.numNormals = 6;
		vertAO.numTextureCoords = 4;

		material.setDiffuseColour(new Vector4f(colour.redAsFloat(), colour
				.greenAsFloat(), colour.blueAsFloat(), colour.alphaAsFloat()));

		// The fourth Indice argument runs from 0 to 23, four per face, and repeats where a face's
		// two triangles share a corner, so a position on three faces appears with three different
		// normals. The first face uses positions 0 to 3, all at lowerPoint.y, with normal 4 (-y).
		try {

			// Two triangles per face
			indices.add(new Indice(0, 4, TBL, (short) 0));
			indices.add(new Indice(1, 4, TBR, (short) 1));
			indices.add(new Indice(2, 4, TTR, (short) 2));

			indices.add(new Indice(0, 4, TBL, (short) 0));
			indices.add(new Indice(2, 4, TTR, (short) 2));
			indices.add(new Indice(3, 4, TTL, (short) 3));

			// This is the face at lowerPoint.z, using positions 1, 0, 5 and 6 with normal 1 (-z).
			indices.add(new Indice(1, 1, TBL, (short) 4));
			indices.add(new Indice(0, 1, TBR, (short) 5));
			indices.add(new Indice(5, 1, TTR, (short) 6));

			indices.add(new Indice(1, 1, TBL, (short) 4));
			indices.add(new Indice(5, 1, TTR, (short) 6));
			indices.add(new Indice(6, 1, TTL, (short) 7));

			indices.add(new Indice(2, 3, TBL, (short) 8));
			indices.add(new Indice(1, 3, TBR, (short) 9));
			indices.add(new Indice(6, 3, TTR, (short) 10));

			indices.add(new Indice(2, 3, TBL, (short) 8));
			indices.add(new Indice(6, 3, TTR, (short) 10));
			indices.add(new Indice(7, 3, TTL, (short) 11));

			indices.add(new Indice(3, 0, TBL, (short) 12));
			indices.add(new Indice(7, 0, TTR, (short) 13));
			indices.add(new Indice(4, 0, TTL, (short) 14));

			indices.add(new Indice(3, 0, TBL, (short) 12));
			indices.add(new Indice(2, 0, TBR, (short) 15));
			indices.add(new Indice(7, 0, TTR, (short) 13));

			indices.add(new Indice(4, 2, TTR, (short) 16));
			indices.add(new Indice(0, 2, TBL, (short) 17));
			indices.add(new Indice(3, 2, TBR, (short) 18));

			indices.add(new Indice(4, 2, TTR, (short) 16));
			indices.add(new Indice(5, 2, TTL, (short) 19));
			indices.add(new Indice(0, 2, TBL, (short) 17));

			indices.add(new Indice(6, 5, TTR, (short) 20));
			indices.add(new Indice(5, 5, TTL, (short) 21));
			indices.add(new Indice(4, 5, TBL, (short) 22));

			indices.add(new Indice(6, 5, TTR, (short) 20));
			indices.add(new Indice(4, 5, TBL, (short) 22));
			indices.add(new Indice(7, 5, TBR, (short) 23));

			for (int i = 0; i < indices.size(); i++) {
				vertAO.addIndice(indices.get(i));
			}

		} catch (Exception e) {
			// Any exception while adding indices prints its trace and message, then ends the whole
			// process with status 1.
			e.printStackTrace();
			System.out
					.print("Exception caught while adding indices for the bounding box! "
							+ e.getMessage());
			System.exit(1);
		}
		vertAO.setUseTBN();
	}

	/**
	 * Inits the mesh.
	 */
	private void initMesh() {
		// A new VertexArrayObject and Material are made on each call; a failure to set the filled
		// draw type is only printed.
		name = "Box Mesh";
		vertAO = new VertexArrayObject();
		vertAO.vertices = new ArrayList<Vertex>();
		vertAO.normals = new ArrayList<Normal>();
		vertAO.textureCoords = new ArrayList<TextureCoord>();

		material = new Material("DIFFUSE_BOX_MATERIAL");
		try {
			material.setDrawType(Material.POLYGON_TYPE.POLYGON_FILLED);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
