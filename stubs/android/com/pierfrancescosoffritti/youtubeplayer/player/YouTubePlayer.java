// Stand-in for the YouTube player library's YouTubePlayer: loadVideo shows the video id on its
// YouTubePlayerView and tells the listeners which video is loaded.
package com.pierfrancescosoffritti.youtubeplayer.player;

import java.util.ArrayList;
import java.util.List;

public class YouTubePlayer {

    private final YouTubePlayerView mView;
    private final List<YouTubePlayerListener> mListeners = new ArrayList<>();

    YouTubePlayer(YouTubePlayerView view) {
        mView = view;
    }

    public boolean addListener(YouTubePlayerListener listener) {
        return mListeners.add(listener);
    }

    /**
     * startSeconds is ignored here; the library starts the video at that time.
     */
    public void loadVideo(String videoId, float startSeconds) {
        if (!mView.isCurrent(this)) {
            return;
        }
        mView.showVideo(videoId);
        for (YouTubePlayerListener listener : new ArrayList<>(mListeners)) {
            listener.onVideoId(videoId);
        }
    }

    void dispatchReady() {
        for (YouTubePlayerListener listener : new ArrayList<>(mListeners)) {
            listener.onReady();
        }
    }
}
