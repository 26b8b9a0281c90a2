package com.facebook.fresco;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.fresco.FrescoParam.QiniuParam;
import com.facebook.imageformat.DefaultImageFormats;
import com.facebook.imageformat.ImageFormatChecker;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.image.CloseableBitmap;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.zenrafen.android.R;

import java.io.File;

/**
 * Loads images through Fresco as a FrescoParam describes them.
 */
public class FrescoImageHelper {

    /**
     * Receives the decoded image; bitmap is null for an animated image or a failed load. The
     * bitmap is only valid during the call.
     */
    public interface CloseableImageCallback {
        void callback(CloseableImage closeableImage, Bitmap bitmap);
    }

    static ImageRequest buildRequest(FrescoParam param) {
        String uri = param.getURI();
        return TextUtils.isEmpty(uri) ? null : ImageRequest.fromUri(Uri.parse(uri));
    }

    /**
     * Sets the param's placeholder, failure image and scale types on the view and loads the
     * image into it; listener (may be null) hears the controller's events.
     */
    public static void getImage(FrescoParam param, SimpleDraweeView view,
            ControllerListener<? super ImageInfo> listener) {
        GenericDraweeHierarchy hierarchy = view.getHierarchy();
        if (param.DefaultImageID != 0) {
            if (param.scaleTypeDef != null) {
                hierarchy.setPlaceholderImage(param.DefaultImageID, param.scaleTypeDef);
            } else {
                hierarchy.setPlaceholderImage(param.DefaultImageID);
            }
        }
        if (param.failureImageID != 0) {
            hierarchy.setFailureImage(param.failureImageID);
        }
        if (param.scaleType != null) {
            hierarchy.setActualImageScaleType(param.scaleType);
        }
        view.setController(Fresco.newDraweeControllerBuilder()
                .setImageRequest(buildRequest(param))
                .setAutoPlayAnimations(param.autoPlayAnimations)
                .setControllerListener(listener)
                .setOldController(view.getController())
                .build());
    }

    public static void getImage(FrescoParam param, SimpleDraweeView view) {
        getImage(param, view, null);
    }

    public static void getImage(String url, QiniuParam qiniuParam, SimpleDraweeView view) {
        getImage(new FrescoParam(url, qiniuParam), view, null);
    }

    /**
     * Fetches and decodes the image without a view. The callback runs on the UI thread when
     * callbackOnUiThread is set, otherwise on the pipeline's background thread.
     */
    public static void getImage(FrescoParam param, final CloseableImageCallback callback,
            boolean callbackOnUiThread) {
        ImageRequest request = buildRequest(param);
        if (request == null) {
            callback.callback(null, null);
            return;
        }
        DataSource<CloseableReference<CloseableImage>> dataSource =
                Fresco.getImagePipeline().fetchDecodedImage(request, null);
        dataSource.subscribe(new BaseDataSubscriber<CloseableReference<CloseableImage>>() {
            @Override
            protected void onNewResultImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                if (!dataSource.isFinished()) {
                    return;
                }
                CloseableReference<CloseableImage> ref = dataSource.getResult();
                try {
                    CloseableImage image = ref != null ? ref.get() : null;
                    Bitmap bitmap = image instanceof CloseableBitmap
                            ? ((CloseableBitmap) image).getUnderlyingBitmap() : null;
                    callback.callback(image, bitmap);
                } finally {
                    CloseableReference.closeSafely(ref);
                }
            }

            @Override
            protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                callback.callback(null, null);
            }
        }, callbackOnUiThread ? UiThreadImmediateExecutorService.getInstance()
                : CallerThreadExecutor.getInstance());
    }

    /** Avatar in the medium crop, def_avatar until it loads. */
    public static void getAvatar_M(String url, SimpleDraweeView view) {
        FrescoParam param = new FrescoParam(url, QiniuParam.C_M);
        param.DefaultImageID = R.drawable.def_avatar;
        getImage(param, view, null);
    }

    /** Avatar in the small crop, def_avatar until it loads. */
    public static void getAvatar_S(String url, SimpleDraweeView view) {
        FrescoParam param = new FrescoParam(url, QiniuParam.C_S);
        param.DefaultImageID = R.drawable.def_avatar;
        getImage(param, view, null);
    }

    public static FrescoImageView createView(Context context) {
        return new FrescoImageView(context);
    }

    /**
     * A copy of the image's bitmap if the decoded image is in the memory cache, else null.
     */
    public static Bitmap getMemoryCachedImage(FrescoParam param) {
        ImageRequest request = buildRequest(param);
        if (request == null) {
            return null;
        }
        ImagePipeline pipeline = Fresco.getImagePipeline();
        CloseableReference<CloseableImage> ref = pipeline.getCachedImage(pipeline.getCacheKey(request, null));
        try {
            if (ref != null && ref.get() instanceof CloseableBitmap) {
                Bitmap b = ((CloseableBitmap) ref.get()).getUnderlyingBitmap();
                return b.copy(b.getConfig() != null ? b.getConfig() : Bitmap.Config.ARGB_8888, false);
            }
        } finally {
            CloseableReference.closeSafely(ref);
        }
        return null;
    }

    /**
     * Decodes the image's file in the disk cache (the first frame of a GIF), or null when it is
     * not there.
     */
    public static Bitmap getDiskCachedImage(FrescoParam param) {
        File file = FrescoConfigConstants.getImageDiskCacheFile(param.getURI());
        if (file == null || !file.exists()) {
            return null;
        }
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }

    /** Whether the local file at path is a GIF, by its header. */
    public static boolean isGifWithLocalImage(String path) {
        try {
            return ImageFormatChecker.getImageFormat(path) == DefaultImageFormats.GIF;
        } catch (Exception e) {
            return false;
        }
    }
}
