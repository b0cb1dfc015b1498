/*
 * Shows the bundled privacy policy page in a WebView with JavaScript enabled, and closes on the
 * back icon or the back key.
 */
package com.jg.copypasteanytextonphoto;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

public class Policy_Screen extends AppCompatActivity {
    ImageView settingback;
    WebView webViewprivacy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.policy_screen);

        settingback = findViewById(R.id.settingback);
        webViewprivacy = findViewById(R.id.webViewprivacy);

        webViewprivacy.getSettings().setJavaScriptEnabled(true);

        // The page is read from the app's assets folder, so no network is needed to show it.
        webViewprivacy.loadUrl("file:///android_asset/ExampleDev_Privacy_Policy.html");

        settingback.setOnClickListener(v -> onBackPressed());
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
