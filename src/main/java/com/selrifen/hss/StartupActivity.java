/*
 * Entry screen of the app. It starts loading the scene data and builds the static theme tables and
 * the theme-picker adapter that the map screen reads. It then warns about a small screen, missing
 * Wi-Fi and disabled GPS, and its buttons open the AR, map, list and instruction screens. Each
 * static table is filled only while null, so it is built once per process and shared across
 * instances. The tables line up by position: themeCodeList, themeNameList and themeCodeNameMap
 * agree index for index, while themeSelectionListItems adds an ALL row at index 0, so list row n
 * matches code index n − 1.
 */
package com.selrifen.hss;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class StartupActivity extends Activity {

    public static final double SITE_CENTER_LAT = -43.533562;
    public static final double SITE_CENTER_LON = 172.638763;
    public static final float SITE_RADIUS = 1000;

    // theme catagory resouces
    public static final ThemeSelectionListItem[] themeSelectionListItems = new ThemeSelectionListItem[]{
        new ThemeSelectionListItem("ALL", R.drawable.m0_default),
        new ThemeSelectionListItem("ARCHITECTURAL HERITAGE", R.drawable.m0_architecture),
        new ThemeSelectionListItem("REGENERATION", R.drawable.m0_regeneration),
        new ThemeSelectionListItem("CULTURE", R.drawable.m0_culture),
        new ThemeSelectionListItem("YARNS", R.drawable.m0_yarns),
        new ThemeSelectionListItem("NGAI TAHU", R.drawable.m0_ngai_tahu),
        new ThemeSelectionListItem("TRADE", R.drawable.m0_trade),
        new ThemeSelectionListItem("SOCIAL HISTORY", R.drawable.m0_social_history),
        new ThemeSelectionListItem("ARCHEOLOGY", R.drawable.m0_archeology),
        new ThemeSelectionListItem("RED LIGHT DISTRICT", R.drawable.m0_red_light_district),
    };
    
    // ID map for theme codes to indexes.
    public static ArrayList<String> themeCodeList = null;
    /**
     * Same order as themeCodeList: themeNameList.get(i) is the display name for
     * themeCodeList.get(i).
     */
    public static ArrayList<String> themeNameList = null;
    /**
     * Maps each two-letter code to the same display name that themeNameList holds at that code's
     * index.
     */
    public static Map<String, String> themeCodeNameMap = null;

    public static ListAdapter themeSelectionListAdapter = null;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        
        // Loading starts before any screen that reads DataManager.getSceneList can be opened from
        // here.
        DataManager.getInstance(getApplicationContext()).startLoading();

        
        // theme catagory array list.
        // this corresponds with theme names.
        if(themeCodeList == null){
            // Index 0 is 'ah'. MapViewActivity turns dialog row n into index n − 1, so row 1
            // (ARCHITECTURAL HERITAGE) selects 'ah'.
            themeCodeList = new ArrayList<String>();
            themeCodeList.add("ah");
            themeCodeList.add("rg");
            themeCodeList.add("cl");
            themeCodeList.add("yr");
            themeCodeList.add("nt");
            themeCodeList.add("tr");
            themeCodeList.add("sh");
            themeCodeList.add("al");
            themeCodeList.add("rl");
        }

        // theme name array list.
        // this corresponds with theme catagory indexes.
        if(themeNameList == null){
            themeNameList = new ArrayList<String>();
            themeNameList.add("ARCHITECTURAL HERITAGE"); 
            themeNameList.add("REGENERATION");
            themeNameList.add("CULTURE");
            themeNameList.add("YARNS");
            themeNameList.add("NGAI TAHU");
            themeNameList.add("TRADE");
            themeNameList.add("SOCIAL HISTORY");
            themeNameList.add("ARCHEOLOGY");
            themeNameList.add("RED LIGHT DISTRICT");
        }
        
        // theme code-name mapping
        if(themeCodeNameMap == null){
            themeCodeNameMap = new HashMap<String, String>();
            themeCodeNameMap.put("ah", "ARCHITECTURAL HERITAGE"); 
            themeCodeNameMap.put("rg", "REGENERATION");
            themeCodeNameMap.put("cl", "CULTURE");
            themeCodeNameMap.put("yr", "YARNS");
            themeCodeNameMap.put("nt", "NGAI TAHU");
            themeCodeNameMap.put("tr", "TRADE");
            themeCodeNameMap.put("sh", "SOCIAL HISTORY");
            themeCodeNameMap.put("al", "ARCHEOLOGY");
            themeCodeNameMap.put("rl", "RED LIGHT DISTRICT");
        }
        
        
        if(themeSelectionListAdapter == null){
            // Built with the application context and kept in a static field. MapViewActivity's
            // theme dialog reuses it.
            themeSelectionListAdapter = new ArrayAdapter<ThemeSelectionListItem>(getApplicationContext(), R.layout.theme_select_list_item, R.id.themeName, themeSelectionListItems){
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    // The base row binding fills R.id.themeName, and the icon of the item at the
                    // same position is then set, so text and icon always come from the same array
                    // entry.
                    View v = super.getView(position, convertView, parent);
                    ((ImageView)v.findViewById(R.id.themeIcon)).setImageResource(themeSelectionListItems[position].icon);
                    return v;
                }
            };
        }
        
        setContentView(R.layout.startup);
        
        // Set custom font
        Typeface headerFont = Typeface.createFromAsset(getAssets(), "style/font/GOTHMBOL.TTF");        
        TextView headerText = (TextView) findViewById(R.id.titleText);
        headerText.setTypeface(headerFont);
        
        // These checks run on every onCreate. Each shows its own dialog only when its condition
        // fails, so up to three dialogs can open.
        checkDeviceSpec();
        checkWifi();
        checkGPS();
    }
    

    /**
     * Only the GPS provider is checked. A non-cancelable dialog either opens the location source
     * settings or is dismissed with OK.
     */
    private void checkGPS() {

        final int GPS_SETTING_ACTIVITY  = 0;

        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        
        if(!locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER )){
            
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("GPS is disabled or not available.");
            builder.setMessage("Please enable the GPS in your device settings before you continue.");
            builder.setPositiveButton("Open GPS settings", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), GPS_SETTING_ACTIVITY);
                }
            });
            builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.setCancelable(false);

            AlertDialog notice = builder.create();
            notice.show();
        }
    }

    
    /**
     * Only Wi-Fi is checked, so a device on mobile data still sees this warning. The user can open
     * the Wi-Fi settings or continue without it.
     */
    private void checkWifi() {
       
        final int WIFI_SETTING_ACTIVITY = 0;
        
        boolean isWifiAvailable = false;
        ConnectivityManager conMan = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        isWifiAvailable = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting();
 
        if(!isWifiAvailable){

             AlertDialog.Builder builder = new AlertDialog.Builder(this);
             builder.setTitle("Warning: No Wifi connection");
             builder.setMessage("Map data needs Internet data connection. Would you like to setup Wifi network?");
             builder.setPositiveButton("Open Wifi settings", new DialogInterface.OnClickListener() {
                 public void onClick(DialogInterface dialog, int which) {
                     startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS), WIFI_SETTING_ACTIVITY);
                 }
             });
             builder.setNegativeButton("Continue without Wifi", new DialogInterface.OnClickListener() {
                 public void onClick(DialogInterface dialog, int which) {
                     dialog.dismiss();
                 }
             });
             builder.setCancelable(false);

             AlertDialog notice = builder.create();
             notice.show();
        }
    }
    

    /**
     * Compares the display's shorter side in pixels against 480 in either orientation. Example:
     * 800 × 480 passes, while 480 × 320 has a shorter side of 320 and shows a cancelable warning.
     */
    private void checkDeviceSpec() {

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        int width = dm.widthPixels;
        int height = dm.heightPixels;

        if(height < width){
            width = dm.heightPixels;
            height = dm.widthPixels;
        }

        if(width < 480){
            AlertDialog.Builder b = new AlertDialog.Builder(this);
            b.setTitle("Warning: Low performance device");
            b.setMessage("Due to the limitation of your device, the software might not fully work, especially in augmented reality (AR) view.");
            b.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            b.setCancelable(true);

            AlertDialog notice = b.create();
            notice.show();
        }
    }

    
    public void onStartARViewActivity(View v){
        // These start buttons open the screen without finishing, so Back from it returns here.
        Intent arViewIntent = new Intent(this, ARViewActivity.class);
        startActivity(arViewIntent);
    }
    
    public void onStartMapViewActivity(View v){
        Intent mapViewIntent = new Intent(this, MapViewActivity.class);
        startActivity(mapViewIntent);
    }
    
    public void onStartListViewActivity(View v){
        Toast.makeText(this, "Loading...", Toast.LENGTH_SHORT).show();
        Intent listViewIntent = new Intent(this, ListViewActivity.class);
        startActivity(listViewIntent);
    }
    
    public void onStartInstructionActivity(View v){
        Intent infoViewIntent = new Intent(this, InstructionActivity.class);
        startActivity(infoViewIntent);
    }


    /**
     * Opens the sponsor's web site in a browser
     * 
     * @param v
     */
    public void onClickLogoHNZ(View v)
    {
        Intent browserIntent = new Intent("android.intent.action.VIEW", Uri
                .parse("http://www.sponsor.example"));
        startActivity(browserIntent);
    }

    /**
     * Opens the developer's web site in a browser
     * 
     * @param v
     */
    public void onClickLogoSelriFen(View v)
    {
        Intent browserIntent = new Intent("android.intent.action.VIEW", Uri
                .parse("http://www.developer.example"));
        startActivity(browserIntent);
    }
    
    
}
