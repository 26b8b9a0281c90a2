/*
 * Hosts a single BaseView in an activity of its own. onCreate reads the view's class name, its
 * closing animation and the key of its param from the intent, takes the param from IntentParams
 * (an empty one if there is none), marks it openType 1 and shows the view; if the class can't be
 * loaded or shown, the activity finishes. dispatchTouchEvent also lets the user drag the whole
 * screen right from the left edge, moving container as the finger moves. A release past a third of
 * screenWidth slides it off and finishes with no transition.
 */
package org.lorralix.view.manager;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;

/**
 * 单独承载一个BaseView的Activity，由ViewGT.startGenericView启动
 */
public class GenericActivity extends BaseActivity {

    /**
     * Class name of the hosted view.
     */
    public String baseViewClassName;

    private int[] finishAnim;
    private boolean swipeBackEnable = true;

    // 从左边缘向右滑动退出
    private boolean swipeTracking = false;
    private boolean swiping = false;
    private boolean swipedOut = false;
    private float downX;
    private float downY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window resizes above the keyboard unless the hosted view later calls
        // setKeyboardMode(false).
        setKeyboardMode(true);
        Intent intent = getIntent();
        baseViewClassName = intent.getStringExtra("baseview_class_name");
        finishAnim = intent.getIntArrayExtra("anim_finish");
        // take removes the entry, so a second onCreate with the same intent finds nothing and
        // falls back to an empty param.
        ViewParam param = IntentParams.getInstance().take(intent.getStringExtra("intent_params_key"));
        if (param == null) {
            param = new ViewParam();
        }
        param.openType = 1;
        try {
            // A null or unknown name, or a class that isn't a BaseView, throws here and ends in
            // the catch.
            showView(Class.forName(baseViewClassName).asSubclass(BaseView.class), param);
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // After a swipe the screen has already slid off to the right, so no closing transition is
        // played; otherwise anim_finish needs two entries, used as the enter and exit animations.
        if (swipedOut) {
            overridePendingTransition(0, 0);
        } else if (finishAnim != null && finishAnim.length >= 2) {
            overridePendingTransition(finishAnim[0], finishAnim[1]);
        }
    }

    /**
     * 是否允许从左边缘右滑退出，默认允许
     */
    public void setSwipeBackEnable(boolean enable) {
        swipeBackEnable = enable;
    }

    /**
     * true: the window shrinks above the soft keyboard (the default); false: the window is panned
     * so the focused input stays visible.
     */
    public void setKeyboardMode(boolean resize) {
        getWindow().setSoftInputMode(resize ? WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                : WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // With swiping turned off, or once the screen has been swiped out, touches go through
        // untouched.
        if (!swipeBackEnable || swipedOut) {
            return super.dispatchTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getRawX();
                downY = ev.getRawY();
                // 只从左边缘开始的滑动才算
                swipeTracking = downX < 24 * getResources().getDisplayMetrics().density;
                swiping = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!swipeTracking) {
                    break;
                }
                float dx = ev.getRawX() - downX;
                if (!swiping) {
                    int slop = ViewConfiguration.get(this).getScaledTouchSlop();
                    // The drag must pass the touch slop and be more horizontal than vertical: with
                    // slop 24, dx 30 and dy 10 start a swipe, while a vertical move over 24 px
                    // gives up tracking first.
                    if (dx > slop && dx > Math.abs(ev.getRawY() - downY)) {
                        swiping = true;
                        // the views below stop tracking this gesture
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                    } else if (Math.abs(ev.getRawY() - downY) > slop) {
                        swipeTracking = false;
                    }
                }
                if (swiping) {
                    // Clamped at 0, so dragging back past the start never moves the screen left.
                    container.setTranslationX(Math.max(0, dx));
                    // The move is consumed, so the children don't see the rest of the gesture.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (swiping) {
                    swiping = false;
                    swipeTracking = false;
                    // 滑过三分之一屏宽就退出，否则回到原位
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && ev.getRawX() - downX > screenWidth / 3) {
                        // Set before the animation, so later touches pass straight through and
                        // finish skips the transition.
                        swipedOut = true;
                        container.animate().translationX(screenWidth).setDuration(200).withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        });
                    } else {
                        container.animate().translationX(0).setDuration(200);
                    }
                    return true;
                }
                // A gesture that never became a swipe stops being tracked and goes on to the
                // children as usual.
                swipeTracking = false;
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
