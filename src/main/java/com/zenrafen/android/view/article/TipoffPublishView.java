/*
 * Builds the screen for publishing a tip-off: a title box, a content box, a pair of tabs choosing
 * between images and a video, and a grid of chosen media that ends in an add slot. Text watchers
 * trim the input and keep the submit button enabled only while both boxes hold text. Submitting
 * asks for confirmation, then uploadResources walks the adapter's items one at a time using the
 * shared uploadIndex, storing each remote URL on its UpdateResourceObj before submit sends the
 * TipoffBean through API_Tipoff.create. Leaving with unsaved input goes through confirmExit and
 * the shouldConfirmExit flag.
 */
package com.zenrafen.android.view.article;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenrafen.android.R;
import com.zenrafen.android.activity.MainActivity;
import com.zenrafen.android.adapter.ListCell;
import com.zenrafen.android.cell.UpdateResourceBlackCell;
import com.zenrafen.android.dialog.BaseDialog;
import com.zenrafen.android.dialog.ChooseImageDialog;
import com.zenrafen.android.dialog.ChooseVideoDialog;
import com.zenrafen.android.dialog.GbTipDialog;
import com.zenrafen.android.dialog.LoadingDialog;
import com.zenrafen.android.dialog.TipoffPublishSuccessDialog;
import com.zenrafen.android.logic.QiniuMgr;
import com.zenrafen.android.logic.api.API_Tipoff;
import com.zenrafen.android.logic.bean.TipoffBean;
import com.zenrafen.android.logic.bean.TipoffMideasBean;
import com.zenrafen.android.logic.bean.TopicBean;
import com.zenrafen.android.view.ContentStateLayout;
import com.zenrafen.android.view.ViewGT;
import com.qiniu.android.http.ResponseInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.lorralix.RDBaseAdapter;
import org.lorralix.http.JSONResponse;
import org.lorralix.log.DLOG;
import org.lorralix.log.UMConstant;
import org.lorralix.net.Network;
import org.lorralix.runtime.RT;
import org.lorralix.runtime.event.EventManager;
import org.lorralix.util.ClickUtil;
import org.lorralix.util.PhoneUtil;
import org.lorralix.util.StringUtil;
import org.lorralix.util.UiUtil.OnClickProxy;
import org.lorralix.view.manager.BaseView;
import org.lorralix.view.manager.GenericActivity;
import org.lorralix.view.manager.ViewParam;
import org.lorralix.widget.CustomGridView;
import org.lorralix.widget.ToastHelper;
import org.lorralix.widget.cobe.ChooseImageFeature;
import org.lorralix.widget.cropimage.CropView;

/**
 * 发布爆料页面
 */
public class TipoffPublishView extends BaseView implements View.OnClickListener {

    private ImageView backView;// 页面左上角返回图标
    private RelativeLayout headerLayout;// 页面标题栏
    private EditText titleEdit;// 标题输入框
    private EditText contentEdit;// 爆料内容输入框
    private TextView videoTab;
    private TextView imageTab;
    private LinearLayout extraLayout;
    private TextView submitButton;// 底部发布按钮
    private View uploadMask;// 正在发布的时候覆盖在ScrollView上的蒙层
    TextView countView;
    ScrollView scrollView;// 滚动scrollview

    CustomGridView resourceGrid;// 展示和选择图片/视频的表格
    AddResourceAdapter resourceAdapter;// 图片/视频显示的adapter
    GbTipDialog exitDialog;// 退出前的确认dialog
    LoadingDialog loadingDialog;// 上传时候出现的等待dialog

    ArrayList<TopicBean> topics; // 可选的话题的列表

    // 标题输入框内输入文字变化的监听事件
    boolean useByteCount = false; // 是否要用字节数来限制标题的总长度。false表示直接用文字的个数来统计
    /**
     * Changing the Editable inside afterTextChanged makes Android call this watcher again; on that
     * second pass the text is already within the limit and has no newlines, so nothing changes and
     * the recursion stops.
     */
    TextWatcher titleWatcher = new TextWatcher() {
        int maxLength = 30; // 标题的最大长度

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String tempString;
            if (useByteCount) {
                tempString = StringUtil.limit(s.toString(), maxLength);
            } else {
                tempString = s.length() > maxLength ? s.toString().substring(0, maxLength) : s.toString();
            }
            // 如果内容里有换行，去掉换行
            if (tempString.contains("\n")) {
                // Newlines are stripped after truncation, so the stored title can end up shorter
                // than maxLength; e.g. "ab\ncd" becomes "abcd".
                tempString = tempString.replaceAll("\\n", "");
                s.clear();
                s.append(tempString);
            }

            // Example: pasting 35 characters gives a tempString of 30, the lengths differ, so s is
            // replaced and the toast shows. If only a newline was removed, s was already replaced
            // above, the lengths now match, and no toast appears.
            if (tempString.length() != s.length()) { // 如果原始内容比截取过的内容大，需要用截取后的内容替换原始内容
                s.clear();
                s.append(tempString);
                ToastHelper.show("最多只能输入" + maxLength + "个字");
            }
            // Runs on every edit, so the submit button tracks the title even when the text was
            // trimmed.
            updateSubmitState();
        }
    };

    // 爆料内容输入框内输入文字变化的监听事件
    TextWatcher contentWatcher = new TextWatcher() {
        int maxLength = 2000; // 内容的最大长度

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String tempString;
            int len;
            if (useByteCount) {
                tempString = StringUtil.limit(s.toString(), maxLength);
                // In byte mode the counter shows StringUtil.countLength of the trimmed text, which
                // need not equal its character count.
                len = StringUtil.countLength(tempString);
            } else {
                tempString = s.length() > maxLength ? s.toString().substring(0, maxLength) : s.toString();
                len = tempString.length();
            }

            if (tempString.length() != s.length()) {
                s.clear();
                s.append(tempString);
            }
            updateSubmitState();

            // Example: with 1995 characters present, pasting 10 more truncates to 2000 and the
            // counter reads "2000/2000".
            countView.setText(len + "/" + maxLength);
        }
    };

    public TipoffPublishView(Context context, ViewParam viewParam) {
        super(context, viewParam);
    }

    @Override
    public String getViewName() {
        return "TipoffPublishView";
    }

    @Override
    public void init() {
        // initViews must run before any listener or adapter setup, since every view field is
        // assigned there.
        setContentView(R.layout.tipoff_publish_view);

        initViews();
        scrollView.setOverScrollMode(ScrollView.OVER_SCROLL_NEVER);

        backView.setOnClickListener(this);

        submitButton.setOnClickListener(new OnClickProxy(this, false));
        uploadMask.setOnClickListener(this);

        videoTab.setOnClickListener(this);
        imageTab.setOnClickListener(this);

        // 添加图片/视频表格相关设置
        resourceAdapter = new AddResourceAdapter(this, getContext());
        // The adapter starts with resourceType 0, so this call passes the early-return guard in
        // setResourceType and paints the image tab as selected; it must come after the adapter is
        // created because it reads resourceAdapter.resourceType.
        setResourceType(AddResourceAdapter.TYPE_IMAGE);
        resourceGrid.setAdapter(resourceAdapter);
        resourceGrid.setOnItemClickListener(itemClickListener);

        titleEdit.addTextChangedListener(titleWatcher);
        contentEdit.addTextChangedListener(contentWatcher);

        // Swipe-to-exit is turned off only when the host is a GenericActivity, so leaving always
        // goes through the back button or back key and their exit confirmation.
        if (getContext() instanceof GenericActivity) {
            GenericActivity context = (GenericActivity) getContext();
            context.setSwipeBackEnable(false); // 去掉默认的左右滑动退出
        }

        // Unchecked cast: data1 must be null or an ArrayList of TopicBean, otherwise this throws
        // ClassCastException.
        topics = (ArrayList<TopicBean>) viewParam.data1;
    }

    @Override
    public void onShow() {
        super.onShow();
        // Re-evaluates the button whenever the view is shown again, in case the text changed while
        // hidden.
        updateSubmitState();
    }

    // 设置添加图片/视频表格内容显示的方式，切换时清空已选内容
    private void setResourceType(int type){
        // Tapping the already-selected tab keeps the chosen items; switching clears them. Example:
        // with 3 images chosen, tapping the video tab empties the grid, which then shows only the
        // add slot.
        if (resourceAdapter.resourceType == type) {
            return;
        }
        resourceAdapter.resourceType = type;
        resourceAdapter.clearItems();
        resourceAdapter.notifyDataSetChanged();
        switch (type) {
            case AddResourceAdapter.TYPE_IMAGE: {
                imageTab.setTextColor(0xffffffff);
                imageTab.setBackgroundResource(R.color.tab_bg_yellow);
                videoTab.setTextColor(0xff5f5f5f);
                videoTab.setBackgroundResource(R.drawable.tab_bg_black);
                break;
            }
            case AddResourceAdapter.TYPE_VIDEO: {
                videoTab.setTextColor(0xffffffff);
                videoTab.setBackgroundResource(R.color.tab_bg_yellow);
                imageTab.setTextColor(0xff5f5f5f);
                imageTab.setBackgroundResource(R.drawable.tab_bg_black);
                break;
            }
        }
    }

    // 添加图片/视频表格的点击事件
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Drops rapid repeated taps so a picker dialog is not opened twice.
            if (ClickUtil.isFastClick()) {
                return;
            }
            // 如果是点到最后一个位置，是添加图片或者视频操作
            final UpdateResourceObj item = (UpdateResourceObj) parent.getAdapter().getItem(position);
            if (resourceAdapter.resourceType == AddResourceAdapter.TYPE_VIDEO) {
                // In video mode only the add slot reacts; tapping an already chosen video does
                // nothing. With videoLimit 1, the add slot disappears once a video is chosen.
                if (item == null) {
                    new ChooseVideoDialog(getContext(), new ChooseVideoDialog.ChooseVideoCallback() {
                        @Override
                        public void onVideoChosen(String videoPath, String frameImagePath, int duration, long size) {
                            UpdateResourceObj resourceObj = new UpdateResourceObj();
                            // mediaType 2 makes uploadResources hand the cover path and type 2 to
                            // the upload listener.
                            resourceObj.mediaType = 2;
                            resourceObj.localPath = videoPath;
                            resourceObj.coverPath = frameImagePath;
                            resourceAdapter.addItem(resourceObj);
                            resourceAdapter.notifyDataSetChanged();
                            scrollToBottom();
                        }
                    }).show();
                }
            } else {
                boolean isAddAction = item == null;
                if (isAddAction) {
                    // isAddAction is always true inside this branch, so count is the number of
                    // free slots: with 4 images chosen, 9 - 4 = 5.
                    int count  = isAddAction ? (resourceAdapter.getMaxCount() - resourceAdapter.getData().size()) : 1;
                    new ChooseImageDialog(getContext(), null, count, 0, false, 1.0f, new ChooseImageFeature.ChooseImageCallback() {
                        @Override
                        public void onImagesChosen(List<String> paths) {
                            if (paths != null && paths.size() > 0) {
                                for (String s : paths) {
                                    UpdateResourceObj obj = new UpdateResourceObj();
                                    obj.localPath = s;
                                    // addItem skips a path already in the grid, so picking the
                                    // same image twice keeps one copy.
                                    resourceAdapter.addItem(obj);
                                    resourceAdapter.notifyDataSetChanged();
                                }
                                scrollToBottom();
                            }
                        }
                    }).show();
                } else {
                    if (resourceAdapter.resourceType == AddResourceAdapter.TYPE_IMAGE) {
                        // Tapping an existing image opens the graffiti editor; a non-empty result
                        // replaces its local path, while an empty one leaves the image unchanged.
                        ViewGT.openGraffiti(getContext(), item.localPath, new CropView.CropImageCallBack() {
                            @Override
                            public void onCropped(String path) {
                                if (!StringUtil.isEmpty(path)) {
                                    item.localPath = path;
                                    resourceAdapter.notifyDataSetChanged();
                                    scrollToBottom();
                                }
                            }
                        });
                    }
                }
            }
        }
    };

    /**
     * Index of the item being uploaded; reset to 0 before each publish and advanced only by
     * uploadResources.
     */
    int uploadIndex = 0;
    // 依次上传图片/视频，已上传过的跳过，全部完成后发布
    private void uploadResources(final TipoffBean bean, final ArrayList<UpdateResourceObj> resources) {
        final UpdateResourceObj obj = resources.get(uploadIndex);
        if (StringUtil.isEmpty(obj.remoteUrl)) {
            // The uploaded file is always localPath; the listener receives localPath and type 1
            // for an image, or coverPath and type 2 for a video.
            String url = obj.mediaType == 1 ? obj.localPath : obj.coverPath;
            int type = obj.mediaType == 1 ? 1 : 2;
            QiniuMgr.upload(obj.localPath, true, new QiniuMgr.QiniuUploadListener(url, true, type) {
                @Override
                public void onComplete(String downloadUrl, ResponseInfo responseInfo) {
                    if (!StringUtil.isEmpty(downloadUrl)) {
                        obj.remoteUrl = downloadUrl;
                        // width and height come from the listener and are kept on the item
                        // alongside its URL.
                        obj.mediaWidth = width;
                        obj.mediaHeight = height;
                        if (uploadIndex + 1 < resources.size()) {
                            uploadIndex++;
                            uploadResources(bean, resources);
                        } else {
                            submit(bean, resources);
                        }
                    } else {
                        // A failed upload ends the chain: the dialog closes, the item's progress
                        // goes back to -1 and the mask is hidden so the user can press submit
                        // again. Items that already have a remoteUrl are skipped on that retry.
                        hideLoading();
                        UMConstant prefixResId = UMConstant.TipoffPublish;
                        String subfixResId = resourceAdapter.resourceType == AddResourceAdapter.TYPE_IMAGE ? "fail_img" : "fail_video";
                        obj.progress = -1;
                        ToastHelper.show(RT.getString(R.string.pic_upload_fail));
                        setUploadMaskVisible(true);
                        DLOG.onEvent(prefixResId, subfixResId);
                    }
                }

                @Override
                public void onProgress(double percent) {
                    obj.progress = percent;
                    // Updates the visible cells' progress bars without rebinding the whole grid.
                    resourceAdapter.refreshProgress();
                }
            });
        } else {
            if (uploadIndex + 1 < resources.size()) {
                uploadIndex++;
                uploadResources(bean, resources);
            } else {
                submit(bean, resources);
            }
        }
    }

    // 切换“发布中”蒙层，传入true时隐藏蒙层，false时显示蒙层
    private void setUploadMaskVisible(boolean visible) {
        uploadMask.setVisibility(visible ? View.GONE : View.VISIBLE);
    }

    // 显示loading
    final void showLoading() {
        // Created once and reused, so when onConfirm and submit both call this during one publish,
        // the same dialog is shown.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getContext(), "正在发布...");
        }
        loadingDialog.show();
    }

    // 隐藏loading
    final void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    // utility method for refresh submit button status
    final void updateSubmitState() {
        // The button is enabled only when both the title and the content are non-empty.
        boolean enabled = !StringUtil.isEmpty(titleEdit.getText().toString());
        if (enabled) {
            enabled = !StringUtil.isEmpty(contentEdit.getText().toString());
        }
        submitButton.setEnabled(enabled);
    }

    /**
     * 自动滚动到底部
     */
    final void scrollToBottom() {
        // The 100 ms delay lets the grid lay out newly added cells before scrolling, so the scroll
        // reaches the real bottom.
        scrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        }, 100L);
    }

    // 初始化所有元素
    private void initViews() {
        backView = (ImageView) findViewById(R.id.back_view);
        headerLayout = (RelativeLayout) findViewById(R.id.header_layout);
        titleEdit = (EditText) findViewById(R.id.title_edit);
        contentEdit = (EditText) findViewById(R.id.content_edit);
        countView = (TextView) findViewById(R.id.count_view);
        videoTab = (TextView) findViewById(R.id.video_tab);
        imageTab = (TextView) findViewById(R.id.image_tab);
        resourceGrid = (CustomGridView) findViewById(R.id.res_grid);
        extraLayout = (LinearLayout) findViewById(R.id.extra_layout);

        scrollView = (ScrollView) findViewById(R.id.scroll_view);
        submitButton = (TextView) findViewById(R.id.submit_button);
        uploadMask = findViewById(R.id.upload_mask);
    }

    @Override
    public Object getTag() {
        return getViewName();
    }

    // 各按钮的点击事件
    @Override
    public void onClick(View v) {
        // The same fast-click guard covers every button routed through this listener.
        if (ClickUtil.isFastClick()) {
            return;
        }
        int i = v.getId();
        // While publishing, the mask sits over the form and catches taps, answering them with a
        // toast.
        if (i == R.id.upload_mask) {
            ToastHelper.show("正在发布...");
        } else if (i == R.id.video_tab) {
            setResourceType(AddResourceAdapter.TYPE_VIDEO);
        } else if (i == R.id.image_tab) {
            setResourceType(AddResourceAdapter.TYPE_IMAGE);
        } else if (i == R.id.submit_button) {
            // The title text is what gets sent as bean.reportId.
            final String reportId = titleEdit.getText().toString();
            if (StringUtil.isEmpty(reportId)) {
                ToastHelper.show(RT.getString(R.string.publish_error_title_null));
                return;
            }

            final String content = contentEdit.getText().toString();
            if (StringUtil.isEmpty(content)) {
                ToastHelper.show(RT.getString(R.string.publish_error_content_null));
                return;
            }

            // Checks are made in order (title, content, network) and the first failure shows its
            // toast and stops before the confirmation dialog.
            if (Network.getNetworkMode() != Network.NetworkMode.NET_WORK_OK) {
                ToastHelper.show(ContentStateLayout.getRandomString(R.array.bottom_error_hint));
                return;
            }

            // 此处为最终确定bean的位置
            final TipoffBean bean = new TipoffBean();
            bean.reportId = reportId;
            bean.content = content;

            GbTipDialog tipDialog = new GbTipDialog(getContext());
            tipDialog.setTitle("手没滑吧？这就发啦啊！");
            tipDialog.setOnDialogClickListener(new BaseDialog.BaseDialogOnclicklistener() {
                @Override
                public void onConfirm(Dialog dialog) {
                    // With media chosen, uploads run first and submit follows from the last
                    // upload; without media, submit is called straight away with medias null. The
                    // mask is shown in both branches.
                    if (resourceAdapter.getData() != null && resourceAdapter.getData().size() != 0) {
                        setUploadMaskVisible(false);
                        showLoading();
                        uploadIndex = 0;
                        uploadResources(bean, resourceAdapter.getData());
                    } else {
                        bean.medias = null;
                        setUploadMaskVisible(false);
                        submit(bean, null);
                    }
                }

                @Override
                public void onCancel(Dialog dialog) {

                }
            });
            tipDialog.show();
        } else if (i == R.id.back_view) {
            // Closes at once only when there is nothing to lose; otherwise confirmExit shows a
            // dialog and closing happens from its confirm button.
            if (confirmExit()) {
                close();
            }
        } 

    }

    boolean shouldConfirmExit = true; // 是否需要提示用户确认退出，false表示不提示，用在用户已确认退出后

    // 退出前填写的标题或爆料内容不为空，或有添加的图片的话，要统一提示是否确认退出
    public boolean confirmExit() {
        boolean shouldExit = true;
        String confirmMessage = "";
        if (titleEdit.getText().length() > 0 || contentEdit.getText().length() > 0) {
            confirmMessage = "已经输入了内容";
            shouldExit = false;
        }
        if (resourceAdapter != null && resourceAdapter.getData() != null && resourceAdapter.getData().size() > 0) {
            confirmMessage = "已经添加了图片";
            shouldExit = false;
        }

        if (!shouldExit) {
            if (exitDialog == null) {
                exitDialog = new GbTipDialog(getContext());
                exitDialog.setTitle(confirmMessage + ",退出会丢失刚刚编辑内容啊,真的要退出吗？");
                exitDialog.setOnDialogClickListener(new BaseDialog.BaseDialogOnclicklistener() {
                    @Override
                    public void onConfirm(Dialog dialog) {
                        // 设置shouldConfirmExit为false，不确认直接退出
                        shouldConfirmExit = false;
                        close();
                    }

                    @Override
                    public void onCancel(Dialog dialog) {

                    }
                });
                exitDialog.show();
            } else {
                if (!exitDialog.isShowing()) {
                    exitDialog.setTitle(confirmMessage + ",退出会丢失刚刚编辑的内容啊,真的要退出吗？");
                    exitDialog.show();
                }
            }
        }
        return shouldExit;
    }

    @Override
    protected void close() {
        ViewParam viewParam = this.viewParam;
        // Open type 1 finishes the hosting Activity, which requires the context to be an Activity;
        // every other type uses the base close.
        if (viewParam.getOpenType() == 1) { // 直接关掉所在的Activity
            ((Activity) getContext()).finish();
        } else {
            super.close();
        }

    }

    @Override
    public boolean onBackPressed() {
    	// Delegates to confirmExit until the user has confirmed leaving, then returns true without
    	// prompting.
    	if(shouldConfirmExit) {
    		return confirmExit();
    	} else {
    		return true;
    	}
    }

    // 点击发布后，等数据请求成功不成功的操作
    final void submit(final TipoffBean bean, final ArrayList<UpdateResourceObj> resources) {
        showLoading();
        if (resources != null && resources.size() > 0) {
            bean.medias = new ArrayList<TipoffMideasBean>();
            for (UpdateResourceObj obj : resources) {
                if (obj != null && obj.remoteUrl != null) {
                    TipoffMideasBean mediaBean = new TipoffMideasBean();
                    mediaBean.url = obj.remoteUrl;
                    mediaBean.type = resourceAdapter.resourceType;
                    bean.medias.add(mediaBean);
                }
            }
        }
        API_Tipoff.create(bean, new JSONResponse() {
            @Override
            public void onResponse(JSONObject jsonObject, int errorCode, String desc, boolean cache) {
                hideLoading();
                // A null body or any non-zero error code counts as failure: 301 shows
                // publish_error_content_sensitive, 801 shows publish_error_content_banned, and any
                // other code shows the generic failure text. The mask is hidden so the user can
                // try again.
                if (jsonObject == null || errorCode != 0) {
                    if (errorCode == 301) {
                        ToastHelper.show(RT.getString(R.string.publish_error_content_sensitive));
                    } else if (errorCode == 801) {
                        ToastHelper.show(RT.getString(R.string.publish_error_content_banned));
                    } else {
                        ToastHelper.show(RT.getString(R.string.publish_error_fail));
                    }
                    setUploadMaskVisible(true);
                    DLOG.onEvent(UMConstant.TipoffPublish, "fail_post");
                } else {
                    // On success, event 8195 is sent through EventManager and the view closes
                    // before the success message appears.
                    EventManager.getInstance().sendEvent(8195, 0, 0, null);
                    close();

                    // The success dialog is attached to the MainActivity instance when one exists
                    // and dismisses itself after 3000 ms; otherwise a toast is shown. Exceptions
                    // here are swallowed so the analytics event below still fires.
                    try {
                        if (MainActivity.getInstance() != null) {
                            TipoffPublishSuccessDialog dialog = new TipoffPublishSuccessDialog(MainActivity.getInstance());
                            dialog.dismissDelayed(3000L);
                            dialog.show();
                        } else {
                            ToastHelper.show("爆料成功！\n放心！我们会保守秘密哒");
                        }
                    } catch (Exception e) {

                    }
                    DLOG.onEvent(UMConstant.TipoffPublish, "success");
                }
            }
        });
    }

    // 图片/视频表格的adapter
    public static class AddResourceAdapter extends RDBaseAdapter<UpdateResourceObj> {
        public final static int TYPE_IMAGE = 1;// 图片
        public final static int TYPE_VIDEO = 2;// 视频
        /**
         * With 0 no type is chosen yet; getMaxCount then falls back to the image limit.
         */
        public int resourceType = 0;// 默认为0，表示未知

        final int imageLimit = 9; // 添加图片的上限
        final int videoLimit = 1; // 添加视频的上限
        final TipoffPublishView view;

        final int columnCount = 3; // 图片/视频表格的列数
        public AddResourceAdapter(TipoffPublishView view, Context c) {
            super(c);
            this.view = view;
        }

        public int getMaxCount() {
            // Example: video mode gives 1, while image mode and type 0 both give 9.
            int limit = resourceType == TYPE_VIDEO ? videoLimit : imageLimit;
            return limit;
        }

        // 已存在相同地址的项时不重复添加
        @Override
        public void addItem(UpdateResourceObj obj) {
            // contains uses UpdateResourceObj.equals, which compares local paths, so an item whose
            // localPath is null is always added.
            if (getData() == null || getData().size() <= 0 || !getData().contains(obj)) {
                super.addItem(obj);
            }
        }

        // 刷新上传进度条
        public void refreshProgress() {
            try {
                // Only cells currently attached to the grid are updated; each cell reads the
                // progress stored on its own resourceObj, and any exception is ignored.
                int childCount = view.resourceGrid.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View view = this.view.resourceGrid.getChildAt(i);
                    if (view != null && view instanceof UpdateResourceBlackCell) {
                        UpdateResourceBlackCell cell = (UpdateResourceBlackCell) view;
                        if (cell.resourceObj != null) {
                            cell.setProgress(cell.resourceObj.progress);
                        }
                    }
                }
            } catch (Exception e) {
                // ignore
            }
        }

        // 未达上限时多加一个“添加”的位置
        @Override
        public int getCount() {
            // Example: 4 images give 5 cells, the last being the add slot; 9 images give 9 cells
            // with no add slot; video mode shows 1 cell whether 0 or 1 video is chosen.
            int superCount = super.getCount();
            if (superCount < getMaxCount()) {
                superCount++;
            }
            return superCount;
        }

        // 获取图片/视频表格中每个项的View
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View resultView = convertView;
            if (resultView == null) {
                // New cells are built only when no view is recycled; they get the camera_touch
                // image and a fixed width.
                resultView = new UpdateResourceBlackCell(context);
                ImageView imageView = (ImageView) resultView.findViewById(R.id.image_view);
                imageView.setImageResource(R.drawable.camera_touch);

                // Example: a 1080 px screen at density 3 gives 50 dp = 150 px, so x = 930 and
                // cellWidth = 930 / 3 = 310 px.
                int x = PhoneUtil.getScreenWidth(parent.getContext()) - PhoneUtil.dip2px(50.0F, parent.getContext());
                int cellWidth = x / columnCount;
                resultView.setLayoutParams(new AbsListView.LayoutParams(cellWidth, AbsListView.LayoutParams.WRAP_CONTENT));
            }

            // A bind failure is printed and the cell is still returned, so the grid never receives
            // a null view.
            try {
                if (resultView instanceof ListCell) {
                    ((ListCell) resultView).bindItem(getItem(position), position, this);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return resultView;
        }
    }

    /**
     * One chosen image or video, holding its local path, upload progress and, once uploaded, its
     * remote URL and size.
     */
    public static class UpdateResourceObj {
        public int mediaType; // 图片为1，视频为2
        public double progress; // 上传进度
        public String remoteUrl; // 上传到七牛后的图片地址
        public String localPath; // 图片/视频的本地地址
        public String coverPath; // if video, this field indicates the cover image path of the video

        public int mediaWidth;
        public int mediaHeight;

        public UpdateResourceObj() {
            localPath = null;
            remoteUrl = null;
            coverPath = null;
            // A progress of -1 means no upload has started yet; the upload-failure path sets it
            // back to -1.
            progress = -1;
            mediaType = 1;
        }

        // 判断两个对象是否相同的逻辑只需要判断当前图片的地址是否相同
        @Override
        public boolean equals(Object o) {
            // Equality depends only on localPath; an object with a null localPath is never equal
            // to anything, even itself.
            if (o != null && o instanceof UpdateResourceObj) {
                if (localPath != null) {
                    return localPath.equals(((UpdateResourceObj) o).localPath);
                }
            }
            return false;
        }
    }
}
