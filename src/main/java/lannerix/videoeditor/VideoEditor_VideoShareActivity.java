package lannerix.videoeditor;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.universalvideoview.UniversalVideoView;

import java.io.File;

import world.viewhelper.AdsHelper;

public class VideoEditor_VideoShareActivity extends AppCompatActivity {
    private UniversalVideoView videoView;
    private SeekBar seekBar;
    private String moviesDirectory = String.valueOf(Environment
            .getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES));
    public String filePath;
    private ImageView shareImage, backImage,whatsappImage,instagramImage,facebookImage;
    /**
     * Written in onPause and read in onResume; it starts at 0, so the first onResume seeks to the
     * start.
     */
    private int savedPosition;

    @Override
    public void onBackPressed() {
        // Back only finishes this screen, which returns to whichever screen started it.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.videoeditor_activity_video_share_);
        videoView = (UniversalVideoView) findViewById(R.id.videoView);
        seekBar = (SeekBar) findViewById(R.id.seekBar);
        backImage = (ImageView) findViewById(R.id.video_back);
        facebookImage = (ImageView) findViewById(R.id.fb_share);

        Intent intent = getIntent();
        // filePath comes from the "filepath" extra and is played and shared (as a content URI),
        // so the caller must supply it.
        filePath = intent.getStringExtra("filepath");

        shareImage = (ImageView) findViewById(R.id.share);
        whatsappImage = (ImageView) findViewById(R.id.wp_share);
        instagramImage = (ImageView) findViewById(R.id.insta_share);

        videoView.setVideoURI(Uri.parse(filePath));
        videoView.start();
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // Once the video is prepared, looping is turned on and the bar's max is set to the
                // video's duration, so bar progress and seekTo use the same units; the first
                // progress update is posted one second later.
                mediaPlayer.setLooping(true);
                seekBar.setMax(videoView.getDuration());
                seekBar.postDelayed(progressUpdater, 1000);

            }
        });
        // SRC_IN keeps each drawable's shape and replaces its colors, so the track and the thumb
        // get the same tint.
        seekBar.getProgressDrawable().setColorFilter(Color.parseColor("#1984be"), PorterDuff.Mode.SRC_IN);
        seekBar.getThumb().setColorFilter(Color.parseColor("#1984be"), PorterDuff.Mode.SRC_IN);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress that progressUpdater sets also fires this callback, with fromUser
                // false, so it is ignored; only user drags seek the video.
                if (fromUser) {
                    videoView.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        shareImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Intent share = new Intent(Intent.ACTION_SEND);
                Log.e("vsdffgdd", String.valueOf(Uri.parse(filePath)));
                //get the mime type of the selected file as the file can be of any type
                String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.parse(filePath).toString());
                MimeTypeMap mime = MimeTypeMap.getSingleton();
                String mimetype = mime.getMimeTypeFromExtension(extension);

                share.setType(mimetype);
                share.setAction(Intent.ACTION_SEND);
                share.setType(mimetype == null ? "*/*" : mimetype);
                // The stream is a content URI, and FLAG_GRANT_READ_URI_PERMISSION lets the
                // receiving app open it.
                share.putExtra(Intent.EXTRA_STREAM, contentUri(VideoEditor_VideoShareActivity.this, filePath));
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(share,
                        "Where you want to share?"));
            }

        });

        facebookImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Intent share = new Intent(Intent.ACTION_SEND);
                Log.e("vsdffgdd", String.valueOf(Uri.parse(filePath)));
                //get the mime type of the selected file as the file can be of any type
                String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.parse(filePath).toString());
                MimeTypeMap mime = MimeTypeMap.getSingleton();
                String mimetype = mime.getMimeTypeFromExtension(extension);

                share.setType(mimetype);
                share.setAction(Intent.ACTION_SEND);
                // setPackage sends the intent straight to one fixed package with no chooser;
                // startActivity throws ActivityNotFoundException when no activity in that package
                // accepts the intent.
                share.setPackage("com.facebook.katana");
                share.setType(mimetype == null ? "*/*" : mimetype);
                share.putExtra(Intent.EXTRA_STREAM, contentUri(VideoEditor_VideoShareActivity.this, filePath));
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(share);
            }

        });
        whatsappImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Intent share = new Intent(Intent.ACTION_SEND);
                Log.e("vsdffgdd", String.valueOf(Uri.parse(filePath)));
                //get the mime type of the selected file as the file can be of any type
                String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.parse(filePath).toString());
                MimeTypeMap mime = MimeTypeMap.getSingleton();
                String mimetype = mime.getMimeTypeFromExtension(extension);


                share.setType(mimetype);
                share.setAction(Intent.ACTION_SEND);
                // This handler builds the same intent as the previous one but aims it at a
                // different fixed package.
                share.setPackage("com.whatsapp");
                share.setType(mimetype == null ? "*/*" : mimetype);
                share.putExtra(Intent.EXTRA_STREAM, contentUri(VideoEditor_VideoShareActivity.this, filePath));
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(share);
            }

        });

        instagramImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Intent share = new Intent(Intent.ACTION_SEND);
                Log.e("vsdffgdd", String.valueOf(Uri.parse(filePath)));
                //get the mime type of the selected file as the file can be of any type
                String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.parse(filePath).toString());
                MimeTypeMap mime = MimeTypeMap.getSingleton();
                String mimetype = mime.getMimeTypeFromExtension(extension);

                share.setType(mimetype);
                share.setAction(Intent.ACTION_SEND);
                // This handler builds the same intent again, aimed at a third fixed package.
                share.setPackage("com.instagram.android");
                share.setType(mimetype == null ? "*/*" : mimetype);
                share.putExtra(Intent.EXTRA_STREAM, contentUri(VideoEditor_VideoShareActivity.this, filePath));
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(share);
            }

        });

        // Only the interstitial helper is called on this screen, and any exception from it is
        // dropped.
        if (AdsHelper.isNetworkAvailable(this)) {
            try {
                AdsHelper.showInterstitial(this);
            } catch (Exception e) {
            }

        }

    }
    /**
     * The content URI, readable by the app it is shared with, of a file under VideoMaker; the
     * authority is the FileProvider's in the manifest.
     */
    static Uri contentUri(Context context, String path) {
        // getUriForFile throws IllegalArgumentException when the file lies outside the paths that
        // the provider is configured to share.
        return FileProvider.getUriForFile(context, "lannerix.videoeditor.fileprovider", new File(path));
    }

    /**
     * Moves the seek bar once a second. It reschedules itself only while videoView.isPlaying() returns
     * true.
     */
    private Runnable progressUpdater = new Runnable() {

        @Override
        public void run() {
            if (seekBar != null) {
                // The bar is set to the current position, in the same units as the max set in
                // onPrepared: 5000 out of 20000 puts the thumb a quarter of the way along.
                seekBar.setProgress(videoView.getCurrentPosition());
            }

            if (videoView.isPlaying()) {
                seekBar.postDelayed(progressUpdater, 1000);
            }
        }
    };

    @Override
    public void onDestroy() {
        // The banner field is cleared here too, although this screen only requested an
        // interstitial.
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
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Respond to the action bar's Up/Home button
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The position is read before pause() runs, and onResume passes it back through
        // videoView.seekTo(savedPosition).
        savedPosition = videoView.getCurrentPosition();
        videoView.pause();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // On the first launch no pause has happened yet, so this seeks to 0 before playback
        // starts.
        videoView.seekTo(savedPosition);
        videoView.start();
    }
}
