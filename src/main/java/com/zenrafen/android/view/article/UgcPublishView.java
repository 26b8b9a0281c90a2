/*
 * Shows the article publishing form: title and content editors, an image grid, and an optional
 * quoted article and topic. The package's helper classes keep a reference to this view and read or
 * write its package-private fields and methods. init must run first, because it inflates the
 * layout, binds the views and creates imgAdapter, which the other methods use. Publishing goes
 * from onClick (checks and an ArticleBean) to a confirmation dialog. uploadImages then uploads
 * images one by one, each UgcImageUploadListener starting the next, and submitArticle sends the
 * bean, whose result UgcPublishResponse handles.
 */
package com.zenrafen.android.view.article;

import android.app.Activity;
import android.content.Context;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenrafen.android.R;
import com.zenrafen.android.dialog.ArticlePublishConfirmDialog;
import com.zenrafen.android.dialog.GbTipDialog_B;
import com.zenrafen.android.dialog.LoadingDialog;
import com.zenrafen.android.logic.QiniuMgr;
import com.zenrafen.android.logic.api.API_Article;
import com.zenrafen.android.logic.api.API_Topic;
import com.zenrafen.android.logic.bean.ArticleBean;
import com.zenrafen.android.logic.bean.ArticlePictureBean;
import com.zenrafen.android.logic.bean.TopicBean;
import com.zenrafen.android.view.ContentStateLayout;

import java.util.ArrayList;

import org.lorralix.http.JSONResponse;
import org.lorralix.net.Network;
import org.lorralix.net.Network.NetworkMode;
import org.lorralix.runtime.RT;
import org.lorralix.util.ClickUtil;
import org.lorralix.util.StringUtil;
import org.lorralix.util.UiUtil.OnClickProxy;
import org.lorralix.view.manager.BaseView;
import org.lorralix.view.manager.GenericActivity;
import org.lorralix.view.manager.ViewParam;
import org.lorralix.widget.CustomGridView;
import org.lorralix.widget.ToastHelper;

/**
 * DESC：用户原创文章发布页面
 */
public class UgcPublishView extends BaseView implements View.OnClickListener {
    // UI
    private ImageView backButton;
    private TextView publishButton;
    private RelativeLayout headerLayout;
    EditText contentEdit;
    private View contentMask;
    private EditText titleEdit;
    TextView countText;
    /**
     * When true, both text watchers cut text with StringUtil.limit instead of by character count.
     */
    boolean countByBytes = false;
    private LinearLayout topicSelectedLayout;
    private ImageView topicRemoveButton;
    private TextView addTopicText;
    private TextView topicNameText;
    private RelativeLayout quoteLayout;
    private LinearLayout quoteSelectedLayout;
    private ImageView imageRemoveButton;
    private TextView quoteTitleText;
    private TextView addQuoteText;
    private RelativeLayout topicLayout;
    /**
     * 选择图片
     */
    CustomGridView imageGrid;
    /**
     * 存放图片的容器
     */
    private LinearLayout imageContainer;
    /**
     * 输入文案的scroll
     */
    ScrollView scrollView;
    /**
     * 发布中的遮罩
     */
    private View loadingMask;

    // Data
    TextWatcher contentWatcher = new UgcContentWatcher(this);
    /**
     * The two length limits are chosen by getMaxLength according to shortMode and are also read
     * directly by the title watcher.
     */
    final int maxLongLength = 2000;
    final int maxShortLength = 188;
    TextWatcher titleWatcher = new UgcTitleWatcher(this);
    /**
     * 是否检测后退按钮
     */
    boolean checkExitOnBack = true;
    /**
     * 添加图片的Adapter
     */
    UgcAddImgAdapter imgAdapter;
    /**
     * 添加图片的gridview点击事件
     */
    AdapterView.OnItemClickListener imageClickListener = new UgcImageClickListener(this);

    /**
     * 滚动到底部
     */
    final void scrollToBottom() {
        scrollView.postDelayed(new UgcScrollToBottomTask(this), 100L);
    }

    boolean shortMode = false;
    TopicBean topic;
    String quoteLink;
    ArticleBean quoteArticle;

    /**
     * 引用文章：更新引用相关UI
     */
    final void refreshQuoteView() {
        // The quote is shown only when both the link and the loaded article are present. The
        // display text falls back from title to content to the bare link.
        if (!StringUtil.isEmpty(quoteLink) && quoteArticle != null) {
            String text = quoteArticle.title;
            if (StringUtil.isEmpty(text))
                text = quoteArticle.content;
            if (StringUtil.isEmpty(text))
                text = quoteLink;
            quoteTitleText.setText(text);
            quoteTitleText.setOnClickListener(quoteClickListener);
            addQuoteText.setVisibility(View.GONE);
            quoteSelectedLayout.setVisibility(View.VISIBLE);
        } else {
            // In the empty state, the add text and the remove button are wired to the same quote
            // listener, which dispatches on view id.
            addQuoteText.setOnClickListener(quoteClickListener);
            imageRemoveButton.setOnClickListener(quoteClickListener);
            addQuoteText.setVisibility(View.VISIBLE);
            quoteSelectedLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 引用文章点击相关
     */
    View.OnClickListener quoteClickListener = new UgcQuoteClickListener(this);

    /**
     * 推荐话题，默认显示前四个
     */
    ArrayList<TopicBean> recommendTopics;

    /**
     * topic点击相关
     */
    View.OnClickListener topicClickListener = new UgcTopicClickListener(this);

    /**
     * 话题：更新topic相关UI
     */
    final void refreshTopicView() {
        // A selected topic shows its name, which can be tapped to edit it, and a remove button.
        // Otherwise the add link is shown.
        if (topic != null) {
            topicNameText.setText(topic.title);
            topicNameText.setOnClickListener(topicClickListener);
            topicRemoveButton.setOnClickListener(topicClickListener);
            addTopicText.setVisibility(View.GONE);
            topicSelectedLayout.setVisibility(View.VISIBLE);
        } else {
            addTopicText.setOnClickListener(topicClickListener);
            addTopicText.setVisibility(View.VISIBLE);
            topicSelectedLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 加载topic
     */
    private void loadTopics() {
        // Requests the first page of 20 topics; UgcTopicsResponse keeps only the first four as
        // recommendations.
        API_Topic.getTopicList(1, 20, topicsCallback, true, true);
    }

    /**
     * Index in the upload list of the image being handled. It is shared with
     * UgcImageUploadListener, which advances it after each success.
     */
    int uploadIndex = 0;

    /**
     * The list must hold an element at uploadIndex, or get throws. Images that already have an
     * uploadedUrl are skipped by recursion. For example, if the first two of three were uploaded
     * and the index is 0, the calls pass through 1 and reach 2, which starts one upload.
     */
    void uploadImages(ArticleBean bean, ArrayList<UpdateImgObj> list) {
        UpdateImgObj obj = list.get(uploadIndex);
        if (!StringUtil.isEmpty(obj.uploadedUrl)) {
            if (uploadIndex + 1 < list.size()) {
                uploadIndex++;
                uploadImages(bean, list);
            } else {
                // 上传文章内图片完成
                submitArticle(bean, list);
            }
        } else {
            // The upload runs asynchronously, and the chain continues in the listener's
            // onComplete.
            QiniuMgr.upload(obj.url, true, new UgcImageUploadListener(this, obj.url, true, obj, list, bean));
        }
    }

    void loadQuoteArticle(String link, String id) {
        // The loading dialog is shown before the fetch; UgcQuoteArticleResponse hides it on
        // success, or on failure unless the response's flag is set.
        showLoading();
        API_Article.getInfo(id, new UgcQuoteArticleResponse(this, link), true);
    }

    void setLoadingMaskHidden(boolean hidden) {
        loadingMask.setVisibility(hidden ? View.GONE : View.VISIBLE);
    }

    /**
     * Only images that have an uploadedUrl become pictures, in list order, with the size captured
     * at upload. A null or empty list leaves in.pictures as it was. showLoading reuses one dialog,
     * so calling it again mid-chain is harmless.
     */
    final void submitArticle(ArticleBean in, ArrayList<UpdateImgObj> images) {
        showLoading();
        if (images != null && images.size() > 0) {
            in.pictures = new ArrayList<ArticlePictureBean>();
            for (UpdateImgObj obj : images) {
                if (obj != null && obj.uploadedUrl != null) {
                    ArticlePictureBean pic = new ArticlePictureBean();
                    pic.url = obj.uploadedUrl;
                    pic.width = obj.pictureWidth;
                    pic.height = obj.pictureHeight;
                    in.pictures.add(pic);
                }
            }
        }

        // The result is handled in UgcPublishResponse, which hides the loading dialog.
        API_Article.create(in, new UgcPublishResponse(this));
    }

    // 加载话题
    JSONResponse topicsCallback = new UgcTopicsResponse(this);

    public UgcPublishView(Context context, ViewParam param) {
        super(context, param);
    }

    /**
     * Short mode hides the content editor and leaves its mask invisible but still taking up space;
     * long mode shows both.
     */
    final void setShortMode(boolean shortMode) {
        this.shortMode = shortMode;
        if (shortMode) {
            contentEdit.setVisibility(View.GONE);
            contentMask.setVisibility(View.INVISIBLE);
        } else {
            contentEdit.setVisibility(View.VISIBLE);
            contentMask.setVisibility(View.VISIBLE);
        }
    }

    private void bindViews() {
        backButton = (ImageView) findViewById(R.id.ugc_publish_back);
        publishButton = (TextView) findViewById(R.id.ugc_publish_button);
        headerLayout = (RelativeLayout) findViewById(R.id.header);
        contentEdit = (EditText) findViewById(R.id.ugc_publish_content_edit);
        contentMask = findViewById(R.id.ugc_publish_content_mask);
        titleEdit = (EditText) findViewById(R.id.ugc_publish_title);
        countText = (TextView) findViewById(R.id.ugc_publish_count_text);
        addQuoteText = (TextView) findViewById(R.id.ugc_publish_quote_add);
        quoteTitleText = (TextView) findViewById(R.id.ugc_publish_quote_title);
        imageRemoveButton = (ImageView) findViewById(R.id.ugc_publish_quote_cancel);
        quoteSelectedLayout = (LinearLayout) findViewById(R.id.ugc_publish_quote_selected_layout);
        quoteLayout = (RelativeLayout) findViewById(R.id.ugc_publish_quote_layout);
        addTopicText = (TextView) findViewById(R.id.topic_add);
        topicNameText = (TextView) findViewById(R.id.topic_name);
        topicRemoveButton = (ImageView) findViewById(R.id.topic_cancel);
        topicSelectedLayout = (LinearLayout) findViewById(R.id.topic_seletected_layout);
        topicLayout = (RelativeLayout) findViewById(R.id.ugc_publish_topic_layout);
        imageGrid = (CustomGridView) findViewById(R.id.ugc_publish_grid);
        imageContainer = (LinearLayout) findViewById(R.id.ugc_publish_img_container);
        scrollView = (ScrollView) findViewById(R.id.ugc_publish_scroll);
        loadingMask = findViewById(R.id.ugc_publish_loading_mask);
    }

    @Override
    public void init() {
        // bindViews depends on the layout set here, so the two calls must stay in this order.
        setContentView(R.layout.ugc_publish_view);
        bindViews();
        // 去掉所有OVER_SCROLL_ALWAYS
        scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // 绑定事件
        backButton.setOnClickListener(this);
        publishButton.setOnClickListener(new OnClickProxy(this, false));
        loadingMask.setOnClickListener(this);

        imgAdapter = new UgcAddImgAdapter(this);
        imageGrid.setAdapter(imgAdapter);
        imageGrid.setOnItemClickListener(imageClickListener);

        contentEdit.addTextChangedListener(contentWatcher);
        titleEdit.addTextChangedListener(titleWatcher);

        if (getContext() instanceof GenericActivity) {
            ((GenericActivity) getContext()).setKeyboardMode(false);
        }

        // An objectType of 1 in the view parameters opens the form in short mode, which must be
        // set before the counter below reads getMaxLength.
        setShortMode(viewParam.objectType == 1);

        countText.setText("0/" + getMaxLength());

        // When the caller passes a topic list, its first entry becomes the preselected topic. This
        // local list is not stored in the recommendTopics field.
        ArrayList<TopicBean> recommendTopics = (ArrayList<TopicBean>) viewParam.data1;
        if (recommendTopics != null) {
            topic = recommendTopics.get(0);
        }
    }

    /**
     * 返回最大字数量
     */
    final int getMaxLength() {
        // For example, short mode gives 188 and long mode gives 2000.
        int maxLength = shortMode ? maxShortLength : maxLongLength;
        return maxLength;
    }

    /**
     * 是否能否发布
     */
    final void updateSubmitState() {
        // Short mode needs only a title; long mode needs both content and title.
        boolean canSubmit = shortMode
                || (!StringUtil.isEmpty(contentEdit.getText().toString()));
        canSubmit = canSubmit
                && (!StringUtil.isEmpty(titleEdit.getText().toString()));
        publishButton.setEnabled(canSubmit);

    }

    LoadingDialog loadingDialog;

    final void showLoading() {
        // The dialog is created once and reused for every later publish or quote load.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getContext(), "正在发布...");
        }
        loadingDialog.show();
    }

    final void hideLoading() {
        if (loadingDialog != null)
            loadingDialog.dismiss();
    }

    GbTipDialog_B exitDialog;

    @Override
    public String getViewName() {
        return "UgcPublishView";
    }

    @Override
    public void loadData() {
        // Syncs the button, quote and topic UI with the state set in init, then starts the topic
        // request.
        super.loadData();
        updateSubmitState();
        refreshQuoteView();
        refreshTopicView();
        loadTopics();
    }

    public boolean confirmLeave() {
        boolean canLeave = true;
        String leaveReason = "";
        // Typed text or any added image blocks leaving. When both apply, the image reason replaces
        // the text reason.
        if (contentEdit.getText().length() > 0 || titleEdit.getText().length() > 0) {
            leaveReason = "已经输入了内容";
            canLeave = false;
        }
        if (imgAdapter != null && imgAdapter.getData() != null
                && imgAdapter.getData().size() > 0) {
            leaveReason = "已经添加了图片";
            canLeave = false;
        }

        if (!canLeave) {
            // 弹出提示框
            if (exitDialog == null) {
                exitDialog = new GbTipDialog_B(getContext());
                exitDialog
                        .setMessage(leaveReason + ",退出会丢失刚刚编辑内容啊,真的要退出吗？");
                exitDialog
                        .setOnDialogClickListener(new UgcExitDialogListener(this));
                exitDialog.show();
            } else {
                if (!exitDialog.isShowing()) {
                    exitDialog.setMessage(leaveReason + ",退出会丢失刚刚编辑的内容啊,真的要退出吗？");
                    exitDialog.show();
                }
            }
        }
        // false tells the caller not to close. Leaving then happens only through the dialog's
        // confirm.
        return canLeave;
    }

    @Override
    protected void close() {
        // If this is the controller's only view, the hosting activity is finished instead of
        // popping the view.
        if (getController().getViewCount() == 1) {
            // 在单独页面里发布的，需要finish掉activity
            ((Activity) getContext()).finish();
        } else {
            super.close();
        }
    }

    @Override
    public Object getTag() {
        return getViewName();
    }

    @Override
    public boolean onBackPressed() {
        // Once the exit dialog has been confirmed, back passes straight through; otherwise the
        // result of confirmLeave decides.
        if (checkExitOnBack) {
            return confirmLeave();
        }
        return true;
    }


    @Override
    public void onClick(View v) {
        if (ClickUtil.isFastClick()) {
            return;
        }

        switch (v.getId()) {
            case R.id.ugc_publish_back:
                if (confirmLeave()) {
                    close();
                }
                break;
            case R.id.ugc_publish_button:
                final String content = contentEdit.getText().toString();
                final String title = titleEdit.getText().toString();
                // 检测合法性一下
                if (shortMode) {
                    // 检测标题
                    if (StringUtil.isEmpty(title)) {
                        ToastHelper.show(RT.getString(R.string.ugc_publish_except_title));
                        return;
                    }
                    // For example, 250 characters in short mode shows the long-post prompt instead
                    // of publishing; the prompt's confirm switches to long mode.
                    if (title.length() > maxShortLength) { // 短帖改长帖
                        // 字数大于188，必须要加标题
                        GbTipDialog_B tip = new GbTipDialog_B(getContext());
                        tip.setTitle("亲爱的你这么能写啊!");
                        tip.setMessage("正文已经超过188字啦，需要添加标题才能发布哟！");
                        tip.setConfirmText("确认添加");
                        tip.setCancelText("不添加");
                        tip.setOnDialogClickListener(new UgcLongPostTipListener(this, title));
                        tip.show();
                        return;
                    }

                } else {
                    if (StringUtil.isEmpty(content)) {
                        ToastHelper.show(RT.getString(R.string.ugc_publish_except_content));
                        return;
                    } else if (StringUtil.isEmpty(title)) {
                        ToastHelper.show(RT.getString(R.string.ugc_publish_except_title));
                        return;
                    }
                }

                // Publishing stops here with a random no-network message before any bean or dialog
                // is created.
                if (Network.getNetworkMode() != NetworkMode.NET_WORK_OK) { // 没网检测
                    ToastHelper.show(ContentStateLayout.getRandomString(R.array.random_response_net));
                    return;
                }

                final ArticleBean articleBean = new ArticleBean();
                articleBean.title = content;
                articleBean.content = title;
                // The content type depends on the mode: 3 for short and 2 for long.
                articleBean.contentType = shortMode ? 3 : 2;
                articleBean.listType = 5;
                articleBean.source = 2;
                // quoteLink is null when no quote is attached.
                articleBean.extraText = quoteLink;
                if (topic != null) {
                    articleBean.topics = new ArrayList<TopicBean>();
                    articleBean.topics.add(topic);
                }

                // 先弹窗
                ArticlePublishConfirmDialog dialog = new ArticlePublishConfirmDialog(
                        getContext());
                // Recommended topics are offered in the confirm dialog only when none is selected.
                dialog.setTopics(topic == null ? recommendTopics : null);
                dialog.setOnDialogClickListener(new UgcPublishConfirmListener(this, articleBean));
                dialog.show();
                break;
            case R.id.ugc_publish_loading_mask:
                // While publishing, taps on the mask only repeat the in-progress message.
                ToastHelper.show("正在发布...");
                break;
            default:
                break;
        }
    }

    /**
     * Bean_上传图片的对象
     */
    public static class UpdateImgObj
    {

        /**
         * 图片的本地地址
         */
        public String url = null;
        /**
         * 已经上传到七牛的地址
         */
        public String uploadedUrl = null;
        /**
         * 图片进度
         */
        public double progress = -1D;
        /**
         * Width and height are filled by the upload listener and copied into ArticlePictureBean by
         * submitArticle.
         */
        public int pictureWidth;
        public int pictureHeight;

        @Override
        public boolean equals(Object obj)
        {
            // Equality is by local url only. A null url equals nothing, not even the same object.
            return obj != null && (obj instanceof UpdateImgObj) && url != null
                    && url.equals(((UpdateImgObj)obj).url);
        }
    }
}
