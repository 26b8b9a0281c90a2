/*
 * Shows one event node of the big-event timeline from a BigEventBean carried in a ListStateItem.
 * bindItem optionally shows the event's time of day, its text, either one large picture or a grid
 * of thumbnails, and a linked article with author name and avatar. Parts the bean lacks are
 * hidden. Picture taps open a picture dialog with the bean's whole picture list, and taps on the
 * author area open the article. Both listeners read the bean field set by the latest bind, so they
 * always act on the event currently shown.
 */
package com.zenrafen.android.cell.bigevent;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.fresco.FrescoImageHelper;
import com.facebook.fresco.FrescoImageView;
import com.facebook.fresco.FrescoParam;
import com.zenrafen.android.R;
import com.zenrafen.android.adapter.ListCell;
import com.zenrafen.android.adapter.ListStateItem;
import com.zenrafen.android.logic.bean.ArticlePictureBean;
import com.zenrafen.android.logic.bean.BigEventBean;
import com.zenrafen.android.view.ViewGT;

import java.text.ParseException;
import java.util.Date;

import org.lorralix.log.DLOG;
import org.lorralix.log.UMConstant;
import org.lorralix.runtime.RT;
import org.lorralix.util.ClickUtil;
import org.lorralix.util.StringUtil;
import org.lorralix.util.TimeUtil;
import org.lorralix.view.manager.ViewController;

/*
 * 大事件列表-事件Cell；
 */
public class BigEventNodeCell extends LinearLayout implements ListCell {

    /**
     * Event from the last bind; the click listeners read it.
     */
    BigEventBean bean;
    private TextView dateText;
    private RelativeLayout timeLayout;
    private TextView contentText;
    private RelativeLayout rootLayout;
    private FrescoImageView singleImage;
    private LinearLayout imageGrid;
    private TextView imageCountText;
    private TextView titleText;
    private FrescoImageView avatarImage;
    private TextView authorNameText;
    private LinearLayout authorLayout;
    ListStateItem item;

    public BigEventNodeCell(Context context) {
        super(context);
        initView();
    }

    View.OnClickListener imageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Taps that ClickUtil.isFastClick reports as rapid repeats are dropped.
            if (!ClickUtil.isFastClick()) {
                try {
                    // Each picture view's tag holds its ArticlePictureBean, set during bind.
                    // Prohibited pictures ignore taps.
                    ArticlePictureBean bean = (ArticlePictureBean) v.getTag();
                    if (bean != null && !bean.isProhibited()) {
                        onImageClick(bean);
                    }
                } catch (Exception e) {
                }
            }
        }
    };

    final void onImageClick(ArticlePictureBean v) {
        if (bean != null && bean.pictures != null && v != null) {
            DLOG.onEvent(UMConstant.BigEventElementClick,
                    "image");
            // indexOf compares by equals against the bound bean's list. The full list and this
            // index are passed to the dialog.
            int i = bean.pictures.indexOf(v);
            ViewGT.showArticlePicturesDialog((Activity) getContext(),
                    bean.pictures, i,
                    3, null);
        }
    }

    View.OnClickListener articleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!ClickUtil.isFastClick()) {
                try {
                    // Opens only when the bean has an article with a non-empty articleId. The
                    // context must be a ViewController.
                    if (bean != null && bean.article != null
                            && !StringUtil.isEmpty(bean.article.articleId)) {
                        ViewGT.openArticleDetails((ViewController) getContext(),
                                bean.article);
                        DLOG.onEvent(UMConstant.BigEventElementClick,
                                "article");
                    }
                } catch (Exception e) {
                }
            }
        }
    };

    private void findViews() {
        dateText = (TextView) findViewById(R.id.date_txt);
        timeLayout = (RelativeLayout) findViewById(R.id.time_layout);
        contentText = (TextView) findViewById(R.id.context_text);
        singleImage = (FrescoImageView) findViewById(R.id.single_img);
        imageGrid = (LinearLayout) findViewById(R.id.image_grid);
        imageCountText = (TextView) findViewById(R.id.img_count_txt);
        titleText = (TextView) findViewById(R.id.title_txt);
        avatarImage = (FrescoImageView) findViewById(R.id.avatar_img);
        authorNameText = (TextView) findViewById(R.id.article_author_name_txt);
        authorLayout = (LinearLayout) findViewById(R.id.author_layout);
        // The cell's outer container is found under the id spacer. It is hidden while no bean is
        // bound.
        rootLayout = (RelativeLayout) findViewById(R.id.spacer);
    }

    public void initView() {
        LayoutInflater.from(getContext()).inflate(
                R.layout.cell_bigevent_node, this);
        findViews();
        // Attached once here rather than in bindItem, because the listener reads the current bean
        // at tap time.
        authorLayout.setOnClickListener(articleClickListener);
    }

    @Override
    public void bindItem(Object data, int position, BaseAdapter adapter) {
        // If data is not a ListStateItem carrying a BigEventBean, the previous bean stays bound.
        if (data != null && (data instanceof ListStateItem)) {
            item = (ListStateItem) data;
            if (item.data != null && (item.data instanceof BigEventBean)) {
                bean = (BigEventBean) item.data;
            }
        }
        if (bean == null) {
            rootLayout.setVisibility(View.GONE);
        } else {

            if (bean.isDisplayMinute) {
                // The "HH:mm" text is cached in bean.unusedText, so it is formatted only on the
                // first bind of that bean.
                if (StringUtil.isEmpty(bean.unusedText)) {
                    try {
                        bean.unusedText = TimeUtil.format(new Date(bean.showTime), "HH:mm");
                    } catch (ParseException e) {
                    }
                }
                dateText.setText(bean.unusedText);
                timeLayout.setVisibility(View.VISIBLE);
            } else {
                timeLayout.setVisibility(View.GONE);
            }

            // 1. 内容
            if (!StringUtil.isEmpty(bean.content)) {
                contentText.setText(bean.content);
                if (contentText.getVisibility() != View.VISIBLE) {
                    contentText.setVisibility(View.VISIBLE);
                }
            } else {
                contentText.setVisibility(View.GONE);
            }

            // 2. 图片
            if (bean.pictures != null && bean.pictures.size() != 0) {
                // With exactly one picture, the large single view is used and the grid and count
                // are hidden. A prohibited picture is requested with B_C_M instead of C_M.
                if (bean.pictures.size() == 1) {
                    ArticlePictureBean pic = bean.pictures.get(0);
                    FrescoImageHelper.getImage(pic.url,
                            pic.isProhibited() ? FrescoParam.QiniuParam.B_C_M
                                    : FrescoParam.QiniuParam.C_M, singleImage);
                    singleImage.setTag(pic);
                    singleImage.setOnClickListener(imageClickListener);
                    singleImage.setVisibility(View.VISIBLE);
                    imageGrid.setVisibility(View.GONE);
                    imageCountText.setVisibility(View.GONE);
                } else {
                    {
                        FrescoImageView v;
                        ArticlePictureBean pic;
                        // The number of grid slots comes from the layout, not from the picture
                        // count. Example: with three slots and two pictures, slots 0 and 1 are
                        // filled, and slot 2 becomes INVISIBLE so it still holds its space.
                        for (int i = 0; i < imageGrid.getChildCount(); i++) {
                            v = (FrescoImageView) imageGrid.getChildAt(i);
                            if (i <= bean.pictures.size() - 1) {
                                pic = bean.pictures.get(i);

                                FrescoParam param = new FrescoParam(pic.url,
                                        pic.isProhibited() ? FrescoParam.QiniuParam.B_C_M
                                                : FrescoParam.QiniuParam.C_M);
                                param.DefaultImageID = R.drawable.picture_default;
                                FrescoImageHelper.getImage(param, v, null);
                                v.setVisibility(View.VISIBLE);
                                v.setTag(pic);
                                v.setOnClickListener(imageClickListener);
                            } else {
                                v.setVisibility(View.INVISIBLE);
                            }
                        }
                    }

                    // The count badge appears only above three pictures. With five pictures it
                    // shows "5", and the dialog still receives all five.
                    if (bean.pictures.size() > 3) {
                        imageCountText.setText(bean.pictures.size() + "");
                        imageCountText.setVisibility(View.VISIBLE);
                    } else {
                        imageCountText.setVisibility(View.GONE);
                    }
                    singleImage.setVisibility(View.GONE);
                    imageGrid.setVisibility(View.VISIBLE);
                }
            } else {
                singleImage.setVisibility(View.GONE);
                imageGrid.setVisibility(View.GONE);
                imageCountText.setVisibility(View.GONE);
            }

            // 3. 文章
            if (bean.article != null) {
                titleText.setText(bean.article.title);
                if (bean.article.user != null) {
                    authorNameText.setText(bean.article.user.nickname);
                    FrescoImageHelper.getAvatar_M(bean.article.user.avatar, avatarImage);
                } else {
                    // With no user on the article, the cell shows the unknown-author string and
                    // requests an avatar with an empty URL.
                    authorNameText.setText(RT.getString(R.string.RDSdk_unknow_author));
                    FrescoImageHelper.getAvatar_M("", avatarImage);
                }
                authorLayout.setVisibility(View.VISIBLE);
            } else {
                authorLayout.setVisibility(View.GONE);
            }
            // Made visible again because an earlier bind with no bean may have hidden the
            // container.
            rootLayout.setVisibility(View.VISIBLE);
        }
    }
}
