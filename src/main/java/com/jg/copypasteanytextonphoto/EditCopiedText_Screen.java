/*
 * Shows a copied text in an editable field and offers save, copy, share, translate, keyboard and
 * voice dictation on it, with a banner ad and an interstitial shown on the way out. The integer
 * flag is the recording switch shared by all handlers: it is 0 while dictation runs and 1
 * otherwise, and every bottom action except voice refuses to act while it is 0. Dictation runs
 * through this activity as the RecognitionListener: the speak button starts listening,
 * onEndOfSpeech and onError restart it while flag stays 0, and onPartialResults splices the latest
 * hypothesis into the text at the cursor. Saving goes through CopiedDataBaseAdapter. It updates
 * the row passed in by MySavedText_Screen when that screen's static frommycopied is set, and
 * otherwise inserts a new row.
 */
package com.jg.copypasteanytextonphoto;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.jg.copypasteanytextonphoto.CopiedTextDatabase.CopiedDataBaseAdapter;
import com.jg.copypasteanytextonphoto.utils.ClipboardText;
import com.jg.copypasteanytextonphoto.utils.PermissionUtil;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;

public class EditCopiedText_Screen extends AppCompatActivity implements RecognitionListener {

    /**
     * Static reference to the most recently created instance, set in onCreate and cleared when
     * that instance is destroyed.
     */
    public static EditCopiedText_Screen editCopiedTextActivity;

    private FrameLayout adContainerView;
    private AdView adView;

    RelativeLayout adlayout;

    ImageView speak_img, share_img, copy_img, translate_img, keyboard_img, back_btn;
    TextView translate_txt, share_txt, copy_txt, speak_txt, keyboard_txt;
    CopiedDataBaseAdapter speechsqldata;
    Animation zoomin;
    AlertDialog permission_alert;
    /**
     * Text to the left and right of the cursor, captured on the first partial result of an
     * utterance. Later partial results rebuild the field from these two pieces, so each new
     * hypothesis replaces the previous one instead of piling up.
     */
    String before, after;
    private long lvalue = -1;
    EditText main_edittext;
    private Intent recognizer_intent;
    private SpeechRecognizer speech = null;
    /**
     * Recording switch: 1 means idle and 0 means recording. The action handlers and the recognizer
     * callbacks read it to decide whether to act or to restart listening.
     */
    private int flag = 1;
    public String currentText;
    /**
     * True from the first partial result of an utterance until onResults. While it is true, before
     * and after stay fixed.
     */
    public Boolean speechstarted = false;
    /**
     * Database row id of the saved text being edited. It is only set when the screen is opened
     * from the saved list, which passes the row's _id and not its list index.
     */
    int rowId;
    RelativeLayout editmain_activity;

    String TAG = "Full_ads";

    private InterstitialAd mInterstitialAd;

    private void loadBanner() {
        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder().build();

        // Get the unit ad size and set it to the view.
        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);

        // Start loading the ad in the background.
        adView.loadAd(adRequest);
    }

    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // The adaptive size takes its width in density-independent units, so pixels are divided by
        // density and truncated. For example, 1080 px at density 2.75 gives 392.
        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
                this, adWidth);
    }

    private void loadInterstitialAdMob() {
        AdRequest adRequest = new AdRequest.Builder().build();

        // Loading is asynchronous. mInterstitialAd stays null until onAdLoaded runs, and is reset
        // to null on failure.
        InterstitialAd.load(this,getString(R.string.interstitial), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        mInterstitialAd = interstitialAd;
                        Log.i(TAG, "onAdLoaded");
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        Log.i(TAG, loadAdError.getMessage());
                        mInterstitialAd = null;
                    }
                });
    }

    /**
     * Shows the interstitial only if a load has already completed; otherwise it only logs. Either
     * way the caller carries on.
     */
    private void showInterstitialAdMob(){
        if (mInterstitialAd != null) {
            mInterstitialAd.show(this);
            mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback(){
                @Override
                public void onAdDismissedFullScreenContent() {
                    // Called when fullscreen content is dismissed.
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    // Called when fullscreen content failed to show.
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    // Called when fullscreen content is shown.
                }
            });
        } else {
            Log.d("TAG", "The interstitial ad wasn't ready yet.");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_copied_text_screen);
        // The interstitial load starts first, so it has the whole time spent on this screen to
        // finish before onBackPressed tries to show it.
        loadInterstitialAdMob();

        adlayout = findViewById(R.id.adlayout);
        adContainerView = findViewById(R.id.ad_view_container);
        // The banner view is built in code and added to the container. loadBanner then sizes it
        // from the screen width.
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.banner));
        adContainerView.addView(adView);
        loadBanner();

        translate_img = findViewById(R.id.translate_img);

        editCopiedTextActivity = this;
        share_img = findViewById(R.id.share_img);
        copy_img = findViewById(R.id.copy_img);
        speak_img = findViewById(R.id.speak_img);
        keyboard_img = findViewById(R.id.keyboard_img);

        translate_txt = findViewById(R.id.translate_txt);
        share_txt = findViewById(R.id.share_txt);
        copy_txt = findViewById(R.id.copy_txt);
        speak_txt = findViewById(R.id.speak_txt);
        keyboard_txt = findViewById(R.id.keyboard_txt);

        back_btn = findViewById(R.id.back_btn);
        back_btn.setOnClickListener(v -> {
            onBackPressed();
        });

        speechsqldata = new CopiedDataBaseAdapter(EditCopiedText_Screen.this);
        // Opened for writing here. Both save paths and onDestroy close it.
        speechsqldata.openToWrite();

        main_edittext = findViewById(R.id.main_edittext);
        // The launching intent is expected to carry extras with the text under selectedtext.
        // MySavedText_Screen also passes the row id under position.
        Bundle bundle = getIntent().getExtras();
        String value = bundle.getString("selectedtext");
        main_edittext.setText(value);

        // frommycopied is a static that MySavedText_Screen's edit icon sets just before launching
        // this screen, so it tells whether position holds a database row id.
        if(MySavedText_Screen.frommycopied){
            rowId = bundle.getInt("position");
        }

        // Puts the cursor at the end, so typing and dictation continue after the existing text.
        main_edittext.setSelection(main_edittext.length());

        // When opened from the saved list, Save updates that row (rowId) and closes the screen.
        // Otherwise it inserts a new row and the screen stays open.
        findViewById(R.id.edit_save_bottom_action).setOnClickListener(v -> {
            // While dictation runs, saving is blocked until the user stops it.
            if (flag == 0) {
                Toast.makeText(EditCopiedText_Screen.this, "Stop Recording", Toast.LENGTH_SHORT).show();
            } else {

                String string = main_edittext.getText().toString();

                if(MySavedText_Screen.frommycopied){
                    // Cleared before saving, so a later launch from another screen is not taken
                    // for an edit of this row.
                    MySavedText_Screen.frommycopied = false;
                    speechsqldata.update_ID(rowId, string);
                    speechsqldata.close();
                    Toast.makeText(EditCopiedText_Screen.this, "Text Updated", Toast.LENGTH_SHORT).show();
                    finish();
                }else {
                    // Reopened on every insert because an earlier save on this screen closed the
                    // adapter. The connection in use is closed first, so none is left open.
                    speechsqldata.close();
                    speechsqldata.openToWrite();
                    speechsqldata.insert("Copied Text", string, "0", "0", "0");
                    speechsqldata.close();
                    Toast.makeText(EditCopiedText_Screen.this, "Text Saved to notes", Toast.LENGTH_SHORT).show();
                }
            }
        });

        findViewById(R.id.copy_bottom_action).setOnClickListener(v -> {
            // Tints the icon and label green for 500 ms as tap feedback. This happens before the
            // recording check, so it also shows when the action is refused.
            copy_img.setImageResource(R.drawable.edit_copy_g);
            copy_txt.setTextColor(Color.parseColor("#51B469"));

            new Handler().postDelayed(() -> {
                copy_img.setImageResource(R.drawable.edit_copy);
                copy_txt.setTextColor(Color.parseColor("#AAAAAA"));
            },500);

            if (flag == 0) {
                Toast.makeText(EditCopiedText_Screen.this, "Stop Recording", Toast.LENGTH_SHORT).show();
            } else {
                String string = main_edittext.getText().toString();
                setSelectTextToClipboard(string);
            }

        });

        findViewById(R.id.share_copy_bottom_action).setOnClickListener(v -> {
            share_img.setImageResource(R.drawable.edit_share_g);
            share_txt.setTextColor(Color.parseColor("#51B469"));

            new Handler().postDelayed(() -> {
                share_img.setImageResource(R.drawable.edit_share);
                share_txt.setTextColor(Color.parseColor("#AAAAAA"));
            },500);

            if (flag == 0) {
                Toast.makeText(EditCopiedText_Screen.this, "Stop Recording", Toast.LENGTH_SHORT).show();
            } else {

                String content = main_edittext.getText().toString();
                // Sends the field's current text as plain text through the system chooser, with a
                // fixed subject line.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareSub = "Subject Here";
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, shareSub);
                sharingIntent.putExtra(Intent.EXTRA_TEXT, content);
                startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.app_name)));

            }
        });


        // The handler on the view with id edit_copy_bottom_action drives the translate icon and
        // opens TranslateCopiedText_Screen, passing the current text under message.
        findViewById(R.id.edit_copy_bottom_action).setOnClickListener(v -> {
            translate_img.setImageResource(R.drawable.edit_translate_g);
            translate_txt.setTextColor(Color.parseColor("#51B469"));

            new Handler().postDelayed(() -> {
                translate_img.setImageResource(R.drawable.edit_translate);
                translate_txt.setTextColor(Color.parseColor("#AAAAAA"));
            },500);


            if (flag == 0) {
                Toast.makeText(EditCopiedText_Screen.this, "Stop Recording", Toast.LENGTH_SHORT).show();
            } else {
                String translate_string = main_edittext.getText().toString();
                Intent translate_intent = new Intent(EditCopiedText_Screen.this, TranslateCopiedText_Screen.class);
                translate_intent.putExtra("message", translate_string);
                startActivity(translate_intent);
            }

        });

        editmain_activity = findViewById(R.id.editmain_activity);
        // The ad row is hidden while the soft keyboard is open and shown again when it closes.
        KeyboardVisibilityEvent.setEventListener(this, isOpen -> {
            if (isOpen){
                adlayout.setVisibility(View.GONE);
            }else {
                adlayout.setVisibility(View.VISIBLE);
            }
        });

        findViewById(R.id.keyboard_action).setOnClickListener(v -> {
            keyboard_img.setImageResource(R.drawable.edit_keyboard_g);
            keyboard_txt.setTextColor(Color.parseColor("#51B469"));

            new Handler().postDelayed(() -> {
                keyboard_img.setImageResource(R.drawable.edit_keyboard);
                keyboard_txt.setTextColor(Color.parseColor("#AAAAAA"));
            },500);

            if (flag == 0) {
                Toast.makeText(EditCopiedText_Screen.this, "Stop Recording", Toast.LENGTH_SHORT).show();
            } else {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Toggles the soft keyboard: a tap shows it when hidden and hides it when shown.
                imm.toggleSoftInputFromWindow(main_edittext.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
            }
        });


        // One recognizer is created per screen and reused for every listening session. onDestroy
        // releases it.
        speech = SpeechRecognizer.createSpeechRecognizer(EditCopiedText_Screen.this);
        speech.setRecognitionListener(this);
        recognizer_intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        recognizer_intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        recognizer_intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "en-IN");
        // Partial results are requested because onPartialResults is what writes dictated words
        // into the field. The language is fixed to en-IN.
        recognizer_intent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true);
        recognizer_intent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_MINIMUM_LENGTH_MILLIS, 1000);
        recognizer_intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 5);
        recognizer_intent.putExtra("android.speech.extra.DICTATION_MODE", true);

        speak_img = findViewById(R.id.speak_img);
        speak_txt = findViewById(R.id.speak_txt);
        zoomin = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.zoom_in);


        findViewById(R.id.speak_action).setOnClickListener(v -> {
            // Each tap first asks for RECORD_AUDIO through PermissionUtil. Only the callback
            // toggles recording, and only when a network is reported active.
            PermissionUtil.requestPermissions(EditCopiedText_Screen.this, new String[]{Manifest.permission.RECORD_AUDIO}, (granted, requestCode, grantedPermissions, deniedPermissions) -> {
                if (granted) {
                    if (isNetworkConnected()) {
                        // Idle: flag switches to 0, the music stream is muted and listening
                        // starts. Recording: flag goes back to 1, music is unmuted and listening
                        // stops.
                        if (flag == 1) {
                            flag = 0;
                            muteSound(true);
                            recordSpeech();
                            speak_txt.setText("Stop");
                            speak_img.setImageResource(R.drawable.edit_voice_g);
                            speak_img.startAnimation(zoomin);
                            speak_txt.setTextColor(Color.parseColor("#51B469"));
                        } else {
                            flag = 1;
                            muteSound(false);
                            speech.stopListening();
                            speak_img.clearAnimation();
                            speak_txt.setText("Start");
                            speak_img.setImageResource(R.drawable.edit_voice);
                            speak_txt.setTextColor(Color.parseColor("#aaaaaa"));
                        }
                    } else {
                        Toast.makeText(EditCopiedText_Screen.this, "Turn on internet to record voice", Toast.LENGTH_SHORT).show();
                    }
                } else if (deniedPermissions.contains(Manifest.permission.RECORD_AUDIO)) {
                    checkrationale(Manifest.permission.RECORD_AUDIO);
                }
            });
        });

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result to PermissionUtil, so the callback given in the speak handler
        // receives the outcome.
        PermissionUtil.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * When the system says a rationale should be shown, the permission can still be requested, so
     * only a toast appears. Otherwise, as after the user picks "don't ask again", a non-cancelable
     * dialog offers to open this app's details page in system settings.
     */
    public void checkrationale(String permission) {
        boolean result = ActivityCompat.shouldShowRequestPermissionRationale(EditCopiedText_Screen.this, permission);

        if (result) {
            Toast.makeText(EditCopiedText_Screen.this, "Please allow the permission", Toast.LENGTH_SHORT).show();
        } else {
            android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder(EditCopiedText_Screen.this)
                    .setMessage("Please allow the permission or you can't use this application")
                    .setPositiveButton("Open settings", (dialog, which) -> {
                        Uri uri = Uri.fromParts("package", getApplicationContext().getPackageName(), null);
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(uri);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivityForResult(intent, 103);
                    })
                    .setNegativeButton("Later", (dialog, which) -> {

                    })
                    .create();
            alertDialog.setCancelable(false);
            alertDialog.show();
        }
    }

    private void setSelectTextToClipboard(final String selectedText) {

        ClipboardText.setText(EditCopiedText_Screen.this, selectedText);

        Toast.makeText(EditCopiedText_Screen.this, "Text Copied", Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows a non-cancelable "Showing ads" dialog for one second. The delayed block then does
     * everything else, and the default back handling is never called.
     */
    @Override
    public void onBackPressed() {

        ProgressDialog loadingAnim = new ProgressDialog(EditCopiedText_Screen.this,R.style.YourAlertDialogTheme);
        loadingAnim.setMessage("Showing ads...");
        loadingAnim.setCancelable(false);
        loadingAnim.show();

        new Handler().postDelayed(() -> {

            loadingAnim.dismiss();
            // From the saved list, finishing alone returns to MySavedText_Screen, which reloads
            // its list in onResume. Otherwise a fresh Main_Screen is started.
            if(!MySavedText_Screen.frommycopied)
            startActivity(new Intent(EditCopiedText_Screen.this, Main_Screen.class));

            MySavedText_Screen.frommycopied = false;

            // The interstitial is shown after Main_Screen is started and just before this screen
            // finishes.
            showInterstitialAdMob();
            finish();

        },1000);
    }

    @Override
    protected void onDestroy() {
        // Leaving while recording: the recognizer stops with the screen and the music comes back.
        speech.destroy();
        if (flag == 0) {
            muteSound(false);
        }
        speechsqldata.close();
        // The static is cleared only if it still points here, so a newer instance created before
        // this one is destroyed keeps its reference.
        if (editCopiedTextActivity == this) {
            editCopiedTextActivity = null;
        }
        super.onDestroy();
    }

    /**
     * Reports only whether the system has an active network. Reaching a server is not tested.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        return cm.getActiveNetworkInfo() != null;
    }

    /**
     * Mutes or unmutes the music stream. Calls are paired through flag: start mutes, and stop or
     * onDestroy while recording unmutes.
     */
    private void muteSound(boolean mute) {
        AudioManager amanager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        amanager.setStreamMute(AudioManager.STREAM_MUSIC, mute);
    }

    private void recordSpeech() {
        speech.startListening(recognizer_intent);
    }

    @Override
    public void onReadyForSpeech(Bundle bundle) {
        speak_txt.setText("Stop");
    }

    @Override
    public void onBeginningOfSpeech() {
        // Keeps the whole text as it was when the speaker began.
        currentText = main_edittext.getText().toString();
    }

    @Override
    public void onRmsChanged(float v) {
    }

    @Override
    public void onBufferReceived(byte[] bytes) {
    }

    @Override
    public void onEndOfSpeech() {
        // Keep listening while recording is switched on
        if (flag == 0) {
            speech.startListening(recognizer_intent);
        }
    }

    @Override
    public void onError(int i) {
        // Error code -1 is left alone. Any other error restarts listening while recording is on,
        // so a failed session does not end dictation.
        if(i == -1){
        }else {
            if (flag == 0) {
                speech.startListening(recognizer_intent);
            }
        }
    }

    /**
     * The final result is not inserted again, because partial results already wrote it. Resetting
     * speechstarted makes the next utterance recapture before and after around the cursor, which
     * was left just after the inserted words.
     */
    @Override
    public void onResults(Bundle bundle) {
        speechstarted	= false;
    }

    /**
     * Worked example: "Hello world" with the cursor at 5 gives before "Hello" and after " world".
     * A hypothesis "big" yields "Hello big  world" with the cursor at 9. The next hypothesis "big
     * red" rebuilds the text from the same pieces as "Hello big red  world" with the cursor at 13.
     */
    @Override
    public void onPartialResults(Bundle bundle) {
        // Read on every call but used only on the first partial result, since setText and
        // setSelection below move the cursor.
        int cursorLoc = main_edittext.getSelectionStart();
        if(!speechstarted){
            before = main_edittext.getText().toString().substring(0, cursorLoc);
            after = main_edittext.getText().toString().substring(cursorLoc);
        }

        speechstarted = true;
        // An empty prefix gets no leading space, so text dictated at the very start does not begin
        // with a space.
        if(before.equals("")){
            main_edittext.setText(before+bundle.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION).get(0)+" "+after);
        }else {
            main_edittext.setText(before+" "+bundle.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION).get(0)+" "+after);

        }
        String conBefore = (before.equals("") ? "" : before+" ")+bundle.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION).get(0);
        // Puts the cursor right after the inserted hypothesis, before the space that separates it
        // from after.
        main_edittext.setSelection(conBefore.length());
    }

    @Override
    public void onEvent(int i, Bundle bundle) {
    }
}
