package com.zenrafen.android.view.mine.subpage;

import com.zenrafen.android.adapter.ListStateItem;
import com.zenrafen.android.view.ContentStateLayout.ContentStateType;

import java.util.Iterator;

import org.json.JSONObject;
import org.lorralix.http.JSONResponse;
import org.lorralix.runtime.RT;
import org.lorralix.util.StringUtil;
import org.lorralix.widget.ToastHelper;

 class MyCreateArticleView$2$1$1  implements JSONResponse {
     final MyCreateArticleView$2$1 parent;

     MyCreateArticleView$2$1$1(MyCreateArticleView$2$1 parent) {
         this.parent = parent;
     }

     /**
      * Result of deleting one article from the list.
      */
     @Override
     public void onResponse(JSONObject response, int errCode, String errMsg, boolean beFromCache) {
         try {
             // Error codes 0 and 501 are both handled as success and drop the article from the
             // list.
             if (response != null && (errCode == 0 || errCode == 501)) {
                 Iterator iterator = parent.outer.listView.adapter.getData().iterator();

                 while(iterator.hasNext()) {
                     ListStateItem item = (ListStateItem)iterator.next();
                     // Items are matched by equals on the wrapped article. The loop stops at the
                     // first match, so at most one row is removed.
                     if(null != item && null != item.data && item.data.equals(parent.article)){
                         parent.outer.listView.adapter.removeItem(item);
                         parent.outer.listView.adapter.notifyDataSetChanged();
                         // Removing the last row switches the view to the Empty state.
                         if (parent.outer.listView.adapter.getCount() == 0) {
                             parent.outer.listView.showContentState(ContentStateType.Empty,
                                     0, (String)null);
                         }
                         break;
                     }
                 }

                 return;
             }

             // On failure the server message is shown, or a default string resource when that
             // message is empty.
             ToastHelper.show(StringUtil.isEmpty(errMsg) ? RT.getString(2131427363) : errMsg);
         } catch (Exception e) {
         }

     }
 }
