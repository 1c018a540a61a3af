/*
 * Checks the playback page, the shake page, shaking and the trailer skip against a player that
 * logs every command, with the screen opened through RemoteCase. Playback and trailer cases start
 * the player with play and then read the keys it received. Shake cases feed readings through
 * Host.accelerate, so Host.accelerometer must run before the page or remote opens.
 */
package com.zennolor.avc.diga.blurayremote2012;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.ToggleButton;
import android.widget.ViewFlipper;

import com.zennolor.avc.diga.blurayremote2012.core.CentralManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The playback page, the shake page, shaking, and the trailer skip. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackShakeTest extends RemoteCase {

	/**
	 * SHAKE opens its page through open; STOP and TRAILER are actions compared with what the shake
	 * setting stores.
	 */
	static final String SHAKE = "T:tabview_btn_shake,V:shake_view,I:tab_shake";
	static final String STOP = "T:action_stop,C:COMMAND_STOP";
	static final String TRAILER = "T:action_trailer,C:COMMAND_PLAYBACK_TRAILER";

	private static String time(int seconds) {
		// Example: 3725 s becomes 01:02:05, the format of the page's timers.
		return String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
	}

	@Test
	public void thePlaybackPageFollowsThePlayerAndSeeks() throws Exception {
		mRemote = Host.remote().get();
		mPlayer.play(2, 3725);
		view(R.id.main_tabbtn_3).performClick();
		// Pause shows while the player plays and Play while it is paused; each is GONE while the
		// other shows.
		assertTrue(Host.until(() -> view(R.id.bdplay_control_pause).getVisibility() == View.VISIBLE, 5000));
		assertEquals(View.GONE, view(R.id.bdplay_control_play).getVisibility());

		view(R.id.bdplay_control_pause).performClick();
		assertTrue(Host.until(() -> view(R.id.bdplay_control_play).getVisibility() == View.VISIBLE, 5000));
		// The position is read once paused, so it stays fixed while the page's timer catches up
		// within 12 s.
		final int at = mPlayer.elapsed();
		assertTrue(Host.until(() -> text(R.id.bdplay_timer_current).equals(time(at)), 12000));
		// The rest timer counts down from 7200, the bar's maximum, with a minus sign.
		assertEquals("-" + time(7200 - at), text(R.id.bdplay_timer_rest));
		assertEquals("Title:002 Chapter:007", text(R.id.bdplay_information));
		SeekBar bar = (SeekBar) view(R.id.bdplay_seekbar);
		assertEquals(7200, bar.getMax());
		assertEquals(at, bar.getProgress());

		view(R.id.bdplay_timer_thirtysec_skip).performClick();
		Host.keys(mPlayer, 2);
		view(R.id.bdplay_timer_tensec_skip).performClick();
		// The thirty-second button seeks to at+30 and the ten-second one back to at+20, each as a
		// TIMECODE_START.
		assertEquals(Arrays.asList("PAUSE", "TIMECODE_START," + (at + 30) + ".0f", "TIMECODE_START," + (at + 20) + ".0f"), Host.keys(mPlayer, 3));
		assertEquals(at + 20, mPlayer.elapsed());

		// A drag of the bar that goes on in the lower half of the page is the slow search.
		int[] place = new int[2];
		bar.getLocationOnScreen(place);
		float x = place[0] + bar.getWidth() / 2f;
		float y = place[1] + bar.getHeight() / 2f;
		float lower = y + view(R.id.tab_main_view).getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		Touch.screen(mRemote, down, MotionEvent.ACTION_DOWN, x, y);
		Touch.screen(mRemote, down, MotionEvent.ACTION_MOVE, x + 60, lower);
		assertEquals(mContext.getString(R.string.bdplay_slow_scrub), text(R.id.bdplay_movement));
		int target = bar.getProgress();
		// The 60 px drag to the right has moved the bar past the last seek.
		assertTrue(target > at + 20);
		Touch.screen(mRemote, down, MotionEvent.ACTION_UP, x + 60, lower);
		// The release seeks to where the bar was left.
		assertEquals("TIMECODE_START," + target + ".0f", Host.keys(mPlayer, 4).get(3));
		assertEquals(target, mPlayer.elapsed());

		view(R.id.bdplay_control_stop).performClick();
		assertEquals("STOP", Host.keys(mPlayer, 5).get(4));
	}

	@Test
	public void aStatusCheckThatFailsLetsTheNextOneBeSent() throws Exception {
		mRemote = Host.remote().get();
		mPlayer.play(2, 100);
		view(R.id.main_tabbtn_3).performClick();
		assertTrue(Host.until(() -> view(R.id.bdplay_control_pause).getVisibility() == View.VISIBLE, 5000));
		// While the player is stopped the status check fails. After the player starts again, a
		// click must still update the button.
		mPlayer.stop();
		view(R.id.bdplay_control_pause).performClick();
		Host.run(1000);
		mPlayer.start();
		view(R.id.bdplay_control_pause).performClick();
		assertTrue(Host.until(() -> view(R.id.bdplay_control_play).getVisibility() == View.VISIBLE, 5000));
	}

	@Test
	public void theShakePageTurnsShakeOnAndKeepsTheChosenAction() throws Exception {
		Host.accelerometer();
		open(SHAKE);
		ToggleButton toggle = (ToggleButton) view(R.id.tabview_shake);
		assertFalse(toggle.isChecked());
		assertEquals(View.INVISIBLE, view(R.id.shake_event_frame).getVisibility());
		toggle.performClick();
		// The toggle saves 1 as setting 2 at once; the action shown by default is Power.
		assertEquals("1", CentralManager.getInstance().getSaveData(mContext, 2, ""));
		assertEquals(View.VISIBLE, view(R.id.shake_event_frame).getVisibility());
		assertEquals("Power", text(R.id.shake_action_title));

		ViewFlipper flipper = (ViewFlipper) view(R.id.shake_flipper);
		ListView list = (ListView) view(R.id.shake_action_list);
		view(R.id.shake_action_select).performClick();
		Host.run(300);
		assertEquals(1, flipper.getDisplayedChild());
		assertEquals("Action", text(R.id.main_tab_title));
		// The list has 28 actions; item 4 is Stop, which is saved only when OK is pressed.
		assertEquals(28, list.getCount());
		list.performItemClick(list.getChildAt(4), 4, 4);
		Host.run(100);
		view(R.id.shake_set_action_ok).performClick();
		assertEquals(STOP, CentralManager.getInstance().getSaveData(mContext, 3, ""));
		assertEquals(0, flipper.getDisplayedChild());
		assertEquals("Shake", text(R.id.main_tab_title));
		assertEquals("Stop", text(R.id.shake_action_title));

		view(R.id.shake_action_select).performClick();
		Host.run(300);
		list.performItemClick(list.getChildAt(0), 0, 0);
		// Back leaves the list without saving: the pick of item 0 is dropped and Stop stays.
		mRemote.onBackPressed();
		assertEquals(0, flipper.getDisplayedChild());
		assertEquals(STOP, CentralManager.getInstance().getSaveData(mContext, 3, ""));
		assertFalse(mRemote.isFinishing());
	}

	@Test
	public void withoutAnAccelerometerTheShakePageSaysSo() throws Exception {
		open(SHAKE);
		assertEquals(View.VISIBLE, view(R.id.shake_nosupport).getVisibility());
		assertEquals(View.INVISIBLE, view(R.id.shake_flipper).getVisibility());
	}

	private static void shake() {
		// A reading at rest followed by a sharp rise on z makes one shake.
		Host.accelerate(0, 0, 9.81f);
		Host.accelerate(0, 0, 18f);
	}

	@Test
	public void eachShakeSendsTheChosenActionOnceAtMostEveryHalfSecond() throws Exception {
		Host.accelerometer();
		// Saved settings "2"="1" and "3"=STOP match what the shake page stores after shake is
		// turned on and Stop is chosen.
		mRemote = Host.remote("2", "1", "3", STOP).get();
		shake();
		// The second shake comes too soon after the first and sends nothing; after 600 ms, one
		// more sends STOP again.
		shake();
		assertEquals(Arrays.asList("STOP"), Host.keys(mPlayer, 1));
		Host.run(600);
		shake();
		assertEquals(Arrays.asList("STOP", "STOP"), Host.keys(mPlayer, 2));
	}

	@Test
	public void shakingForTheTrailerSkipsItUntilTheMainTitlePlays() throws Exception {
		Host.accelerometer();
		mRemote = Host.remote("2", "1", "3", TRAILER).get();
		mPlayer.play(1, 0);
		shake();
		// With TRAILER chosen, one shake keeps sending SKIPFWD until the player reaches title 2.
		assertTrue(Host.until(() -> mPlayer.title() == 2, 10000));
		assertEquals("SKIPFWD", Host.keys(mPlayer).get(0));
		assertTrue(Host.keys(mPlayer).stream().allMatch("SKIPFWD"::equals));
	}

	/** Starts the trailer skip and gives it time to end; answers all the keys sent so far. */
	private List<String> trailer() throws Exception {
		new Trailer().start(mRemote);
		return settle();
	}

	/** Runs until the trailer skip has stopped asking the player's status. */
	private List<String> settle() {
		int statuses;
		// Repeats until a whole second passes with no new GETSTATUS, taken to mean the skip has
		// stopped polling.
		do {
			statuses = Collections.frequency(mPlayer.commands(), "GETSTATUS");
			Host.run(1000);
		} while (statuses != Collections.frequency(mPlayer.commands(), "GETSTATUS"));
		return Host.keys(mPlayer);
	}

	@Test
	public void theTrailerSkipTakesWhatTheFlagBitsAllow() throws Exception {
		mRemote = Host.remote().get();
		mPlayer.play(1, 0);
		mPlayer.trailerMask = 0x0800000000000000L;
		List<String> keys = trailer();
		assertFalse(keys.isEmpty());
		// With this mask the skip sends only TIMECODE_START at 60 s, until title 2 plays.
		assertTrue(keys.stream().allMatch("TIMECODE_START,60.0F"::equals));
		assertEquals(2, mPlayer.title());

		mPlayer.play(1, 0);
		mPlayer.trailerMask = 0x1800000000000000L;
		int sent = keys.size();
		// Started without settle, so this case can move to title 2 itself once a key has gone out,
		// which ends the skip.
		new Trailer().start(mRemote);
		assertTrue(Host.until(() -> Host.keys(mPlayer).size() > sent, 5000));
		mPlayer.play(2, 0);
		keys = settle();
		// Only the keys sent in this round are checked, from index sent onwards.
		assertTrue(keys.subList(sent, keys.size()).stream().allMatch("SHFWD5"::equals));

		mPlayer.play(1, 0);
		mPlayer.trailerMask = 0x3800000000000000L;
		// With the third mask no key is sent and the title stays at 1.
		assertEquals(keys.size(), trailer().size());
		assertEquals(1, mPlayer.title());
	}

	@Test
	public void theTrailerSkipWaitsFiveTimesForAStatusThatIsNotReady() throws Exception {
		mRemote = Host.remote().get();
		int before = Collections.frequency(mPlayer.commands(), "GETSTATUS");
		// With nothing playing the skip sends no key and asks for status six times: once, then
		// five more waits.
		assertEquals(0, trailer().size());
		assertEquals(6, Collections.frequency(mPlayer.commands(), "GETSTATUS") - before);
	}
}
