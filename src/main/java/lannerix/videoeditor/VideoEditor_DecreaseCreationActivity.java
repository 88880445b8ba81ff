/*
 * Ties the shared creation list to the decrease speed output folder: the base class reads and
 * filters it, and this class chooses the row adapter.
 */
package lannerix.videoeditor;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;

import lannerix.videoeditor.creation.DecreaseAdapter;

/**
 * Lists the video files saved in VideoMaker/Decrease_Video.
 */
public class VideoEditor_DecreaseCreationActivity extends VideoEditor_CreationListActivity {
    public VideoEditor_DecreaseCreationActivity() {
        super("/VideoMaker/Decrease_Video");
    }

    @Override
    protected RecyclerView.Adapter createAdapter(ArrayList<String> files, String basePath) {
        return new DecreaseAdapter(this, files, basePath);
    }
}
