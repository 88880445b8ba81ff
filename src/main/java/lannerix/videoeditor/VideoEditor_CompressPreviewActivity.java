package lannerix.videoeditor;

/**
 * Plays a video from VideoMaker/Compress_Video, given in the "path" extra, and offers to share it, as
 * the fade preview does.
 */
public class VideoEditor_CompressPreviewActivity extends VideoEditor_FadePreviewActivity {
}
