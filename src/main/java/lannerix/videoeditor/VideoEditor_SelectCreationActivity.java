/*
 * Opens the saved-video lists, one per tool: each of the six buttons builds an intent for its list
 * screen, stores it in nextIntent and calls launchNextActivity, which starts it. Creating the
 * screen also makes the VideoMaker folder and shows ads when a network is up, and destroying it
 * releases the ads that AdsHelper holds in static fields.
 */
package lannerix.videoeditor;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import java.io.File;

import world.viewhelper.AdsHelper;

/**
 * Creations picker. Each button opens the list of one tool's saved videos through the shared
 * nextIntent field.
 */
public class VideoEditor_SelectCreationActivity extends AppCompatActivity {
    private ImageView compressImage, cutImage, fadeImage, increaseSpeedImage, decreaseSpeedImage, reverseImage;
    /**
     * Package-visible and reassigned on every tap, so it holds only the most recent button's
     * target.
     */
    Intent nextIntent;

    /**
     * Starts whatever nextIntent holds, so every caller must assign it first.
     */
    public void launchNextActivity() {
        startActivity(nextIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.videoeditor_activity_select_creation);

        compressImage = (ImageView) findViewById(R.id.compress_creation);
        cutImage = (ImageView) findViewById(R.id.cut_creation);
        fadeImage = (ImageView) findViewById(R.id.fade_creation);
        increaseSpeedImage = (ImageView) findViewById(R.id.increase_creation);
        decreaseSpeedImage = (ImageView) findViewById(R.id.decrease_creation);
        reverseImage = (ImageView) findViewById(R.id.reverse_creation);

        // Makes the VideoMaker folder, as the tool picker does; each list makes its own folder.
        File f = new File(Environment.getExternalStorageDirectory()
                .toString() + "/VideoMaker/");
        // The result is ignored: when the folder already exists or can't be made, the screen still
        // opens.
        f.mkdirs();

        // The six listeners differ only in the list class they start: compress, cut, fade,
        // increase speed, decrease speed and reverse each map to their own creation screen.
        compressImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextIntent = new Intent(VideoEditor_SelectCreationActivity.this, VideoEditor_CreationCompressActivity.class);
                launchNextActivity();
            }
        });

        cutImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextIntent = new Intent(VideoEditor_SelectCreationActivity.this, VideoEditor_CreationCutActivity.class);
                launchNextActivity();
            }
        });

        fadeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextIntent = new Intent(VideoEditor_SelectCreationActivity.this, VideoEditor_FadeCreationActivity.class);
                launchNextActivity();
            }
        });

        increaseSpeedImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextIntent = new Intent(VideoEditor_SelectCreationActivity.this, VideoEditor_IncreaseCreationActivity.class);
                launchNextActivity();
            }
        });

        decreaseSpeedImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextIntent = new Intent(VideoEditor_SelectCreationActivity.this, VideoEditor_DecreaseCreationActivity.class);
                launchNextActivity();
            }
        });

        reverseImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextIntent = new Intent(VideoEditor_SelectCreationActivity.this, VideoEditor_ReverseCreationActivity.class);
                launchNextActivity();
            }
        });

        // Ads are tried only with a network, and any exception from them is swallowed so a failed
        // ad never blocks this screen.
        if (AdsHelper.isNetworkAvailable(this)) {
            try {
                AdsHelper.showBanner(this);
                AdsHelper.showInterstitial(this);
            } catch (Exception e) {
            }
        }
    }

    /**
     * The ad objects are static in AdsHelper and shared by every screen; destroying them here and
     * setting the fields to null lets the next screen's null checks skip them instead of touching
     * destroyed ads.
     */
    @Override
    public void onDestroy() {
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
