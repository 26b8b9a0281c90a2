// Stand-in for PLDroidPlayer (com.pili.pldroid.player), which no registry serves: the states a
// PLMediaPlayer reports through getPlayerState.
package com.pili.pldroid.player;

public enum PlayerState {
    IDLE,
    PREPARING,
    PREPARED,
    PLAYING,
    PAUSED,
    BUFFERING,
    RECONNECTING,
    COMPLETED,
    ERROR
}
