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

import lannerix.videoeditor.creation.ReverseAdapter;
import world.viewhelper.AdsHelper;

/**
 * Lists the video files saved in VideoMaker/Reverse_Video in a single-column grid.
 */
public class VideoEditor_ReverseCreationActivity extends AppCompatActivity {
    private ImageView backButton;
    private RecyclerView recyclerView;
    private static String folderPath = "/VideoMaker/Reverse_Video";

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
        // mkdir creates only the last folder; the creations picker makes VideoMaker.
        f.mkdir();

        ArrayList<String> filters = new ArrayList<String>();
        for (String f1 : f.list()) {
            if (VideoFileChecker.isVideoFile(f1)) {
                filters.add(f1);
            }
        }

        ReverseAdapter mAdapter = new ReverseAdapter(VideoEditor_ReverseCreationActivity.this, filters, f.getAbsolutePath());
        recyclerView.setLayoutManager(new GridLayoutManager(VideoEditor_ReverseCreationActivity.this, 1));
        recyclerView.setAdapter(mAdapter);

        if (AdsHelper.isNetworkAvailable(this)) {
            try {
                AdsHelper.showBanner(this);
                AdsHelper.showInterstitial(this);
            } catch (Exception e) {
            }
        }
    }
}
