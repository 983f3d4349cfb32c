// Stand-in for the YouTube player library's YouTubePlayerView: no web player, only a box showing
// the id of the loaded video. initialize() hands a YouTubePlayer to the listener and then reports
// it ready; tapping the box toggles full screen, which calls the full-screen listeners.
package com.pierfrancescosoffritti.youtubeplayer.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pierfrancescosoffritti.youtubeplayer.ui.PlayerUIController;

import java.util.ArrayList;
import java.util.List;

public class YouTubePlayerView extends FrameLayout {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<YouTubePlayerFullScreenListener> mFullScreenListeners = new ArrayList<>();
    private final PlayerUIController mPlayerUIController = new PlayerUIController();
    private TextView mVideoText;
    private YouTubePlayer mPlayer;
    private boolean mFullScreen;

    public YouTubePlayerView(Context context) {
        super(context);
        init();
    }

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public YouTubePlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mVideoText = new TextView(getContext());
        mVideoText.setGravity(Gravity.CENTER);
        mVideoText.setBackgroundColor(0xFF000000);
        mVideoText.setTextColor(0xFFFFFFFF);
        mVideoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFullScreen();
            }
        });
        addView(mVideoText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    // The player is handed over on the main thread right after this call, then reported ready.
    public void initialize(final YouTubePlayerInitListener listener, boolean handleNetworkEvents) {
        // handleNetworkEvents is ignored here, unlike the library, which then watches network
        // changes.
        final YouTubePlayer player = new YouTubePlayer(this);
        mPlayer = player;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Skipped when released or initialised again in the meantime.
                if (mPlayer == player) {
                    listener.onInitSuccess(player);
                    player.dispatchReady();
                }
            }
        });
    }

    public boolean addFullScreenListener(YouTubePlayerFullScreenListener listener) {
        return mFullScreenListeners.add(listener);
    }

    /**
     * Only sets the flag and tells the listeners; the library's view also resizes itself to full
     * screen.
     */
    public void enterFullScreen() {
        if (mFullScreen) {
            return;
        }
        mFullScreen = true;
        for (YouTubePlayerFullScreenListener listener : new ArrayList<>(mFullScreenListeners)) {
            listener.onYouTubePlayerEnterFullScreen();
        }
    }

    public void exitFullScreen() {
        if (!mFullScreen) {
            return;
        }
        mFullScreen = false;
        for (YouTubePlayerFullScreenListener listener : new ArrayList<>(mFullScreenListeners)) {
            listener.onYouTubePlayerExitFullScreen();
        }
    }

    public void toggleFullScreen() {
        if (mFullScreen) {
            exitFullScreen();
        } else {
            enterFullScreen();
        }
    }

    public PlayerUIController getPlayerUIController() {
        return mPlayerUIController;
    }

    // After this the current player does nothing more.
    public void release() {
        mPlayer = null;
        mVideoText.setText("");
    }

    boolean isCurrent(YouTubePlayer player) {
        return mPlayer == player;
    }

    void showVideo(String videoId) {
        mVideoText.setText("YouTube video: " + videoId);
    }
}
