/*
 * Holds a triangle as three Indice corners; the no-argument form fills them with fresh unset
 * Indice objects, and getIndices exposes the array itself.
 */
package com.selrifen.androidar.data.representation.model;

public class Face
{
	public Indice[] points = new Indice[3];

	public Face()
	{
		points[0] = new Indice();
		points[1] = new Indice();
		points[2] = new Indice();
	}

	public Face(Indice point1, Indice point2, Indice point3)
	{
		points[0] = point1;
		points[1] = point2;
		points[2] = point3;
	}

	public Indice[] getIndices()
	{
		return points;
	}
}
