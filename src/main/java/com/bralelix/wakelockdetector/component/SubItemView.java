/*
 * Row layout that exposes public fields for its title, summary and value text views, its
 * CustomProgressBar and its icon. Nothing in this class assigns them, so whoever builds the view
 * must set them before reading them.
 */
package com.bralelix.wakelockdetector.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SubItemView extends LinearLayout {
	public TextView titleView;
	public TextView summaryView;
	public TextView valueView;
	public CustomProgressBar progressBar;
	public ImageView iconView;
	
	public SubItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SubItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
