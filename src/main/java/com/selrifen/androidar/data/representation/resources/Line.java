/*
 * Builds an unlit wireframe mesh of one segment between two points, with a line width of 2. It
 * keeps the two Vertex objects it puts in the vertex list, so updatePoints can move the endpoints
 * in place.
 */
package com.selrifen.androidar.data.representation.resources;

import com.selrifen.androidar.data.representation.model.ColourRGBA;
import com.selrifen.androidar.data.representation.model.Indice;
import com.selrifen.androidar.data.representation.model.Material;
import com.selrifen.androidar.data.representation.model.Mesh;
import com.selrifen.androidar.data.representation.model.Normal;
import com.selrifen.androidar.data.representation.model.Vertex;
import com.selrifen.androidar.data.representation.model.VertexArrayObject;
import com.selrifen.androidar.data.representation.vector.Vector3f;
import com.selrifen.androidar.data.representation.vector.Vector4f;

import java.util.ArrayList;

/**
 * The Class Line.
 * 
 * A simple Line mesh used for connecting two points/nodes
 */
public class Line extends Mesh {

	/**
	 * These are the same objects stored in vertAO.vertices, so changing their coordinates changes
	 * the mesh data directly.
	 */
	private Vertex v1;
	private Vertex v2;

	/**
	 * Instantiates a new line mesh.
	 * 
	 * @param p1
	 *            the first nodes position.
	 * @param p2
	 *            the second nodes position.
	 * @param colour
	 *            the colour
	 * @throws Exception
	 *             the exception
	 */
	public Line(Vector3f p1, Vector3f p2, ColourRGBA colour) throws Exception {
		name = "Line Mesh";

		material = new Material("LINE_MATERIAL");
		material.setDrawType(Material.POLYGON_TYPE.POLYGON_WIREFRAME);
		material.setDiffuseColour(new Vector4f(colour.redAsFloat(), colour
				.greenAsFloat(), colour.blueAsFloat(), colour.alphaAsFloat()));
		material.setLineWidth(2.0f);
		material.setLit(false);

		vertAO = new VertexArrayObject();
		vertAO.vertices = new ArrayList<Vertex>();
		vertAO.normals = new ArrayList<Normal>();

		short indexCounter = 0;

		this.v1 = new Vertex(p1.x(), p1.y(), p1.z());
		this.v2 = new Vertex(p2.x(), p2.y(), p2.z());

		// Both endpoints get the same upward normal, one per vertex, to keep the normal count
		// equal to the vertex count.
		vertAO.normals.add(new Normal(0f, 1f, 0f));
		vertAO.normals.add(new Normal(0f, 1f, 0f));
		vertAO.numNormals += 2;

		vertAO.vertices.add(v1);
		vertAO.vertices.add(v2);

		vertAO.numVertices += 2;

		// Each index pairs a vertex with the normal of the same position, and -1 for the texture
		// coordinate, since no texture coordinates are created.
		vertAO.addIndice(new Indice(0, 0, -1, indexCounter));
		indexCounter++;

		vertAO.addIndice(new Indice(1, 1, -1, indexCounter));

	}

	/**
	 * Copies the coordinates into the existing vertices instead of rebuilding the mesh, then calls
	 * setDirty once both endpoints have changed.
	 */
	public void updatePoints(Vector3f p1, Vector3f p2) {
		v1.x(p1.x());
		v1.y(p1.y());
		v1.z(p1.z());

		v2.x(p2.x());
		v2.y(p2.y());
		v2.z(p2.z());

		this.setDirty();
	}

	public void setLineWidth(float width) {
		material.setLineWidth(width);
	}

}
