package com.selrifen.androidar.data.gis.vector;

import java.util.ArrayList;
import java.util.List;

/**
 * A layer of vector features shown together on the map.
 */
public class VectorLayer {

	public List<ColourPoint> colourPoints = new ArrayList<ColourPoint>();
}
