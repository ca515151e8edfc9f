package com.selrifen.androidar.data.representation.resources;

import com.selrifen.androidar.data.representation.model.ColourRGBA;
import com.selrifen.androidar.data.representation.model.Indice;
import com.selrifen.androidar.data.representation.model.Material;
import com.selrifen.androidar.data.representation.model.Mesh;
import com.selrifen.androidar.data.representation.model.Normal;
import com.selrifen.androidar.data.representation.model.Vertex;
import com.selrifen.androidar.data.representation.model.VertexArrayObject;
import com.selrifen.androidar.data.representation.vector.Vector4f;

import java.util.ArrayList;

/**
 * The Class Grid.
 * 
 * A wireframe grid mesh lying in the XZ plane, centred on the origin.
 */
public class Grid extends Mesh {

	/**
	 * Instantiates a new grid mesh.
	 * 
	 * @param numLinesX
	 *            the number of lines in X
	 * @param numLinesZ
	 *            the number of lines in Z
	 * @param divisionSize
	 *            the line spacing
	 * @param colour
	 *            the colour
	 * @throws Exception
	 *             the exception
	 */
	public Grid(int numLinesX, int numLinesZ, float divisionSize,
			ColourRGBA colour) throws Exception {
		name = "Grid mesh";

		material = new Material("Grid_material");
		material.setDrawType(Material.POLYGON_TYPE.POLYGON_WIREFRAME);
		material.setDiffuseColour(new Vector4f(colour.redAsFloat(), colour
				.greenAsFloat(), colour.blueAsFloat(), colour.alphaAsFloat()));
		material.setLineWidth(1f);
		material.setLit(false);

		vertAO = new VertexArrayObject();
		vertAO.vertices = new ArrayList<Vertex>();
		vertAO.normals = new ArrayList<Normal>();

		// This is a short, read as unsigned, so it wraps past 65535. There are
		// 2 * (numLinesX + numLinesZ + 2) indices in all.
		short indexCounter = 0;

		// Builds numLinesX + 1 lines parallel to Z. For example, numLinesX 4 with size 1 gives x =
		// -2..2, and each line runs from z = -numLinesZ*size/2 to +numLinesZ*size/2.
		for (int i = 0; i <= numLinesX; i++) {
			vertAO.vertices.add(new Vertex(i * divisionSize - numLinesX
					* divisionSize / 2, 0f, -(numLinesZ * divisionSize) / 2));
			vertAO.vertices.add(new Vertex(i * divisionSize - numLinesX
					* divisionSize / 2, 0f, (numLinesZ * divisionSize) / 2));
			vertAO.numVertices += 2;

			vertAO.normals.add(new Normal(0f, 1f, 0f));
			vertAO.normals.add(new Normal(0f, 1f, 0f));
			vertAO.numNormals += 2;

			// Each vertex has its own normal, so the vertex and normal indices are equal. -1 is
			// passed as the texture index because this mesh creates no texture coordinates.
			vertAO.addIndice(new Indice(i * 2, i * 2, -1, indexCounter));
			indexCounter++;

			vertAO.addIndice(new Indice(i * 2 + 1, i * 2 + 1, -1, indexCounter));
			indexCounter++;
		}

		for (int j = 0; j <= numLinesZ; j++) {
			vertAO.vertices.add(new Vertex(-(numLinesX * divisionSize) / 2,
					0f, j * divisionSize - numLinesZ * divisionSize / 2));
			vertAO.vertices.add(new Vertex(numLinesX * divisionSize / 2, 0f, j
					* divisionSize - numLinesZ * divisionSize / 2));
			vertAO.numVertices += 2;

			vertAO.normals.add(new Normal(0f, 1f, 0f));
			vertAO.normals.add(new Normal(0f, 1f, 0f));
			vertAO.numNormals += 2;

			// The Z-line vertices follow the (numLinesX + 1) * 2 X-line vertices, so their indices
			// start there. For numLinesX 4 they start at 10.
			vertAO.addIndice(new Indice((numLinesX + 1) * 2 + j * 2,
					(numLinesX + 1) * 2 + j * 2, -1, indexCounter));
			indexCounter++;

			vertAO.addIndice(new Indice((numLinesX + 1) * 2 + j * 2 + 1,
					(numLinesX + 1) * 2 + j * 2 + 1, -1, indexCounter));
			indexCounter++;
		}

	}

	public void setLineWidth(float width) {
		material.setLineWidth(width);
	}

}
