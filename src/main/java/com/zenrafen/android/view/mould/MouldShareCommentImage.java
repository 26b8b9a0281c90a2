/*
 * Renders a comment into a shareable JPEG. The view inflates its layout once, and renderToImage
 * fills it from a CommentBean, measures it at a fixed width and draws it onto an off-screen
 * bitmap. It then saves the bitmap in the temp image directory and returns the file path. Pictures
 * are looked up through getMemoryCachedImage and, if that yields null, loaded from the disk cache
 * file for the same URI. The avatar falls back to a default drawable, and the comment picture is
 * hidden when neither source yields an image.
 */
package com.zenrafen.android.view.mould;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.fresco.FrescoConfigConstants;
import com.facebook.fresco.FrescoImageHelper;
import com.facebook.fresco.FrescoImageView;
import com.facebook.fresco.FrescoParam;
import com.zenrafen.android.R;
import com.zenrafen.android.logic.bean.CommentBean;
import com.zenrafen.android.logic.bean.ArticlePictureBean;

import org.lorralix.log.DLOG;
import org.lorralix.runtime.RT;
import org.lorralix.util.DMImageTool;
import org.lorralix.util.StringUtil;
import org.lorralix.util.UiUtil;

/**
 * 模板 － 分享图片
 */
public class MouldShareCommentImage extends LinearLayout {

    /**
     * Output width in pixels; the height is measured from the content on each render.
     */
    private int imageWidth = 720;
    private int imageHeight = 0;

    private FrescoImageView avatarView;
    private TextView nameView;
    private TextView contentView;
    private ImageView commentImageView;
    private TextView titleView;
    private ImageView qrCodeView;
    private LinearLayout extendLayout;
    private ImageView eliteIcon;

    public MouldShareCommentImage(Context context) {
        super(context);

        initLayout();
    }

    private void findViews() {
        avatarView = (FrescoImageView) findViewById(R.id.iv_user_avatar);
        nameView = (TextView) findViewById(R.id.tv_user_name);
        contentView = (TextView) findViewById(R.id.tv_content);
        commentImageView = (ImageView) findViewById(R.id.iv_comment_img);
        titleView = (TextView) findViewById(R.id.tv_article_title);
        qrCodeView = (ImageView) findViewById(R.id.iv_qrcode);
        extendLayout = (LinearLayout) findViewById(R.id.layout_extend);
        eliteIcon = (ImageView) findViewById(R.id.iv_iselite);
    }

    private void initLayout() {
        this.setOrientation(LinearLayout.VERTICAL);

        // Inflated with this LinearLayout as the root, so findViews can resolve the child views
        // right after.
        LayoutInflater.from(getContext()).inflate(R.layout.mould_share_comment_image, this);
        findViews();
    }

    public String renderToImage(CommentBean commentBean) {
        // Width is fixed to imageWidth while the height wraps the content, matching the measure
        // call below.
        this.setLayoutParams(new LinearLayout.LayoutParams(imageWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        try {
            FrescoParam fParam = new FrescoParam(commentBean.user.avatar, FrescoParam.QiniuParam.C_M);

            Bitmap mcImage = FrescoImageHelper.getMemoryCachedImage(fParam);
            // The memory cache is tried first, then the cached file on disk; when both give null,
            // the default avatar is set as the background.
            if (null == mcImage) {
                String imagePath = FrescoConfigConstants.getImageDiskCacheFile(fParam.getURI())
                        .getAbsolutePath();
                mcImage = DMImageTool.loadBitmap(imagePath, false);
            }
            if (mcImage == null) {
                avatarView.setBackgroundResource(R.drawable.def_avatar);
            } else {
                BitmapDrawable bd = new BitmapDrawable(mcImage);
                avatarView.getHierarchy().setImage(bd, 1.0f, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        nameView.setText(commentBean.user.nickname);
        contentView.setText(commentBean.content);

        // Only the first picture is rendered. A prohibited one is looked up with the B_C_M
        // parameter instead of C_M, so a different cached variant is used.
        if (commentBean.pictures != null && commentBean.pictures.size() > 0) {
            try {
                ArticlePictureBean pictureBean = commentBean.pictures.get(0);
                FrescoParam.QiniuParam urlPort = pictureBean.isProhibited() ? FrescoParam.QiniuParam.B_C_M : FrescoParam.QiniuParam.C_M;
                FrescoParam fParam = new FrescoParam(pictureBean.url, urlPort);

                Bitmap mcImage = FrescoImageHelper.getMemoryCachedImage(fParam);
                if (null == mcImage) {
                    String imagePath = FrescoConfigConstants.getImageDiskCacheFile(fParam.getURI())
                            .getAbsolutePath();
                    mcImage = DMImageTool.loadBitmap(imagePath, false);
                }
                if (mcImage != null) {
                    commentImageView.setImageBitmap(mcImage);
                    commentImageView.setVisibility(VISIBLE);
                } else {
                    commentImageView.setVisibility(GONE);
                }
            } catch (Exception e) {
                // Any failure here hides the picture area, so it is left out of the rendered
                // image.
                e.printStackTrace();
                commentImageView.setVisibility(GONE);
            }
        } else {
            commentImageView.setVisibility(GONE);
        }

        // The article title is preferred, with its summary as the fallback; when neither exists,
        // the title row is removed from the layout.
        String title = "";
        if (commentBean.article != null) {
            title = commentBean.article.title;
            if (StringUtil.isEmpty(title)) {
                title = commentBean.article.summary;
            }
        }

        if (!StringUtil.isEmpty(title)) {
            titleView.setText(title);
            titleView.setVisibility(VISIBLE);
        } else {
            titleView.setText("");
            titleView.setVisibility(GONE);
        }

        eliteIcon.setVisibility(commentBean.elite ? VISIBLE : GONE);

        // The view is not attached to a window, so it is measured and laid out by hand; unlaid, it
        // would draw at zero size. For example, a measured height of 1180 gives a 720x1180 bitmap.
        imageHeight = UiUtil.measureView(this, imageWidth).y;
        DLOG.log("mould_share","w="+imageWidth+" h="+imageHeight);
        this.layout(0, 0, imageWidth, imageHeight);

        Bitmap bitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        this.draw(canvas);

        // The file name joins the current time in milliseconds with the bitmap size, giving a name
        // like 1234567890_720x1180.jpg under RT.tempImageDir.
        String sIPath = RT.tempImageDir + String.valueOf(System.currentTimeMillis())
                + "_" + bitmap.getWidth() + "x" + bitmap.getHeight()
                + ".jpg";

        DMImageTool.saveBitmap(bitmap, sIPath);

        return sIPath;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
    }
}
