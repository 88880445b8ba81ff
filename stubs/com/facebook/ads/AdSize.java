/*
 * Stand-in for the Facebook Audience Network SDK, which no registry here serves: it shows no ad
 * and leads nowhere.
 */
package com.facebook.ads;

public enum AdSize {
    BANNER_HEIGHT_50(50), BANNER_HEIGHT_90(90);

    final int heightDp;

    AdSize(int heightDp) {
        this.heightDp = heightDp;
    }
}
