// Stand-in for the YouTube player library's PlayerUIController: the stand-in player draws no
// controls, so there is no YouTube button to show or hide.
package com.pierfrancescosoffritti.youtubeplayer.ui;

public class PlayerUIController {

    public void showYouTubeButton(boolean show) {
    }
}
