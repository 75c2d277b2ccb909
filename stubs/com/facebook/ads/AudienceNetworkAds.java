// Stand-in for Facebook Audience Network's AudienceNetworkAds: initialising does nothing, as no ad is ever served.
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {
    public static void initialize(Context context) {
    }
}
