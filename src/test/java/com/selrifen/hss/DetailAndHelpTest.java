/*
 * Checks the story detail screen and the help screen, each started through an intent with one
 * extra. The detail test registers a media length for one interview asset before the screen opens
 * and records every media player Robolectric creates. It then follows the play button through
 * start and stop and ends by opening an unknown story id. The help test opens the instructions
 * screen once per anchor, including none, and compares the URL the web view last loaded.
 */
package com.selrifen.hss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DetailAndHelpTest {

    /**
     * Passes the story id as the SCENE_ID extra and runs setup, so create, start and resume have
     * all run when the activity is returned.
     */
    private static DetailViewActivity detail(int id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailViewActivity.class);
        return Robolectric.buildActivity(DetailViewActivity.class, intent.putExtra("SCENE_ID", id)).setup().get();
    }

    @Test
    public void detailViewShowsTheStoryAndPlaysItsInterview() throws Exception {
        // Each openFd opens the package anew, so an asset is told by its place in the package.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
        // The MediaInfo is keyed by the same transformed data source the screen produces when it
        // opens this asset, so its player finds a 5000 ms entry.
        AssetFileDescriptor afd = RuntimeEnvironment.getApplication().getAssets().openFd("OutdoorAR/interview/102.mp3");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
                afd.getLength()), new ShadowMediaPlayer.MediaInfo(5000, 0));
        final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
        // Records the shadow of every MediaPlayer created from here on, so the test can read a
        // player's state although the screen holds the player itself.
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                players.add(shadow);
            }
        });

        DetailViewActivity activity = detail(102);
        assertEquals("Facades of the Terrace", ((TextView) activity.findViewById(R.id.titleTextView)).getText());
        assertEquals("Henry Coles", ((TextView) activity.findViewById(R.id.subjectTextView)).getText());
        assertEquals(R.drawable.m0_architecture, shadowOf(((ImageView) activity.findViewById(
                R.id.categoryImageView)).getDrawable()).getCreatedFromResId());

        Button play = (Button) activity.findViewById(R.id.audioPlayButton);
        play.performClick();
        // Exactly one player is expected from the first click, and the second click must end that
        // same player rather than create another.
        assertEquals(1, players.size());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        assertEquals("Stop interview", play.getText());
        play.performClick();
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
        assertEquals("Play interview", play.getText());

        // Story 999 is expected to be unknown, so the screen should finish itself during setup.
        assertTrue("unknown story closes the screen", detail(999).isFinishing());
    }

    @Test
    public void helpPageOpensAtEachAnchor() {
        // With a null extra the expected URL has no fragment; any other anchor is appended after
        // #, so "list" gives help.html#list.
        String[] anchors = {"ar", "list", "map", null};
        for (String anchor : anchors) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), InstructionActivity.class);
            InstructionActivity activity = Robolectric.buildActivity(InstructionActivity.class,
                    intent.putExtra("HELP_ANCHOR_INTENT_EXTRA", anchor)).setup().get();
            assertEquals("file:///android_asset/help.html" + (anchor == null ? "" : "#" + anchor),
                    shadowOf((WebView) activity.findViewById(R.id.webView_instruction)).getLastLoadedUrl());
        }
    }
}
