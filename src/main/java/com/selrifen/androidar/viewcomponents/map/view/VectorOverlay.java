/*
 * Keeps three lists of map features and paints them in a fixed order on each pass: polygons as a
 * translucent fill plus outline, then line strings, then coloured layer points, so later kinds sit
 * on top. Nothing is cached in pixels, so panning and zooming need no extra work here. The two
 * Point fields are scratch buffers that every projection call writes into, which avoids allocating
 * per point but means draw must not run on two threads at once.
 */
package com.selrifen.androidar.viewcomponents.map.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;
import com.selrifen.androidar.data.gis.vector.ColourPoint;
import com.selrifen.androidar.data.gis.vector.LineString;
import com.selrifen.androidar.data.gis.vector.Polygon;
import com.selrifen.androidar.data.gis.vector.VectorLayer;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws the registered polygons, line strings and layer points over the map, projecting their geo points
 * on every draw. The objects are kept by reference, so points added to them later show on the next draw.
 */
public class VectorOverlay extends Overlay {

	private static final float POINT_RADIUS = 5f;

	private final List<VectorLayer> layers = new ArrayList<VectorLayer>();
	private final List<LineString> lineStrings = new ArrayList<LineString>();
	private final List<Polygon> polygons = new ArrayList<Polygon>();

	private final Paint pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * from and to are overwritten by each toPixels call and read straight after, so their values
	 * never outlive one segment or vertex.
	 */
	private final Point from = new Point(), to = new Point();

	public VectorOverlay() {
		linePaint.setColor(Color.YELLOW);
		linePaint.setStrokeWidth(3f);
		// ARGB colour with a low alpha, so the map stays visible beneath polygon fills.
		fillPaint.setColor(0x5500FFFF);
		fillPaint.setStyle(Paint.Style.FILL);
		outlinePaint.setColor(Color.CYAN);
		outlinePaint.setStrokeWidth(3f);
	}

	public void addVectorLayer(VectorLayer layer) {
		layers.add(layer);
	}

	public void addLineString(LineString lineString) {
		lineStrings.add(lineString);
	}

	public void addPolygon(Polygon polygon) {
		polygons.add(polygon);
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// The map calls an overlay once for the shadow layer and once for the normal layer;
		// drawing only on the normal pass avoids painting everything twice.
		if (shadow) {
			return;
		}
		Projection projection = mapView.getProjection();

		for (Polygon polygon : polygons) {
			// A fill needs at least three vertices to enclose an area; smaller polygons skip the
			// fill but still get their outline below.
			if (polygon.points.size() >= 3) {
				Path path = new Path();
				for (int i = 0; i < polygon.points.size(); i++) {
					projection.toPixels(polygon.points.get(i), to);
					if (i == 0) {
						path.moveTo(to.x, to.y);
					} else {
						path.lineTo(to.x, to.y);
					}
				}
				path.close();
				canvas.drawPath(path, fillPaint);
			}
			drawSegments(canvas, projection, polygon.points, true, outlinePaint);
		}

		for (LineString line : lineStrings) {
			drawSegments(canvas, projection, line.points, false, linePaint);
		}

		for (VectorLayer layer : layers) {
			for (ColourPoint point : layer.colourPoints) {
				projection.toPixels(point.point, to);
				// Each point carries its own colour, so the one shared paint is recoloured before
				// every circle.
				pointPaint.setColor(point.colour);
				canvas.drawCircle(to.x, to.y, POINT_RADIUS, pointPaint);
			}
		}
	}

	/** One segment between each pair of neighbours; a closed ring also joins the last point to the first. */
	private void drawSegments(Canvas canvas, Projection projection, List<GeoPoint> points, boolean closed,
			Paint paint) {
		int n = points.size();
		// A closed ring with more than two points draws n segments, the last wrapping back to
		// index 0 through the modulo; otherwise n - 1. For example, four points closed give 0-1,
		// 1-2, 2-3, 3-0; two points closed give only 0-1; an empty list gives -1, so the loop does
		// not run.
		int segments = closed && n > 2 ? n : n - 1;
		for (int i = 0; i < segments; i++) {
			projection.toPixels(points.get(i), from);
			projection.toPixels(points.get((i + 1) % n), to);
			canvas.drawLine(from.x, from.y, to.x, to.y, paint);
		}
	}
}
