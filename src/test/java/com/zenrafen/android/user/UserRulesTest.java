package com.zenrafen.android.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.zenrafen.android.Host;
import com.zenrafen.android.R;
import com.zenrafen.android.adapter.ListStateItem;
import com.zenrafen.android.cell.UserBaseCell;
import com.zenrafen.android.logic.bean.UserBean;
import com.zenrafen.android.topic.Rows;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.lorralix.runtime.event.EventManager;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The rules the follow jobs rest on: the fan count's floor, which lists a follow event refreshes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserRulesTest {

    private final Host h = new Host();

    @Test
    public void fanCountNeverGoesBelowZero() {
        h.loginAs("1002");
        h.startMain();
        // a row whose bean is stale: followed, but counted with no fans
        UserBean stale = new UserBean();
        stale.userId = "1003";
        stale.nickname = "星闻速递";
        stale.userType = 4;
        stale.followed = true;
        UserBaseCell cell = new UserBaseCell(h.top());
        cell.bindItem(new ListStateItem<UserBean>(stale), 0, null);
        List<Integer> sent = new ArrayList<Integer>();
        EventManager.getInstance().addListener(8198, (what, arg1, arg2, data) -> sent.add(arg1));
        // (the button of a followed user is disabled; its listener is what the rule lives in)
        h.tap(cell.findViewById(R.id.followButton));
        h.waitFor("the unfollow", () -> !UserJobsTest.follows("1002", "1003"));
        h.waitFor("the answer", () -> !sent.isEmpty());
        assertEquals("0 粉丝", ((TextView) cell.findViewById(R.id.fansCount)).getText().toString());
        assertEquals(0, stale.fanCount);
        assertEquals(0, (int) sent.get(0));
    }

    private void toTop() {
        Rows.list(h.screen()).setSelection(0);
        h.settle();
    }

    @Test
    public void myFollowsReloadOnlyForFollowsSentByAnotherList() throws Exception {
        UserJobsTest.addVUsers(3);
        h.loginAs("1002");
        h.startMain();
        h.tapText("我的");
        h.tapText("关注");
        h.waitForText("为你推荐");
        // a follow from this list's own recommendation cell carries its own hash: no reload
        Rows.scrollTo(h, "达人0");
        UserJobsTest.follow(h, "达人0", R.id.vuser_cell_to_follow);
        UserJobsTest.tapMore(h);
        h.back();
        h.pass(500);
        toTop();
        assertTrue(h.texts(), h.texts().startsWith("我的关注\n星闻速递"));
        // a follow from another list's user row: the follows are loaded again when shown
        UserJobsTest.tapMore(h);
        UserJobsTest.follow(h, "达人1", R.id.followButton);
        h.back();
        h.pass(500);
        toTop();
        h.waitFor("the reload", () -> h.texts().startsWith("我的关注\n达人1"));
    }
}
