/*
 * Full-screen dialog that previews a comment and shares it as a rendered image to one of five
 * targets. The constructor styles the window, builds the target row in setupView and fills the
 * preview through bindShareObj. Tapping a target renders the comment to an image file and rewrites
 * the ShareObj as an image share. It then closes the dialog, lets prepareShare fill the title,
 * text, content and URL fields for that target, and passes them to the matching ShareUtil call.
 * Those share fields and the sharing flag are state shared between the click listener and
 * prepareShare.
 */
package com.zenrafen.android.dialog;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.fresco.FrescoImageHelper;
import com.facebook.fresco.FrescoImageView;
import com.facebook.fresco.FrescoParam;
import com.zenrafen.android.R;
import com.zenrafen.android.dialog.ShareDialog.ShareObj;
import com.zenrafen.android.logic.ShareUtil;
import com.zenrafen.android.logic.api.API_Serviceinfo;
import com.zenrafen.android.logic.bean.ArticleBean;
import com.zenrafen.android.logic.bean.CommentBean;
import com.zenrafen.android.logic.bean.ArticlePictureBean;
import com.zenrafen.android.view.mould.MouldShareCommentImage;

import java.util.ArrayList;

import org.lorralix.log.DLOG;
import org.lorralix.log.UMConstant;
import org.lorralix.util.PhoneUtil;
import org.lorralix.util.StringUtil;
import org.lorralix.widget.recycler.BaseRecyclerAdapter;
import org.lorralix.widget.recycler.BaseViewHolder;
import org.lorralix.widget.recycler.hor.HorLinearLayoutManager;

public class CommentShareDialog extends BaseDialog {
    private RecyclerView recyclerView;
    private TextView shareToText;
    private RelativeLayout line;
    private FrescoImageView avatarImage;
    private TextView userNameText;
    private TextView contentText;
    private FrescoImageView commentImage;
    private TextView articleTitleText;
    private LinearLayout commentLayout;
    private ImageView backButton;
    private ImageView eliteIcon;

    /**
     * Replaced by a new adapter in setupView. The click listener reads items from whichever
     * instance this field holds.
     */
    MultiItemAdapter itemAdapter = new MultiItemAdapter();


    ShareObj shareObj;
    CommentBean comment;

    /**
     * Filled by prepareShare and read by the click listener right after it. prepareShare sets each
     * field only for the targets that use it.
     */
    String shareTitle;
    String shareText;
    String shareContent;
    String shareUrl;
    /**
     * Set while a target tap is being handled, so that a tap arriving during it is ignored.
     */
    boolean sharing = false;

    public CommentShareDialog(Activity ownerActivity, ShareObj obj) {
        super(ownerActivity, R.style.dialog_fullscreen_alpha);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Both dimensions MATCH_PARENT with top-left gravity make the dialog cover the screen, and
        // the translucent black background dims what lies behind it.
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setGravity(Gravity.LEFT | Gravity.TOP);
        dialogWindow.setBackgroundDrawable(new ColorDrawable(0xb2000000));
        dialogWindow.setAttributes(lp);
        this.setCancelable(true);
        this.setCanceledOnTouchOutside(true);
        setOwnerActivity(ownerActivity);
        // setupView must run before bindShareObj because binding writes into the views that
        // initViews looks up.
        setupView();
        bindShareObj(obj);
    }

    private void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview_share);
        shareToText = (TextView) findViewById(R.id.tv_share_to);
        line = (RelativeLayout) findViewById(R.id.line);
        avatarImage = (FrescoImageView) findViewById(R.id.fiv_user_avatar);
        userNameText = (TextView) findViewById(R.id.tv_user_name);
        contentText = (TextView) findViewById(R.id.tv_content);
        commentImage = (FrescoImageView) findViewById(R.id.fiv_comment_img);
        articleTitleText = (TextView) findViewById(R.id.tv_article_title);
        commentLayout = (LinearLayout) findViewById(R.id.layout_comment);
        backButton = (ImageView) findViewById(R.id.btn_back);
        eliteIcon = (ImageView) findViewById(R.id.iv_iselite);
    }

    /**
     * Only type 2 is handled, which the click listener sets just before calling. Within it,
     * shareContent always becomes the ShareObj content, the image path. For Weibo with an article,
     * the URL is the article detail page on the web host, and title and text are both the article
     * title with the URL appended. For QQ friend the URL is the article page when an article is
     * attached, otherwise a fixed download page. Other targets leave title, text and URL
     * untouched.
     */
    final void prepareShare(ShareObj shareObj, int shareTo) {
        switch (shareObj.type) {
            case 2:
                shareContent = shareObj.content;
                // 4: Weibo
                if (shareTo == 4 && shareObj.data != null && shareObj.data instanceof ArticleBean) {
                    ArticleBean article = (ArticleBean) shareObj.data;
                    // articleId is trimmed so surrounding whitespace does not enter the URL. A
                    // null articleId throws here, and the click listener catches it.
                    shareUrl = API_Serviceinfo.getWebHost() + "article/detail/" + article.articleId.trim() + "?share=2";
                    shareTitle = article.title + shareUrl;
                    shareText = shareTitle;
                }
                // 2: QQ friend
                if (shareTo == 2) {
                    if (shareObj.data != null && shareObj.data instanceof ArticleBean) {
                        ArticleBean article = (ArticleBean) shareObj.data;
                        shareUrl = API_Serviceinfo.getWebHost() + "article/detail/" + article.articleId.trim() + "?share=2";
                    } else {
                        shareUrl = "http://a.app.qq.com/o/simple.jsp?pkgname=com.zenrafen.android";
                    }
                }
                break;
        }
    }

    /**
     * Renders the comment into an image file and returns its path, logging how long rendering
     * took. The caller treats an empty path as failure.
     */
    final String createShareImage(CommentBean comment) {
        long t = System.currentTimeMillis();
        final MouldShareCommentImage mouldshareCommentText = new MouldShareCommentImage(getContext());
        final String path = mouldshareCommentText.renderToImage(comment);
        DLOG.log("share_debug", "MouldShareCommentImage time=" + (System.currentTimeMillis() - t) + " path=" + path);
        return path;
    }

    private void setupView() {
        setContentView(R.layout.dialog_share_comment);
        initViews();
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        recyclerView.setLayoutManager(new HorLinearLayoutManager(getOwnerActivity()));
        // Target ids, not list positions, pick the share action. The row order is WeChat friend 0,
        // Moments 1, Weibo 4, QQ friend 2, QZone 3.
        ArrayList<MultiShareDialog.ItemBean> itemList = new ArrayList<>();
        itemList.add(new MultiShareDialog.ItemBean(0, "微信好友", R.drawable.icon_share_wechat));
        itemList.add(new MultiShareDialog.ItemBean(1, "朋友圈", R.drawable.icon_share_wechat_circle));
        itemList.add(new MultiShareDialog.ItemBean(4, "微博", R.drawable.icon_share_sinaweibo));
        itemList.add(new MultiShareDialog.ItemBean(2, "QQ好友", R.drawable.icon_share_qq));
        itemList.add(new MultiShareDialog.ItemBean(3, "QQ空间", R.drawable.icon_share_qqzone));
        itemAdapter = new MultiItemAdapter();
        itemAdapter.addItems(itemList);
        itemAdapter.setOnItemClickListener(this.itemClickListener);
        recyclerView.setAdapter(itemAdapter);
    }

    public void bindComment(CommentBean comment) {
        // comment.user must be set; a null user throws here.
        FrescoImageHelper.getAvatar_M(comment.user.avatar, this.avatarImage);
        userNameText.setText(comment.user.nickname);
        contentText.setText(comment.content);
        // Only the first picture is previewed, with the B_C_M parameter when isProhibited is true
        // and C_M otherwise.
        if (comment.pictures != null && comment.pictures.size() > 0) {
            ArticlePictureBean pic = comment.pictures.get(0);
            FrescoImageHelper.getImage(pic.url, pic.isProhibited() ? FrescoParam.QiniuParam.B_C_M : FrescoParam.QiniuParam.C_M, commentImage);
            commentImage.setVisibility(View.VISIBLE);
        } else {
            commentImage.setVisibility(View.GONE);
        }
        // The article line uses the title and falls back to the summary when the title is empty.
        // It is hidden when both are empty or there is no article.
        String articleTitle = "";
        if (comment.article != null) {
            articleTitle = comment.article.title;
            if (StringUtil.isEmpty(articleTitle)) {
                articleTitle = comment.article.summary;
            }
        }
        if (!StringUtil.isEmpty(articleTitle)) {
            articleTitleText.setText(articleTitle);
            articleTitleText.setVisibility(View.VISIBLE);
        } else {
            articleTitleText.setText("");
            articleTitleText.setVisibility(View.GONE);
        }
        eliteIcon.setVisibility(comment.elite ? View.VISIBLE : View.GONE);
    }

    public void bindShareObj(ShareObj shareObj) {
        this.shareObj = shareObj;
        // Only type 7 binds a preview, casting data to CommentBean. Any other type sets no
        // comment. The analytics event is logged for every non-null ShareObj.
        if (shareObj != null) {
            switch (shareObj.type) {
                case 7:
                    comment = (CommentBean) shareObj.data;
                    this.bindComment(comment);
                    break;
            }
            DLOG.onEvent(UMConstant.ShareClass, "comment");
        }
    }

    class MultiItemAdapter extends BaseRecyclerAdapter<MultiShareDialog.ItemBean, MultiShareDialog.ItemViewHolder> {
        int spacing = PhoneUtil.dip2px(12.0F, CommentShareDialog.this.getContext());
        /**
         * Five icons share the screen width minus 100dp and four 12dp gaps. On a 1080px screen at
         * density 3 that is (1080 - 300 - 4*36) / 5 = 127px per item, with integer division
         * dropping the remainder.
         */
        int itemWidth = (PhoneUtil.getScreenWidth(CommentShareDialog.this.getContext()) - PhoneUtil.dip2px(100.0F, CommentShareDialog.this.getContext()) - spacing * 4) / 5;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Builds this dialog's ItemViewHolder, not MultiShareDialog's, with a square icon of
            // itemWidth and a full-height cell. The width and spacing are stored on the holder so
            // bind can apply them.
            View view = LayoutInflater.from(CommentShareDialog.this.getContext()).inflate(R.layout.cell_multi_share_dialog_item, parent, false);
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            params.width = itemWidth;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            ItemViewHolder holder = new ItemViewHolder(view);
            ViewGroup.MarginLayoutParams params2 = (ViewGroup.MarginLayoutParams) holder.iconImage.getLayoutParams();
            params2.width = itemWidth;
            params2.height = itemWidth;
            holder.titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
            holder.itemWidth = itemWidth;
            holder.rightMargin = spacing;
            return holder;
        }
    }

    class ItemViewHolder extends BaseViewHolder {
        private ImageView iconImage;
        private TextView titleText;

        public int itemWidth = 0;
        public int rightMargin = 0;

        public ItemViewHolder(View itemView) {
            super(itemView);
            bindViews(itemView);
        }

        private void bindViews(View rootView) {
            iconImage = (ImageView) rootView.findViewById(R.id.iv_icon);
            titleText = (TextView) rootView.findViewById(R.id.tv_title);
        }

        @Override
        public void bind(Object obj, BaseRecyclerAdapter adapter) {
            // The last item of a multi-item list gets no right margin, so the row ends flush.
            // Every other item, including a lone one, gets the spacing. Width and margin are set
            // again on every bind.
            if (adapter != null) {
                int count = adapter.getItemCount();
                int pos = this.getPosition();
                ViewGroup.LayoutParams params = itemView.getLayoutParams();
                params.width = itemWidth;
                itemView.setLayoutParams(params);
                int end = count - 1;
                if (count > 1 && pos == end) {
                    ViewGroup.MarginLayoutParams params2 = (ViewGroup.MarginLayoutParams) itemView.getLayoutParams();
                    params2.rightMargin = 0;
                    itemView.setLayoutParams(params2);
                } else {
                    ViewGroup.MarginLayoutParams params2 = (ViewGroup.MarginLayoutParams) itemView.getLayoutParams();
                    params2.rightMargin = rightMargin;
                    itemView.setLayoutParams(params2);
                }
            }
            MultiShareDialog.ItemBean item = (MultiShareDialog.ItemBean) obj;
            if (item != null) {
                iconImage.setImageResource(item.iconRes);
                // Only the icon shows: the title is hidden, and selection follows the item's
                // selected flag.
                titleText.setVisibility(View.GONE);
                itemView.setSelected(item.selected);
            }
        }
    }

    BaseRecyclerAdapter.OnItemClickListener itemClickListener = new BaseRecyclerAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            // sharing is cleared on every exit: directly before the empty-path return, and at the
            // end after a share or a caught exception.
            if (sharing) {
                return;
            }
            sharing = true;
            try {
                MultiShareDialog.ItemBean item = itemAdapter.getItem(position);
                if (item != null) {
                    // comment is the one bound through type 7. Rendering happens before dismiss,
                    // so a failed render leaves the dialog open.
                    final String path = createShareImage(comment);
                    if (StringUtil.isEmpty(path)) {
                        sharing = false;
                        return;
                    }
                    // share the rendered comment image
                    shareObj.type = 2;
                    // The caller's ShareObj is changed in place: type 2 is the only case
                    // prepareShare handles, and content now holds the image path.
                    shareObj.content = path;
                    dismiss();
                    // A failure in prepareShare is logged, and the share still goes ahead with the
                    // fields as they stand.
                    try {
                        prepareShare(shareObj, item.id);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    DLOG.log("share_debug", "share url=" + shareUrl);
                    // WeChat, Moments and QQ receive only the image path. Weibo and QZone also get
                    // title, text and URL, and each branch records its target for analytics.
                    switch (item.id) {
                        case 0:
                            ShareUtil.shareImageToWechat(shareContent);
                            DLOG.onEvent(UMConstant.ShareTo, "Wechat");
                            break;
                        case 1:
                            ShareUtil.shareImageToWechatMoments(shareContent);
                            DLOG.onEvent(UMConstant.ShareTo, "WechatMoments");
                            break;
                        case 4:
                            ShareUtil.shareToSinaWeibo(shareTitle, shareText, shareContent, shareUrl);
                            DLOG.onEvent(UMConstant.ShareTo, "SinaWeibo");
                            break;
                        case 2:
                            ShareUtil.shareImageToQQ(shareContent);
                            DLOG.onEvent(UMConstant.ShareTo, "QQ");
                            break;
                        case 3:
                            ShareUtil.shareToQZone(shareTitle, shareText, shareContent, shareUrl);
                            DLOG.onEvent(UMConstant.ShareTo, "QZone");
                            break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            sharing = false;
        }
    };
}
