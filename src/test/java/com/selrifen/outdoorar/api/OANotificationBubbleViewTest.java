package com.selrifen.outdoorar.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowLegacyPath;
import org.robolectric.shadows.ShadowPath;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class OANotificationBubbleViewTest {

	/** The spot that the bubble's subclass reports, as the map screen reports a scene's pixel. */
	private final Point target = new Point(150, 40);

	@Test
	public void bubbleShowsHidesAndPointsAtTheSpotThatUpdatePointGives() throws InterruptedException {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		FrameLayout hud = new FrameLayout(activity);
		activity.setContentView(hud);
		final OANotificationBubbleView bubble = new OANotificationBubbleView(activity, 0, 380, 320, 90) {
			@Override
			public View setupNotificationView() {
				return new TextView(getContext());
			}

			@Override
			public void updatePoint(Point point) {
				point.set(target.x, target.y);
			}
		};
		bubble.setAnchorPoints(32, 380, 64, 380);
		hud.addView(bubble);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(bubble.isShown());

		bubble.show();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(bubble.isShown());
		assertCalloutTip(bubble, 150, 40);

		// The app's timers redraw the callout from their own threads.
		target.set(200, 10);
		Thread timer = new Thread(new Runnable() {
			@Override
			public void run() {
				bubble.redrawCallout();
			}
		});
		timer.start();
		timer.join();
		shadowOf(Looper.getMainLooper()).idle();
		assertCalloutTip(bubble, 200, 10);

		bubble.hide();
		assertFalse(bubble.isShown());
		assertNotEquals(View.VISIBLE, bubble.getVisibility());
	}

	private static void assertCalloutTip(View bubble, float x, float y) {
		Canvas canvas = new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888));
		bubble.draw(canvas);
		ShadowLegacyCanvas shadowCanvas = Shadow.extract(canvas);
		assertTrue(shadowCanvas.hasDrawnPath());
		ShadowLegacyPath shadowPath = Shadow.extract(shadowCanvas.getDrawnPath(0));
		List<ShadowPath.Point> points = shadowPath.getPoints();
		// Anchor, anchor, tip.
		assertEquals(new ShadowPath.Point(32, 380, ShadowPath.Point.Type.MOVE_TO), points.get(0));
		assertEquals(new ShadowPath.Point(64, 380, ShadowPath.Point.Type.LINE_TO), points.get(1));
		assertEquals(new ShadowPath.Point(x, y, ShadowPath.Point.Type.LINE_TO), points.get(2));
	}
}
