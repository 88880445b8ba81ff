/*
 * Robolectric tests drive the start screen, the creations picker, the creation lists and the cut
 * preview by clicking views. Each click's started intent is read from the activity's shadow, and
 * the next activity is built from that intent, so a test follows the same path a user would. Files
 * are made under VideoMaker/Cut_Video in external storage, and a list reads that folder when it is
 * built, so the files must exist before the list is set up. The two static helpers,
 * forgetFileProviderRoots and assertSharesTheFile, are also used by ScreensTest.
 */
package lannerix.videoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.VideoView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import lannerix.videoeditor.creation.CutAdapter;
import world.viewhelper.AdsHelper;
import world.viewhelper.VideoEditor_ExitActivity;

@RunWith(RobolectricTestRunner.class)
public class CreationsTest {
    /**
     * Folder the cut list reads; its parent, VideoMaker, holds every tool's output folder.
     */
    private File cutDir;

    @Before
    public void setUp() {
        // AdsHelper fields are static and outlive a test, so an empty list keeps the start
        // screen's app grid free of items added by other tests.
        AdsHelper.specialAppList = new ArrayList<>();
        cutDir = new File(Environment.getExternalStorageDirectory(), "VideoMaker/Cut_Video");
    }

    /** Two clips and a file that VideoFileChecker refuses. */
    private void makeClips() throws Exception {
        // Only the files' names matter here, so they are left empty. Two count as videos by their
        // extension and notes.txt must be left out, which gives the list two rows.
        cutDir.mkdirs();
        for (String name : new String[]{"a.mp4", "b.mkv", "notes.txt"}) {
            new File(cutDir, name).createNewFile();
        }
    }

    /**
     * Pops the next start the shadow recorded, so calling it again returns the following start, or
     * null once none are left.
     */
    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String target(Intent intent) {
        return intent.getComponent().getClassName();
    }

    /**
     * Robolectric does not lay views out on its own. Measuring and laying out at a fixed 480x800
     * makes the RecyclerView bind rows, so getChildAt and getChildCount return real rows.
     */
    private static RecyclerView layOut(Activity activity) {
        RecyclerView rv = (RecyclerView) activity.findViewById(R.id.recycler1);
        rv.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(800, MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 800);
        return rv;
    }

    /** FileProvider keeps the storage root of the first test that shares; each test has its own. */
    static void forgetFileProviderRoots() throws Exception {
        // The field is static, so it is read with a null receiver. Clearing it forces the roots to
        // be worked out again from the current storage directory.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** The shared stream is a content URI, readable by the receiver, that names file. */
    static void assertSharesTheFile(Activity activity, Intent send, File file) {
        // The URI is queried through the app's own resolver, so the app's provider answers it.
        // Both the display name and the size must match, which shows the URI names this file and
        // not just any file with the same name.
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        // Without the read grant flag, the receiving app could not open the URI.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        try (Cursor c = activity.getContentResolver().query(stream, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(file.getName(), c.getString(c.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(file.length(), c.getLong(c.getColumnIndex(OpenableColumns.SIZE)));
        }
    }

    @Test
    public void backOnStartAsksToExitYesClosesNoReturns() {
        // Back on the start screen must start the exit screen and also finish the start screen.
        VideoEditor_StartActivity start = Robolectric.buildActivity(VideoEditor_StartActivity.class).setup().get();
        start.onBackPressed();
        Intent exit = next(start);
        assertEquals(VideoEditor_ExitActivity.class.getName(), target(exit));
        assertTrue(start.isFinishing());

        // The same exit intent builds two separate exit screens, so yes and no are each tried from
        // a fresh state. Yes only finishes; no starts a new start screen and then finishes.
        Activity yes = Robolectric.buildActivity(VideoEditor_ExitActivity.class, exit).setup().get();
        yes.findViewById(R.id.yes).performClick();
        assertTrue(yes.isFinishing());
        assertNull(next(yes));

        Activity no = Robolectric.buildActivity(VideoEditor_ExitActivity.class, exit).setup().get();
        no.findViewById(R.id.no).performClick();
        assertEquals(VideoEditor_StartActivity.class.getName(), target(next(no)));
        assertTrue(no.isFinishing());
    }

    @Test
    public void creationsPickerOpensEachList() {
        VideoEditor_StartActivity start = Robolectric.buildActivity(VideoEditor_StartActivity.class).setup().get();
        // The picker is reached through the start screen's button and built from the intent that
        // button started.
        start.findViewById(R.id.videocreation).performClick();
        Intent picker = next(start);
        Activity activity = Robolectric.buildActivity(VideoEditor_SelectCreationActivity.class, picker).setup().get();
        // Building the picker creates VideoMaker, which the lists opened in the loop below use.
        assertTrue(cutDir.getParentFile().isDirectory());
        int[] buttons = {R.id.compress_creation, R.id.cut_creation, R.id.fade_creation,
                R.id.increase_creation, R.id.decrease_creation, R.id.reverse_creation};
        Class<?>[] lists = {VideoEditor_CreationCompressActivity.class, VideoEditor_CreationCutActivity.class,
                VideoEditor_FadeCreationActivity.class, VideoEditor_IncreaseCreationActivity.class,
                VideoEditor_DecreaseCreationActivity.class, VideoEditor_ReverseCreationActivity.class};
        // Buttons and lists are paired by index. Each intent is popped before the next click, so
        // next always returns the start made by the current button.
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            Intent list = next(activity);
            assertEquals(lists[i].getName(), target(list));
            // each list opens over the folder the picker made
            Robolectric.buildActivity(lists[i].asSubclass(Activity.class), list).setup();
        }
    }

    @Test
    public void listsOpenedBeforeVideoMakerExistsMakeTheirFolderAndShowNothing() {
        // Nothing has made VideoMaker yet in this test, so each list must create its own folder.
        assertFalse(cutDir.getParentFile().exists());
        Class<?>[] lists = {VideoEditor_FadeCreationActivity.class, VideoEditor_IncreaseCreationActivity.class,
                VideoEditor_CreationCutActivity.class};
        String[] folders = {"Fade_Video", "Increase_Video", "Cut_Video"};
        // Each list is built without an intent, creates its named folder under VideoMaker and,
        // with nothing inside, lays out zero rows.
        for (int i = 0; i < lists.length; i++) {
            Activity list = Robolectric.buildActivity(lists[i].asSubclass(Activity.class)).setup().get();
            assertTrue(new File(cutDir.getParentFile(), folders[i]).isDirectory());
            assertEquals(0, layOut(list).getChildCount());
        }
    }

    @Test
    public void listShowsClipsAndPlayOpensTheRowsPreview() throws Exception {
        makeClips();
        Activity list = Robolectric.buildActivity(VideoEditor_CreationCutActivity.class).setup().get();
        RecyclerView rv = layOut(list);
        // a.mp4 and b.mkv give the two rows; notes.txt is dropped.
        assertEquals(2, rv.getChildCount());
        rv.getChildAt(1).findViewById(R.id.play).performClick();
        Intent preview = next(list);
        assertEquals(VideoEditor_CutPreviewActivity.class.getName(), target(preview));
        // videoPaths holds bare names, so the expected path is rebuilt against cutDir. The row
        // order is read from the adapter rather than assumed.
        String name = ((CutAdapter) rv.getAdapter()).videoPaths.get(1);
        assertEquals(new File(cutDir, name).getAbsolutePath(), preview.getStringExtra("path"));
    }

    @Test
    public void scrolledRowsPlayTheirOwnClip() throws Exception {
        cutDir.mkdirs();
        // Twelve rows are more than fit in 800 pixels, so scrolling 1400 pixels makes rows be
        // rebound to new positions.
        for (int i = 0; i < 12; i++) {
            new File(cutDir, "c" + i + ".mp4").createNewFile();
        }
        Activity list = Robolectric.buildActivity(VideoEditor_CreationCutActivity.class).setup().get();
        RecyclerView rv = layOut(list);
        rv.scrollBy(0, 1400); // far enough that rows are recycled
        // A second layout pass after the scroll settles the rows at their new positions before
        // they are read.
        layOut(list);
        // Each visible row is matched with the adapter position it is bound to now, so a row's
        // play button must open the clip at that position.
        for (int c = 0; c < rv.getChildCount(); c++) {
            View row = rv.getChildAt(c);
            row.findViewById(R.id.play).performClick();
            String name = ((CutAdapter) rv.getAdapter()).videoPaths.get(rv.getChildAdapterPosition(row));
            assertEquals(new File(cutDir, name).getAbsolutePath(), next(list).getStringExtra("path"));
        }
    }

    @Test
    public void deleteAsksThenRemovesFileAndRow() throws Exception {
        makeClips();
        Activity list = Robolectric.buildActivity(VideoEditor_CreationCutActivity.class).setup().get();
        RecyclerView rv = layOut(list);
        String name = ((CutAdapter) rv.getAdapter()).videoPaths.get(0);
        File clip = new File(cutDir, name);
        // The same delete view is clicked twice: once to cancel, once to confirm.
        View delete = rv.getChildAt(0).findViewById(R.id.delete_video_creation);

        delete.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling runs any work the dialog button posted before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(clip.exists());
        // Cancelling keeps both the file and both items.
        assertEquals(2, rv.getAdapter().getItemCount());

        delete.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(clip.exists());
        // Confirming removes only the chosen file and its row; the non-video file in the same
        // folder stays.
        assertEquals(1, rv.getAdapter().getItemCount());
        assertTrue(new File(cutDir, "notes.txt").exists());
    }

    @Test
    public void previewPlaysSharesAndGoesHome() throws Exception {
        // Run before any sharing, so FileProvider works from this test's storage root.
        forgetFileProviderRoots();
        makeClips();
        File clip = new File(cutDir, "a.mp4");
        // Three bytes give the file a nonzero size for assertSharesTheFile to compare.
        Files.write(clip.toPath(), new byte[]{1, 2, 3});
        String path = clip.getAbsolutePath();
        Intent intent = new Intent().putExtra("path", path);
        Activity preview = Robolectric.buildActivity(VideoEditor_CutPreviewActivity.class, intent).setup().get();
        VideoView video = (VideoView) preview.findViewById(R.id.sharevideo);
        assertEquals(path, shadowOf(video).getVideoPath());
        // The preview sets the path on its VideoView and starts playing as soon as it is set up.
        assertTrue(video.isPlaying());

        preview.findViewById(R.id.share).performClick();
        Intent chooser = next(preview);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/mp4", send.getType());
        assertSharesTheFile(preview, send, clip);

        // The increase preview is built from the same intent, so a second preview screen is
        // checked to share the file the same way.
        Activity increase = Robolectric.buildActivity(VideoEditor_IncreasePreviewActivity.class, intent).setup().get();
        increase.findViewById(R.id.share).performClick();
        assertSharesTheFile(increase, (Intent) next(increase).getParcelableExtra(Intent.EXTRA_INTENT), clip);

        // Home starts the start screen and finishes the preview.
        preview.findViewById(R.id.home).performClick();
        assertEquals(VideoEditor_StartActivity.class.getName(), target(next(preview)));
        assertTrue(preview.isFinishing());
    }
}
