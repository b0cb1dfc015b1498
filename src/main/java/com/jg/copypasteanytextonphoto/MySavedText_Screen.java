/*
 * Lists saved copied texts from CopiedDataBaseAdapter and lets each be edited in
 * EditCopiedText_Screen or deleted. getList reads every row into LanguageList.textlist and, in
 * parallel, the row ids into datalist, so a list position maps to a row id. It runs in onCreate,
 * onRestart and onResume, which picks up changes made in the editor. Editing sets the static
 * frommycopied before launching the editor, which then updates that row instead of inserting one.
 * Deleting removes the row and restarts this activity to redraw the list.
 */
package com.jg.copypasteanytextonphoto;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.jg.copypasteanytextonphoto.CopiedTextDatabase.CopiedDataBaseAdapter;
import com.jg.copypasteanytextonphoto.CopiedTextDatabase.LanguageList;
import com.jg.copypasteanytextonphoto.CopiedTextDatabase.TextGetSetValue;

import java.util.ArrayList;

public class MySavedText_Screen extends AppCompatActivity {

    /**
     * Set to true by the edit icon just before EditCopiedText_Screen is launched. That screen
     * reads it to choose between updating and inserting, and resets it on save and on back.
     */
    public static Boolean frommycopied = false;

    ListView speechlist;
    TextView txt_no_option;
    /**
     * Database row ids as strings, rebuilt in cursor order by gethistorylist, so index i is row i.
     */
    ArrayList<String> datalist;
    /**
     * sqldata stays open for deletes and belongs to the current ListAdapter. dataadapter is opened
     * and closed around each list read.
     */
    CopiedDataBaseAdapter sqldata;
    CopiedDataBaseAdapter dataadapter;

    private FrameLayout adContainerView;
    private AdView adView;
    ImageView btn_back;

    public MySavedText_Screen() {
        this.datalist = new ArrayList<>();
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        return super.onCreateView(parent, name, context, attrs);
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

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

        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
                this, adWidth);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_saved_text_screen);

        adContainerView = findViewById(R.id.ad_view_container);
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.banner));
        adContainerView.addView(adView);
        loadBanner();

        this.txt_no_option = findViewById(R.id.txt_no_option);
        this.dataadapter = new CopiedDataBaseAdapter(MySavedText_Screen.this);

        // Any exception from getList is caught and ignored, so the screen still opens if the read
        // fails.
        try {
            getList();
        } catch (Exception e) {

        }

        btn_back = findViewById(R.id.btn_back);
        btn_back.setOnClickListener(v -> {
            onBackPressed();
        });
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        try {
            getList();
        } catch (Exception e) {

        }
    }

    @Override
    protected void onResume() {
        // Rebuilds the list each time the screen returns to the foreground, so text updated in the
        // editor shows on return.
        super.onResume();
        try {
            getList();
        } catch (Exception e) {

        }
    }

    private void getList() {
        this.speechlist = findViewById(R.id.list);
        // The static list is replaced by a fresh read, and the adapter below holds that same list.
        LanguageList.textlist = new ArrayList<>();
        LanguageList.textlist.clear();
        LanguageList.textlist = gethistorylist();
        // Each call builds a new ListAdapter, whose constructor swaps the open delete connection.
        this.speechlist.setAdapter(new ListAdapter(this, LanguageList.textlist));
    }

    /**
     * Walks the cursor in the order Speechlist returns rows and trims each column. The shown text
     * is strlang2. For example, rows with _id 3 and 7 give datalist ["3", "7"], so tapping
     * position 1 targets row 7.
     */
    private ArrayList<TextGetSetValue> gethistorylist() {
        ArrayList<TextGetSetValue> voicelist = new ArrayList<>();
        datalist.clear();
        this.dataadapter.openToRead();
        Cursor cursor = this.dataadapter.Speechlist();
        cursor.moveToFirst();
        // With no rows the empty-state text is shown and both lists stay empty.
        if (cursor.getCount() > 0) {
            this.txt_no_option.setVisibility(View.GONE);
            for (int i = 0; i < cursor.getCount(); i++) {
                TextGetSetValue item = new TextGetSetValue();
                String id = cursor.getString(cursor.getColumnIndex("_id")).trim();
                String strlang1 = cursor.getString(cursor.getColumnIndex("strlang1")).trim();
                String strlang2 = cursor.getString(cursor.getColumnIndex("strlang2")).trim();
                String taglang1 = cursor.getString(cursor.getColumnIndex("taglang1")).trim();
                String taglang2 = cursor.getString(cursor.getColumnIndex("taglang2")).trim();
                String fav = cursor.getString(cursor.getColumnIndex("fav")).trim();
                item.setID(id);
                item.setStrLang1(strlang1);
                item.setStrLang2(strlang2);
                item.setTagLang1(taglang1);
                item.setTagLang2(taglang2);
                item.setFav(fav);
                voicelist.add(item);
                datalist.add(id);
                cursor.moveToNext();
            }
        } else {
            this.txt_no_option.setVisibility(View.VISIBLE);
        }
        cursor.close();
        // The read connection is closed after each load; deletes use the adapter's own connection
        // instead.
        this.dataadapter.close();

        return voicelist;
    }

    @Override
    public void onBackPressed() {

        // Only finishes, returning to whichever screen started this one.
        finish();


    }

    public class ListAdapter extends BaseAdapter {
        private Context context;
        private ArrayList<TextGetSetValue> voicelist;

        public ListAdapter(Context context, ArrayList<TextGetSetValue> voicelist) {
            this.context = context;
            this.voicelist = voicelist;
            // Each adapter opens its own readable connection, which the delete action uses. The
            // previous adapter's connection is closed first.
            if (MySavedText_Screen.this.sqldata != null) {
                MySavedText_Screen.this.sqldata.close();
            }
            MySavedText_Screen.this.sqldata = new CopiedDataBaseAdapter(context);
            MySavedText_Screen.this.sqldata.openToRead();
        }

        public int getCount() {
            return this.voicelist.size();
        }

        public Object getItem(int pos) {
            return null;
        }

        public long getItemId(int pos) {
            return 0;
        }

        public View getView(final int i, View convertView, ViewGroup parent) {

            View view = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.speech_text_item, null);
            TextView speech = view.findViewById(R.id.tv_speech);
            ImageView edit_img = view.findViewById(R.id.edit_icon);
            edit_img.setOnClickListener(v -> {
                frommycopied = true;
                String text = voicelist.get(i).getStrLang2();
                // position carries the database row id parsed from datalist, not the list index.
                // The editor passes it to update_ID.
                startActivity(new Intent(MySavedText_Screen.this, EditCopiedText_Screen.class).putExtra("selectedtext", text).putExtra("position", Integer.parseInt(datalist.get(i))));

            });
            view.findViewById(R.id.delete_icon).setOnClickListener(v -> {

                // The positive button is labelled No and does nothing. The negative button,
                // labelled yes, performs the delete.
                new AlertDialog.Builder(MySavedText_Screen.this).setMessage("Do you want delete this copied text?").setPositiveButton("No", (dialog, which) -> {

                }).setNegativeButton("yes", (dialog, which) -> {
                    // Deletes by row id through the connection opened in the adapter constructor.
                    sqldata.delete_ID(Integer.parseInt(datalist.get(i)));
                    // Restart the screen without animation to show the updated list
                    finish();
                    overridePendingTransition(0, 0);
                    startActivity(getIntent());
                    overridePendingTransition(0, 0);

                }).show();
            });

            speech.setText(this.voicelist.get(i).getStrLang2());
            return view;
        }
    }
}
