// Stands in for the YouTube Android Player API's YouTubePlayer: plays one video by id and reports play, pause and full screen.
package com.google.android.youtube.player;

public interface YouTubePlayer {
    void loadVideo(String videoId);

    void play();

    void pause();

    boolean isPlaying();

    void setFullscreen(boolean fullscreen);

    void setPlaybackEventListener(PlaybackEventListener listener);

    void setOnFullscreenListener(OnFullscreenListener listener);

    /**
     * The real listener also has onStopped, onBuffering and onSeekTo.
     */
    interface PlaybackEventListener {
        void onPlaying();

        void onPaused();
    }

    interface OnFullscreenListener {
        void onFullscreen(boolean isFullscreen);
    }
}
