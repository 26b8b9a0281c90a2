/*
 * Shows one elite comment as a list row. The constructor inflates the layout and finds the child
 * views. bindItem fills the content and author from the CommentBean inside a ListStateItem, then
 * calls updateBottomLines to choose the divider from the next row's view type. The user click
 * listener reads the comment field when clicked, so it acts on the last bound comment. The nested
 * BgDrawable crops its bitmap from the top-left corner to the target's aspect ratio and scales it
 * to fill the canvas.
 */
package com.zenrafen.android.cell.resource;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.fresco.FrescoImageHelper;
import com.facebook.fresco.FrescoImageView;
import com.facebook.fresco.FrescoParam;
import com.zenrafen.android.R;
import com.zenrafen.android.adapter.ListCell;
import com.zenrafen.android.adapter.ListStateItem;
import com.zenrafen.android.adapter.ResourceAdapter;
import com.zenrafen.android.logic.bean.CommentBean;
import com.zenrafen.android.logic.bean.MedalBean;
import com.zenrafen.android.view.ViewGT;
import com.zenrafen.android.view.main.HomeView;

import org.lorralix.RDBaseAdapter;
import org.lorralix.util.ClickUtil;
import org.lorralix.util.StringUtil;
import org.lorralix.view.manager.ViewController;

/**
 * 资源 --- 神回复
 */
public class CommentEliteCell extends LinearLayout implements ListCell {
    
    ListStateItem listItem;
    /**
     * Replaced only when the item's data is a CommentBean; otherwise the previous comment stays
     * bound.
     */
    CommentBean comment;
    RDBaseAdapter adapter;
    
    int position;
    
    private View background;
    private TextView content;// 评论内容
    private FrescoImageView userAvatar;// 用户头像
    private ImageView vuserTag;// V标志
    private TextView userName;// 用户昵称
    private FrescoImageView userMedal;//用户军衔
    private RelativeLayout userLayout;
    
    private ImageView coverImage;
    private RelativeLayout layoutA;
    private RelativeLayout layoutB;
    
    private View line10;
    private View line1;
    private View line5Transparent;
    private RelativeLayout bottomLine;
    
    public CommentEliteCell(Context context) {
        super(context);
        initView();
    }
    
    private void findViews() {
        background = findViewById(R.id.bg);
        content = (TextView) this.findViewById(R.id.tv_content);
        userAvatar = (FrescoImageView) this.findViewById(R.id.fiv_user_avatar);
        vuserTag = (ImageView) this.findViewById(R.id.iv_vuser_tag);
        userName = (TextView) this.findViewById(R.id.tv_user_name);
        userMedal = (FrescoImageView) this.findViewById(R.id.fiv_user_medal);
        userLayout = (RelativeLayout) this.findViewById(R.id.layout_user);
        coverImage = (ImageView) this.findViewById(R.id.imageView);
        layoutA = (RelativeLayout) this.findViewById(R.id.layout_a);
        layoutB = (RelativeLayout) this.findViewById(R.id.layout_b);
        line10 = this.findViewById(R.id.item_bottom_line_10);
        line1 = this.findViewById(R.id.item_bottom_line_1);
        line5Transparent = this.findViewById(R.id.item_bottom_line_5_transparent);
        bottomLine = (RelativeLayout) this.findViewById(R.id.item_bottom_line);
    }
    
    public void initView() {
        
        LayoutInflater.from(getContext()).inflate(R.layout.cell_comment_elite, this);
        
        findViews();
    }
    
    @Override
    public void bindItem(Object data, int pos,BaseAdapter adapter1) {
        
        this.position = pos;
        // This cast throws for any adapter that is not an RDBaseAdapter; null passes through.
        this.adapter = (RDBaseAdapter) adapter1;
        
        if (data != null && data instanceof ListStateItem) {
            listItem = (ListStateItem) data;
            
            if (listItem.data instanceof CommentBean) {
                comment = (CommentBean) listItem.data;
            }
        }
        
        // Without a bound comment, no content or author view is touched.
        if (null != comment) {
            content.setText(comment.content);
            
            // When the comment has no user, the avatar, name, medal and V tag are cleared.
            if (null != comment.user) {
                // 头像
                userAvatar.setVisibility(View.VISIBLE);
                FrescoImageHelper.getAvatar_M(comment.user.avatar, userAvatar);
                // 昵称
                userName.setText(comment.user.nickname);
                // 军衔
                MedalBean item = comment.user.getShowMedal();
                if (item != null) {
                    FrescoImageHelper.getImage(new FrescoParam(item.icon, FrescoParam.QiniuParam.C_S), userMedal, null);
                    userMedal.setVisibility(View.VISIBLE);
                }else{
                    userMedal.setVisibility(View.GONE);
                }
                
                // 头像与昵称点击事件
                userAvatar.setOnClickListener(userClickListener);
                userName.setOnClickListener(userClickListener);
                
                // A userType of 4 shows the V tag; any other value hides it.
                if (comment.user.userType == 4) {
                    vuserTag.setVisibility(View.VISIBLE);
                } else {
                    vuserTag.setVisibility(View.GONE);
                }
            } else {
                // INVISIBLE rather than GONE keeps the avatar's space in the layout.
                userAvatar.setVisibility(View.INVISIBLE);
                userName.setText("");
                userMedal.setVisibility(View.GONE);
                vuserTag.setVisibility(View.GONE);
            }
        }
        
        updateBottomLines(); 
    }
    
    // 头像与昵称的点击事件
    OnClickListener userClickListener = new OnClickListener() {
        
        @Override
        public void onClick(View v) {
            if (ClickUtil.isFastClick()) {
                return;
            }
            switch (v.getId()) {
                case R.id.fiv_user_avatar:
                case R.id.tv_user_name:
                    // Opens the profile only when the user has a non-empty userId; the context
                    // must be a ViewController.
                    if (comment != null && comment.user != null && !StringUtil.isEmpty(comment.user.userId)) {
                        ViewGT.openUserInfo((ViewController) getContext(), comment.user);
                    }
                    break;
            }
        }
    };
    
    // 判定是否隐留最后一条的底线
    public void updateBottomLines() {
        try {
            // Dividers change only when a next item exists and the adapter's parentView is a
            // HomeView; otherwise they keep their current state. Any exception, for example from a
            // null adapter, is swallowed.
            if (null != RDBaseAdapter.getItemSafe(adapter, position + 1)&& adapter.parentView instanceof HomeView) {
                int type = adapter.getItemViewType(position + 1);
                boolean isShow = true;
                // A following LISTTAG_A, B or C row switches to the thick line and hides the thin
                // line and the spacer.
                if (type == ResourceAdapter.ResourceItemType.LISTTAG_A.ordinal() ||//
                        type == ResourceAdapter.ResourceItemType.LISTTAG_B.ordinal() || //
                        type == ResourceAdapter.ResourceItemType.LISTTAG_C.ordinal()) {
                    isShow = false;
                }
                
                if (!isShow) {
                    line10.setVisibility(View.VISIBLE);
                    line1.setVisibility(View.GONE);
                    line5Transparent.setVisibility(View.GONE);
                } else {
                    line10.setVisibility(View.GONE);
                    line1.setVisibility(View.VISIBLE);
                    line5Transparent.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
        }
    }
    
    //背景图片
    private class BgDrawable extends Drawable {
        
        /**
         * The bitmap to draw; nothing is drawn while it is null.
         */
        Bitmap bitmap;
        Paint paint;
        
        @Override
        public void draw(Canvas canvas) {
            if (bitmap != null) {
                try {
                    int tw = canvas.getWidth();
                    int th = canvas.getHeight();
                    
                    int bw = bitmap.getWidth();
                    int bh = bitmap.getHeight();
                    
                    // Width-to-height ratio of the canvas. For example, a 1080×540 canvas gives r
                    // = 2.
                    float r = (float) (1.0 * tw / th);// 目标区域宽高比
                    
                    // A wide target keeps the full bitmap width and cuts the height to bw/r; a
                    // tall or square target keeps the full height and cuts the width to bh*r. With
                    // r = 2 and an 800×800 bitmap, the top 800×400 is drawn into 1080×540.
                    if (r > 1) {
                        bh = (int) (bw / r);
                    } else {
                        bw = (int) (bh * r);
                    }
                    
                    Rect src_R = new Rect(0, 0, bw, bh);
                    Rect dest_R = new Rect(0, 0, tw, th);
                    
                    // The source rectangle starts at 0,0, so the crop always takes the top-left
                    // part and scales it to fill the canvas.
                    canvas.drawBitmap(bitmap, src_R, dest_R, paint);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        
        /**
         * Alpha and color filter are ignored; drawing uses only the paint field.
         */
        @Override
        public void setAlpha(int alpha) {
        }
        
        @Override
        public void setColorFilter(ColorFilter cf) {
        }
        
        @Override
        public int getOpacity() {
            // Reported as translucent, so the views behind this drawable are still drawn.
            return PixelFormat.TRANSLUCENT;
        }
    }
}
