/*
 * Runs the app's start screen. Two image buttons open further screens, a third opens a share
 * chooser for the app, a fourth opens a fixed privacy-policy page in a browser, and a grid lists
 * the entries of AdsHelper.specialAppList and opens the store page of the tapped entry's package.
 * Each navigation handler stores its target in nextIntent and then calls launchNextActivity, which
 * starts whatever that field holds, so the field must be set first. Ad helpers run only when the
 * network check passes, and onDestroy releases and clears AdsHelper's static ad objects, which
 * every screen shares.
 */
package lannerix.videoeditor;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.google.android.gms.ads.AdView;

import world.viewhelper.AdsHelper;
import world.viewhelper.AppItem;
import world.viewhelper.VideoEditor_ExitActivity;

public class VideoEditor_StartActivity extends AppCompatActivity {
    private ImageView videoImage, creationImage, shareImage, privacyImage;
    private GridView gridView;
    Intent nextIntent;

    AdView interstitialAd = null;

    @Override
    public void onBackPressed() {
        // Back opens the exit screen instead of the previous one, and finish() takes this screen
        // off the stack.
        Intent backPressIntent = new Intent(this, VideoEditor_ExitActivity.class);
        startActivity(backPressIntent);
        finish();
        super.onBackPressed();
    }

    /**
     * Builds a plain-text send intent whose subject is the app name and whose body is a fixed
     * store-page address, then shows it in a chooser titled with the share_with string.
     */
    private static void shareApp(Context context) {
        String shareTitle = context.getString(R.string.app_name);
        String shareBody = "https://play.google.com/store/apps/details?id=com.example.videoeditor";
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);

        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, shareTitle);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);

        // The chooser makes the system show the app picker on every share instead of using a saved
        // default.
        context.startActivity(Intent.createChooser(
                sharingIntent, context.getString(R.string.share_with)));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.videoeditor_activity_start);

        videoImage = (ImageView) findViewById(R.id.video);
        creationImage = (ImageView) findViewById(R.id.videocreation);
        shareImage = (ImageView) findViewById(R.id.shareapp);

        videoImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextIntent = new Intent(VideoEditor_StartActivity.this, VideoEditor_VideoSelectActivity.class);
                launchNextActivity();
            }
        });

        creationImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextIntent = new Intent(VideoEditor_StartActivity.this, VideoEditor_SelectCreationActivity.class);
                launchNextActivity();
            }
        });

        shareImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                shareApp(VideoEditor_StartActivity.this);

            }
        });

        gridView = (GridView) findViewById(R.id.grid_view);
        // The adapter reads AdsHelper.specialAppList whenever the grid asks for its count or a
        // cell, so the grid shows what that list holds at layout time; an empty list gives an
        // empty grid.
        AppGridAdapter appGridAdapter = new AppGridAdapter(VideoEditor_StartActivity.this);
        gridView.setAdapter(appGridAdapter);

        privacyImage = (ImageView) findViewById(R.id.img_privacy);

        privacyImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://files.example/privacy-policy.txt"));
                startActivity(browserIntent);
            }
        });

        // Ads are requested only when AdsHelper.isNetworkAvailable returns true, and any exception
        // from either ad call is caught and dropped, so onCreate still completes.
        if (AdsHelper.isNetworkAvailable(this)) {
            try {
                AdsHelper.showBanner(this);
                AdsHelper.showInterstitial(this);
            } catch (Exception e) {
            }
        }
    }


    /**
     * Starts the intent that a click handler stored in nextIntent just before calling this.
     */
    public void launchNextActivity() {
        startActivity(nextIntent);
    }

    @Override
    public void onDestroy() {
        // These fields are static on AdsHelper, so this destroys and nulls whatever ad objects it
        // holds at this moment, whichever screen set them.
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

    /**
     * Its size and its cells come straight from AdsHelper.specialAppList by position; getItem and
     * getItemId return null and 0 rather than list data.
     */
    public class AppGridAdapter extends BaseAdapter {
        private Context context;

        public AppGridAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return AdsHelper.specialAppList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View grid;
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final AppItem appItem = AdsHelper.specialAppList.get(position);
            // A new cell is inflated on every call; convertView is not reused.
            grid = inflater.inflate(R.layout.videoeditor_helper_adaper_gridview, null);
            TextView textView = (TextView) grid.findViewById(R.id.txt_title);
            ImageView imageView = (ImageView) grid.findViewById(R.id.iv);
            final String package_name = appItem.getPackageName();
            // The package name is kept as the view's tag, and the click handler reads it back
            // through v.getTag() and appends it to the store details URI.
            grid.setTag(package_name);
            grid.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // If no app can handle the store URI, startActivity throws; the exception is
                    // caught and the tap has no effect.
                    try {
                        Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=" + v.getTag()));
                        startActivity(goToMarket);
                    } catch (Exception e) {
                        e.getStackTrace();
                    }
                }
            });

            textView.setText(appItem.getTitle());
            // Picasso loads the icon from the entry's URL into this cell's ImageView.
            Picasso.with(context).load(appItem.getIconUrl()).into(imageView);

            return grid;
        }
    }

}
