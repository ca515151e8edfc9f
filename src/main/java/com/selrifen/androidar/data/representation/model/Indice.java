/*
 * Holds one mesh corner as separate vertex, normal and texture-coordinate indexes plus a 16-bit
 * output index, and compare spots corners that share the same three source indexes.
 */
package com.selrifen.androidar.data.representation.model;

public class Indice extends Renderable
{
	private static final long serialVersionUID = 1L;

	public int vertex, normal, texCoord; // TODO convert to floatbuffers in Mesh
	public short index;

	public Indice()
	{
		// -1 marks each index as unset.
		vertex = -1;
		normal = -1;
		texCoord = -1;
	}

	public Indice(int vert, int norm, int texCoord, short index)
	{
		this.vertex = vert;
		this.normal = norm;
		this.texCoord = texCoord;
		this.index = index;
	}

	/**
	 * The stored short read as unsigned, as the GL_UNSIGNED_SHORT draw calls read it: 0 to 65535.
	 */
	public int getIndex()
	{
		return index & 0xFFFF;
	}

	public int getVerticeIndex()
	{
		return vertex;
	}

	public void setVerticeIndex(int vert)
	{
		this.vertex = vert;
	}

	public int getNormalIndex()
	{
		return normal;
	}

	public void setNormalIndex(int norm)
	{
		this.normal = norm;
	}

	public int getTexCoordIndex()
	{
		return texCoord;
	}

	public void setTexCoordIndex(int texCoord)
	{
		this.texCoord = texCoord;
	}

	public void setIndex(short index)
	{
		this.index = index;
	}

	/**
	 * The output index is left out, so two corners with identical vertex, normal and
	 * texture-coordinate indexes compare equal whatever their output index.
	 */
	public boolean compare(Indice rhs)
	{
		boolean ret = false;
		if (vertex == rhs.getVerticeIndex() && normal == rhs.getNormalIndex() && texCoord == rhs.getTexCoordIndex())
		{
			ret = true;
		}

		return ret;
	}
}
