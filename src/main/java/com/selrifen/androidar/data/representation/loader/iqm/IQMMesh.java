package com.selrifen.androidar.data.representation.loader.iqm;

/**
 * Each first/num pair is a range: the last vertex is first_vertex + num_vertices - 1, and likewise
 * for triangles.
 */
public class IQMMesh {
	public long name; // Name of mesh
	public long material; // Name of material
	public long first_vertex, num_vertices;
	public long first_triangle, num_triangles;
}
