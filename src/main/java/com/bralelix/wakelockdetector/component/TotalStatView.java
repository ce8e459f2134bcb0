/*
 * LinearLayout subclass with no added behaviour whose constructors pass through, so it can be
 * inflated from XML with or without a default style.
 */
package com.bralelix.wakelockdetector.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class TotalStatView extends LinearLayout {

	public TotalStatView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public TotalStatView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
