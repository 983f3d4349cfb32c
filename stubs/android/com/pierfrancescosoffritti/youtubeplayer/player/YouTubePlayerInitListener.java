// Stand-in for the YouTube player library's YouTubePlayerInitListener: receives the player once
// YouTubePlayerView.initialize has made it.
package com.pierfrancescosoffritti.youtubeplayer.player;

public interface YouTubePlayerInitListener {

    void onInitSuccess(YouTubePlayer youTubePlayer);
}
