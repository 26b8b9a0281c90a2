package com.zenrafen.android.cell.resource;

import android.view.View;

class ArticleUgcCell$1 implements Runnable {
    final ArticleUgcCell cell;

    ArticleUgcCell$1(final ArticleUgcCell cell) {
        this.cell = cell;
    }

    /**
     * Counted while maxLines is still 5, so a count of 5 means the text exceeds the 4 lines now
     * kept.
     */
    public void run() {
        final int lineCount = cell.titleText.getLineCount();
        cell.titleText.setMaxLines(4);
        cell.extendText.setVisibility(lineCount > 4 ? View.VISIBLE : View.GONE);
    }
}
