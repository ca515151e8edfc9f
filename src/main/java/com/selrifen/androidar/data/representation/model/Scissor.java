package com.selrifen.androidar.data.representation.model;

/**
 * A scissor rectangle in window pixels: the lower left corner and the size.
 */
public class Scissor extends Renderable {

	private static final long serialVersionUID = 1L;

	public int x;
	public int y;
	public int sizeX;
	public int sizeY;

	public Scissor() {
	}
}
