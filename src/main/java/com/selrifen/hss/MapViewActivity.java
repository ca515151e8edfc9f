/*
 * Map screen that shows the app's scenes as markers over the map component base, with a heads-up
 * overlay, a preview bubble for the selected scene and an audio clip per scene. onCreate registers
 * two sensor listeners: one refreshes each scene's distance from the user at most once every 3
 * seconds, and the other flags that orientation updates are still arriving. onResume starts two
 * timers, a 300 ms bubble redraw and a 2 s sensor watchdog, and onPause cancels both and releases
 * the media player, so the two methods must stay paired. Selecting a scene fills and shows the
 * bubble and starts its clip. The theme dialog refilters the shown scenes through
 * reloadScenesWithCategory.
 */
package com.selrifen.hss;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Typeface;
import android.location.Location;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selrifen.androidar.tracking.TrackerEvent;
import com.selrifen.androidar.tracking.TrackerListener;
import com.selrifen.outdoorar.api.OAIconSourceBase;
import com.selrifen.outdoorar.api.OAMapComponentBase;
import com.selrifen.outdoorar.api.OAScene;
import com.selrifen.outdoorar.data.OADataManager;

import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MapViewActivity extends OAMapComponentBase {
    
    public static final String INTENT_EXTRA_ID_KEY = "ID";

    private ScenePreviewBubble scenePreviewBubble;
    
    /**
     * The watchdog timer and its two flags. The flags are volatile because the listener and
     * lifecycle methods write them while the timer's own thread reads them in checkSensor.
     */
    Timer sensorCheckTimer;
    /**
     * Set true in onPause so that a check, or a restart already posted to the UI thread, does
     * nothing once the activity is pausing.
     */
    volatile boolean sensorToPause = false;
    volatile boolean sensorOrientationUpdated = false;
    
    boolean satellite = false;
    
    private Timer scenePreviewBubbleRedrawTimer = null;
    
    /**
     * -1 means all themes; any other value is an index into StartupActivity.themeCodeList.
     */
    int themeIndex = -1;
    /**
     * Built on the first onTheme call and reused afterwards.
     */
    AlertDialog chooseThemeDialog = null;
    
    /**
     * A single player is reused for every clip. playTeaser creates it lazily, stopTeaser resets it
     * to idle, and onPause releases it.
     */
    private MediaPlayer mediaPlayer = null;
  
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        
        // Recomputes the distance in metres from the user to every scene, at most one pass per 3
        // seconds, and stores it on each HSSScene, where ScenePreviewBubble.setScene reads it for
        // its distance label.
        getSensorManager().addSensorListener(new TrackerListener() {

            // lastTimeDistanceUpdated starts at 0, so the first location event always passes the 3
            // s check. distanceResult is reused as the output array of Location.distanceBetween,
            // which writes the distance in metres into index 0.
            long lastTimeDistanceUpdated = 0;
            boolean distanceUpdateInProgress = false;
            float[] distanceResult = new float[1];
            
            public void updatePose(TrackerEvent event) {
                
                if(event.getEventType() == TrackerEvent.EVENT_SENSOR_LOCATION){
                    // Example: after an update at t = 8.5 s, an event at t = 10.0 s (1500 ms
                    // later) is skipped, and one at t = 11.6 s runs.
                    if(System.currentTimeMillis()-lastTimeDistanceUpdated > 3000 && !distanceUpdateInProgress){
                        distanceUpdateInProgress = true;
                        
                        double userLat = event.getPosition().getLatitude();
                        double userLon = event.getPosition().getLongitude();
                        
                        // Scenes come from the app's DataManager singleton rather than the
                        // filtered OADataManager. Distances are therefore kept for every scene,
                        // including those hidden by the theme filter.
                        List<OAScene> sceneList = DataManager.getInstance(getApplicationContext()).getSceneList();
                        
                        for(OAScene scene : sceneList){
                            // Each scene in the list is cast to HSSScene; a scene of any other
                            // type throws ClassCastException.
                            Location.distanceBetween(userLat, userLon, scene.getLatitude(), scene.getLongitude(), distanceResult);
                            ((HSSScene)scene).distance = distanceResult[0];
                        }
                        
                        lastTimeDistanceUpdated = System.currentTimeMillis();
                        distanceUpdateInProgress = false;
                    }
                }
            }
         
        } );
        

        // Center map on all scenes.
        zoomToScenes();
        
        
        // Check data connection.
        ConnectivityManager conMan = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo wifiInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobileInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // The map still opens either way; this only warns. A null NetworkInfo, as on a device
        // without that network type, counts as not connected.
        if((wifiInfo == null || !wifiInfo.isConnectedOrConnecting()) 
                && (mobileInfo == null || !mobileInfo.isConnectedOrConnecting()) ){
            
            Toast.makeText(this, "No data connetion. Map cannot update.", Toast.LENGTH_LONG).show();
        }


        
       
        // Track orientation updates so the sensors can be restarted
        // when no orientation update is received for 2 seconds.
        getSensorManager().addSensorListener(new TrackerListener() {
            public void updatePose(TrackerEvent event) {
    
                // Only the flag is set here. checkSensor reads it and clears it on each pass.
                if(event.getEventType() == TrackerEvent.EVENT_SENSOR_ORIENTATION){
                    sensorOrientationUpdated = true;
                }
            }
         
        } );
        
    }

    
    @Override
    protected void onResume() {
        super.onResume();

        startScenePreviewBubbleRedrawTimer();

        // Both flags are reset before the new timer starts. The first check, 2.5 s later, restarts
        // the sensors only if no orientation event arrived in that window, and later checks run
        // every 2 s.
        sensorOrientationUpdated = false;
        sensorToPause = false;
        sensorCheckTimer =  new Timer();
        sensorCheckTimer.schedule(new TimerTask() {                
            @Override
            public void run() {
                checkSensor();
            }
        }, 2500, 2000);
    }

    
    @Override
    protected void onPause() {

        // Everything started in onResume or by a selection is stopped here: the redraw timer, the
        // clip, the player and the watchdog.
        stopScenePreviewBubbleRedrawTimer();
        stopTeaser();
        if(mediaPlayer != null){
            mediaPlayer.release();
            mediaPlayer = null;
        }
        
        // Set before the timer is cancelled, so a check already running, or a restart it already
        // posted, skips the pause and resume.
        sensorToPause = true;
        if(sensorCheckTimer != null){
            sensorCheckTimer.cancel();
            sensorCheckTimer.purge();
            sensorCheckTimer = null;
        }
        
        super.onPause();
    }

    
    /**
     * Runs on the timer thread. It reads and clears the orientation flag in one pass, and if no
     * orientation event has arrived since the previous check, it pauses and resumes the sensor
     * manager on the UI thread. Example: with events at 0.5 s and 1.9 s and none after, the 2.5 s
     * check sees true and clears it, and the 4.5 s check sees false and restarts the sensors.
     */
    private void checkSensor() {

        if(!sensorToPause){
            int restartSensors = sensorOrientationUpdated ? 0 : 1;
            sensorOrientationUpdated = false;
            if(restartSensors != 0){
                
                Log.d("SENSOR", "Restarting sensors");
                
                runOnUiThread(new Runnable() {            
                    @Override
                    public void run() {
                        // Checked again on the UI thread because onPause may run between posting
                        // this Runnable and running it.
                        if(!sensorToPause){
                            getSensorManager().pause();
                            getSensorManager().resume();
                        }
                    }
                });
            }
        }
    }

    
    @Override
    protected String setupGoogleMapApiKey() {
        return getResources().getString(R.string.map_key);
    }


    @Override
    protected int setupOptions() {
        // Map component option flags.
        return 29;
    }

    
    @Override
    protected OADataManager setupDataManager() {
        return new OADataManager();
    }


    @Override
    protected void setupScenes(OADataManager dataManager){
    
        // After the base setup, replaces the scene set with the full DataManager list; category -1
        // means all.
        super.setupScenes(dataManager);
                
        reloadScenesWithCategory(-1);
    }
    

    
    /**
     * Rebuilds the map's scene set. It clears the set, then adds either every scene (negative
     * category) or only the scenes whose category code equals themeCodeList.get(category), and
     * finally zooms to the result. Example: category 0 gives code 'ah', so only scenes whose
     * getCategory() returns 'ah' are added. A scene with a null category never matches, because
     * equals is called on the code.
     */
    private void reloadScenesWithCategory(int category){
        
        OADataManager dataManager = getDataManager();
        
        dataManager.clearScenes();

        List<OAScene> sceneList = DataManager.getInstance(getApplicationContext()).getSceneList();
        if(category < 0){ // All
            for(OAScene scene : sceneList){
                dataManager.addScene(scene);
            }
        }
        else{
            // Requires StartupActivity.onCreate to have filled themeCodeList first; an index at or
            // past its size throws.
            String categoryCodeName = StartupActivity.themeCodeList.get(category);
            
            for(OAScene scene : sceneList){
                if(categoryCodeName.equals(scene.getCategory())){
                    dataManager.addScene(scene);
                }
            }
        }
                
        
        zoomToScenes();
    }
    
    
    @Override
    protected OAIconSourceBase setupIconSource() {
        // Provide an icon source for the map.

        return new MapIconSource(this);
    }
    
    
    @Override
    protected void setupUILayout(View mapView){
        
        // Generate a layout with a map view instead of the default view.
        RelativeLayout hud = (RelativeLayout) LayoutInflater.from(getBaseContext()).inflate(R.layout.maphud, null);
        // The map view becomes the content and the hud is added over it at full size, so hud
        // children such as the bubble draw on top of the map.
        setContentView(mapView);
        addContentView(hud, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        
        // Add the scene preview bubble.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The bubble gets the full screen width and the screen height minus the navigation bar.
        // updatePoint asks the map for the on-screen coordinates of the bubble's current scene.
        scenePreviewBubble = new ScenePreviewBubble(this, dm.widthPixels, dm.heightPixels-navigationBarHeight()) {
            
            @Override
            public void updatePoint(Point point) {
                getViewCoordinatePoint(this.getScene(), point);
            }
        };
        hud.addView(scenePreviewBubble);
        
        // Set custom font
        Typeface headerFont = Typeface.createFromAsset(getAssets(), "style/font/GOTHMBOL.TTF");
        TextView mapHeadText = (TextView) hud.findViewById(R.id.titleText);
        mapHeadText.setTypeface(headerFont);
    }

    
    /**
     * Looks up the platform's navigation_bar_height dimension by name and returns its size in
     * pixels. It returns 0 when getIdentifier finds no such resource and returns 0. resourceId is
     * reused to hold the pixel size.
     */
    int navigationBarHeight(){
        Resources resources = getResources();

        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
             resourceId = resources.getDimensionPixelSize(resourceId);
        }else{
             resourceId = 0;
        }
        return resourceId;
        
    }
        
    
    @Override
    protected void onSceneSelected(OAScene scene){
        
        super.onSceneSelected(scene);
        // The bubble is filled before it is shown, and the scene's clip then starts.
        scenePreviewBubble.setScene(scene);
        scenePreviewBubble.show();
        
        HSSScene hssScene = (HSSScene) scene;
        playTeaser(hssScene);
    }
    

    public void onClickMapStyleButton(View v){
        
        satellite = !satellite;
        
        // Each tap flips between style 1 (satellite true) and style 0.
        if(satellite){
            setMapStyle(1);
        }
        else{
            setMapStyle(0);
        }
    }
    

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
    
        boolean returnValue = false;
        // While the bubble is shown, Back closes it and stops the clip instead of leaving the
        // screen; any other key goes to the base class.
        if(keyCode == KeyEvent.KEYCODE_BACK && scenePreviewBubble.isShown()){
       
            scenePreviewBubble.hide();
            stopTeaser();
            returnValue = true;
        }
        else{
            returnValue = super.onKeyDown(keyCode, event);
        }
        return returnValue;
    }
    
    
    /**
     * Replaces any running redraw timer with a new one, so calling this twice never leaves two
     * timers. After 300 ms, and every 300 ms from then on, it redraws the bubble's callout, but
     * only while the bubble is shown. The task runs on the timer's own thread.
     */
    private void startScenePreviewBubbleRedrawTimer(){
        
        if(scenePreviewBubbleRedrawTimer != null){
            stopScenePreviewBubbleRedrawTimer();
        }
        
        scenePreviewBubbleRedrawTimer = new Timer();
        scenePreviewBubbleRedrawTimer.schedule(new TimerTask() {     
            
            @Override
            public void run() {
                
                Log.d("TIMER", "TIMER");
                // Force redraw while the message bubble is visible.
                if(scenePreviewBubble != null && scenePreviewBubble.isShown()){
                    scenePreviewBubble.redrawCallout();
                    Log.d("TIMER", "REDRAW FORCED.");
                }
            }
        }, 300, 300);
    }
    

    /**
     * Calling this when no timer is running does nothing. After cancel and purge, the field is
     * nulled so that start creates a fresh Timer.
     */
    private void stopScenePreviewBubbleRedrawTimer(){
        if(scenePreviewBubbleRedrawTimer != null){
            scenePreviewBubbleRedrawTimer.cancel();
            scenePreviewBubbleRedrawTimer.purge();
            scenePreviewBubbleRedrawTimer = null;
        }
    }
    
    
    /**
     * Builds the theme dialog once and then reuses it. The dialog uses
     * StartupActivity.themeSelectionListAdapter, whose row 0 is ALL, so each tapped row is shifted
     * down by one: row 0 gives -1 (all themes) and row 1 gives index 0 ('ah').
     */
    public void onTheme(View v){
        
        if(chooseThemeDialog == null){
        
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("THEME");
            builder.setAdapter(StartupActivity.themeSelectionListAdapter, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    themeIndex = which - 1; // -1 = ALL
                    themeUpdated();
                    dialog.dismiss();
                }
            });
            builder.setCancelable(true);
            
            chooseThemeDialog = builder.create();
        }
        
        if(chooseThemeDialog != null){
            chooseThemeDialog.show();
        }
    }

    
    private void themeUpdated() {
    
        // A visible bubble and its clip are closed before the scene set is rebuilt for the new
        // theme.
        if(scenePreviewBubble.getVisibility() == View.VISIBLE){
            scenePreviewBubble.hide();
            stopTeaser();
        }
        
        reloadScenesWithCategory(themeIndex);
    }
    
    
    @Override
    protected boolean isRouteDisplayed() {
        return super.isRouteDisplayed();
    }
    
    
    // Teasers and Interviews
    private void playTeaser(HSSScene scene) {
    
        // Stop current teaser
        stopTeaser();
    
        // Teasers and Interviews
        if(mediaPlayer == null){
            // The stopTeaser call above has already reset any existing player to idle, the state
            // that setDataSource needs.
            mediaPlayer = new MediaPlayer();            
        }
        
        
        // Try Teasers first.
        String mediaFileName = "OutdoorAR/teaser/" + scene.mediaKey + ".mp3";
        // Checks that a teaser asset exists by opening and closing it. A missing asset throws
        // IOException, and the interview path is used instead. Example: mediaKey 'x' first tries
        // OutdoorAR/teaser/x.mp3, then falls back to OutdoorAR/interview/x.mp3.
        try {
            getAssets().open(mediaFileName).close();
        }
        catch(IOException ioe){
            
            // No teaser for this section. Use interviews.
            mediaFileName = "OutdoorAR/interview/" + scene.mediaKey + ".mp3";
        }

        
        // Add error handler
        try {
            // openFd returns a descriptor into the app package together with a start offset and
            // length, so the player reads only that slice. The descriptor is closed in finally
            // once setDataSource has returned.
            AssetFileDescriptor afd = getAssets().openFd(mediaFileName);
            try {
                mediaPlayer.setDataSource(afd.getFileDescriptor(),
                        afd.getStartOffset(), afd.getLength());
            } finally {
                afd.close();
            }
            // prepare runs synchronously and must finish before start.
            mediaPlayer.prepare();
            mediaPlayer.start();

            // When the clip ends, stopTeaser runs on the UI thread, which returns the player to
            // idle for the next scene.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer mediaPlayer) {
                    // Stop at the end.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    stopTeaser(); // Stop the teaser.
                                }
                            });
                        }
                    });
                }
            });

        }
        catch (IOException e) {
            // Reached when the file is missing from both folders or fails to load. The player is
            // reset to idle so the next playTeaser can reuse it.
            e.printStackTrace();
            mediaPlayer.reset();
        }
    }

    /**
     * Public so the bubble's close button can call it. stop is called only while the player is
     * playing. reset returns the player to idle in both cases, and the player is kept for reuse
     * rather than released.
     */
    public void stopTeaser(){
        if(mediaPlayer != null){
            if(mediaPlayer.isPlaying()){
                mediaPlayer.stop();
            }
            mediaPlayer.reset();
        }
    }
    
    /**
     * Opens the list view and finishes this activity, so Back does not return to the map.
     */
    public void onViewMenuList(View v){
        
        Toast.makeText(getApplicationContext(), "Loading List View ...", Toast.LENGTH_SHORT).show();
        
        Intent listViewIntent = new Intent(this, ListViewActivity.class);
        
        startActivity(listViewIntent);
        finish();
    }
    
    public void onViewMenuMap(View v){
    }
    
    public void onViewMenuAR(View v){
        
        Toast.makeText(getApplicationContext(), "Loading AR View ...", Toast.LENGTH_SHORT).show();
        
        // Like the list menu, this opens the AR view and finishes the map.
        Intent arViewIntent = new Intent(this, ARViewActivity.class);
        
        startActivity(arViewIntent);
        finish();
    }
    
    public void onViewMenuInfo(View v){
        
        // Opens the instructions at the 'map' help anchor without finishing, so Back returns to
        // the map.
        Intent infoViewIntent = new Intent(this, InstructionActivity.class);
        infoViewIntent.putExtra("HELP_ANCHOR_INTENT_EXTRA", "map");
                
        startActivity(infoViewIntent);
    }
    
}
