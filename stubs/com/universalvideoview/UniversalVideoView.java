/*
 * Stand-in for UniversalVideoView (com.universalvideoview), which no registry here serves: a plain
 * VideoView, whose start, seekTo, pause and isPlaying the screens call.
 */
package com.universalvideoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class UniversalVideoView extends VideoView {
    public UniversalVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
