/*
 * Reports whether a path ends in .mp4, .avi or .mkv; the match is case-sensitive.
 */
package lannerix.videoeditor;

public class VideoFileChecker {
    public static boolean isVideoFile(String path) {
        if (path.endsWith(".mp4") || path.endsWith(".avi") || path.endsWith(".mkv")) {
            return true;
        }
        return false;
    }
}
