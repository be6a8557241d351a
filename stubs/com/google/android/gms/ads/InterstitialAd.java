// Stand-in for Google Mobile Ads' interstitial: with no ad server, a request stays loading.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    private AdRequest request;

    public InterstitialAd(Context context) {
    }

    public void setAdListener(AdListener listener) {
    }

    public void loadAd(AdRequest request) {
        this.request = request;
    }

    public boolean isLoading() {
        return request != null;
    }

    public void show() {
    }
}
