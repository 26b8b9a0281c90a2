/*
 * Shows one picked picture or video of a post on a dark background, or an "add" slot when bound to
 * null. bindItem stores the item and the adapter, then picks which child views show. The delete
 * button later uses both to remove that same item from the adapter's list. Upload progress comes
 * from the item's progress field at bind time, and setProgress can be called again on its own as
 * an upload moves on.
 */
package com.zenrafen.android.cell;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.fresco.FrescoImageView;
import com.zenrafen.android.R;
import com.zenrafen.android.adapter.ListCell;
import com.zenrafen.android.view.article.TipoffPublishView.UpdateResourceObj;

import org.lorralix.RDBaseAdapter;

/**
 * 爆料时选中的一张图片或一个视频（显示封面和播放标记），深色底；没有内容（null）时是“添加”的格子，
 * 图标由adapter设在image_view上
 */
public class UpdateResourceBlackCell extends RelativeLayout implements ListCell {

	private FrescoImageView thumbView;
	private ImageView addView;
	private ImageView playView;
	private ImageView deleteButton;
	private View progressLayout;
	private TextView progressText;

	/**
	 * The item last bound. It is null while the cell is the add slot, which makes the delete click
	 * do nothing.
	 */
	public UpdateResourceObj resourceObj;
	BaseAdapter adapter;

	public UpdateResourceBlackCell(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.cell_update_resource_black, this);
		thumbView = (FrescoImageView) findViewById(R.id.layout_img);
		addView = (ImageView) findViewById(R.id.image_view);
		playView = (ImageView) findViewById(R.id.btn_play);
		deleteButton = (ImageView) findViewById(R.id.btn_del);
		progressLayout = findViewById(R.id.layout_progress);
		progressText = (TextView) findViewById(R.id.layout_progress_text);
		deleteButton.setOnClickListener(new OnClickListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onClick(View v) {
				// Removal only works with an RDBaseAdapter, whose item list is taken to hold
				// UpdateResourceObj values.
				if (resourceObj != null && adapter instanceof RDBaseAdapter) {
					((RDBaseAdapter<UpdateResourceObj>) adapter).removeItem(resourceObj);
					adapter.notifyDataSetChanged();
				}
			}
		});
	}

	@Override
	public void bindItem(Object obj, int position, BaseAdapter adapter) {
		this.adapter = adapter;
		resourceObj = (UpdateResourceObj) obj;
		// A null item means the add slot: only the add icon shows, with no delete button and no
		// progress.
		if (resourceObj == null) {
			addView.setVisibility(View.VISIBLE);
			thumbView.setVisibility(View.GONE);
			playView.setVisibility(View.GONE);
			deleteButton.setVisibility(View.GONE);
			progressLayout.setVisibility(View.GONE);
			return;
		}
		addView.setVisibility(View.GONE);
		thumbView.setVisibility(View.VISIBLE);
		deleteButton.setVisibility(View.VISIBLE);
		// 视频显示封面（可能没有），图片显示它自己
		boolean isVideo = resourceObj.mediaType == 2;
		playView.setVisibility(isVideo ? View.VISIBLE : View.GONE);
		// mediaType 2 is treated as a video. A video with no cover leaves path null, which falls
		// to the branch that clears the image.
		String path = isVideo ? resourceObj.coverPath : resourceObj.localPath;
		if (path != null) {
			UpdateImageCell.showImage(thumbView, path);
		} else {
			// Clearing the controller stops a recycled cell from still showing the previous item's
			// picture.
			thumbView.setController(null);
		}
		setProgress(resourceObj.progress);
	}

	/**
	 * progress是0到1；小于0表示没在上传
	 */
	public void setProgress(double progress) {
		// A value below 0 (not uploading) or of 1 or more (done) hides the overlay. For example,
		// 0.456 shows "45%", because the cast drops the fraction.
		if (progress < 0 || progress >= 1) {
			progressLayout.setVisibility(View.GONE);
		} else {
			progressLayout.setVisibility(View.VISIBLE);
			progressText.setText((int) (progress * 100) + "%");
		}
	}
}
