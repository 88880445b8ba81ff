/*
 * Lets the user pick a video, previews it, and uses ffmpeg to write a slowed copy to a new
 * numbered file under VideoMaker/Decrease_Video on external storage, then opens the share screen
 * with that file's path. A tap on upload checks storage permissions on Android 6.0 and later and
 * opens the picker; onActivityResult keeps the chosen URI in videoUri and plays it. A tap on the
 * speed button calls decreaseSpeed, which resolves that URI to a file path, picks the output name,
 * stores it in outputPath and passes the command to runFfmpeg. With setpts=2.0*PTS, a 10 second
 * clip comes out 20 seconds long. The ffmpeg binary is loaded in onCreate, and the permission
 * request and the picker both use request code 100.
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

public class VideoEditor_DecreaseVideospeActivity extends AppCompatActivity {

    /**
     * Set only by a successful pick in onActivityResult and null until then, which the speed
     * button checks before doing any work.
     */
    private Uri videoUri;

    private ImageView uploadButton;
    private ImageView decreaseSpeedButton;
    private ImageView backButton;

    private UniversalVideoView videoView;

    private int seekPosition;

    /**
     * Obtained and loaded in loadFfmpeg during onCreate, before any button can run a command.
     */
    private FFmpeg ffmpeg;
    /**
     * Built in onCreate and shown and dismissed by the ffmpeg callbacks in runFfmpeg.
     */
    private ProgressDialog progressDialog;
    /**
     * Absolute path of the file being written, which the onSuccess callback passes on to the share
     * screen.
     */
    private String outputPath;

    /**
     * Turns a picked URI into a filesystem path for ffmpeg. Returns null when no branch matches,
     * for example a document on a non-primary storage volume, a Downloads id that holds no path or
     * a scheme other than content or file.
     */
    private String getFilePath(Context context, Uri uri) {
        // From KitKat on, pickers can return document URIs whose ids must be decoded per provider;
        // other URIs go to the plain scheme checks below.
        boolean isKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
        if (isKitKat && DocumentsContract.isDocumentUri(context, uri)) {
            // ExternalStorageProvider
            if (isExternalStorageDocument(uri)) {
                final String docId = DocumentsContract.getDocumentId(uri);
                // Example: the id "primary:DCIM/a.mp4" splits into "primary" and "DCIM/a.mp4",
                // which gives the external storage root plus "/DCIM/a.mp4".
                final String[] split = docId.split(":");
                final String type = split[0];
                if ("primary".equalsIgnoreCase(type))
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
            } else if (isDownloadsDocument(uri)) {// DownloadsProvider
                final String id = DocumentsContract.getDocumentId(uri);
                // Newer systems give ids such as "raw:/storage/.../a.mp4", which hold the path, or
                // "msf:12", which maps to no path here; only numeric ids are looked up.
                if (!TextUtils.isDigitsOnly(id)) return id.startsWith("raw:") ? id.substring(4) : null;
                final Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
                return queryDataColumn(context, contentUri, null, null);
            } else if (isMediaDocument(uri)) {// Media Provider
                final String docId = DocumentsContract.getDocumentId(uri);
                // An id such as "video:42" splits into the type "video", which selects the video
                // table, and "42", which is matched against _id.
                final String[] split = docId.split(":");
                final String type = split[0];
                Uri contentUri = null;
                if ("image".equals(type))
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                else if ("video".equals(type))
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI; else if ("audio".equals(type))
                contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                final String selection = "_id=?";
                final String[] selectionArgs = new String[]{split[1]};
                return queryDataColumn(context, contentUri, selection, selectionArgs);
            }
        } else {
            // Reached for URIs that are not documents, or before KitKat: a content URI is queried
            // for its data column directly, and a file URI already carries the path.
            if ("content".equalsIgnoreCase(uri.getScheme()))
                return queryDataColumn(context, uri, null, null);
            else if ("file".equalsIgnoreCase(uri.getScheme()))
                return uri.getPath();
        }
        return null; }


    /**
     * Queries contentUri for the single MediaStore data column, filtered by selection and its
     * arguments, and returns the value in the first row. It returns null when the provider gives
     * no cursor or no rows. The finally block closes the cursor on both the return path and the
     * exception path, and a provider without that column makes getColumnIndexOrThrow throw to the
     * caller.
     */
    private String queryDataColumn(Context context, Uri contentUri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        final String column = MediaStore.Images.Media.DATA;
        final String[] projection = {column};
        try {
            cursor = context.getContentResolver().query(contentUri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                final int column_index = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(column_index); }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return null;
        }

    /**
     * Shows the progress dialog from onStart() and dismisses it from onFinish(). The onSuccess callback reads
     * outputPath, so that field must be set before this is called.
     */
    private void runFfmpeg(final String[] command) {

        try {
            // If another command is still running, execute throws and the empty catch below drops
            // this request, so the tap has no visible effect.
            ffmpeg.execute(command, new ExecuteBinaryResponseHandler() {
                @Override
                public void onProgress(String message) {
                    // Each progress line resets the same fixed text, replacing the "Processing..."
                    // set in onStart; the line itself only goes to the log.
                    progressDialog.setMessage("Loading.... ");
                    Log.d("xyz", "progress : " + message);
                }

                @Override
                public void onSuccess(String message) {
                    Log.d("xyz", "SUCCESS with output : " + message);
                    // The share screen receives the finished file as the "filepath" extra, and
                    // this activity stays on the back stack behind it.
                    Intent intent = new Intent(VideoEditor_DecreaseVideospeActivity.this, VideoEditor_VideoShareActivity.class);
                    intent.putExtra("filepath", outputPath);
                    startActivity(intent);
                }

                @Override
                public void onFailure(String message) {
                    Log.d("xyz", "FAILED with output : " + message);
                    Toast.makeText(VideoEditor_DecreaseVideospeActivity.this, "Could not make the video", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onStart() {
                    Log.d("xyz", "Started command : ffmpeg " + command);

                    progressDialog.setMessage("Processing...");
                    progressDialog.show();

                }

                @Override
                public void onFinish() {
                    Log.d("xyz", "Finished command : ffmpeg " + command);
                    progressDialog.dismiss();
                }

            });
        } catch (FFmpegCommandAlreadyRunningException e) {

        }

    }

    /**
     * Each of these three checks compares the URI authority with a system documents provider;
     * because equals is called on the constant, a URI with no authority gives false instead of
     * throwing.
     */
    private boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    private boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    private boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }


    private void decreaseSpeed() {
        // Output folder under the external storage root; mkdirs also creates VideoMaker when it is
        // missing.
        String destFolder = Environment.getExternalStorageDirectory().toString()
                + "/VideoMaker/Decrease_Video";
        File destDir = new File(destFolder);
        destDir.mkdirs();

        // Resolved before any name is chosen, so a pick that can't be resolved stops here and
        // leaves only the folder created.
        String src = getFilePath(this, videoUri);
        if (src == null) {
            Toast.makeText(this, "This video can't be opened, please pick another", Toast.LENGTH_SHORT).show();
            return;
        }

        File file=new File(destDir,"slowmotion_video"+".mp4");
        // Finds the first free name: with slowmotion_video.mp4 and slowmotion_video1.mp4 already
        // present, the loop stops at slowmotion_video2.mp4, so an earlier result is not written
        // over.
        int i = 0;
        while(file.exists()){
            i++;
            file=new File(destDir,"slowmotion_video"+i+".mp4");
        }
        Log.d("xyz", "startTrim: src: " + src);
        Log.d("xyz", "startTrim: dest: " + file.getAbsolutePath());
        // Set before runFfmpeg because the onSuccess callback reads this field to pass the result
        // on.
        outputPath = file.getAbsolutePath();

        // Plays video and audio at half speed; a video without sound gets no audio filter
        runFfmpeg(new String[]{
                "-y",
                "-i",
                src,
                "-vf",
                "setpts=2.0*PTS",
                "-af",
                "atempo=0.5",
                "-b:v", "2097k",
                "-r","60",
                "-vcodec", "mpeg4",
                outputPath
        });



    }

    private void loadFfmpeg() {

        try {
            // getInstance runs only the first time; later calls reuse the same object and only
            // load the binary again.
            if (ffmpeg == null) {
                Log.d("xyz", "ffmpeg : era nulo");
                ffmpeg = FFmpeg.getInstance(this);
            }
            // Loading runs asynchronously; onSuccess only logs, while onFailure, like an
            // unsupported device in the catch below, shows the dialog that closes the screen.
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
        } catch (FFmpegNotSupportedException e){
            showNotSupportedDialog();
        }
        catch (Exception e) { Log.d("xyz","EXception no controlada : " + e); }

    }

    private void showNotSupportedDialog(){

        // Can't be cancelled, and its only button finishes the activity, so the user leaves a
        // screen on which ffmpeg can't run.
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert).setTitle("Not Supported").setMessage("Device Not Supported")
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {finish();}
                        }
                )
                .create()
                .show();
    }


    /**
     * Asks only for the storage permissions not yet granted, under request code 100, and the
     * answer comes back in onRequestPermissionsResult. When both permissions are already granted,
     * it opens the picker straight away.
     */
    private void requestStoragePermission() {
        int hasWritePermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int hasReadPermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);

        List<String> permissions = new ArrayList<String>();
        if (hasWritePermission != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (hasReadPermission != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        // An empty list becomes null, which the check below treats as no missing permission.
        String[] permissionsArray = !permissions.isEmpty() ? permissions.toArray(new String[permissions.size()]) : null;

        if (permissionsArray!=null && permissionsArray.length > 0)
            ActivityCompat.requestPermissions(this, permissionsArray, 100);
        else
            openVideoPicker();
    }

    /** Once the storage permissions are granted, the picker that the upload tap asked for opens. */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A single denied permission returns here without opening the picker; an empty result
        // array, as when the request is interrupted, also opens nothing.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) return;
        }
        if (requestCode == 100 && grantResults.length > 0) openVideoPicker();
    }

    /**
     * Asks any app that handles ACTION_GET_CONTENT for a video. The answer arrives in
     * onActivityResult under code 100, the same code the permission request uses, and an exception
     * while starting the chooser is swallowed, so nothing opens.
     */
    private void openVideoPicker() {
        try {
            Intent intent = new Intent();
            intent.setType("video/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(intent, "Select Video"), 100);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick returns another result code, so the previous videoUri and its playback
        // stay as they were.
        if (resultCode == RESULT_OK && requestCode == 100) {
            this.videoUri = data.getData();
            videoView.setVideoURI(videoUri);
            videoView.start();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.videoeditor_activity_decrease__videospe_);

        uploadButton = (ImageView) findViewById(R.id.upload_decrease_video);
        videoView = (UniversalVideoView) findViewById(R.id.decrease_videoView);
        decreaseSpeedButton = (ImageView) findViewById(R.id.decrease_video_speed);
        backButton = (ImageView) findViewById(R.id.decrease_back);


        // Started first, so the binary loads while the user is still choosing a video.
        loadFfmpeg();

        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(null);
        // Not cancellable, so the dialog stays up until the onFinish() callback dismisses it.
        progressDialog.setCancelable(false);

        uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The preview restarts, from seekPosition when it is above zero, before the
                // permission or picker step.
                if (seekPosition > 0) {
                    videoView.seekTo(seekPosition);
                }
                videoView.start();

                // Runtime storage permissions exist from Android 6.0 (API 23) on; older versions
                // grant them at install, so the picker opens directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestStoragePermission();
                } else {
                    openVideoPicker();
                }

            }
        });

        decreaseSpeedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Without a picked video there is nothing to resolve, so the user is asked to
                // upload one first.
                if (videoUri != null) {
                    decreaseSpeed();
                } else {
                    Toast.makeText(VideoEditor_DecreaseVideospeActivity.this, "Please upload a video", Toast.LENGTH_SHORT).show();
                }

            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Ads are requested only with a network connection, and any exception from AdsHelper is
        // ignored so the screen still opens.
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
        // The ad objects are static on AdsHelper and shared with other screens; each is destroyed
        // and set to null, which leaves null for later screens to check.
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
