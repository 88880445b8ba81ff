package lannerix.videoeditor;

/**
 * Writes the picked video played backwards, picture and sound, to VideoMaker/Reverse_Video.
 */
public class VideoEditor_ReverseVideoActivity extends VideoEditor_VideoToolActivity {

    public VideoEditor_ReverseVideoActivity() {
        super(R.layout.videoeditor_activity_reverse_video, "Reverse_Video", "reverse_video");
    }

    @Override
    protected String[] command(String src, String dest) {
        return new String[]{"-y", "-i", src, "-vf", "reverse", "-af", "areverse",
                "-b:v", "2097k", "-vcodec", "mpeg4", dest};
    }
}
