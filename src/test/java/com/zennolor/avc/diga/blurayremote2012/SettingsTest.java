/*
 * Opens SettingsActivity the way a user does, from the search screen's menu, with a region,
 * auto-connect on and a saved address, and checks what each control writes to the preference
 * files. saved() reads the Remote2012-n file directly, so assertions see what is stored rather
 * than what a screen shows. Wi-Fi is off in every test.
 */
package com.zennolor.avc.diga.blurayremote2012;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Settings and help, opened from the search screen's menu as a user opens them. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private final Context mContext = RuntimeEnvironment.getApplication();
	private SearchDeviceActivity mSearch;
	private ActivityController<SettingsActivity> mController;
	private SettingsActivity mSettings;

	@Before
	public void openSettings() throws Exception {
		Host.begin();
		// Sets region dest_eu, slot 0 (auto-connect) to true and slot 6 to the player's address;
		// the toggle and reset tests start from these values.
		Host.saved("dest_eu", "0", "true", "6", "127.0.0.2");
		Host.wifi(false);
		mSearch = Host.launch(SearchDeviceActivity.class, null).get();
		assertTrue(Host.menu(mSearch, R.id.search_menu_item_settings));
		mController = Host.next(mSearch);
		mSettings = mController.get();
	}

	@After
	public void end() throws Exception {
		Host.end();
	}

	private String text(int id) {
		return ((TextView) mSettings.findViewById(id)).getText().toString();
	}

	private String saved(String key) {
		return mContext.getSharedPreferences("Remote2012-n", Context.MODE_PRIVATE).getString(key, null);
	}

	@Test
	public void autoConnectIsSavedOnLeavingByOk() {
		ToggleButton toggle = (ToggleButton) mSettings.findViewById(R.id.settings_auto_connect);
		assertTrue(toggle.isChecked());
		toggle.performClick();
		mSettings.findViewById(R.id.settings_ok).performClick();
		assertTrue(mSettings.isFinishing());
		// The stored value is read only after pause(), so the test covers a write made by that
		// point.
		mController.pause();
		assertEquals("false", saved("0"));
	}

	@Test
	public void aNewRegionIsShownOnReturn() throws Exception {
		assertEquals("Europe", text(R.id.settings_desination_title));
		mSettings.findViewById(R.id.settings_destination_select).performClick();
		DestinationActivity destination = Host.<DestinationActivity>next(mSettings).get();
		ListView regions = (ListView) destination.findViewById(R.id.destination_list);
		Host.run(100);
		// Row 4 is Japan, and choosing it from settings brings up a confirmation that must be
		// accepted.
		regions.performItemClick(regions.getChildAt(4), 4, 4);
		destination.findViewById(R.id.destination_ok).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(mContext.getString(R.string.destination_confirm_msg), shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.run(100);
		// After the result returns, both the settings row and the subtitle show the new region,
		// and slot 1 holds dest_jp.
		Host.result(mSettings, destination);
		assertEquals("Japan", text(R.id.settings_desination_title));
		assertEquals("Japan", text(R.id.setting_subtitle));
		assertEquals("dest_jp", saved("1"));
	}

	@Test
	public void resetAsksThenClearsTheSettings() {
		mSettings.findViewById(R.id.settings_reset_select).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(mContext.getString(R.string.setting_reset_confirm_msg), shadowOf(confirm).getMessage().toString());
		assertEquals("127.0.0.2", saved("6"));
		// The address is still stored while the confirmation is open; only the positive button
		// clears it.
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.run(100);
		assertNull(saved("6"));
	}

	@Test
	public void resetWithNoRegionLeftKeepsTheScreenOpen() {
		// Emptying the Remote2012-f file first leaves reset with no region to fall back on, and
		// the screen must then stay open.
		mContext.getSharedPreferences("Remote2012-f", Context.MODE_PRIVATE).edit().clear().commit();
		mSettings.findViewById(R.id.settings_reset_select).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.run(100);
		assertFalse(mSettings.isFinishing());
	}

	@Test
	public void helpShowsTheVersionAndOpensTheSupportPage() throws Exception {
		mSettings.findViewById(R.id.settings_help_select).performClick();
		HelpRightsActivity help = Host.<HelpRightsActivity>next(mSettings).get();
		assertEquals("Version 1.0", ((TextView) help.findViewById(R.id.help_app_version)).getText().toString());
		assertEquals(mContext.getString(R.string.help_copyright_main1) + mContext.getString(R.string.help_copyright_main2)
				+ mContext.getString(R.string.help_copyright_main3), ((TextView) help.findViewById(R.id.help_copyright_main)).getText().toString());
		help.findViewById(R.id.help_supportpage).performClick();
		Intent page = shadowOf(help).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		// The support button starts a view intent for the support page and leaves the help screen
		// open.
		assertEquals("http://localhost/", page.getDataString());
		assertFalse(help.isFinishing());
	}
}
