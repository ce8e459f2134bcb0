/*
 * Builds the settings screen. It restores the two checkboxes from prefs, attaches listeners that
 * write changes back, and sends all five buttons to one shared SettingButtonClickListener that
 * switches on the view id. Tapping either checkbox's row toggles its box, which fires the same
 * check listener as a direct tap. The fields are package-visible so those listeners can reach the
 * views, the theme dialog and the version name.
 */
package com.bralelix.wakelockdetector.activity;

import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.bralelix.wakelockdetector.actions.BuildFlavor;
import com.bralelix.wakelockdetector.actions.Defaults;
import com.bralelix.wakelockdetector.full.R;
import com.bralelix.wakelockdetector.stats.BatteryStatsProxy;

/**
 * Settings screen. Each checkbox and button is wired to a listener that reads or writes prefs.
 */
public class SettingActivity extends BaseActivity
{
	CheckBox advancedModeCheckBox;

	CheckBox sinceUnplugCheckBox;

	Button rateButton;
	Button aboutButton;
	Button selectThemeButton;
	/**
	 * Set by SettingButtonClickListener when the theme dialog opens and dismissed by
	 * ThemeSelectListener. It is null until the dialog is first opened.
	 */
	Dialog themeDialog;

	Button moreFeatureButton;
	/**
	 * Starts empty. onCreate fills it from the package info, and it stays empty if that lookup
	 * throws. The about dialog shows this value.
	 */
	String versionName = "";

	private View.OnClickListener settingClickListener = new SettingButtonClickListener(this);

	/**
	 * Shared by the dark and light buttons in the theme dialog; ThemeSelectListener tells them
	 * apart by view id.
	 */
	View.OnClickListener themeClickListener = new ThemeSelectListener(this);
	Button faqButton;

	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.setting_activity);

		advancedModeCheckBox = (CheckBox)findViewById(R.id.advancedModeCheckBox);

		// The unplug box is checked only when the stored since-type equals
		// BatteryStatsProxy.modeUnplugged. The default, modeAll, leaves it unchecked.
		int sinceType = prefs.getInt("pref_last_stats_since_type", BatteryStatsProxy.modeAll);
		sinceUnplugCheckBox = (CheckBox)findViewById(R.id.chkSinceUnPlug);
		sinceUnplugCheckBox.setChecked(sinceType == BatteryStatsProxy.modeUnplugged);

		// The listener is attached after setChecked, so restoring the stored state neither writes
		// prefs nor broadcasts widget updates.
		sinceUnplugCheckBox.setOnCheckedChangeListener(new SinceUnplugCheckListener(this));

		boolean advancedMode = prefs.getBoolean("prefs_advanced_mode", false);
		advancedModeCheckBox.setChecked(advancedMode);
		// As with the unplug box, attaching after setChecked keeps the restore from firing
		// AdvancedModeCheckListener.
		advancedModeCheckBox.setOnCheckedChangeListener(new AdvancedModeCheckListener(this));

		faqButton = (Button)findViewById(R.id.faqButton);
		faqButton.setOnClickListener(settingClickListener);

		moreFeatureButton = (Button)findViewById(R.id.moreFeatureButton);
		moreFeatureButton.setOnClickListener(settingClickListener);

		rateButton = (Button)findViewById(R.id.rateButton);
		rateButton.setOnClickListener(settingClickListener);

		aboutButton = (Button)findViewById(R.id.aboutButton);
		aboutButton.setOnClickListener(settingClickListener);

		selectThemeButton = (Button)findViewById(R.id.selectThemeButton);
		selectThemeButton.setOnClickListener(settingClickListener);

		// The whole row is clickable. Its listener toggles the checkbox, which then fires the
		// check listener set above.
		LinearLayout view = (LinearLayout)findViewById(R.id.layout_advancedMode);
		view.setOnClickListener(new AdvancedModeClickListener(this));

		view = (LinearLayout)findViewById(R.id.layout_SinceUnPlug);
		view.setOnClickListener(new SinceUnplugClickListener(this));

		// version name
		try
		{
			PackageInfo packageInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
			versionName = packageInfo.versionName;
		}
		catch (Exception e)
		{
		}

		// in this flavor the more-feature button shows the generic menu label
		if (Defaults.defaultValue == BuildFlavor.FULL)
		{
			moreFeatureButton.setText(R.string.menu_more);
		}
	}
}
