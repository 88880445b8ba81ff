/*
 * Shows the menu of video tools. Each of six image buttons opens a different editing screen by
 * storing that screen's intent in nextIntent and then calling launchNextActivity. Before the
 * buttons are wired up, onCreate makes sure a VideoMaker folder exists at the root of external
 * storage. As on the start screen, the ad helpers run only when the network check passes and their
 * failures are ignored, and onDestroy destroys and clears AdsHelper's shared static ad objects.
 */
package lannerix.videoeditor;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.ads.AdView;

import java.io.File;

import world.viewhelper.AdsHelper;

public class VideoEditor_VideoSelectActivity extends AppCompatActivity {
    private ImageView compressImage, cutImage, fadeImage, increaseSpeedImage, decreaseSpeedImage, reverseImage;
    Intent nextIntent;

    AdView interstitialAd = null;

    /**
     * Starts the intent most recently stored by a button handler; each handler assigns nextIntent
     * immediately before calling this.
     */
    public void launchNextActivity() {
        startActivity(nextIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.videoeditor_activity_video__select_);

        compressImage = (ImageView) findViewById(R.id.compress_video);
        cutImage = (ImageView) findViewById(R.id.cut_video);
        fadeImage = (ImageView) findViewById(R.id.add_fade);
        increaseSpeedImage = (ImageView) findViewById(R.id.increase_speed);
        decreaseSpeedImage = (ImageView) findViewById(R.id.decrease_speed);
        reverseImage = (ImageView) findViewById(R.id.reverse_video);

        // mkdirs creates the folder and any missing parents, and it returns false if the folder
        // already exists or cannot be made. Its result is ignored, so no separate existence check
        // is needed on repeat visits.
        File f = new File(Environment.getExternalStorageDirectory()
                .toString() + "/VideoMaker/");
        f.mkdirs();

        compressImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextIntent = new Intent(VideoEditor_VideoSelectActivity.this, VideoEditor_CompressActivity.class);
                launchNextActivity();
            }
        });

        cutImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextIntent = new Intent(VideoEditor_VideoSelectActivity.this, VideoEditor_CutVideoActivity.class);
                launchNextActivity();
            }
        });

        fadeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextIntent = new Intent(VideoEditor_VideoSelectActivity.this, VideoEditor_AddFadeActivity.class);
                launchNextActivity();
            }
        });

        increaseSpeedImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextIntent = new Intent(VideoEditor_VideoSelectActivity.this, VideoEditor_IncreaseVideospeActivity.class);
                launchNextActivity();
            }
        });

        decreaseSpeedImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextIntent = new Intent(VideoEditor_VideoSelectActivity.this, VideoEditor_DecreaseVideospeActivity.class);
                launchNextActivity();
            }
        });

        reverseImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextIntent = new Intent(VideoEditor_VideoSelectActivity.this, VideoEditor_ReverseVideoActivity.class);
                launchNextActivity();
            }
        });

        // Only the ad calls sit inside the try; an exception from either one is swallowed, so the
        // menu still appears.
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
        // Clears whatever ad objects AdsHelper holds at this moment, whichever screen created
        // them, and leaves the static fields null for later screens.
        if (AdsHelper.interstitialAd != null) {
            AdsHelper.interstitialAd.destroy();
            AdsHelper.interstitialAd = null;
        }

        if (AdsHelper.bannerAdView != null) {
            AdsHelper.bannerAdView.destroy();
            AdsHelper.bannerAdView = null;
        }
        super.onDestroy();
    }
}
