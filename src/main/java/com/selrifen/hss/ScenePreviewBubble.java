/*
 * Preview bubble for one scene, shown along the bottom of the screen and drawn by the notification
 * bubble base class. The constructor positions and sizes the bubble. setupNotificationView
 * inflates its content and wires the close button. setScene fills in the title, the description
 * with a distance label and the category icon, and makes a tap open the scene's detail view.
 * setScene writes into the views that setupNotificationView found, so it depends on that method
 * having run first.
 */
package com.selrifen.hss;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrifen.outdoorar.api.OANotificationBubbleView;
import com.selrifen.outdoorar.api.OAScene;

public class ScenePreviewBubble extends OANotificationBubbleView {

    private ImageView categoryImageView;

    private TextView titleTextView;

    private TextView descriptionTextView;

    private View notificationView;
    
    private ImageView listenTeaserImageView;
    
    protected OAScene currentScene = null;
    
    private Activity hostActivity;
    
    private MapIconSource categoryIconSource;
    
    /**
     * Bubble height in density-independent units. The constructor's height parameter shadows this
     * field, so the constant is reached through the class name.
     */
    static final int height = 90;
    static final int widthMargin = 0;
    
    public ScenePreviewBubble(Activity activity, int width, int height) {
    
        // Positioned at x 0, y = given height minus the density-scaled 90, full width. The size
        // is density-scaled below.
        super(activity, (0), (height - (int)(activity.getResources().getDisplayMetrics().densityDpi / 160f * ScenePreviewBubble.height)), (width + widthMargin), ScenePreviewBubble.height);
        hostActivity = activity;
        
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        int densityDpi = metrics.densityDpi;
        int densityScaledheight = (int)(densityDpi / 160f * ScenePreviewBubble.height);
        // The height is scaled as densityDpi / 160 × 90. Example: at 480 dpi this is 3 × 90 = 270
        // px, and with a usable height of 1800 the bubble's top sits at 1530. The super call
        // received the unscaled 90 as the size; setSize replaces it with the scaled value.
        setSize((width + widthMargin),  densityScaledheight);
        
        categoryIconSource = new MapIconSource(activity);
        
        // The anchor points sit at one tenth and two tenths of the width (108 and 216 for a width
        // of 1080), both at y = height − 90, unscaled.
        setAnchorPoints((width + widthMargin) / 10 + 0, height - ScenePreviewBubble.height, (width + widthMargin) * 2 / 10 + 0, height - ScenePreviewBubble.height);
    }

    @Override
    public View setupNotificationView() {
    
        notificationView = View.inflate(this.getContext(), R.layout.scene_preview_bubble, null);
        notificationView.setBackgroundColor(Color.WHITE);
        titleTextView = (TextView) notificationView.findViewById(R.id.listItemTitle);
        descriptionTextView = (TextView) notificationView.findViewById(R.id.listItemDescription);
        categoryImageView = (ImageView) notificationView.findViewById(R.id.listItemCatetoryImage);
        
        
        View closeButton = notificationView.findViewById(R.id.bubbleCloseButton);
        // The close button hides the bubble, and it stops the clip only when the host is a
        // MapViewActivity.
        closeButton.setOnClickListener(new View.OnClickListener() {
        
            @Override
            public void onClick(View v) {
            
                hide();
                
                if(hostActivity instanceof MapViewActivity){
                    ((MapViewActivity)hostActivity).stopTeaser();
                }
            }
        });
        
        return notificationView;
    }

    public OAScene getScene(){
        return currentScene;
    }
    
    public void setScene(final OAScene scene) {
    
        currentScene = scene;
        
        // Ensure bubble color is white
        setColor(Color.WHITE);
        
        // Set titles and description
        float distance = ((HSSScene)scene).distance;
        String distanceString = "";
        if(distance > 100000){
            distanceString = "     >100km";
        }
        else if(distance > 10000){
            distanceString = String.format("     %dkm", (int)(distance/1000.0f));
        }
        else if(distance > 1000){
            distanceString = String.format("     %.1fkm", (distance/1000.0f));
        }
        else if(distance >= 0){
            distanceString = String.format("     %dm", (int)distance);
        }
        
        titleTextView.setText(scene.getName());
        descriptionTextView.setText(scene.getDescription() + distanceString);
        categoryImageView.setImageDrawable(categoryIconSource.getIcon(scene.category));
        
        // The listener reads currentScene at tap time, so a later setScene changes which scene
        // opens. The scene's id is passed as the SCENE_ID extra.
        notificationView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
            
                // Launch detail view.
                // Start Detailed Activity
                Intent myIntent = new Intent(hostActivity, DetailViewActivity.class);
                myIntent.putExtra("SCENE_ID", currentScene.id);
                hostActivity.startActivity(myIntent);
            }
        });
    }
    
}
