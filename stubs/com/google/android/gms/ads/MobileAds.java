// Stand-in for the Google Mobile Ads SDK's MobileAds: keeps the request configuration; serves no ads.
package com.google.android.gms.ads;

public class MobileAds {
    private static RequestConfiguration requestConfiguration;

    public static void setRequestConfiguration(RequestConfiguration configuration) {
        requestConfiguration = configuration;
    }
}
