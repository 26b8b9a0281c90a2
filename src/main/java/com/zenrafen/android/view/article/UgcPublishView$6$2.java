package com.zenrafen.android.view.article;

import org.lorralix.util.StringUtil;
import org.lorralix.widget.cropimage.CropView;

/**
 * Replaces the image's local path with the edited file. An empty result keeps the original path.
 */
class UgcPublishView$6$2
    implements CropView.CropImageCallBack
{
    final UgcPublishView.UpdateImgObj item;
    final UgcPublishView$6 outer;

    UgcPublishView$6$2(UgcPublishView$6 param, UgcPublishView.UpdateImgObj updateimgobj)
    {
        outer = param;
        item = updateimgobj;
    }

    @Override
    public void onCropped(String newurl)
    {
        if (!StringUtil.isEmpty(newurl))
        {
            item.url = newurl;
            outer.owner.imgAdapter.notifyDataSetChanged();
            outer.owner.scrollToBottom();
        }
    }
}
