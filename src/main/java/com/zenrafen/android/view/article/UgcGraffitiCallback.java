/*
 * Receives the path produced by the graffiti editor and points the tapped image item at it, then
 * refreshes the grid and scrolls down. An empty path leaves the item unchanged.
 */
package com.zenrafen.android.view.article;

import org.lorralix.util.StringUtil;
import org.lorralix.widget.cropimage.CropView;

class UgcGraffitiCallback
    implements CropView.CropImageCallBack
{
    final UgcPublishView.UpdateImgObj item;
    final UgcImageClickListener outer;

    UgcGraffitiCallback(UgcImageClickListener param, UgcPublishView.UpdateImgObj updateimgobj)
    {
        outer = param;
        item = updateimgobj;
    }

    @Override
    public void onCropped(String newurl)
    {
        if (!StringUtil.isEmpty(newurl))
        {
            // The item is changed in place, so its position in the grid stays the same. Because
            // equality uses url, later duplicate checks compare against the new path.
            item.url = newurl;
            outer.owner.imgAdapter.notifyDataSetChanged();
            outer.owner.scrollToBottom();
        }
    }
}
