/*
 * Looks up the story by its id extra, fills the title, description and category icon, and then
 * drives one MediaPlayer from the play button. The mediaPlayer field doubles as the playing flag:
 * non-null means an interview is loaded. stopInterview() is the one place that releases it and
 * resets the button label, and it is reached on toggle, on completion, on load failure and on
 * pause.
 */
package com.selrifen.hss;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;

/**
 * A story's details: its theme icon, title and teller, and its interview to listen to. Opened with
 * the story's id in the extra SCENE_ID.
 */
public class DetailViewActivity extends Activity {

    private HSSScene scene;
    private Button audioPlayButton;
    private MediaPlayer mediaPlayer = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra yields -1, which getScene answers with null unless a story has that id;
        // the call may block until the background load has finished.
        scene = DataManager.getInstance(getApplicationContext()).getScene(
                getIntent().getIntExtra("SCENE_ID", -1));
        // Without a story there is nothing to show, so the activity closes before inflating its
        // layout; audioPlayButton then stays null, which the scene check in onPause accounts for.
        if (scene == null) {
            finish();
            return;
        }
        setContentView(R.layout.detailview);
        ((ImageView) findViewById(R.id.categoryImageView)).setImageDrawable(
                new MapIconSource(this).getIcon(scene.getCategory()));
        ((TextView) findViewById(R.id.titleTextView)).setText(scene.getName());
        ((TextView) findViewById(R.id.subjectTextView)).setText(scene.getDescription());
        audioPlayButton = (Button) findViewById(R.id.audioPlayButton);
    }

    /**
     * Plays the story's interview, or stops it while it plays.
     */
    public void onPlayInterview(View v) {
        if (mediaPlayer != null) {
            stopInterview();
            return;
        }
        try {
            AssetFileDescriptor afd = getAssets().openFd(
                    "OutdoorAR/interview/" + scene.mediaKey + ".mp3");
            // The descriptor is closed as soon as the data source is set, whether or not that call
            // throws.
            try {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            } finally {
                afd.close();
            }
            mediaPlayer.prepare();
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stopInterview();
                }
            });
            mediaPlayer.start();
            audioPlayButton.setText("Stop interview");
        } catch (IOException e) {
            // Releases any player left half set up by the failed step, then the label is
            // overwritten to report that no interview could be played.
            stopInterview();
            audioPlayButton.setText("No interview");
        }
    }

    private void stopInterview() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        audioPlayButton.setText("Play interview");
    }

    @Override
    protected void onPause() {
        // Audio stops whenever the activity leaves the foreground, so no player keeps running
        // behind it.
        if (scene != null)
            stopInterview();
        super.onPause();
    }
}
