package lannerix.videoeditor;

/**
 * Writes a smaller copy of the picked video to VideoMaker/Compress_Video: half the width and
 * height, at a lower video and sound bit rate.
 */
public class VideoEditor_CompressActivity extends VideoEditor_VideoToolActivity {

    public VideoEditor_CompressActivity() {
        super(R.layout.videoeditor_activity_compress, "Compress_Video", "compress_video");
    }

    @Override
    protected String[] command(String src, String dest) {
        // Sizes are rounded down to even numbers, as the encoder needs.
        return new String[]{"-y", "-i", src, "-vf", "scale=trunc(iw/4)*2:trunc(ih/4)*2",
                "-b:v", "512k", "-vcodec", "mpeg4", "-b:a", "64k", dest};
    }
}
