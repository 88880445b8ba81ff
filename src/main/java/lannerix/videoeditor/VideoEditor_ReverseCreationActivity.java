/*
 * Ties the shared creation list to the reverse output folder: the base class reads and filters
 * that folder, and this class chooses the row adapter.
 */
package lannerix.videoeditor;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;

import lannerix.videoeditor.creation.ReverseAdapter;

/**
 * Lists the video files saved in VideoMaker/Reverse_Video.
 */
public class VideoEditor_ReverseCreationActivity extends VideoEditor_CreationListActivity {
    public VideoEditor_ReverseCreationActivity() {
        super("/VideoMaker/Reverse_Video");
    }

    @Override
    protected RecyclerView.Adapter createAdapter(ArrayList<String> files, String basePath) {
        return new ReverseAdapter(this, files, basePath);
    }
}
