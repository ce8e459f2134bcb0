/*
 * Main screen that loads wakelock statistics in the background, shows them in an expandable list,
 * and lets the user change which wakelock type is shown, how it is sorted and which collection
 * mode is used. onCreate wires the list and its footer buttons, the navigation drawer and the
 * flavor-specific ad or billing helper, and reads the saved mode, type and sort into the shared
 * settings object. onStart builds the knowledge-base lookup maps when access is granted, refreshes
 * the stats-since and advanced options, then calls startLoading. startLoading runs a
 * WakelockLoadTask only while the loading flag is clear, and onStatsDisplayed clears that flag
 * again. Menu choices change settings and reload, and onStop writes the type and sort back to
 * preferences.
 */
package com.bralelix.wakelockdetector.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.root.shell.RootShell;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.tjerkw.slideexpandable.library.ActionSlideExpandableListView;
import com.bralelix.wakelockdetector.adapter.StatsAdapter;
import com.bralelix.wakelockdetector.adapter.WakelockAdapter;
import com.bralelix.wakelockdetector.background.WakelockListener;
import com.bralelix.wakelockdetector.background.WakelockLoadTask;
import com.bralelix.wakelockdetector.component.CustomProgressBar;
import com.bralelix.wakelockdetector.stats.AppSettings;
import com.bralelix.wakelockdetector.stats.BatteryStatsProxy;
import com.bralelix.wakelockdetector.stats.BatteryTotals;
import com.bralelix.wakelockdetector.stats.StatUtils;
import com.bralelix.wakelockdetector.stats.SystemAppInstaller;
import com.bralelix.wakelockdetector.knowledgebase.KnowledgeBaseHelper;
import com.bralelix.wakelockdetector.knowledgebase.WakelockTag;
import com.bralelix.wakelockdetector.full.R;
import com.bralelix.wakelockdetector.support.CrashReportHandler;
import com.bralelix.wakelockdetector.model.AppStats;
import com.bralelix.wakelockdetector.actions.AppUtils;
import com.bralelix.wakelockdetector.actions.BuildFlavor;
import com.bralelix.wakelockdetector.actions.Defaults;
import com.bralelix.wakelockdetector.actions.WakelockMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MainActivity extends BaseActivity implements View.OnClickListener {
   static private final byte[] salt = new byte[] { 0, 0, 0, 0, 0, 0, 0,
         0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

   /**
    * Static, so one list is shared by every instance of the activity; addLogMessage keeps it to at
    * most 11 entries and onCreate empties it.
    */
   public static ArrayList<String> recentLog = new ArrayList<String>();

   /**
    * The list is cleared only once it already holds more than 10 entries: at size 11 the next call
    * clears it and adds the message, leaving size 1, so the oldest messages are dropped all at
    * once rather than one by one.
    */
   public static void addLogMessage(String s) {

      if (recentLog.size() > 10) {
         recentLog.clear();
      }
      recentLog.add(s);

   }

   private int themeId = R.style.AppTheme;

   /**
    * Set true by startLoading just before the task runs and reset by onStatsDisplayed; while it is
    * true startLoading returns at once, so repeated starts or menu choices never run a second task
    * alongside the first.
    */
   boolean loading;
   WakelockAdapter listAdapter;
   StatsAdapter statsAdapter;
   /**
    * Handed to each new WakelockLoadTask; the type menu items null it only when the type really
    * changes, so a new type's load is never given the previous type's list.
    */
   List<AppStats> wakelockList;
   private WakelockLoadTask loadTask;

   private ProgressDialog loadingDialog;

   Dialog modeDialog;

   ActionSlideExpandableListView listView;
   View statsLayout;
   TextView txtSince, txtStateAwake;
   FrameLayout moreLayout;
   LinearLayout rootersLayout;

   TextView footerText;

   private boolean forceRefresh = true;

   // Preferences
   AppSettings settings = new AppSettings();
   /**
    * Ends true only on KitKat or newer, in a non-free build, when the app is not yet a system app
    * and the root check found root access; it alone decides whether the make-system drawer button
    * shows.
    */
   private boolean canMakeSystemApp = false;

   BatteryTotals batteryStats = new BatteryTotals();
   private DrawerLayout drawerLayout;
   private ActionBarDrawerToggle drawerToggle;
   private Context appContext;
   String sinceLabel;

   private com.google.android.a.a.a helper;

   /**
    * Knowledge-base row ids keyed by tag. They stay null when the user has no access. onStart
    * builds them only while knowledgeRowIds is null, so at most once per instance.
    */
   HashMap<String, Integer> knowledgeRowIds, kernelKnowledgeRowIds;
   private boolean proFeatures = false;
   CustomProgressBar totalProgressBar;
   private Menu optionsMenu;

   // callback implementation
   private WakelockListener loadCallback = new StatsLoadedListener(this);

   private View.OnClickListener buttonListener = new ModeButtonClickListener(this);

   /**
    * Any exception from cancel, including one from a null dialog, is caught and printed, so
    * closing the progress dialog never ends the activity.
    */
   final void dismissLoading() {
      try {
         loadingDialog.cancel();
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * The menu is invalidated first so the type and sort icons match the new settings; if a load is
    * still running, startLoading returns without loading again.
    */
   final void reload() {
      invalidateOptionsMenu();
      startLoading();
   }

   @Override
   public void onClick(View button) {

      switch (button.getId()) {

      case R.id.btnMode:
         // modeDialog must be assigned before setModeButtonState runs, because that helper does
         // nothing while the dialog is null.
         modeDialog = new Dialog(this);
         modeDialog.setTitle(getResources().getString(R.string.mode));

         LayoutInflater layoutInflater = LayoutInflater
               .from(getApplicationContext());

         View view = layoutInflater.inflate(R.layout.select_mode, null);
         view.setBackgroundColor(backgroundColor);

         modeDialog.setContentView(view);

         // The current mode is read from preferences rather than from settings; valueOf throws if
         // the stored name matches no WakelockMode constant.
         WakelockMode mode = WakelockMode.valueOf(prefs.getString(
               "pref_wakelock_mode", WakelockMode.AUTO.name()));

         setModeButtonState(R.id.btnModeAuto,
               WakelockMode.AUTO == mode);
         setModeButtonState(R.id.btnModeSystem,
               WakelockMode.SYSTEM == mode);
         setModeButtonState(R.id.btnModeRoot,
               WakelockMode.ROOT == mode);
         setModeButtonState(R.id.btnModeTCP,
               WakelockMode.ADB_TCP == mode);
         setModeButtonState(R.id.btnModePrivilege,
               WakelockMode.PRIVILEGE == mode);

         modeDialog.setCancelable(true);
         modeDialog.show();
         break;

      case R.id.btnInstallSystem:
         AppUtils.installAsSystemIfRooted(getApplicationContext(), settings);
         break;

      case R.id.btnTutorial:
         startActivity(new Intent(this, TutorialActivity.class));
         break;

      case R.id.btnUninstall:

         AppUtils.openAppSettings(this, this.getPackageName());
         break;

      // Tapping the totals header opens a dialog of battery totals, each shown as a formatted
      // duration.
      case R.id.layout_list:

         Dialog dlg = new Dialog(this);
         dlg.setTitle(getResources().getString(R.string.app_name));

         layoutInflater = LayoutInflater.from(appContext);

         view = layoutInflater.inflate(R.layout.dialog_total_battstats, null);
         view.setBackgroundColor(backgroundColor);

         dlg.setContentView(view);

         setDialogValue(dlg, R.id.txt_total_time,
               batteryStats.elapsedRealtimeMs);
         setDialogValue(dlg, R.id.txt_total_awake, batteryStats.uptimeMs);
         setDialogValue(dlg, R.id.txt_deep_sleep, batteryStats.awakeMs);
         setDialogValue(dlg, R.id.txt_total_awake2, batteryStats.uptimeMs);
         setDialogValue(dlg, R.id.txt_screen_on, batteryStats.suspendMs);
         setDialogValue(dlg, R.id.txt_awake, batteryStats.sleepMs);

         // Only the title views take the theme text color; the value views keep the color from the
         // layout.
         setDialogTitle(dlg, R.id.txt_total_time_title);
         setDialogTitle(dlg, R.id.txt_total_awake_title);
         setDialogTitle(dlg, R.id.txt_total_awake2_title);
         setDialogTitle(dlg, R.id.txt_screen_on_title);

         dlg.setCancelable(true);

         ((Button) view.findViewById(R.id.btn_more))
               .setOnClickListener(new TotalStatsMoreClickListener(this));

         dlg.show();

         break;

      default:
         break;
      }

   }

   @Override
   public void onConfigurationChanged(Configuration newConfig) {
      super.onConfigurationChanged(newConfig);

      drawerToggle.onConfigurationChanged(newConfig);

   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {

      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_main);
      appContext = this.getApplicationContext();

      // Installed as the process-wide default, so it handles uncaught exceptions from every thread
      // that has no handler of its own.
      Thread.setDefaultUncaughtExceptionHandler(new CrashReportHandler(this));

      listView = (ActionSlideExpandableListView) findViewById(R.id.list);
      listView.setDivider(null);

      View footerView = LayoutInflater.from(this).inflate(
            R.layout.expandview_footer, null);

      moreLayout = (FrameLayout) footerView.findViewById(R.id.layoutMore);

      Button footerButton = (Button) moreLayout.findViewById(R.id.btnInstallSystem);
      footerButton.setOnClickListener(this);

      footerButton = (Button) moreLayout.findViewById(R.id.btnUninstall);
      footerButton.setOnClickListener(this);

      footerButton = (Button) moreLayout.findViewById(R.id.btnTutorial);
      footerButton.setOnClickListener(this);

      rootersLayout = (LinearLayout) moreLayout.findViewById(R.id.viewRooters);
      moreLayout.setVisibility(View.GONE);

      footerText = (TextView) footerView.findViewById(R.id.txt_footer);
      footerText.setText("");
      footerText.setTextColor(textColor);
      // Added as a list footer so the install, uninstall and tutorial buttons scroll with the
      // wakelock rows.
      listView.addFooterView(footerView);

      statsLayout = this.findViewById(R.id.layout_list);
      statsLayout.setBackgroundColor(backgroundColor);
      // INVISIBLE rather than GONE, so the header keeps its space in the layout while hidden.
      statsLayout.setVisibility(View.INVISIBLE);

      txtSince = (TextView) this.findViewById(R.id.txt_stats_since);
      txtSince.setTextColor(textColor);

      txtStateAwake = (TextView) this.findViewById(R.id.txt_state_awake);
      txtStateAwake.setText(R.string.total_stats_awake);

      totalProgressBar = (CustomProgressBar) this
            .findViewById(R.id.progBarTotal);

      this.findViewById(R.id.layout_list).setOnClickListener(this);

      sinceLabel = getResources().getString(R.string.total_stats_since);

      String mode = prefs.getString("pref_wakelock_mode",
            WakelockMode.AUTO.name());

      settings.wakelockMode = WakelockMode.valueOf(mode);
      settings.wakelockType = prefs.getInt("prefs_last_selected_wltype",
            0);

      int sortType = prefs.getInt("pref_last_selected_sort_type",
            1);

      // Stored codes map 0 to ACTIVE, 1 to USAGE and any other value to ALPHABET; onStop writes
      // the same codes back, using 2 for ALPHABET, and the default 1 gives USAGE.
      settings.sortType = (sortType == 0) ? SortType.ACTIVE
            : ((sortType == 1) ? SortType.USAGE : SortType.ALPHABET);

      recentLog.clear();

      // The root check runs only on KitKat or newer, in non-free builds, and only when the app is
      // not already a system app.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
            && Defaults.defaultValue != BuildFlavor.FREE) {

         canMakeSystemApp = !SystemAppInstaller.isSystemApp(this);

         // Check for rooted access to the phone if we are not a system app.
         if (canMakeSystemApp) {
            AppUtils.checkRoot(settings);

            // The root result is kept in preferences under pref_has_root_access, and
            // canMakeSystemApp follows it, so it stays true only when root was found.
            prefs.putBoolean("pref_has_root_access",
                  settings.hasRootAccess);
            canMakeSystemApp = settings.hasRootAccess;

            RootShell.enabled = false;

         }

      }

      drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
      LinearLayout leftDrawer = (LinearLayout) this.findViewById(R.id.left_drawer);
      leftDrawer.setBackgroundColor(backgroundColor);
      // syncState is called after the home-as-up setting so the drawer indicator matches the
      // drawer's state; onPostCreate calls it again.
      drawerToggle = new NavigationDrawerToggle(this, this, drawerLayout);
      drawerToggle.setDrawerIndicatorEnabled(true);
      drawerLayout.setDrawerListener(drawerToggle);

      getSupportActionBar().setDisplayHomeAsUpEnabled(true);

      drawerToggle.syncState();

      Button btnSettings = (Button) this.findViewById(R.id.menuSettings);
      btnSettings.setOnClickListener(new SettingsClickListener(this));

      Button menuShare = (Button) this.findViewById(R.id.menuShare);
      menuShare.setOnClickListener(new ShareClickListener(this));

      Button menuMore = (Button) this.findViewById(R.id.menuMore);
      menuMore.setOnClickListener(new MoreMenuClickListener(this));

      boolean isAppSystem = SystemAppInstaller.isSystemApp(this);

      Button menuMakeSystem = (Button) this.findViewById(R.id.menuInstallAsSys);
      menuMakeSystem
            .setOnClickListener(new MakeSystemAppClickListener(this));
      // This visibility is overwritten further down by the canMakeSystemApp rule. Only the
      // uninstall-from-system button keeps the isAppSystem rule.
      menuMakeSystem.setVisibility(isAppSystem ? View.GONE : View.VISIBLE);

      Button menuUnmakeSystem = (Button) this.findViewById(R.id.menuUninstallFromSys);
      menuUnmakeSystem.setOnClickListener(new RemoveSystemAppClickListener(
            this));
      menuUnmakeSystem.setVisibility(isAppSystem ? View.VISIBLE
            : View.GONE);

      Button menuExit = (Button) this.findViewById(R.id.menuExit);
      menuExit.setOnClickListener(new ExitClickListener(this));

      ((Button) this.findViewById(R.id.btnMode)).setOnClickListener(this);

      // The more-apps entry is hidden in PRO builds only.
      menuMore.setVisibility(Defaults.defaultValue == BuildFlavor.PRO
            ? View.GONE : View.VISIBLE);

      menuMakeSystem.setVisibility(canMakeSystemApp ? View.VISIBLE : View.GONE);

      // FREE builds load a banner ad and PRO builds create the helper; any other flavor does
      // neither.
      if (Defaults.defaultValue == BuildFlavor.FREE) {
         AdView mAdView = (AdView) this.findViewById(R.id.adView);
         mAdView.loadAd(new AdRequest.Builder().build());

      } else if (Defaults.defaultValue == BuildFlavor.PRO) {
         helper = new BillingServiceCallback(this, (byte) 0);
      }

   }

   /**
    * Shows a duration of the totals dialog.
    */
   private void setDialogValue(Dialog dialog, int viewId, long ms) {
      ((TextView) dialog.findViewById(viewId)).setText(StatUtils.formatDuration(ms));
   }

   private void setDialogTitle(Dialog dialog, int viewId) {
      ((TextView) dialog.findViewById(viewId)).setTextColor(textColor);
   }

   /**
    * The load is over, so the next start or menu choice loads again.
    */
   static void onStatsDisplayed(MainActivity activity) {
      activity.loading = false;
   }

   /**
    * Each mode button gets the shared buttonListener and the theme text color, and only the button
    * for the stored mode is marked selected.
    */
   private void setModeButtonState(int buttonId, boolean selected) {
      if (modeDialog == null)
         return;

      Button btnMode = (Button) modeDialog.findViewById(buttonId);
      btnMode.setOnClickListener(buttonListener);
      btnMode.setTextColor(textColor);
      btnMode.setSelected(selected);

   }

   @Override
   public void onCreateContextMenu(ContextMenu menu, View v,
         ContextMenu.ContextMenuInfo menuInfo) {
      super.onCreateContextMenu(menu, v, menuInfo);

   }

   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
      // Cleared first because invalidateOptionsMenu rebuilds the menu, and inflating into the old
      // items would duplicate them.
      menu.clear();
      int icon = 0;
      int sortIcon = R.drawable.img_sort_alphabet_e;

      // themeMode 1 uses the plain _e icons and any other value uses the _black ones; type codes
      // map 0 to cpu, 10 to apk, 11 to kernel and any other code, such as 1 for full, to the both
      // icon.
      if (themeMode == 1) {
         switch (settings.wakelockType) {
         case 0:
            icon = R.drawable.img_cpu_e;
            break;
         case 10:
            icon = R.drawable.img_apk_e;
            break;
         case 11:
            icon = R.drawable.img_kernel_e;
            break;
         default:
            icon = R.drawable.img_both_e;
            break;
         }

         if (settings.sortType == SortType.ACTIVE)
            sortIcon = R.drawable.img_clock_e;
         else if (settings.sortType == SortType.USAGE) {
            sortIcon = R.drawable.img_sort_size_e;
         } else {
            sortIcon = R.drawable.img_sort_alphabet_e;
         }

      } else {
         switch (settings.wakelockType) {
         case 0:
            icon = R.drawable.img_cpu_e_black;
            break;
         case 10:
            icon = R.drawable.img_apk_e_black;
            break;
         case 11:
            icon = R.drawable.img_kernel_e_black;
            break;
         default:
            icon = R.drawable.img_both_e_black;
            break;
         }

         if (settings.sortType == SortType.ACTIVE)
            sortIcon = R.drawable.img_clock_e_black;
         else if (settings.sortType == SortType.USAGE) {
            sortIcon = R.drawable.img_sort_size_e_black;
         } else {
            sortIcon = R.drawable.img_sort_alphabet_e_black;
         }
      }

      // Inflate the menu; this adds items to the action bar if it is present.
      getMenuInflater().inflate(R.menu.actionbar_menu, menu);

      menu.findItem(R.id.item_wtype).setIcon(icon);
      menu.findItem(R.id.item_sort).setIcon(sortIcon);

      MenuItem mItemWakelock = menu.findItem(R.id.item_wtype_kernel);
      // The kernel wakelock item is offered only in advanced mode.
      mItemWakelock.setVisible(settings.advancedMode);

      optionsMenu = menu;
      return super.onCreateOptionsMenu(menu);

   }

   @Override
   public boolean onKeyUp(int keyCode, KeyEvent event) {

      // The hardware menu key is consumed, so it never opens the options menu.
      if (keyCode == KeyEvent.KEYCODE_MENU) {
         return true;
      }

      return super.onKeyUp(keyCode, event);

   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {

      // The drawer toggle handles the item first; a home tap opens or closes the drawer and
      // returns here.
      if (drawerToggle.onOptionsItemSelected(item)) {
         return true;
      }

      forceRefresh = true;
      switch (item.getItemId()) {

      case android.R.id.home:
         break;

      case R.id.item_more_refresh:

         reload();
         break;

      // Type codes match the icon mapping: 10 apk, 1 full, 11 kernel, 0 partial. The adapter is
      // always dropped, but the list only on a real change, so picking the current type reloads
      // with the same list.
      case R.id.item_wtype_apk:

         listAdapter = null;
         if (settings.wakelockType != 10)
            wakelockList = null;
         settings.wakelockType = 10;
         reload();
         break;

      case R.id.item_wtype_full:

         listAdapter = null;
         if (settings.wakelockType != 1)
            wakelockList = null;
         settings.wakelockType = 1;
         reload();
         break;

      case R.id.item_wtype_kernel:

         listAdapter = null;
         if (settings.wakelockType != 11)
            wakelockList = null;
         settings.wakelockType = 11;
         reload();

         break;

      case R.id.item_wtype_partial:

         listAdapter = null;
         if (settings.wakelockType != 0)
            wakelockList = null;
         settings.wakelockType = 0;
         reload();
         break;

      case R.id.item_sort_abc:

         // A new sort order keeps wakelockList, so only the ordering of the reload changes.
         settings.sortType = SortType.ALPHABET;
         reload();
         break;

      case R.id.item_sort_active:
         settings.sortType = SortType.ACTIVE;
         reload();
         break;

      case R.id.item_sort_usage:
         settings.sortType = SortType.USAGE;
         reload();
         break;

      default:
         break;
      }

      return super.onOptionsItemSelected(item);
   }

   @Override
   public void onPostCreate(Bundle savedInstanceState,
         PersistableBundle persistentState) {
      super.onPostCreate(savedInstanceState, persistentState);
      drawerToggle.syncState();

   }

   @Override
   public boolean onPrepareOptionsMenu(Menu menu) {

      return super.onPrepareOptionsMenu(menu);
   }

   @Override
   protected void onResume() {
      // onStart has already read settings such as advanced mode by now, so rebuilding the menu
      // here shows the kernel item and icons to match them.
      invalidateOptionsMenu();

      super.onResume();

   }

   @Override
   protected void onStart() {
      super.onStart();

      // No loading is done while the activity is finishing.
      if (!isFinishing()) {

         if (knowledgeRowIds == null) {
            String calc = prefs.getString("in_app_products_knowledgedatabse",
                  "");

            // Access is given in PRO builds, or when the stored purchase value is non-empty and
            // equals the device hash from AppUtils.
            boolean isUserHaveAccess = Defaults.defaultValue == BuildFlavor.PRO;

            if (calc.length() > 0 && calc.equals(AppUtils.getDeviceHash(prefs)))
               isUserHaveAccess = true;

            if (isUserHaveAccess) {
               KnowledgeBaseHelper dbHelper = null;
               try {

                  dbHelper = new KnowledgeBaseHelper(appContext);
                  knowledgeRowIds = new HashMap<String, Integer>();
                  kernelKnowledgeRowIds = new HashMap<String, Integer>();

                  List<WakelockTag> allRecords = dbHelper
                        .getAllTags();

                  // Rows with no package are skipped. Rows whose package is "kernel" are keyed by
                  // tag alone in the kernel map; all others are keyed by package and tag joined
                  // with no separator, so package pkg and tag t give the key pkgt. A duplicate key
                  // keeps the last row id read.
                  for (WakelockTag wakelockTag : allRecords) {
                     if (wakelockTag.getPackageName() != null) {
                        String key = wakelockTag.getPackageName()
                              + wakelockTag.getWakelockTag();

                        if (wakelockTag.getPackageName().equals("kernel")) {
                           kernelKnowledgeRowIds.put(wakelockTag.getWakelockTag(),
                                 wakelockTag.getRowId());

                        } else {
                           knowledgeRowIds.put(key, wakelockTag.getRowId());
                        }
                     }
                  }
                  dbHelper.close();
               } catch (Exception e) {
                  e.printStackTrace();
               }

            } else {
               knowledgeRowIds = null;
               kernelKnowledgeRowIds = null;

            }

         }

         // Pro features are on in PRO builds, or when both the knowledge-base and widget purchase
         // values equal the device hash.
         proFeatures = Defaults.defaultValue == BuildFlavor.PRO;

         String calc = prefs.getString("in_app_products_knowledgedatabse", "");

         if (calc.length() > 0 && calc.equals(AppUtils.getDeviceHash(prefs))) {
            String calcWidget = prefs.getString("in_app_products_widgets", "");

            if (calcWidget.equals(AppUtils.getDeviceHash(prefs))) {
               proFeatures = true;
            }
         }

         // Defaults to BatteryStatsProxy.modeAll when no stats-since type was saved.
         int statsSince = prefs.getInt("pref_last_stats_since_type",
               BatteryStatsProxy.modeAll);
         settings.statsSince = statsSince;

         settings.advancedMode = prefs.getBoolean("prefs_advanced_mode",
               false);

         // Runs on every start; if the previous load has not finished yet, startLoading returns
         // and nothing new is loaded.
         startLoading();

      }
   }

   @Override
   protected void onStop() {
      super.onStop();

      // The inverse of the mapping in onCreate, so the saved code restores the same sort order on
      // the next launch.
      int sort = 1;

      if (settings.sortType == SortType.ACTIVE) {
         sort = 0;

      } else if (settings.sortType == SortType.USAGE) {
         sort = 1;
      } else {
         sort = 2;
      }

      prefs.putInt("pref_last_selected_sort_type", sort);
      prefs.putInt("prefs_last_selected_wltype", settings.wakelockType);

   }

   /**
    * Any earlier progress dialog is dismissed before a new one is shown, so at most one is on
    * screen. A new task is built for each load with the current list and settings, and loading is
    * set before execute so a second call made during the load returns early.
    */
   private void startLoading() {
      if (loading)
         return;

      if (loadingDialog != null)
         dismissLoading();

      loadingDialog = ProgressDialog.show(this, "",
            getResources().getString(R.string.st_loading));
      loadTask = new WakelockLoadTask(this.getApplicationContext(),
            loadCallback, wakelockList);

      loadTask.setOptions(settings);
      loading = true;
      loadTask.execute();

   }

}
