/*
 * Lets the user pick a video, preview it, and write a copy with a five-second fade-in and fade-out
 * using the FFmpeg library. onCreate loads the FFmpeg binary and wires three buttons. Upload goes
 * through a storage permission request on Android M and later, then to a system chooser whose
 * result sets videoUri and starts playback. The fade button resolves videoUri to a file path,
 * reads the duration and runs the command. The fields videoUri, videoDuration and outputPath carry
 * state from the pick to the command and on to the success callback, which opens the share screen
 * with the output file path.
 */
package lannerix.videoeditor;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.universalvideoview.UniversalVideoView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import world.viewhelper.AdsHelper;

/**
 * Request code 100 is shared by the permission request and the video chooser; their results arrive
 * through different callbacks, so the shared value does not collide.
 */
public class VideoEditor_AddFadeActivity extends AppCompatActivity {

    private ImageView uploadButton;
    private UniversalVideoView videoView;
    private ImageView addFadeButton;
    private ImageView backButton;
    /**
     * Null until the chooser returns RESULT_OK; the fade button refuses to run while it is null.
     */
    private Uri videoUri;
    /**
     * Created once in onCreate and not cancelable; each command's onStart shows it and onFinish
     * dismisses it.
     */
    private ProgressDialog progressDialog;
    private FFmpeg ffmpeg;
    /**
     * Whole seconds, truncated from milliseconds. When the metadata can't be read it keeps its
     * previous value, which is 0 at first and makes the fade-out start at 0.
     */
    private int videoDuration;
    /**
     * Read only by the upload tap, where a value above zero is sought to before playback resumes.
     */
    private int seekPosition;
    /**
     * Set by applyFadeEffect before the command starts; the success callback reads it to pass the
     * finished file on.
     */
    private String outputPath;

    /**
     * Turns a picked Uri into a filesystem path for the command line. Returns null for secondary
     * storage volumes, Downloads ids that hold no path, unknown authorities and unknown schemes.
     */
    private String getPathFromUri(Context context, Uri uri) {
        // Document Uris exist only on KitKat and later. Older systems and non-document Uris fall
        // to the scheme checks in the else branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
            String type;
            String[] parts;
            Uri contentUri;
            if (isExternalStorageDocument(uri)) {
                // Ids have the form volume:relative-path, so primary:DCIM/a.mp4 gives <external
                // storage>/DCIM/a.mp4; any other volume falls through to the final return null.
                parts = DocumentsContract.getDocumentId(uri).split(":");
                if ("primary".equalsIgnoreCase(parts[0]))
                    return Environment.getExternalStorageDirectory() + "/" + parts[1];
            } else {
                if (isDownloadsDocument(uri)) {
                    // Newer systems give ids such as "raw:/storage/.../a.mp4", which hold the path,
                    // or "msf:12", which maps to no path here; only numeric ids are looked up.
                    String id = DocumentsContract.getDocumentId(uri);
                    if (!TextUtils.isDigitsOnly(id)) return id.startsWith("raw:") ? id.substring(4) : null;
                    return this.getDataColumn(context, ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(id)), null, null);
                }
                if (isMediaDocument(uri)) {
                    contentUri = null;
                    // Media ids have the form type:rowid, such as video:57. The row id is matched
                    // against _id in the MediaStore table chosen by the type.
                    parts = DocumentsContract.getDocumentId(uri).split(":");
                    type = parts[0];
                    if ("image".equals(type)) {
                        contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    } else if ("video".equals(type)) {
                        contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    } else if ("audio".equals(type)) {
                        contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    }
                    return this.getDataColumn(context, contentUri, "_id=?", new String[]{parts[1]});
                }
            }
        } else {
            // For plain content Uris the provider is queried for _data directly; file Uris already
            // carry the path.
            if ("content".equalsIgnoreCase(uri.getScheme())) {
                return this.getDataColumn(context, uri, null, null);
            }
            if ("file".equalsIgnoreCase(uri.getScheme())) {
                return uri.getPath();
            }
        }

        return null;
    }

    /**
     * Reads the _data column of the first row matching the selection. Returns null when the query
     * gives no cursor or no rows. The finally block closes the cursor in every case, including
     * when getColumnIndexOrThrow throws because the column is absent.
     */
    private String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        String[] projection = new String[]{"_data"};
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow("_data"));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return null;
    }

    /**
     * Runs the command asynchronously, and the handler's callbacks drive the UI. onStart shows the
     * progress dialog and onFinish dismisses it after success or failure; only success moves on to
     * the share screen with outputPath. If a command is already running, the exception is caught
     * and the call does nothing.
     */
    private void runFfmpegCommand(final String[] cmd) {
        try {
            ffmpeg.execute(cmd, new ExecuteBinaryResponseHandler() {
                @Override
                public void onSuccess(String s) {
                    Log.d("xyz", "SUCCESS with output : " + s);
                    Intent intent = new Intent(VideoEditor_AddFadeActivity.this, VideoEditor_VideoShareActivity.class);
                    intent.putExtra("filepath", outputPath);
                    VideoEditor_AddFadeActivity.this.startActivity(intent);
                }

                @Override
                public void onProgress(String s) {
                    VideoEditor_AddFadeActivity.this.progressDialog.setMessage("Loading.... ");
                    Log.d("xyz", "progress : " + s);
                }

                @Override
                public void onStart() {
                    Log.d("xyz", "Started command : ffmpeg " + cmd);
                    VideoEditor_AddFadeActivity.this.progressDialog.setMessage("Processing...");
                    VideoEditor_AddFadeActivity.this.progressDialog.show();
                }

                @Override
                public void onFailure(String s) {
                    Log.d("xyz", "FAILED with output : " + s);
                    Toast.makeText(VideoEditor_AddFadeActivity.this, "Could not make the video", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFinish() {
                    Log.d("xyz", "Finished command : ffmpeg " + cmd);
                    VideoEditor_AddFadeActivity.this.progressDialog.dismiss();
                }
            });
        } catch (FFmpegCommandAlreadyRunningException ignored) {
        }

    }

    private boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }


    private boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }


    private boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }


    /**
     * Resolves the source path first, so an unresolvable Uri stops with a toast before any output
     * name or command is built.
     */
    private void applyFadeEffect() {
        File dir = new File(Environment.getExternalStorageDirectory().toString() + "/VideoMaker/Fade_Video");
        // Creates VideoMaker/Fade_Video and any missing parents under external storage; an
        // existing folder is left as it is.
        dir.mkdirs();
        String src = getPathFromUri(this, videoUri);
        if (src == null) {
            Toast.makeText(this, "This video can't be opened, please pick another", Toast.LENGTH_SHORT).show();
            return;
        }
        int id = 0;
        String fileName = "fade_video";
        File file = new File(dir, fileName + ".mp4");
        // Picks the first free name so that earlier outputs are kept. With fade_video.mp4 and
        // fade_video1.mp4 present, the loop stops at fade_video2.mp4.
        while (file.exists()) {
            id++;
            file = new File(dir, fileName + id + ".mp4");
        }
        Log.d("xyz", "startTrim: src: " + src);

        Log.d("xyz", "startTrim: dest: " + file.getAbsolutePath());
        outputPath = file.getAbsolutePath();
        // The fade-out starts five seconds before the end, so the duration (in seconds) is needed
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // The duration is read from the Uri rather than from the resolved path. Any failure is
            // swallowed and leaves videoDuration unchanged.
            retriever.setDataSource(this, videoUri);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (duration != null) {
                // Integer division drops the fraction, so 30,500 ms gives 30.
                videoDuration = (int) (Long.parseLong(duration) / 1000);
            }
        } catch (Exception ignored) {
        } finally {
            try {
                // release has its own try so that an exception there cannot escape after the
                // duration was read.
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        // Example: a 30,000 ms clip gives videoDuration 30, so the video fades in over 0–5 s and
        // out from 25 s to 30 s; a clip under 5 s starts fading out at once. Audio is copied
        // without re-encoding; only the video stream is filtered.
        String[] cmd = new String[]{"-y", "-i", src, "-acodec", "copy", "-vf", "fade=t=in:st=0:d=5,fade=t=out:st=" + Math.max(0, videoDuration - 5) + ":d=5", outputPath};
        runFfmpegCommand(cmd);
    }

    /**
     * Gets the FFmpeg instance once and loads its binary. An unsupported device, reported either
     * by the exception or by onFailure, gets a dialog that closes the activity.
     */
    private void loadFfmpeg() {
        try {
            if (ffmpeg == null) {
                Log.d("xyz", "ffmpeg : era nulo");
                ffmpeg = FFmpeg.getInstance(this);
            }
            ffmpeg.loadBinary(new LoadBinaryResponseHandler() {
                @Override
                public void onSuccess() {
                    Log.d("xyz", "ffmpeg : correct Loaded");
                }

                @Override
                public void onFailure() {
                    showNotSupportedDialog();
                }
            });
        } catch (FFmpegNotSupportedException notSupported) {
            showNotSupportedDialog();
        } catch (Exception ex) {
            Log.d("xyz", "EXception no controlada : " + ex);
        }
    }

    private void showNotSupportedDialog() {
        // Not cancelable, so the only way out is OK, which finishes the activity.
        new AlertDialog.Builder(VideoEditor_AddFadeActivity.this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("Not Supported")
                .setMessage("Device Not Supported")
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        VideoEditor_AddFadeActivity.this.finish();
                    }
                })
                .create()
                .show();
    }


    /**
     * Asks only for the storage permissions not yet granted. When both are already granted the
     * picker opens at once; otherwise onRequestPermissionsResult opens it after the user answers.
     */
    private void requestStoragePermission() {
        int hasWriteStoragePermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int hasReadStoragePermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        List<String> permissions = new ArrayList<>();
        if (hasWriteStoragePermission != PackageManager.PERMISSION_GRANTED)
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (hasReadStoragePermission != PackageManager.PERMISSION_GRANTED)
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        // An empty list becomes null, so the request below is skipped.
        String[] permissionRequest = (permissions.isEmpty()) ? null : permissions.toArray(new String[permissions.size()]);
        if (permissionRequest != null && permissionRequest.length > 0) {
            ActivityCompat.requestPermissions(this, permissionRequest, 100);
        } else {
            openVideoPicker();
        }
    }


    /** Once the storage permissions are granted, the picker that the upload tap asked for opens. */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // One denied permission is enough to skip the picker; the user must tap upload again to be
        // asked again.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) return;
        }
        // An empty results array, which Android gives when the request is interrupted, also skips
        // the picker.
        if (requestCode == 100 && grantResults.length > 0) openVideoPicker();
    }

    private void openVideoPicker() {
        try {
            Intent intent = new Intent();
            intent.setType("video/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            // The chooser's result arrives in onActivityResult under the same code 100. Any
            // exception from starting it is swallowed, so nothing opens.
            startActivityForResult(Intent.createChooser(intent, "Select Video"), 100);
        } catch (Exception e) {
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick returns early and keeps any earlier videoUri and preview.
        if (RESULT_OK != resultCode) return;
        if (requestCode == 100) {
            videoUri = data.getData();
            // The preview plays straight from the picked Uri; the file path is resolved only when
            // the fade is applied.
            videoView.setVideoURI(videoUri);
            videoView.start();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.videoeditor_activity_add__fade);
        uploadButton = (ImageView) findViewById(R.id.upload_fadvideo);
        videoView = (UniversalVideoView) findViewById(R.id.fade_videoview);
        addFadeButton = (ImageView) findViewById(R.id.add_fade);
        backButton = (ImageView) findViewById(R.id.fade_back);
        // Loading starts here in onCreate, before the fade button is wired.
        loadFfmpeg();

        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(null);
        progressDialog.setCancelable(false);

        uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (seekPosition > 0) {
                    videoView.seekTo(seekPosition);
                }
                videoView.start();

                // Runtime permission requests exist only from Android M. Older versions grant
                // permissions at install time, so they go straight to the picker.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestStoragePermission();
                } else {
                    openVideoPicker();
                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
                                          @Override
                                          public void onClick(View v) {
                                              finish();
                                          }
                                      }
        );

        addFadeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoUri != null) {
                    applyFadeEffect();
                } else {
                    Toast.makeText(VideoEditor_AddFadeActivity.this, "Please upload a video", Toast.LENGTH_SHORT).show();

                }
            }
        });

        //------------------------------- Ads Show --------------------------------------------//

        if (AdsHelper.isNetworkAvailable(this)) {
            // Ads are requested only when a network is available. A failure while showing them is
            // swallowed so that it cannot stop the screen from opening.
            try {
                AdsHelper.showBanner(this);
                AdsHelper.showInterstitial(this);
            } catch (Exception e) {
            }

        }
    }

    //------------------------------- Destroy Ads --------------------------------------------//
    @Override
    public void onDestroy() {
        // AdsHelper keeps the ad objects in static fields. Destroying and nulling them here
        // releases them together with this activity.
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
