package com.facebook.fresco;

import com.facebook.drawee.drawable.ScalingUtils;
import com.zenrafen.android.R;

/**
 * What FrescoImageHelper loads into a drawee: the address, the Qiniu size variant that is asked
 * for, the placeholder and failure images and the scale types.
 */
public class FrescoParam {

    /**
     * Qiniu image processing variants. C_ crops to a square box, Z_MAX_ zooms to fit within the
     * box, Z_MIN_ zooms until the shorter side is the box side; S, M and L are 200, 400 and 720
     * px. B_ adds a blur.
     */
    public enum QiniuParam {
        C_S("imageView2/1/w/200/h/200"),
        C_M("imageView2/1/w/400/h/400"),
        C_L("imageView2/1/w/720/h/720"),
        Z_MAX_M("imageView2/2/w/400/h/400"),
        Z_MAX_L("imageView2/2/w/720/h/720"),
        Z_MIN_M("imageView2/3/w/400/h/400"),
        Z_MIN_L("imageView2/3/w/720/h/720"),
        B_C_M("imageView2/1/w/400/h/400|imageMogr2/blur/30x20"),
        B_C_L("imageView2/1/w/720/h/720|imageMogr2/blur/30x20"),
        B_Z_MAX_M("imageView2/2/w/400/h/400|imageMogr2/blur/30x20"),
        B_Z_MAX_L("imageView2/2/w/720/h/720|imageMogr2/blur/30x20");

        final String fop;

        QiniuParam(String fop) {
            this.fop = fop;
        }
    }

    String url;
    QiniuParam qiniuParam;

    /** Placeholder shown until the image is set; 0 keeps the view's own. */
    public int DefaultImageID = R.drawable.def_image;
    int failureImageID;
    ScalingUtils.ScaleType scaleType;
    ScalingUtils.ScaleType scaleTypeDef;
    boolean autoPlayAnimations = true;

    public FrescoParam(String url) {
        this.url = url;
    }

    public FrescoParam(String url, QiniuParam qiniuParam) {
        this.url = url;
        this.qiniuParam = qiniuParam;
    }

    public void setQiniuParam(QiniuParam qiniuParam) {
        this.qiniuParam = qiniuParam;
    }

    public void setDefaultImage(int resId) {
        DefaultImageID = resId;
    }

    public void setFailureImage(int resId) {
        failureImageID = resId;
    }

    /** Scale type of the loaded image. */
    public void setScaleType(ScalingUtils.ScaleType scaleType) {
        this.scaleType = scaleType;
    }

    /** Scale type of the placeholder. */
    public void setScaleTypeDef(ScalingUtils.ScaleType scaleTypeDef) {
        this.scaleTypeDef = scaleTypeDef;
    }

    public void setAutoPlayAnimations(boolean autoPlayAnimations) {
        this.autoPlayAnimations = autoPlayAnimations;
    }

    /**
     * The address that is loaded and cached: an http(s) URL without a query gets the variant as
     * "?imageView2/...", anything else (file://, res://, a URL with a query) is used as it is.
     * Null gives "".
     */
    public String getURI() {
        if (url == null) {
            return "";
        }
        String u = url.trim();
        String lower = u.toLowerCase();
        if (qiniuParam != null && (lower.startsWith("http://") || lower.startsWith("https://"))
                && u.indexOf('?') < 0) {
            return u + "?" + qiniuParam.fop;
        }
        return u;
    }

    /**
     * True for media uploaded through the app, whose file names carry the "-GB_w_h" mark, e.g.
     * "abc-GB_12_34-C.jpg".
     */
    public static boolean isGbImage(String url) {
        return url != null && url.matches("(?i)^https?://.*-GB(_[a-zA-Z0-9]{1,9}){2}.*");
    }
}
