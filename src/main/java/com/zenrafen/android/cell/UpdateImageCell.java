/*
 * A grid cell for one image picked for publishing. It shows the image thumbnail, a delete button
 * and an upload percentage. A null item turns the cell into the "add image" slot. The delete
 * listener, set once in the constructor, reads imageObj and adapter when it is clicked, so it
 * always acts on the item bound last.
 */
package com.zenrafen.android.cell;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.fresco.FrescoImageView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.zenrafen.android.R;
import com.zenrafen.android.adapter.ListCell;
import com.zenrafen.android.view.article.UgcPublishView.UpdateImgObj;

import java.io.File;

import org.lorralix.RDBaseAdapter;

/**
 * 发布时选中的一张图片：缩略图、删除按钮和上传进度。没有图片（null）时是“添加图片”的格子
 */
public class UpdateImageCell extends RelativeLayout implements ListCell {

	private FrescoImageView imageView;
	private ImageView addButton;
	private ImageView deleteButton;
	private View progressLayout;
	private TextView progressText;

	/**
	 * Holds the item bound last, or null for the add slot. The delete click removes this object
	 * from the adapter.
	 */
	public UpdateImgObj imageObj;
	BaseAdapter adapter;

	public UpdateImageCell(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.cell_update_img, this);
		imageView = (FrescoImageView) findViewById(R.id.layout_img);
		addButton = (ImageView) findViewById(R.id.btn_add_img);
		deleteButton = (ImageView) findViewById(R.id.btn_del);
		progressLayout = findViewById(R.id.layout_progress);
		progressText = (TextView) findViewById(R.id.layout_progress_text);
		// Removal only happens through an RDBaseAdapter. notifyDataSetChanged then rebinds the
		// rows without the removed image.
		deleteButton.setOnClickListener(new OnClickListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onClick(View v) {
				// 删掉这张图
				if (imageObj != null && adapter instanceof RDBaseAdapter) {
					((RDBaseAdapter<UpdateImgObj>) adapter).removeItem(imageObj);
					adapter.notifyDataSetChanged();
				}
			}
		});
	}

	@Override
	public void bindItem(Object obj, int position, BaseAdapter adapter) {
		this.adapter = adapter;
		// The item has to be an UpdateImgObj or null, or the cast throws.
		imageObj = (UpdateImgObj) obj;
		if (imageObj == null) {
			addButton.setVisibility(View.VISIBLE);
			imageView.setVisibility(View.GONE);
			deleteButton.setVisibility(View.GONE);
			// The add slot never shows progress, even if a recycled cell was uploading before.
			progressLayout.setVisibility(View.GONE);
			return;
		}
		addButton.setVisibility(View.GONE);
		imageView.setVisibility(View.VISIBLE);
		deleteButton.setVisibility(View.VISIBLE);
		showImage(imageView, imageObj.url);
		// Progress is set from the item on every bind, so a recycled cell does not keep the
		// percentage of another image.
		setProgress(imageObj.progress);
	}

	/**
	 * progress是0到1；小于0表示没在上传，上传完了也不显示
	 */
	public void setProgress(double progress) {
		if (progress < 0 || progress >= 1) {
			progressLayout.setVisibility(View.GONE);
		} else {
			progressLayout.setVisibility(View.VISIBLE);
			// Truncates toward zero, so 0.456 shows "45%". Values below 0, and 1 or more, never
			// reach here because the cell hides the progress instead.
			progressText.setText((int) (progress * 100) + "%");
		}
	}

	/**
	 * 本地图片按格子大小解码
	 */
	static void showImage(FrescoImageView view, String path) {
		// Decodes at a third of the screen width, and at least 1 pixel so ResizeOptions never gets
		// 0. For example, a 1080px-wide screen decodes at 360x360. The item's url is used as a
		// local file path.
		int size = Math.max(view.getResources().getDisplayMetrics().widthPixels / 3, 1);
		// Passing the old controller lets a recycled cell reuse it rather than build a fresh one
		// for each bind.
		view.setController(Fresco.newDraweeControllerBuilder()
				.setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.fromFile(new File(path)))
						.setResizeOptions(new ResizeOptions(size, size))
						.build())
				.setOldController(view.getController())
				.build());
	}
}
