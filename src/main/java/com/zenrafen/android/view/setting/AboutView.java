/*
 * Shows the about screen with the app version and a guideline link, and keeps a developer layout
 * hidden behind a tap sequence on the title bar. Taps on the two title texts go into clickHistory.
 * When the last seven match easterEggSequence, startSuckAnimation captures the content as a bitmap
 * and plays the suck effect, and the developer layout then takes the content's place. Tapping the
 * developer icon, or pressing back while that layout shows, plays the effect in reverse, and
 * onRestoreEnd swaps the layouts back.
 */
package com.zenrafen.android.view.setting;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrafen.android.R;
import com.zenrafen.android.logic.api.API_Serviceinfo;
import com.zenrafen.android.view.ViewGT;
import com.zenrafen.android.view.dev.DeveloperLayout;

import java.util.ArrayList;

import org.lorralix.runtime.RT;
import org.lorralix.util.ClickUtil;
import org.lorralix.util.UiUtil;
import org.lorralix.view.manager.BaseView;
import org.lorralix.view.manager.ViewParam;
import org.lorralix.widget.SuckEffectView;

/**
 * about view
 */
public class AboutView extends BaseView implements View.OnClickListener {

    private RelativeLayout titleBarLayout;
    private ImageView logoImage;
    private TextView versionClickTextA;
    private TextView versionClickTextB;
    private ImageView arrowImage;
    private LinearLayout guidelineLayout;
    private TextView guidelineText;
    private ImageView guidelineArrow;
    private TextView footerText;
    private TextView versionText;
    RelativeLayout contentLayout;
    SuckEffectView suckEffectView;
    /**
     * Visible only between onSuckEnd and onRestoreEnd, and its visibility decides what back does.
     */
    DeveloperLayout developerLayout;

    public AboutView(Context context, ViewParam param) {
        super(context, param);
    }

    @Override
    public String getViewName() {
        return "AboutView";
    }

    @Override
    public void init() {
        setContentView(R.layout.aty_about);
        findViews();
        developerLayout.setIconClickListener(suckClickListener);

        versionClickTextA.setOnClickListener(easterEggClickListener);

        // Blank text keeps this sub-title looking empty while it stays visible and clickable as
        // the second tap target of the sequence.
        versionClickTextB.setText("    ");
        versionClickTextB.setVisibility(VISIBLE);
        versionClickTextB.setOnClickListener(easterEggClickListener);

        guidelineText.setOnClickListener(this);
    }

    @Override
    public void onShow() {
        super.onShow();
        // Reset on every show, so a versionName of 2.3.1 becomes "V2.3.1".
        versionText.setText("V" + RT.AppInfo.versionName);
    }

    public void findViews() {
        developerLayout = (DeveloperLayout) findViewById(R.id.dev_layout);
        contentLayout = (RelativeLayout) findViewById(R.id.rl_content_layout);

        titleBarLayout = (RelativeLayout) findViewById(R.id.titlebar_layout);
        logoImage = (ImageView) findViewById(R.id.titlebar_back);
        versionClickTextA = (TextView) findViewById(R.id.titlebar_title);
        versionClickTextB = (TextView) findViewById(R.id.titlebar_sub);
        arrowImage = (ImageView) findViewById(R.id.titlebar_close);

        guidelineLayout = (LinearLayout) findViewById(R.id.about_guideline_layout);
        guidelineText = (TextView) findViewById(R.id.about_guideline_text);
        guidelineArrow = (ImageView) findViewById(R.id.about_guideline_arrow);
        footerText = (TextView) findViewById(R.id.about_footer_text);
        versionText = (TextView) findViewById(R.id.about_version_text);
        suckEffectView = (SuckEffectView) findViewById(R.id.effect_animation);
    }

    @Override
    public Object getTag() {
        return getViewName();
    }

    @Override
    public boolean onBackPressed() {
        boolean ret = false;
        // While the developer layout is up, back plays the restoring effect instead of leaving the
        // view and reports false; otherwise the base class decides.
        if (developerLayout.getVisibility() == VISIBLE) {
            ret = false;
            suckClickListener.onClick(null);
        } else {
            ret = super.onBackPressed();
        }
        return ret;
    }

    View.OnClickListener suckClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Taps during a running animation are ignored. Playing with false is the counterpart
            // of the true run started in startSuckAnimation.
            if (!suckEffectView.isAnimating()) {
                suckEffectView.playAnimation(false);
            }
        }
    };

    final void startSuckAnimation() {
        // Skips when an effect is running or the content is hidden, as it is while the developer
        // layout shows, so a second capture cannot start.
        if (suckEffectView.isAnimating() || VISIBLE != contentLayout.getVisibility()) {
            return;
        }
        Bitmap bitmap = UiUtil.takeScreenshot(contentLayout);

        // The bitmap collapses toward a slot on the bottom edge from 45% to 55% of the effect
        // view's width; a 1000 by 1600 view gives (450, 1600) and (550, 1600).
        Point point = new Point((int) (suckEffectView.getMeasuredWidth() * 0.45f), suckEffectView.getMeasuredHeight());
        Point point2 = new Point(point.x + (int) (suckEffectView.getMeasuredWidth() * 0.10f), point.y);

        int[] ViewPosA = new int[2];
        int[] ViewPosB = new int[2];
        contentLayout.getLocationOnScreen(ViewPosA);
        suckEffectView.getLocationOnScreen(ViewPosB);
        Rect rect = new Rect();
        // The source rectangle is the content's screen position in the effect view's coordinates:
        // content at screen (0, 220) and effect view at (0, 60) give top 160, and the bitmap size
        // sets right and bottom.
        rect.left = ViewPosA[0] - ViewPosB[0];
        rect.top = ViewPosA[1] - ViewPosB[1];
        rect.right = rect.left + bitmap.getWidth();
        rect.bottom = rect.top + bitmap.getHeight();

        suckEffectView.setup(bitmap, rect, SuckEffectView.MP_Gravity.Bottom, point, point2);
        suckEffectView.setSuckListener(new SuckEffectView.SuckListener() {

            @Override
            public void onSuckEnd() {
                developerLayout.setVisibility(VISIBLE);
                // The INVISIBLE content is what startSuckAnimation tests to refuse a new capture
                // while the developer layout is shown.
                contentLayout.setVisibility(INVISIBLE);
            }

            @Override
            public void onRestoreEnd() {
                contentLayout.setVisibility(VISIBLE);
                developerLayout.setVisibility(View.GONE);
                // Dropping the captured bitmap and invalidating makes the effect view redraw
                // without the old screenshot; the next start takes a fresh one.
                suckEffectView.sourceBitmap = null;
                suckEffectView.invalidate();
            }
        });
        suckEffectView.playAnimation(true);
    }

    // click order on the title (0) and the right title text (1) that opens the developer layout
    Integer easterEggSequence[] = {0, 1, 1, 0, 1, 1, 1};
    /**
     * Sliding window of the latest taps, compared against easterEggSequence once it is full.
     */
    ArrayList<Integer> clickHistory = new ArrayList<Integer>();

    View.OnClickListener easterEggClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Trimming before the add leaves room for the new tap, so the list holds at most seven
            // entries afterward.
            while (clickHistory.size() >= easterEggSequence.length) {
                clickHistory.remove(0);
            }

            switch (view.getId()) {
                case R.id.titlebar_title: {
                    clickHistory.add(0);
                    break;
                }
                case R.id.titlebar_sub: {
                    clickHistory.add(1);
                    break;
                }
                default: {
                    break;
                }
            }

            // Only a full window is compared: taps 0,0,1,1,0,1,1,1 leave 0,1,1,0,1,1,1 after the
            // eighth tap, which matches.
            if (clickHistory.size() == easterEggSequence.length) {
                boolean equal = true;
                for (int i = 0; i < easterEggSequence.length; i++) {
                    if (clickHistory.get(i) != easterEggSequence[i]) {
                        equal = false;
                        break;
                    }
                }
                if (equal) {
                    // After clearing, the whole sequence must be tapped again to trigger another
                    // run, even when startSuckAnimation returns early.
                    clickHistory.clear();
                    startSuckAnimation();
                }
            }
        }
    };

    @Override
    public void onClick(View view) {
        if (ClickUtil.isFastClick()) {
            return;
        }
        switch (view.getId()) {
            case R.id.about_guideline_text: {
                // The page address is the service website URL with "guideline" appended.
                ViewGT.openWebPage(getController(), "趣闻社区协议", API_Serviceinfo.getWebsiteUrl() + "guideline");
                break;
            }

            default: {
                break;
            }
        }
    }
}
