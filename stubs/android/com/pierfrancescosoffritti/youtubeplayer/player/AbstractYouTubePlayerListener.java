// Stand-in for the YouTube player library's AbstractYouTubePlayerListener: a listener whose
// methods do nothing, to override as needed.
package com.pierfrancescosoffritti.youtubeplayer.player;

public abstract class AbstractYouTubePlayerListener implements YouTubePlayerListener {

    @Override
    public void onReady() {
    }

    @Override
    public void onVideoId(String videoId) {
    }
}
