/*
 * Supplies the tutorial pages. Each page inflates a layout with the image and text at its position
 * from the activity's arrays. Only the second page shows a button, which either reports debugging
 * as already on or opens development settings. Returning POSITION_NONE makes every
 * notifyDataSetChanged rebuild the pages, which is how TutorialActivity.onResume refreshes that
 * button. The inflated layouts are themselves the page objects, added to and removed from the
 * container directly.
 */
package com.bralelix.wakelockdetector.activity;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralelix.wakelockdetector.full.R;

final class TutorialPagerAdapter extends PagerAdapter
{
    final TutorialActivity activity;
    /**
     * The application context passed in by TutorialActivity, used for inflation, the content
     * resolver and toasts. Activities are started through the activity field.
     */
    Context context;

    TutorialPagerAdapter(TutorialActivity activity, Context context)
    {
        this.activity = activity;
        this.context = context;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object)
    {
        container.removeView((View) object);
    }

    @Override
    public final int getCount()
    {
        return activity.pageTitles.length;
    }

    @Override
    public final int getItemPosition(Object object)
    {
        // Pages are rebuilt on notifyDataSetChanged, so the USB button follows the setting.
        return POSITION_NONE;
    }

    @Override
    public final CharSequence getPageTitle(int position)
    {
        return activity.pageTitles[position];
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position)
    {
        ViewGroup layout = (ViewGroup)LayoutInflater.from(context).inflate(R.layout.item_page, container, false);

        ImageView img = (ImageView) layout.findViewById(R.id.imgImage);
        img.setImageResource(activity.pageImages[position]);

        TextView txt = (TextView) layout.findViewById(R.id.txtText);
        txt.setText(activity.pageTitles[position]);
        txt.setTextColor(activity.textColor);

        Button btnUsb = (Button) layout.findViewById(R.id.btnUsb);
        // Position 1 is the second page, whose text asks the user to enable USB debugging.
        if (position == 1)
        {
            btnUsb.setVisibility(View.VISIBLE);

            ContentResolver contentResolver = context.getContentResolver();
            // Reads the adb_enabled setting with a default of 0. Any positive value counts as
            // enabled and disables the button.
            if (Settings.Secure.getInt(contentResolver, "adb_enabled", 0) > 0)
            {
                btnUsb.setText("Already Enabled");
                btnUsb.setEnabled(false);
            }
            else
            {
                btnUsb.setText("USB Settings");
                btnUsb.setEnabled(true);
                // The click listener is attached only in this branch, so the disabled button gets
                // none.
                btnUsb.setOnClickListener(new UsbSettingsClickListener(this));
            }
        }
        else
        {
            btnUsb.setVisibility(View.GONE);
        }

        container.addView(layout);

        return layout;
    }

    @Override
    public final boolean isViewFromObject(View view, Object object)
    {
        // This identity check works because instantiateItem returns the page view itself as the
        // key object.
        return view == object;
    }
}
