/*
 * Stand-in for the YouTube player API (a service that is not on this host): a plain replacement
 * with only the members the app calls. The player view shows the loaded video's id; as no video
 * can be played here, a loaded video runs through loading, loaded, started and ended at once.
 */
package com.google.android.youtube.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class YouTubePlayerView extends TextView implements YouTubePlayer.Provider {
    public YouTubePlayerView(Context context) {
        this(context, null);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initialize(String developerKey, final YouTubePlayer.OnInitializedListener listener) {
        final YouTubePlayer.Provider provider = this;
        post(new Runnable() {
            @Override
            public void run() {
                listener.onInitializationSuccess(provider, new Player(), false);
            }
        });
    }

    private final class Player implements YouTubePlayer {
        private PlayerStateChangeListener stateListener;
        private OnFullscreenListener fullscreenListener;

        @Override
        public void loadVideo(final String videoId) {
            setText(videoId);
            post(new Runnable() {
                @Override
                public void run() {
                    if (stateListener == null) return;
                    stateListener.onLoading();
                    stateListener.onLoaded(videoId);
                    stateListener.onVideoStarted();
                    stateListener.onVideoEnded();
                }
            });
        }

        @Override
        public void setFullscreen(boolean fullscreen) {
            if (fullscreenListener != null) fullscreenListener.onFullscreen(fullscreen);
        }

        @Override
        public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
            stateListener = listener;
        }

        @Override
        public void setOnFullscreenListener(OnFullscreenListener listener) {
            fullscreenListener = listener;
        }
    }
}
