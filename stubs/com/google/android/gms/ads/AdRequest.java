// Stand-in for the Google Mobile Ads SDK's AdRequest and its Builder: an empty request; no ad is ever served for it.
package com.google.android.gms.ads;

public class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
