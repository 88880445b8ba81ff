/*
 * Renders video file names from the caller's list as RecyclerView rows, each with a VideoView, a
 * play button and a delete button. onCreateViewHolder inflates one row layout for every item, and
 * the holder constructor wires the delete button to a confirmation dialog that calls deleteItem.
 * onBindViewHolder gives the VideoView basePath plus the name and wires play to finish the host
 * activity and open the increase preview screen. deleteItem removes the file from the fixed
 * Increase_Video folder and drops the name from videoPaths, which is the caller's list.
 */
package lannerix.videoeditor.creation;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.VideoView;

import java.io.File;
import java.util.ArrayList;

import lannerix.videoeditor.R;
import lannerix.videoeditor.VideoEditor_IncreaseCreationActivity;
import lannerix.videoeditor.VideoEditor_IncreasePreviewActivity;

public class IncreaseAdapter extends RecyclerView.Adapter {
    /**
     * Fixed folder for both the preview path and deletions; it does not follow basePath, which
     * only the VideoView uses.
     */
    File videoDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/VideoMaker/Increase_Video");
    /**
     * File names without directories. Each use joins them to a folder, and removals here also
     * change the caller's list object.
     */
    public ArrayList<String> videoPaths;
    Activity activity;
    LayoutInflater inflater;
    String basePath;

    /**
     * Each holder constructor overwrites these fields; bindItem points them back at the views of
     * the holder being bound.
     */
    VideoView videoView;
    ImageView playButton, deleteButton;

    /**
     * The activity is needed for the dialog and is finished on play. One inflater is created from
     * it and reused for all rows.
     */
    public IncreaseAdapter(VideoEditor_IncreaseCreationActivity activity, ArrayList<String> videoPaths, String basePath) {
        this.activity = activity;
        this.videoPaths = videoPaths;
        this.basePath = basePath;

        inflater = LayoutInflater.from(this.activity);
    }

    @Override
    public int getItemCount() {
        return videoPaths.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((IncreaseViewHolder) holder, position);


    }

    /**
     * The position held by the play listener goes stale when earlier rows are removed.
     * deleteItem's range notify rebinds those rows so a fresh position is captured.
     */
    public void bindItem(final IncreaseViewHolder holder, final int position) {
        videoView = (VideoView) holder.itemView.findViewById(R.id.creationvideo);
        playButton = (ImageView) holder.itemView.findViewById(R.id.play);

        videoView.setVideoPath(basePath + "/" + videoPaths.get(position));
        Log.e("msg", "" + videoDir);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(holder.itemView.getContext(), VideoEditor_IncreasePreviewActivity.class);
                i.putExtra("path",videoDir.getAbsolutePath()+"/"+videoPaths.get(position));
                // Finishing before the start keeps the list off the back stack under the preview.
                // The start call goes through the row's context, which is this activity.
                activity.finish();
                holder.itemView.getContext().startActivity(i);
            }
        });
    }

    public IncreaseViewHolder newViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.videoeditor_video_creation_item, parent, false);
        return new IncreaseViewHolder(view);
    }

    public void deleteItem(int position) {
        File fileDelete = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/VideoMaker/Increase_Video/" + videoPaths.get(position));

        // A missing file skips deletion, and a failed delete is only logged. The name is still
        // removed from the list after this.
        if (fileDelete.exists()) {
            boolean deleted = fileDelete.delete();
            Log.e("del","delete----"+deleted);
        }

        videoPaths.remove(position);
        notifyItemRemoved(position);
        // Example: names [a, b, c], delete position 0 leaves [b, c]. notifyItemRangeChanged(0, 2)
        // rebinds rows 0 and 1 so their play listeners are updated.
        notifyItemRangeChanged(position, videoPaths.size());
    }

    public class IncreaseViewHolder extends RecyclerView.ViewHolder {

        @SuppressLint("WrongViewCast")
        public IncreaseViewHolder(View itemView) {
            super(itemView);

            videoView = (VideoView) itemView.findViewById(R.id.creationvideo);
            playButton = (ImageView) itemView.findViewById(R.id.play);
            deleteButton = (ImageView) itemView.findViewById(R.id.delete_video_creation);

            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);

                    String content = "Are you sure to exit?";
                    builder.setMessage(content);
                    // Not cancelable, so the user must choose Yes or No to close it.
                    builder.setCancelable(false);
                    builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // The position is queried at the moment of confirmation, so shifts
                            // from earlier deletions are included.
                            deleteItem(getAdapterPosition());
                        }
                    });
                    builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            Log.e("no", "No select");
                        }
                    });

                    AlertDialog build = builder.create();
                    build.show();


                }
            });

        }
    }

}
