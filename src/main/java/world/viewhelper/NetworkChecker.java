package world.viewhelper;

import android.content.Context;

/**
 * Tells the splash whether to register online or start from the cached settings.
 */
public class NetworkChecker {
    private Context context;

    public NetworkChecker(Context context) {
        this.context = context;
    }

    public boolean isConnected() {
        return AdsHelper.isNetworkAvailable(context);
    }
}
