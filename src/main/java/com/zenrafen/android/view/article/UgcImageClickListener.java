/*
 * Routes taps on the image grid by the item at the tapped position. The null item of the add slot
 * opens the image chooser, limited to the room left out of nine. An existing image opens the
 * graffiti editor, whose callback writes the edited path back into that same item.
 */
package com.zenrafen.android.view.article;

import android.view.View;
import android.widget.AdapterView;

import com.zenrafen.android.dialog.ChooseImageDialog;
import com.zenrafen.android.view.ViewGT;

import org.lorralix.util.ClickUtil;

class UgcImageClickListener
    implements AdapterView.OnItemClickListener
{
    final UgcPublishView owner;

    UgcImageClickListener(UgcPublishView ugcpublishview)
    {
        owner = ugcpublishview;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Repeated rapid taps are ignored.
        if (ClickUtil.isFastClick())
        {
            return;
        }
        UgcPublishView.UpdateImgObj selectImgObj = (UgcPublishView.UpdateImgObj)parent.getAdapter().getItem(position);
        boolean isAddObj = selectImgObj == null;
        if (isAddObj)
        {
            // 去添加图片
            int maxCount = 1;
            if (isAddObj)
            {
                // For example, with four images the chooser allows five more. The add slot only
                // exists below nine images, so this is at least 1.
                maxCount = 9 - owner.imgAdapter.getData().size();
            }
            new ChooseImageDialog(owner.getContext(), null, maxCount, 0, false, 1.0F, new UgcChooseImageCallback(this)).show();
        } else
        {
            // 去查看图片
            ViewGT.openGraffiti(owner.getContext(), selectImgObj.url, new UgcGraffitiCallback(this, selectImgObj));
        }
    }
}
