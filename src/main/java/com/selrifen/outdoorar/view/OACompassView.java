package com.selrifen.outdoorar.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.selrifen.androidar.data.PointOfInterest;
import com.selrifen.androidar.data.PointsOfInterest;
import com.selrifen.androidar.data.SceneData;

import java.util.Collections;

/**
 * A radar of the scenes around the user: north turns with the heading, each shown scene is a dot
 * at its bearing and distance, and the selected one is highlighted.
 */
public class OACompassView extends View {

	/** The radar's reach in metres. */
	private static final float RANGE = 200;

	private final PointsOfInterest pointsOfInterest = new PointsOfInterest();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float heading = 0;

	public OACompassView(Context context) {
		super(context);
	}

	public void addScene(SceneData scene) {
		pointsOfInterest.loadGPSPositionObjects(Collections.singletonList(scene));
		postInvalidate();
	}

	public boolean selectScene(SceneData scene) {
		boolean selected = pointsOfInterest.selectScene(scene);
		postInvalidate();
		return selected;
	}

	public void setSceneVisible(SceneData scene, boolean visible) {
		if (visible)
			pointsOfInterest.showScene(Integer.toString(scene.id));
		else
			pointsOfInterest.hideScene(Integer.toString(scene.id));
		postInvalidate();
	}

	public void updateLocation(double latitude, double longitude) {
		pointsOfInterest.updatePositionObjects(latitude, longitude);
		postInvalidate();
	}

	/**
	 * @param heading the direction the device looks in, in degrees clockwise from north
	 */
	public void setHeading(float heading) {
		this.heading = heading;
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float radius = Math.min(getWidth(), getHeight()) / 2f;
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		paint.setColor(0x80000000);
		canvas.drawCircle(cx, cy, radius, paint);
		PointOfInterest selected = pointsOfInterest.getSceneSelected();
		for (PointOfInterest poi : pointsOfInterest.getScenesAndDistancesFromUserDisplayed()) {
			if (poi.distance > RANGE)
				continue;
			double bearing = Math.toRadians(poi.getAngle() - heading);
			float r = radius * poi.distance / RANGE;
			paint.setColor(poi == selected ? Color.YELLOW : Color.WHITE);
			canvas.drawCircle(cx + (float) (r * Math.sin(bearing)), cy - (float) (r * Math.cos(bearing)),
					radius / 12f, paint);
		}
	}
}
