/*
 * Robolectric tests of the splash screen's start, run with no active network. The first test
 * drives the storage permission flow. A denied or dismissed answer shows a toast and asks again
 * only after a delay, and a granted one copies cached preference values into AdsHelper's statics
 * before the start screen is launched. The second test stores appStatus false and checks the
 * upgrade dialog and its button's fallbacks: the market link first, then the web page, then a
 * toast.
 */
package world.viewhelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import lannerix.videoeditor.R;
import lannerix.videoeditor.VideoEditor_StartActivity;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    /**
     * The order matters: the re-request check compares these with the requested permissions as
     * lists.
     */
    private static final String[] STORAGE = {"android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"};
    private Application app;

    @Before
    public void offline() {
        app = RuntimeEnvironment.getApplication();
        // With no active network info the app sees no connection, so the assertions expect values
        // taken from MyPREFERENCES.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Static fields can outlive one test, so each test starts from the same value.
        AdsHelper.appEnabled = true;
    }

    @Test
    public void deniedPermissionsAreAskedAgainThenGrantedStartsFromCache() throws Exception {
        // setup() runs create, start and resume, during which the activity asks for permissions
        // with request code 1.
        VideoEditor_AutoSplashActivity splash = Robolectric.buildActivity(VideoEditor_AutoSplashActivity.class).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        assertEquals(1, asked.requestCode);

        // Calling the callback directly leaves the shadow's real permission state ungranted.
        splash.onRequestPermissionsResult(1, STORAGE, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals("Please Give Permission", ShadowToast.getTextOfLatestToast());
        // The request is still the old one, so the new one is not immediate; idling 2 seconds of
        // looper time lets the delayed request run.
        assertSame(asked, shadowOf(splash).getLastRequestedPermission());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNotSame(asked, shadowOf(splash).getLastRequestedPermission());

        // a dismissed prompt gives empty arrays; both are still asked again
        splash.onRequestPermissionsResult(1, new String[0], new int[0]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(Arrays.asList(STORAGE), Arrays.asList(shadowOf(splash).getLastRequestedPermission().requestedPermissions));

        // commit() writes synchronously, so the values are stored before the granted result reads
        // them.
        app.getSharedPreferences("MyPREFERENCES", Context.MODE_PRIVATE).edit()
                .putString("sharingText", "cached text").putBoolean("adsStatus", false).commit();
        // Granted first, so any check of the real permission state agrees with the results passed
        // below.
        shadowOf(app).grantPermissions(STORAGE);
        splash.onRequestPermissionsResult(1, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals("cached text", AdsHelper.sharingText);
        assertEquals(false, AdsHelper.adsEnabled);
        Intent next = null;
        // This waits in real time, not looper time, for up to 60 × 100 ms = 6 s, and skips started
        // intents that have no component.
        for (int i = 0; i < 60 && (next == null || next.getComponent() == null); i++) {
            Thread.sleep(100);
            next = shadowOf(splash).getNextStartedActivity(); // the permission prompts come first
        }
        assertEquals(VideoEditor_StartActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void appTurnedOffShowsUpgradeDialogWhoseButtonOpensTheStore() {
        app.getSharedPreferences("MyPREFERENCES", Context.MODE_PRIVATE).edit()
                .putBoolean("appStatus", false).putString("sharingText", "Please upgrade")
                .putString("newAppLink", "com.example.next").commit();
        shadowOf(app).grantPermissions(STORAGE);
        VideoEditor_AutoSplashActivity splash = Robolectric.buildActivity(VideoEditor_AutoSplashActivity.class).setup().get();
        // This is the dialog shown during setup(), since no other dialog has been opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Please upgrade", ((TextView) dialog.findViewById(R.id.txt_info)).getText().toString());

        // with a store app the market page opens
        dialog.findViewById(R.id.btn_upgrade).performClick();
        // Without activity checks Robolectric records any started intent, so the market link
        // counts as opened.
        assertEquals("market://details?id=com.example.next", shadowOf(splash).getNextStartedActivity().getDataString());

        // without one the web page opens, and without a browser a toast tells so
        shadowOf(app).checkActivities(true);
        String web = "https://play.google.com/store/apps/details?id=com.example.next";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        dialog.findViewById(R.id.btn_upgrade).performClick();
        assertEquals(web, shadowOf(splash).getNextStartedActivity().getDataString());

        // With the browser removed both links fail; nothing is started and a toast is shown
        // instead.
        shadowOf(app.getPackageManager()).removeResolveInfosForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), "com.example.browser");
        dialog.findViewById(R.id.btn_upgrade).performClick();
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertEquals("Could not open Android market, please install the market app.", ShadowToast.getTextOfLatestToast());
    }
}
