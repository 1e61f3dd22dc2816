// Stand-in for Google Mobile Ads (com.google.android.gms.ads), compiled into the app: only the
// calls MainActivity makes. Nothing is fetched from or shown by any ad service.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
    }
}
