/*
 * Renders a share card at a fixed 720px width, holding a cover image, a title and an optional QR
 * code, without attaching it to a window. It draws the card into a bitmap, saves it as a JPEG
 * under RT.imageDir and returns the file path. generateShareImage does the work in order: fill the
 * views inflated by initLayout, measure, lay out, draw, save. The cover is read only from the
 * in-memory image cache, so it must already have been loaded at the Z_MIN_L variant.
 */
package com.zenrafen.android.view.mould;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.fresco.FrescoImageHelper;
import com.facebook.fresco.FrescoParam;
import com.facebook.fresco.FrescoParam.QiniuParam;
import com.zenrafen.android.R;

import org.lorralix.log.DLOG;
import org.lorralix.runtime.RT;
import org.lorralix.util.DMImageTool;
import org.lorralix.util.StringUtil;
import org.lorralix.util.UiUtil;
import org.lorralix.widget.RatioRelativeLayout;

public class MouldShareImage extends LinearLayout {

	private ImageView coverImage;//封面
	private RatioRelativeLayout ratioLayout;//封面容器
	private TextView titleView;//标题
	private ImageView qrImage;//二维码
	
	private int shareWidth = 720;
	private int shareHeight = 0;
	
	public MouldShareImage(Context context) {
		super(context);
		initLayout();
	}
	
	private void initLayout(){
		setOrientation(VERTICAL);
		LayoutInflater inflater = LayoutInflater.from(getContext());
		inflater.inflate(R.layout.layout_sns_share_image, this);
		findViews();
	}
	
	public String generateShareImage(String cover,String title,String qrPath){
		setLayoutParams(new LinearLayout.LayoutParams(shareWidth,ViewGroup.LayoutParams.WRAP_CONTENT));
		
		Bitmap coverBitmap=FrescoImageHelper.getMemoryCachedImage(new FrescoParam(cover, QiniuParam.Z_MIN_L));
		// Cover height keeps the bitmap's aspect ratio at the share width. A 1080x720 cover gives
		// a ratio of 1.5 and a height of 720/1.5 = 480.
		float ratio = (1.0f * coverBitmap.getWidth()) / coverBitmap.getHeight();
		ViewGroup.LayoutParams ratioParams=coverImage.getLayoutParams();
		ratioParams.width=ViewGroup.LayoutParams.MATCH_PARENT;
		ratioParams.height= (int)((float)shareWidth / ratio);
		coverImage.setLayoutParams(ratioParams);
		coverImage.setImageBitmap(coverBitmap);
		
		titleView.setText(title);
		
		// Without a QR image file, or if loading it throws, the image is still produced with the QR
		// view as inflated.
		if(!StringUtil.isEmpty(qrPath)){
			try {
				Bitmap bitmap=DMImageTool.loadBitmap(qrPath, false);
				qrImage.setImageBitmap(bitmap);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// The view is never attached to a window, so it is measured and laid out by hand here;
		// without layout, draw would have no size to paint.
		shareHeight = UiUtil.measureView(this,shareWidth).y;
		DLOG.log("ShareImage", "w="+shareWidth+" h="+shareHeight);
		
		layout(0, 0, shareWidth, shareHeight);
		Bitmap bitmap = Bitmap.createBitmap(shareWidth, shareHeight, Bitmap.Config.ARGB_8888);  
		Canvas canvas = new Canvas(bitmap);  
		draw(canvas);
		
		// The file name is the current time in milliseconds followed by the pixel size, so a
		// measured height H ends the name in _720xH.jpg.
		String picturePath=RT.imageDir+String.valueOf(System.currentTimeMillis())+"_"+bitmap.getWidth()+"x"+bitmap.getHeight()+".jpg";
		DMImageTool.saveBitmap(bitmap, picturePath);
		
		return picturePath;
	}
	
	public void findViews(){
		coverImage=(ImageView) this.findViewById(R.id.cover_image_view);
		ratioLayout=(RatioRelativeLayout) this.findViewById(R.id.ratio_layout);
		titleView=(TextView) this.findViewById(R.id.title_view);
		qrImage=(ImageView) this.findViewById(R.id.qr_code_view);
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
	}
}
