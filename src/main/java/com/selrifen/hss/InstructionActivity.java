package com.selrifen.hss;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * The help page, opened at the part for the screen that asked for it (the extra
 * HELP_ANCHOR_INTENT_EXTRA: ar, list or map), or at its top.
 */
public class InstructionActivity extends Activity {

    static final String HELP_PAGE = "file:///android_asset/help.html";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.instruction);

        String anchor = getIntent().getStringExtra("HELP_ANCHOR_INTENT_EXTRA");
        WebView webView = (WebView) findViewById(R.id.webView_instruction);
        webView.loadUrl(anchor == null ? HELP_PAGE : HELP_PAGE + "#" + anchor);
    }
}
