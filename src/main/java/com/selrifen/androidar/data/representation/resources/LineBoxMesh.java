/*
 * Builds a wireframe box mesh centred on the origin, with dims as half-extents. It stores the same
 * eight corners, six face normals and four texture corners as the filled box. Its index pairs form
 * line segments only around the face at y = -dims.y. The material colour comes from the given RGBA
 * colour.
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

public class LineBoxMesh extends Mesh {

	/** Texture coordinate indices for the corners of a face. */
	private int TTL = 3, TBR = 2, TTR = 1, TBL = 0;

	/**
	 * Instantiates a new line box mesh.
	 * 
	 * @param colour
	 *            the colour
	 * @param dims
	 *            the dims
	 */
	public LineBoxMesh(ColourRGBA colour, Vector3f dims) {
		// Init
		name = "Box Mesh";
		// Unlike the filled box, this sets up the lists inline in the constructor and uses a
		// wireframe draw type on a new material.
		vertAO = new VertexArrayObject();
		vertAO.vertices = new ArrayList<Vertex>();
		vertAO.normals = new ArrayList<Normal>();
		vertAO.textureCoords = new ArrayList<TextureCoord>();

		material = new Material("DIFFUSE_BOX_MATERIAL");
		material.setDrawType(Material.POLYGON_TYPE.POLYGON_WIREFRAME);

		// Vertex 0
		vertAO.vertices.add(new Vertex(dims.x() * -1.0f, dims.y() * -1.0f,
				dims.z() * -1.0f));
		// Vertex 1
		vertAO.vertices.add(new Vertex(dims.x() * 1.0f, dims.y() * -1.0f,
				dims.z() * -1.0f));
		// Vertex 2
		vertAO.vertices.add(new Vertex(dims.x() * 1.0f, dims.y() * -1.0f,
				dims.z() * 1.0f));
		// Vertex 3
		vertAO.vertices.add(new Vertex(dims.x() * -1.0f, dims.y() * -1.0f,
				dims.z() * 1.0f));

		// Vertex 4
		vertAO.vertices.add(new Vertex(dims.x() * -1.0f, dims.y() * 1.0f,
				dims.z() * 1.0f));
		// Vertex 5
		vertAO.vertices.add(new Vertex(dims.x() * -1.0f, dims.y() * 1.0f,
				dims.z() * -1.0f));
		// Vertex 6
		vertAO.vertices.add(new Vertex(dims.x() * 1.0f, dims.y() * 1.0f,
				dims.z() * -1.0f));
		// Vertex 7
		vertAO.vertices.add(new Vertex(dims.x() * 1.0f, dims.y() * 1.0f,
				dims.z() * 1.0f));

		// One normal per face
		vertAO.normals.add(new Normal(0.0f, 0.0f, 1.0f));
		// Normal list positions are 0 +z, 1 -z, 2 -x, 3 +x, 4 -y and 5 +y, in the same order as
		// the filled box.
		vertAO.normals.add(new Normal(0.0f, 0.0f, -1.0f));
		vertAO.normals.add(new Normal(-1.0f, 0.0f, 0.0f));
		vertAO.normals.add(new Normal(1.0f, 0.0f, 0.0f));
		vertAO.normals.add(new Normal(0.0f, -1.0f, 0.0f));
		vertAO.normals.add(new Normal(0.0f, 1.0f, 0.0f));

		vertAO.textureCoords.add(new TextureCoord(0.0f, 0.0f));
		vertAO.textureCoords.add(new TextureCoord(1.0f, 1.0f));
		vertAO.textureCoords.add(new TextureCoord(1.0f, 0.0f));
		vertAO.textureCoords.add(new TextureCoord(0.0f, 1.0f));

		// The counts are set by hand to the list sizes above, since the lists were filled
		// directly.
		vertAO.numVertices = 8;
		vertAO.numNormals = 6;
		vertAO.numTextureCoords = 4;

		material.setDiffuseColour(new Vector4f(colour.redAsFloat(), colour
				.greenAsFloat(), colour.blueAsFloat(), colour.alphaAsFloat()));

		// With dims (1, 1, 1), the pairs below join (-1,-1,-1) to (1,-1,-1), then to (1,-1,1),
		// then to (-1,-1,1), and back to the start, giving segments 0-1, 1-2, 2-3 and 3-0. Every
		// pair uses normal 4 (-y).
		try {

			// Line segments around the lower face, two indices per segment
			vertAO.addIndice(new Indice(0, 4, TBL, (short) 0));
			vertAO.addIndice(new Indice(1, 4, TBR, (short) 1));

			vertAO.addIndice(new Indice(1, 4, TBR, (short) 1));
			vertAO.addIndice(new Indice(2, 4, TTR, (short) 2));

			vertAO.addIndice(new Indice(2, 4, TBR, (short) 0));
			vertAO.addIndice(new Indice(3, 4, TTL, (short) 3));

			vertAO.addIndice(new Indice(3, 4, TTL, (short) 3));
			vertAO.addIndice(new Indice(0, 4, TTR, (short) 2));

		} catch (Exception e) {
			// Any exception while adding indices prints its trace and message, then ends the whole
			// process with status 1.
			e.printStackTrace();
			System.out
					.print("Exception caught while adding indices for the bounding box! "
							+ e.getMessage());
			System.exit(1);
		}
	}

}
