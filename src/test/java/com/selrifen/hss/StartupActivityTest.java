/*
 * Robolectric tests of the start screen. start() clears earlier dialogs and fixes the screen size
 * and the Wi-Fi and GPS state before the activity's lifecycle runs, so the startup checks see
 * those settings. The tests then read the static theme tables, the data manager singleton's
 * scenes, the titles of the warning dialogs shown and the intents that the buttons start.
 */
package com.selrifen.hss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.selrifen.outdoorar.api.OAScene;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartupActivityTest {

    /** Starts the start screen on a screen of the given size, Wi-Fi and GPS on or off. */
    private static StartupActivity start(String qualifiers, boolean wifi, boolean gps) {
        // Set before the activity is built, so its configuration uses this size and orientation.
        RuntimeEnvironment.setQualifiers(qualifiers);
        // Clears dialogs from earlier starts so that warnings() lists only this start's dialogs; a
        // test may start several times.
        ShadowDialog.reset();
        ActivityController<StartupActivity> c = Robolectric.buildActivity(StartupActivity.class);
        NetworkInfo.State state = wifi ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
        // c.get() is the activity before setup(), so its services can be configured before the
        // lifecycle runs.
        shadowOf((ConnectivityManager) c.get().getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(
                ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(wifi ? NetworkInfo.DetailedState.CONNECTED
                        : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, state));
        shadowOf((LocationManager) c.get().getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, gps);
        // setup() creates, starts and resumes the activity and makes it visible.
        return c.setup().get();
    }

    private static List<String> warnings() {
        List<String> titles = new ArrayList<String>();
        for (Dialog d : ShadowDialog.getShownDialogs())
            titles.add(shadowOf((AlertDialog) d).getTitle().toString());
        return titles;
    }

    private static View button(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<View>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Exactly one view may contain the text, ignoring case, so a label that is part of another
        // label fails here.
        assertEquals(text, 1, found.size());
        return found.get(0);
    }

    @Test
    public void fillsThemeTablesAndStartsLoading() {
        // The static tables and the singleton outlive one activity, so they are nulled to show
        // that this start fills them and that loading starts anew.
        StartupActivity.themeCodeList = null;
        StartupActivity.themeNameList = null;
        StartupActivity.themeCodeNameMap = null;
        StartupActivity.themeSelectionListAdapter = null;
        ReflectionHelpers.setStaticField(DataManager.class, "instance", null);
        StartupActivity activity = start("w480dp-h800dp", true, true);

        // A loader set on the data manager means loading has begun.
        assertNotNull("loading started", ReflectionHelpers.getField(
                DataManager.getInstance(activity), "loader"));
        // The selection list has one more entry than there are themes: entry 0 is the all choice,
        // and theme i sits at i + 1.
        int themes = StartupActivity.themeSelectionListItems.length - 1;
        assertEquals(themes, StartupActivity.themeCodeList.size());
        assertEquals(themes + 1, StartupActivity.themeSelectionListAdapter.getCount());
        for (int i = 0; i < themes; i++) {
            String name = StartupActivity.themeNameList.get(i);
            assertEquals(name, StartupActivity.themeCodeNameMap.get(StartupActivity.themeCodeList.get(i)));
            assertEquals(name, StartupActivity.themeSelectionListItems[i + 1].text);
        }
        // Row 1 is the first theme, and its icon must come from the architecture drawable.
        View row = StartupActivity.themeSelectionListAdapter.getView(1, null, new FrameLayout(activity));
        assertEquals(R.drawable.m0_architecture, shadowOf(((ImageView) row.findViewById(R.id.themeIcon))
                .getDrawable()).getCreatedFromResId());

        List<OAScene> scenes = DataManager.getInstance(activity).getSceneList();
        // Nine scenes, each in a known theme; the last one, at index 8, is checked field by field.
        assertEquals(9, scenes.size());
        for (OAScene s : scenes)
            assertTrue(s.getCategory(), StartupActivity.themeCodeList.contains(s.getCategory()));
        HSSScene last = (HSSScene) scenes.get(8);
        assertEquals(109, last.id);
        assertEquals("Lamps on Lichfield", last.getName());
        assertEquals("Grace Hollis", last.getDescription());
        assertEquals("rl", last.getCategory());
        assertEquals(-43.534350, last.getLatitude(), 1e-9);
        assertEquals(172.639700, last.getLongitude(), 1e-9);
    }

    @Test
    public void warnsOfSmallScreenNoWifiAndNoGps() {
        // A 480 × 800 dp portrait screen with Wi-Fi and GPS on shows no warning.
        start("w480dp-h800dp", true, true);
        assertEquals(new ArrayList<String>(), warnings());
        // Landscape 800 × 480 dp with neither on warns of Wi-Fi, then of GPS, in that order.
        start("w800dp-h480dp-land", false, false);
        assertEquals(List.of("Warning: No Wifi connection", "GPS is disabled or not available."), warnings());
        // A 480 × 320 dp landscape screen warns of low performance only.
        start("w480dp-h320dp-land", true, true);
        assertEquals(List.of("Warning: Low performance device"), warnings());
    }

    @Test
    public void buttonsOpenTheirScreensAndLogosTheBrowser() {
        StartupActivity activity = start("w480dp-h800dp", true, true);
        // Button i must start screens[i].
        String[] buttons = {"AR view", "Map", "Story list", "Help"};
        Class<?>[] screens = {ARViewActivity.class, MapViewActivity.class, ListViewActivity.class,
                InstructionActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            button(activity, buttons[i]).performClick();
            assertEquals(screens[i].getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
        // Each logo opens its link as a VIEW intent.
        String[][] logos = {{"Sponsor", "http://www.sponsor.example"}, {"Developer", "http://www.developer.example"}};
        for (String[] logo : logos) {
            button(activity, logo[0]).performClick();
            Intent browser = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, browser.getAction());
            assertEquals(logo[1], browser.getDataString());
        }
    }
}
