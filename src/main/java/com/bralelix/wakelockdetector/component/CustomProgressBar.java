/*
 * Progress bar that sizes the layers of its layered progress drawable itself just before each
 * draw, then lets ProgressBar paint them. The layer with id progress gets a right edge at
 * progress/max of the whole drawable's width. The layer with id pattern is laid over that bar one
 * pixel in from each side, or is sized the same way as the bar when there is no bar layer.
 * setProgress invalidates, so every new value goes through onDraw again.
 */
package com.bralelix.wakelockdetector.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.bralelix.wakelockdetector.full.R;

public class CustomProgressBar extends ProgressBar {

	public CustomProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	protected synchronized void onDraw(Canvas canvas) {
		Drawable d = getProgressDrawable();
		if (d != null && d instanceof LayerDrawable) {
			LayerDrawable layerDrawable = (LayerDrawable) d;
			
			int progress = getProgress();
			float progressRate = 0.0f;
			// A max of 0 leaves the rate at 0 and the bar empty, instead of dividing by zero.
			if (getMax() > 0) {
				progressRate = (float)progress / (float)getMax();
			}
			Drawable barDrawable = layerDrawable.findDrawableByLayerId(R.id.progress);
			int totalSize = layerDrawable.getBounds().right -
			        layerDrawable.getBounds().left;
			if (barDrawable != null) {
				Rect progressRect = barDrawable.getBounds();
				// Adding 0.5 before truncating rounds to the nearest pixel: width 200 at progress
				// 1 of 3 gives 66.67 + 0.5, so the right edge is at left + 67.
				progressRect.right = progressRect.left + (int)((float)totalSize * progressRate + 0.5f);
				barDrawable.setBounds(progressRect);
			}
			Drawable patternDrawable = layerDrawable.findDrawableByLayerId(R.id.pattern);
			if (patternDrawable != null) {
				if (barDrawable != null) {
					// copyBounds returns a new Rect, so shrinking it for the pattern leaves the
					// bar's own bounds unchanged.
					Rect progressRect = barDrawable.copyBounds();
					int left = progressRect.left;
					int right = progressRect.right;
					// Each side moves in only when there is room, so a zero-width bar at 0..0
					// leaves the pattern at 0..0.
					if (left + 1 <= right) {
						left += 1;
					}
					progressRect.left = left;
					if (right > 0) {
						right -= 1;
					}
					progressRect.right = right;
					patternDrawable.setBounds(progressRect);
				} else {
					Rect progressRect = patternDrawable.getBounds();
					progressRect.right = progressRect.left + (int)((float)totalSize * progressRate + 0.5f);
					patternDrawable.setBounds(progressRect);
				}
			}
		}
		super.onDraw(canvas);
	}
	
	public synchronized void setProgress(int progress) {
		super.setProgress(progress);
		// Forces a redraw, so onDraw resizes the layers for the new value.
		invalidate();
	}
}
