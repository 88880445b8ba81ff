/*
 * Splash screen that first obtains both storage permissions and then runs startApp. Online,
 * startApp registers the device and leaves the next screen to AdsHelper. Offline, it applies the
 * saved settings and opens the start activity after two seconds. onCreate and
 * onRequestPermissionsResult reach startApp only once both permissions are granted.
 */
package world.viewhelper;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import lannerix.videoeditor.R;
import lannerix.videoeditor.VideoEditor_StartActivity;

@SuppressLint("NewApi")
public class VideoEditor_AutoSplashActivity extends Activity {
    /**
     * The order matters: onRequestPermissionsResult checks result indexes 0 and 1, which follow
     * this array.
     */
    public String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    NetworkChecker checker;

    /**
     * Online, registerDevice's reply or error picks the next screen through loadSettings or the
     * upgrade dialog. Offline, the same preference keys and defaults as loadSettings are applied
     * here.
     */
    void startApp() {
        if (checker.isConnected()) {
            AdsHelper.registerDevice(this, "");
            return;
        }
        SharedPreferences prefs = getSharedPreferences("MyPREFERENCES", Context.MODE_PRIVATE);
        AdsHelper.sharingText = prefs.getString("sharingText", "");
        AdsHelper.adsEnabled = prefs.getBoolean("adsStatus", true);
        AdsHelper.appEnabled = prefs.getBoolean("appStatus", true);
        AdsHelper.newAppLink = prefs.getString("newAppLink", "");
        boolean statusChange = prefs.getBoolean("changeAdsStatus", false);
        if (statusChange) {
            AdsHelper.bannerAdsId = prefs.getString("bannerAds", "");
            AdsHelper.fullAdsId = prefs.getString("fullAds", "");
            AdsHelper.nativeAdsId = prefs.getString("nativeAds", "");
            AdsHelper.accountIdAds = prefs.getString("accountIdAds", "");
        }

        if (!AdsHelper.appEnabled) {
            AdsHelper.showUpgradeDialog(this, AdsHelper.sharingText, AdsHelper.newAppLink);
        } else {
            // The wait runs on a background thread, so the splash stays drawn for two seconds
            // without blocking the main thread. CLEAR_TOP closes any screens above an existing
            // start activity in the task.
            Thread timer = new Thread() {
                public void run() {
                    try {
                        sleep(2000);
                        Intent i = new Intent(getApplicationContext(), VideoEditor_StartActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        finish();
                        startActivity(i);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            timer.start();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.videoeditor_activity_splash);
        checker = new NetworkChecker(getApplicationContext());
        // Runtime permission checks apply only above API 22. Older versions grant permissions at
        // install, so startApp runs at once.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                    checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(permissions, 1);
                return;
            } else {
                startApp();
            }
        } else {
            startApp();
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, String[] permissions, int[] grantResults) {
        // Both entries must be granted. A partial grant or a result array shorter than two falls
        // to the retry below.
        if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
            startApp();
        } else {
            Toast.makeText(getApplicationContext(), "Please Give Permission", Toast.LENGTH_SHORT).show();
            // The Handler is made on the main thread, where this callback runs, so the delayed
            // retry also runs there.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // This asks again for both permissions in the field every 2 seconds until both
                    // are granted, as the result's array is empty after a dismissed prompt.
                    requestPermissions(VideoEditor_AutoSplashActivity.this.permissions, requestCode);
                }
            }, 2000);

        }
    }
}
