/*
 * Runs each page through the remote screen that RemoteCase opens on a player, then checks the keys
 * the player receives, in order, as Host.keys lists them. Each case drives the views as a user
 * would: touches through Touch, clicks, menu picks, and sensor readings through Host. Host.run and
 * Host.until wait because the app sends its keys while other threads work.
 */
package com.zennolor.avc.diga.blurayremote2012;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.ViewFlipper;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The pages driven without keys: the gesture pad, the keyboard, the shuttle dial and tilt. */
@RunWith(RobolectricTestRunner.class)
public class GesturePagesTest extends RemoteCase {

	/**
	 * Attribute strings for the Keyboard and Tilt pages, which have no tab button and are reached
	 * through open.
	 */
	static final String KEYPAD = "T:tabview_btn_keypad,V:keypad_view,I:tab_keypad";
	static final String SLOPE = "T:tabview_btn_slope,V:slope_view,I:tab_slope";

	@Test
	public void theGesturePadSendsTapsAndFlicksByTheirFingers() throws Exception {
		mRemote = Host.remote().get();
		View pad = view(R.id.gesture_gesture);
		// The help text shows when the pad opens and must hide within 3 s of the first taps.
		assertEquals(View.VISIBLE, view(R.id.gesture_info_layout).getVisibility());

		Touch.tap(pad, 1);
		Touch.tap(pad, 2);
		Touch.tap(pad, 3);
		assertEquals(Arrays.asList("SELECT", "PLAYBACK", "PAUSE"), Host.keys(mPlayer, 3));
		assertTrue(Host.until(() -> view(R.id.gesture_info_layout).getVisibility() == View.INVISIBLE, 3000));

		// Each fling is 200 px one way; a negative dy is up, since screen y grows downwards.
		Touch.fling(pad, 1, 0, -200);
		// The arrow image for an up fling appears.
		assertTrue(Host.until(() -> view(R.id.gesture_motion_img_top).getVisibility() == View.VISIBLE, 2000));
		Touch.fling(pad, 1, -200, 0);
		Touch.fling(pad, 1, 200, 0);
		Touch.fling(pad, 1, 0, 200);
		Touch.fling(pad, 2, 0, -200);
		Touch.fling(pad, 2, -200, 0);
		Touch.fling(pad, 2, 0, 200);
		Touch.fling(pad, 2, 200, 0);
		// Three taps, then one key per fling. One finger gives the arrows; two fingers give
		// SKIPFWD for up, REV for left, SKIPREV for down and CUE for right.
		assertEquals(Arrays.asList("SELECT", "PLAYBACK", "PAUSE", "UP", "LEFT", "RIGHT", "DOWN", "SKIPFWD", "REV", "SKIPREV", "CUE"),
				Host.keys(mPlayer, 11));
	}

	@Test
	public void longPressesStopOrShowTheControlPanel() throws Exception {
		mRemote = Host.remote().get();
		View pad = view(R.id.gesture_gesture);
		// Three fingers held still make a long press, which sends STOP.
		Touch.gesture(pad, 3, 0, 0, 50, 1000);
		assertEquals(Arrays.asList("STOP"), Host.keys(mPlayer, 1));

		assertEquals(View.INVISIBLE, view(R.id.gesture_contpanel).getVisibility());
		// A one-finger long press opens the control panel instead of sending a key.
		Touch.gesture(pad, 1, 0, 0, 50, 1000);
		assertEquals(View.VISIBLE, view(R.id.gesture_contpanel).getVisibility());
		view(R.id.gesture_cont_home).performClick();
		// Each click waits for its key by count, so the next starts after the last key has
		// arrived; the Sub button sends OPTION.
		Host.keys(mPlayer, 2);
		view(R.id.gesture_cont_sub).performClick();
		Host.keys(mPlayer, 3);
		view(R.id.gesture_cont_return).performClick();
		Host.keys(mPlayer, 4);
		view(R.id.gesture_cont_power).performClick();
		// Power asks for confirmation first, and POWER is sent only after the positive button.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(mContext.getString(R.string.gesture_power_onoff), shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(Arrays.asList("STOP", "HOME", "OPTION", "RETURN", "POWER"), Host.keys(mPlayer, 5));
	}

	@Test
	public void helpHasTwoPagesTurnedByAFlick() throws Exception {
		mRemote = Host.remote().get();
		view(R.id.gesture_info_btn).performClick();
		Host.run(100);
		assertEquals(View.VISIBLE, view(R.id.gesture_help).getVisibility());
		// While help shows, the panel's Power button is disabled but keeps its label.
		assertFalse(view(R.id.gesture_cont_power).isEnabled());
		assertEquals("Power", text(R.id.gesture_cont_power));

		// With help up, a left fling turns to help's second page instead of sending LEFT.
		Touch.fling(view(R.id.gesture_gesture), 1, -200, 0);
		assertEquals(1, ((ViewFlipper) view(R.id.gesture_help_flipper)).getDisplayedChild());
		assertEquals("2/2", text(R.id.gesture_help_page));
		Touch.tap(view(R.id.gesture_gesture), 1);
		Host.run(500);
		// With help up, a tap sends nothing either.
		assertEquals(0, Host.keys(mPlayer).size());
	}

	@Test
	public void theKeyboardSendsTextAsThePlayerAsksForIt() throws Exception {
		open(KEYPAD);
		assertEquals("Keyboard", text(R.id.main_tab_title));
		assertEquals(View.VISIBLE, view(R.id.main_header_area).getVisibility());

		// Mode 2 takes the whole text in one STRING_SET with its length, mode 3 takes one
		// character per command, and mode 0 takes nothing. After each Enter the field is emptied.
		mPlayer.setKeyboardMode(2);
		type("hello");
		assertEquals(Arrays.asList("STRING_SET,5,hello"), Host.keys(mPlayer, 1));
		assertEquals("hello", mPlayer.text());
		assertEquals("", text(R.id.keypad_input));

		mPlayer.setKeyboardMode(3);
		type("ok");
		assertEquals(Arrays.asList("STRING_SET,5,hello", "STRING_SET,1,o", "STRING_SET,1,k"), Host.keys(mPlayer, 3));

		mPlayer.setKeyboardMode(0);
		type("no");
		// A second's wait shows that Enter sent nothing in mode 0.
		Host.run(1000);
		assertEquals(3, Host.keys(mPlayer).size());
	}

	private void type(String text) {
		EditText input = (EditText) view(R.id.keypad_input);
		input.setText(text);
		// Enter goes as a down and up pair, as a real key press does.
		input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
	}

	@Test
	public void theKeyboardOpensOnTheGesturePadFromTheMenuOrWhenThePlayerAsks() throws Exception {
		mRemote = Host.remote().get();
		ViewFlipper flipper = (ViewFlipper) view(R.id.gesture_allview_flipper);
		// The menu item opens the keyboard on the pad's flipper; once it is open, the item is no
		// longer offered.
		assertTrue(Host.menu(mRemote, R.id.main_menu_item_keypad));
		assertEquals(1, flipper.getDisplayedChild());
		assertEquals("Keyboard", text(R.id.main_tab_title));
		assertFalse(Host.menu(mRemote, R.id.main_menu_item_keypad));

		// Back closes the keyboard but leaves the activity running.
		mRemote.onBackPressed();
		Host.run(100);
		assertEquals(0, flipper.getDisplayedChild());
		assertEquals("Gesture pad", text(R.id.main_tab_title));
		assertFalse(mRemote.isFinishing());

		mPlayer.setKeyboardMode(2);
		// When the player starts asking for text, the pad opens the keyboard by itself within 10
		// s.
		assertTrue(Host.until(() -> flipper.getDisplayedChild() == 1, 10000));
		assertEquals("Keyboard", text(R.id.main_tab_title));

		// Closed while the player still asks, it stays closed; the player's next request opens it.
		mRemote.onBackPressed();
		Host.run(7000);
		assertEquals(0, flipper.getDisplayedChild());
		mPlayer.setKeyboardMode(0);
		Host.run(7000);
		mPlayer.setKeyboardMode(3);
		assertTrue(Host.until(() -> flipper.getDisplayedChild() == 1, 10000));
	}

	@Test
	public void turningTheDialScrubsFasterEachTurnAndLiftingPlaysOn() throws Exception {
		mRemote = Host.remote().get();
		mPlayer.play(2, 600);
		// Tab button 4 opens the shuttle dial page.
		view(R.id.main_tabbtn_4).performClick();
		Host.run(300);
		View dial = view(R.id.shuttle_gesture);

		// 760° clockwise is just over two turns and gives two forward speeds, then PLAYBACK on
		// lifting.
		Touch.turn(dial, 100, 760, 520);
		assertEquals(Arrays.asList("SHFWD1", "SHFWD2", "PLAYBACK"), Host.keys(mPlayer, 3));
		assertEquals(1, mPlayer.mode());
		// After the release, the speed label is back to its default text.
		assertEquals(mContext.getString(R.string.SHUTTLE_DEFAULT), text(R.id.textViewAngularVelocity));

		// -400° turns the other way, giving one reverse speed and then PLAYBACK.
		Touch.turn(dial, 100, -400, 300);
		assertEquals(Arrays.asList("SHFWD1", "SHFWD2", "PLAYBACK", "SHREV1", "PLAYBACK"), Host.keys(mPlayer, 5));
	}

	@Test
	public void tiltingWhileHoldingScrubsAndLettingGoPlaysOn() throws Exception {
		// The sensor must exist before the page opens; without it the page shows the
		// no-accelerometer text, as the last case checks.
		Host.accelerometer();
		mPlayer.play(2, 600);
		open(SLOPE);
		View page = view(R.id.tab_main_view);
		SeekBar bar = (SeekBar) view(R.id.slop_seekbar);

		long down = android.os.SystemClock.uptimeMillis();
		// A finger held on the page starts tilt control.
		page.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertEquals(mContext.getString(R.string.slope_start), text(R.id.slop_explain));
		// x at -9 m/s² puts the bar at 30 and forward level 5; x 3 with z 9 gives reverse level 1.
		Host.accelerate(-9, 0, 0);
		assertEquals(30, bar.getProgress());
		assertEquals(mContext.getString(R.string.slope_fw_level_5), text(R.id.slop_explain));
		Host.accelerate(3, 0, 9);
		assertEquals(mContext.getString(R.string.slope_bw_level_1), text(R.id.slop_explain));
		page.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down + 500, android.view.MotionEvent.ACTION_UP, 10, 10, 0));
		assertEquals(Arrays.asList("SHFWD5", "SHREV1", "PLAYBACK"), Host.keys(mPlayer, 3));
		// Letting go sends PLAYBACK and returns the bar to 15.
		assertEquals(15, bar.getProgress());
	}

	@Test
	public void withoutAnAccelerometerTheTiltPageSaysSo() throws Exception {
		open(SLOPE);
		assertEquals(mContext.getString(R.string.slope_no_orientation), text(R.id.slop_explain));
		assertEquals(View.INVISIBLE, view(R.id.slop_seekbar).getVisibility());
	}
}
