/*
 * Shows one image URL as a list cell. Fresco loads it into a FrescoImageView behind a progress
 * indicator, and the nested listener then either keeps a GIF in the drawee or hands a static
 * bitmap to a zoomable PhotoView. Clicks and long clicks on either view go to the listeners given
 * to setItemListeners. These are read when the event fires, so they may be set before or after
 * bindItem. An empty URL clears both views instead of loading.
 */
package com.zenrafen.android.view.pictures;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.fresco.FrescoConfigConstants.ActualRatioControllerListener;
import com.facebook.fresco.FrescoImageHelper;
import com.facebook.fresco.FrescoImageView;
import com.facebook.fresco.FrescoParam;
import com.facebook.fresco.FrescoParam.QiniuParam;
import com.facebook.imagepipeline.image.CloseableBitmap;
import com.facebook.imagepipeline.image.ImageInfo;
import com.zenrafen.android.R;
import com.zenrafen.android.adapter.ListCell;

import org.lorralix.log.DLOG;
import org.lorralix.util.PhoneUtil;
import org.lorralix.util.StringUtil;
import org.lorralix.util.UiUtil;
import org.lorralix.widget.ProgressBarCircular;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class BigPictureBrowseCell extends FrameLayout implements ListCell {
	public BigPictureBrowseCell(Context paramContext) {
		super(paramContext);
		initLayout();
	}

	public BigPictureBrowseCell(Context paramContext,
			AttributeSet paramAttributeSet) {
		super(paramContext, paramAttributeSet);
		initLayout();
	}

	private PhotoView photoView;
	private FrescoImageView imageView;
	private ProgressBarCircular progressBar;

	private void initLayout() {
		setBackgroundResource(2131296257);
		LayoutInflater inflater = LayoutInflater.from(getContext());
		inflater.inflate(R.layout.layout_big_picture_cell, this);
		findViews();
	}
	OnClickListener clickListener;
	OnLongClickListener longClickListener;
	
	/**
	 * Read by the long-click handlers when they fire, so a reused cell reports the URL of its
	 * latest bind.
	 */
	String currentUrl = "";

	public void findViews() {
		photoView = (PhotoView) findViewById(R.id.layout_big_photo);
		imageView = (FrescoImageView) findViewById(R.id.layout_big_image);
		progressBar = (ProgressBarCircular) findViewById(R.id.layout_big_progress);
	}

	public void setItemListeners(OnClickListener clickListener,OnLongClickListener longClickListener){
		this.clickListener=clickListener;
		this.longClickListener=longClickListener;
	}

	/**
	 * Updated only when a non-empty URL is bound; an empty bind keeps the previous value.
	 */
	public int position = -1;
	
	@Override
	public void bindItem(Object obj, int position, BaseAdapter adapter) {
		currentUrl = (String) obj;
		if (StringUtil.isEmpty(currentUrl)) {
			photoView.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
			// Clearing the controller and showing a transparent placeholder keeps any image from
			// an earlier bind from staying visible.
			imageView.setController(null);
			photoView.setImageResource(2131296272);
			imageView.getHierarchy().setImage(new ColorDrawable(Color.TRANSPARENT), 100, true);
			progressBar.setVisibility(View.GONE);
		} else {
			this.position = position;
			// Starts with the drawee shown square and the PhotoView hidden; the controller
			// listener swaps them once the image arrives.
			progressBar.setVisibility(View.VISIBLE);
			imageView.setAspectRatio(1);
			imageView.setVisibility(View.VISIBLE);
			photoView.setVisibility(View.GONE);

			photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener(){
				@Override
				public void onViewTap(View view, float x, float y) {
					if (clickListener!=null) {
						clickListener.onClick(view);
					}
				}
			});
			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View paramAnonymousView) {
					if (clickListener!=null) {
						clickListener.onClick(paramAnonymousView);
					}
				}
			});
		
			photoView.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					if (longClickListener!=null) {
						// The URL reaches the long-click listener through the view's tag,
						// replacing any tag set earlier.
						v.setTag(currentUrl);
						return longClickListener.onLongClick(v);
					}
					return false;
				}
			});
			imageView.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					if (longClickListener!=null) {
						v.setTag(currentUrl);
						return longClickListener.onLongClick(v);
					}
					return false;
				}
			});
			// Save and share look up this same variant in the caches.
			QiniuParam qiniuParam=QiniuParam.Z_MIN_L;
			FrescoImageHelper.getImage(new FrescoParam(currentUrl, qiniuParam), imageView, new FrescoImageControllerListener(imageView, photoView, progressBar));
		}
	}
	
	/**
	 * Ends the loading indicator on both failure and success, and decides which of the two views
	 * shows the result.
	 */
	public static class FrescoImageControllerListener extends ActualRatioControllerListener {
		public FrescoImageControllerListener(SimpleDraweeView draweeView,ImageView photoView , View loadingView) {
			super(draweeView);
			this.photoView=photoView;
			this.loadingView=loadingView;
		}

		ImageView photoView=null;
		View loadingView=null;
		@Override
		public void onSubmit(String id, Object callerContext) {
		}

		@Override
		public void onRelease(String id) {
		}

		@Override
		public void onFailure(String id, Throwable throwable) {
			// On failure only the indicator is hidden; the drawee stays visible with whatever its
			// hierarchy holds.
			if(loadingView!=null){
				loadingView.setVisibility(View.GONE);
			}
		}

		@Override
		public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
			super.onFinalImageSet(id, imageInfo, animatable);
		}

		@Override
		public void handle(ImageInfo imageInfo, boolean isGif, int viewWidth,
				int viewHeight, float aspectRatio) {
			// super.handle runs first; the branch below tests the inherited isGif field, not the
			// isGif parameter.
			super.handle(imageInfo, isGif, viewWidth, viewHeight, aspectRatio);
			try {
				if (this.isGif) {
					draweeview.setVisibility(View.VISIBLE);
					photoView.setVisibility(View.GONE);
				}else {
					draweeview.setVisibility(View.GONE);
					photoView.setVisibility(View.VISIBLE);
					UiUtil.applyLayerType(photoView, manageLayer);
					// The bitmap is copied only when the CloseableBitmap is open, non-null and not
					// recycled. Otherwise a warning is logged and the PhotoView keeps its earlier
					// image. Other ImageInfo types set nothing on it.
					if (imageInfo instanceof CloseableBitmap) {
						CloseableBitmap cb=(CloseableBitmap) imageInfo;
						if (cb.isClosed()) {
							DLOG.warn("PPA", "cb isClosed");
						}else if (cb.getUnderlyingBitmap()==null) {
							DLOG.warn("PPA", "cb bitmap is null");
						}else if(cb.getUnderlyingBitmap().isRecycled()) {
							DLOG.warn("PPA", "cb bitmap is isRecycled");
						}else {
							photoView.setImageBitmap(cb.getUnderlyingBitmap());
						}
					}
				}
				// Runs in both branches, but an exception thrown earlier in the try skips it and
				// leaves the indicator visible.
				if(loadingView!=null){
					loadingView.setVisibility(View.GONE);
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
