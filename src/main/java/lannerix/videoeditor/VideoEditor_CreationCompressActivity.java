/*
 * Ties the shared creation list to the compress output folder: the base class reads and filters
 * that folder, and this class only chooses the row adapter.
 */
package lannerix.videoeditor;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;

import lannerix.videoeditor.creation.CompressAdapter;

/**
 * Lists the video files saved in VideoMaker/Compress_Video.
 */
public class VideoEditor_CreationCompressActivity extends VideoEditor_CreationListActivity {
    public VideoEditor_CreationCompressActivity() {
        super("/VideoMaker/Compress_Video");
    }

    @Override
    protected RecyclerView.Adapter createAdapter(ArrayList<String> files, String basePath) {
        return new CompressAdapter(this, files, basePath);
    }
}
