/*
 * Runs one ffmpeg video tool from a single screen. The upload button goes through
 * requestStoragePermission, which asks for storage access and then opens a picker;
 * onActivityResult stores the picked Uri in videoUri and plays it. The action button calls
 * runTool, which maps that Uri to a file path with getFilePath, builds the subclass's command and
 * runs it asynchronously on the binary that onCreate began loading. Request code 100 serves both
 * the permission request and the picker.
 */
package lannerix.videoeditor;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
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
import android.widget.Toast;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.universalvideoview.UniversalVideoView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import world.viewhelper.AdsHelper;

/**
 * The screen the compress, cut, increase speed and reverse tools share: the user picks a video,
 * the tool's ffmpeg command writes the result to VideoMaker/<folder> on external storage under
 * the first free name (name.mp4, name1.mp4, ...), then VideoEditor_VideoShareActivity opens with
 * it under the "filepath" extra. Each tool's layout has the ids tool_back, upload_video,
 * tool_videoView and tool_action.
 */
public abstract class VideoEditor_VideoToolActivity extends AppCompatActivity {

    /**
     * Set once by the subclass constructor; layout is inflated in onCreate, folder names the
     * output directory under VideoMaker and fileName is the base of each output name.
     */
    private final int layout;
    private final String folder;
    private final String fileName;

    /**
     * Null until a pick succeeds; the action button checks it, and it is protected so a tool such
     * as the cut screen can read the picked video's duration.
     */
    protected Uri videoUri;
    private UniversalVideoView videoView;
    /**
     * Assigned in loadFfmpeg during onCreate and used by runTool; loading reports later through
     * its handler, so a failure shows up afterwards as the dialog.
     */
    private FFmpeg ffmpeg;
    /**
     * Shown by the command's onStart and dismissed by onFinish, which runs after success or
     * failure alike.
     */
    private ProgressDialog progressDialog;

    protected VideoEditor_VideoToolActivity(int layout, String folder, String fileName) {
        this.layout = layout;
        this.folder = folder;
        this.fileName = fileName;
    }

    /** The ffmpeg arguments, without "ffmpeg" itself, that write the tool's result for src to dest. */
    protected abstract String[] command(String src, String dest);

    /**
     * Turns a picked Uri into a filesystem path for ffmpeg, or null (a document on a secondary
     * volume, a Downloads id that holds no path, an unknown authority or scheme).
     */
    private String getFilePath(Uri uri) {
        // Document Uris exist from KitKat on; their id is a type and a value joined by a colon,
        // e.g. "primary:DCIM/a.mp4" gives the storage root plus "/DCIM/a.mp4".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(this, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            String[] split = docId.split(":");
            if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                // Any volume other than primary falls through to the final return null.
                if ("primary".equalsIgnoreCase(split[0]))
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
            } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                // Newer ids such as "raw:/storage/.../a.mp4" hold the path; "msf:12" maps to none.
                if (!TextUtils.isDigitsOnly(docId)) return docId.startsWith("raw:") ? docId.substring(4) : null;
                return queryDataColumn(ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId)), null, null);
            } else if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                // An id such as "video:42" selects the video table and looks up the row whose _id
                // is 42.
                Uri contentUri = null;
                if ("image".equals(split[0]))
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                else if ("video".equals(split[0]))
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                else if ("audio".equals(split[0]))
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                return queryDataColumn(contentUri, "_id=?", new String[]{split[1]});
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            // A content Uri that is not a document is queried as it is for its data column.
            return queryDataColumn(uri, null, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        return null;
    }

    /** The _data column of the first matching row, or null when nothing matches. */
    private String queryDataColumn(Uri contentUri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        try {
            // Only the data column is requested; the Images constant names the same column for
            // video and audio too, as it comes from the shared media columns.
            cursor = getContentResolver().query(contentUri, new String[]{MediaStore.Images.Media.DATA}, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst())
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
        } finally {
            // The cursor is closed on every path, including when getColumnIndexOrThrow throws
            // because the column is missing.
            if (cursor != null)
                cursor.close();
        }
        return null;
    }

    private void runTool() {
        // The output folder is made and the name chosen before the source is checked, so both
        // happen even when the source then proves unreadable.
        File dir = new File(Environment.getExternalStorageDirectory() + "/VideoMaker/" + folder);
        dir.mkdirs();
        File file = new File(dir, fileName + ".mp4");
        // Takes the first free name: with name.mp4 and name1.mp4 present, i=1 finds name1 taken,
        // i=2 gives name2.mp4 and the loop stops.
        for (int i = 1; file.exists(); i++) {
            file = new File(dir, fileName + i + ".mp4");
        }
        String src = getFilePath(videoUri);
        // A null path means the picked Uri could not be mapped to a file, so nothing runs and the
        // user is asked to pick again.
        if (src == null) {
            Toast.makeText(this, "This video can't be opened, please pick another", Toast.LENGTH_SHORT).show();
            return;
        }
        final String dest = file.getAbsolutePath();
        Log.d("xyz", "src: " + src + " dest: " + dest);
        final String[] cmd = command(src, dest);
        try {
            // execute returns at once; the handler's callbacks report the run, and dest is
            // captured so success can hand the finished file on.
            ffmpeg.execute(cmd, new ExecuteBinaryResponseHandler() {
                @Override
                public void onStart() {
                    Log.d("xyz", "Started command : ffmpeg " + Arrays.toString(cmd));
                    progressDialog.setMessage("Processing...");
                    progressDialog.show();
                }

                @Override
                public void onProgress(String message) {
                    Log.d("xyz", "progress : " + message);
                }

                @Override
                public void onSuccess(String message) {
                    Log.d("xyz", "SUCCESS with output : " + message);
                    Intent intent = new Intent(VideoEditor_VideoToolActivity.this, VideoEditor_VideoShareActivity.class);
                    intent.putExtra("filepath", dest);
                    // This tool is not finished, so going back from the share screen returns here
                    // with the same video still picked.
                    startActivity(intent);
                }

                @Override
                public void onFailure(String message) {
                    Log.d("xyz", "FAILED with output : " + message);
                    Toast.makeText(VideoEditor_VideoToolActivity.this, "Could not make the video", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFinish() {
                    progressDialog.dismiss();
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            // A tap while a command still runs is only logged; the running command's dialog stays
            // up and no second command starts.
            Log.d("xyz", "ffmpeg busy : " + e);
        }
    }

    private void loadFfmpeg() {
        // loadBinary prepares the ffmpeg binary and reports through the handler later, so onCreate
        // carries on before loading ends.
        ffmpeg = FFmpeg.getInstance(this);
        try {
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
        } catch (FFmpegNotSupportedException e) {
            // Thrown at once when the library can't provide a binary for this device; both failure
            // paths end in the same dialog.
            showNotSupportedDialog();
        }
    }

    /** Its only way out is OK, which closes the tool, since nothing can be made without ffmpeg. */
    private void showNotSupportedDialog() {
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("Not Supported")
                .setMessage("Device Not Supported")
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .create()
                .show();
    }

    /** Asks for the storage permissions not yet granted; with both held the picker opens. */
    private void requestStoragePermission() {
        // Collects only the permissions still missing, so a second pass with both granted goes
        // straight to the picker.
        List<String> permissions = new ArrayList<>();
        for (String permission : new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}) {
            if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED)
                permissions.add(permission);
        }
        if (!permissions.isEmpty()) {
            // The answer arrives in onRequestPermissionsResult under code 100, which calls back
            // here to open the picker.
            ActivityCompat.requestPermissions(this, permissions.toArray(new String[permissions.size()]), 100);
            return;
        }
        Intent intent = new Intent();
        intent.setType("video/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // Same code 100 as the permission request; they don't clash because permission answers
        // come through the other callback.
        startActivityForResult(Intent.createChooser(intent, "Select Video"), 100);
    }

    /** Once the storage permissions are granted, the picker that the upload tap asked for opens. */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // One denial ends the flow without a message; tapping upload again starts it over.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) return;
        }
        // An empty result, as when the request is interrupted, passes the loop above but is
        // stopped by the length check; with all granted, the second pass finds nothing missing and
        // opens the picker.
        if (requestCode == 100 && grantResults.length > 0) requestStoragePermission();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick leaves the current video unchanged.
        if (resultCode == RESULT_OK && requestCode == 100) {
            // Set before returning, since the cut tool's override calls this first and then reads
            // videoUri for the duration.
            videoUri = data.getData();
            videoView.setVideoURI(videoUri);
            videoView.start();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layout);
        videoView = (UniversalVideoView) findViewById(R.id.tool_videoView);
        loadFfmpeg();

        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(null);
        // Not cancelable, so the dialog stays until the command's onFinish dismisses it.
        progressDialog.setCancelable(false);

        findViewById(R.id.upload_video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestStoragePermission();
            }
        });

        // Without a picked video there is nothing to run, so only a prompt is shown.
        findViewById(R.id.tool_action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (videoUri != null) {
                    runTool();
                } else {
                    Toast.makeText(VideoEditor_VideoToolActivity.this, "Please upload a video", Toast.LENGTH_SHORT).show();
                }
            }
        });

        findViewById(R.id.tool_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Ads are tried only with a network, and their exceptions are swallowed so they can't stop
        // the tool from opening.
        if (AdsHelper.isNetworkAvailable(this)) {
            try {
                AdsHelper.showBanner(this);
                AdsHelper.showInterstitial(this);
            } catch (Exception e) {
            }
        }
    }

    /**
     * The ad objects are static in AdsHelper; destroying and nulling them here keeps the next
     * screen's null checks from reaching destroyed ads.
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
