package com.zenrafen.android.article;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenrafen.android.Host;
import com.zenrafen.android.adapter.ListStateItem;
import com.zenrafen.android.logic.bean.ArticleBean;
import com.zenrafen.android.view.article.ArticleDetailsView;

import java.util.ArrayList;
import java.util.List;

import org.lorralix.runtime.event.EventManager;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** What a finger does on the program's lists, sheets and menus, and what the tests read back. */
class Feed {

    /** The program started with the user logged in (null: nobody), then the article from 社区's 最新. */
    static ArticleDetailsView start(Host h, String userId, String articleId) {
        if (userId != null) {
            h.loginAs(userId);
        }
        h.startMain();
        return openFromCommunity(h, articleId);
    }

    /** 社区, its 最新 tab, then the article's row: the article page, loaded. */
    static ArticleDetailsView openFromCommunity(Host h, String articleId) {
        toCommunityNewest(h);
        return open(h, articleId);
    }

    static void toCommunityNewest(Host h) {
        h.tapText("社区");
        h.waitFor("the tab 最新", () -> h.findText("最新") != null);
        h.tapText("最新");
    }

    /** Taps the article's row in the shown feed. */
    static void tap(Host h, String articleId) {
        h.tapRow(waitRow(h, articleId));
    }

    /** The article's row, once a list on the screen shows it. */
    static View waitRow(Host h, String articleId) {
        h.waitFor("a row of article " + articleId, () -> row(h, articleId) != null);
        return row(h, articleId);
    }

    /** Taps the article's row in the shown feed and waits for its page. */
    static ArticleDetailsView open(Host h, String articleId) {
        tap(h, articleId);
        h.waitFor("article " + articleId, () -> h.screen() instanceof ArticleDetailsView && h.texts().contains("热门"));
        h.pass(300);
        return (ArticleDetailsView) h.screen();
    }

    /** The list row of the article on the screen, scrolled into view; null when no list on the screen holds it. */
    static View row(Host h, String articleId) {
        return row(h, h.top().getWindow().getDecorView(), articleId);
    }

    private static View row(Host h, View v, String articleId) {
        if (!v.isShown() || !v.getGlobalVisibleRect(new android.graphics.Rect())) { // a pager's other pages aren't on it
            return null;
        }
        if (v instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) v;
            for (int pos = 0; pos < list.getCount(); pos++) {
                Object item = list.getItemAtPosition(pos);
                Object data = item instanceof ListStateItem ? ((ListStateItem<?>) item).data : item;
                if (data instanceof ArticleBean && articleId.equals(((ArticleBean) data).articleId)) {
                    list.setSelection(pos);
                    layout(h, list);
                    return list.getChildAt(pos - list.getFirstVisiblePosition());
                }
            }
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = row(h, ((ViewGroup) v).getChildAt(i), articleId);
            if (f != null) {
                return f;
            }
        }
        return null;
    }

    /** Lays the window out again at its size, as the next frame would after a scroll. */
    private static void layout(Host h, View v) {
        View root = v.getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(root.getLeft(), root.getTop(), root.getRight(), root.getBottom());
        h.settle();
    }

    /** Scrolls the list to its last row, as a finger flinging to the end does. */
    static void scrollToEnd(Host h, AdapterView<?> list) {
        list.setSelection(list.getCount() - 1);
        layout(h, list);
    }

    /** The view that shows the text, once it does. */
    static View shown(Host h, String text) {
        h.waitFor("\"" + text + "\"", () -> h.findText(text) != null);
        return h.findText(text);
    }

    /** The innermost view of this class that holds the shown text (a comment's cell). */
    static <T extends View> T cellOf(Host h, String text, Class<T> cls) {
        View v = shown(h, text);
        while (v != null && !cls.isInstance(v)) {
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        if (v == null) {
            throw new AssertionError("no " + cls.getSimpleName() + " with \"" + text + "\": " + h.texts());
        }
        return cls.cast(v);
    }

    static String text(View cell, int id) {
        return text(cell.findViewById(id));
    }

    static String text(View textView) {
        return ((TextView) textView).getText().toString();
    }

    /** Taps the item of the shown pop-up menu that displays this text. */
    static void tapMenu(Host h, String text) {
        PopupWindow pw = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View v = pw == null || !pw.isShowing() ? null : Host.first(pw.getContentView(), text);
        if (v == null) {
            throw new AssertionError("no menu item \"" + text + "\"");
        }
        h.tap(v);
    }

    /** From now on, the events of this number that the program sends: {arg1, data} each. */
    static List<Object[]> events(int eventId) {
        List<Object[]> sent = new ArrayList<>();
        EventManager.getInstance().addListener(eventId, (id, arg1, arg2, data) -> sent.add(new Object[] {arg1, data}));
        return sent;
    }
}
