/* Stand-in for the Google Mobile Ads SDK (not served here): no network, no real ads. */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/** A plain, empty view as large as the banner that would show in it. */
public class AdView extends View {
    private AdSize adSize;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(adSize == null ? 0 : Math.round(adSize.width * density), adSize == null ? 0 : Math.round(adSize.height * density));
    }

    public void loadAd(AdRequest adRequest) {
    }
}
