// Stand-in for PLDroidPlayer (com.pili.pldroid.player), which no registry serves. The work is
// handed on to android.media.MediaPlayer; this class keeps the player's state and hands its
// callbacks on to the PL listeners, with PL's error codes: -2 the source failed to open, -3 a
// network/IO failure or the "timeout" option ran out while opening, -4 a seek failed, -1 any
// other. Info codes are the platform player's (3 first video frame, 701/702 buffering start/end).
package com.pili.pldroid.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PersistableBundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.Surface;

import java.io.IOException;
import java.util.HashMap;

/**
 * Every call goes to android.media.MediaPlayer, so this stub can do no more than the platform
 * player can, unlike PLDroidPlayer, which decodes with its own engine. In particular the bitrate
 * is never known, the frame rate needs API 26 and a speed change needs API 23.
 */
public class PLMediaPlayer {

    public interface OnPreparedListener {
        /**
         * preparedTime: ms the source took to open.
         */
        void onPrepared(PLMediaPlayer player, int preparedTime);
    }

    public interface OnCompletionListener {
        void onCompletion(PLMediaPlayer player);
    }

    public interface OnErrorListener {
        boolean onError(PLMediaPlayer player, int errorCode);
    }

    public interface OnInfoListener {
        boolean onInfo(PLMediaPlayer player, int what, int extra);
    }

    public interface OnBufferingUpdateListener {
        /**
         * percent: how much of the source is loaded, 0..100.
         */
        void onBufferingUpdate(PLMediaPlayer player, int percent);
    }

    public interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(PLMediaPlayer player, int width, int height);
    }

    private static final String TAG = "PLMediaPlayer";

    private final Context context;
    private final AVOptions options;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer player;
    private PlayerState state = PlayerState.IDLE;
    private String dataSource;
    private Surface surface;
    private boolean startOnPrepared;
    /** the platform player holds the source and is ready for prepareAsync (its Initialized state) */
    private boolean initialized;
    private long prepareStartTime;
    private float speed = 1f;
    private boolean debug;

    private OnPreparedListener preparedListener;
    private OnCompletionListener completionListener;
    private OnErrorListener errorListener;
    private OnInfoListener infoListener;
    private OnBufferingUpdateListener bufferingListener;
    private OnVideoSizeChangedListener videoSizeListener;

    public PLMediaPlayer(Context context, AVOptions options) {
        this.context = context;
        this.options = options != null ? options : new AVOptions();
    }

    public void setDebugLoggingEnabled(boolean enabled) {
        debug = enabled;
    }

    public void setOnPreparedListener(OnPreparedListener l) {
        preparedListener = l;
    }

    public void setOnCompletionListener(OnCompletionListener l) {
        completionListener = l;
    }

    public void setOnErrorListener(OnErrorListener l) {
        errorListener = l;
    }

    public void setOnInfoListener(OnInfoListener l) {
        infoListener = l;
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener l) {
        bufferingListener = l;
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener l) {
        videoSizeListener = l;
    }

    public void setSurface(Surface surface) {
        this.surface = surface;
        if (player != null) {
            player.setSurface(surface);
        }
    }

    /**
     * A URL, a content:// URI or a local path. Whatever was playing is dropped.
     */
    public void setDataSource(String path) throws IOException {
        dataSource = path;
        startOnPrepared = false;
        open();
    }

    private void open() throws IOException {
        handler.removeCallbacks(prepareTimeout);
        if (player == null) {
            player = new MediaPlayer();
            player.setOnPreparedListener(events);
            player.setOnCompletionListener(events);
            player.setOnErrorListener(events);
            player.setOnInfoListener(events);
            player.setOnBufferingUpdateListener(events);
            player.setOnVideoSizeChangedListener(events);
        } else {
            player.reset();
        }
        initialized = false;
        setState(PlayerState.IDLE);
        player.setDataSource(context, Uri.parse(dataSource));
        if (surface != null) {
            player.setSurface(surface);
        }
        initialized = true;
    }

    public void prepareAsync() {
        if (dataSource == null || (state != PlayerState.IDLE && state != PlayerState.ERROR)) {
            return;
        }
        try {
            if (!initialized) {
                open();
            }
        } catch (IOException e) {
            fail(-2);
            return;
        }
        initialized = false;
        setState(PlayerState.PREPARING);
        prepareStartTime = SystemClock.elapsedRealtime();
        player.prepareAsync();
        // Of all the AVOptions keys, this stub reads only "timeout". Every other key PLDroidPlayer
        // acts on is ignored here, including "mediacodec".
        int timeout = options.getInteger("timeout", 0);
        if (timeout > 0) {
            handler.postDelayed(prepareTimeout, timeout);
        }
    }

    /**
     * While the source opens, playback starts once it is open; after stop() or an error the
     * source is opened again first.
     */
    public void start() {
        switch (state) {
            case PREPARED:
            case PAUSED:
            case COMPLETED:
                player.start();
                setState(PlayerState.PLAYING);
                applySpeed();
                break;
            case PREPARING:
                startOnPrepared = true;
                break;
            case IDLE:
            case ERROR:
                if (dataSource != null) {
                    startOnPrepared = true;
                    prepareAsync();
                }
                break;
            default:
                break;
        }
    }

    public void pause() {
        startOnPrepared = false;
        switch (state) {
            case PLAYING:
            case BUFFERING:
            case COMPLETED:
                player.pause();
                setState(PlayerState.PAUSED);
                break;
            default:
                break;
        }
    }

    public void stop() {
        startOnPrepared = false;
        handler.removeCallbacks(prepareTimeout);
        if (isOpen()) {
            player.stop();
        }
        // a later start() opens the source again, from its beginning
        if (player != null) {
            player.reset();
        }
        initialized = false;
        setState(PlayerState.IDLE);
    }

    public void release() {
        startOnPrepared = false;
        handler.removeCallbacks(prepareTimeout);
        if (player != null) {
            player.release();
            player = null;
        }
        initialized = false;
        setState(PlayerState.IDLE);
    }

    public void seekTo(long position) {
        if (!isOpen()) {
            return;
        }
        try {
            player.seekTo((int) position);
        } catch (IllegalStateException e) {
            fail(-4);
        }
    }

    public boolean isPlaying() {
        return state == PlayerState.PLAYING || state == PlayerState.BUFFERING;
    }

    public PlayerState getPlayerState() {
        return state;
    }

    /**
     * ms; 0 while no source is open.
     */
    public long getCurrentPosition() {
        return isOpen() ? player.getCurrentPosition() : 0;
    }

    /**
     * ms; 0 while no source is open or its length is unknown.
     */
    public long getDuration() {
        return isOpen() ? Math.max(player.getDuration(), 0) : 0;
    }

    public int getVideoWidth() {
        return isOpen() ? player.getVideoWidth() : 0;
    }

    public int getVideoHeight() {
        return isOpen() ? player.getVideoHeight() : 0;
    }

    /**
     * The platform player does not report the stream's bitrate: 0.
     */
    public long getVideoBitrate() {
        // PLDroidPlayer reports the stream's real bitrate here. This stub gives 0 for every
        // source.
        return 0;
    }

    /**
     * Frames shown per second of playing so far; 0 before any.
     */
    public int getVideoFps() {
        // Below API 26 the platform player has no metrics, so this stub gives 0 whatever is
        // playing. PLDroidPlayer reports its own render rate there. The value here is also an
        // average over all playing time, not a current rate.
        if (player == null || Build.VERSION.SDK_INT < 26) {
            return 0;
        }
        try {
            PersistableBundle m = player.getMetrics();
            long frames = m.getLong(MediaPlayer.MetricsConstants.FRAMES);
            long playing = m.getLong(MediaPlayer.MetricsConstants.PLAYING);
            return playing > 0 ? (int) (frames * 1000 / playing) : 0;
        } catch (Exception e) {
            return 0;
        }
    }

    public HashMap<String, String> getMetadata() {
        HashMap<String, String> meta = new HashMap<String, String>();
        if (dataSource != null) {
            meta.put("source", dataSource);
        }
        if (isOpen()) {
            meta.put("duration", String.valueOf(getDuration()));
            meta.put("width", String.valueOf(getVideoWidth()));
            meta.put("height", String.valueOf(getVideoHeight()));
        }
        return meta;
    }

    /**
     * speed: numerator in the high 16 bits, denominator in the low ones, e.g. 0x20001 = 2/1,
     * 0x10002 = 1/2.
     */
    public void setPlaySpeed(int speed) {
        int num = speed >>> 16;
        int den = speed & 0xFFFF;
        if (num == 0 || den == 0) {
            return;
        }
        this.speed = (float) num / den;
        if (isPlaying()) {
            applySpeed();
        }
    }

    private void applySpeed() {
        // Below API 23 the platform player has no PlaybackParams, so the speed from setPlaySpeed
        // is dropped without a log line and the video plays at normal speed. PLDroidPlayer's own
        // decoder changes speed there too.
        if (Build.VERSION.SDK_INT < 23) {
            return;
        }
        try {
            if (player.getPlaybackParams().getSpeed() != speed) {
                player.setPlaybackParams(player.getPlaybackParams().setSpeed(speed));
            }
        } catch (Exception e) {
            log("speed " + speed + " not applied: " + e);
        }
    }

    private boolean isOpen() {
        return player != null && state != PlayerState.IDLE && state != PlayerState.PREPARING
                && state != PlayerState.ERROR;
    }

    private void setState(PlayerState s) {
        if (state != s) {
            log(state + " -> " + s);
        }
        state = s;
    }

    private void log(String msg) {
        if (debug) {
            Log.d(TAG, msg);
        }
    }

    private void fail(int code) {
        handler.removeCallbacks(prepareTimeout);
        startOnPrepared = false;
        initialized = false;
        setState(PlayerState.ERROR);
        if (errorListener != null) {
            errorListener.onError(this, code);
        }
    }

    private final Runnable prepareTimeout = new Runnable() {
        @Override
        public void run() {
            if (state == PlayerState.PREPARING) {
                player.reset();
                fail(-3);
            }
        }
    };

    private final Events events = new Events();

    private class Events implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
            MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener,
            MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnVideoSizeChangedListener {

        @Override
        public void onPrepared(MediaPlayer mp) {
            handler.removeCallbacks(prepareTimeout);
            setState(PlayerState.PREPARED);
            if (preparedListener != null) {
                preparedListener.onPrepared(PLMediaPlayer.this,
                        (int) (SystemClock.elapsedRealtime() - prepareStartTime));
            }
            if (startOnPrepared) {
                startOnPrepared = false;
                start();
            }
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            if (state == PlayerState.ERROR) {
                return;
            }
            setState(PlayerState.COMPLETED);
            if (completionListener != null) {
                completionListener.onCompletion(PLMediaPlayer.this);
            }
        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            log("error what=" + what + " extra=" + extra);
            if (extra == MediaPlayer.MEDIA_ERROR_IO || extra == MediaPlayer.MEDIA_ERROR_TIMED_OUT
                    || what == MediaPlayer.MEDIA_ERROR_TIMED_OUT) {
                fail(-3);
            } else if (state == PlayerState.PREPARING) {
                fail(-2);
            } else {
                fail(-1);
            }
            return true;
        }

        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START && state == PlayerState.PLAYING) {
                setState(PlayerState.BUFFERING);
            } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END && state == PlayerState.BUFFERING) {
                setState(PlayerState.PLAYING);
            }
            if (infoListener != null) {
                infoListener.onInfo(PLMediaPlayer.this, what, extra);
            }
            return true;
        }

        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            if (bufferingListener != null) {
                bufferingListener.onBufferingUpdate(PLMediaPlayer.this, percent);
            }
        }

        @Override
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
            if (videoSizeListener != null) {
                videoSizeListener.onVideoSizeChanged(PLMediaPlayer.this, width, height);
            }
        }
    }
}
