/*
 * Renders one tipoff record as an admin list row: the user's avatar and name with id, the creation
 * date, the title, the content, and either a single video link or a strip of image thumbnails. The
 * constructor inflates listcell_admin_tipoff into this layout and then looks up its child views,
 * so the lookups depend on the inflation having happened first. bindItem is the per-position entry
 * point called by the adapter. It stores the record in tipoff and, for images, rebuilds mediaUrls,
 * which bindMediaImages and showMediaPreview later read. Image taps open a picture browser at the
 * tapped image; a video tap opens the derived playback URL in a web page, and a long press copies
 * it.
 */
package com.zenrafen.android.view.dev.admin;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.fresco.FrescoImageHelper;
import com.facebook.fresco.FrescoImageView;
import com.facebook.fresco.FrescoParam;
import com.zenrafen.android.R;
import com.zenrafen.android.adapter.ListCell;
import com.zenrafen.android.logic.bean.TipoffBean;
import com.zenrafen.android.logic.bean.TipoffMideasBean;
import com.zenrafen.android.view.ViewGT;

import java.util.ArrayList;
import java.util.List;

import org.lorralix.util.ClickUtil;
import org.lorralix.util.StringUtil;
import org.lorralix.util.TimeUtil;
import org.lorralix.view.manager.ViewController;
import org.lorralix.widget.ToastHelper;

public class AdminTipoffCell
        extends LinearLayout
        implements AdapterView.OnItemClickListener, ListCell {
    private TextView dateView;
    private LinearLayout infoLayout;
    private FrescoImageView avatarView;
    private TextView nameView;
    private RelativeLayout userLayout;
    private TextView titleView;
    private TextView contentView;
    TextView videoView;
    private LinearLayout mediaContainer;
    private View topDivider;
    private View bottomDivider;
    private RelativeLayout footerLayout;
    ViewGroup rootView;
    TipoffBean tipoff;
    /**
     * Image URLs of the most recently bound record; only type-1 media are collected here.
     */
    ArrayList<String> mediaUrls;
    OnClickListener avatarClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // isFastClick drops rapid repeat taps. The avatar and the name share this listener and
            // are told apart by view id.
            if (!ClickUtil.isFastClick()) {
                switch (v.getId()) {
                    case R.id.userAvatarView:
                    case R.id.userNameView:
                        // User info opens only when a user with a non-empty userId is attached;
                        // the context is cast to ViewController.
                        if (tipoff != null && tipoff.user != null && !StringUtil.isEmpty(tipoff.user.userId)) {
                            ViewGT.openUserInfo((ViewController) getContext(), tipoff.user);
                        }
                        break;
                }
            }
        }
    };
    OnClickListener videoClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!ClickUtil.isFastClick()) {
                try {
                    // The tag holds the derived playback address set in bindItem, not the URL
                    // shown in the text; any failure is ignored.
                    String url = (String) videoView.getTag();
                    ViewGT.openWebPage((ViewController) getContext(), "", url);
                } catch (Exception e) {
                }
            }
        }
    };
    View.OnLongClickListener videoLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // The long press is reported as consumed only when the fast-click guard passes;
            // otherwise false is returned.
            boolean result = false;
            if (!ClickUtil.isFastClick()) {
                try {
                    String url = (String) videoView.getTag();
                    StringUtil.copyToClipboard(getContext(), url);
                    ToastHelper.show("视频地址已复制");
                } catch (Exception e) {
                }
                result = true;
            }
            return result;
        }
    };

    public AdminTipoffCell(Context context) {
        super(context);
        // Inflation and view lookup happen at construction, so the cell is ready before its first
        // bindItem.
        initView();
    }

    private void bindViews() {
        dateView = (TextView) findViewById(R.id.dateView);
        infoLayout = (LinearLayout) findViewById(R.id.infoLayout);
        avatarView = (FrescoImageView) findViewById(R.id.userAvatarView);
        nameView = (TextView) findViewById(R.id.userNameView);
        userLayout = (RelativeLayout) findViewById(R.id.userLayout);
        titleView = (TextView) findViewById(R.id.titleView);
        contentView = (TextView) findViewById(R.id.contentView);
        videoView = (TextView) findViewById(R.id.videoView);
        mediaContainer = (LinearLayout) findViewById(R.id.mediaContainer);
        topDivider = findViewById(R.id.topDivider);
        bottomDivider = findViewById(R.id.bottomDivider);
        footerLayout = (RelativeLayout) findViewById(R.id.footerLayout);
    }

    private void bindMediaImages() {
        // A null or empty URL list hides the whole thumbnail strip.
        if (mediaUrls == null || mediaUrls.size() == 0) {
            mediaContainer.setVisibility(GONE);
        } else {
            // The number of slots is the layout's child count. URLs beyond it are not shown, and
            // slots beyond the URL count become INVISIBLE, keeping their space. For example, with
            // 4 children and 2 URLs, slots 0 and 1 show images and slots 2 and 3 are invisible.
            for (int i = 0; i < mediaContainer.getChildCount(); i++) {
                FrescoImageView imageView = (FrescoImageView) mediaContainer.getChildAt(i);
                if (i <= mediaUrls.size() - 1) {
                    String url = mediaUrls.get(i);
                    // Each thumbnail is requested with the C_M style and shows the loading
                    // drawable until the image arrives.
                    FrescoParam param = new FrescoParam(url, FrescoParam.QiniuParam.C_M);
                    param.DefaultImageID = R.drawable.icon_loading_mid;
                    FrescoImageHelper.getImage(param, imageView, null);
                    imageView.setVisibility(VISIBLE);
                    // The URL is stored in the tag so the click listener can tell which image was
                    // tapped.
                    imageView.setTag(url);
                    imageView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                String url = (String) v.getTag();
                                if (!StringUtil.isEmpty(url)) {
                                    showMediaPreview(url);
                                }
                            } catch (Exception e) {
                            }
                        }
                    });
                    imageView.setClickable(true);
                } else {
                    imageView.setVisibility(INVISIBLE);
                }
            }
            mediaContainer.setVisibility(VISIBLE);
        }
    }

    protected void initView() {
        // Inflating with this as the root attaches the layout to the cell and returns the cell
        // itself, so hiding rootView hides the whole row.
        rootView = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.listcell_admin_tipoff, this);
        bindViews();
    }

    @Override
    public void bindItem(Object data, int position, BaseAdapter adapter) {
        // Null or non-TipoffBean data hides the row instead of throwing.
        if (data != null && data instanceof TipoffBean) {
            tipoff = (TipoffBean) data;
            // 用户信息
            if (tipoff.user != null) {
                // 头像
                FrescoImageHelper.getAvatar_S(tipoff.user.avatar, avatarView);
                // 用户名
                nameView.setText(tipoff.user.nickname + "(" + tipoff.user.userId + ")");
                // Click listeners are attached only when a user is present; without one, the
                // avatar and name are hidden.
                avatarView.setOnClickListener(avatarClickListener);
                nameView.setOnClickListener(avatarClickListener);
                avatarView.setVisibility(VISIBLE);
                nameView.setVisibility(VISIBLE);
            } else {
                nameView.setText("");
                avatarView.setVisibility(GONE);
                nameView.setVisibility(GONE);
            }
            // 日期
            String date = TimeUtil.formatDate(tipoff.createTime);
            // The formatted createTime is followed by the "爆料" suffix.
            dateView.setText(date + "爆料");
            // 标题
            titleView.setText(tipoff.title);
            // 内容
            contentView.setText(tipoff.content);
            // 视频/图片
            if (tipoff.medias != null && tipoff.medias.size() > 0) {
                // Exactly one medium of type 2 is treated as a video. Any other mix goes to the
                // image branch, where only type-1 items are kept. For example, two type-2 items
                // yield an empty URL list, and bindMediaImages then hides the strip.
                if (tipoff.medias.size() == 1 && tipoff.medias.get(0).type == 2) {
                    videoView.setVisibility(VISIBLE);
                    mediaContainer.setVisibility(GONE);
                    String url = tipoff.medias.get(0).url;
                    String urlM3U8 = url;
                    // The URL is rewritten only when isGbImage accepts it; otherwise the playback
                    // URL equals the shown URL.
                    if (FrescoParam.isGbImage(url)) {
                        // 去掉地址中的样式后缀与 GB 标记，拼出视频播放地址
                        try {
                            // Strips a dash-led style suffix, then a "-GB_x_y" marker, before
                            // "-V.MP4" is appended. For example, "v/abc-GB_12_34-C.jpg" loses
                            // "-C.jpg", then "-GB_12_34", and becomes "v/abc-V.MP4".
                            urlM3U8 = url.contains("-") ? url.replaceAll("-([a-zA-Z]{1,3}[\\.]+){1,3}([a-zA-Z]{1,3})", "") : url;
                            if (urlM3U8.contains("-")) {
                                urlM3U8 = urlM3U8.replaceAll("-GB(_[a-zA-Z0-9]{1,9}){2}", "");
                            }
                        } catch (Exception e) {
                        }
                        // The suffix is appended even if a replacement above threw, in which case
                        // urlM3U8 holds whatever was last assigned.
                        urlM3U8 += "-V.MP4";
                    }
                    // The shown URL is HTML-escaped before being wrapped in the font tag, so
                    // characters such as & or < cannot break the markup.
                    String html = "视频:<font color='#0000ff'>" + TextUtils.htmlEncode(url) + "</font>";
                    Spanned htmlSpanned = Html.fromHtml(html);
                    videoView.setText(htmlSpanned);
                    videoView.setTag(urlM3U8);
                    videoView.setOnClickListener(videoClickListener);
                    videoView.setOnLongClickListener(videoLongClickListener);
                } else {
                    videoView.setVisibility(GONE);
                    mediaContainer.setVisibility(VISIBLE);
                    // The list is rebuilt for this record before the thumbnails are bound.
                    mediaUrls = new ArrayList<String>();
                    for (TipoffMideasBean item : tipoff.medias) {
                        // Null entries and media whose type is not 1 are skipped.
                        if (item != null && item.type == 1) {
                            mediaUrls.add(item.url);
                        }
                    }
                    bindMediaImages();
                }
            } else {
                videoView.setVisibility(GONE);
                mediaContainer.setVisibility(GONE);
            }
            // The row is made visible again because a recycled cell may have been hidden by an
            // earlier bind with invalid data.
            rootView.setVisibility(VISIBLE);
        } else {
            rootView.setVisibility(GONE);
        }
    }

    public void showMediaPreview(String url) {
        // Empty URLs are filtered out first, so the index matches the browser's list.
        ArrayList<String> list = new ArrayList<String>();
        for (String u : mediaUrls) {
            if (!StringUtil.isEmpty(u)) {
                list.add(u);
            }
        }
        int showIndex = list.indexOf(url);
        // If the URL is not in the list, indexOf returns -1, which is clamped to 0 so the browser
        // opens at the first image.
        showIndex = Math.max(showIndex, 0);
        // The context is cast to Activity for the dialog.
        ViewGT.showBrowsePicturesDialog((Activity) getContext(), (List<String>) list, showIndex, 3, null);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
        try {
            // The adapter item is treated as a URL string; a cast failure or any other error is
            // swallowed.
            String url = (String) adapterView.getAdapter().getItem(index);
            if (!StringUtil.isEmpty(url)) {
                showMediaPreview(url);
            }
        } catch (Exception e) {
        }
    }
}
