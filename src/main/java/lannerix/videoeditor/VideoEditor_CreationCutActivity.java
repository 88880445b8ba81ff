/*
 * Ties the shared creation list to the cut output folder: the base class reads and filters that
 * folder, and this class chooses the row adapter.
 */
package lannerix.videoeditor;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;

import lannerix.videoeditor.creation.CutAdapter;

/**
 * Lists the video files saved in VideoMaker/Cut_Video.
 */
public class VideoEditor_CreationCutActivity extends VideoEditor_CreationListActivity {
    public VideoEditor_CreationCutActivity() {
        super("/VideoMaker/Cut_Video");
    }

    @Override
    protected RecyclerView.Adapter createAdapter(ArrayList<String> files, String basePath) {
        return new CutAdapter(this, files, basePath);
    }
}
