package com.zenrafen.android.view.article;

/**
 * Bean_上传图片的对象
 */
public class UgcPublishView$UpdateImgObj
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
     * Filled from the upload result, and zero until then.
     */
    public int pictureWidth;
    public int pictureHeight;

    @Override
    public boolean equals(Object obj)
    {
        // Equality is by local url only, so two objects with a null url are never equal.
        return obj != null && (obj instanceof UgcPublishView$UpdateImgObj) && url != null
                && url.equals(((UgcPublishView$UpdateImgObj)obj).url);
    }
}
