/*
 * Shows the video files saved under VideoMaker/Fade_Video on external storage in a one-column list
 * through FadeAdapter, which gets the kept names and the folder's absolute path. The on-screen
 * back button opens VideoEditor_StartActivity and leaves this screen underneath it, while the
 * system back key finishes this screen.
 */
package lannerix.videoeditor;

import android.content.Intent;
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

import lannerix.videoeditor.creation.FadeAdapter;
import world.viewhelper.AdsHelper;

public class VideoEditor_FadeCreationActivity extends AppCompatActivity {
    private ImageView backButton;
    private RecyclerView recyclerView;
    /**
     * Relative to the external storage root, which onCreate puts in front of it.
     */
    private static String folderPath = "/VideoMaker/Fade_Video";


    @Override
    public void onBackPressed() {
        finish();
    }

    com.google.android.gms.ads.AdView adView=null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.videoeditor_activity_fade__creation_);

        recyclerView=(RecyclerView)findViewById(R.id.recycler1);


        backButton=(ImageView)findViewById(R.id.back_video);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts the start screen without finishing this one, so this screen stays on the
                // back stack.
                Intent i=new Intent(VideoEditor_FadeCreationActivity.this,VideoEditor_StartActivity.class);
                startActivity(i);

            }
        });

        File f= new File(Environment.getExternalStorageDirectory().getAbsolutePath()+ folderPath);
        // mkdirs also makes VideoMaker when it is missing; an unreadable folder lists as empty.
        f.mkdirs();
        Log.e("hij","------------- ? "+f);
        String[] fileNames = f.list();
        if (fileNames == null) fileNames = new String[0];

        ArrayList<String> filters = new ArrayList<String>();

        // Each pass builds a new adapter and layout manager over the same growing list, so after
        // the last name the list shows every kept file; an empty folder sets no adapter at all.
        for (String f1:fileNames){
            if (VideoFileChecker.isVideoFile(f1)) {
                filters.add(f1);

            }
            Log.e("hij","------------- ? "+f.canRead());

            FadeAdapter mAdapter=new FadeAdapter(VideoEditor_FadeCreationActivity.this,filters,f.getAbsolutePath());
            GridLayoutManager mLayoutManager=new GridLayoutManager(VideoEditor_FadeCreationActivity.this,1);
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setAdapter(mAdapter);

        }

        // Banner and interstitial are requested only with a network, and exceptions from AdsHelper
        // are ignored.
        if (AdsHelper.isNetworkAvailable(this)) {
            try {
                AdsHelper.showBanner(this);
                AdsHelper.showInterstitial(this);
            } catch (Exception e) {

            }

        }


    }
}
