/*
 * Bounding box as three-float min and max corners, plus two radii.
 */
package com.selrifen.androidar.data.representation.loader.iqm;

public class IQMBounds 
{
	float bbmin[] = new float[3];
	float bbmax[] = new float[3];
	float radius, xradius;	

}
