// Stand-in for Facebook Audience Network's Ad: the ad that listener events name.
package com.facebook.ads;

public interface Ad {
    void destroy();
}
