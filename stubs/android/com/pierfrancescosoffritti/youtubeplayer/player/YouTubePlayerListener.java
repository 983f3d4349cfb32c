// Stand-in for the YouTube player library's YouTubePlayerListener: the player's ready and
// loaded-video events.
package com.pierfrancescosoffritti.youtubeplayer.player;

public interface YouTubePlayerListener {

    void onReady();

    void onVideoId(String videoId);
}
