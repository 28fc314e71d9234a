// Stands in for the YouTube Android Player API's player view: a plain view that holds its video id and reports play, pause and full screen (no video is streamed).
package com.google.android.youtube.player;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Unlike the API's view, which hands out a player through initialize, this view is itself the
 * player and streams nothing.
 */
public class YouTubePlayerView extends FrameLayout implements YouTubePlayer {
    private static final String TAG = "YouTubePlayer";

    private final TextView label;
    private String videoId;
    private boolean playing;
    private PlaybackEventListener playbackEventListener;
    private OnFullscreenListener onFullscreenListener;

    public YouTubePlayerView(Context context) {
        this(context, null);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        label = new TextView(context);
        label.setGravity(Gravity.CENTER);
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public String getVideoId() {
        return videoId;
    }

    /** Holds the id and starts playing, as the API's loadVideo does. */
    @Override
    public void loadVideo(String videoId) {
        this.videoId = videoId;
        label.setText("YouTube video " + videoId);
        Log.i(TAG, "load " + videoId);
        play();
    }

    @Override
    public void play() {
        playing = true;
        Log.i(TAG, "play " + videoId);
        // Fired at once from play; the API reports playing only once the video actually starts.
        if (playbackEventListener != null) {
            playbackEventListener.onPlaying();
        }
    }

    @Override
    public void pause() {
        playing = false;
        Log.i(TAG, "pause " + videoId);
        if (playbackEventListener != null) {
            playbackEventListener.onPaused();
        }
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    @Override
    public void setFullscreen(boolean fullscreen) {
        Log.i(TAG, "full screen " + fullscreen + " " + videoId);
        if (onFullscreenListener != null) {
            onFullscreenListener.onFullscreen(fullscreen);
        }
    }

    @Override
    public void setPlaybackEventListener(PlaybackEventListener listener) {
        this.playbackEventListener = listener;
    }

    @Override
    public void setOnFullscreenListener(OnFullscreenListener listener) {
        this.onFullscreenListener = listener;
    }
}
