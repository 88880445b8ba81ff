/*
 * Plays the video named by the "path" extra, with a MediaController, and offers back, home and
 * share buttons. Sharing hands the file to an ACTION_SEND chooser, with a MIME type derived from
 * its extension. onDestroy releases the ad objects held on AdsHelper.
 */
package lannerix.videoeditor;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import world.viewhelper.AdsHelper;

public class VideoEditor_IncreasePreviewActivity extends AppCompatActivity {
    private VideoView videoView;
    private ImageView backButton;
    private ImageView homeButton;
    private ImageView shareButton;
    /**
     * Filled from the launching intent in onCreate and used again when sharing.
     */
    String videoPath;



    private void shareVideo(){
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        Log.e("vsdffgdd", String.valueOf(Uri.parse(videoPath)));

        // A path such as ".../clip.mp4" yields the extension "mp4", and the MIME table turns that
        // into "video/mp4".
        String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.parse(videoPath).toString());
        String mimeType =MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);

        shareIntent.setType(mimeType);
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType(mimeType == null ? "*/*" : mimeType);
        // Other apps get a content URI that grants them reading the file.
        shareIntent.putExtra(Intent.EXTRA_STREAM, VideoEditor_VideoShareActivity.contentUri(this, videoPath));
        // This flag lets the chosen app read the content URI passed in EXTRA_STREAM.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(shareIntent, "Where you want to share?"));


    }

    @Override
    public void onBackPressed() {
        finish();
    }

    com.google.android.gms.ads.AdView adView=null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.videoeditor_activity_increase__preview_);

        videoView=(VideoView)findViewById(R.id.sharevideo);

        backButton=(ImageView)findViewById(R.id.creationback);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        MediaController mc = new MediaController(this);
        videoView.setMediaController(mc);
        Intent intent = getIntent();
        // Taken only from the launching intent; the file is not checked here before playback.
        videoPath = intent.getStringExtra("path");
        Log.e("video","path");
        videoView.setVideoPath(videoPath);
        // Playback starts at once when the screen opens.
        videoView.start();



        homeButton=(ImageView)findViewById(R.id.home);

        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent i=new Intent(VideoEditor_IncreasePreviewActivity.this,VideoEditor_StartActivity.class);
                // finish just marks this screen to close, so the start screen still launches on
                // the next line.
                finish();
                startActivity(i);

            }
        });

        shareButton=(ImageView)findViewById(R.id.share);


        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareVideo();
            }
        });

        if (AdsHelper.isNetworkAvailable(this)) {
            try {
                AdsHelper.showBanner(this);
                AdsHelper.showInterstitial(this);
            } catch (Exception e) {

            }
        }



    }

    @Override
    public void onDestroy() {
        // These ad objects are static on AdsHelper and shared across screens; destroying each one
        // and setting it to null leaves null for later screens to check.
        if (AdsHelper.interstitialAd!=null) {
            AdsHelper.interstitialAd.destroy();
            AdsHelper.interstitialAd = null;
        }
        if(AdsHelper.bannerAdView!=null) {

            AdsHelper.bannerAdView.destroy();
            AdsHelper.bannerAdView = null;
        }
        super.onDestroy();
    }



}
