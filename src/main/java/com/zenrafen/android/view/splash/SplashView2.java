/*
 * Shows a splash screen that either displays a locally cached splash ad with a countdown skip
 * button or a default layout, and then opens MainActivity and finishes the hosting Activity. init
 * must run before startSplash: it inflates the layout, takes the ad from ADSplashMgr and picks
 * which layout shows. startSplash then starts the timing, through a delayed handler message when
 * there is no ad, or through the skip countdown when there is one. The handler and the click
 * listener share splashBean and the handler's pending messages, so a tap removes those messages
 * before the countdown can navigate again.
 */
package com.zenrafen.android.view.splash;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.fresco.FrescoImageHelper;
import com.facebook.fresco.FrescoImageView;
import com.facebook.fresco.FrescoParam;
import com.zenrafen.android.R;
import com.zenrafen.android.activity.MainActivity;
import com.zenrafen.android.logic.ADSplashMgr;
import com.zenrafen.android.logic.bean.ADSplashBean;

import org.lorralix.log.DLOG;
import org.lorralix.log.UMConstant;
import org.lorralix.runtime.RT;
import org.lorralix.util.ClickUtil;
import org.lorralix.view.manager.BaseView;
import org.lorralix.view.manager.ViewParam;

public class SplashView2 extends BaseView {

    private ImageView logoImage;
    private ImageView backgroundImage;
    private RelativeLayout topLayout;
    private LinearLayout defaultLayout;
    private FrescoImageView adImage;
    TextView skipText;
    private RelativeLayout adContainer;

    ADSplashBean splashBean;
    /**
     * Starting value of the skip countdown; each tick of message 1 shows it and then lowers it by
     * one.
     */
    int countdownSeconds = 3;
    // what 0: open the main activity, what 1: countdown tick of the skip button
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0: {
                    // The view's context must be an Activity, because the cast fails otherwise.
                    Activity activity = (Activity) getContext();
                    Intent splashIntent = new Intent();
                    splashIntent.setClass(activity, MainActivity.class);
                    splashIntent.addFlags(4325376);
                    activity.startActivity(splashIntent);
                    activity.overridePendingTransition(R.anim.tran_zoomin, R.anim.tran_zoomout);
                    activity.finish();
                }
                    break;

                case 1: {

                    // Starting from 3, the ticks show 3, 2, 1 one second apart, then 0, and at 0
                    // message 0 is sent at once, about three seconds after startSplash.
                    if (countdownSeconds > 0) {
                        skipText.setText("跳过 " + countdownSeconds);
                        countdownSeconds--;
                        handler.sendEmptyMessageDelayed(1, 1000);
                    } else {
                        skipText.setText("跳过 " + countdownSeconds);
                        handler.sendEmptyMessage(0);
                    }

                }
                    break;
            }
        }

    };

    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // ClickUtil.isFastClick drops rapid repeated taps, so one burst of taps starts
            // MainActivity only once.
            if (!ClickUtil.isFastClick()) {
                switch (v.getId()) {
                    case R.id.splashAdImg: {
                        DLOG.onEvent(UMConstant.AdClick, "splash");
                        Activity activity = (Activity) getContext();
                        // The ad's link, and whether its startMode 2 makes it a plain web address, are
                        // stored in RT before MainActivity starts, which opens it.
                        RT.schemeLink = splashBean.outLink;
                        RT.linkIsUrl = splashBean.startMode == 2;
                        Intent splashIntent = new Intent();
                        splashIntent.setClass(activity, MainActivity.class);
                        splashIntent.addFlags(4325376);
                        activity.startActivity(splashIntent);
                        activity.finish();
                        // Removing both message kinds stops the countdown and the delayed
                        // navigation from starting MainActivity a second time after this tap.
                        handler.removeMessages(0);
                        handler.removeMessages(1);
                    }
                        break;
                    case R.id.splashAdSkip: {
                        Activity activity = (Activity) getContext();
                        Intent splashIntent = new Intent();
                        splashIntent.setClass(activity, MainActivity.class);
                        splashIntent.addFlags(4325376);
                        activity.startActivity(splashIntent);
                        activity.overridePendingTransition(R.anim.tran_zoomin, R.anim.tran_zoomout);
                        activity.finish();
                        handler.removeMessages(0);
                        handler.removeMessages(1);
                    }
                        break;

                }
            }

        }
    };

    public SplashView2(Context context, ViewParam param) {
        super(context, param);
    }

    @Override
    public String getViewName() {
        return "SplashView2";
    }

    @Override
    public void init() {
        setContentView(R.layout.amain_splash2);
        initViews();

        // A null result means no ad is available, and init, startSplash and the click handler all
        // branch on this field.
        splashBean = ADSplashMgr.getInstance().getSplashAd();
        if (splashBean == null) {
            adContainer.setVisibility(View.GONE);
            defaultLayout.setVisibility(View.VISIBLE);
        } else {
            adContainer.setVisibility(View.VISIBLE);
            defaultLayout.setVisibility(View.GONE);
            FrescoImageHelper.getImage(new FrescoParam("file://" + splashBean.getCachePath(), FrescoParam.QiniuParam.Z_MAX_L),
                    adImage, null);
            // Skip stays hidden until startSplash attaches the click listener and shows it.
            skipText.setVisibility(View.GONE);
            // Logs one ad impression, tagged with the ad's id.
            DLOG.onEvent(UMConstant.AdShowSplash, "ID_" + splashBean.advertisementId);

        }

    }

    private void initViews() {
        logoImage = (ImageView) findViewById(R.id.splashLogo);
        backgroundImage = (ImageView) findViewById(R.id.splashBackground);
        topLayout = (RelativeLayout) findViewById(R.id.splashTop);
        defaultLayout = (LinearLayout) findViewById(R.id.splashDefault);
        adImage = (FrescoImageView) findViewById(R.id.splashAdImg);
        skipText = (TextView) findViewById(R.id.splashAdSkip);
        adContainer = (RelativeLayout) findViewById(R.id.splashAdContainer);

    }

    public void startSplash() {
        if (splashBean == null) {
            // With no ad, the default layout stays up for two seconds before message 0 opens
            // MainActivity.
            handler.sendEmptyMessageDelayed(0, 2000);
        } else {
            adImage.setOnClickListener(clickListener);
            skipText.setOnClickListener(clickListener);
            skipText.setVisibility(View.VISIBLE);

            // Sent without delay, so the first tick shows the label at once.
            handler.sendEmptyMessage(1);
        }

    }

    @Override
    public Object getTag() {
        return getViewName();
    }
}
