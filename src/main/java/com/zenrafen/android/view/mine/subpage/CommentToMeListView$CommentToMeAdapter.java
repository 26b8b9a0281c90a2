package com.zenrafen.android.view.mine.subpage;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.zenrafen.android.adapter.ListCell;
import com.zenrafen.android.cell.msg.CommentToMeCell;
import com.zenrafen.android.logic.MsgMgr;
import com.zenrafen.android.logic.bean.msg.MessageBaseBean;

import org.lorralix.RDBaseAdapter;

public class CommentToMeListView$CommentToMeAdapter extends RDBaseAdapter<MessageBaseBean> {
final CommentToMeListView listView;

    public CommentToMeListView$CommentToMeAdapter(CommentToMeListView view, Context context) {
        super(context);
        this.listView = view;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // Recycled views are reused. A new CommentToMeCell is made only when none is supplied.
        if (convertView == null) {
            v = new CommentToMeCell(this.context);
        }

        if (v instanceof ListCell) {
            // The row is bound first, so its unread dot still shows the message as new.
            ((ListCell)v).bindItem(this.getItem(position), position, this);

            try {
                // Binding a row removes its message from MsgMgr, so a message counts as handled
                // once it is displayed. A failure here is ignored.
                MsgMgr.getInstance().removeMessage(this.getItem(position));
            } catch (Exception e) {
            }
        }

        return v;
    }
}
