package com.zenrafen.android.view.topic;

import android.graphics.Point;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import org.lorralix.util.UiUtil;

class TopicView$6 implements AbsListView.OnScrollListener {

    TopicView$6(TopicView topicview) {
        super();
        this.topicView = topicview;
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Computed once, on the first scroll after layout. It is how far the tab container may
        // move up: maxScrollHeight minus the tab host and header heights.
        if (topicView.scrollOffset == 0) {
            topicView.scrollOffset = topicView.maxScrollHeight - topicView.tabHost.getMeasuredHeight() - topicView.headerLayout.getMeasuredHeight();
        }
        RelativeLayout.LayoutParams layoutparams = (RelativeLayout.LayoutParams) topicView.tabContainer.getLayoutParams();
        ListView listView = topicView.getSubListView(topicView.currentPage);
        View topView = topicView.getSubListTopView(topicView.currentPage);
        // Only scrolls of the visible page move the tab container; other pages' lists are ignored.
        if (absListView == listView && topView != null) {
            layoutparams.topMargin = topView.getTop();
            // Clamped so the tabs stop below the header instead of scrolling off.
            if (layoutparams.topMargin <= -topicView.scrollOffset) {
                layoutparams.topMargin = -topicView.scrollOffset;
            }
            topicView.tabContainer.setLayoutParams(layoutparams);
        }
        Point point = UiUtil.getRelativeLocation(topicView.headerLayout, topicView.coverImage);
        // The header collapses once the cover image rises to minScrollHeight and expands when it
        // drops back, with no dead band between the two.
        if (topicView.headerCollapsed) {
            if (point.y >= topicView.minScrollHeight) {
                topicView.animateHeader(!topicView.headerCollapsed);
            }
        } else if (point.y <= topicView.minScrollHeight) {
            topicView.animateHeader(!topicView.headerCollapsed);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE: {
                ListView listView = topicView.getSubListView(topicView.currentPage);
                View topView = topicView.getSubListTopView(topicView.currentPage);
                // Re-expands a collapsed header when scrolling stops with the list at its very top
                // and no animation running.
                if (absListView == listView && topView != null && topView.getTop() == 0 && topicView.headerCollapsed && topicView.alphaAnimator == null) {
                    topicView.animateHeader(!topicView.headerCollapsed);
                }
                break;
            }
            default:
                break;
        }
    }

    final TopicView topicView;
}
