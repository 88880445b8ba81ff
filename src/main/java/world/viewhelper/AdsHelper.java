/*
 * Ad and remote-settings helper whose state is all static. registerDevice posts the device id to
 * registerUrl, fills the app lists from the JSON reply and saves flags and ad ids to the
 * MyPREFERENCES preferences. It then shows the upgrade dialog or calls loadSettings, which reloads
 * those statics from preferences and opens the start activity. showBanner and showInterstitial
 * read adsEnabled and the current ad ids, so the settings applied there decide which placements
 * later ads use. On a failed request, loadSettings falls back to the values saved by an earlier
 * reply, or to the built-in defaults.
 */
package world.viewhelper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import lannerix.videoeditor.R;
import lannerix.videoeditor.VideoEditor_StartActivity;

public final class AdsHelper {

    public static String sharingText = "";
    /**
     * Both ad methods check this first. It comes from the reply's adsStatus or the saved copy, and
     * is true when nothing was saved.
     */
    public static boolean adsEnabled = true;
    /**
     * registerDevice only ever sets this to false. loadSettings reads it back from preferences,
     * where a missing key means true.
     */
    public static boolean appEnabled = true;
    public static String newAppLink = "";
    public static String accountLink = "";
    public static String accountIdAds = "";

    /**
     * Replaced by the reply's adsBanner when changeAdsStatus is true, and by the saved copy in
     * loadSettings when the saved flag is true. A true flag with no saved id leaves an empty
     * string.
     */
    public static String bannerAdsId="YOUR_FB_BANNER_PLACEMENT_ID";
    public static String fullAdsId= "YOUR_FB_INTERSTITIAL_PLACEMENT_ID";
    public static String nativeAdsId="";

    static String spareText = "";
    static String spareLink = "";
    static String deviceId="";
    static String spareCode="";
    public static boolean testMode = false;
    public static String registerUrl = "https://api.example/previous/admin/json-register-user.php";
    public static AdView bannerAdView;
    public static InterstitialAd interstitialAd;
    /**
     * registerDevice appends to these lists without clearing them, so a second call adds the same
     * entries again.
     */
    public static List<AppItem> appList;
    public static List<AppItem> specialAppList;
    public static List<AppItem> promoList;

    static AlertDialog alertDialog;

    static {
        appList = new ArrayList<>();
        specialAppList = new ArrayList<>();
        promoList = new ArrayList<>();
    }

    /**
     * Registers the fixed test device hash with the ads SDK only when testMode is set. Both ad
     * methods call it before each load.
     */
    public static void enableTestDevices() {
        if (testMode)
            AdSettings.addTestDevice("YOUR_TEST_DEVICE_HASH");
    }

    /**
     * Needs an Activity whose layout has a RelativeLayout with id adView. Any failure, such as a
     * context that is not an Activity or a missing container, is printed and the banner is
     * skipped.
     */
    public static void showBanner(Context myContext) {
        if (!adsEnabled)
            return;
        try {
            enableTestDevices();
            RelativeLayout adContainer = ((Activity) myContext).findViewById(R.id.adView);
            if (isNetworkAvailable(myContext)) {
                // The is_tablet resource picks the 90-high banner size instead of the 50-high one.
                boolean isTabletDevice = myContext.getResources().getBoolean(R.bool.is_tablet);
                bannerAdView = new com.facebook.ads.AdView(myContext, bannerAdsId,
                        isTabletDevice ? AdSize.BANNER_HEIGHT_90 : AdSize.BANNER_HEIGHT_50);

                // Each call builds a new AdView and overwrites bannerAdView, which then refers
                // only to the latest one.
                adContainer.addView(bannerAdView);
                bannerAdView.loadAd();
                adContainer.setVisibility(View.VISIBLE);
            } else {
                // Offline, the container is set to GONE, so it takes no space in the layout.
                adContainer.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the device id, fcmRegId and two fixed codes as form fields, and Volley delivers the
     * reply on the main thread. Both the error path and a successful reply end in loadSettings or
     * the upgrade dialog. loadSettings casts the context to Activity, so callers pass an Activity.
     */
    public static void registerDevice(final Context context, final String fcmRegId) {
        // The deviceId static must be set before the queue builds the request body, which reads it
        // in getParams().
        deviceId = getMacAddress(context);
        StringRequest postRequest = new StringRequest(Request.Method.POST,
                registerUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // MyPREFERENCES is the same file that loadSettings and the splash screen
                        // read these keys back from.
                        SharedPreferences sp = context.getSharedPreferences("MyPREFERENCES", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sp.edit();
                        try {
                            JSONObject jObj = new JSONObject(response);
                            // success gates only the settings below, since the two app lists are
                            // filled first either way. A missing applist or specialapplist key
                            // throws before any setting is read.
                            boolean success = jObj.getBoolean("success");

                            JSONArray jArr = jObj.getJSONArray("applist");
                            for (int i = 0; i < jArr.length(); i++) {
                                JSONObject obj = jArr.getJSONObject(i);
                                appList.add(parseAppItem(obj));
                            }
                            jArr = jObj.getJSONArray("specialapplist");
                            for (int i = 0; i < jArr.length(); i++) {
                                JSONObject obj = jArr.getJSONObject(i);
                                specialAppList.add(parseAppItem(obj));
                            }

                            if (success) {
                                // This local shadows the static. The static and the saved copy
                                // change only for a non-empty text, so an empty reply keeps the
                                // earlier sharing text.
                                String sharingText = jObj.getString("sharingText");
                                boolean changeAdsStatus = jObj.getBoolean("changeAdsStatus");
                                boolean adsStatus = jObj.getBoolean("adsStatus");
                                boolean appStatus = jObj.getBoolean("status");
                                String newAppLink = jObj.getString("newApplink");

                                // loadSettings later reads these same keys back, so once commit
                                // runs the statics it sets match this reply.
                                editor.putBoolean("adsStatus", adsStatus);
                                editor.putBoolean("appStatus", appStatus);
                                editor.putString("newAppLink", newAppLink);
                                editor.putBoolean("changeAdsStatus", changeAdsStatus);
                                if (!sharingText.isEmpty()) {
                                    editor.putString("sharingText", sharingText);
                                    AdsHelper.sharingText = sharingText;
                                }

                                // If any of the four keys is missing, the statics assigned before
                                // it keep their new values. No id reaches the editor, because all
                                // puts come after all reads, and the saved flag is turned off so
                                // an offline start keeps the built-in ids.
                                if (changeAdsStatus) {
                                    try {
                                        bannerAdsId = jObj.getString("adsBanner");
                                        fullAdsId = jObj.getString("adsFull");
                                        nativeAdsId = jObj.getString("adsNative");
                                        accountIdAds = jObj.getString("adsAccountId");

                                        editor.putString("bannerAds", bannerAdsId);
                                        editor.putString("fullAds", fullAdsId);
                                        editor.putString("nativeAds", nativeAdsId);
                                        editor.putString("accountIdAds", accountIdAds);
                                    } catch (Exception e) {
                                        Log.i("ads key ", "NOT FOUND-" + e.getStackTrace());
                                        editor.putBoolean("changeAdsStatus", false);
                                    }
                                }
                                // Read after the ad id block, so a missing accountLink throws into
                                // the outer handler. The flags and ids already in the editor are
                                // still saved by the finally commit, but no screen is started.
                                accountLink = jObj.getString("accountLink");
                                editor.putString("accountLink", accountLink);
                                AdsHelper.adsEnabled = adsStatus;
                                // Committed here so that loadSettings, called just below, reads
                                // the new values. The second commit in finally has nothing new to
                                // save on this path.
                                editor.commit();
                                // With appStatus false, the user stays on the current screen
                                // behind the upgrade dialog. With true, control goes to
                                // loadSettings, which also applies the saved ad ids.
                                if (!appStatus) {
                                    AdsHelper.appEnabled = appStatus;
                                    AdsHelper.newAppLink = newAppLink;
                                    AdsHelper.showUpgradeDialog(context, AdsHelper.sharingText, AdsHelper.newAppLink);
                                }
                                else
                                    loadSettings(context);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Any missing or mistyped key lands here, including one inside an app
                            // list item. Items added to the lists before it stay there.
                            Toast.makeText(context, "Database Problem!", Toast.LENGTH_LONG).show();
                        } finally {
                            editor.commit();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // On any network or server error, the saved settings decide what happens next, or
                // their defaults on a first run.
                Log.e("Error", "Register Error: " + error.getMessage());
                loadSettings(context);
            }
        }) {

            /**
             * Request parameters
             */
            @Override
            protected Map<String, String> getParams() {
                // Volley calls this when it builds the body, after deviceId was assigned above.
                // The account and application codes are fixed strings.
                Map<String, String> params = new HashMap<String, String>();
                params.put("fcmRegId", fcmRegId);
                params.put("accountCode", "2");
                params.put("applicationCode", "36");
                params.put("deviceId", deviceId);
                return params;
            }

        };

        // Adding request to request queue
        Volley.newRequestQueue(context).add(postRequest);

    }

    /**
     * Shows a dialog that an outside touch cannot dismiss, with message as its text and a button
     * that opens the store page for appId. Both callers pass newAppLink as appId, and it is
     * appended after id= as given.
     */
    public static void showUpgradeDialog(final Context context, String message, final String appId) {
        final Dialog exitDialog = new Dialog(context);
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View dialogView = li.inflate(R.layout.videoeditor_helper_popup, null, false);

        exitDialog.setCanceledOnTouchOutside(false);
        exitDialog.setContentView(dialogView);
        // A transparent window background lets the inflated layout's own shape show.
        exitDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView tv_info = dialogView.findViewById(R.id.txt_info);
        tv_info.setText(message);

        View btnUpgrade = dialogView.findViewById(R.id.btn_upgrade);
        btnUpgrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                // The market scheme needs a store app. If none handles it, the same intent is
                // retried with the web store URL, and the toast shows only when both fail.
                i.setData(Uri.parse("market://details?id=" + appId));
                if (!tryStartActivity(context, i)) {

                    i.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + appId));
                    if (!tryStartActivity(context, i)) {
                        Toast.makeText(context, "Could not open Android market, please install the market app.", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });


        exitDialog.show();
    }

    /**
     * Every field is required: a missing key or a non-numeric code throws JSONException, and
     * registerDevice catches it for the whole reply. Html.fromHtml turns the title into plain
     * text, so "A &amp; B" becomes "A & B".
     */
    private static final AppItem parseAppItem(JSONObject obj)
            throws JSONException {
        int code = obj.getInt("code");
        String title = Html.fromHtml(obj.getString("title")).toString();
        String packageName = obj.getString("packagename");
        String imgpath = obj.getString("imgpath");
        String buttonColor = obj.getString("buttoncolor");

        return new AppItem(code, title, packageName, imgpath, buttonColor);
    }


    /**
     * Loads a full-screen ad and shows it as soon as it loads. Nothing happens when ads are off or
     * the device is offline, and exceptions are printed.
     */
    public static void showInterstitial(final Context context) {
        if (!adsEnabled)
            return;
        try {
            enableTestDevices();
            if (isNetworkAvailable(context)) {
                // Each call makes the ad anew for this screen with the current fullAdsId, so no
                // earlier screen is kept alive through it.
                if (interstitialAd != null)
                    interstitialAd.destroy();
                interstitialAd = new InterstitialAd(context, fullAdsId);

                // Set listeners for the Interstitial Ad
                InterstitialAdListener listener = new InterstitialAdListener() {
                    @Override
                    public void onInterstitialDisplayed(Ad ad) {
                        // Interstitial displayed callback
                    }

                    @Override
                    public void onInterstitialDismissed(Ad ad) {
                        // Interstitial dismissed callback
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        // Ad error callback
                        try {
                            alertDialog.dismiss();
                        } catch (Exception e) {
                        }
                    }

                    // Only the ad made by the latest call is shown. A load callback from an ad
                    // that a newer call replaced fails the identity check and does nothing.
                    @Override
                    public void onAdLoaded(Ad ad) {
                        // Interstitial ad is loaded and ready to be displayed
                        if (ad == interstitialAd) {
                            interstitialAd.show();
                            try {
                                alertDialog.dismiss();
                            } catch (Exception e) {
                            }
                        }
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        // Ad clicked callback
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                        // Ad impression logged callback

                    }
                };
                interstitialAd.setAdListener(listener);

                interstitialAd.loadAd();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false only when no app handles the intent. Other exceptions from startActivity reach
     * the caller.
     */
    private static boolean tryStartActivity(Context context, Intent i) {
        try {
            context.startActivity(i);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    /**
     * True when an active network exists and is connected or connecting. getActiveNetworkInfo is
     * called twice, so each call reads the state afresh.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnectedOrConnecting();
    }

    /**
     * Looks only at the interface named wlan0, in any letter case. With no such interface the
     * previous deviceId is returned. A wlan0 with no hardware address returns the fixed string
     * "123" without storing it.
     */
    public static String getMacAddress(Context context) {
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                if (!nif.getName().equalsIgnoreCase("wlan0")) continue;

                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null) {
                    return "123";
                }

                StringBuilder macAddress = new StringBuilder();
                for (byte b : macBytes) {
                    // Two digits and a separator a byte: bytes 0x0A and 0x1B give "0a:1b:", which
                    // becomes "0a:1b" once the last separator is removed below.
                    macAddress.append(String.format("%02x:", b & 0xFF));
                }

                // Guards an empty address array, where there is no trailing separator to drop.
                if (macAddress.length() > 0) {
                    macAddress.deleteCharAt(macAddress.length() - 1);
                }
                // Stored in the static as well as returned, so a later call that finds no wlan0
                // returns this value again.
                deviceId = macAddress.toString();

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return deviceId;
    }

    /**
     * Applies the saved settings and moves on. The context must be an Activity, since it is cast
     * and then finished. On a first run the defaults give ads on, app on and empty texts.
     */
    static void loadSettings(Context context) {
        Activity activity = (Activity) context;
        SharedPreferences prefs = activity.getSharedPreferences("MyPREFERENCES", Context.MODE_PRIVATE);
        sharingText = prefs.getString("sharingText", "");
        adsEnabled = prefs.getBoolean("adsStatus", true);
        appEnabled = prefs.getBoolean("appStatus", true);
        newAppLink = prefs.getString("newAppLink", "");
        boolean statusChange = prefs.getBoolean("changeAdsStatus", false);
        // Saved ids replace the statics only when the flag was saved as true. A true flag with a
        // missing id key gives an empty id.
        if (statusChange) {
            bannerAdsId = prefs.getString("bannerAds", "");
            fullAdsId = prefs.getString("fullAds", "");
            nativeAdsId = prefs.getString("nativeAds", "");
            accountIdAds = prefs.getString("accountIdAds", "");
        }

        // With the app disabled, the user stays on this screen behind the upgrade dialog.
        // Otherwise the start activity opens and this one finishes.
        if (!appEnabled) {
            showUpgradeDialog(activity, sharingText, newAppLink);
        } else {
            Intent i = new Intent(activity, VideoEditor_StartActivity.class);
            activity.startActivity(i);
            activity.finish();
        }
    }
}
