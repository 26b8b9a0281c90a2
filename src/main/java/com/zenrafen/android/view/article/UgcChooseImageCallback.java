/*
 * Receives the local paths picked in the image chooser and appends each one to the publish view's
 * image adapter as a new UpdateImgObj, then scrolls the form down.
 */
package com.zenrafen.android.view.article;

import java.util.List;

import org.lorralix.widget.cobe.ChooseImageFeature;

class UgcChooseImageCallback
    implements ChooseImageFeature.ChooseImageCallback
{
    final UgcImageClickListener outer;

    UgcChooseImageCallback(UgcImageClickListener param)
    {
        outer = param;
    }

    @Override
    public void onImagesChosen(List<String> result)
    {
        if (result != null && result.size() > 0)
        {
            // A null or empty result leaves the grid untouched. A repeated path is dropped by
            // addItem, and the grid is refreshed after every add.
            for (String url : result)
            {
                UgcPublishView.UpdateImgObj updateimgobj = new UgcPublishView.UpdateImgObj();
                updateimgobj.url = url;
                outer.owner.imgAdapter.addItem(updateimgobj);
                outer.owner.imgAdapter.notifyDataSetChanged();
            }

            outer.owner.scrollToBottom();
        }
    }
}
