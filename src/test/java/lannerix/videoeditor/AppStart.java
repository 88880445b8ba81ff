/*
 * Drives a cold start under Robolectric: a stub server answers registration, the launcher activity
 * is built, storage permissions are granted, and the first screen the splash opens is built, its
 * grid titles printed and its window saved as a PNG. The server is stopped in finally even when an
 * assertion fails.
 */
package lannerix.videoeditor;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import appserver.AppServer;
import world.viewhelper.AdsHelper;

/**
 * Starts the app as its launcher does, with the app's server replaced by stubs/appserver:
 * mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        AppServer server = new AppServer(new File(AppServer.DEFAULT_SETTINGS));
        server.start(0);
        // Set before any activity is built, so the splash's registration reaches the stub server.
        AdsHelper.registerUrl = server.address() + AppServer.REGISTER_PATH.substring(1);
        try {
            Application app = RuntimeEnvironment.getApplication();
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(app.getPackageName());
            // Resolves the manifest's launcher activity the way a home screen would, then names it
            // explicitly so Robolectric can build it.
            ResolveInfo launcher = app.getPackageManager().resolveActivity(launch, 0);
            assertNotNull("no launcher activity in the manifest", launcher);
            launch.setClassName(app, launcher.activityInfo.name);
            Activity splash = Robolectric.buildActivity(activityClass(launch), launch).setup().get();
            System.out.println("Launched " + launcher.activityInfo.name);

            String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            // Granting through the shadow makes later permission checks pass; the callback is then
            // invoked as if the user had accepted the prompt.
            shadowOf(app).grantPermissions(storage);
            splash.onRequestPermissionsResult(1, storage,
                    new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

            Intent next = null;
            // Polls every 50 ms for up to 20 seconds; a started intent without a component is not
            // the next screen, so polling continues past it.
            for (long end = System.currentTimeMillis() + 20000; (next == null || next.getComponent() == null)
                    && System.currentTimeMillis() < end; ) {
                idle(50);
                next = shadowOf(splash).getNextStartedActivity(); // the permission prompt comes first
            }
            assertNotNull("the splash opened no screen", next);
            Activity screen = Robolectric.buildActivity(activityClass(next), next).setup().get();
            // Forty idles of 50 ms give about two seconds of both real and looper time.
            for (int i = 0; i < 40; i++)
                idle(50); // Picasso fetches the grid's icons from the server
            System.out.println("Showing " + screen.getClass().getName());

            ListAdapter grid = ((GridView) screen.findViewById(R.id.grid_view)).getAdapter();
            // Each cell is inflated fresh from the adapter, without a parent, just to read its
            // title.
            for (int i = 0; i < grid.getCount(); i++) {
                View cell = grid.getView(i, null, null);
                System.out.println("Grid: " + ((TextView) cell.findViewById(R.id.txt_title)).getText());
            }

            View decor = screen.getWindow().getDecorView();
            // The decor view is drawn into a bitmap of its laid-out size; native graphics mode
            // makes the drawing produce real pixels.
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            File png = new File("target/app-start.png");
            try (OutputStream os = new FileOutputStream(png)) {
                assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, os));
            }
            System.out.println("Saved " + png.getAbsolutePath());
        } finally {
            server.stop();
        }
    }

    private static Class<? extends Activity> activityClass(Intent intent) throws ClassNotFoundException {
        // Turns the intent's component into a class; asSubclass throws ClassCastException when it
        // is not an Activity.
        return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
    }

    private static void idle(long ms) throws InterruptedException {
        // The real sleep lets background threads work, and idleFor then runs the main looper's
        // tasks due within that time.
        Thread.sleep(ms);
        // idleFor also moves the clock on, which Picasso's dispatcher waits for
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
