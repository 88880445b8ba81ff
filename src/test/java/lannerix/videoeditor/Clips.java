package lannerix.videoeditor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;

import java.io.File;

import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

/** Test clips made by Debian's ffmpeg, picked and followed through a tool. */
final class Clips {

    /** Runs a program, fails unless it exits with 0, returns its output. */
    static byte[] run(String... cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        byte[] out = p.getInputStream().readAllBytes();
        assertEquals(String.join(" ", cmd), 0, p.waitFor());
        return out;
    }

    /** A 320x240 clip, 10 frames a second, each frame different, with a tone. */
    static File makeClip(File dir, String name, int seconds) throws Exception {
        File clip = new File(dir, name);
        run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "testsrc=size=320x240:rate=10",
                "-f", "lavfi", "-i", "sine", "-t", String.valueOf(seconds),
                "-vcodec", "mpeg4", "-q:v", "2", "-acodec", "aac", clip.getPath());
        return clip;
    }

    /** Answers the picker that the upload button opened with uri, durationMs long. */
    static void pick(Activity a, Uri uri, int durationMs) {
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(a, uri),
                MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
        Intent chooser = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        shadowOf(a).clearNextStartedActivities();
        shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(uri));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next activity that a starts within ms, or null. */
    static Intent awaitStarted(Activity a, long ms) throws InterruptedException {
        Intent started = null;
        for (long end = System.currentTimeMillis() + ms; started == null && System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(a).getNextStartedActivity();
        }
        return started;
    }
}
