/*
 * Splash screen that opens Main_Screen and finishes itself, at once when Main_Screen.mainsplsh is
 * true and otherwise after 2500 ms.
 */
package com.jg.copypasteanytextonphoto;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

public class loading_Screen extends AppCompatActivity {

    /**
     * Kept as a field so onDestroy can remove the delayed launch posted on it.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loading_screen);

        // A true flag skips the delay entirely, so the loading layout is set and then left at
        // once.
        if (Main_Screen.mainsplsh) {
            Intent i = new Intent(loading_Screen.this, Main_Screen.class);
            startActivity(i);
            finish();
        } else {
            handler.postDelayed(() -> {
                Intent i = new Intent(loading_Screen.this, Main_Screen.class);
                startActivity(i);
                finish();

            }, 2500);
        }
    }

    @Override
    protected void onDestroy() {
        // Closing this screen before the delay ends cancels the pending open of Main_Screen.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
