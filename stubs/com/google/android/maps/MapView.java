/*
 * Stand-in for com.google.android.maps.MapView from the old Google Maps add-on for Android (Maps API v1),
 * which no registry serves. It renders no map: it draws a plain background where the tiles would be. Its
 * centre, zoom and Web Mercator projection between geo points and pixels are real; a drag pans the map, the
 * built-in zoom controls zoom it about its centre, and each draw and each tap is handed on to the overlays
 * (drawn in list order, tapped top first). Only the members that the project calls.
 */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ZoomControls;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {

	/** Plain ground colour drawn instead of map tiles; dark, so that white marks stay readable. */
	private static final int BACKGROUND = 0xFF3C4A44;
	/** Ground colour of the satellite view, told apart from the map's. */
	private static final int SATELLITE_BACKGROUND = 0xFF2A3A22;
	private static final int TILE_SIZE = 256;
	private static final int MIN_ZOOM = 1, MAX_ZOOM = 21;
	/** The latitude at which the Mercator world becomes square. */
	private static final double MAX_LATITUDE = 85.05112878;

	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final Projection projection = new MercatorProjection();
	private final int touchSlop;
	private final MapController controller = new MapController(this);
	private boolean satellite = false;

	private double centreLatitude = 0, centreLongitude = 0;
	private int zoom = MIN_ZOOM;

	private ZoomControls zoomControls;
	private float lastX, lastY;
	private boolean dragged;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/** The stand-in needs no key: it fetches nothing. */
	public MapView(Context context, String apiKey) {
		this(context, (AttributeSet) null);
	}

	public MapController getController() {
		return controller;
	}

	public void setSatellite(boolean on) {
		satellite = on;
		invalidate();
	}

	public boolean isSatellite() {
		return satellite;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public Projection getProjection() {
		return projection;
	}

	/** The geo point under the centre pixel of the view. */
	public GeoPoint getMapCenter() {
		return new GeoPoint(toE6(centreLatitude), toE6(centreLongitude));
	}

	public void setBuiltInZoomControls(boolean on) {
		if (on && zoomControls == null) {
			zoomControls = new ZoomControls(getContext());
			zoomControls.setOnZoomInClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setZoom(zoom + 1);
				}
			});
			zoomControls.setOnZoomOutClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setZoom(zoom - 1);
				}
			});
			addView(zoomControls, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
			setZoom(zoom);
		}
		if (zoomControls != null) {
			zoomControls.setVisibility(on ? VISIBLE : GONE);
		}
	}

	/** Shows the built-in zoom controls, if they are on. */
	public void displayZoomControls(boolean takeFocus) {
		if (zoomControls != null && zoomControls.getVisibility() == VISIBLE) {
			zoomControls.show();
			if (takeFocus) {
				zoomControls.requestFocus();
			}
		}
	}

	private void setZoom(int level) {
		zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, level));
		zoomControls.setIsZoomInEnabled(zoom < MAX_ZOOM);
		zoomControls.setIsZoomOutEnabled(zoom > MIN_ZOOM);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(satellite ? SATELLITE_BACKGROUND : BACKGROUND);
		for (Overlay overlay : overlays) {
			overlay.draw(canvas, this, false);
		}
	}

	void setCenter(GeoPoint point) {
		centreLatitude = point.getLatitudeE6() / 1E6;
		centreLongitude = point.getLongitudeE6() / 1E6;
		invalidate();
	}

	/** Takes the highest zoom at which the spans about the centre fit in the view. */
	void zoomToSpan(int latSpanE6, int lonSpanE6) {
		double width = Math.abs(lonSpanE6) / 1E6 / 360;
		double halfLatitude = Math.abs(latSpanE6) / 2E6;
		double height = worldY(centreLatitude - halfLatitude) - worldY(centreLatitude + halfLatitude);
		int level = MAX_ZOOM;
		while (level > MIN_ZOOM && (width * TILE_SIZE * Math.pow(2, level - 1) > getWidth()
				|| height * TILE_SIZE * Math.pow(2, level - 1) > getHeight())) {
			level--;
		}
		zoom = level;
		if (zoomControls != null) {
			setZoom(level);
		}
		invalidate();
	}

	/** A drag pans the map under the finger; a touch that does not move is a tap on the overlays. */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			lastY = event.getY();
			dragged = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			float dx = event.getX() - lastX, dy = event.getY() - lastY;
			if (dragged || Math.hypot(dx, dy) >= touchSlop) {
				dragged = true;
				double size = worldSize();
				centreLongitude = longitude(worldX(centreLongitude) - dx / size);
				centreLatitude = latitude(worldY(centreLatitude) - dy / size);
				lastX = event.getX();
				lastY = event.getY();
				invalidate();
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (!dragged) {
				GeoPoint p = projection.fromPixels((int) event.getX(), (int) event.getY());
				for (int i = overlays.size() - 1; i >= 0; i--) {
					if (overlays.get(i).onTap(p, this)) {
						break;
					}
				}
			}
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}

	// Web Mercator: a world of worldSize() pixels square, x growing east from -180 degrees, y growing south
	// from MAX_LATITUDE. worldX/worldY give the position as a fraction of the world.

	private double worldSize() {
		return TILE_SIZE * Math.pow(2, zoom - 1);
	}

	private static double worldX(double longitude) {
		return (longitude + 180) / 360;
	}

	private static double worldY(double latitude) {
		double sin = Math.sin(Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude))));
		return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
	}

	private static double longitude(double worldX) {
		double turn = (worldX * 360) % 360;
		return (turn < 0 ? turn + 360 : turn) - 180;
	}

	private static double latitude(double worldY) {
		double y = Math.max(0, Math.min(1, worldY));
		return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
	}

	private static int toE6(double degrees) {
		return (int) Math.round(degrees * 1E6);
	}

	private class MercatorProjection implements Projection {

		@Override
		public Point toPixels(GeoPoint in, Point out) {
			if (out == null) {
				out = new Point();
			}
			double size = worldSize();
			double x = (worldX(in.getLongitudeE6() / 1E6) - worldX(centreLongitude)) * size;
			double y = (worldY(in.getLatitudeE6() / 1E6) - worldY(centreLatitude)) * size;
			// The centre pixel is found as the crosshair finds it, with integer division.
			out.set((int) Math.round(x) + getWidth() / 2, (int) Math.round(y) + getHeight() / 2);
			return out;
		}

		@Override
		public GeoPoint fromPixels(int x, int y) {
			double size = worldSize();
			double longitude = longitude(worldX(centreLongitude) + (x - getWidth() / 2) / size);
			double latitude = latitude(worldY(centreLatitude) + (y - getHeight() / 2) / size);
			return new GeoPoint(toE6(latitude), toE6(longitude));
		}
	}
}
