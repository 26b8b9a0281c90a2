/*
 * Scrolls the owner's scrollView to its bottom edge each time it runs, using FOCUS_DOWN.
 */
package com.zenrafen.android.view.article;

import android.view.View;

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
        owner.scrollView.fullScroll(View.FOCUS_DOWN);
    }
}
