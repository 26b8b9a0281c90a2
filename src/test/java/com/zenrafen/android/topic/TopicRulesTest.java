/*
 * Checks two list rules through the adapters behind the screens instead of the drawn text. First,
 * the timeline groups big events under day rows and reverses its order when toggled. Second, the
 * all-topics list puts topics under a 推荐话题 section or under 其他话题. rows() and topics() turn the
 * adapter of the first shown list into one string, so a single assertEquals checks both order and
 * grouping. The store is edited before the program starts, or before the list is opened again, so
 * the next load reads the change.
 */
package com.zenrafen.android.topic;

import static org.junit.Assert.assertEquals;

import android.widget.ListAdapter;

import com.zenrafen.android.Host;
import com.zenrafen.android.adapter.ListStateItem;
import com.zenrafen.android.logic.bean.BigEventBean;
import com.zenrafen.android.logic.bean.TopicBean;
import com.zenrafen.android.view.topic.TopicAllListView;
import com.zenrafen.android.view.topic.TopicBigEventListView.BigeventTimeLineAdapter.TimeLineItemType;
import com.zenrafen.standin.StandInServer;

import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lorralix.view.manager.ViewController;
import org.lorralix.view.manager.ViewParam;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The rules the topic jobs rest on: the timeline's day rows and order, the six recommended topics. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TopicRulesTest {

    private final Host h = new Host();

    /** The rows of the list on top: "[d]" a day row, "[D]" the first one, an event's content, "[end]". */
    private String rows() {
        // Assumes a list is shown on top.
        ListAdapter a = Rows.list(h.screen()).getAdapter();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < a.getCount(); i++) {
            Object o = a.getItem(i);
            // Adapter items that are not ListStateItem add nothing to the string.
            if (!(o instanceof ListStateItem)) {
                continue;
            }
            ListStateItem<?> item = (ListStateItem<?>) o;
            // The item's view type is read as an index into TimeLineItemType's constants, so the
            // enum's order has to match the view types the adapter gives out.
            TimeLineItemType t = TimeLineItemType.values()[item.viewType];
            // Any type that is not EVENT, DATE_FIRST or DATE is written as "[end]".
            sb.append(t == TimeLineItemType.EVENT ? ((BigEventBean) item.data).content
                    : t == TimeLineItemType.DATE_FIRST ? "[D]" : t == TimeLineItemType.DATE ? "[d]" : "[end]").append(' ');
        }
        return sb.toString().trim();
    }

    @Test
    public void timelineGroupsEventsByDayInTheChosenOrder() throws Exception {
        // Moves event 5003 to yesterday at 12 and adds event 5004 on the same day at 8; minutes
        // and seconds are kept from the current time. If it is now 15:42, that gives yesterday
        // 12:42 and 08:42. Both events share one day row, so the order inside a day can be seen.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -1);
        day.set(Calendar.HOUR_OF_DAY, 12);
        StandInServer.get().find("bigEvents", "bigEventId", "5003").put("showTime", day.getTimeInMillis());
        day.set(Calendar.HOUR_OF_DAY, 8);
        StandInServer.get().store().getJSONArray("bigEvents").put(new JSONObject().put("bigEventId", "5004")
                .put("topicId", "3001").put("content", "早场").put("eventType", 1).put("showTime", day.getTimeInMillis()));
        h.startMain();
        h.openLink("zenrafen://topic/timeline/3001");
        h.waitForText("顺序");
        // In the first order the day rows run newest first, and within yesterday the 12 o'clock
        // event comes before the 8 o'clock one. The first day row is the one marked [D].
        assertEquals("[D] 彩排现场照片流出 早场 [d] 节目单曝光 [d] 春晚首次联排 [end]", rows());
        // Lets the toggle's two-second window run out before the tap.
        h.pass(2000);
        h.tapText("顺序");
        h.waitForText("倒序");
        // Both the days and the events within a day are reversed, and [D] moves to the new first
        // day row.
        assertEquals("[D] 春晚首次联排 [d] 节目单曝光 [d] 早场 彩排现场照片流出 [end]", rows());
    }

    /** The all-topics list: "[section]" titles and topic titles in order. */
    private String topics() {
        // Returns an empty string until a list is shown, so the waitFor can poll it while the
        // screen is still coming up.
        if (Rows.list(h.screen()) == null) {
            return "";
        }
        ListAdapter a = Rows.list(h.screen()).getAdapter();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < a.getCount(); i++) {
            Object o = a.getItem(i);
            // An item with a key is a section title; any other item's data is a list of TopicBean,
            // which puts several topics in one row.
            if (o instanceof ListStateItem && ((ListStateItem<?>) o).key != null) {
                sb.append(" [").append(((ListStateItem<?>) o).key).append(']');
            } else if (o instanceof ListStateItem) {
                for (Object t : (List<?>) ((ListStateItem<?>) o).data) {
                    sb.append(' ').append(((TopicBean) t).title);
                }
            }
        }
        return sb.toString().trim();
    }

    private void openAllTopics(String shown) {
        // nothing in the program opens this list: it is put on top as a screen would be
        ((ViewController) h.top()).pushView(TopicAllListView.class, new ViewParam("话题"));
        // Waits until a known title is in the list, so the adapter holds the loaded topics.
        h.waitFor("the topics", () -> h.screen() instanceof TopicAllListView && topics().contains(shown));
    }

    @Test
    public void allTopicsRecommendTheFirstSixOfAFullFirstPage() throws Exception {
        h.startMain();
        openAllTopics("往事回顾");
        // With only the store's three topics there is no 推荐话题 section, and every topic falls under
        // 其他话题.
        assertEquals("[其他话题] 春晚 明星八卦 往事回顾", topics());
        h.back();
        // Adds topics 3100 to 3104 titled 话题0 to 话题4, created 0, 1, 2, 3 and 4 seconds ago, so 话题0
        // is the newest.
        for (int i = 0; i < 5; i++) {
            StandInServer.get().store().getJSONArray("topics").put(new JSONObject().put("topicId", "" + (3100 + i))
                    .put("title", "话题" + i).put("createTime", System.currentTimeMillis() - 1000 * i));
        }
        openAllTopics("话题0");
        // With eight topics, the first six in list order make up 推荐话题, and the remaining two stay
        // under 其他话题.
        assertEquals("[推荐话题] 话题0 话题1 话题2 话题3 话题4 春晚 [其他话题] 明星八卦 往事回顾", topics());
    }
}
