/*
 * Plays one audio stream at a time through a single shared PLMediaPlayer and reports progress to
 * registered listeners. play() creates or reuses the player, sets the source and prepares it
 * asynchronously, and the prepared callback starts playback. Every player callback, call-state
 * change and control method posts message 0 to a main-looper handler, which runs notifyProgress.
 * While the player is playing, notifyProgress re-posts itself, so listeners get about one update
 * per second of playback. A call going off-hook pauses playback.
 */
package com.zenrafen.android.logic;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.zenrafen.android.logic.bean.media.GbAudioBean;
import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLMediaPlayer;
import com.pili.pldroid.player.PlayerState;

import java.io.IOException;
import java.util.ArrayList;

import org.lorralix.log.DLOG;
import org.lorralix.runtime.RT;
import org.lorralix.runtime.event.EventManager;
import org.lorralix.widget.ToastHelper;

public class AudioPlayer {

    /**
     * Created lazily by getInstance; the private constructor leaves no other way to build one.
     */
    private static AudioPlayer instance;
    GbAudioBean currentBean;

    /**
     * options is already built here because field initializers run before the constructor body,
     * even though its declaration appears further down.
     */
    private AudioPlayer() {
        options.setInteger("timeout", 10 * 1000); // ms
        options.setInteger("mediacodec", 2);
    }

    public static AudioPlayer getInstance() {
        if (instance == null) {
            instance = new AudioPlayer();
        }
        return instance;
    }

    public interface AudioPlayerListener {
        /**
         * process is the per-mille share played, 0 to 1000 while the position is within the
         * duration; see notifyProgress.
         */
        void onPlayProgress(PlayerState vplayer, long currentPosition, long totalDuration, int process);
    }

    TelephonyManager telephonyManager;
    PhoneStateListener phoneStateListener;
    ArrayList<AudioPlayerListener> listeners;

    PLMediaPlayer mediaPlayer;

    /**
     * Playback begins only once preparation finishes, then a refresh is posted so listeners see
     * the new state.
     */
    PLMediaPlayer.OnPreparedListener preparedListener = new PLMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(PLMediaPlayer plMediaPlayer, int i) {
            mediaPlayer.start();
            handler.sendEmptyMessage(0);
        }
    };

    PLMediaPlayer.OnCompletionListener completionListener = new PLMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(PLMediaPlayer plMediaPlayer) {
            DLOG.info("AudioPlayer", "Play Completed !");
            handler.sendEmptyMessage(0);
        }
    };

    PLMediaPlayer.OnErrorListener errorListener = new PLMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(PLMediaPlayer plMediaPlayer, int errorCode) {
            DLOG.error("AudioPlayer", "Error happened, errorCode = " + errorCode);
            // Each code shows a toast, then a refresh is posted and true returned; code -3 returns
            // false right after its toast, so no refresh is posted for it.
            switch (errorCode) {
                case -4:
                    ToastHelper.show("拖动失败");
                    break;
                case -3:
                    ToastHelper.show("网络异常");
                    return false;
                case -2:
                    ToastHelper.show("播放器打开失败");
                    break;
                default:
                    ToastHelper.show("未知错误");
                    break;
            }
            handler.sendEmptyMessage(0);
            return true;
        }
    };

    PLMediaPlayer.OnInfoListener infoListener = new PLMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(PLMediaPlayer plMediaPlayer, int what, int extra) {
            DLOG.info("AudioPlayer", "OnInfo, what = " + what + ", extra = " + extra);
            switch (what) {
                case 200:
                    DLOG.info("AudioPlayer", "Connected !");
                    break;
                case 802:
                    DLOG.info("AudioPlayer", "Hardware decoding failure, switching software decoding!");
                    break;
                case 10002:
                    DLOG.info("AudioPlayer", "First audio render time: " + extra + "ms");
                    break;
                case 10005:
                    DLOG.info("AudioPlayer", "audio frame rendering, ts = " + extra);
                    break;
            }
            // Every info event, whatever its code, triggers a progress refresh.
            handler.sendEmptyMessage(0);
            return true;
        }
    };

    PLMediaPlayer.OnBufferingUpdateListener bufferingListener = new PLMediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(PLMediaPlayer plMediaPlayer, int percent) {
            DLOG.info("AudioPlayer", "onBufferingUpdate: " + percent);
            handler.sendEmptyMessage(0);
        }
    };

    /**
     * Called on each play but registers only once: after the first pass phoneStateListener is
     * non-null and this branch is skipped.
     */
    private void initPhoneListener() {
        telephonyManager = ((TelephonyManager) RT.appContext.getSystemService(Context.TELEPHONY_SERVICE));
        if (telephonyManager == null) {
            DLOG.error("AudioPlayer", "Failed to initialize TelephonyManager!!!");

        } else if (phoneStateListener == null) {
            phoneStateListener = new PhoneStateListener() {
                @Override
                public void onCallStateChanged(int state, String incomingNumber) {
                    super.onCallStateChanged(state, incomingNumber);
                    switch (state) {
                        case TelephonyManager.CALL_STATE_IDLE:
                            DLOG.log("AudioPlayer", "PhoneStateListener: CALL_STATE_IDLE");
                            break;
                        // Only the off-hook state pauses; going back to idle does not resume
                        // playback.
                        case TelephonyManager.CALL_STATE_OFFHOOK:
                            DLOG.log("AudioPlayer", "PhoneStateListener: CALL_STATE_OFFHOOK");
                            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                                mediaPlayer.pause();
                            }
                            break;
                        case TelephonyManager.CALL_STATE_RINGING:
                            DLOG.log("AudioPlayer", "PhoneStateListener: CALL_STATE_RINGING: " + incomingNumber);
                            break;
                    }
                    handler.sendEmptyMessage(0);
                }
            };

            try {
                telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Bound to the main looper so notifyProgress and every listener callback run on the main
     * thread, whichever thread posted the message.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    notifyProgress();
                    return;
            }
        }
    };

    /**
     * Reads state, position and duration from the player, notifies each listener, then schedules
     * the next tick while playing.
     */
    final void notifyProgress() {
        if (listeners == null || listeners.size() == 0)
            return;

        long total = 0;
        long current = 0;
        int process = 0;
        PlayerState state = PlayerState.IDLE;

        if (mediaPlayer != null) {
            state = mediaPlayer.getPlayerState();
            current = mediaPlayer.getCurrentPosition();
            total = mediaPlayer.getDuration();
            // The guard leaves process at 0 for a zero or unknown duration; at 30000ms of 120000ms
            // it gives 1000*30000/120000 = 250.
            if (total > 0) {
                process = (int) (1000 * current / total);
            }
            // The clamp comes after process is computed, so process itself is not capped at 1000.
            if (current > total) {
                current = total;
            }
        }

        try {
            for (AudioPlayerListener listener : listeners) {
                // A listener that throws is logged and skipped so the rest still get the update.
                try {
                    listener.onPlayProgress(state, current, total, process);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {

        }

        //Continue
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                // Removing pending ticks first keeps a single scheduled loop even when many
                // callbacks post message 0. The delay lines ticks up with whole seconds of
                // playback: at 30250ms the next tick comes 750ms later.
                handler.removeMessages(0);
                handler.sendEmptyMessageDelayed(0, 1000 - current % 1000);
            }
        }
    }

    public void seekTo(long position) {
        try {
            if (mediaPlayer != null) mediaPlayer.seekTo(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private AVOptions options = new AVOptions();


    /**
     * The bean is stored first, so getCurrentBean and the event sent by start carry it even if
     * preparation fails.
     */
    public void play(GbAudioBean msaBean) {
        currentBean = msaBean;
        AudioManager audioManager = (AudioManager) RT.appContext.getSystemService(Context.AUDIO_SERVICE);
        AudioManager.OnAudioFocusChangeListener audioFocusChangeListener = null;
        audioManager.requestAudioFocus(audioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

        // The player and its five callbacks are created once and reused for later plays.
        if (mediaPlayer == null) {
            mediaPlayer = new PLMediaPlayer(RT.appContext, options);
            mediaPlayer.setDebugLoggingEnabled(RT.debug);
            mediaPlayer.setOnPreparedListener(preparedListener);
            mediaPlayer.setOnCompletionListener(completionListener);
            mediaPlayer.setOnErrorListener(errorListener);
            mediaPlayer.setOnInfoListener(infoListener);
            mediaPlayer.setOnBufferingUpdateListener(bufferingListener);
        } else {
            // A playing stream is stopped before its data source is replaced.
            if (mediaPlayer.isPlaying()) stop();
            mediaPlayer.getPlayerState();
        }
        try {
            mediaPlayer.setDataSource(msaBean.url);
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
            // A failed data source goes through the same path as a player open error, showing its
            // toast and posting a refresh.
            errorListener.onError(mediaPlayer, -2);
        }
        initPhoneListener();
    }

    /**
     * Returns true only when a new non-null listener is added; null and duplicates are ignored,
     * and the list is created on first use.
     */
    public boolean addListener(AudioPlayerListener listener) {
        boolean result = false;
        if (listener != null) {
            if (listeners == null) {
                listeners = new ArrayList<>();
            }
            if (!listeners.contains(listener)) {
                result = listeners.add(listener);
            }
        }
        return result;
    }

    public void removeListener(AudioPlayerListener listener){
        if(listeners!=null){
            listeners.remove(listener);
        }
    }

    public boolean isPlaying(){
        return mediaPlayer!=null?mediaPlayer.isPlaying():false;
    }

    public GbAudioBean getCurrentBean() {
        return currentBean;
    }

    /**
     * Resumes the existing player and posts an event carrying the current bean; with no player,
     * only the refresh and the event happen.
     */
    public void start() {
        if (mediaPlayer != null)
            mediaPlayer.start();

        handler.sendEmptyMessage(0);
        EventManager.getInstance().sendEvent(262145, 0, 0, currentBean);
    }

    public void pause() {
        try {
            if (mediaPlayer != null)
                mediaPlayer.pause();
            handler.sendEmptyMessage(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts only on an existing player, and posts the refresh only in that case.
     */
    public void stop() {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                handler.sendEmptyMessage(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
