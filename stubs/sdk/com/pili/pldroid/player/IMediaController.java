// Stand-in for PLDroidPlayer (com.pili.pldroid.player), which no registry serves: the controller
// a PLVideoTextureView drives, and the player controls it gets back.
package com.pili.pldroid.player;

import android.view.View;

public interface IMediaController {

    void setMediaPlayer(MediaPlayerControl player);

    void show();

    /**
     * timeout: ms until it hides again, 0 for staying up until hide().
     */
    void show(int timeout);

    void hide();

    boolean isShowing();

    void setEnabled(boolean enabled);

    /**
     * The video view the controller belongs to.
     */
    void setAnchorView(View view);

    interface MediaPlayerControl {
        void start();

        void pause();

        long getDuration();

        long getCurrentPosition();

        void seekTo(long position);

        boolean isPlaying();

        /**
         * 0..100
         */
        int getBufferPercentage();

        boolean canPause();
    }
}
