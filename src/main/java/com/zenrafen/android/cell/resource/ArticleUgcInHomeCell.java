/*
 * Shows one article as a list row. The constructor inflates the layout and finds its child views
 * once. For each position the adapter calls bindItem, which fills author, title, reply count, time
 * and pictures from the ArticleBean inside a ListStateItem. bindItem also stores the position and
 * adapter, which updateBottomLines then uses to check the next row's view type and choose the
 * divider. bindImages fills imageUrls, which openImage reads when a picture is tapped. The click
 * listeners read the article field when clicked, so they act on whatever bindItem last bound.
 */
package com.zenrafen.android.cell.resource;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.zenrafen.android.logic.bean.ArticleBean;
import com.zenrafen.android.logic.bean.ArticlePictureBean;
import com.zenrafen.android.logic.bean.MedalBean;
import com.zenrafen.android.logic.bean.TopicBean;
import com.zenrafen.android.view.ViewGT;

import java.util.ArrayList;

import org.lorralix.RDBaseAdapter;
import org.lorralix.util.ClickUtil;
import org.lorralix.util.StringUtil;
import org.lorralix.util.TimeUtil;
import org.lorralix.view.manager.ViewController;

/**
 * 资源ugc单元
 */
public class ArticleUgcInHomeCell extends LinearLayout implements ListCell {
    
    // 根view
    ViewGroup rootView;
    
    /**
     * The item last passed to bindItem; its data field supplies the article.
     */
    ListStateItem listItem;
    RDBaseAdapter adapter;
    ArticleBean article;
    int position;
    
    /**
     * Built by bindImages with one entry per picture that has a non-empty url, and an empty string
     * in place of each prohibited picture; openImage later drops the empty entries.
     */
    ArrayList<String> imageUrls;
    
    private FrescoImageView singleImage;// 单张图
    private LinearLayout threeImageLayout;// 三张图容器
    private TextView imageCount;// 图片个数
    private RelativeLayout imageLayout;
    
    private TextView title;
    
    private FrescoImageView cardCover;// 资源卡封面
    private TextView cardTitle;// 资源卡标题
    private LinearLayout quoteCard;// 资源卡
    
    private TextView topics;// 话题
    
    private FrescoImageView userAvatar;// 用户头像
    private ImageView vuserTag;// V
    private TextView userName;// 用户昵称
    private FrescoImageView userMedal;//用户军衔
    
    private TextView time;// 时间
    private TextView commentCount;// 评论数
    
    private RelativeLayout userLayout;
    
    private View line10;
    private View line1;
    private View bottomLine5Transparent;
    private RelativeLayout bottomLine;
    private View lastGroupLine;
    
    
    public ArticleUgcInHomeCell(Context context) {
        super(context);
        initView();
    }
    
    private void findViews() {
        singleImage = (FrescoImageView) this.findViewById(R.id.fiv_image_only_one);
        threeImageLayout = (LinearLayout) this.findViewById(R.id.layout_threeimage);
        imageCount = (TextView) this.findViewById(R.id.tv_img_count);
        imageLayout = (RelativeLayout) this.findViewById(R.id.layout_image);
        title = (TextView) this.findViewById(R.id.tv_title);
        cardCover = (FrescoImageView) this.findViewById(R.id.card_fiv_cover);
        cardTitle = (TextView) this.findViewById(R.id.card_tv_title);
        quoteCard = (LinearLayout) this.findViewById(R.id.quote_article_card_in_item);
        topics = (TextView) this.findViewById(R.id.tv_topics);
        userAvatar = (FrescoImageView) this.findViewById(R.id.fiv_user_avatar);
        vuserTag = (ImageView) this.findViewById(R.id.iv_vuser_tag);
        userName = (TextView) this.findViewById(R.id.tv_user_name);
        userMedal = (FrescoImageView) this.findViewById(R.id.fiv_user_medal);
        time = (TextView) this.findViewById(R.id.tv_time);
        commentCount = (TextView) this.findViewById(R.id.tv_comment_bottom);
        userLayout = (RelativeLayout) this.findViewById(R.id.layout_user);
        
        lastGroupLine = this.findViewById(R.id.item_bottom_line_lastgroup_30);
        
        line10 = this.findViewById(R.id.item_bottom_line_10);
        line1 = this.findViewById(R.id.item_bottom_line_1);
        bottomLine5Transparent = this.findViewById(R.id.item_bottom_line_5_transparent);
        
        bottomLine = (RelativeLayout) this.findViewById(R.id.item_bottom_line);
    }
    
    /**
     * 初始化单图（或三图）
     */
    private void bindImages() {
        ArticlePictureBean pic;
        // The image area shows only when the article has at least one picture; otherwise the else
        // branch hides all of it.
        if (article != null && article.pictures != null && article.pictures.size() != 0) {
            // 判断出三图或一图
            
            // 收集可放大查看的图片地址，隐藏的图片占空位
            imageUrls = new ArrayList<String>();
            // Null pictures and pictures with an empty url are skipped entirely, so imageUrls can
            // be shorter than article.pictures.
            for (ArticlePictureBean tmpPic : article.pictures) {
                if(tmpPic!=null && !StringUtil.isEmpty(tmpPic.url)){
                    if(tmpPic.isProhibited()){
                        // The empty string fills the slot of a prohibited picture; openImage
                        // filters it out, so such a picture never reaches the browse dialog.
                        imageUrls.add("");
                    }else{
                        imageUrls.add(tmpPic.url);
                    }
                }
            }
            
            // Exactly one picture uses the large single view; two or more use the row of image
            // views.
            if (article.pictures.size() == 1) {
                pic = article.pictures.get(0);
                // A prohibited picture is requested with the B_ variant of the Qiniu parameter
                // instead of the plain one.
                FrescoParam fp = new FrescoParam(pic.url, pic.isProhibited() ? FrescoParam.QiniuParam.B_Z_MAX_L : FrescoParam.QiniuParam.Z_MAX_L);
                fp.DefaultImageID = R.drawable.def_image;
                FrescoImageHelper.getImage(fp, singleImage, null);
                // The tag carries the bean, so the listener reads the tapped picture from the view
                // and not from a captured variable.
                singleImage.setTag(pic);
                singleImage.setOnClickListener( new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        try {
                            ArticlePictureBean pic = (ArticlePictureBean) v.getTag();
                            // Tapping a prohibited picture does nothing.
                            if(pic!=null && !pic.isProhibited()){
                                String url = pic.url;
                                openImage(url);
                            }
                        } catch (Exception e) {
                        }
                    }
                });
                // Clickability defaults to true. Only a ResourceAdapter can turn it off, through
                // its showTags flag.
                boolean result = adapter != null && adapter instanceof ResourceAdapter ? ((ResourceAdapter) adapter).showTags : true;
                singleImage.setClickable(result); 
                singleImage.setVisibility(View.VISIBLE);
                threeImageLayout.setVisibility(View.GONE);
                imageCount.setVisibility(View.GONE);
            } else {
                FrescoImageView v;
                // Loops over the row's child views, not over the pictures. With three children and
                // five pictures, children 0–2 show pictures 0–2; with two pictures, child 2 is
                // hidden.
                for (int i = 0; i < threeImageLayout.getChildCount(); i++) {
                    v = (FrescoImageView) threeImageLayout.getChildAt(i);
                    if (i <= article.pictures.size() - 1) {
                        pic = article.pictures.get(i);
                        // Same prohibited-picture rule as the single image, but using the C_M
                        // variants for the smaller cells.
                        FrescoParam fp = new FrescoParam(pic.url, pic.isProhibited()?FrescoParam.QiniuParam.B_C_M:FrescoParam.QiniuParam.C_M);
                        fp.DefaultImageID = R.drawable.def_image;
                        FrescoImageHelper.getImage(fp, v, null);
                        v.setVisibility(View.VISIBLE);
                        
                        v.setTag(pic);
                        v.setOnClickListener( new View.OnClickListener() {
                            
                            @Override
                            public void onClick(View v) {
                                try {
                                    ArticlePictureBean pic = (ArticlePictureBean) v.getTag();
                                    if(pic!=null && !pic.isProhibited()){
                                        String url = pic.url;
                                        openImage( url);
                                    }
                                } catch (Exception e) {
                                }
                            }
                        });
                        // Same clickability rule as the single image: only a ResourceAdapter's
                        // showTags can turn it off.
                        boolean result = adapter != null && adapter instanceof ResourceAdapter ? ((ResourceAdapter) adapter).showTags : true;
                        v.setClickable(result);
                    } else {
                        v.setVisibility(View.GONE);
                    }
                }
                singleImage.setVisibility(View.GONE);
                threeImageLayout.setVisibility(View.VISIBLE);
                // The count label appears only for more than three pictures; for example, five
                // pictures shows "共5张".
                if (article.pictures.size() > 3) {
                    imageCount.setText("共" + article.pictures.size() + "张");
                    imageCount.setVisibility(View.VISIBLE);
                } else {
                    imageCount.setVisibility(View.GONE);
                }
            }
            imageLayout.setVisibility(View.VISIBLE);
        } else {
            threeImageLayout.setVisibility(View.GONE);
            singleImage.setVisibility(View.GONE);
            imageCount.setVisibility(View.GONE);
            imageLayout.setVisibility(View.GONE);
        }
        
    }
    
    protected void initView() {
        // Inflating with this as root attaches the layout to the cell and returns the cell itself,
        // so hiding rootView hides the whole row.
        rootView = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.cell_article_ugc_in_home, this);
        findViews();
        // Set once here; the listener reads the article at click time, so rebinding needs no new
        // listener.
        quoteCard.setOnClickListener(cardClickListener);
        
        // The count label starts hidden until bindImages decides whether to show it.
        imageCount.setVisibility(View.GONE);
    }
    
    @Override
    public void bindItem(Object data,int pos, BaseAdapter adapter1) {
        
        this.position = pos;
        
        // Stays null unless the adapter is a ResourceAdapter; in that case bindItem leaves the
        // author row's visibility unchanged.
        ResourceAdapter adapter = null;
        // The stored adapter is replaced only by an RDBaseAdapter; any other adapter leaves the
        // previous one in place for updateBottomLines.
        if (adapter1 != null && adapter1 instanceof RDBaseAdapter) {
            this.adapter = (RDBaseAdapter) adapter1;
            if (adapter1 instanceof ResourceAdapter) {
                adapter = (ResourceAdapter) this.adapter;
            }
        }
        
        if (data != null && data instanceof ListStateItem) {
            listItem = (ListStateItem) data;
            
            // Cleared first, so a ListStateItem whose data is not an ArticleBean hides the row
            // instead of showing an earlier article.
            article = null;
            if (listItem.data != null) {
                if (listItem.data instanceof ArticleBean) {
                    article = (ArticleBean) listItem.data;
                }
            }
            
            if (article != null) {
                String timeStr = TimeUtil.formatTime(article.publishTime);
                
                time.setText("" + timeStr);
                time.setVisibility(View.VISIBLE);
            }
        }
        
        if (article != null) {
            // showAuthor false hides the author row; without a ResourceAdapter the row keeps
            // whatever visibility it already had.
            if (adapter != null && !adapter.showAuthor) {
                userLayout.setVisibility(View.GONE);
            } else if (adapter != null) {
                userLayout.setVisibility(View.VISIBLE);
            }
            
            // Author views are filled only while the row is visible and the article has a user;
            // otherwise they keep their earlier content.
            if (userLayout.getVisibility() == View.VISIBLE) {
                if (article.user != null) {
                    // 头像
                    FrescoImageHelper.getAvatar_M(article.user.avatar, userAvatar);
                    // 昵称
                    userName.setText(article.user.nickname);
                    // 军衔
                    MedalBean item = article.user.getShowMedal();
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
                    if (article.user.userType == 4) {
                        vuserTag.setVisibility(View.VISIBLE);
                    } else {
                        vuserTag.setVisibility(View.GONE);
                    }
                }
            }
            
            // 标题
            if( article.contentType == 3 ){
                // contentType 3 shows the article title over at most three lines; any other type
                // shows the body content over two.
                title.setText(article.title);
                title.setMaxLines(3);
            }else{
                title.setText(article.content);
                title.setMaxLines(2);
            }
            // 评论数
            commentCount.setText(StringUtil.formatCount((double) article.stat.commentCount) + "回复");
            
            // 话题
            topics.setText("");
            // Topics are always cleared and hidden in this cell, and the quote card below is
            // always hidden as well.
            topics.setVisibility(View.GONE);
            
            // 初始化单图
            bindImages();
            
            // 资源卡片
            quoteCard.setVisibility(View.GONE);
            
            // rootView is the cell itself, so a missing article collapses the entire row.
            rootView.setVisibility(View.VISIBLE);
        } else {
            rootView.setVisibility(View.GONE);
        }
        
        // Runs whether or not an article was bound, using the position and adapter stored above.
        updateBottomLines();
    }
    
    // 头像与昵称的点击事件
    OnClickListener userClickListener = new OnClickListener() {
        
        @Override
        public void onClick(View v) {
            // Ignores a tap that follows too soon after the previous one, so a double tap does not
            // open the profile twice.
            if (ClickUtil.isFastClick()) {
                return;
            }
            switch (v.getId()) {
                case R.id.fiv_user_avatar:
                case R.id.tv_user_name:
                    // Opens the profile only when the user has a non-empty userId.
                    if (article != null && article.user != null && !StringUtil.isEmpty(article.user.userId)) {
                        // getContext() is cast to ViewController, so the cell must be created with
                        // a context of that type.
                        ViewGT.openUserInfo((ViewController) getContext(), article.user);
                    }
                    break;
            }
        }
    };
    
    /**
     * Opens the topic held in the tapped view's tag; a tag of the wrong type, or a failure while
     * opening, is caught and ignored.
     */
    private OnClickListener topicClickListener = new OnClickListener() {
        
        @Override
        public void onClick(View v) {
            if (ClickUtil.isFastClick()) {
                return;
            }
            try {
                TopicBean bean = (TopicBean) v.getTag();
                ViewGT.openTopic((ViewController) getContext(), bean);
            } catch (Exception e) {
            }
        }
    };
    
    /**
     * Opens the quoted article only when the bound article has a refArticle; any exception is
     * swallowed.
     */
    private OnClickListener cardClickListener = new OnClickListener() {
        
        @Override
        public void onClick(View v) {
            if (ClickUtil.isFastClick()) {
                return;
            }
            try {
                if (null != article && article.refArticle != null) {
                    ViewGT.openArticleDetails((ViewController) getContext(), article.refArticle);
                }
            } catch (Exception e) {
            }
        }
    };
    
    //打开图片
    public void openImage(String url){
        // Copies imageUrls without its empty entries, so prohibited pictures are left out of the
        // browse list.
        ArrayList<String> urls = new ArrayList<String>();
        for (String tmpPic : imageUrls) {
            if(!StringUtil.isEmpty(tmpPic)){
                urls.add(tmpPic);
            }
        }
        
        // The index is looked up in the filtered list. For ["a","","c"] the list becomes
        // ["a","c"], and tapping "c" gives 1. A url that is not found gives -1, which is clamped
        // to 0.
        int tmpPos = Math.max(urls.indexOf(url), 0);
        ViewGT.showBrowsePicturesDialog((Activity)getContext(), urls, tmpPos, 3, article);
    }
    
    /**
     * 判定是否隐留最后一条的底线
     */
    public void updateBottomLines(){
        // By default the thin line and the transparent spacer show; the thick line replaces them
        // when the next row is a LISTTAG_A, B or C item.
        boolean isShow = true;
        // Looks at the next row only when getItemSafe returns an item for position+1; otherwise
        // the default lines stay.
        if(null!=RDBaseAdapter.getItemSafe(adapter,position+1)){
            int type = adapter.getItemViewType(position+1);
            if( type==ResourceAdapter.ResourceItemType.LISTTAG_A.ordinal() 
                    ||type==ResourceAdapter.ResourceItemType.LISTTAG_B.ordinal()
                    ||type==ResourceAdapter.ResourceItemType.LISTTAG_C.ordinal() ){
                isShow = false;
            }
        }
        
        if(!isShow){
            // lastGroupLine is hidden in both branches.
            lastGroupLine.setVisibility(View.GONE);
            line10.setVisibility(View.VISIBLE);
            line1.setVisibility(View.GONE);
            bottomLine5Transparent.setVisibility(View.GONE);
        }else{
            lastGroupLine.setVisibility(View.GONE);
            line10.setVisibility(View.GONE);
            line1.setVisibility(View.VISIBLE);
            bottomLine5Transparent.setVisibility(View.VISIBLE);
        }
    }
    
}
