package lannerix.videoeditor;

/**
 * Plays a video from VideoMaker/Reverse_Video, given in the "path" extra, and offers to share it, as
 * the fade preview does.
 */
public class VideoEditor_ReversePreviewActivity extends VideoEditor_FadePreviewActivity {
}
