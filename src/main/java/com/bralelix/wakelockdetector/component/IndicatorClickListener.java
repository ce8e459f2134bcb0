/*
 * Handles clicks on the indicator dots: reads the page index from the clicked dot's tag and moves
 * the pager to it.
 */
package com.bralelix.wakelockdetector.component;

import android.view.View;

final class IndicatorClickListener implements View.OnClickListener {

	final SimpleViewPagerIndicator indicator;

	IndicatorClickListener(SimpleViewPagerIndicator indicator) {
		this.indicator = indicator;
	}

	public final void onClick(View v) {
		// The tag must be the Integer set by populate.
		int index = (Integer) v.getTag();

		indicator.viewPager.setCurrentItem(index);
	}
}
