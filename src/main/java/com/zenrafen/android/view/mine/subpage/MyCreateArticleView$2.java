package com.zenrafen.android.view.mine.subpage;

import android.view.View;

import com.zenrafen.android.dialog.ActionSheet;
import com.zenrafen.android.logic.bean.ArticleBean;

import java.util.ArrayList;
import java.util.List;

import org.lorralix.util.ClickUtil;

class MyCreateArticleView$2   implements View.OnClickListener {
final MyCreateArticleView listView;

    MyCreateArticleView$2(MyCreateArticleView view) {
        this.listView = view;
    }

    @Override
    public void onClick(View v) {
        // Rapid repeated taps are ignored, so only one action sheet opens.
        if (!ClickUtil.isFastClick()) {
            try {
                // The article comes from the view tag. A tag of another type throws and the click
                // is ignored.
                ArticleBean article = (ArticleBean)v.getTag();
                if (article != null) {
                    List items = new ArrayList();
                    Object[] item = null;
                    // Each entry is a label paired with the value passed to onSelected.
                    item = new Object[]{"删除", Integer.valueOf(0)};
                    items.add(item);
                    ActionSheet actionsheet = new ActionSheet(this.listView.getContext(), items, new MyCreateArticleView$2$1(
                            this, article));
                    actionsheet.show();
                }
            } catch (Exception e) {
            }

        }
    }
}
