/*
 * Stand-in for the Facebook Audience Network SDK, which no registry here serves: it shows no ad
 * and leads nowhere.
 */
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View implements Ad {
    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    public void loadAd() {
    }

    public void destroy() {
    }
}
