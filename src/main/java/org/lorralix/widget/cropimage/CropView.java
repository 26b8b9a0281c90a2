/*
 * Hosts the crop screen. init reads the image path, aspect ratio and result callback from the
 * ViewParam, and onShow decodes the image downsampled to the screen size and hands it to
 * CropImageView. The buttons zoom the image or rotate it by 90 degrees. On confirm, saveCrop
 * snapshots this whole view, cuts out the crop window, writes it as a JPEG in the runtime temp
 * directory, passes that path to the callback and closes the screen. A failed decode closes the
 * screen at once; a failed snapshot leaves it open.
 */
package org.lorralix.widget.cropimage;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.zenrafen.android.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.lorralix.runtime.RT;
import org.lorralix.util.DMImageTool;
import org.lorralix.view.manager.BaseView;
import org.lorralix.view.manager.ViewParam;

public class CropView extends BaseView implements View.OnClickListener {

    public CropView(Context context, ViewParam param) {
        super(context, param);
    }

    @Override
    public String getViewName() {
        return "CropImageView";
    }

    private View titleView;
    private CropImageView cropImageView;
    private View zoomInButton;
    private View zoomOutButton;
    private View confirmButton;
    private View rotateLeftButton;
    private View rotateRightButton;

    /**
     * Expects viewParam.data to be a path String, viewParam.type a number in text form and
     * viewParam.data1 a CropImageCallBack. A type that does not parse as a float throws
     * NumberFormatException out of init.
     */
    @Override
    public void init() {
        setContentView(R.layout.view_crop);
        titleView = findViewById(R.id.title_layout);
        cropImageView = (CropImageView) findViewById(R.id.crop_image);
        zoomInButton = findViewById(R.id.zoom_in_button);
        zoomOutButton = findViewById(R.id.zoom_out_button);
        confirmButton = findViewById(R.id.confirm_button);
        rotateLeftButton = findViewById(R.id.rotate_left_button);
        rotateRightButton = findViewById(R.id.rotate_right_button);
        zoomInButton.setOnClickListener(this);
        zoomOutButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        rotateLeftButton.setOnClickListener(this);
        rotateRightButton.setOnClickListener(this);

        // 从参数取值
        imagePath = (String) viewParam.data;
        aspectRatio = Float.parseFloat(viewParam.type);
        callback = (CropImageCallBack) viewParam.data1;

        // Only negatives are replaced here; zero and other values below 1 are raised to 1 later by
        // CropImageView.setAspectRatio.
        if (aspectRatio < 0) {
            aspectRatio = 1.0f;
        }
    }

    private int imageWidth;
    private int imageHeight;

    float aspectRatio = 1.0f;

    /**
     * Decodes with the display size as the target, so a large photo is sampled down before it
     * reaches the view. An empty or null path leaves the view empty and the screen open. Any
     * exception during loading is printed and otherwise ignored.
     */
    @Override
    public void onShow() {
        super.onShow();
        cropImageView.setShowGuideLines(false);
        cropImageView.setAspectRatio(aspectRatio);
        try {
            int w = getResources().getDisplayMetrics().widthPixels;
            int h = getResources().getDisplayMetrics().heightPixels;
            if (!TextUtils.isEmpty(imagePath)) {
                Bitmap bitmap = decodeSampledBitmap(Uri.fromFile(new File(imagePath)), w, h);
                if (bitmap == null) {
                    finishCrop();
                } else {
                    imageWidth = bitmap.getWidth();
                    imageHeight = bitmap.getHeight();
                    cropImageView.setBitmap(bitmap, true);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void finishCrop() {
        // last view on the stack: close the hosting activity
        if (getController().getViewCount() == 1) {
            ((Activity)getContext()).finish();
        } else {
            close();
        }
    }

    String imagePath;
    String resultPath;

    /**
     * Without a callback, the result path is dropped.
     */
    public void notifyCropped() {
        if (callback != null) {
            callback.onCropped(resultPath);
        }
    }

    CropImageCallBack callback;

    @Override
    public Object getTag() {
        return getViewName();
    }

    /**
     * Turning the drawing cache off and on again discards any old snapshot, so getDrawingCache
     * renders the current image and overlay. Only the crop's vertical bounds are shifted, by the
     * title's measured height, before cutting from this view's snapshot. Any Exception or Error
     * while copying leaves cropedBitmap null, and the method then does nothing.
     */
    void saveCrop() {
        Bitmap cropedBitmap = null;
        try {
            setDrawingCacheEnabled(false);
            setDrawingCacheEnabled(true);
            int left = cropImageView.getCropLeft();
            int right = cropImageView.getCropRight();
            int top = cropImageView.getCropTop();
            int bottom = cropImageView.getCropBottom();
            top = top + titleView.getMeasuredHeight();
            bottom = bottom + titleView.getMeasuredHeight();
            cropedBitmap = Bitmap.createBitmap(getDrawingCache());
            cropedBitmap = Bitmap.createBitmap(cropedBitmap, left, top, right - left, bottom - top);
        } catch (Exception e) {

        } catch (Error e) {

        }

        if (cropedBitmap != null) {
            RT.ensureDirs();
            // Names the file from the current millisecond time, deletes any existing file with
            // that name, and writes the JPEG at quality 100.
            String localTempImgFileName = String.valueOf(System.currentTimeMillis()) + ".jpg";
            File file = new File(RT.tempDir, localTempImgFileName);
            resultPath = file.getPath();
            if (file.exists()) {
                file.delete();
            }
            try {
                FileOutputStream fos = new FileOutputStream(file);
                try {
                    cropedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    fos.flush();
                } finally {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            // Runs only after the file was written; on an IOException the screen stays open.
            notifyCropped();
            finishCrop();
        }
    }

    public boolean shouldCache() {
        return false;
    }

    /**
     * Decodes in two passes. The first reads only the image bounds into options; the second
     * reopens the URI, because the first stream was consumed and closed, and decodes at the sample
     * size DMImageTool derives from those bounds and the requested size. Returns null on any
     * Exception or Error, including a missing file or running out of memory.
     */
    protected Bitmap decodeSampledBitmap(Uri selectedImage, int reqWidth, int reqHeight) {
        Bitmap b = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            final ContentResolver cr = getContext().getContentResolver();
            options.inJustDecodeBounds = true;
            InputStream in = new BufferedInputStream(cr.openInputStream(selectedImage), 16384);
            try {
                BitmapFactory.decodeStream(in, null, options);
            } finally {
                in.close();
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = DMImageTool.calculateInSampleSize(options, reqWidth, reqHeight);
            in = new BufferedInputStream(cr.openInputStream(selectedImage), 16384);
            try {
                b = BitmapFactory.decodeStream(in, null, options);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            // ignore
        } catch (Error e) {

        }
        return b;
    }

    /**
     * The rotation buttons turn the image by 90 degrees about the view centre and request a
     * redraw; confirm runs saveCrop on the calling thread.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.zoom_in_button:
                cropImageView.zoomIn();
                break;
            case R.id.zoom_out_button:
                cropImageView.zoomOut();
                break;
            case R.id.confirm_button:
                saveCrop();
                break;
            case R.id.rotate_left_button: {
                cropImageView.rotate(-90);
                cropImageView.postInvalidate();
            }
            break;
            case R.id.rotate_right_button:
                cropImageView.rotate(90);
                cropImageView.postInvalidate();
                break;
        }
    }

    /**
     * Receives the path of the written JPEG. It is called only after the file is written, and
     * before the screen closes.
     */
    public interface CropImageCallBack {
        void onCropped(String path);
    }
}
