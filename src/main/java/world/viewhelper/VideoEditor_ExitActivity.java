/*
 * Shows a yes or no exit prompt with ads; yes ends the app's screens and no opens a fresh start
 * screen before closing this one.
 */
package world.viewhelper;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import lannerix.videoeditor.R;
import lannerix.videoeditor.VideoEditor_StartActivity;

/**
 * Asks whether to leave. Yes closes the app; No returns to the start screen, which finished
 * itself when it opened this one.
 */
public class VideoEditor_ExitActivity extends AppCompatActivity {
    private ImageView yesImage, noImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.videoeditor_activity_exit);

        yesImage = (ImageView) findViewById(R.id.yes);
        noImage = (ImageView) findViewById(R.id.no);

        yesImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finishAffinity closes this screen together with every screen below it in the
                // task that shares its affinity.
                finishAffinity();
            }
        });

        noImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new start screen is needed because the earlier one is gone; finishing
                // afterwards keeps this prompt out of the back stack.
                startActivity(new Intent(VideoEditor_ExitActivity.this, VideoEditor_StartActivity.class));
                finish();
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
        // Ads are static and shared across screens; they are destroyed and set to null so the next
        // screen's checks skip them.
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
