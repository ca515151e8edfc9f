/*
 * Lets the user trace map vectors on a landscape, fullscreen Google map. The add button takes the
 * map centre, which a crosshair marks at the middle of the view, and appends it to whatever shape
 * the current mode targets. In point mode each press adds a separate white point to the layer. The
 * options menu switches to line or polygon mode, and each switch starts a fresh shape and hands it
 * to the vector overlay, so later presses extend that shape until another menu choice.
 */
package com.selrifen.androidar.components.map;

import android.content.pm.ActivityInfo;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.selrifen.androidar.components.R;
import com.selrifen.androidar.data.gis.vector.ColourPoint;
import com.selrifen.androidar.data.gis.vector.LineString;
import com.selrifen.androidar.data.gis.vector.Polygon;
import com.selrifen.androidar.data.gis.vector.VectorLayer;
import com.selrifen.androidar.viewcomponents.map.view.VectorOverlay;

public class VectorEditor extends MapActivity {

	// mode
	private static int POINT_MODE = 1, LINE_MODE = 2, POLY_MODE = 3;

	// components
	private MapView mapView;

	// layer
	private VectorLayer vectorLayer = new VectorLayer();
	/**
	 * Draws vectorLayer, plus each line and polygon added from the menu.
	 */
	private VectorOverlay vectorOverlay = new VectorOverlay();

	// edit pointers
	private Polygon currentPoly = new Polygon();
	/**
	 * Line and polygon mode are only entered through the menu, which always replaces these
	 * instances first, so these initial objects never receive points.
	 */
	private LineString currentLine = new LineString();

	// state
	private int mode = POINT_MODE;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// remove title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// make fullscreen
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// lock orientation
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		
		// set content view
		setContentView(R.layout.vector_editor);
		
		// load components
		mapView = findViewById(R.id.vector_editor_mapview);
		mapView.setBuiltInZoomControls(true);
		mapView.displayZoomControls(false);
		// Overlays draw in list order, so the crosshair added next paints over the vectors.
		mapView.getOverlays().add(vectorOverlay);
		mapView.getOverlays().add(new CrosshairOverlay());
		
		// Registers the layer so that points added to its colourPoints list are drawn.
		vectorOverlay.addVectorLayer(vectorLayer);

		// button controller
		Button addButton = findViewById(R.id.vector_editor_add);
		addButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// The map centre is the spot under the crosshair, so each press puts a vertex
				// exactly where the crosshair sits.
				GeoPoint centre = mapView.getMapCenter();

				// add the map centre to the item being edited
				if (mode == POINT_MODE) {
					vectorLayer.colourPoints.add(new ColourPoint(centre, Color.WHITE));
				} else if (mode == LINE_MODE) {
					currentLine.points.add(centre);
				} else if (mode == POLY_MODE) {
					currentPoly.points.add(centre);
				}
				
				// Forces a redraw so the new vertex appears at once.
				mapView.invalidate();
				
			}
		});

	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	/*
	 * Menu Options
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_vector_editor, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Starting a line or polygon leaves the previous one in the overlay; later presses only
		// extend the new one.
		if (item.getItemId() == R.id.menu_vector_new_linestring) {

			mode = LINE_MODE;

			currentLine = new LineString();

			vectorOverlay.addLineString(currentLine);

		} else if (item.getItemId() == R.id.menu_vector_new_polygon) {
			
			mode = POLY_MODE;
			
			currentPoly = new Polygon();
			
			vectorOverlay.addPolygon(currentPoly);

		} else if (item.getItemId() == R.id.menu_vector_new_point) {

			// No shape is created here; each later press adds its own white point.
			mode = POINT_MODE;

		}

		return true;
	}

	/*
	 * Overlays
	 */

	private class CrosshairOverlay extends Overlay {

		private Paint paint = new Paint();

		@Override
		public void draw(Canvas canvas, MapView mapView, boolean shadow) {

			paint.setColor(Color.WHITE);
			paint.setStrokeWidth(2.0f);
			// Integer halves of the canvas size, e.g. a canvas of 800 by 480 gives pixel (400,
			// 240).
			canvas.drawPoint((canvas.getWidth() / 2), (canvas.getHeight() / 2), paint);
		}

	}

}
