package com.selrifen.outdoorar.api;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A notification box over the whole screen with a callout that points from the box at a spot,
 * such as a scene on the map. It fills its parent but takes touches only on the box. It starts
 * hidden.
 */
public abstract class OANotificationBubbleView extends FrameLayout {

	private final View notificationView;
	private final Paint calloutPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path calloutPath = new Path();
	private final Point anchor1 = new Point();
	private final Point anchor2 = new Point();
	private final Point calloutPoint = new Point();

	private final Runnable redraw = new Runnable() {
		@Override
		public void run() {
			updatePoint(calloutPoint);
			invalidate();
		}
	};

	/**
	 * Places the box at (x, y) with the given size, in the coordinates of the parent that the
	 * bubble fills.
	 */
	public OANotificationBubbleView(Context context, int x, int y, int width, int height) {
		super(context);
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		setWillNotDraw(false);
		setVisibility(GONE);
		calloutPaint.setColor(Color.WHITE);

		notificationView = setupNotificationView();
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height,
				Gravity.LEFT | Gravity.TOP);
		lp.leftMargin = x;
		lp.topMargin = y;
		addView(notificationView, lp);
	}

	/**
	 * @return the content of the box
	 */
	public abstract View setupNotificationView();

	protected void setSize(int width, int height) {
		ViewGroup.LayoutParams lp = notificationView.getLayoutParams();
		lp.width = width;
		lp.height = height;
		notificationView.setLayoutParams(lp);
	}

	/**
	 * Sets the base of the callout, in the parent's coordinates. The callout points at its middle
	 * until updatePoint moves it.
	 */
	protected void setAnchorPoints(int x1, int y1, int x2, int y2) {
		anchor1.set(x1, y1);
		anchor2.set(x2, y2);
		calloutPoint.set((x1 + x2) / 2, (y1 + y2) / 2);
		invalidate();
	}

	protected void setColor(int argb) {
		calloutPaint.setColor(argb);
		invalidate();
	}

	public void show() {
		setVisibility(VISIBLE);
		redrawCallout();
	}

	public void hide() {
		setVisibility(GONE);
	}

	/**
	 * Asks updatePoint for the spot to point at and redraws the callout. Any thread may call it;
	 * the work is done on the UI thread.
	 */
	public void redrawCallout() {
		post(redraw);
	}

	/**
	 * Moves the given point to the spot that the callout points at, in the parent's coordinates.
	 * By default the point stays where it is.
	 */
	public void updatePoint(Point point) {
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		calloutPath.rewind();
		calloutPath.moveTo(anchor1.x, anchor1.y);
		calloutPath.lineTo(anchor2.x, anchor2.y);
		calloutPath.lineTo(calloutPoint.x, calloutPoint.y);
		calloutPath.close();
		canvas.drawPath(calloutPath, calloutPaint);
		super.dispatchDraw(canvas);
	}
}
