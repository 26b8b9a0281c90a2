package com.facebook.fresco;

import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.text.TextUtils;

import com.facebook.binaryresource.BinaryResource;
import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.CacheKey;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.image.CloseableBitmap;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;

import java.io.File;

/**
 * Disk cache look-up and the controller listeners handed to FrescoImageHelper.getImage.
 */
public class FrescoConfigConstants {

    /**
     * The file that holds the encoded image of uri in the main disk cache, or null when it is not
     * cached (or Fresco is not set up).
     */
    public static File getImageDiskCacheFile(String uri) {
        if (TextUtils.isEmpty(uri)) {
            return null;
        }
        try {
            ImagePipelineFactory factory = ImagePipelineFactory.getInstance();
            CacheKey key = factory.getImagePipeline().getCacheKeyFactory()
                    .getEncodedCacheKey(ImageRequest.fromUri(Uri.parse(uri)), null);
            BinaryResource resource = factory.getMainFileCache().getResource(key);
            if (resource instanceof FileBinaryResource) {
                return ((FileBinaryResource) resource).getFile();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Calls handle once the final image is set, with the image, whether it is animated, the
     * drawee's size and the image's width to height ratio.
     */
    public static abstract class FrescoPreHandleListener extends BaseControllerListener<Object> {
        protected SimpleDraweeView draweeview;
        protected boolean isGif;

        public FrescoPreHandleListener(SimpleDraweeView draweeView) {
            this.draweeview = draweeView;
        }

        @Override
        public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
            if (!(imageInfo instanceof ImageInfo)) {
                return;
            }
            ImageInfo info = (ImageInfo) imageInfo;
            isGif = animatable != null || !(info instanceof CloseableBitmap);
            float aspectRatio = info.getHeight() > 0 ? (float) info.getWidth() / info.getHeight() : 1f;
            int w = draweeview != null ? draweeview.getWidth() : 0;
            int h = draweeview != null ? draweeview.getHeight() : 0;
            handle(info, isGif, w, h, aspectRatio);
        }

        public abstract void handle(ImageInfo imageInfo, boolean isGif, int viewWidth,
                int viewHeight, float aspectRatio);
    }

    /**
     * Gives the drawee the loaded image's own aspect ratio. manageLayer tells whether the image
     * is larger than a hardware layer can hold, so a view showing it needs a software layer.
     */
    public static class ActualRatioControllerListener extends FrescoPreHandleListener {
        static final int MAX_TEXTURE_SIZE = 4096;

        protected boolean manageLayer;

        public ActualRatioControllerListener(SimpleDraweeView draweeView) {
            super(draweeView);
        }

        @Override
        public void handle(ImageInfo imageInfo, boolean isGif, int viewWidth, int viewHeight,
                float aspectRatio) {
            manageLayer = imageInfo.getWidth() > MAX_TEXTURE_SIZE
                    || imageInfo.getHeight() > MAX_TEXTURE_SIZE;
            if (draweeview != null && aspectRatio > 0) {
                draweeview.setAspectRatio(aspectRatio);
            }
        }
    }
}
