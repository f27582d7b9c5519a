/*
 * A TouchButton that draws an icon bitmap over itself, set by setIcon and shown while showIcon is
 * true.
 */
package com.brivirex.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import com.brivirex.utils.DrawableCache;

public class StepButton extends TouchButton {

	public boolean showIcon;

	private Bitmap icon;

	public StepButton(Context context, AttributeSet atts) {
		super(context, atts);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (icon != null && showIcon) {
			float x = ((float) getWidth() - (float) icon.getWidth()) * 0.5f;
			// Centred horizontally with its bottom at 86% of the height: height 100 and icon
			// height 20 give y = 66.
			float y = (float) getHeight() * 0.86f - icon.getHeight();
			canvas.drawBitmap(icon, x, y, null);
		}
	}

	public void setIcon(int iconRes) {
		icon = ((BitmapDrawable) DrawableCache.getDrawable(iconRes)).getBitmap();
	}
}
