/*
 * Draws a white rounded bar with a soft drop shadow as a tab host background. The view builds one
 * anti-aliased fill paint in its constructor and reuses it on every draw. The nested drawable
 * repeats the same shape from its own paint and context fields.
 */
package com.zenrafen.android.view.shape;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import org.lorralix.util.PhoneUtil;

public class ShapeMainTabhostBackground extends View {
	Paint paint;
	public ShapeMainTabhostBackground(Context paramContext,
			AttributeSet paramAttributeSet) {
		super(paramContext, paramAttributeSet);
        //由于阴影不能硬件加速需设置此属性
        setLayerType(View.LAYER_TYPE_SOFTWARE,null);
        paint = new Paint();
        paint.setAntiAlias(true);

        paint.setStyle(Paint.Style.FILL);
		paint.setColor(0xFFFFFFFF);
		paint.setTextSize(25);
		// Shadow with blur radius 1, shifted 10 pixels straight down; it depends on the software
		// layer set above.
		paint.setShadowLayer(1, 0, 10, 0x214D4C63);
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		int h = PhoneUtil.dip2px(25, getContext());
		
		// The height is twice the corner radius, so both ends come out as half circles: if h were
		// 50, the rect would be 100 tall with radius 50.
		canvas.drawRoundRect(new RectF(0, 0, canvas.getWidth(), h*2), h, h, paint);
	}
	

	public  static class MyDrawable extends Drawable{
		Paint paint;
		Context context;
		@Override
		public void draw(Canvas canvas) {
            // Same bar as the view's onDraw, but its width comes from getIntrinsicWidth instead of
            // the canvas.
            int h = PhoneUtil.dip2px(25, context);
            canvas.drawRoundRect(new RectF(0, 0, getIntrinsicWidth(), h*2), h, h, paint);
		}

		@Override
		public void setAlpha(int alpha) {
		}

		@Override
		public void setColorFilter(ColorFilter cf) {
		}

		@Override
		public int getOpacity() {
			return PixelFormat.TRANSLUCENT;
		}
		
	}
}
