/*
 * A mutable (u, v) texture-coordinate pair that starts at (0, 0) with the no-argument constructor;
 * u() and v() return the same values as the getters.
 */
package com.selrifen.androidar.data.representation.model;

public class TextureCoord extends Renderable{
	
	private float uPoint;
	private float vPoint;

	public TextureCoord(float u, float v)
	{
		uPoint = u;
		vPoint = v;
	}
	
	public TextureCoord()
	{
		uPoint = 0;
		vPoint = 0;
	}

	public float getuPoint() {
		return uPoint;
	}
	public void setuPoint(float uPoint) {
		this.uPoint = uPoint;
	}
	public float getvPoint() {
		return vPoint;
	}
	public void setvPoint(float vPoint) {
		this.vPoint = vPoint;
	}
	
	public float u(){
		return uPoint;
	}
	
	public float v(){
		return vPoint;
	}
	
	public void setUVPoints(float u, float v){
		this.uPoint = u;
		this.vPoint = v;
	}

}
