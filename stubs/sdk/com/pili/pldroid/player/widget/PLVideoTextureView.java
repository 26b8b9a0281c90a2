// Stand-in for PLDroidPlayer's video view (com.pili.pldroid.player.widget), which no registry
// serves: a TextureView that a PLMediaPlayer (itself handing on to android.media.MediaPlayer)
// draws into, with a cover and a buffering indicator shown until playback runs, an optional
// controller, and the display modes ASPECT 0 original size, 1 fit parent, 2 fill parent,
// 3 16:9, 4 4:3.
package com.pili.pldroid.player.widget;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.IMediaController;
import com.pili.pldroid.player.PLMediaPlayer;
import com.pili.pldroid.player.PlayerState;

import java.io.IOException;
import java.util.HashMap;

/**
 * Each setVideoPath or start after stopPlayback builds a new PLMediaPlayer of this stub, so its
 * limits hold for the view as well. getVideoBitrate always gives 0, getVideoFps gives 0 below API
 * 26, and setPlaySpeed does nothing below API 23. PLDroidPlayer's view reports and applies all
 * three.
 */
public class PLVideoTextureView extends FrameLayout implements IMediaController.MediaPlayerControl,
        TextureView.SurfaceTextureListener {

    private TextureView textureView;
    private Surface surface;
    private PLMediaPlayer player;
    private AVOptions options = new AVOptions();
    private String videoPath;
    private boolean targetPlaying;
    private boolean debug;
    private int bufferPercent;
    private int videoWidth, videoHeight;
    private int aspectRatio = 1;
    private int rotation;
    private int playSpeed = 0x10001;
    private IMediaController mediaController;
    private View bufferingIndicator;
    private View coverView;

    private PLMediaPlayer.OnPreparedListener preparedListener;
    private PLMediaPlayer.OnCompletionListener completionListener;
    private PLMediaPlayer.OnErrorListener errorListener;
    private PLMediaPlayer.OnInfoListener infoListener;
    private PLMediaPlayer.OnBufferingUpdateListener bufferingListener;
    private PLMediaPlayer.OnVideoSizeChangedListener videoSizeListener;

    public PLVideoTextureView(Context context) {
        super(context);
        init();
    }

    public PLVideoTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PLVideoTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        textureView = new TextureView(getContext());
        textureView.setSurfaceTextureListener(this);
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
                Gravity.CENTER));
    }

    public void setAVOptions(AVOptions options) {
        this.options = options != null ? options : new AVOptions();
    }

    public void setDebugLoggingEnabled(boolean enabled) {
        debug = enabled;
        if (player != null) {
            player.setDebugLoggingEnabled(enabled);
        }
    }

    public void setBufferingIndicator(View view) {
        bufferingIndicator = view;
    }

    public void setCoverView(View view) {
        coverView = view;
    }

    public void setMediaController(IMediaController controller) {
        if (mediaController != null) {
            mediaController.hide();
        }
        mediaController = controller;
        if (controller != null) {
            controller.setMediaPlayer(this);
            controller.setAnchorView(this);
            controller.setEnabled(isPrepared());
        }
    }

    public void setOnPreparedListener(PLMediaPlayer.OnPreparedListener l) {
        preparedListener = l;
    }

    public void setOnCompletionListener(PLMediaPlayer.OnCompletionListener l) {
        completionListener = l;
    }

    public void setOnErrorListener(PLMediaPlayer.OnErrorListener l) {
        errorListener = l;
    }

    public void setOnInfoListener(PLMediaPlayer.OnInfoListener l) {
        infoListener = l;
    }

    public void setOnBufferingUpdateListener(PLMediaPlayer.OnBufferingUpdateListener l) {
        bufferingListener = l;
    }

    public void setOnVideoSizeChangedListener(PLMediaPlayer.OnVideoSizeChangedListener l) {
        videoSizeListener = l;
    }

    /**
     * Opens the video (a URL or a local path) with the options set so far; it plays on start().
     */
    public void setVideoPath(String path) {
        videoPath = path;
        targetPlaying = false;
        open();
    }

    private void open() {
        releasePlayer();
        videoWidth = videoHeight = 0;
        bufferPercent = 0;
        setVisible(coverView, true);
        player = new PLMediaPlayer(getContext(), options);
        player.setDebugLoggingEnabled(debug);
        player.setOnPreparedListener(events);
        player.setOnCompletionListener(events);
        player.setOnErrorListener(events);
        player.setOnInfoListener(events);
        player.setOnBufferingUpdateListener(events);
        player.setOnVideoSizeChangedListener(events);
        player.setSurface(surface);
        player.setPlaySpeed(playSpeed);
        if (mediaController != null) {
            mediaController.setEnabled(false);
        }
        try {
            player.setDataSource(videoPath);
            player.prepareAsync();
        } catch (IOException e) {
            events.onError(player, -2);
        }
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public void start() {
        targetPlaying = true;
        if (player == null) {
            if (videoPath == null) {
                return;
            }
            open();
        }
        player.start();
        if (player.isPlaying()) {
            onPlaying();
        } else {
            setVisible(bufferingIndicator, true);
        }
    }

    private void onPlaying() {
        setVisible(bufferingIndicator, false);
        setVisible(coverView, false);
    }

    @Override
    public void pause() {
        targetPlaying = false;
        if (player != null) {
            player.pause();
        }
    }

    /**
     * Drops the player; start() opens the same video again.
     */
    public void stopPlayback() {
        targetPlaying = false;
        if (player != null) {
            player.stop();
            releasePlayer();
        }
        setVisible(bufferingIndicator, false);
        setVisible(coverView, true);
        if (mediaController != null) {
            mediaController.hide();
        }
    }

    @Override
    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    @Override
    public long getDuration() {
        return player != null ? player.getDuration() : 0;
    }

    @Override
    public long getCurrentPosition() {
        return player != null ? player.getCurrentPosition() : 0;
    }

    @Override
    public void seekTo(long position) {
        if (player != null) {
            player.seekTo(position);
        }
    }

    @Override
    public int getBufferPercentage() {
        return bufferPercent;
    }

    @Override
    public boolean canPause() {
        return true;
    }

    private boolean isPrepared() {
        if (player == null) {
            return false;
        }
        PlayerState s = player.getPlayerState();
        return s != PlayerState.IDLE && s != PlayerState.PREPARING && s != PlayerState.ERROR;
    }

    /**
     * speed: numerator in the high 16 bits, denominator in the low ones (0x10001 normal).
     */
    public void setPlaySpeed(int speed) {
        playSpeed = speed;
        if (player != null) {
            player.setPlaySpeed(speed);
        }
    }

    public HashMap<String, String> getMetadata() {
        return player != null ? player.getMetadata() : new HashMap<String, String>();
    }

    public long getVideoBitrate() {
        return player != null ? player.getVideoBitrate() : 0;
    }

    public int getVideoFps() {
        return player != null ? player.getVideoFps() : 0;
    }

    public void setDisplayAspectRatio(int ratio) {
        aspectRatio = ratio;
        requestLayout();
    }

    public int getDisplayAspectRatio() {
        return aspectRatio;
    }

    /**
     * degrees: 0, 90, 180 or 270, clockwise.
     */
    public void setDisplayOrientation(int degrees) {
        rotation = degrees;
        textureView.setRotation(degrees);
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        if (videoWidth <= 0 || videoHeight <= 0 || width <= 0 || height <= 0) {
            return;
        }
        boolean turned = rotation % 180 != 0;
        // ratio: width to height of the picture as it shows, after the rotation
        float ratio;
        if (aspectRatio == 3) {
            ratio = 16f / 9;
        } else if (aspectRatio == 4) {
            ratio = 4f / 3;
        } else {
            ratio = (float) videoWidth / videoHeight;
        }
        if (turned) {
            ratio = 1 / ratio;
        }
        int w, h;
        if (aspectRatio == 0) {
            w = turned ? videoHeight : videoWidth;
            h = turned ? videoWidth : videoHeight;
        } else {
            boolean wider = (float) width / height > ratio;
            // fit: the picture's height fills a wider box; fill (2): its width does
            if ((aspectRatio == 2) != wider) {
                h = height;
                w = (int) (height * ratio);
            } else {
                w = width;
                h = (int) (width / ratio);
            }
        }
        textureView.measure(MeasureSpec.makeMeasureSpec(turned ? h : w, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(turned ? w : h, MeasureSpec.EXACTLY));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mediaController != null && event.getAction() == MotionEvent.ACTION_DOWN) {
            if (mediaController.isShowing()) {
                mediaController.hide();
            } else {
                mediaController.show();
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    private static void setVisible(View view, boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        surface = new Surface(texture);
        if (player != null) {
            player.setSurface(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        if (player != null) {
            player.setSurface(null);
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }

    private final Events events = new Events();

    private class Events implements PLMediaPlayer.OnPreparedListener,
            PLMediaPlayer.OnCompletionListener, PLMediaPlayer.OnErrorListener,
            PLMediaPlayer.OnInfoListener, PLMediaPlayer.OnBufferingUpdateListener,
            PLMediaPlayer.OnVideoSizeChangedListener {

        @Override
        public void onPrepared(PLMediaPlayer mp, int preparedTime) {
            if (mediaController != null) {
                mediaController.setEnabled(true);
            }
            if (preparedListener != null) {
                preparedListener.onPrepared(mp, preparedTime);
            }
            if (targetPlaying && mp == player) {
                player.start();
                onPlaying();
            }
        }

        @Override
        public void onCompletion(PLMediaPlayer mp) {
            targetPlaying = false;
            setVisible(bufferingIndicator, false);
            if (mediaController != null) {
                mediaController.show(0);
            }
            if (completionListener != null) {
                completionListener.onCompletion(mp);
            }
        }

        @Override
        public boolean onError(PLMediaPlayer mp, int errorCode) {
            setVisible(bufferingIndicator, false);
            return errorListener == null || errorListener.onError(mp, errorCode);
        }

        @Override
        public boolean onInfo(PLMediaPlayer mp, int what, int extra) {
            if (what == 701) {
                setVisible(bufferingIndicator, true);
            } else if (what == 702 || what == 3) {
                onPlaying();
            }
            return infoListener == null || infoListener.onInfo(mp, what, extra);
        }

        @Override
        public void onBufferingUpdate(PLMediaPlayer mp, int percent) {
            bufferPercent = percent;
            if (bufferingListener != null) {
                bufferingListener.onBufferingUpdate(mp, percent);
            }
        }

        @Override
        public void onVideoSizeChanged(PLMediaPlayer mp, int width, int height) {
            videoWidth = width;
            videoHeight = height;
            requestLayout();
            if (videoSizeListener != null) {
                videoSizeListener.onVideoSizeChanged(mp, width, height);
            }
        }
    }
}
