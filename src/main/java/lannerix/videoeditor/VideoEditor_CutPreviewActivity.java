package lannerix.videoeditor;

/**
 * Plays a video from VideoMaker/Cut_Video, given in the "path" extra, and offers to share it, as
 * the fade preview does.
 */
public class VideoEditor_CutPreviewActivity extends VideoEditor_FadePreviewActivity {
}
