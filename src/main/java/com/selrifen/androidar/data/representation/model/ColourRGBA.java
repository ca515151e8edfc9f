/*
 * Keeps one colour in two synchronised forms: integer channels 0 to 255 in colours and float
 * channels 0 to 1 in the inherited points array. Each constructor and setter writes both forms
 * from whichever one it is given, and the int and float getters read back from the matching form.
 */
package com.selrifen.androidar.data.representation.model;

import com.selrifen.androidar.data.representation.vector.Vector4f;

public class ColourRGBA extends Vector4f
{
	int[] colours = new int[4];

	public ColourRGBA(float r, float g, float b, float a)
	{
		// Float to int truncates, so 0.5 gives 127, not 128; nothing clamps, so inputs outside
		// 0..1 or 0..255 pass straight through.
		colours[0] = (int) (r * 255);
		colours[1] = (int) (g * 255);
		colours[2] = (int) (b * 255);
		colours[3] = (int) (a * 255);

		points[0] = r;
		points[1] = g;
		points[2] = b;
		points[3] = a;
	}

	public ColourRGBA(int r, int g, int b, int a)
	{
		colours[0] = r;
		colours[1] = g;
		colours[2] = b;
		colours[3] = a;

		// Multiplying by the reciprocal maps 255 to 1.0 and 128 to about 0.502.
		final float div = 1.f / 255.f;
		points[0] = r * div;
		points[1] = g * div;
		points[2] = b * div;
		points[3] = a * div;
	}

	private int getR()
	{
		return colours[0];
	}

	private int getG()
	{
		return colours[1];
	}

	private int getB()
	{
		return colours[2];
	}

	private int getA()
	{
		return colours[3];
	}

	public void setR(int r)
	{
		colours[0] = r;
		final float div = 1.f / 255.f;
		points[0] = div * r;
	}

	public void setR(float r)
	{
		colours[0] = (int) (255 * r);
		points[0] = r;
	}

	public void setG(int g)
	{
		colours[1] = g;
		final float div = 1.f / 255.f;
		points[1] = div * g;
	}

	public void setG(float g)
	{
		colours[1] = (int) (255 * g);
		points[1] = g;
	}

	public void setB(int b)
	{
		colours[2] = b;
		final float div = 1.f / 255.f;
		points[2] = div * b;
	}

	public void setB(float b)
	{
		colours[2] = (int) (255 * b);
		points[2] = b;
	}

	public void setA(float a)
	{
		colours[3] = (int) (255 * a);
		points[3] = a;
	}

	public void setA(int a)
	{
		colours[3] = a;
		final float div = 1.f / 255.f;
		points[3] = div * a;
	}

	/**
	 * Returns the live array: writing to it changes the int channels but leaves the float ones as
	 * they were.
	 */
	public int[] getColoursArray()
	{
		return colours;
	}

	public int red()
	{
		return this.getR();
	}

	public int blue()
	{
		return this.getB();
	}

	public int green()
	{
		return this.getG();
	}

	public int alpha()
	{
		return this.getA();
	}

	public float alphaAsFloat()
	{
		return this.points[3];
	}

	public float redAsFloat()
	{
		return this.points[0];
	}

	public float greenAsFloat()
	{
		return this.points[1];
	}

	public float blueAsFloat()
	{
		return this.points[2];
	}

}
