/*
 * Holds app-wide ad settings and counters as public static fields with no logic of their own: the
 * counters start at zero, adFrequency at 1 and adsReady at false, and every id field keeps its
 * built-in string until other code assigns it.
 */
package world.viewhelper;

import com.google.android.gms.ads.InterstitialAd;

public class AdConfig {

    public static String appName="Video Editor";
    public static int loadCount;
    public static int clickCount;
    public static int errorCount;
    public static int adFrequency = 1;

    public static String admobAppId = "YOUR_ADMOB_APP_ID";

    public static String admobBannerId = "YOUR_ADMOB_BANNER_ID";
    public static String admobNativeId = "YOUR_ADMOB_NATIVE_ID";

    public static boolean adsReady=false;

    public static String testBannerId="ca-app-pub-3940256099942544/6300978111";
    public static String testInterstitialId="ca-app-pub-3940256099942544/1033173712";


    public static InterstitialAd admobInterstitialAd;
}
