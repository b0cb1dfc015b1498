/* Stand-in for the Google Mobile Ads SDK (not served here): no network, no real ads. */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/** A plain, empty view where a banner would show. */
public class AdView extends View {

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
    }

    public void loadAd(AdRequest adRequest) {
    }
}
