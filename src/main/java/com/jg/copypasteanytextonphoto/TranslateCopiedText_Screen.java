/*
 * Builds a translator page address from the "message" extra and the device language, then loads it
 * in an in-app WebView. The back arrow and the back key both only finish the screen.
 */
package com.jg.copypasteanytextonphoto;

import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Locale;

/**
 * Shows the translation of the "message" extra in a web translator's page: source language
 * detected, target the device's language.
 */
public class TranslateCopiedText_Screen extends AppCompatActivity {
    ImageView translateback;
    WebView webViewtranslate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.translate_copied_text_screen);

        translateback = findViewById(R.id.translateback);
        webViewtranslate = findViewById(R.id.webViewtranslate);

        webViewtranslate.getSettings().setJavaScriptEnabled(true);
        // Without a WebViewClient, links and redirects in the page would leave this view and open
        // in an outside browser.
        webViewtranslate.setWebViewClient(new WebViewClient());

        String message = getIntent().getStringExtra("message");
        // Uri.encode percent-encodes the text so its spaces and '&' cannot break the query: "Guten
        // Tag & mehr" becomes Guten%20Tag%20%26%20mehr. The target is the locale's language code,
        // such as en.
        webViewtranslate.loadUrl("https://translate.google.com/?sl=auto&tl=" + Locale.getDefault().getLanguage()
                + "&op=translate&text=" + Uri.encode(message));

        translateback.setOnClickListener(v -> onBackPressed());
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
