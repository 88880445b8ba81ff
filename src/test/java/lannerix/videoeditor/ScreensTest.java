/*
 * Robolectric tests check the start screen's buttons and app grid, the tool picker with its
 * banner, and the share screen for a finished video. Each check clicks a view and reads the intent
 * the activity started from its shadow. clickAndGetStarted reduces that intent to the target class
 * name, or to its URI form when it names no component. Static AdsHelper fields are set before an
 * activity is built so that the screen sees them, and they carry over between tests unless a test
 * resets them.
 */
package lannerix.videoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import world.viewhelper.AdsHelper;
import world.viewhelper.AppItem;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * An intent without a component is implicit, for example a view intent. Its toUri(0) form
     * still lets the caller compare it as a string.
     */
    private static String clickAndGetStarted(Activity activity, int id) {
        activity.findViewById(id).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        return started.getComponent() != null ? started.getComponent().getClassName() : started.toUri(0);
    }

    @Test
    public void startScreenOpensEachPartAndListsTheAppGrid() {
        // The grid is filled from this static list when the start screen is built, so the single
        // entry is added first.
        AdsHelper.specialAppList.clear();
        AdsHelper.specialAppList.add(new AppItem(1, "Photo Lab", "com.example.photolab", "http://127.0.0.1:9/p.png", "#ff0000"));
        VideoEditor_StartActivity start = Robolectric.buildActivity(VideoEditor_StartActivity.class).setup().get();

        assertEquals(VideoEditor_VideoSelectActivity.class.getName(), clickAndGetStarted(start, R.id.video));
        assertEquals(VideoEditor_SelectCreationActivity.class.getName(), clickAndGetStarted(start, R.id.videocreation));

        // Share app wraps a send intent in a chooser. The subject and the store link are on the
        // inner intent, not on the chooser.
        start.findViewById(R.id.shareapp).performClick();
        Intent chooser = shadowOf(start).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Video Editor", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("https://play.google.com/store/apps/details?id="));

        start.findViewById(R.id.img_privacy).performClick();
        assertEquals("https://files.example/privacy-policy.txt", shadowOf(start).getNextStartedActivity().getDataString());

        // The grid is measured and laid out at a fixed size so it creates its cells.
        GridView grid = (GridView) start.findViewById(R.id.grid_view);
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 800);
        View cell = grid.getChildAt(0);
        assertEquals("Photo Lab", ((TextView) cell.findViewById(R.id.txt_title)).getText().toString());
        // Clicking a cell opens the market URI built from that entry's package name.
        cell.performClick();
        assertEquals(Uri.parse("market://details?id=com.example.photolab"), shadowOf(start).getNextStartedActivity().getData());
    }

    @Test
    public void toolPickerMakesTheFolderOpensEachToolAndShowsTheBanner() {
        // Ads are switched on before building, so the picker adds its banner.
        AdsHelper.adsEnabled = true;
        VideoEditor_VideoSelectActivity picker = Robolectric.buildActivity(VideoEditor_VideoSelectActivity.class).setup().get();
        // Building the tool picker on its own creates the VideoMaker folder.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "VideoMaker").isDirectory());

        RelativeLayout adView = (RelativeLayout) picker.findViewById(R.id.adView);
        assertEquals(View.VISIBLE, adView.getVisibility());
        assertTrue(adView.getChildAt(0) instanceof com.facebook.ads.AdView);
        // On a phone-width screen the banner is 50 dp tall.
        assertEquals(50, bannerHeightDp(picker));

        int[] buttons = {R.id.compress_video, R.id.cut_video, R.id.add_fade, R.id.increase_speed, R.id.decrease_speed, R.id.reverse_video};
        Class<?>[] tools = {VideoEditor_CompressActivity.class, VideoEditor_CutVideoActivity.class, VideoEditor_AddFadeActivity.class,
                VideoEditor_IncreaseVideospeActivity.class, VideoEditor_DecreaseVideospeActivity.class, VideoEditor_ReverseVideoActivity.class};
        // Buttons and tool classes are paired by index, and each click must start that tool.
        for (int i = 0; i < buttons.length; i++) {
            assertEquals(tools[i].getName(), clickAndGetStarted(picker, buttons[i]));
        }
    }

    /**
     * The banner is measured without bounds so it reports its own height, which is then turned
     * from pixels into dp by the display density: for example, 100 px at density 2.0 gives 50 dp.
     */
    private static int bannerHeightDp(Activity activity) {
        View banner = ((RelativeLayout) activity.findViewById(R.id.adView)).getChildAt(0);
        banner.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        return Math.round(banner.getMeasuredHeight() / activity.getResources().getDisplayMetrics().density);
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletsGetTheTallBanner() {
        AdsHelper.adsEnabled = true;
        assertEquals(90, bannerHeightDp(Robolectric.buildActivity(VideoEditor_VideoSelectActivity.class).setup().get()));
    }

    @Test
    public void shareScreenPlaysTheFileAndSharesIt() throws Exception {
        // Clears FileProvider's cached roots, so sharing works from this test's storage directory.
        CreationsTest.forgetFileProviderRoots();
        File file = new File(Environment.getExternalStorageDirectory(), "VideoMaker/Fade_Video/fade_video.mp4");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        String path = file.getPath();
        VideoEditor_VideoShareActivity screen = Robolectric.buildActivity(VideoEditor_VideoShareActivity.class,
                new Intent().putExtra("filepath", path)).setup().get();
        // The share screen hands the path to its VideoView as a URI string rather than as a video
        // path, so the shadow's URI string is compared.
        assertEquals(path, shadowOf((android.widget.VideoView) screen.findViewById(R.id.videoView)).getVideoURIString());

        screen.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        CreationsTest.assertSharesTheFile(screen, share, file);

        // Each direct-share button names one app by its package and shares the same readable
        // content URI as the chooser does.
        int[] buttons = {R.id.fb_share, R.id.wp_share, R.id.insta_share};
        String[] packages = {"com.facebook.katana", "com.whatsapp", "com.instagram.android"};
        for (int i = 0; i < buttons.length; i++) {
            screen.findViewById(buttons[i]).performClick();
            Intent direct = shadowOf(screen).getNextStartedActivity();
            assertEquals(packages[i], direct.getPackage());
            CreationsTest.assertSharesTheFile(screen, direct, file);
        }
    }
}
