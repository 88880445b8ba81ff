/*
 * Robolectric tests run each editing tool end to end on real clips made by ffmpeg, then check the
 * files the tools write using ffprobe and ffmpeg. open builds a tool, checks that its action
 * refuses to run before a clip is picked, goes through the two storage permissions and answers the
 * picker. make presses the action, waits up to a minute for the share screen, and returns the
 * output file after checking where it was written under VideoMaker. Frames are compared by
 * decoding both videos to 8x8 grey, so each frame is 64 bytes, and both diff and the fade test
 * index frames in multiples of 64.
 */
package lannerix.videoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.widget.SeekBar;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

    /**
     * Holds the input clips; JUnit deletes the folder after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Opens the tool and picks clip through its upload button, the permissions asked first. */
    private static Activity open(Class<? extends Activity> tool, File clip, int ms) {
        // Compress, cut, increase and reverse all use these two ids; fade and decrease call the
        // longer form with their own ids.
        return open(tool, R.id.upload_video, R.id.tool_action, clip, ms);
    }

    private static Activity open(Class<? extends Activity> tool, int upload, int action, File clip, int ms) {
        Activity a = Robolectric.buildActivity(tool).setup().get();
        // The action is pressed before any pick, so the tool must refuse with a toast.
        a.findViewById(action).performClick();
        assertEquals("Please upload a video", ShadowToast.getTextOfLatestToast());
        // The first upload press has no permissions yet, so it starts the permission request
        // instead of the picker. That start is cleared so it is not taken for the picker later.
        a.findViewById(upload).performClick();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(a).getNextStartedActivity().getAction());
        shadowOf(a).clearNextStartedActivities();
        String[] asked = shadowOf(a).getLastRequestedPermission().requestedPermissions;
        // Exactly two permissions are asked for. Granting them through the shadow lets the second
        // press open the picker.
        assertEquals(2, asked.length);
        shadowOf(a.getApplication()).grantPermissions(asked);
        a.findViewById(upload).performClick();
        // Clips.pick makes the retriever report ms as the duration and answers the picker with the
        // file URI.
        Clips.pick(a, Uri.fromFile(clip), ms);
        return a;
    }

    /** Presses the action and returns the file that the share screen opens, checking its place. */
    private static File make(Activity a, String expected) throws Exception {
        return make(a, R.id.tool_action, expected);
    }

    private static File make(Activity a, int action, String expected) throws Exception {
        a.findViewById(action).performClick();
        // The share screen is polled for while the main looper is idled, since the tool may take
        // time to write its file. The wait returns null after 60 seconds.
        Intent share = Clips.awaitStarted(a, 60000);
        assertEquals(VideoEditor_VideoShareActivity.class.getName(), share.getComponent().getClassName());
        File out = new File(share.getStringExtra("filepath"));
        // The path must be exactly VideoMaker/expected, so a tool that picked another name or
        // folder fails here.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "VideoMaker/" + expected), out);
        return out;
    }

    private static double seconds(File f) throws Exception {
        // ffprobe prints only the duration in seconds, for example 3.000000 for the 3-second
        // clips.
        return Double.parseDouble(probe(f, "format=duration"));
    }

    /**
     * csv=p=0 drops the section name, so each stream's entries come out comma-separated on their
     * own line, for example video,160 and then audio.
     */
    private static String probe(File f, String entries) throws Exception {
        return new String(Clips.run("ffprobe", "-v", "error", "-show_entries", entries, "-of", "csv=p=0", f.getPath())).trim();
    }

    /** Mean difference of frame i of a and frame j of b, shrunk to 8x8 grey; negative counts from the end. */
    private static double diff(File a, int i, File b, int j) throws Exception {
        byte[] x = grey(a), y = grey(b);
        // Frame i starts at 64*i. A negative index counts back from the end: 20 frames make 1280
        // bytes, so -1 starts at 1216, which is the last frame.
        int xi = i < 0 ? x.length + 64 * i : 64 * i, yj = j < 0 ? y.length + 64 * j : 64 * j;
        double sum = 0;
        for (int k = 0; k < 64; k++) {
            // Masking with 0xff reads each byte as 0 to 255, so the mean over 64 pixels stays
            // between 0 and 255.
            sum += Math.abs((x[xi + k] & 0xff) - (y[yj + k] & 0xff));
        }
        return sum / 64;
    }

    private static byte[] grey(File f) throws Exception {
        // rawvideo written to stdout gives the frames back to back with no header, which is what
        // the 64-byte indexing relies on.
        return Clips.run("ffmpeg", "-v", "error", "-i", f.getPath(), "-vf", "scale=8:8,format=gray", "-f", "rawvideo", "-");
    }

    @Test
    public void compressWritesASmallerCopyWithSoundAndBackCloses() throws Exception {
        // Three seconds at 10 frames a second give 30 frames.
        File clip = Clips.makeClip(tmp.getRoot(), "in.mp4", 3);
        Activity a = open(VideoEditor_CompressActivity.class, clip, 3000);
        File out = make(a, "Compress_Video/compress_video.mp4");
        assertTrue(out.length() < clip.length());
        // The compressed copy keeps an audio stream and scales the video to 160 pixels wide, half
        // of the input's 320.
        assertEquals("video,160\naudio", probe(out, "stream=codec_type,width"));
        a.findViewById(R.id.tool_back).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void cutKeepsThePartBetweenTheBars() throws Exception {
        File clip = Clips.makeClip(tmp.getRoot(), "in.mp4", 3);
        Activity a = open(VideoEditor_CutVideoActivity.class, clip, 3000);
        SeekBar start = (SeekBar) a.findViewById(R.id.cut_start), end = (SeekBar) a.findViewById(R.id.cut_end);
        // The end bar starts at the picked duration of 3000 ms.
        assertEquals(3000, end.getProgress());
        start.setProgress(500);
        end.setProgress(2000);
        File out = make(a, "Cut_Video/cut_video.mp4");
        // Keeping 500 to 2000 ms leaves 1.5 seconds, within 0.1.
        assertEquals(1.5, seconds(out), 0.1);
        // 10 frames a second: the part starts at the clip's sixth frame
        assertTrue(diff(out, 0, clip, 5) < 0.5);
    }

    @Test
    public void increaseHalvesTheLengthUnderTheFirstFreeName() throws Exception {
        File clip = Clips.makeClip(tmp.getRoot(), "in.mp4", 2);
        // An existing fastmotion_video.mp4 makes the tool take the next free name by adding 1. The
        // empty file must also stay untouched, which is checked by its length of 0.
        File taken = new File(Environment.getExternalStorageDirectory(), "VideoMaker/Increase_Video/fastmotion_video.mp4");
        taken.getParentFile().mkdirs();
        assertTrue(taken.createNewFile());
        Activity a = open(VideoEditor_IncreaseVideospeActivity.class, clip, 2000);
        File out = make(a, "Increase_Video/fastmotion_video1.mp4");
        assertEquals(seconds(clip) / 2, seconds(out), 0.1);
        assertEquals(0, taken.length());

        // a video without sound is sped up too
        a.findViewById(R.id.upload_video).performClick();
        // A second pick in the same tool must write fastmotion_video2, because both earlier names
        // now exist.
        Clips.pick(a, Uri.fromFile(silent(clip)), 2000);
        assertEquals(seconds(clip) / 2, seconds(make(a, "Increase_Video/fastmotion_video2.mp4")), 0.1);
    }

    @Test
    public void reverseStartsWithTheLastFrame() throws Exception {
        File clip = Clips.makeClip(tmp.getRoot(), "in.mp4", 2);
        File out = make(open(VideoEditor_ReverseVideoActivity.class, clip, 2000), "Reverse_Video/reverse_video.mp4");
        // The output's first frame must match the input's last frame, and the length must be kept.
        assertTrue(diff(out, 0, clip, -1) < 0.5);
        assertEquals(seconds(clip), seconds(out), 0.1);
    }

    @Test
    public void fadeStartsFromBlack() throws Exception {
        File clip = Clips.makeClip(tmp.getRoot(), "in.mp4", 6);
        // Fade uses its own upload and action ids, so the longer forms of open and make are used.
        Activity a = open(VideoEditor_AddFadeActivity.class, R.id.upload_fadvideo, R.id.add_fade, clip, 6000);
        File out = make(a, R.id.add_fade, "Fade_Video/fade_video.mp4");
        // Frame 0 is bytes 0 to 63 and frame 30 is bytes 1920 to 1983. In a 6-second clip at 10
        // frames a second, frame 30 is at the 3-second mark.
        byte[] frames = grey(out);
        int first = 0, middle = 0;
        for (int k = 0; k < 64; k++) {
            first = Math.max(first, frames[k] & 0xff);
            middle += frames[30 * 64 + k] & 0xff;
        }
        // The brightest pixel of the first frame must be at most 20, while the middle frame must
        // average more than 30, so the output goes from dark to lit.
        assertTrue("first frame not black: " + first, first <= 20);
        assertTrue("middle frame black", middle / 64 > 30);
        assertEquals(seconds(clip), seconds(out), 0.1);
    }

    @Test
    public void decreaseDoublesTheLength() throws Exception {
        File clip = Clips.makeClip(tmp.getRoot(), "in.mp4", 2);
        Activity a = open(VideoEditor_DecreaseVideospeActivity.class, R.id.upload_decrease_video, R.id.decrease_video_speed, clip, 2000);
        File out = make(a, R.id.decrease_video_speed, "Decrease_Video/slowmotion_video.mp4");
        // Half speed turns 2 seconds into about 4; the tolerance is 0.15.
        assertEquals(seconds(clip) * 2, seconds(out), 0.15);

        // a video without sound is slowed down too
        a.findViewById(R.id.upload_decrease_video).performClick();
        Clips.pick(a, Uri.fromFile(silent(clip)), 2000);
        // The sound-free second output takes the next free name, ending in 1.
        out = make(a, R.id.decrease_video_speed, "Decrease_Video/slowmotion_video1.mp4");
        assertEquals(seconds(clip) * 2, seconds(out), 0.15);
    }

    /** A copy of clip without its sound. */
    private File silent(File clip) throws Exception {
        File silent = new File(tmp.getRoot(), "silent.mp4");
        // -an drops the audio and -c copy keeps the video stream as it is, so the copy differs
        // from the input only in having no sound.
        Clips.run("ffmpeg", "-v", "error", "-y", "-i", clip.getPath(), "-an", "-c", "copy", silent.getPath());
        return silent;
    }

    @Test
    public void videosWithoutAFilePathAreRefusedAndDownloadPathsAreUsed() throws Exception {
        File clip = Clips.makeClip(tmp.getRoot(), "in.mp4", 1);
        Application app = RuntimeEnvironment.getApplication();
        // A downloads document provider is registered with the document-provider intent filter, so
        // the document URIs built for its authority resolve to that provider.
        ProviderInfo downloads = new ProviderInfo();
        downloads.authority = "com.android.providers.downloads.documents";
        downloads.packageName = "com.android.providers.downloads";
        downloads.name = "DownloadStorageProvider";
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.addOrUpdateProvider(downloads);
        pm.addIntentFilterForProvider(new ComponentName(downloads.packageName, downloads.name),
                new IntentFilter(DocumentsContract.PROVIDER_INTERFACE));
        // Permissions are granted up front, so the first upload press opens the picker directly.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);

        // a cloud provider's video, and a download known only by its media store id
        Uri[] noPath = {Uri.parse("content://com.example.cloud/video/7"),
                DocumentsContract.buildDocumentUri(downloads.authority, "msf:12")};
        // Tools, their upload and action buttons, and their output names are paired by index.
        Class<?>[] tools = {VideoEditor_AddFadeActivity.class, VideoEditor_DecreaseVideospeActivity.class, VideoEditor_CompressActivity.class};
        int[][] buttons = {{R.id.upload_fadvideo, R.id.add_fade}, {R.id.upload_decrease_video, R.id.decrease_video_speed},
                {R.id.upload_video, R.id.tool_action}};
        String[] outputs = {"Fade_Video/fade_video.mp4", "Decrease_Video/slowmotion_video.mp4", "Compress_Video/compress_video.mp4"};
        for (int i = 0; i < tools.length; i++) {
            Activity a = Robolectric.buildActivity(tools[i].asSubclass(Activity.class)).setup().get();
            for (Uri uri : noPath) {
                a.findViewById(buttons[i][0]).performClick();
                Clips.pick(a, uri, 1000);
                a.findViewById(buttons[i][1]).performClick();
                // For each URI without a path, the action must show this toast and start nothing.
                assertEquals("This video can't be opened, please pick another", ShadowToast.getTextOfLatestToast());
                assertNull(shadowOf(a).getNextStartedActivity());
            }
            // a download whose id holds its path is made
            a.findViewById(buttons[i][0]).performClick();
            // A raw: id followed by a file path gives a document the tool can map to a file, so
            // this time the output is made.
            Clips.pick(a, DocumentsContract.buildDocumentUri(downloads.authority, "raw:" + clip.getPath()), 1000);
            make(a, buttons[i][1], outputs[i]);
        }
    }
}
