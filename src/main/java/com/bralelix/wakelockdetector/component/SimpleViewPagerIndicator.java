/*
 * Shows a row of dot images, one per ViewPager page, with the current page's dot highlighted.
 * setViewPager makes this view the pager's page change listener, populate builds the dots, and
 * onPageSelected moves the highlight. Dot clicks go through IndicatorClickListener, which reads
 * viewPager back from this view. All three pager callbacks are passed on to pageChangeListener
 * when it is non-null.
 */
package com.bralelix.wakelockdetector.component;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bralelix.wakelockdetector.full.R;

import java.util.ArrayList;
import java.util.List;

public class SimpleViewPagerIndicator extends LinearLayout implements ViewPager.OnPageChangeListener {

	private static final String TAG = "SimpleViewPagerIndicator";

	/**
	 * Right margin between dots: 6 dp converted to pixels, so 12 px at density 2.0.
	 */
	private int indicatorMargin;

	private List<ImageView> indicatorViews;

	private Context context;

	private ViewPager.OnPageChangeListener pageChangeListener;

	/**
	 * One listener serves every dot, and the tag on each dot tells it which page to open.
	 */
	private OnClickListener clickListener = new IndicatorClickListener(this);

	/**
	 * Package-private so that IndicatorClickListener can reach the pager.
	 */
	ViewPager viewPager;

	public SimpleViewPagerIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;
		this.indicatorViews = new ArrayList<ImageView>();
		this.indicatorMargin = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 6, this.context.getResources()
						.getDisplayMetrics());
	}

	/**
	 * Rebuilds one dot per item of the pager's adapter, highlighting the dot at its current item. It does
	 * nothing while either is null. Call it again whenever the count changes, because onPageSelected
	 * indexes indicatorViews by that count.
	 */
	public void populate() {
		if (this.viewPager == null || this.viewPager.getAdapter() == null) {
			return;
		}

		this.removeAllViews();
		// Empties the list so that it matches the child views just removed, and index i keeps
		// meaning page i.
		this.indicatorViews.removeAll(indicatorViews);

		for (int index = 0; index < this.viewPager.getAdapter().getCount(); index++) {
			ImageView imageView = new ImageView(this.context);

			LayoutParams layoutParams = new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(0, 0, this.indicatorMargin, 0);
			imageView.setLayoutParams(layoutParams);
			imageView
					.setImageResource(index == this.viewPager.getCurrentItem() ? R.drawable.coverflow_on
							: R.drawable.coverflow);

			// IndicatorClickListener reads this tag back as the page to select.
			imageView.setTag(Integer.valueOf(index));
			imageView.setOnClickListener(this.clickListener);
			this.indicatorViews.add(imageView);
			this.addView(imageView);
		}

	}

	public void onPageSelected(int position) {
		if (this.viewPager != null && this.viewPager.getAdapter() != null) {
			// Walks the adapter's count at call time, so indicatorViews must hold at least that
			// many dots.
			int count = this.viewPager.getAdapter().getCount();

			for (int index = 0; index < count; index++) {
				ImageView view = indicatorViews.get(index);

				// Each dot gets fresh layout params with the same right margin that populate gives
				// it.
				LayoutParams layoutParams = new LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				layoutParams.setMargins(0, 0, this.indicatorMargin, 0);
				view.setLayoutParams(layoutParams);
				

				if (view != null) {
					view.setImageResource(index == position ? R.drawable.coverflow_on
							: R.drawable.coverflow);
				}
			}
		}

		// Passed on only after the dots are updated.
		if (pageChangeListener != null) {
			this.pageChangeListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (this.pageChangeListener != null) {
			this.pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	public void setViewPager(ViewPager viewPager) {
		this.viewPager = viewPager;
		// viewPager must be non-null. This indicator becomes its page change listener.
		this.viewPager.setOnPageChangeListener(this);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (this.pageChangeListener != null) {
			this.pageChangeListener.onPageScrollStateChanged(state);
		}
	}
}
