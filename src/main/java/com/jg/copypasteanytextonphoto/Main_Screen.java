package com.jg.copypasteanytextonphoto;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.jg.copypasteanytextonphoto.CopyService.TextCopyService;
import com.jg.copypasteanytextonphoto.utils.SharedPreferencesHelper;

/**
 * Main screen: starts copying (through the accessibility service), and opens the saved texts and
 * the privacy policy.
 */
public class Main_Screen extends AppCompatActivity {

    /**
     * Set once this screen has been shown, so loading_Screen skips its splash delay.
     */
    public static boolean mainsplsh = false;
    /**
     * Set by TextCopyService before it opens the overlay, so that foreground shows no app-open ad.
     */
    public static boolean skipNextAppOpenAd = false;
    /**
     * This screen while it is open; TextCopyService finishes it before reading the screen.
     */
    public static Context main_context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_screen);
        mainsplsh = true;
        main_context = this;

        findViewById(R.id.start_copy_btn).setOnClickListener(v -> {
            if (!isCopyServiceEnabled()) {
                Toast.makeText(Main_Screen.this, "Turn on the copy service in Accessibility", Toast.LENGTH_SHORT).show();
                startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
            } else {
                SharedPreferencesHelper.save("is_copy_enable", true);
                startService(new Intent(Main_Screen.this, TextCopyService.class));
            }
        });
        findViewById(R.id.saved_text_btn).setOnClickListener(v -> startActivity(new Intent(Main_Screen.this, MySavedText_Screen.class)));
        findViewById(R.id.policy_btn).setOnClickListener(v -> startActivity(new Intent(Main_Screen.this, Policy_Screen.class)));
    }

    /**
     * The setting lists the enabled services as component names, short or full, split by ':'.
     */
    private boolean isCopyServiceEnabled() {
        String services = Settings.Secure.getString(getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        ComponentName copyService = new ComponentName(this, TextCopyService.class);
        for (String service : (services == null ? "" : services).split(":")) {
            if (copyService.equals(ComponentName.unflattenFromString(service))) {
                return true;
            }
        }
        return false;
    }
}
