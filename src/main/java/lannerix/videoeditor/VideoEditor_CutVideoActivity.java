package lannerix.videoeditor;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.util.Log;
import android.widget.SeekBar;

/**
 * Writes the part of the picked video between the start and end bars to VideoMaker/Cut_Video.
 * Both bars run over the video's length in milliseconds.
 */
public class VideoEditor_CutVideoActivity extends VideoEditor_VideoToolActivity {

    private SeekBar startBar;
    private SeekBar endBar;

    public VideoEditor_CutVideoActivity() {
        super(R.layout.videoeditor_activity_cut_video, "Cut_Video", "cut_video");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startBar = (SeekBar) findViewById(R.id.cut_start);
        endBar = (SeekBar) findViewById(R.id.cut_end);
    }

    /** A newly picked video is kept whole until the bars are moved. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (videoUri == null) return;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(this, videoUri);
            int duration = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            startBar.setMax(duration);
            startBar.setProgress(0);
            endBar.setMax(duration);
            endBar.setProgress(duration);
        } catch (Exception e) {
            Log.d("xyz", "duration unknown : " + e);
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected String[] command(String src, String dest) {
        // Re-encoded, so the cut falls on the exact times rather than on key frames.
        return new String[]{"-y", "-ss", String.valueOf(startBar.getProgress() / 1000f), "-i", src,
                "-t", String.valueOf((endBar.getProgress() - startBar.getProgress()) / 1000f),
                "-b:v", "2097k", "-vcodec", "mpeg4", dest};
    }
}
