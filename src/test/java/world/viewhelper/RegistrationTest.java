/*
 * Robolectric tests run the splash screen's registration against a local AppServer that answers
 * from a JSON settings file. They check what the app applies to AdsHelper's static fields, what it
 * caches in the MyPREFERENCES shared preferences, and which screen follows. setUp resets those
 * static fields and grants storage permissions. serve writes the settings, starts the server and
 * points AdsHelper.registerUrl at it. launchAndAwait then builds the splash and idles the main
 * looper until a condition holds or 20 seconds pass, and tearDown stops any server a test started.
 */
package world.viewhelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import appserver.AppServer;
import lannerix.videoeditor.R;
import lannerix.videoeditor.VideoEditor_StartActivity;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private AppServer server;
    private Activity splash;

    @Before
    public void setUp() {
        // AdsHelper is static, so each field the tests check is first given a value that differs
        // from the reply. Any change seen afterwards must then come from registration.
        AdsHelper.sharingText = "";
        AdsHelper.adsEnabled = true;
        AdsHelper.appEnabled = true;
        AdsHelper.accountLink = "";
        AdsHelper.bannerAdsId = "banner";
        AdsHelper.appList.clear();
        AdsHelper.specialAppList.clear();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
    }

    @After
    public void tearDown() {
        if (server != null)
            server.stop();
    }

    private void serve(boolean appStatus) throws Exception {
        // The title carries an HTML entity, which the start screen must show decoded as Clip & Go.
        JSONObject app = new JSONObject().put("code", 7).put("title", "Clip &amp; Go")
                .put("packagename", "example.clip").put("imgpath", "icons/none.png").put("buttoncolor", "#000000");
        JSONObject settings = new JSONObject().put("sharingText", "Try this editor")
                .put("changeAdsStatus", true).put("adsStatus", false).put("status", appStatus)
                .put("newApplink", "example.newer").put("adsBanner", "b-1").put("adsFull", "f-1")
                .put("adsNative", "n-1").put("adsAccountId", "acc-1").put("accountLink", "https://dev.example/acc")
                .put("applist", new JSONArray()).put("specialapplist", new JSONArray().put(app));
        File file = tmp.newFile("settings.json");
        // The settings are keyed by the application code the app registers with, 36 here.
        Files.write(file.toPath(), new JSONObject().put("36", settings).toString().getBytes(StandardCharsets.UTF_8));
        server = new AppServer(file);
        // Port 0 lets the system choose a free port. The path's leading slash is cut off before it
        // is joined to the server address.
        server.start(0);
        AdsHelper.registerUrl = server.address() + AppServer.REGISTER_PATH.substring(1);
    }

    private void launchAndAwait(BooleanSupplier done) throws InterruptedException {
        splash = Robolectric.buildActivity(VideoEditor_AutoSplashActivity.class).setup().get();
        // Sleeping gives the registration request time to run, and idling delivers its posted
        // result on the main thread. The loop stops once the condition holds or after 20 seconds,
        // and the caller then checks again.
        for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private Intent startScreen() {
        // peek leaves the intent in place, so startScreen can be called repeatedly while polling
        // and once more afterwards.
        Intent next = shadowOf(splash).peekNextStartedActivity();
        return next != null && next.getComponent().getClassName().equals(VideoEditor_StartActivity.class.getName()) ? next : null;
    }

    private SharedPreferences cache() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("MyPREFERENCES", Context.MODE_PRIVATE);
    }

    @Test
    public void registrationAppliesAndCachesReplyThenOpensStart() throws Exception {
        serve(true);
        launchAndAwait(() -> startScreen() != null);
        Intent next = startScreen();
        assertTrue("start screen not opened", next != null);
        // The server records each registration's fields; the first registration must carry the
        // app's code.
        assertEquals("36", server.registrations.get(0).get("applicationCode"));
        assertEquals("Try this editor", AdsHelper.sharingText);
        assertFalse(AdsHelper.adsEnabled);
        assertEquals("b-1", AdsHelper.bannerAdsId);
        assertEquals("https://dev.example/acc", AdsHelper.accountLink);
        SharedPreferences cache = cache();
        assertEquals("Try this editor", cache.getString("sharingText", null));
        assertFalse(cache.getBoolean("adsStatus", true));
        assertEquals("b-1", cache.getString("bannerAds", null));
        assertEquals("https://dev.example/acc", cache.getString("accountLink", null));

        // The start screen, built from the splash's intent, must show the reply's one special app.
        Activity start = Robolectric.buildActivity(VideoEditor_StartActivity.class, next).setup().get();
        GridView grid = start.findViewById(R.id.grid_view);
        assertEquals(1, grid.getAdapter().getCount());
        TextView title = grid.getAdapter().getView(0, null, grid).findViewById(R.id.txt_title);
        assertEquals("Clip & Go", title.getText().toString());
    }

    @Test
    public void appStatusOffShowsUpgradeDialog() throws Exception {
        serve(false);
        // When status is false, the splash shows a dialog instead of opening the start screen.
        launchAndAwait(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("no upgrade dialog", dialog != null && dialog.isShowing());
        // The dialog shows the reply's sharing text.
        assertEquals("Try this editor", ((TextView) dialog.findViewById(R.id.txt_info)).getText().toString());
        assertFalse(AdsHelper.appEnabled);
        assertFalse(cache().getBoolean("appStatus", true));
        assertNull(shadowOf(splash).peekNextStartedActivity());
    }

    @Test
    public void unreachableServerFallsBackToCache() throws Exception {
        int closedPort;
        // Binding a socket and then closing it gives a port that was free and now has no listener,
        // so the connection is refused.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            closedPort = socket.getLocalPort();
        }
        AdsHelper.registerUrl = "http://127.0.0.1:" + closedPort + AppServer.REGISTER_PATH;
        // Cached values from an earlier reply are written first with commit, which saves them at
        // once. With the server down, the splash must load these values and still open the start
        // screen.
        cache().edit().putString("sharingText", "Cached text").putBoolean("adsStatus", false)
                .putBoolean("changeAdsStatus", true).putString("bannerAds", "cached-banner").commit();
        launchAndAwait(() -> startScreen() != null);
        assertTrue("start screen not opened", startScreen() != null);
        assertEquals("Cached text", AdsHelper.sharingText);
        assertFalse(AdsHelper.adsEnabled);
        assertEquals("cached-banner", AdsHelper.bannerAdsId);
    }
}
