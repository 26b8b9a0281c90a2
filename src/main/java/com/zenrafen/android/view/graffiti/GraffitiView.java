/*
 * Shows a picture from a file path under a drawing layer so the user can mark it up in one of
 * three modes, then saves the result as a JPEG and hands back its path. init inflates the layout,
 * reads the path and callback from the view parameters and prepares two square stroke bitmaps.
 * onShow waits for layout, measures the container and calls setupCanvas, which sizes the drawing
 * frame to the picture's proportions, loads a downsampled copy and builds the drawing config. A
 * radio group later swaps the stroke bitmap and draw mode on that config, so a mode change relies
 * on setupCanvas having run. The confirm button saves, notifies the callback and leaves the view.
 */
package com.zenrafen.android.view.graffiti;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrafen.android.R;
import com.zenrafen.android.dialog.BaseDialog.BaseDialogOnclicklistener;
import com.zenrafen.android.dialog.GbTipDialog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.lorralix.log.DLOG;
import org.lorralix.log.UMConstant;
import org.lorralix.runtime.RT;
import org.lorralix.util.ClickUtil;
import org.lorralix.util.DMImageTool;
import org.lorralix.util.PhoneUtil;
import org.lorralix.util.UiUtil;
import org.lorralix.view.manager.BaseView;
import org.lorralix.view.manager.ViewParam;
import org.lorralix.widget.cropimage.CropView.CropImageCallBack;
import org.lorralix.widget.drawableview.DrawableView;
import org.lorralix.widget.drawableview.DrawableViewConfig;

public class GraffitiView extends BaseView implements View.OnClickListener,
        RadioGroup.OnCheckedChangeListener {

    public GraffitiView(Context context, ViewParam p_params) {
        super(context, p_params);
    }

    private RelativeLayout headerLayout;
    private TextView titleView;
    private TextView okView;
    private LinearLayout toolbarLayout;
    private TextView resetView;
    private RadioGroup modeGroup;
    private RadioButton mosaicButton;
    private RadioButton paintButton;
    private RadioButton patchButton;
    /**
     * Measured in onShow; its size is the bounding box the drawing frame is fitted into.
     */
    RelativeLayout canvasContainer;
    private FrameLayout canvasFrame;
    private ImageView backgroundView;
    /**
     * Receives the scaled picture as its source and the config; its paths decide whether reset
     * asks for confirmation, and obtainBitmap supplies what saveImage writes.
     */
    DrawableView drawableView;

    // 原图路径
    String imagePath;

    // 每次保存的图片路径
    String savedPath;

    // 绘图配置
    DrawableViewConfig config;

    /**
     * Container size in pixels, set only after the container has been laid out, so both are zero
     * before onShow's callback runs.
     */
    int canvasWidth, canvasHeight;

    /**
     * Stroke image for mode 0, scaled to a 40 dp square in init and recycled when the view is
     * detached.
     */
    Bitmap strokeBitmap;

    /**
     * Stroke image for mode 2, scaled to a 100 dp square in init and recycled with the other on
     * detach.
     */
    Bitmap patchBitmap;

    /**
     * Receives the saved file path; when it is null, saving still writes the file and leaves the
     * view.
     */
    CropImageCallBack cropCallback;

    /**
     * Container width divided by height, compared in setupCanvas with the picture's own ratio to
     * choose which side to fill.
     */
    float aspectRatio;

    @Override
    public String getViewName() {
        return "GraffitiView";
    }

    @Override
    public void init() {
        setContentView(R.layout.act_graffiti);
        findViews();
        // data carries the source file path and data1 the optional callback; both are cast
        // directly, so the opener must pass these types.
        imagePath = (String) viewParam.data;
        cropCallback = (CropImageCallBack) viewParam.data1;
        okView.setOnClickListener(this);
        resetView.setOnClickListener(this);
        modeGroup.setOnCheckedChangeListener(this);
        int strokeSize = PhoneUtil.dip2px(40.0f, getContext());
        // The copy with ARGB_8888 and mutable set gives an editable bitmap before scaling; dip2px
        // makes the size density-independent, for example 40 dp becomes 120 px at a density of 3.
        strokeBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.omb_ind_marker).copy(Bitmap.Config.ARGB_8888, true);
        strokeBitmap = DMImageTool.scaleBitmap(strokeBitmap, strokeSize, strokeSize);
        int patchSize = PhoneUtil.dip2px(100.0f, getContext());
        patchBitmap = BitmapFactory
                .decodeResource(getResources(), R.drawable.ind_omb_bullet)
                .copy(Bitmap.Config.ARGB_8888, true);
        patchBitmap = DMImageTool.scaleBitmap(patchBitmap, patchSize, patchSize);
    }

    @Override
    public void onShow() {
        super.onShow();
        // Measured sizes stay zero until layout has happened, so canvas setup waits until the
        // container has real dimensions.
        UiUtil.runAfterLayout(canvasContainer, new Runnable() {
            @Override
            public void run() {
                canvasWidth = canvasContainer.getMeasuredWidth();
                canvasHeight = canvasContainer.getMeasuredHeight();
                // Multiplying by 1.0f forces float division; a 1080 by 1620 container gives about
                // 0.667.
                aspectRatio = 1.0f * canvasWidth / canvasHeight;
                setupCanvas();
            }
        });
    }

    public void findViews() {
        headerLayout = (RelativeLayout) findViewById(R.id.header_layout);
        titleView = (TextView) findViewById(R.id.title_view);
        okView = (TextView) findViewById(R.id.ok_view);
        toolbarLayout = (LinearLayout) findViewById(R.id.toolbar_layout);
        resetView = (TextView) findViewById(R.id.reset_view);
        modeGroup = (RadioGroup) findViewById(R.id.mode_group);
        mosaicButton = (RadioButton) findViewById(R.id.mosaic_button);
        paintButton = (RadioButton) findViewById(R.id.paint_button);
        patchButton = (RadioButton) findViewById(R.id.patch_button);
        canvasContainer = (RelativeLayout) findViewById(R.id.canvas_container);
        canvasFrame = (FrameLayout) findViewById(R.id.canvas_frame);
        backgroundView = (ImageView) findViewById(R.id.background_view);
        drawableView = (DrawableView) findViewById(R.id.drawable_view);
    }

    @Override
    public Object getTag() {
        return getViewName();
    }

    final void setupCanvas() {
        int drawableWidth = canvasWidth;
        int drawableHeight = canvasHeight;
        // 按原图比例缩放画布
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Bounds-only decoding fills outWidth and outHeight without allocating pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imagePath, options);
            int bitmapWidth = options.outWidth;
            int bitmapHeight = options.outHeight;
            // If the dimensions come back as zero, the frame keeps the full container size.
            if (bitmapWidth != 0 && bitmapHeight != 0) {
                float bitmapAspectRatio = 1.0f * bitmapWidth / bitmapHeight;
                // A picture proportionally narrower than the container fills its height, otherwise
                // its width. With a 1080 by 1620 container (0.667), a 1000 by 2000 picture (0.5)
                // gives 810 by 1620, and a 3000 by 4000 picture (0.75) gives 1080 by 1440.
                if (bitmapAspectRatio < aspectRatio) {
                    drawableHeight = canvasHeight;
                    drawableWidth = (int) (drawableHeight * bitmapAspectRatio);
                } else {
                    drawableWidth = canvasWidth;
                    drawableHeight = (int) (drawableWidth / bitmapAspectRatio);
                }
            }
        } catch (Exception e) {
        }
        // Resizing the frame keeps the background and drawing canvas on the same fitted bounds.
        ViewGroup.LayoutParams containerLayoutParams = canvasFrame.getLayoutParams();
        containerLayoutParams.width = drawableWidth;
        containerLayoutParams.height = drawableHeight;
        canvasFrame.setLayoutParams(containerLayoutParams);
        // 背景
        Uri imageUri = Uri.parse("file://" + imagePath);
        try {
            // A failed load leaves the drawing view without a source bitmap instead of aborting
            // the rest of setup.
            Bitmap bitmap = loadScaledBitmap(imageUri, drawableWidth,
                    drawableHeight);
            drawableView.setSourceBitmap(bitmap);
        } catch (Exception e) {
        }
        // 画笔
        config = new DrawableViewConfig();
        config.setBackgroundId(R.drawable.transparent_bg);
        config.setStrokeBitmap(strokeBitmap);
        config.setStrokeColor(0xffff00ff);
        config.setShowCanvasBounds(true);
        config.setStrokeWidth(PhoneUtil.dip2px(3.0f, getContext()));
        // Minimum and maximum zoom are both 1, so the canvas cannot be zoomed.
        config.setMinZoom(1.0f);
        config.setMaxZoom(1.0f);
        // The config's canvas size matches the fitted frame so strokes line up with the scaled
        // picture.
        config.setCanvasHeight(drawableHeight);
        config.setCanvasWidth(drawableWidth);
        // Mode 0 with strokeBitmap is the same pairing the mosaic button applies in
        // onCheckedChanged.
        config.setDrawMode(0);
        drawableView.setConfig(config);
    }

    /**
     * Decodes in two passes: first only the bounds, then the pixels with a sample size from
     * DMImageTool for the target width and height, so a large picture is not loaded at full
     * resolution. Any exception or error, including out of memory, makes it return null.
     */
    protected Bitmap loadScaledBitmap(Uri imageUri, int width, int height) {
        Bitmap bitmap = null;
        BitmapFactory.Options options;
        ContentResolver resovler;
        InputStream imageStream = null;
        try {
            options = new BitmapFactory.Options();
            resovler = getContext().getContentResolver();
            options.inJustDecodeBounds = true;
            // The bounds pass consumes the stream, so it is closed and opened again before the
            // real decode.
            imageStream = resovler.openInputStream(imageUri);
            BitmapFactory.decodeStream(new BufferedInputStream(
                    imageStream, 16 * 1024), null, options);
            imageStream.close();
            options.inJustDecodeBounds = false;
            options.inSampleSize = DMImageTool.calculateInSampleSize(options, width, height);
            imageStream = resovler.openInputStream(imageUri);
            bitmap = BitmapFactory.decodeStream(new BufferedInputStream(
                    imageStream, 16 * 1024), null, options);
        } catch (Exception | Error e) {
        } finally {
            // Closes whichever stream is still held, the reopened one or the first if the failure
            // came before reopening.
            if (imageStream != null) {
                try {
                    imageStream.close();
                } catch (IOException e) {
                }
            }
        }
        return bitmap;
    }

    /**
     * Writes the current drawing as a quality 100 JPEG into the app's image directory, under a
     * name built from the current time in milliseconds, then notifies the callback and leaves. An
     * IOException while writing returns early, so neither the callback nor the close happens.
     */
    public void saveImage() {
        Bitmap bitmap = drawableView.obtainBitmap();
        RT.ensureDirs();
        String path = System.currentTimeMillis() + ".jpg";
        File imageFile = new File(RT.imageDir, path);
        // Recorded before writing so notifyImageSaved can report it afterwards.
        savedPath = imageFile.getPath();
        // Two saves within the same millisecond would get the same name, so any existing file is
        // removed first.
        if (imageFile.exists()) {
            imageFile.delete();
        }
        OutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(imageFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            outputStream.flush();
            outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        } finally {
            // Covers the case where writing failed before the close inside the try block.
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                }
            }
        }
        notifyImageSaved();
        finishOrReturn();
    }

    public void notifyImageSaved() {
        if (cropCallback != null) {
            // Reports the path set by the most recent saveImage call.
            cropCallback.onCropped(savedPath);
        }
    }

    public void finishOrReturn() {
        // When this is the only view the controller holds, the host Activity is finished;
        // otherwise only this view closes. The context must be an Activity for the cast to work.
        if (getController().getViewCount() == 1) {
            ((Activity) getContext()).finish();
        } else {
            close();
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Each mode pairs a draw mode number with a stroke bitmap: 0 with the 40 dp marker image,
        // 1 with none, 2 with the 100 dp patch image. Every choice is also logged as an event.
        switch (checkedId) {
            case R.id.mosaic_button:
                config.setStrokeBitmap(strokeBitmap);
                config.setDrawMode(0);
                DLOG.onEvent(UMConstant.GraffitiFunctionSelection, "mosaic");
                break;
            case R.id.paint_button:
                config.setStrokeBitmap(null);
                config.setDrawMode(1);
                DLOG.onEvent(UMConstant.GraffitiFunctionSelection, "paint");
                break;
            case R.id.patch_button:
                config.setStrokeBitmap(patchBitmap);
                config.setDrawMode(2);
                DLOG.onEvent(UMConstant.GraffitiFunctionSelection, "patch");
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Rapid repeated taps are ignored, so a double tap cannot save twice or open two dialogs.
        if (ClickUtil.isFastClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.ok_view:
                DLOG.onEvent(UMConstant.GraffitiOk);
                saveImage();
                break;
            case R.id.reset_view:
                // Reset does nothing when no paths have been drawn; otherwise a dialog asks first,
                // and only confirming clears the drawing.
                if (drawableView.getPaths() == null
                        || drawableView.getPaths().size() <= 0) {
                    return;
                }
                GbTipDialog dialog = new GbTipDialog(getContext());
                dialog.setTitle("恢复原图会丢失掉已经画上的内容呀！！！确定恢复原图吗？");
                dialog.setOnDialogClickListener(new BaseDialogOnclicklistener() {
                    @Override
                    public void onCancel(Dialog dialog) {
                    }

                    @Override
                    public void onConfirm(Dialog dialog) {
                        drawableView.clear();
                        DLOG.onEvent(UMConstant.GraffitiReset);
                    }
                });
                dialog.show();
                break;
            default:
                break;
        }
    }

    /**
     * Releases the two stroke bitmaps made in init; nulling them prevents a second recycle, and
     * exceptions are ignored.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        try {
            if (strokeBitmap != null) {
                strokeBitmap.recycle();
                strokeBitmap = null;
            }
            if (patchBitmap != null) {
                patchBitmap.recycle();
                patchBitmap = null;
            }
        } catch (Exception e) {
        }
    }
}
