/*
 * Robolectric tests of the map screen, driven as a user would. open() reaches the map through the
 * start screen and then holds the map view, the overlay with its buttons and bubble, the preview
 * bubble, the story list and the shadow of each media player created after that. Tests tap and
 * drag with synthetic touch events, click overlay buttons and answer dialogs. They read the result
 * back from projection pixels, the legacy canvas's text record of what was drawn, the bubble's
 * recorded path or, under native graphics, a screenshot. Every helper needs open() to have run
 * first, and idle() drains the main looper so posted work has finished before an assertion.
 */
package com.selrifen.hss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.maps.MapView;
import com.selrifen.outdoorar.api.OAScene;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowLegacyPath;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPath;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Legacy graphics make each canvas keep a text description and its drawn paths, which markers()
 * and calloutTip() read; the one test that compares real pixels switches to native mode.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class MapViewActivityTest {

    private MapViewActivity map;
    private MapView mapView;
    /**
     * The content view's second child, above the map, which holds the text buttons that button()
     * finds and the preview bubble.
     */
    private ViewGroup hud;
    private ScenePreviewBubble bubble;
    private List<OAScene> stories;
    /**
     * Shadows of the media players created after open() installs its listener, in creation order;
     * the list is never cleared, so a second open() appends to it.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();

    /** Opens the map from the start screen, which fills the theme tables that the map reads. */
    private void open() {
        StartupActivity start = Robolectric.buildActivity(StartupActivity.class).setup().get();
        // The null view is passed as the click source; the start screen's next intent is captured
        // instead of launched, so the map starts with whatever extras the start screen gives it.
        start.onStartMapViewActivity(null);
        Intent intent = shadowOf(start).getNextStartedActivity();
        // Installed before the map is built, so a player it creates, during setup or later on a
        // tap, is recorded.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        map = Robolectric.buildActivity(MapViewActivity.class, intent).setup().get();
        idle();
        ViewGroup content = map.findViewById(android.R.id.content);
        // Relies on the content layout's child order: map view first, overlay second.
        mapView = (MapView) content.getChildAt(0);
        hud = (ViewGroup) content.getChildAt(1);
        // Keeps the last bubble found among the overlay's direct children; if there is none, the
        // field keeps whatever an earlier open() left in it.
        for (int i = 0; i < hud.getChildCount(); i++)
            if (hud.getChildAt(i) instanceof ScenePreviewBubble)
                bubble = (ScenePreviewBubble) hud.getChildAt(i);
        stories = DataManager.getInstance(map).getSceneList();
    }

    @Test
    public void showsOneMarkerPerStoryAllInView() {
        open();
        // The bundled data holds nine stories, the same count StartupActivityTest checks.
        assertEquals(9, stories.size());
        // One resource bitmap per story in the map's drawing, so no story is missing or drawn
        // twice.
        assertEquals(stories.size(), markers().size());
        for (OAScene story : stories)
            assertInView(story);
    }

    @Test
    public void tappingAMarkerShowsItsStoryInTheBubbleAndPlaysItsInterview() throws Exception {
        open();
        OAScene story = find(108);
        // Registered before the tap, so the player's data source, built from the same asset
        // offset, compares equal to this one.
        DataSource interview = registerAudio("OutdoorAR/interview/108.mp3");
        Point marker = tapMarker(108);
        assertTrue(bubble.isShown());
        assertEquals("Bottles Under the Car Park", text(R.id.listItemTitle));
        assertTrue(text(R.id.listItemDescription).startsWith("Colin Ford"));
        // The tapped story's teaser is the first player created since open().
        assertEquals(interview, players.get(0).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        // The callout's tip lands on the story's own pixel, not on the tap point 10 px above it.
        assertEquals(marker, calloutTip());

        // The map is dragged; within a few 300 ms ticks the redraw timer moves the callout along.
        drag(100, 100, 130, 140);
        // The story's position after the drag, from the map's updated projection; it must differ
        // from the old marker point.
        Point moved = pixel(story);
        assertNotEquals(marker, moved);
        // Sleeps real time, at most 30 × 100 ms = 3 s, and drains the looper after each sleep so
        // that work the timer posts gets run; the loop stops as soon as the tip has caught up.
        for (int i = 0; i < 30 && !moved.equals(calloutTip()); i++) {
            Thread.sleep(100);
            idle();
        }
        assertEquals(moved, calloutTip());

        // A tap on the box opens the story's detail view.
        ((View) bubble.findViewById(R.id.listItemTitle).getParent().getParent()).performClick();
        Intent detail = started();
        assertEquals(DetailViewActivity.class.getName(), detail.getComponent().getClassName());
        // getIntExtra gives -1 when the extra is absent, so this checks that the story id is
        // carried.
        assertEquals(108, detail.getIntExtra("SCENE_ID", -1));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void theWholeBubbleLiesInsideTheWindow() {
        open();
        // Gives every data source a 1000 ms clip, so whichever interview the tap plays finds media
        // info without its asset being registered.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Dispatched through the activity's window rather than straight to the map, so the bubble
        // is positioned as it would be for a finger.
        tapMarkerOnScreen(108);
        View window = map.getWindow().getDecorView();
        for (int id : new int[] {R.id.listItemTitle, R.id.listItemDescription, R.id.bubbleCloseButton})
            assertInside(window, bubble.findViewById(id));
        // The bubble's first child is checked too, so the whole box must fit, not only its labels
        // and close button.
        assertInside(window, bubble.getChildAt(0));
    }

    /** The bubble shows the icon of each tapped story's theme; the markers stay where they were drawn. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void bubbleShowsTheThemeIconOfEachTappedStory() {
        open();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ImageView icon = bubble.findViewById(R.id.listItemCatetoryImage);
        // Two stories in turn, so the icon must change with each tap; native graphics make the
        // screenshot hold real pixels.
        for (int id : new int[] {101, 104}) {
            Point marker = tapMarkerOnScreen(id);
            assertEquals(id, bubble.getScene().id);
            Bitmap screen = screenshot();
            // A sample of the icon bitmap the bubble holds, at (24, 24); the same colour must show
            // at the icon's centre on screen and 10 px above the marker's foot, where the taps
            // land.
            int colour = ((BitmapDrawable) icon.getDrawable()).getBitmap().getPixel(24, 24);
            int[] at = new int[2];
            icon.getLocationInWindow(at);
            assertEquals(colour, screen.getPixel(at[0] + icon.getWidth() / 2, at[1] + icon.getHeight() / 2));
            // Map coordinates become window coordinates by adding the map view's own offset in the
            // window.
            mapView.getLocationInWindow(at);
            assertEquals(colour, screen.getPixel(at[0] + marker.x, at[1] + marker.y - 10));
        }
    }

    @Test
    public void closeButtonAndBackCloseTheBubbleAndStopTheTeaser() throws Exception {
        open();
        registerAudio("OutdoorAR/interview/109.mp3");
        tapMarker(109);
        // Closing stops the teaser: the player returns to IDLE, the state MediaPlayer.reset()
        // leaves, not STOPPED.
        bubble.findViewById(R.id.bubbleCloseButton).performClick();
        assertFalse(bubble.isShown());
        assertEquals(ShadowMediaPlayer.State.IDLE, players.get(0).getState());

        tapMarker(109);
        assertTrue(bubble.isShown());
        // Back is consumed while the bubble shows: onKeyDown returns true and the activity keeps
        // running.
        assertTrue(map.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(bubble.isShown());
        assertEquals(ShadowMediaPlayer.State.IDLE, players.get(0).getState());
        assertFalse(map.isFinishing());
    }

    @Test
    public void themeFilterClosesTheBubbleAndShowsOnlyThatThemeZoomedIn() throws Exception {
        open();
        registerAudio("OutdoorAR/interview/109.mp3");
        tapMarker(109);
        button("Theme").performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(6); // TRADE: story 101 alone
        assertFalse(bubble.isShown());
        assertEquals(ShadowMediaPlayer.State.IDLE, players.get(0).getState());
        List<String> shown = markers();
        assertEquals(1, shown.size());
        // The only marker line must name the trade icon resource; the line itself is the failure
        // message.
        assertTrue(shown.get(0), shown.get(0).endsWith("m0_trade"));
        // With one story shown, the map centres on it, so its pixel is half the map's width and
        // height, using integer division.
        assertEquals(new Point(mapView.getWidth() / 2, mapView.getHeight() / 2), pixel(find(101)));

        button("Theme").performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // ALL
        // Choosing ALL brings every marker back and fits them all in view again.
        assertEquals(stories.size(), markers().size());
        for (OAScene story : stories)
            assertInView(story);
    }

    @Test
    public void mapStyleButtonSwitchesBetweenMapAndSatellite() {
        open();
        // Each press toggles satellite mode, starting from the plain map.
        button("Map style").performClick();
        assertTrue(mapView.isSatellite());
        button("Map style").performClick();
        assertFalse(mapView.isSatellite());
    }

    @Test
    public void viewMenuSwitchesScreensAndOpensTheMapHelp() {
        open();
        button("Help").performClick();
        Intent help = started();
        assertEquals(InstructionActivity.class.getName(), help.getComponent().getClassName());
        // The help screen is told to open at its map section through this string extra.
        assertEquals("map", help.getStringExtra("HELP_ANCHOR_INTENT_EXTRA"));
        // Map is the current screen, so nothing starts and the activity stays.
        button("Map").performClick();
        assertNull(started());
        assertFalse(map.isFinishing());

        // List replaces the map: it starts the list screen and finishes this activity.
        button("List").performClick();
        assertEquals(ListViewActivity.class.getName(), started().getComponent().getClassName());
        assertTrue(map.isFinishing());
        // AR starts while a loading toast shows.
        button("AR").performClick();
        assertEquals(ARViewActivity.class.getName(), started().getComponent().getClassName());
        assertEquals("Loading AR View ...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void warnsOnlyWhenThereIsNoDataConnection() {
        open();
        // The default connectivity counts as connected, so the first open shows no toast.
        assertEquals(0, ShadowToast.shownToastCount());

        // Both Wi-Fi and mobile are set to disconnected here; the second open() relies on the new
        // activity seeing the same state.
        ConnectivityManager connectivity = (ConnectivityManager) map.getSystemService(ConnectivityManager.class);
        for (int type : new int[] {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE})
            shadowOf(connectivity).setNetworkInfo(type, ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, NetworkInfo.State.DISCONNECTED));
        open();
        assertEquals("No data connetion. Map cannot update.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void opensAndWarnsOnADeviceWithoutAMobileRadio() {
        // Set on the application's service before any activity is built.
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        // Null network info for mobile, as on a device without a mobile radio; the map must still
        // open and warn.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        open();
        assertEquals("No data connetion. Map cannot update.", ShadowToast.getTextOfLatestToast());
    }

    /** The asset's offset in the resource package names it; the descriptor objects differ on each open. */
    private DataSource registerAudio(String asset) throws IOException {
        // The transform is global and has to be set before toDataSource, so that the returned
        // source is keyed by the asset's start offset.
        DataSource.setFileDescriptorTransform((fd, offset) -> "package@" + offset);
        AssetFileDescriptor afd = map.getAssets().openFd(asset);
        DataSource source = DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
        // A 5000 ms clip with no preparation delay, so a player given this source can prepare and
        // start.
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(5000, 0));
        return source;
    }

    private OAScene find(int id) {
        for (OAScene story : stories)
            if (story.id == id)
                return story;
        // A wrong id fails the test and names the id, instead of returning null.
        throw new AssertionError("no story " + id);
    }

    /** Taps the story's marker a little above the icon's foot, which stands on the story. */
    private Point tapMarker(int id) {
        Point marker = pixel(find(id));
        // 10 px above the foot hits the icon body.
        tap(marker.x, marker.y - 10);
        idle();
        return marker;
    }

    private Intent started() {
        // Each call consumes one recorded intent; the result is null when no new activity has been
        // started.
        return shadowOf(map).getNextStartedActivity();
    }

    private Point pixel(OAScene story) {
        // A null point asks the projection for a new Point; the result reflects the map's current
        // centre and zoom.
        return mapView.getProjection().toPixels(story.location.toGeoPoint(), null);
    }

    private void assertInView(OAScene story) {
        Point p = pixel(story);
        // Half-open bounds: x from 0 to width − 1 and y from 0 to height − 1.
        assertTrue(story.getName() + " at " + p,
                p.x >= 0 && p.x < mapView.getWidth() && p.y >= 0 && p.y < mapView.getHeight());
    }

    /** The icons drawn on the map, one line each. */
    private List<String> markers() {
        // A fresh canvas on each call, so its description holds only this draw; the cast works
        // only under legacy graphics.
        Canvas canvas = new Canvas(Bitmap.createBitmap(mapView.getWidth(), mapView.getHeight(), Bitmap.Config.ARGB_8888));
        mapView.draw(canvas);
        List<String> icons = new ArrayList<String>();
        // Only resource bitmap lines are kept; all other drawn items are dropped.
        for (String line : ((ShadowLegacyCanvas) Shadow.extract(canvas)).getDescription().split("\n"))
            if (line.startsWith("Bitmap for resource"))
                icons.add(line);
        return icons;
    }

    private Point calloutTip() {
        Canvas canvas = new Canvas(Bitmap.createBitmap(hud.getWidth(), hud.getHeight(), Bitmap.Config.ARGB_8888));
        bubble.draw(canvas);
        // The bubble's first drawn path is the callout outline.
        ShadowLegacyPath path = Shadow.extract(((ShadowLegacyCanvas) Shadow.extract(canvas)).getDrawnPath(0));
        ShadowPath.Point tip = path.getPoints().get(2); // after the two anchors
        // Truncated to whole pixels so it compares with projection points.
        return new Point((int) tip.getX(), (int) tip.getY());
    }

    private String text(int id) {
        return ((TextView) bubble.findViewById(id)).getText().toString();
    }

    private View button(String label) {
        ArrayList<View> found = new ArrayList<View>();
        // findViewsWithText matches any label that contains the text, ignoring case, so "Map" also
        // finds "Map style"; the exact comparison below keeps only the wanted label.
        hud.findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found)
            if (((TextView) v).getText().toString().equals(label))
                return v;
        throw new AssertionError("no button " + label);
    }

    private void tap(int x, int y) {
        // A drag that does not move: down, move and up at the same point.
        drag(x, y, x, y);
    }

    /** Taps the story's marker as tapMarker does, but as a finger on the screen: through the window. */
    private Point tapMarkerOnScreen(int id) {
        Point marker = pixel(find(id));
        int[] at = new int[2];
        mapView.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Both events share one timestamp, so the tap has no duration; the coordinates are the
            // marker's in the window, 10 px above its foot.
            MotionEvent e = MotionEvent.obtain(now, now, action, at[0] + marker.x, at[1] + marker.y - 10, 0);
            // Sent through the activity, so views stacked over the map may take the touch first.
            map.dispatchTouchEvent(e);
            e.recycle();
        }
        idle();
        return marker;
    }

    private static void assertInside(View window, View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The right and bottom edges may equal the window's size exactly.
        assertTrue(view + " at " + at[1] + ", " + view.getHeight() + " high", view.isShown() && at[0] >= 0
                && at[1] >= 0 && at[0] + view.getWidth() <= window.getWidth() && at[1] + view.getHeight() <= window.getHeight());
    }

    private Bitmap screenshot() {
        View window = map.getWindow().getDecorView();
        // Window-sized bitmap; under native graphics the draw fills real pixels that getPixel
        // reads.
        Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(screen));
        return screen;
    }

    private void drag(int x0, int y0, int x1, int y1) {
        long now = SystemClock.uptimeMillis();
        // Down, a move 20 ms later and an up 40 ms later, all sharing one down time.
        for (MotionEvent e : new MotionEvent[] {MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x0, y0, 0),
                MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, x1, y1, 0),
                MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, x1, y1, 0)}) {
            // Sent straight to the map view, so the coordinates are its own, with no window
            // offset.
            mapView.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    private static void idle() {
        // Runs the tasks already due on the main looper; it does not advance the clock to reach
        // delayed tasks.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
