package lannerix.videoeditor;

/**
 * Writes a copy of the picked video at twice the speed, picture and any sound, to
 * VideoMaker/Increase_Video.
 */
public class VideoEditor_IncreaseVideospeActivity extends VideoEditor_VideoToolActivity {

    public VideoEditor_IncreaseVideospeActivity() {
        super(R.layout.videoeditor_activity_increase__videospe_, "Increase_Video", "fastmotion_video");
    }

    @Override
    protected String[] command(String src, String dest) {
        return new String[]{"-y", "-i", src, "-vf", "setpts=0.5*PTS", "-af", "atempo=2.0",
                "-b:v", "2097k", "-r", "60", "-vcodec", "mpeg4", dest};
    }
}
