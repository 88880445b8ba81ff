package lannerix.videoeditor;

/**
 * Writes a copy of the picked video at twice the speed, picture and sound, to
 * VideoMaker/Increase_Video.
 */
public class VideoEditor_IncreaseVideospeActivity extends VideoEditor_VideoToolActivity {

    public VideoEditor_IncreaseVideospeActivity() {
        super(R.layout.videoeditor_activity_increase__videospe_, "Increase_Video", "fastmotion_video");
    }

    @Override
    protected String[] command(String src, String dest) {
        return new String[]{"-y", "-i", src, "-filter_complex", "[0:v]setpts=0.5*PTS[v];[0:a]atempo=2.0[a]",
                "-map", "[v]", "-map", "[a]", "-b:v", "2097k", "-r", "60", "-vcodec", "mpeg4", dest};
    }
}
