/*
 * Stand-in for FFmpeg Android's LoadBinaryResponseHandler: whether ffmpeg can run here.
 */
package com.github.hiteshsondhi88.libffmpeg;

public class LoadBinaryResponseHandler {
    public void onSuccess() {
    }

    public void onFailure() {
    }
}
