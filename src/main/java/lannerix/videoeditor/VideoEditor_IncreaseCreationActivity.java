/*
 * Lists the video files from VideoMaker/Increase_Video on external storage in a one-column list
 * through IncreaseAdapter, which receives the kept names and the folder's absolute path. Both the
 * on-screen back button and the system back key finish the screen.
 */
package lannerix.videoeditor;

import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;

import lannerix.videoeditor.creation.IncreaseAdapter;
import world.viewhelper.AdsHelper;

public class VideoEditor_IncreaseCreationActivity extends AppCompatActivity {
    private ImageView backButton;
    private RecyclerView recyclerView;
    /**
     * Appended to the external storage root in onCreate.
     */
    private static String folderPath = "/VideoMaker/Increase_Video";


    @Override
    public void onBackPressed() {
        finish();
    }

    com.google.android.gms.ads.AdView adView=null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.videoeditor_activity_increase__creation_);

        recyclerView=(RecyclerView)findViewById(R.id.recycler1);


        backButton=(ImageView)findViewById(R.id.back_video);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();

            }
        });

        File f= new File(Environment.getExternalStorageDirectory().getAbsolutePath()+folderPath);

        // mkdirs also makes VideoMaker when it is missing; an unreadable folder lists as empty.
        f.mkdirs();
        Log.e("hij","------------- ? "+f);
        String[] fileNames = f.list();
        if (fileNames == null) fileNames = new String[0];

        ArrayList<String> filters = new ArrayList<String>();

        // Each pass sets a new adapter over the same list as it grows, so the last pass shows all
        // kept names; with no files the loop never runs and the list gets no adapter.
        for (String f1:fileNames){
            if (VideoFileChecker.isVideoFile(f1)) {
                filters.add(f1);

            }
            Log.e("hij","------------- ? "+f.canRead());

            IncreaseAdapter mAdapter=new IncreaseAdapter(VideoEditor_IncreaseCreationActivity.this,filters,f.getAbsolutePath());
            GridLayoutManager mLayoutManager=new GridLayoutManager(VideoEditor_IncreaseCreationActivity.this,1);
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setAdapter(mAdapter);

        }

        // Only the interstitial is requested here, and only with a network connection; exceptions
        // from AdsHelper are ignored.
        if (AdsHelper.isNetworkAvailable(this)) {
            try {
                AdsHelper.showInterstitial(this);
            } catch (Exception e) {

            }

        }


    }
}
