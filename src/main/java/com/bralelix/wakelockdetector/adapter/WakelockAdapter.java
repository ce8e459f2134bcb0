/*
 * Binds AppStats rows to item_wakelock views for the main list. update swaps in new rows, tips and
 * battery totals, recomputes listTotal, then notifies the list; setDetailed switches between
 * duration text and raw counts. getView fills the top line, the share bar and one SubItemView per
 * wakelock. The adapter registers itself as the click listener of the tips and of the launch and
 * settings buttons, whose tags carry the row id or package name that onClick reads.
 */
package com.bralelix.wakelockdetector.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralelix.wakelockdetector.actions.AppUtils;
import com.bralelix.wakelockdetector.activity.MainActivity;
import com.bralelix.wakelockdetector.activity.TipDescriptionActivity;
import com.bralelix.wakelockdetector.component.CustomProgressBar;
import com.bralelix.wakelockdetector.component.SubItemView;
import com.bralelix.wakelockdetector.full.R;
import com.bralelix.wakelockdetector.model.AppStats;
import com.bralelix.wakelockdetector.model.TimerRecord;
import com.bralelix.wakelockdetector.stats.BatteryTotals;
import com.bralelix.wakelockdetector.stats.StatUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Rows of the main list, one per app. The top part shows the app's icon, name, total and count
 * with a bar of its share; the expandable part lists its wakelocks, links each one the knowledge
 * base knows to its tip, and offers to launch the app or open its settings.
 */
public class WakelockAdapter extends BaseAdapter implements View.OnClickListener {
   final MainActivity activity;
   List<AppStats> wakelocks;
   /** Knowledge-base row ids by package name + tag; null when the user has no access. */
   HashMap<String, Integer> knowledgeRowIds;
   BatteryTotals totals;
   /** The sum of the rows' totals, the whole that wakeup counts are shares of. */
   long listTotal;
   /** Type 10: totals are wakeup counts, not times. */
   boolean detailed;

   public WakelockAdapter(MainActivity activity, List<AppStats> wakelocks, HashMap<String, Integer> knowledgeRowIds) {
      this.activity = activity;
      this.wakelocks = wakelocks;
      this.knowledgeRowIds = knowledgeRowIds;
   }

   public void update(List<AppStats> wakelocks, HashMap<String, Integer> knowledgeRowIds, BatteryTotals totals) {
      this.wakelocks = wakelocks;
      this.knowledgeRowIds = knowledgeRowIds;
      this.totals = totals;
      // Reset before summing so repeated updates do not accumulate. With an empty list it stays 0,
      // and every bar that falls back to it shows 0.
      listTotal = 0;
      for (AppStats app : wakelocks)
         listTotal += app.totalTime;
      notifyDataSetChanged();
   }

   public void setDetailed(boolean detailed) {
      this.detailed = detailed;
      notifyDataSetChanged();
   }

   /**
    * The knowledge-base row of one of the app's wakelocks, or null.
    */
   Integer knowledgeRow(AppStats app, String tag) {
      // The key is the package name with the tag appended directly, so "pkg" and "Tag" look up
      // "pkgTag".
      return knowledgeRowIds == null ? null : knowledgeRowIds.get(app.packageName + tag);
   }

   /**
    * A uid row without a package is named after its uid where the uid has a fixed name.
    */
   String rowName(AppStats app, boolean hasPackage) {
      String uidName = StatUtils.getUidName(app.appId);
      // When getUidName returns an empty string, or the row has a package, appName is shown
      // instead.
      return !hasPackage && uidName.length() > 0 ? uidName : app.appName;
   }

   @Override
   public int getCount() {
      return wakelocks.size();
   }

   @Override
   public Object getItem(int position) {
      return wakelocks.get(position);
   }

   @Override
   public long getItemId(int position) {
      return position;
   }

   private String formatValue(long value, int count) {
      // Detailed values print as raw numbers. Otherwise the duration text is trimmed and the count
      // follows in brackets, such as the duration followed by " (3)".
      return detailed ? String.valueOf(value) : StatUtils.formatDuration(value).trim() + " (" + count + ")";
   }

   /**
    * Percent of part in whole, 0 when whole is not positive.
    */
   private static int share(long part, long whole) {
      // Integer division truncates and Math.min caps the result at 100: 3000 of 12000 gives 25,
      // and 150 of 100 gives 100.
      return whole > 0 ? (int) Math.min(100, part * 100 / whole) : 0;
   }

   @Override
   public View getView(int position, View convertView, ViewGroup parent) {
      LayoutInflater inflater = LayoutInflater.from(activity);
      // Recycled views come back as they were left, so every field below is set on every call.
      View row = convertView != null ? convertView : inflater.inflate(R.layout.item_wakelock, parent, false);
      AppStats app = wakelocks.get(position);
      // An empty package name counts as none. It hides the launch and settings buttons and lets
      // rowName use a uid name.
      boolean hasPackage = app.packageName != null && app.packageName.length() > 0;

      ((TextView) row.findViewById(R.id.txtName)).setText(rowName(app, hasPackage));
      ImageView icon = (ImageView) row.findViewById(R.id.imgIcon);
      if (app.icon != null)
         icon.setImageDrawable(app.icon);
      else
         icon.setImageResource(R.drawable.img_noicon);
      ((TextView) row.findViewById(R.id.txtTime)).setText(
            detailed ? String.valueOf(app.totalTime) : StatUtils.formatDuration(app.totalTime));
      ((TextView) row.findViewById(R.id.txtCount)).setText(String.valueOf(app.totalCount));

      // The share is of the time awake with the screen off; wakeup counts are shares of all rows.
      long whole = 0;
      if (!detailed && totals != null)
         whole = totals.sleepMs;
      // A zero or negative sleepMs falls back to listTotal. For example, a totalTime of 4 with a
      // listTotal of 10 shows 40.
      if (whole <= 0)
         whole = listTotal;
      ((CustomProgressBar) row.findViewById(R.id.progBar)).setProgress(share(app.totalTime, whole));

      // A row without wakelocks of its own, a kernel wakelock, lists itself.
      List<TimerRecord> records = app.wakelocks;
      if (records == null || records.isEmpty()) {
         records = new ArrayList<TimerRecord>();
         records.add(new TimerRecord(app.appName, app.totalTime, app.totalCount));
      }
      LinearLayout subItems = (LinearLayout) row.findViewById(R.id.layoutSubItems);
      // Cleared first because a recycled row still holds the sub-items of the app it showed
      // before.
      subItems.removeAllViews();
      for (TimerRecord record : records) {
         SubItemView item = (SubItemView) inflater.inflate(R.layout.item_sub_wakelock, subItems, false);
         item.titleView = (TextView) item.findViewById(R.id.txtSubTitle);
         item.valueView = (TextView) item.findViewById(R.id.txtSubValue);
         item.progressBar = (CustomProgressBar) item.findViewById(R.id.progBarSub);
         item.summaryView = (TextView) item.findViewById(R.id.txtSubTip);
         item.titleView.setText(record.name);
         item.valueView.setText(formatValue(record.time, record.count));
         // Each wakelock's bar is its share of the app's own total, not of the whole list.
         item.progressBar.setProgress(share(record.time, app.totalTime));
         Integer rowId = knowledgeRow(app, record.name);
         // Only wakelocks the knowledge base knows show the tip link; its tag holds the row id
         // that onClick reads.
         item.summaryView.setVisibility(rowId != null ? View.VISIBLE : View.GONE);
         item.summaryView.setTag(rowId);
         item.summaryView.setOnClickListener(this);
         subItems.addView(item);
      }

      View launch = row.findViewById(R.id.btnLaunch);
      View settings = row.findViewById(R.id.btnAppSettings);
      launch.setVisibility(hasPackage ? View.VISIBLE : View.GONE);
      settings.setVisibility(hasPackage ? View.VISIBLE : View.GONE);
      // Tags are set even when the buttons are hidden, so a recycled row never keeps another app's
      // package.
      launch.setTag(app.packageName);
      settings.setTag(app.packageName);
      launch.setOnClickListener(this);
      settings.setOnClickListener(this);
      return row;
   }

   @Override
   public void onClick(View view) {
      // One listener serves three kinds of view: the view id tells which kind was tapped, and the
      // view's tag carries its argument.
      switch (view.getId()) {
      case R.id.txtSubTip:
         Intent intent = new Intent(activity, TipDescriptionActivity.class);
         // The tag is non-null here, because tip views without a row id are GONE and cannot be
         // tapped.
         intent.putExtra("kbase_row_id", ((Integer) view.getTag()).intValue());
         activity.startActivity(intent);
         break;
      case R.id.btnLaunch:
         AppUtils.launchApp(activity, (String) view.getTag());
         break;
      case R.id.btnAppSettings:
         AppUtils.openAppSettings(activity, (String) view.getTag());
         break;
      default:
         break;
      }
   }
}
