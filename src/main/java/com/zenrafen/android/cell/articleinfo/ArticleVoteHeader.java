/*
 * Shows a vote block on an article. setData matches the number of VoteOptionCell children to the
 * vote's options, computes each option's percentage, and binds the title, cells and finished/voted
 * icons. Tapping a cell sends a vote via API_Article.vote, but only if the vote is open, not yet
 * voted, no request is pending and the user is logged in. The response updates the shared
 * voteBean, then either replays setData with a fill animation or shows an error toast. The
 * requesting flag is set before the call and cleared in the response.
 */
package com.zenrafen.android.cell.articleinfo;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrafen.android.R;
import com.zenrafen.android.logic.UserMgr;
import com.zenrafen.android.logic.api.API_Article;
import com.zenrafen.android.logic.bean.VoteBean;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import org.json.JSONObject;
import org.lorralix.http.JSONResponse;
import org.lorralix.log.DLOG;
import org.lorralix.runtime.RT;
import org.lorralix.util.ClickUtil;
import org.lorralix.widget.ToastHelper;

@NBSInstrumented
public class ArticleVoteHeader extends LinearLayout implements View.OnClickListener {
    private TextView titleView;
    LinearLayout optionLayout;
    private ImageView finishedIcon;
    ImageView votedIcon;
    private RelativeLayout containerView;
    boolean requesting = false;

    VoteBean voteBean;
    LayoutInflater inflater;

    public ArticleVoteHeader(Context context) {
        super(context);

        inflateLayout();
        bindViews();

        containerView.setVisibility(View.GONE);
        inflater = LayoutInflater.from(getContext());
    }

    private void bindViews() {
        titleView = (TextView) findViewById(R.id.tv_title);
        optionLayout = (LinearLayout) findViewById(R.id.itemlayout);
        finishedIcon = (ImageView) findViewById(R.id.iv_finished);
        votedIcon = (ImageView) findViewById(R.id.iv_voted);
        containerView = (RelativeLayout) findViewById(R.id.container);
    }

    private void inflateLayout() {
        inflate(getContext(), R.layout.header_article_details_vote, ArticleVoteHeader.this);
    }

    /**
     * Ratios are percentages of the vote total. Any float drift is pushed onto the last option so
     * the sum is 100. For example, counts 1, 1, 1 give about 33.33 each, summing just under 100,
     * so the last option absorbs the remainder. A total of 0 leaves every ratio at 0 and skips the
     * correction.
     */
    private void computePercentages() {
        try {
            int total = 0;
            for (VoteBean.VoteOptionBean option : voteBean.options) {
                total += option.voteCount;
            }

            float sum = 0;
            for (VoteBean.VoteOptionBean option : voteBean.options) {
                if (total == 0) {
                    option.ratio = 0;
                } else {
                    option.ratio = option.voteCount * 100f / total;
                    sum += option.ratio;
                }
            }
            DLOG.log("dev01", "ratio sum = " + sum);
            if (sum != 0 && sum > 100) {
                VoteBean.VoteOptionBean last = voteBean.options.get(voteBean.options.size() - 1);
                last.ratio -= sum - 100;
            } else if (sum != 0 && sum < 100) {
                VoteBean.VoteOptionBean last = voteBean.options.get(voteBean.options.size() - 1);
                last.ratio += 100 - sum;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * setData rebinds first. The animation runs only when results are shown and the vote has ended
     * or been voted. It drives every cell's progress from 0 to 1 over 500 ms linearly and shows
     * the voted icon only on the final value 1.
     */
    final void showResultAnimation() {
        setData(voteBean);
        if (!voteBean.showResult || !(voteBean.isEnded() || voteBean.voted))
            return;

        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(500);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                try {
                    float value = (float) valueAnimator.getAnimatedValue();
                    for (int i = 0, size = optionLayout.getChildCount(); i < size; i++) {
                        VoteOptionCell cell = (VoteOptionCell) optionLayout.getChildAt(i);
                        cell.setProgressFraction(value);
                    }
                    votedIcon.setVisibility(value == 1 ? View.VISIBLE : View.GONE);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }

            }
        });
        animator.start();
    }
    /**
     * A null or empty vote clears voteBean, which makes onClick ignore taps, and hides the
     * container.
     */
    public void setData(VoteBean bean) {
        if (bean == null || bean.options == null || bean.options.size() == 0) {
            voteBean = null;
            containerView.setVisibility(View.GONE);
            return;
        }

        voteBean = bean;

        DLOG.error("vote", "header_setData " + ArticleVoteHeader.this.hashCode());

        int existInstances = optionLayout.getChildCount();
        final int size = voteBean.options.size();
        // Extra cells are appended with this as their click listener. Surplus cells are removed
        // from the front, e.g. 5 cells for 3 options removes indexes 0 and 1.
        if (existInstances < size) {
            int count = size - existInstances;
            for (int i = 0; i < count; i++) {
                VoteOptionCell cell = new VoteOptionCell(getContext());
                optionLayout.addView(cell, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                cell.setOnClickListener(this);
            }
        } else if (existInstances > size) {
            optionLayout.removeViews(0, existInstances - size);
        }

        // Must run before binding so each cell sees its updated ratio.
        computePercentages();

        titleView.setText(voteBean.title);
        for (int i = 0; i < size; i++) {
            VoteOptionCell cell = (VoteOptionCell) optionLayout.getChildAt(i);
            cell.bind(voteBean, voteBean.options.get(i), i);
        }

        // When neither ended nor voted, both icons keep whatever visibility they had before.
        if (voteBean.isEnded()) {
            finishedIcon.setVisibility(View.VISIBLE);
            votedIcon.setVisibility(View.GONE);
        } else if (voteBean.voted) {
            finishedIcon.setVisibility(View.GONE);
            votedIcon.setVisibility(View.VISIBLE);
        }

        containerView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(final View view) {
        // The guards run in order: fast click, no vote, ended, already voted, request pending,
        // then login. Any one of them stops the vote.
        if (ClickUtil.isFastClick()) return;
        if (voteBean == null) return;
        if (voteBean.isEnded()) return;
        if (voteBean.voted) return;

        if (requesting) return;
        if (!UserMgr.requireLogin(getContext(), null)) return;

        requesting = true;

        try {
            final VoteOptionCell cell = (VoteOptionCell) view;
            API_Article.vote("" + voteBean.voteId, cell.option.optionId, new JSONResponse() {
                @Override
                public void onResponse(JSONObject jsonObject, int code, String error, boolean fromCache) {
                    requesting = false;
                    // Code 922 is also treated as success and marks the vote as voted, but it does
                    // not increment the option's count.
                    if (jsonObject != null && (code == 0 || code == 922)) {
                        voteBean.voted = true;
                        if (code != 922)
                            cell.option.voteCount++;
                        showResultAnimation();

                    } else {
                        // 923 marks the vote closed and rebinds it. 921 clears the header through
                        // setData(null).
                        if (code == -2) {
                            ToastHelper.show(RT.getString(R.string.error_network));
                        } else if (code == 923) {
                            ToastHelper.show("表态已经关闭了啊");
                            voteBean.closed = true;
                            setData(voteBean);
                        } else if (code == 921) {
                            ToastHelper.show("表态已经消失了啊");
                            setData(null);
                        } else {
                            ToastHelper.show("表态失败，一会再试试呗...");
                        }
                    }
                }
            });
        } catch (Exception exception) {
        }
    }
}
