/*
 * Supplies the cells of the publish view's image grid. Each chosen image is bound to an
 * UpdateImageCell. While fewer than nine images are held, one position more than the data is
 * reported, and the click listener treats the null item at that position as the add slot. Upload
 * progress is pushed into cells already on screen rather than by rebinding them. addItem drops an
 * image whose local url matches one already held.
 */
package com.zenrafen.android.view.article;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.zenrafen.android.adapter.ListCell;
import com.zenrafen.android.cell.UpdateImageCell;

import org.lorralix.RDBaseAdapter;
import org.lorralix.util.PhoneUtil;

/**
 * Adapter_选择图片Adapter
 */
public class UgcAddImgAdapter extends RDBaseAdapter<UgcPublishView.UpdateImgObj>
{

    // 每一行的个数
    final int columnCount = 3;
    /**
     * The publish view supplies the context for new cells and the imageGrid whose children
     * refreshProgress walks.
     */
    final UgcPublishView owner;

    public UgcAddImgAdapter(UgcPublishView view)
    {
        owner = view;
    }

    public void refreshProgress()
    {
        try
        {
            // Only the child views currently in the grid are visited, so an item without a live
            // cell gets its progress when it is next bound. Any exception is swallowed, so it
            // never reaches the upload listener that calls this.
            int j = owner.imageGrid.getChildCount();
            for (int i = 0; i < j; i++)
            {
                View view = owner.imageGrid.getChildAt(i);
                if (view != null && (view instanceof UpdateImageCell))
                {
                    UpdateImageCell updateimagecell = (UpdateImageCell)view;
                    if (updateimagecell.imageObj != null)
                    {
                        updateimagecell.setProgress(updateimagecell.imageObj.progress);
                    }
                }
            }
        }
        catch (Exception exception) { }
    }

    @Override
    public void addItem(UgcPublishView.UpdateImgObj updateimgobj)
    {
        // contains relies on UpdateImgObj.equals, which compares local urls, so picking the same
        // file twice keeps one entry. An item whose url is null equals nothing and is always
        // added.
        if (getData() == null || getData().size() <= 0 || !getData().contains(updateimgobj))
        {
            super.addItem(updateimgobj);
        }
    }

    @Override
    public int getCount()
    {
        // For example, three images give four positions, the last being the add cell. Nine images
        // give nine positions and no add cell.
        int i = super.getCount();
        if (i < 9)
        {
            i++;
        }
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewgroup)
    {
        View cell;
        if (view == null)
        {
            cell = new UpdateImageCell(owner.getContext());
            // Screen width less 50dp of spacing is shared by three columns. For example, 1080px
            // with 50dp at density 3 (150px) gives (1080 - 150) / 3 = 310px.
            int j = (PhoneUtil.getScreenWidth(viewgroup.getContext()) - PhoneUtil.dip2px(50.0F, viewgroup.getContext())) / columnCount;
            cell.setLayoutParams(new AbsListView.LayoutParams(j, AbsListView.LayoutParams.WRAP_CONTENT));
        } else
        {
            cell = view;
        }
        try
        {
            // If binding fails, the failure is only logged and the cell is still returned.
            if (cell instanceof ListCell)
            {
                ((ListCell) cell).bindItem(getItem(i), i, this);
            }
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }
        return cell;
    }
}
