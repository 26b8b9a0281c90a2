/*
 * Shows the audio header of an article page: a spinning disk cover, a play/pause button and a
 * round progress ring, all sized from the screen width. setArticle decides whether the header is
 * visible and registers playerListener with the shared AudioPlayer. The listener ignores events
 * for any other audio; for this article's audio it moves the ring and drives the disk animation by
 * player state. startRotate, pauseRotate and resumeRotate share the two animators: the first spins
 * or resumes, the second holds the angle, and the third cancels the spin and turns the disk back
 * upright. The play button toggles playback through the same AudioPlayer.
 */
package com.zenrafen.android.cell.articleinfo;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.facebook.fresco.FrescoImageHelper;
import com.facebook.fresco.FrescoImageView;
import com.facebook.fresco.FrescoParam;
import com.zenrafen.android.R;
import com.zenrafen.android.logic.AudioPlayer;
import com.zenrafen.android.logic.bean.ArticleBean;
import com.zenrafen.android.logic.bean.media.GbAudioBean;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.pili.pldroid.player.PlayerState;

import org.lorralix.runtime.RT;
import org.lorralix.util.ClickUtil;
import org.lorralix.util.PhoneUtil;
import org.lorralix.util.StringUtil;
import org.lorralix.widget.RoundProgressBar;

/**
 * 资源详情页，咨询资源页面的头部
 *
 */
@NBSInstrumented
public class ArticleAudioHeader extends RelativeLayout implements View.OnClickListener{
    /**
     * The article last passed to setArticle; isCurrentAudio and the play button both read it.
     */
    ArticleBean article;
    private RelativeLayout containerLayout;
    private FrescoImageView diskCover;
    ImageView playButton;
    private RelativeLayout diskLayout;
    private ImageView magneticHeadImage;
    RoundProgressBar progressBar;
    /**
     * True once this article's audio is the one the player holds, whether or not it is sounding.
     * onClick uses it to choose between starting the article's audio and toggling pause.
     */
    boolean isPlaying = false;

    private void findViews() {
        diskCover = (FrescoImageView) findViewById(R.id.fiv_disk_cover);
        playButton = (ImageView) findViewById(R.id.btn_play);
        diskLayout = (RelativeLayout)findViewById(R.id.layout_disk);
        magneticHeadImage = (ImageView)findViewById(R.id.iv_magnetic_head);
        containerLayout = (RelativeLayout)findViewById(R.id.layout_container);
        progressBar = (RoundProgressBar)findViewById(R.id.progressbar);
    }
    /**
     * The last state the listener saw for this article's audio.
     */
    PlayerState playerState;

    // 裂痕盘旋转animation
    ValueAnimator rotateAnimator;
    ValueAnimator rotateBackAnimator;
    /**
     * 20 s per full turn, so the disk moves about 18 degrees a second.
     */
    long rotateDuration = 20 * 1000;  //转一圈的时间
    private void setDiskRotation(float value) {
        diskCover.setRotation(value);
    }

    AudioPlayer.AudioPlayerListener playerListener = new AudioPlayer.AudioPlayerListener() {
        @Override
        public void onPlayProgress(PlayerState playerState_, long currentPos, long totalDuration, int process) {
            GbAudioBean audioBean =  AudioPlayer.getInstance().getCurrentBean();
            boolean isCurrentAudio = isCurrentAudio(audioBean);
            if (!isCurrentAudio) return;
            // 只有在当前音频和播放的资源一致的时候才处理
            progressBar.setProgress(process);
            switch (playerState_) {
                case PLAYING:
                    playButton.setImageResource(R.drawable.btn_audio_pause_2);
                    startRotate();
                    break;
                case PAUSED:
                    playButton.setImageResource(R.drawable.btn_audio_play_2);
                    pauseRotate();
                    break;
                // On completion the player is paused and rewound to 0, so the next tap replays
                // from the start. The disk turns back upright instead of just stopping.
                case COMPLETED:
                    playButton.setImageResource(R.drawable.btn_audio_play_2);
                    AudioPlayer.getInstance().pause();
                    AudioPlayer.getInstance().seekTo(0L);
                    resumeRotate();
                    break;
                // Every non-playing state shows the play icon and holds the disk at its current
                // angle.
                case IDLE:
                case ERROR:
                case PREPARING :
                case PREPARED:
                case BUFFERING:
                case RECONNECTING:
                    playButton.setImageResource(R.drawable.btn_audio_play_2);
                    pauseRotate();
                    break;
            }
            playerState = playerState_;
        }
    };

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.header_article_audio, this);
        findViews();
        playButton.setOnClickListener(this);

        // Sizes are given for a 750-px-wide design and scaled to the real screen. On a 1080-px
        // screen scaleRate is 1.44. The disk layout then becomes 1202 px square with 79 px
        // padding, a top margin of -155 and a left margin of -336, so it overhangs the top-left
        // edge.
        float scaleRate = PhoneUtil.getScreenWidth(getContext()) / 750.0f;
        int playBtnWidth = (int) (835.0f * scaleRate);
        int diskPadding = (int) (55.0f * scaleRate);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)diskLayout.getLayoutParams();
        params.width = playBtnWidth;
        params.height = playBtnWidth;
        params.topMargin = (int)(-108f * scaleRate);
        params.leftMargin = (int)(-234f * scaleRate);
        diskLayout.setLayoutParams(params);
        diskLayout.setPadding(diskPadding, diskPadding, diskPadding, diskPadding);

        // The play button and the progress ring share the same 160-unit size, 230 px at scale
        // 1.44, so the ring wraps the button exactly. The ring's stroke scales too, 8.64 px at
        // that scale.
        playBtnWidth = (int) (160.0f * scaleRate);
        ViewGroup.MarginLayoutParams params2 = (ViewGroup.MarginLayoutParams)playButton.getLayoutParams();
        params2.width = playBtnWidth;
        params2.height = playBtnWidth;
        playButton.setLayoutParams(params2);

        playBtnWidth = (int) (160.0f * scaleRate);
        ViewGroup.MarginLayoutParams params4 = (ViewGroup.MarginLayoutParams)progressBar.getLayoutParams();
        params4.width = playBtnWidth;
        params4.height = playBtnWidth;
        progressBar.setLayoutParams(params4);
        progressBar.setRoundWidth(6 * scaleRate);

        // The magnetic head is 409 by 74 units placed 461 units down; on a 1080-px screen that is
        // 588 by 106 px at 663 px.
        ViewGroup.MarginLayoutParams params5 = (ViewGroup.MarginLayoutParams)magneticHeadImage.getLayoutParams();
        params5.width = (int)(409 * scaleRate);
        params5.height = (int)(74 * scaleRate);
        params5.topMargin = (int)(461 * scaleRate);
        magneticHeadImage.setLayoutParams(params5);

        // The listener passes its process value straight to setProgress, measured against this max
        // of 1000.
        progressBar.setMax(1000);
        progressBar.setProgress(0);
    }

    @SuppressLint("NewApi")
    final void startRotate() {
        // Animator pause, resume and isPaused need API 19, so below KitKat the disk never rotates.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }

        // A turn-back in progress is cancelled so the two animators do not both set the rotation.
        if (rotateBackAnimator != null && rotateBackAnimator.isRunning()) {
            rotateBackAnimator.cancel();
            rotateBackAnimator = null;
        }

        // A paused spin continues from its angle, and a running spin is left alone. Otherwise the
        // spin animator is created once, going from 0 to 359 degrees linearly over rotateDuration
        // and repeating forever; later starts reuse it from 0.
        if (rotateAnimator != null && rotateAnimator.isPaused()) {
            rotateAnimator.resume();
        } else if(rotateAnimator != null && rotateAnimator.isRunning()){
            // 已经在旋转
        } else {
            if (rotateAnimator == null) {
                rotateAnimator = ValueAnimator.ofFloat(0f, 359f);
                rotateAnimator.setDuration(rotateDuration);
                rotateAnimator.setInterpolator(new LinearInterpolator());
                rotateAnimator.setRepeatMode(ValueAnimator.RESTART);
                rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
                rotateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float currentSpace = (Float) animation.getAnimatedValue();
                        setDiskRotation(currentSpace);
                    }
                });
                rotateAnimator.start();
            } else {
                rotateAnimator.start();
            }
        }
    }

    @SuppressLint("NewApi")
    final void pauseRotate() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }
        // Only a running spin is paused, which keeps its angle so that startRotate can resume it.
        if (rotateAnimator != null && rotateAnimator.isRunning()) {
            rotateAnimator.pause();
        }
    }

    // 停止旋转并把唱片转回到初始角度
    final void resumeRotate() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }
        // While a turn-back is already running, a further call returns without starting a second
        // one.
        if (rotateBackAnimator == null || !rotateBackAnimator.isRunning()) {
            pauseRotate();
            // the next start spins from 0 again, where the disk is turned back to
            if (rotateAnimator != null) {
                rotateAnimator.cancel();
            }
        } else {
            return;
        }
        // The turn-back starts from whatever angle the cancelled spin left on the cover.
        float currentSpace = diskCover.getRotation();
        float backSpace = currentSpace;
        // Angles over 180 turn forward to 360 instead, the shorter way. At 270 degrees backSpace is
        // 90 and the duration is 250 ms. The most is 500 ms, at 180.
        if (backSpace > 180.0f) {
            backSpace = 360.0f - backSpace;
        }
        long backRotateDuration = (long)(backSpace / 360.0f * 1000.0f);
        // The end angle is 360 for start angles over 180 and 0 otherwise; both draw the disk
        // upright.
        rotateBackAnimator = ValueAnimator.ofFloat(currentSpace, currentSpace > 180.0f ? 360.0f : 0);
        rotateBackAnimator.setDuration(backRotateDuration);
        rotateBackAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float currentSpace = (Float) animation.getAnimatedValue();
                setDiskRotation(currentSpace);
            }
        });
        rotateBackAnimator.start();
    }

    public ArticleAudioHeader(Context context) {
        super(context);
        initView();
    }

    public void setArticle(ArticleBean article) {
        this.article = article;
        // An article without audio, or with a video, hides the header, stops listening to the
        // player and cancels both animations. The try block keeps any exception from these steps
        // from leaving setArticle.
        if (article == null || article.audio == null || article.video != null) {
            try {
                containerLayout.setVisibility(View.GONE);
                AudioPlayer.getInstance().removeListener(playerListener);
                isPlaying = false;
                if (rotateAnimator != null) {
                    rotateAnimator.cancel();
                }
                if (rotateBackAnimator != null) {
                    rotateBackAnimator.cancel();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        AudioPlayer.getInstance().addListener(playerListener);
        containerLayout.setVisibility(View.VISIBLE);

        String coverUrl = article.coverImg;
        // Only when RT.debug is set is an empty cover URL replaced with the first picture's URL.
        if (RT.debug && StringUtil.isEmpty(coverUrl)) {
            if (article.pictures != null && article.pictures.size() > 0) {
                coverUrl = article.pictures.get(0).url;
            }
        }
        FrescoParam param = new FrescoParam(coverUrl, FrescoParam.QiniuParam.C_L);
        // bg_def_audio_disk is set as the default image, and animated images are not auto-played.
        param.setDefaultImage(R.drawable.bg_def_audio_disk);
        param.setAutoPlayAnimations(false);
        FrescoImageHelper.getImage(param, diskCover, null);

        // 判断播放器当前的音频是否就是本文的音频
        GbAudioBean audioBean = AudioPlayer.getInstance().getCurrentBean();
        // isPlaying is reset on every bind, so a header reused for another article does not keep
        // the old value.
        isPlaying = false;
        if (isCurrentAudio(audioBean)) {
            isPlaying = true;
        }
    }

    /**
     * 判断是否是当前播放的音频url
     *
     * @param audioBean
     */
    private boolean isCurrentAudio(GbAudioBean audioBean) {
        // Audio is matched by URL: both URLs must be non-empty and equal. A null audio bean,
        // article or article audio never matches.
        return (audioBean != null) && (article != null)
                && (article.audio != null) && !StringUtil.isEmpty(audioBean.url) && !StringUtil.isEmpty(article.audio.url)
                && audioBean.url.equals(article.audio.url);
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        if (ClickUtil.isFastClick()) {
            NBSEventTraceEngine.onClickEventExit();
            return;
        }

        switch (v.getId()) {

            case R.id.btn_play:
                // The first tap for this article sets the article as the audio's payload and hands
                // the audio to the player. Later taps only pause or restart whatever the player
                // currently holds.
                if (!isPlaying) {
                    isPlaying = true;
                    article.audio.payload = article;

                    AudioPlayer.getInstance().play(article.audio);
                } else {
                    if (AudioPlayer.getInstance().isPlaying()) {
                        AudioPlayer.getInstance().pause();
                    } else {
                        AudioPlayer.getInstance().start();
                    }
                }
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }
}
