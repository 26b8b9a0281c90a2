package com.zenrafen.android.view.article;

class UgcScrollToBottomTask
    implements Runnable
{
    final UgcPublishView owner;

    UgcScrollToBottomTask(UgcPublishView ugcpublishview)
    {
        owner = ugcpublishview;
    }

    @Override
    public void run()
    {
        // 130 is View.FOCUS_DOWN, so this scrolls to the very bottom.
        owner.scrollView.fullScroll(130);
    }
}
