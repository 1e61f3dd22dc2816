// Stand-in for Google Mobile Ads (com.google.android.gms.ads), compiled into the app: only the
// calls MainActivity makes. Nothing is fetched from or shown by any ad service.
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
