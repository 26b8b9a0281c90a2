/*
 * Shows an article's video at the top of its details page. bindArticle loads the cover image and
 * video path into the texture video view. The player listeners drive the loading view, error
 * retries and debug stats. initView inflates the layout, sizes the video area from the screen
 * width, and wires the controller's speed and full-page callbacks. The full-page callback switches
 * the hosting BaseActivity's fullscreen flags, resizes through setFullpageLayout and forwards the
 * state to detailsView, so setDetailsView must be called before the user can toggle full-page.
 * errorRetryCount is shared by bindArticle, the info listener and the error listener.
 */
package com.zenrafen.android.cell.articleinfo;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.fresco.FrescoImageHelper;
import com.facebook.fresco.FrescoImageView;
import com.facebook.fresco.FrescoParam;
import com.zenrafen.android.R;
import com.zenrafen.android.logic.AudioPlayer;
import com.zenrafen.android.logic.bean.ArticleBean;
import com.zenrafen.android.logic.bean.media.GbVideoBean;
import com.zenrafen.android.view.article.ArticleDetailsView;
import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLMediaPlayer;
import com.pili.pldroid.player.widget.PLVideoTextureView;

import org.lorralix.log.DLOG;
import org.lorralix.net.Network;
import org.lorralix.runtime.RT;
import org.lorralix.runtime.event.EventListener;
import org.lorralix.runtime.event.EventManager;
import org.lorralix.util.PhoneUtil;
import org.lorralix.util.StringUtil;
import org.lorralix.view.manager.BaseActivity;
import org.lorralix.widget.ToastHelper;

public class ArticleVideoHeader extends RelativeLayout {
    private FrescoImageView coverView;
    LinearLayout loadingView;
    PLVideoTextureView videoView;

    VideoController_A mediaController;
    private View videoLayout;
    TextView statInfoView;

    String tag = "ArticleVideoHeader";
    GbVideoBean videoBean;

    ArticleDetailsView detailsView;

    boolean fullscreenPending = false;
    /**
     * The defaults are overwritten in initView: maxHeight becomes screen width / 1.5, bottomMargin
     * becomes 5.5dp in pixels, and expandedHeight is their sum. For example, a 1080 px wide screen
     * gives maxHeight 720; with a 16 px margin, expandedHeight is 736.
     */
    int maxHeight = 250;
    int expandedHeight = 255;
    int bottomMargin = 5;

    /**
     * Pauses playback when event 262145 is posted. It is added in initView and onAttachedToWindow
     * and removed in onDetachedFromWindow.
     */
    EventListener eventListener = new EventListener() {
        @Override
        public void onEvent(int eventId, int arg1, int arg2, Object object) {
            switch (eventId) {
                case 262145:
                    pausePlayback();
                    break;

                default:
                    break;
            }
        }
    };
    PLMediaPlayer.OnPreparedListener preparedListener = new PLMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(PLMediaPlayer plMediaPlayer, int i) {

        }
    };
    PLMediaPlayer.OnCompletionListener completionListener = new PLMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(PLMediaPlayer plMediaPlayer) {
            DLOG.info(tag, "Play Completed !");
        }
    };
    PLMediaPlayer.OnVideoSizeChangedListener videoSizeListener = new PLMediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(PLMediaPlayer plMediaPlayer, int width, int height) {
            DLOG.info(tag, "onVideoSizeChanged: width = " + width + ", height = " + height);
        }
    };
    PLMediaPlayer.OnBufferingUpdateListener bufferingListener = new PLMediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(PLMediaPlayer plMediaPlayer, int i) {
            DLOG.info(tag, "onBufferingUpdate: " + i);
        }
    };
    PLMediaPlayer.OnInfoListener infoListener = new PLMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(PLMediaPlayer plMediaPlayer, int what, int extra) {
            DLOG.info(tag, "OnInfo, what = " + what + ", extra = " + extra);
            // Every code falls through to return true. 701 shows the loading view and 702 hides
            // it. 20001 and 20002 refresh the debug stat line.
            switch (what) {
                case 701:
                    loadingView.setVisibility(View.VISIBLE);
                    break;
                case 702:
                    loadingView.setVisibility(View.GONE);
                    break;
                //第一帧视频播放
                case 3:
                    DLOG.info(tag, "First video render time: " + extra + "ms");
                    errorRetryCount = 0;
                    if (mediaController.isShowing())
                        mediaController.hide();
                    break;
                case 10004:
                    DLOG.info(tag, "video frame rendering, ts = " + extra);
                    break;
                case 10005:
                    DLOG.info(tag, "audio frame rendering, ts = " + extra);
                    break;
                //第一帧音频播放
                case 10002:
                    DLOG.info(tag, "First audio render time: " + extra + "ms");
                    break;
                case 10003:
                    DLOG.info(tag, "Gop Time: " + extra);
                    break;
                case 802:
                    DLOG.info(tag, "Hardware decoding failure, switching software decoding!");
                    break;
                case 340:
                    DLOG.info(tag, videoView.getMetadata().toString());
                    break;
                case 200:
                    DLOG.info(tag, "Connected !");
                    break;
                case 20001:
                case 20002:
                    updateStatInfo();
                    break;
            }
            return true;
        }
    };
    /**
     * Counts restarts triggered by error codes -3 and -2. It is reset by bindArticle and by info
     * code 3.
     */
    int errorRetryCount = 0;
    PLMediaPlayer.OnErrorListener errorListener = new PLMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(PLMediaPlayer plMediaPlayer, int errorCode) {
            DLOG.error(tag, "Error happened, errorCode = " + errorCode);
            // For -3 the trace is: count 0→1 and start(), then 1→2 and start(), then at 2 a toast
            // with no restart; every -3 path returns false. -2 follows the same count steps but
            // falls out to return true. -4 and unknown codes only toast.
            switch (errorCode) {
                case -4:
                    ToastHelper.show("拖动失败");
                    break;
                case -3:
                    if (errorRetryCount == 2) {
                        ToastHelper.show("网络异常");
                        return false;
                    }

                    errorRetryCount++;
                    videoView.start();
                    return false;
                case -2:
                    if (errorRetryCount == 2) {
                        ToastHelper.show("播放器打开失败");
                        break;
                    }

                    errorRetryCount++;
                    videoView.start();
                    break;
                default:
                    ToastHelper.show("未知错误");
                    break;
            }
            return true;
        }
    };


    public ArticleVideoHeader(Context context) {
        super(context);
        initView();
    }

    public ArticleVideoHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ArticleVideoHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * In full-page, both the video layout and the controller fill the parent, and the controller's
     * control layout loses its bottom margin. Otherwise, the video layout is maxHeight tall and
     * the controller is expandedHeight, which is bottomMargin pixels taller, with that same margin
     * under its control layout. The control layout's params must be MarginLayoutParams or the cast
     * throws.
     */
    private void setFullpageLayout(boolean isFullpage) {
        if (isFullpage) {
            ViewGroup.LayoutParams videoParam = videoLayout.getLayoutParams();
            videoParam.height = ViewGroup.LayoutParams.MATCH_PARENT;
            videoLayout.setLayoutParams(videoParam);

            ViewGroup.LayoutParams mediaParam = mediaController.getLayoutParams();
            mediaParam.height = ViewGroup.LayoutParams.MATCH_PARENT;
            mediaController.setLayoutParams(mediaParam);
            ViewGroup.MarginLayoutParams smallLayout = (ViewGroup.MarginLayoutParams) mediaController.controlLayout.getLayoutParams();
            smallLayout.bottomMargin = 0;
            mediaController.controlLayout.setLayoutParams(smallLayout);
        } else {
            ViewGroup.LayoutParams param = videoLayout.getLayoutParams();
            param.height = maxHeight;
            videoLayout.setLayoutParams(param);

            ViewGroup.LayoutParams mediaParam = mediaController.getLayoutParams();
            mediaParam.height = expandedHeight;
            mediaController.setLayoutParams(mediaParam);
            ViewGroup.MarginLayoutParams smallLayout = (ViewGroup.MarginLayoutParams) mediaController.controlLayout.getLayoutParams();
            smallLayout.bottomMargin = bottomMargin;
            mediaController.controlLayout.setLayoutParams(smallLayout);
        }
    }

    /**
     * Must run after the layout is inflated into this view, since every lookup reads the inflated
     * children.
     */
    private void bindViews() {
        videoView = (PLVideoTextureView) findViewById(R.id.videoView);
        coverView = (FrescoImageView) findViewById(R.id.fiv_cover);
        loadingView = (LinearLayout) findViewById(R.id.loadingView);
        videoLayout = findViewById(R.id.layout_video);
        mediaController = (VideoController_A) findViewById(R.id.controller_a);
        statInfoView = (TextView) findViewById(R.id.tv_statInfo);
    }

    private void initView() {
        // Passing this as the root attaches the inflated views here, so bindViews can find them
        // with findViewById.
        inflate(getContext(), R.layout.header_article_video, ArticleVideoHeader.this);

        bindViews();

        videoLayout.setBackgroundColor(getResources().getColor(R.color.black));

        // Heights must be computed before setFullpageLayout(false), which applies them to the
        // layout params.
        maxHeight = (int) (PhoneUtil.getScreenWidth(getContext()) / 1.5f);
        bottomMargin = PhoneUtil.dip2px(5.5f, getContext());
        expandedHeight = maxHeight + bottomMargin;
        setFullpageLayout(false);

        // The player view manages the loading view and cover view itself once they are registered
        // here. The info listener also toggles loadingView directly.
        videoView.setBufferingIndicator(loadingView);
        videoView.setCoverView(coverView);
        videoView.setDebugLoggingEnabled(RT.debug);

        mediaController.setOnClickSpeedAdjustListener(speedListener);
        mediaController.setOnFullpageChangeListener(fullpageListener);

        videoView.setMediaController(mediaController);

        videoView.setOnPreparedListener(preparedListener);
        videoView.setOnInfoListener(infoListener);
        videoView.setOnCompletionListener(completionListener);
        videoView.setOnVideoSizeChangedListener(videoSizeListener);
        videoView.setOnBufferingUpdateListener(bufferingListener);
        videoView.setOnErrorListener(errorListener);

        // Registered at construction and again on each attach; the matching removal is in
        // onDetachedFromWindow.
        EventManager.getInstance().addListener(262145, eventListener);
    }

    /**
     * Integer division drops the remainder, e.g. a bitrate of 2,050,000 gives "2001kbps".
     * Visibility is set on the calling thread, but the text update is posted to the UI thread,
     * which requires the context to be an Activity. Outside debug mode the line is hidden and no
     * text is set.
     */
    final void updateStatInfo() {
        final String statText = (videoView.getVideoBitrate() / 1024) + "kbps, " + videoView.getVideoFps() + "fps";
        DLOG.info(tag, statText);
        if (!RT.debug) {
            statInfoView.setVisibility(View.GONE);
        } else {
            statInfoView.setVisibility(View.VISIBLE);
            ((Activity) getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    statInfoView.setText(statText);
                }
            });
        }
    }

    /**
     * Each button passes a fixed speed value straight to setPlaySpeed. No other playback state
     * changes.
     */
    private QiniuMediaController.OnClickSpeedAdjustListener speedListener = new QiniuMediaController.OnClickSpeedAdjustListener() {

        @Override
        public void onSpeedNormal() {
            videoView.setPlaySpeed(65537);
        }

        @Override
        public void onSpeedDouble() {
            videoView.setPlaySpeed(131073);
        }

        @Override
        public void onSpeedHalf() {
            videoView.setPlaySpeed(65538);
        }
    };

    /**
     * Mirrors the last state reported by the controller, and is read back by isFullpage.
     */
    boolean fullpage = false;
    private QiniuMediaController.OnFullpageChangeListener fullpageListener = new QiniuMediaController.OnFullpageChangeListener() {

        @Override
        public void onFullpageChanged(boolean isFullpage) {
            fullpage = isFullpage;
            if (isFullpage) {
                ((BaseActivity) getContext()).setSystemUiVisible(false);
                ((BaseActivity) getContext()).getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                setFullpageLayout(true);
                detailsView.setFullpage(true);
            } else {
                ((BaseActivity) getContext()).setSystemUiVisible(true);
                ((BaseActivity) getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                setFullpageLayout(false);
                detailsView.setFullpage(false);
            }
        }
    };

    /**
     * Any exception thrown by pause is discarded, so callers such as the event listener never see
     * a failure.
     */
    public void pausePlayback() {
        try {
            videoView.pause();
        } catch (Exception e) {

        }
    }

    /**
     * A null article or an article without video hides the whole header. Every other call resets
     * the retry count and makes the header visible.
     */
    public void bindArticle(final ArticleBean bean) {
        if (bean == null || bean.video == null) {
            setVisibility(View.GONE);
            return;
        }
        errorRetryCount = 0;
        setVisibility(View.VISIBLE);

        // When the incoming URL matches the one already loaded, the player, cover and path are
        // left as they are. Only visibility and the retry count change.
        if (videoBean != null && bean.video.url.equals(videoBean.url)) {
            if (videoBean.url.equals(bean.video)) {

            }
        } else {

            if (videoView.isPlaying()) {
                videoView.stopPlayback();
            }
            // The shared AudioPlayer is stopped as well before the new video is loaded.
            AudioPlayer.getInstance().stop();

            final String cover = bean.coverImg;
            String src = null;
            // The article's cover image takes priority; the video thumbnail is used only when
            // coverImg is empty.
            if (StringUtil.isEmpty(cover)) {
                src = bean.video.thumbnail;
            } else {
                src = cover;
            }

            FrescoParam param = new FrescoParam(src, FrescoParam.QiniuParam.Z_MAX_L);
            param.setDefaultImage(R.color.black_20);
            param.setAutoPlayAnimations(false);
            FrescoImageHelper.getImage(param, coverView, null);

            AVOptions options = new AVOptions();

            options.setInteger("timeout", 10000);
            options.setInteger("mediacodec", 2);
            videoView.setAVOptions(options);

            videoView.setDisplayAspectRatio(1);
            // videoBean is stored before the path is set, and its url is the key the next
            // bindArticle compares against.
            videoBean = bean.video;
            videoView.setVideoPath(videoBean.url);

            // Playback starts here only when the network type is 6. On any other type the path is
            // loaded and start is left to the controller.
            if (Network.getNetworkType(getContext()) == 6) {
                videoView.start();
            }
        }
    }


    public void setDetailsView(ArticleDetailsView detailsView) {
        this.detailsView = detailsView;
    }

    /**
     * Exceptions from stopPlayback are discarded, like in pausePlayback.
     */
    public void stopVideo() {
        try {
            videoView.stopPlayback();
        } catch (Exception e) {

        }
    }

    public boolean isFullpage() {
        return fullpage;
    }

    public void hideController() {
        mediaController.hide();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventManager.getInstance().addListener(262145, eventListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventManager.getInstance().removeListener(262145, eventListener);
    }
}
