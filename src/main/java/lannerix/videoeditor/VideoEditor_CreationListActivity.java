package lannerix.videoeditor;

import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;

import world.viewhelper.AdsHelper;

/**
 * A creation list: the video files saved in one VideoMaker folder, in a single-column grid, each
 * row handled by that folder's adapter.
 */
public abstract class VideoEditor_CreationListActivity extends AppCompatActivity {
    private ImageView backButton;
    private RecyclerView recyclerView;
    private final String folderPath;

    protected VideoEditor_CreationListActivity(String folderPath) {
        this.folderPath = folderPath;
    }

    /** The folder's adapter over the listed file names in basePath. */
    protected abstract RecyclerView.Adapter createAdapter(ArrayList<String> files, String basePath);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.videoeditor_activity_creation_list);

        recyclerView = (RecyclerView) findViewById(R.id.recycler1);
        backButton = (ImageView) findViewById(R.id.back_video);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        File f = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + folderPath);
        // mkdirs also makes VideoMaker when it is missing; an unreadable folder lists as empty.
        f.mkdirs();

        ArrayList<String> filters = new ArrayList<String>();
        String[] fileNames = f.list();
        for (String f1 : fileNames == null ? new String[0] : fileNames) {
            if (VideoFileChecker.isVideoFile(f1)) {
                filters.add(f1);
            }
        }

        recyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        recyclerView.setAdapter(createAdapter(filters, f.getAbsolutePath()));

        if (AdsHelper.isNetworkAvailable(this)) {
            try {
                AdsHelper.showBanner(this);
                AdsHelper.showInterstitial(this);
            } catch (Exception e) {
            }
        }
    }
}
