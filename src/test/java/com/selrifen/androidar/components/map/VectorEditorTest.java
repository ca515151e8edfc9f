/*
 * Drives the vector editor as a user would: it picks options-menu items, drags the map and presses
 * the add button. It then draws the map onto a canvas that records circles and lines, and checks
 * each shape's colour and points in draw order.
 */
package com.selrifen.androidar.components.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.Button;
import android.widget.PopupMenu;

import com.google.android.maps.MapView;
import com.selrifen.androidar.components.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VectorEditorTest {

	/** Keeps the circles and lines drawn on it as {colour, x0, y0, x1, y1}. */
	private static class RecordingCanvas extends Canvas {
		/**
		 * Neither override calls the superclass, so nothing reaches the bitmap; a circle keeps
		 * only its colour and centre, so its radius goes unchecked.
		 */
		final List<float[]> circles = new ArrayList<float[]>(), lines = new ArrayList<float[]>();

		RecordingCanvas(Bitmap bitmap) {
			super(bitmap);
		}

		@Override
		public void drawCircle(float x, float y, float radius, Paint paint) {
			circles.add(new float[] { paint.getColor(), x, y });
		}

		@Override
		public void drawLine(float x0, float y0, float x1, float y1, Paint paint) {
			lines.add(new float[] { paint.getColor(), x0, y0, x1, y1 });
		}
	}

	@Test
	public void addDropsTheMapCentreIntoThePointLineOrPolygonThatTheMenuChose() {
		VectorEditor editor = Robolectric.buildActivity(VectorEditor.class).setup().get();
		MapView map = (MapView) editor.findViewById(R.id.vector_editor_mapview);
		Button add = (Button) editor.findViewById(R.id.vector_editor_add);
		// The popup menu is never shown; it only supplies a Menu for onCreateOptionsMenu to fill
		// and for select to look items up in.
		Menu menu = new PopupMenu(editor, add).getMenu();
		editor.onCreateOptionsMenu(menu);
		int cx = map.getWidth() / 2, cy = map.getHeight() / 2;

		add.performClick(); // point mode: a point at the first centre, A
		select(editor, menu, R.id.menu_vector_new_linestring);
		add.performClick(); // line: A
		drag(map, -40, 0);
		add.performClick(); // line: A, B
		select(editor, menu, R.id.menu_vector_new_polygon);
		add.performClick(); // polygon: B
		drag(map, 0, -30);
		add.performClick(); // polygon: B, C
		drag(map, 30, 0);
		add.performClick(); // polygon: B, C, D
		select(editor, menu, R.id.menu_vector_new_point);
		add.performClick(); // point at D, now the centre

		RecordingCanvas canvas = new RecordingCanvas(
				Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888));
		map.draw(canvas);

		// The drags moved the map by (-10, -30) since A, (30, -30) since B and (30, 0) since C.
		float[] a = { cx - 10, cy - 30 }, b = { cx + 30, cy - 30 }, c = { cx + 30, cy }, d = { cx, cy };
		// Only the two point-mode adds give circles. The polygon B, C, D closes with an edge from
		// D back to B, giving three cyan lines, and these are drawn before the one yellow line.
		assertEquals(2, canvas.circles.size());
		assertShape(canvas.circles.get(0), Color.WHITE, a);
		assertShape(canvas.circles.get(1), Color.WHITE, d);
		assertEquals(4, canvas.lines.size());
		assertShape(canvas.lines.get(0), Color.CYAN, b, c);
		assertShape(canvas.lines.get(1), Color.CYAN, c, d);
		assertShape(canvas.lines.get(2), Color.CYAN, d, b);
		assertShape(canvas.lines.get(3), Color.YELLOW, a, b);
	}

	private static void select(VectorEditor editor, Menu menu, int id) {
		assertNotNull(menu.findItem(id));
		// Hands the item over as if it were picked from the options panel, after failing at once
		// if onCreateOptionsMenu did not add it.
		editor.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(id));
	}

	private static void drag(MapView map, float dx, float dy) {
		float x = map.getWidth() / 2f, y = map.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// A press, move and release 50 ms apart, starting at the centre, pans the map by (dx, dy);
		// drag(map, -40, 0) shifts every earlier vertex 40 pixels left.
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
	}

	private static void assertShape(float[] drawn, int colour, float[]... points) {
		// The colour went through a float in RecordingCanvas and is compared as an int; each point
		// is matched within one pixel against the x, y pairs after the colour.
		assertEquals(colour, (int) drawn[0]);
		for (int i = 0; i < points.length; i++) {
			assertEquals(points[i][0], drawn[1 + 2 * i], 1f);
			assertEquals(points[i][1], drawn[2 + 2 * i], 1f);
		}
	}
}
