/*
 * Drives the timer, macro and rotation tabs of the remote through their views, then checks both
 * the screen and what CentralManager saved under numeric keys. The extra arguments to open and
 * Host.remote are key and value pairs laid down as save data first. Key 4 is the timers-on flag, 5
 * the timers, 7 the rotation flag and 101 onward the macros. Timers are stored as M:millis,action
 * entries joined by "!", and macros as N:name;E:events.
 */
package com.zennolor.avc.diga.blurayremote2012;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zennolor.avc.diga.blurayremote2012.core.CentralManager;
import com.zennolor.avc.diga.blurayremote2012.widget.WidgetUtility;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Timers, macros and the rotation page. */
@RunWith(RobolectricTestRunner.class)
public class TimerMacroTest extends RemoteCase {

	/**
	 * Each tab is described by three resource names in T:, V: and I: fields, which open() is
	 * given.
	 */
	static final String TIMER = "T:tabview_btn_timer,V:timer_view,I:tab_timer";
	static final String MACROS = "T:tabview_btn_macroremote,V:macroremote_view,I:tab_macroremote";
	static final String ROTATION = "T:tabview_btn_VieraConnect,V:vieraconnect_view,I:tab_vieraconnect";
	/**
	 * Actions in the saved form, a T: resource name plus a C: command; saved strings are compared
	 * against them verbatim.
	 */
	static final String POWER = "T:action_power,C:COMMAND_POWER";
	static final String PLAY = "T:action_play,C:COMMAND_PLAYBACK";
	static final String STOP = "T:action_stop,C:COMMAND_STOP";

	private String saved(int key) {
		return CentralManager.getInstance().getSaveData(mContext, key, null);
	}

	/**
	 * Floors the current time to the minute before adding, so entries fall on whole minutes.
	 * Example: at 1000000 ms with 10 minutes ahead, (16 + 10) * 60000 gives M:1560000.
	 */
	private static String at(long minutesAhead, String action) {
		return "M:" + (System.currentTimeMillis() / 60000 + minutesAhead) * 60000 + "," + action;
	}

	/** Taps the row of list whose text view titleId reads title. */
	private static void pick(ListView list, int titleId, String title) {
		// Lets the list lay out its rows first. Only child views are searched, so a title scrolled
		// out of view is reported as not listed.
		Host.run(100);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (((TextView) list.getChildAt(i).findViewById(titleId)).getText().toString().equals(title)) {
				list.performItemClick(list.getChildAt(i), i, i);
				Host.run(100);
				return;
			}
		}
		throw new AssertionError(title + " is not listed");
	}

	@Test
	public void aTimerIsAddedWithItsTimeAndActionWhileTimersAreOn() throws Exception {
		open(TIMER);
		assertEquals("Timer", text(R.id.main_tab_title));
		assertEquals(View.INVISIBLE, view(R.id.timer_event_frame).getVisibility());
		// Turning timers on stores "1" under key 4 and shows the event frame.
		click(R.id.tabview_timer);
		assertEquals("1", saved(4));
		assertEquals(View.VISIBLE, view(R.id.timer_event_frame).getVisibility());

		assertTrue(Host.menu(mRemote, R.id.main_menu_item_add));
		assertEquals("New timer", text(R.id.main_tab_title));
		assertEquals("Power", text(R.id.timer_add_action_input));
		assertEquals("127.0.0.2", text(R.id.app_ip));
		assertEquals("Living Room", text(R.id.app_friendly_name));
		// The default time of a new timer must be at least four minutes ahead. It is measured
		// here, before the picker, so the check at the end allows for the time taken in between.
		long earliest = System.currentTimeMillis() + 240000;

		click(R.id.timer_add_daytime_select);
		assertEquals("Date and time", text(R.id.main_tab_title));
		click(R.id.timer_set_daytime_ok);
		assertEquals("New timer", text(R.id.main_tab_title));

		click(R.id.timer_add_action_select);
		ListView actions = (ListView) view(R.id.timer_set_action_list);
		assertEquals(27, actions.getCount());
		pick(actions, R.id.timer_set_action_title, "Stop");
		click(R.id.timer_set_action_ok);
		assertEquals("Stop", text(R.id.timer_add_action_input));

		click(R.id.timer_add_ok);
		assertEquals("Timer", text(R.id.main_tab_title));
		String timer = saved(5);
		assertTrue(timer.endsWith("," + STOP));
		assertTrue(Long.parseLong(timer.substring(2, timer.indexOf(','))) >= earliest);
		ViewGroup rows = (ViewGroup) view(R.id.timer_event_frame);
		assertEquals(1, rows.getChildCount());
		assertEquals("Stop", ((TextView) rows.getChildAt(0).findViewById(R.id.timer_item_action)).getText().toString());
	}

	@Test
	public void theTimerListShowsTimersToComeInTimeOrder() throws Exception {
		String later = at(30, POWER);
		String sooner = at(10, STOP);
		// Four entries are seeded out of order: one 10 minutes past, and two for the same minute
		// as sooner. Only sooner and later must survive, sorted, both on screen and in key 5, so
		// the past entry and the second entry for that minute are dropped.
		open(TIMER, "4", "1", "5", later + "!" + at(-10, PLAY) + "!" + sooner + "!" + at(10, PLAY));
		ViewGroup rows = (ViewGroup) view(R.id.timer_event_frame);
		assertEquals(2, rows.getChildCount());
		assertEquals("Stop", ((TextView) rows.getChildAt(0).findViewById(R.id.timer_item_action)).getText().toString());
		assertEquals("Power", ((TextView) rows.getChildAt(1).findViewById(R.id.timer_item_action)).getText().toString());
		assertEquals(sooner + "!" + later, saved(5));
	}

	@Test
	public void deleteRemovesTheCheckedTimers() throws Exception {
		String first = at(10, STOP);
		String second = at(20, POWER);
		String third = at(30, PLAY);
		open(TIMER, "4", "1", "5", first + "!" + second + "!" + third);
		assertTrue(Host.menu(mRemote, R.id.main_menu_item_del));
		ListView list = (ListView) view(R.id.timer_del_list);
		assertEquals(3, list.getCount());
		Host.run(100);
		// Checks only the middle row, so OK must remove second and keep the others in order.
		list.getChildAt(1).findViewById(R.id.timer_del_check).performClick();
		click(R.id.timer_del_ok);
		assertEquals(first + "!" + third, saved(5));
		assertEquals(2, ((ViewGroup) view(R.id.timer_event_frame)).getChildCount());
	}

	@Test
	public void aTimerSendsItsCommandAtItsTime() throws Exception {
		// wait is the time left in this minute. Example: at 45 s into a minute, wait is 15000, so
		// the timer goes to the minute after next, 75 s away. The timer always lies 20 to 80 s
		// ahead, well inside the 130 s limit.
		long wait = 60000 - System.currentTimeMillis() % 60000;
		String timer = at(wait > 20000 ? 1 : 2, STOP);
		mRemote = Host.remote("4", "1", "5", timer).get();
		assertTrue(Host.until(() -> Host.keys(mPlayer).contains("STOP"), 130000));
	}

	@Test
	public void aMacroSendsItsEventsOneAfterAnother() throws Exception {
		// Macro 102 has an empty name, which the tab shows as Macro 2.
		open(MACROS, "101", "N:Movie;E:" + POWER + "!" + PLAY, "102", "N:;E:" + STOP + "!" + POWER + "!" + PLAY);
		assertEquals("Movie", text(R.id.title_01));
		assertEquals("Macro 2", text(R.id.title_02));

		click(R.id.button_01);
		ListView events = (ListView) view(R.id.macro_action_list);
		assertEquals(2, events.getCount());
		assertEquals(Arrays.asList("POWER", "PLAYBACK"), Host.keys(mPlayer, 2));
		// After sending, the macro screen returns to the Macros tab by itself.
		assertTrue(Host.until(() -> "Macros".equals(text(R.id.main_tab_title)), 5000));
		assertEquals(View.VISIBLE, view(R.id.main_button_area).getVisibility());

		click(R.id.button_02);
		Host.keys(mPlayer, 3);
		// Cancelling once the second macro's first key has arrived must keep its POWER and
		// PLAYBACK from being sent. The 3 s run gives any queued key time to reach the player.
		click(R.id.macro_action_cancel);
		Host.run(3000);
		assertEquals(Arrays.asList("POWER", "PLAYBACK", "STOP"), Host.keys(mPlayer));
	}

	@Test
	public void aMacroIsEditedSavedAndKept() throws Exception {
		open(MACROS);
		assertTrue(Host.menu(mRemote, R.id.main_menu_item_edit));
		assertEquals("Macro settings", text(R.id.main_tab_title));
		ListView macros = (ListView) view(R.id.macroremote_list);
		assertEquals(16, macros.getCount());
		Host.run(100);
		// The third row opens the editor for macro 103, the key checked below.
		macros.getChildAt(2).findViewById(R.id.macroremote_action_image).performClick();
		Host.run(300);
		EditText name = (EditText) view(R.id.macro_name_editText);
		name.setText("Night time!");
		// Enter commits the name. The saved form loses the "!" and stores the space as "+", while
		// the title shown reads Night time.
		name.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));

		ListView edit = (ListView) view(R.id.macroremote_event_edit_list);
		for (String action : new String[] { "Stop", "Power", "Play" }) {
			assertTrue(Host.menu(mRemote, R.id.main_menu_item_add));
			assertEquals("Action", text(R.id.main_tab_title));
			pick((ListView) view(R.id.macro_event_list), R.id.shake_action_title, action);
			click(R.id.macro_event_ok);
		}
		assertEquals(3, edit.getCount());

		assertTrue(Host.menu(mRemote, R.id.main_menu_item_del));
		ListView delete = (ListView) view(R.id.macro_event_list);
		Host.run(100);
		((CheckBox) delete.getChildAt(0).findViewById(R.id.macroevent_del_check)).performClick();
		((CheckBox) delete.getChildAt(2).findViewById(R.id.macroevent_del_check)).performClick();
		// With rows 0 and 2 checked, Stop and Play go, leaving only Power.
		click(R.id.macro_event_ok);
		assertEquals(1, edit.getCount());

		click(R.id.macro_ok);
		assertEquals("N:Night+time;E:" + POWER, saved(103));
		click(R.id.macrolist_done);
		assertEquals("Night time", text(R.id.title_03));

		// Finishing and beginning the host again before reopening shows that the name comes back
		// from save data.
		mRemote.finish();
		Host.begin();
		open(MACROS);
		assertEquals("Night time", text(R.id.title_03));
	}

	@Test
	public void aMacroNameTypedWithoutEnterIsSavedByOk() throws Exception {
		open(MACROS);
		assertTrue(Host.menu(mRemote, R.id.main_menu_item_edit));
		Host.run(100);
		((ListView) view(R.id.macroremote_list)).getChildAt(2).findViewById(R.id.macroremote_action_image).performClick();
		Host.run(300);
		((EditText) view(R.id.macro_name_editText)).setText("Late");
		// No Enter here: OK alone has to commit the typed name.
		click(R.id.macro_ok);
		click(R.id.macrolist_done);
		assertEquals("Late", text(R.id.title_03));
	}

	@Test
	public void theMacroFormatReadsBackWhatWasSaved() {
		CentralManager manager = CentralManager.getInstance();
		// A title with "&" and spaces must survive the round trip. An empty title with no commands
		// reads back as "" and null commands, not an empty array.
		WidgetUtility.saveMacroData(manager, mContext, 105, "Sat & Sun", new String[] { POWER, STOP });
		WidgetUtility.MacroData data = new WidgetUtility.MacroData();
		WidgetUtility.loadMacroData(manager, mContext, 105, data);
		assertEquals("Sat & Sun", data.mTitle);
		assertEquals(Arrays.asList(POWER, STOP), Arrays.asList(data.mCommands));

		WidgetUtility.saveMacroData(manager, mContext, 106, "", new String[0]);
		data = new WidgetUtility.MacroData();
		WidgetUtility.loadMacroData(manager, mContext, 106, data);
		assertEquals("", data.mTitle);
		assertNull(data.mCommands);
	}

	@Test
	public void theRotationPageLetsTheRemoteTurnFromItsNextStart() throws Exception {
		open(ROTATION);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, mRemote.getRequestedOrientation());
		click(R.id.toggleButton1);
		// Turning rotation on stores "1" under key 7 and frees the orientation at once, with no
		// restart needed.
		assertEquals("1", saved(7));
		assertEquals(View.VISIBLE, view(R.id.vieraconnect_type_list).getVisibility());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, mRemote.getRequestedOrientation());

		mRemote.finish();
		Host.begin();
		mRemote = Host.remote().get();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, mRemote.getRequestedOrientation());
		assertNotNull(saved(7));
	}
}
