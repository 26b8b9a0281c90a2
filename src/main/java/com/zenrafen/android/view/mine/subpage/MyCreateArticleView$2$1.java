package com.zenrafen.android.view.mine.subpage;

import com.zenrafen.android.dialog.BaseDialog.OnActionSheetSelected;
import com.zenrafen.android.logic.api.API_Article;
import com.zenrafen.android.logic.bean.ArticleBean;

import org.lorralix.log.DLOG;
import org.lorralix.log.UMConstant;

/**
 * Handles the choice made in the delete action sheet for one article.
 */
class MyCreateArticleView$2$1 implements OnActionSheetSelected {
 final MyCreateArticleView$2 outer;
 final ArticleBean article;

 MyCreateArticleView$2$1(MyCreateArticleView$2 outer, ArticleBean article) {
     this.outer = outer;
     this.article = article;
 }

 @Override
 public void onSelected(int which) {
     // 0 is the value paired with the single "删除" entry built in the click handler.
     switch (which) {
         case 0:
             // The analytics event is logged before the delete request is sent.
             DLOG.onEvent(UMConstant.DelMyArticle);
             API_Article.delete(this.article.articleId, new MyCreateArticleView$2$1$1(this));
             break;
         default:
             break;
     }
 }
}
