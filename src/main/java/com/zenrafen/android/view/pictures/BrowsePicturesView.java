/*
 * Shows a list of images full screen in a pager and lets the user save or share the current one.
 * init reads the ViewParam: a list whose first element is an ArticlePictureBean switches on
 * caption mode (hasPictureBeans), and any other list is used directly as image paths. The
 * objectType bits enable save (1) and share (2). PhotoAdapter builds one BigPictureBrowseCell per
 * page and wires tap and long-press listeners to it. A tap closes the view in path mode and slides
 * the bars in or out in caption mode. Page selection runs through onPageChanged, and save or share
 * only proceed once the image is in Fresco's disk cache.
 */
package com.zenrafen.android.view.pictures;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.facebook.fresco.FrescoConfigConstants;
import com.facebook.fresco.FrescoImageHelper;
import com.facebook.fresco.FrescoImageHelper.CloseableImageCallback;
import com.facebook.fresco.FrescoParam;
import com.facebook.imagepipeline.image.CloseableImage;
import com.zenrafen.android.R;
import com.zenrafen.android.dialog.ActionSheet;
import com.zenrafen.android.dialog.BaseDialog.OnActionSheetSelected;
import com.zenrafen.android.dialog.MultiShareDialog;
import com.zenrafen.android.dialog.ShareDialog.ShareObj;
import com.zenrafen.android.logic.bean.ArticleBean;
import com.zenrafen.android.logic.bean.ArticlePictureBean;
import com.zenrafen.android.view.mould.MouldShareImage;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.lorralix.log.DLOG;
import org.lorralix.runtime.RT;
import org.lorralix.util.ClickUtil;
import org.lorralix.util.DMImageTool;
import org.lorralix.util.QRCodeUtil;
import org.lorralix.util.StringUtil;
import org.lorralix.view.manager.BaseView;
import org.lorralix.view.manager.ViewParam;
import org.lorralix.widget.ToastHelper;
import org.lorralix.widget.viewpager.RDViewPager;

/**
 * The listeners and adapter read the shared fields pageIndex, imagePaths, objectType and
 * hasPictureBeans, which init fills. onShow dereferences views that findViews sets inside init, so
 * init must run first.
 */
public class BrowsePicturesView extends BaseView implements OnClickListener {

    /**
     * Caches cells by page position. instantiateItem reuses the cached cell for a position and
     * rebinds it on every call, while destroyItem drops the entry so that a later visit builds a
     * new cell.
     */
    class PhotoAdapter extends PagerAdapter {
        public List<String> items;

        private HashMap<Integer, BigPictureBrowseCell> cells;

        View.OnClickListener clickListener;

        View.OnLongClickListener longClickListener;

        /**
         * items may be null when init received no list, in which case getCount reports zero pages.
         */
        public PhotoAdapter(List items1) {
            items = items1;
            cells = new HashMap<Integer, BigPictureBrowseCell>();
        }

        /**
         * @see android.support.v4.view.PagerAdapter#destroyItem(android.view.ViewGroup, int,
         *      java.lang.Object)
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (object instanceof View) {
                container.removeView((View) object);
            }

            // Dropping the cell from the map means that scrolling back to this position later
            // creates a fresh cell instead of reusing this one.
            BigPictureBrowseCell cell = cells.remove(position);
        }

        /**
         * @see android.support.v4.view.PagerAdapter#getCount()
         */
        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        /**
         * @see android.support.v4.view.PagerAdapter#instantiateItem(android.view.ViewGroup, int)
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            BigPictureBrowseCell cell;
            if (cells.containsKey(position)) {
                cell = cells.get(position);
            } else {
                cell = new BigPictureBrowseCell(getContext());
                cells.put(position, cell);
            }
            // Listeners are reapplied on every instantiation, so setItemListeners must be called
            // before the pager first asks for pages; init does this before setAdapter.
            cell.setItemListeners(clickListener, longClickListener);
            cell.bindItem(items.get(position), position, null);
            // A reused cell may still be attached, and adding a view that already has a parent
            // throws, so it is added only when absent.
            if (container.indexOfChild(cell) == -1) {
                container.addView(cell, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }

            return cell;
        }

        public void setItemListeners(View.OnClickListener click, View.OnLongClickListener longClick) {
            clickListener = click;
            longClickListener = longClick;
        }

        /**
         * @see android.support.v4.view.PagerAdapter#isViewFromObject(android.view.View,
         *      java.lang.Object)
         */
        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the cell itself as the page key, so an identity comparison
            // is enough.
            return arg0 == arg1;
        }
    }

    /**
     * In path mode a tap on the image closes the whole view; in caption mode it toggles the top
     * and bottom bars.
     */
    public class PhotoClicklistener implements View.OnClickListener {
        /*
         * (non-Javadoc)
         * @see android.view.View.OnClickListener#onClick(android.view.View)
         */
        @Override
        public void onClick(View v) {
            if (!hasPictureBeans) {
                close();
            } else {
                toggleToolbar(!toolbarVisible);
            }
        }
    }

    public class PhotoLongClickListener implements View.OnLongClickListener {

        public PhotoLongClickListener() {
        }

        /*
         * (non-Javadoc)
         * @see android.view.View.OnLongClickListener#onLongClick(android.view.View)
         */
        @Override
        public boolean onLongClick(View v) {
            // objectType 0 allows neither save nor share, so the long press is not consumed.
            if (objectType == 0) {
                return false;
            }

            boolean ret = false;

            // The image path is read from the pressed view's tag rather than from pageIndex.
            String path = (String) v.getTag();

            FrescoParam param = new FrescoParam(path, FrescoParam.QiniuParam.Z_MIN_L);
            File localFile = FrescoConfigConstants.getImageDiskCacheFile(param.getURI());
            // Actions are offered only once the image is in the disk cache; otherwise the method
            // returns false and no sheet appears.
            if (localFile != null && localFile.exists()) {
                boolean isGif = FrescoImageHelper.isGifWithLocalImage(localFile.getAbsolutePath());

                ret = showActionSheet(path, localFile, isGif);
            }

            return ret;
        }
    }

    private RDViewPager viewPager;

    private ImageView backButton;

    private RelativeLayout topBar;

    private TextView pageNumberText;

    private TextView pageCountText;

    private ImageView shareButton;

    private ImageView saveButton;

    private LinearLayout captionContainer;

    private RelativeLayout captionBar;

    private TextView captionText;

    private ScrollView captionScroll;

    private RelativeLayout bottomBar;

    PhotoAdapter adapter;

    List<ArticlePictureBean> pictureBeans;

    List<String> imagePaths;

    int pageIndex = 0;

    Object data;

    LinearLayout footer;

    int objectType = 0;

    boolean hasPictureBeans = false;

    public BrowsePicturesView(Context context, ViewParam param) {
        super(context, param);
    }

    /** Slides the top and bottom bars out of view; 0 shows them fully, 1 hides them. */
    private void applyOffset(float offset) {
        MarginLayoutParams param = (MarginLayoutParams) topBar.getLayoutParams();
        int hiddenTop = topBar.getMeasuredHeight();
        // Example: a 120 px bar at offset 0.5 gets margin -60, and at offset 1 it gets -120, fully
        // off screen. Measured heights are used, so the bars must already be laid out.
        param.topMargin = (int) (hiddenTop * -1 * offset);
        topBar.setLayoutParams(param);

        param = (MarginLayoutParams) bottomBar.getLayoutParams();
        int hiddenBottom = bottomBar.getMeasuredHeight();
        param.bottomMargin = (int) (hiddenBottom * -1 * offset);
        bottomBar.setLayoutParams(param);
    }

    /**
     * Builds a branded share image from the picture, a title and an optional QR code, then opens
     * MultiShareDialog. Any exception is printed and swallowed, so on failure no dialog appears.
     */
    private void share(String path) {
        try {
            String qrPath = null;

            long startTime = System.currentTimeMillis();
            MouldShareImage mould = new MouldShareImage(getContext());
            String title = "示例资讯社";
            // The default title is kept only when data is not an ArticleBean. For an article the
            // title falls back to the summary and may end up empty.
            if (data != null && data instanceof ArticleBean) {
                ArticleBean articleBean = (ArticleBean) data;
                title = articleBean.title;
                if (StringUtil.isEmpty(title)) {
                    title = articleBean.summary;
                }
                if (!StringUtil.isEmpty(title)) {
                    try {
                        String url = ((ArticleBean) data).getDetailUrl(true);
                        // The file name is keyed on the URL's hash, so repeated shares of one
                        // article write to the same QR file name.
                        String qrFilePath = RT.cachePath + "QR_" + url.hashCode() + ".jpg";
                        // Produces a 280×280 QR image with the share icon embedded. The path is
                        // kept only if creation reports success; on failure or exception qrPath
                        // stays null and the share image is still generated.
                        qrPath = QRCodeUtil.createQRImage(url, 280, 280,
                                ((BitmapDrawable) getResources().getDrawable(R.drawable.gasc_global_share_icon))
                                        .getBitmap(),
                                qrFilePath) ? qrFilePath : null;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            String newFilePath = mould.generateShareImage(path, title, qrPath);
            DLOG.log("dev_user", "MouldShareImage time=" + (System.currentTimeMillis() - startTime) + " path=" + newFilePath);
            MultiShareDialog dlg = new MultiShareDialog(getContext(),
                    new ShareObj(2, data, newFilePath), null);
            dlg.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Non-null only while a show or hide animation runs; both the end and cancel callbacks clear
     * it.
     */
    ValueAnimator toolbarAnimator;

    boolean toolbarVisible = true;

    private void toggleToolbar(boolean visible) {
        // A tap during an animation jumps it to its final state and starts nothing new, so
        // toolbarVisible keeps the value set when that animation began.
        if (toolbarAnimator != null && toolbarAnimator.isRunning()) {
            toolbarAnimator.end();
            toolbarAnimator = null;
            return;
        }
        this.toolbarVisible = visible;
        // Showing animates the offset from 1 to 0 so the bars slide in, and hiding animates from 0
        // to 1.
        toolbarAnimator = visible ? ValueAnimator.ofFloat(1, 0) : ValueAnimator.ofFloat(0, 1);
        toolbarAnimator.setDuration(200);
        toolbarAnimator.addUpdateListener(new AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float progress = (Float) valueAnimator.getAnimatedValue();

                applyOffset(progress);
            }
        });
        toolbarAnimator.addListener(new AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                toolbarAnimator = null;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                toolbarAnimator = null;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        toolbarAnimator.start();
    }

    /** Saves a GIF straight from the cache file, other images via the decoded bitmap. */
    final void saveImage(String path, File localFile, boolean isGif) {
        if (isGif) {
            // The cached file is checked again, and if it has vanished no toast is shown.
            if (localFile.exists()) {
                boolean ret = DMImageTool.saveFileToGallery(localFile, getContext());
                ToastHelper.show(getContext().getString(ret ? R.string.msg_file_save_success : R.string.msg_file_save_fail));
            }
        } else {
            // Non-GIF images are fetched through the Fresco pipeline with the same Z_MIN_L variant
            // used for the cache lookup. A null bitmap produces no toast.
            FrescoImageHelper.getImage(new FrescoParam(path, FrescoParam.QiniuParam.Z_MIN_L),
                    new CloseableImageCallback() {
                        @Override
                        public void callback(CloseableImage closeableImage, Bitmap bitmap) {
                            if (bitmap != null) {
                                boolean ret = DMImageTool.saveBitmapToGallery(bitmap, getContext());
                                ToastHelper.show(getContext().getString(
                                        ret ? R.string.msg_file_save_success : R.string.msg_file_save_fail));
                            }
                        }
                    }, false);
        }
    }

    private void findViews() {
        viewPager = (RDViewPager) findViewById(R.id.browse_view_pager);
        backButton = (ImageView) findViewById(R.id.top_bar_back);
        topBar = (RelativeLayout) findViewById(R.id.top_bar);
        pageNumberText = (TextView) findViewById(R.id.top_bar_current_page);
        pageCountText = (TextView) findViewById(R.id.top_bar_page_count);
        shareButton = (ImageView) findViewById(R.id.top_bar_share);
        saveButton = (ImageView) findViewById(R.id.top_bar_save);
        captionContainer = (LinearLayout) findViewById(R.id.top_bar_container);
        // Going by the ids: captionBar is bottom_bar, while bottomBar, the bar that applyOffset
        // slides, is bottom_bar_2. captionContainer is top_bar_container.
        captionBar = (RelativeLayout) findViewById(R.id.bottom_bar);
        captionText = (TextView) findViewById(R.id.bottom_bar_caption);
        captionScroll = (ScrollView) findViewById(R.id.bottom_bar_scroll);
        bottomBar = (RelativeLayout) findViewById(R.id.bottom_bar_2);
        footer = (LinearLayout) findViewById(R.id.footer_container);
    }

    /*
     * (non-Javadoc)
     * @see org.lorralix.view.manager.BaseView#getViewName()
     */
    @Override
    public String getViewName() {
        return "BrowsePicturesView";
    }

    OnPageChangeListener pageChangeListener = new OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int arg0) {
            // pageIndex is the index the save and share buttons read to pick the current path.
            pageIndex = arg0;
            onPageChanged(pageIndex);
            // In path mode every page change re-shows the footer that a tap on it hides (see
            // onShow).
            if (!hasPictureBeans) {
                footer.setVisibility(View.VISIBLE);
            }
        }
    };

    public void onPageChanged(int position) {
        // Whenever imagePaths is non-null the counter is split across two views. Example: position
        // 2 of 5 images shows "3/" and "5".
        if (imagePaths != null && imagePaths.size() >= 0) {
            pageNumberText.setText((position + 1) + "/");
            pageCountText.setText("" + imagePaths.size());
        } else {
            pageNumberText.setText("");
            pageCountText.setText("");
        }
        // Caption mode refreshes the caption text; path mode refreshes the save and share buttons
        // from objectType.
        if (hasPictureBeans) {
            updateCaption(position);
        } else {
            // 根据权限更新 toolbar
            updateButtons(position);
        }
    }

    /**
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        // Taps that ClickUtil.isFastClick(500) reports as repeats are ignored.
        if (ClickUtil.isFastClick(500)) {
            return;
        }
        switch (v.getId()) {
            case R.id.top_bar_back:
                close();
                break;
            case R.id.top_bar_save:
                try {
                    // A missing list or an out-of-range pageIndex throws here, and the empty catch
                    // below turns that into a silent no-op.
                    String path = imagePaths.get(pageIndex);

                    FrescoParam param = new FrescoParam(path, FrescoParam.QiniuParam.Z_MIN_L);
                    File localFile = FrescoConfigConstants.getImageDiskCacheFile(param.getURI());
                    if (localFile == null || !localFile.exists()) {
                        ToastHelper.show("图片还没准备好...");
                        return;
                    }
                    // Whether the image is a GIF is decided from the cached file, which picks
                    // between copying the file and saving a decoded bitmap.
                    saveImage(path, localFile, FrescoImageHelper.isGifWithLocalImage(localFile.getAbsolutePath()));
                } catch (Exception e) {
                }
                break;
            case R.id.top_bar_share:
                try {
                    String path = imagePaths.get(pageIndex);
                    FrescoParam param1 = new FrescoParam(path, FrescoParam.QiniuParam.Z_MIN_L);
                    File localFile1 = FrescoConfigConstants.getImageDiskCacheFile(param1.getURI());
                    if (localFile1 != null && localFile1.exists()) {
                        // GIFs are refused for sharing, matching the action sheet, which also
                        // omits share for GIFs.
                        if (FrescoImageHelper.isGifWithLocalImage(localFile1.getAbsolutePath())) {
                            ToastHelper.show("还不支持分享Gif...");
                        } else {
                            share(path);
                        }
                    } else {
                        ToastHelper.show("图片还没准备好...");
                    }
                } catch (Exception e) {
                }
                break;
            default:
                break;
        }
    }

    @Override
    public Object getTag() {
        return this.getViewName();
    }

    /*
     * (non-Javadoc)
     * @see org.lorralix.view.manager.BaseView#close()
     */
    @Override
    protected void close() {
        // When hosted in a Dialog the view closes by dismissing that dialog; otherwise BaseView's
        // own close runs.
        if (getContainer() instanceof Dialog) {
            ((Dialog) getContainer()).dismiss();
        } else {
            super.close();
        }
    }

    /**
     * Entries pair a label with an id: bit 1 adds save and bit 2 adds share, except for GIFs.
     * Example: objectType 3 with a GIF gives only save, and objectType 2 with a GIF gives an empty
     * list, so no sheet is shown and false is returned. The switch handles the values 1 and 2
     * paired with the labels.
     */
    public boolean showActionSheet(final String path, final File localFile, final boolean isGif) {
        boolean ret = false;
        final List items = new ArrayList();
        if ((objectType & 1) == 1) {
            items.add(new Object[] { "保存", 1 });
        }
        if ((objectType & 2) == 2 && !isGif) {
            items.add(new Object[] { "分享", 2 });
        }
        if (items.size() > 0) {
            ret = true;
            ActionSheet dlg = new ActionSheet(getContext(), items, new OnActionSheetSelected() {
                @Override
                public void onSelected(int index) {
                    switch (index) {
                        case 2:
                            share(path);
                            break;
                        case 1:
                            saveImage(path, localFile, isGif);
                            break;
                        default:
                            break;
                    }
                }
            });
            dlg.show();
        }
        return ret;
    }

    /*
     * (non-Javadoc)
     * @see org.lorralix.view.manager.BaseView#init()
     */
    @SuppressWarnings("unchecked")
    @Override
    public void init() {
        // The layout must be inflated before findViews, and the page listener is attached before
        // the adapter so that later selections are reported.
        setContentView(R.layout.browse_pictures_view);
        findViews();
        viewPager.setOnPageChangeListener(pageChangeListener);
        if (viewParam != null && viewParam.data != null) {
            // V.data 可以是 List<String> 或者 List<ArticlePictureBean>
            if (viewParam.data instanceof List) {
                // The element type is decided by the first element only; an empty list is treated
                // as a path list.
                if (!((List) viewParam.data).isEmpty() && ((List) viewParam.data).get(0) instanceof ArticlePictureBean) {
                    // Null beans become empty paths so that indices in imagePaths stay aligned
                    // with pictureBeans for caption lookup.
                    pictureBeans = (List) viewParam.data;
                    imagePaths = new ArrayList<String>();
                    for (ArticlePictureBean bean : pictureBeans) {
                        if (bean != null) {
                            imagePaths.add(bean.url);
                        } else {
                            imagePaths.add("");
                        }
                    }
                    hasPictureBeans = true;
                } else {
                    // The caller's path list is used as the adapter's list directly.
                    imagePaths = (List) viewParam.data;
                    hasPictureBeans = false;
                }
            }
            // index, data1 and objectType are read even when data is not a List, and data1 is what
            // share uses for the title and QR code.
            pageIndex = viewParam.index;
            data = viewParam.data1;
            objectType = viewParam.objectType;
        }
        // Without usable data imagePaths stays null, so the pager has zero pages and the counter
        // texts are blank.
        adapter = new PhotoAdapter(imagePaths);
        adapter.setItemListeners(new PhotoClicklistener(), new PhotoLongClickListener());
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(pageIndex);
        backButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        // Called directly so that the counter and the caption or buttons reflect the starting page
        // without relying on a selection callback.
        onPageChanged(pageIndex);
    }

    public void updateButtons(int position) {
        // Example: objectType 1 shows only save, 2 shows only share, and 3 shows both.
        final boolean save = (objectType & 1) == 1;
        final boolean share = (objectType & 2) == 2;
        saveButton.setVisibility(save ? View.VISIBLE : View.GONE);
        shareButton.setVisibility(share ? View.VISIBLE : View.GONE);
    }

    public void updateCaption(int position) {
        String caption = null;
        if (hasPictureBeans && pictureBeans != null) {
            // A null bean or an out-of-range position throws here; the caption then stays null and
            // the text is hidden.
            try {
                caption = pictureBeans.get(position).desc;
            } catch (Exception e) {
            }
        }
        if (StringUtil.isEmpty(caption)) {
            captionText.setVisibility(View.GONE);
        } else {
            captionText.setText(caption);
            captionText.setVisibility(View.VISIBLE);
            // The scroll is reset so that each new caption starts at its top.
            captionScroll.scrollTo(0, 0);
        }
    }

    /*
     * (non-Javadoc)
     * @see org.lorralix.view.manager.BaseView#onShow()
     */
    @Override
    public void onShow() {
        super.onShow();
        // In caption mode the top bar stays visible but transparent over the image.
        topBar.setBackgroundColor(0x0);
        if (hasPictureBeans) {
            captionScroll.setVisibility(View.VISIBLE);
            captionContainer.setVisibility(View.GONE);
            captionScroll.setOverScrollMode(View.OVER_SCROLL_NEVER);
        } else {
            // Path mode hides the caption area and the whole top bar, shows captionContainer, and
            // lets a tap on the footer hide it until the next page change.
            captionScroll.setVisibility(View.GONE);
            captionContainer.setVisibility(View.VISIBLE);
            topBar.setVisibility(View.GONE);
            footer.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    footer.setVisibility(View.GONE);
                }
            });
        }
    }
}
