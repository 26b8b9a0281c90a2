/*
 * A list row showing one subscribed serial album with its cover, title, intro, latest episode
 * number and subscription expiry date. The adapter calls bindItem for each row. That call caches
 * the adapter, the item and its album in fields, and the shared click listener later reads those
 * fields. When the album is not subscribed, setPermissionState greys the row and shows an overlay.
 * The overlay's buy text opens a confirm dialog and then starts payment using the album's first
 * price. Tapping the latest-episode area opens that episode.
 */
package com.zenrafen.android.cell.album;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.fresco.FrescoImageHelper;
import com.facebook.fresco.FrescoImageView;
import com.facebook.fresco.FrescoParam;
import com.zenrafen.android.R;
import com.zenrafen.android.adapter.ListCell;
import com.zenrafen.android.adapter.ResourceAdapter;
import com.zenrafen.android.dialog.BaseDialog;
import com.zenrafen.android.dialog.GbTipDialog_B;
import com.zenrafen.android.logic.PayMgr;
import com.zenrafen.android.logic.bean.AlbumBean;
import com.zenrafen.android.logic.bean.LocalPayinfoBean;
import com.zenrafen.android.logic.bean.SubscribeBean;
import com.zenrafen.android.view.mine.MyComicListView;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import org.lorralix.RDBaseAdapter;
import org.lorralix.util.ClickUtil;
import org.lorralix.util.StringUtil;
import org.lorralix.util.TimeUtil;
import org.lorralix.view.manager.ViewController;

/**
 * 我订阅的连载-单条cell
 *
 */
public class MySubscribeAlbumCell extends LinearLayout implements ListCell {
    /**
     * Holds the adapter, row item and its album from the last bindItem so the click handlers can
     * act on them. Both beans are null when the row is not a SubscribeBean wrapping an AlbumBean.
     */
    RDBaseAdapter adapter;
    SubscribeBean subscribeBean;
    AlbumBean albumBean;

    private FrescoImageView coverImage;
    private TextView titleText;
    private TextView desText;
    private View lineView;
    private TextView lastPositionText;
    private TextView timeEndText;
    private TextView lastPositionText2;  //连载最新更新的第几集
    private TextView lastPositionTitleText;  //连载最新更新的标题
    private RelativeLayout lastPositionLayout;
    private TextView lastPositionTimeText;

    private LinearLayout contentLayout;

    private ImageView noPermissionIcon;
    private TextView noPermissionBuyText;
    private RelativeLayout noPermissionLayout;

    private View bottomLineLastGroup;
    private View bottomLine10;
    private View bottomLine5Transparent;
    private View bottomLine1;
    private RelativeLayout bottomLineLayout ;

    /**
     * Opaque ARGB colours: normalColor is used for the episode and expiry texts when the album is
     * subscribed, and grayColor when it is not.
     */
    final int normalColor = (int)0xfffc3a3a;
    final int grayColor = (int)0xff747474;

    public MySubscribeAlbumCell(Context context) {
        super(context);
        initView();
    }

    /**
     * This must run after the layout is inflated into this view, because every lookup searches
     * this view's own children; initView keeps that order.
     */
    private void findViews() {
        coverImage = (FrescoImageView) findViewById(R.id.fiv_cover);
        titleText = (TextView) findViewById(R.id.tv_title);
        desText = (TextView) findViewById(R.id.tv_des);
        lineView = findViewById(R.id.line_v);
        lastPositionText = (TextView) findViewById(R.id.tv_last_position);
        timeEndText = (TextView)findViewById(R.id.tv_time_end);
        lastPositionText2 = (TextView) findViewById(R.id.tv_last_position_2);
        lastPositionTitleText = (TextView) findViewById(R.id.tv_last_position_title);
        lastPositionLayout = (RelativeLayout) findViewById(R.id.layout_last_position);
        lastPositionTimeText = (TextView) findViewById(R.id.tv_last_position_time);

        contentLayout = (LinearLayout) findViewById(R.id.layout_content);
        noPermissionIcon = (ImageView) findViewById(R.id.iv_nopermission);
        noPermissionBuyText = (TextView) findViewById(R.id.tv_nopermission_buy);
        noPermissionLayout = (RelativeLayout) findViewById(R.id.layout_no_permission);

        bottomLineLastGroup = findViewById(R.id.item_bottom_line_lastgroup_30);
        bottomLine10 = findViewById(R.id.item_bottom_line_10);
        bottomLine5Transparent = findViewById(R.id.item_bottom_line_5_transparent);
        bottomLine1 = findViewById(R.id.item_bottom_line_1);
        bottomLineLayout = (RelativeLayout) findViewById(R.id.item_bottom_line);
    }

    /**
     * Switches the row between its subscribed and unsubscribed looks. Without permission, a colour
     * matrix with saturation 0 draws the cover in greyscale, the two episode texts and the expiry
     * text turn gray, and the no-permission overlay appears. With permission each of these is
     * undone, so a recycled row does not keep the previous album's look.
     */
    private void setPermissionState(boolean hasPermission) {
        if (hasPermission) {
            coverImage.clearColorFilter();
            lastPositionText2.setTextColor(normalColor);
            lastPositionText.setTextColor(normalColor);
            timeEndText.setTextColor(normalColor);

            noPermissionLayout.setVisibility(View.GONE);
        } else {
            ColorMatrix cm = new ColorMatrix();
            cm.setSaturation(0);
            coverImage.setColorFilter(new ColorMatrixColorFilter(cm));
            lastPositionText2.setTextColor(grayColor);
            lastPositionText.setTextColor(grayColor);
            timeEndText.setTextColor(grayColor);

            noPermissionLayout.setVisibility(View.VISIBLE);
        }
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.cell_my_subscribe_album, this);
        findViews();
        // Making the overlay clickable lets it take the taps that land on it, so they do not reach
        // the row content beneath it. Only the buy text and the latest-episode layout get the
        // shared listener.
        noPermissionLayout.setClickable(true);
        noPermissionBuyText.setOnClickListener(clickListener);
        lastPositionLayout.setOnClickListener(clickListener);
    }

    @Override
    public void bindItem(Object item, int currPosi, BaseAdapter adpter_) {
        // The cast requires the list adapter to be an RDBaseAdapter; the buy handler uses it later
        // to reach the list view that hosts it.
        adapter = (RDBaseAdapter)adpter_;

        if (item != null && item instanceof SubscribeBean) {
            subscribeBean = (SubscribeBean)item;
        } else {
            subscribeBean = null;
            albumBean = null;
        }

        // When there is no album, the method hides the latest-episode row and returns before any
        // other view is set. The null albumBean then makes the buy handler do nothing.
        if (subscribeBean == null || subscribeBean.resource == null || !(subscribeBean.resource instanceof AlbumBean)) {
            albumBean = null;
            lastPositionLayout.setVisibility(View.GONE);
            return;
        }

        albumBean = (AlbumBean)subscribeBean.resource;
        // The album's isSubscribed flag alone decides between the greyed and the normal look.
        setPermissionState(albumBean.isSubscribed);

        FrescoImageHelper.getImage(albumBean.coverImg, FrescoParam.QiniuParam.Z_MAX_M, coverImage);
        titleText.setText(albumBean.title);
        desText.setText(albumBean.intro);

        // Without a newest episode the count falls back to 0, so the text reads 第0集; for episode
        // 12 it reads 第12集.
        int lastPos = (albumBean.newestComic != null) ? albumBean.newestComic.episode : 0;
        lastPositionText.setText("第" + lastPos + "集");
        // Shows the subscription's expireTime as a formatted date.
        timeEndText.setText(TimeUtil.formatDate(subscribeBean.expireTime));

        // The second episode label, its title and the update time all sit inside
        // lastPositionLayout, which is shown only when a newest episode exists.
        if (albumBean.newestComic != null) {
            lastPositionTimeText.setText(TimeUtil.formatTime(albumBean.newestComic.publishTime) + "更新");
            lastPositionText2.setText("第" + albumBean.newestComic.episode + "集");
            lastPositionTitleText.setText(albumBean.newestComic.title);
            lastPositionLayout.setVisibility(View.VISIBLE);
        } else {
            lastPositionLayout.setVisibility(View.GONE);
        }
    }

    /**
     * One listener serves both the buy text and the latest-episode layout, using the beans cached
     * by the last bindItem. Each exit path calls onClickEventExit to pair with the enter call at
     * the top.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            // Taps that ClickUtil judges too soon after the previous one are dropped.
            if (ClickUtil.isFastClick()) {
                NBSEventTraceEngine.onClickEventExit();
                return;
            }

            switch (v.getId()) {
                case R.id.tv_nopermission_buy:
                    if (albumBean == null) break;
                    // Only the first price entry is offered, and an album with no prices gets no
                    // dialog.
                    if (albumBean.prices == null || albumBean.prices.size() < 1) break;
                    AlbumBean.PricesBean price = albumBean.prices.get(0);

                    final LocalPayinfoBean payinfo = new LocalPayinfoBean();
                    payinfo.resourceType = 10;
                    payinfo.resourceId = String.valueOf(albumBean.albumId);
                    payinfo.periodType = price.periodType;
                    payinfo.price = price.price;
                    // The payment callback comes from the list view that owns the adapter, and
                    // only when that view is a MyComicListView; otherwise payinfo carries no
                    // callback.
                    if (adapter != null && adapter.parentView != null && adapter.parentView instanceof MyComicListView) {
                        payinfo.callback = ((MyComicListView)adapter.parentView).payCallback;
                    }

                    GbTipDialog_B dialog2 = new GbTipDialog_B(getContext());
                    dialog2.setCancelable(true);
                    dialog2.setCanceledOnTouchOutside(true);
                    dialog2.setTitle("连载持续更新中，继续一起看吧");
                    // The button text combines the formatted price and the period name of the same
                    // first price entry.
                    dialog2.setConfirmText("立即订阅连载(¥" + StringUtil.formatPrice(price.price + "") + "/" + price.getPeriodName() + ")");
                    dialog2.setOnDialogClickListener(new BaseDialog.BaseDialogOnclicklistener() {
                        @Override
                        public void onConfirm(Dialog d) {
                            // Payment starts only on confirm. The cast requires the cell's context
                            // to be an Activity.
                            PayMgr.getInstance().pay(payinfo, (Activity)getContext());
                        }

                        @Override
                        public void onCancel(Dialog d) {
                        }
                    });
                    dialog2.show();
                    break;
                case R.id.layout_last_position:
                    // The cast requires the hosting context to implement ViewController; the
                    // newest episode is opened through ResourceAdapter.
                    ResourceAdapter.openItem(albumBean.newestComic, (ViewController)getContext());
                    break;
            }
            NBSEventTraceEngine.onClickEventExit();
        }
    };
}
