/*
 * Drives SearchDeviceActivity under Robolectric against Host's players at loopback addresses. It
 * covers the first-start detour through DestinationActivity, the network search with its two
 * checks per player, the demo player when nothing is found, the twenty-player cap, selection and
 * auto-connect, and the return from a remote whose player vanished. Searches run on other threads,
 * so tests wait with Host.until or sleeps before reading the list. message() reads only an alert
 * that is currently showing.
 */
package com.zennolor.avc.diga.blurayremote2012;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zennolor.avc.diga.blurayremote2012.core.CentralManager;
import com.zennolor.avc.diga.blurayremote2012.util.DeviceInfo;
import com.zennolor.avc.diga.blurayremote2012.util.HttpCom;
import com.zennolor.avc.diga.blurayremote2012.util.ReturnValue;
import com.zennolor.avc.diga.blurayremote2012.util.Utility;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import bdplayer.Player;

/** The device search screen: first start, the search and its checks, selection, auto-connect. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	private final Context mContext = RuntimeEnvironment.getApplication();

	@Before
	public void begin() throws Exception {
		Host.begin();
	}

	@After
	public void end() throws Exception {
		Host.end();
	}

	static String message() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Returns null when no alert was ever shown or the latest one has been dismissed, so a
		// test can tell a shown message from a stale one.
		return dialog == null || !dialog.isShowing() ? null : shadowOf(dialog).getMessage().toString();
	}

	static ListView list(SearchDeviceActivity search) {
		return (ListView) search.findViewById(R.id.search_device_list);
	}

	static DeviceInfo row(SearchDeviceActivity search, int position) {
		return (DeviceInfo) list(search).getItemAtPosition(position);
	}

	@Test
	public void firstStartAsksForTheRegionThenShowsIt() throws Exception {
		Host.wifi(false);
		SearchDeviceActivity search = Host.launch(SearchDeviceActivity.class, null).get();
		View main = search.findViewById(R.id.super_main_layout);
		// On a first start the main layout stays hidden and the region screen is started before
		// anything else.
		assertEquals(View.INVISIBLE, main.getVisibility());

		DestinationActivity destination = Host.<DestinationActivity>next(search).get();
		assertEquals(mContext.getString(R.string.destination_first_msg), message());
		// Cancel is disabled on the first start, and OK with no row chosen only shows a message
		// and keeps the screen open.
		assertFalse(destination.findViewById(R.id.destination_cancel).isEnabled());
		ListView regions = (ListView) destination.findViewById(R.id.destination_list);
		assertEquals(10, regions.getCount());

		destination.findViewById(R.id.destination_ok).performClick();
		assertEquals(mContext.getString(R.string.destination_select_msg), message());
		assertFalse(destination.isFinishing());

		Host.run(100);
		// getChildAt returns only laid-out rows, hence the run before it. Row 3 is Europe, as the
		// subtitle then shows.
		regions.performItemClick(regions.getChildAt(3), 3, 3);
		destination.findViewById(R.id.destination_ok).performClick();
		assertTrue(destination.isFinishing());
		// Once the region screen's result reaches it, the search screen shows its layout, the
		// chosen region and, without Wi-Fi, the no-Wi-Fi message.
		Host.result(search, destination);

		assertEquals(View.VISIBLE, main.getVisibility());
		assertEquals("Europe", ((TextView) search.findViewById(R.id.search_subtitle)).getText().toString());
		assertEquals(mContext.getString(R.string.search_nowifi), message());
		// Slot 0, the auto-connect setting that the settings screen toggles, reads true after the
		// first start.
		assertEquals("true", CentralManager.getInstance().getSaveData(mContext, 0, ""));
	}

	@Test
	public void backOnFirstStartLeavesTheApp() throws Exception {
		Host.wifi(false);
		SearchDeviceActivity search = Host.launch(SearchDeviceActivity.class, null).get();
		DestinationActivity destination = Host.<DestinationActivity>next(search).get();
		destination.onBackPressed();
		Host.result(search, destination);
		// Back on the region screen at first start ends the app instead of returning to a search
		// that has no region.
		assertTrue(search.isFinishing());
	}

	@Test
	public void searchListsOnlyThePlayersThatPassBothChecks() throws Exception {
		Host.saved("dest_na");
		Host.wifi(true);
		Host.player(1, "Living Room");
		// Player n answers at 127.0.0.(n+1). Player 2 gets selector 0021 and player 3 gets
		// generation 11SP, values the checks refuse.
		final Player otherSelector = Host.player(2, "Selector");
		otherSelector.selector = "0021";
		final Player otherGeneration = Host.player(3, "Generation");
		otherGeneration.generation = "11SP";
		final SearchDeviceActivity search = Host.launch(SearchDeviceActivity.class, null).get();

		// The log sizes show the order of the checks: the selector check ends after one request,
		// and the generation check is the second request.
		assertTrue(Host.until(() -> list(search).getCount() == 1 && otherSelector.log().size() == 1
				&& otherGeneration.log().size() == 2, 30000));
		Host.run(1000);
		assertEquals(1, list(search).getCount());
		assertEquals("Living Room", row(search, 0).mDeviceName);
		assertEquals("127.0.0.2", row(search, 0).mIPAddress);
		// The progress indicator is still visible, because finding a player does not end the
		// search.
		assertEquals(View.VISIBLE, search.findViewById(R.id.search_net_progress).getVisibility());
	}

	@Test
	public void withoutWifiTheDemoPlayerIsListedUntilARetryFindsThePlayer() throws Exception {
		Host.saved("dest_na");
		Host.wifi(false);
		final SearchDeviceActivity search = Host.launch(SearchDeviceActivity.class, null).get();
		assertEquals(mContext.getString(R.string.search_nowifi), message());
		assertEquals(1, list(search).getCount());
		assertEquals("Demo Player", row(search, 0).mDeviceName);
		// Without Wi-Fi the list holds only the demo player. Once Wi-Fi is back, the retry menu
		// item must replace it with the real player.
		assertTrue(row(search, 0).mDemo);

		Host.wifi(true);
		Host.player(1, "Living Room");
		assertTrue(Host.menu(search, R.id.search_menu_item_retry));
		assertTrue(Host.until(() -> list(search).getCount() == 1 && !row(search, 0).mDemo, 30000));
		assertEquals("Living Room", row(search, 0).mDeviceName);
	}

	@Test
	public void whenNothingIsFoundTheDemoPlayerIsListed() throws Exception {
		Host.saved("dest_na");
		Host.wifi(true);
		final SearchDeviceActivity search = Host.launch(SearchDeviceActivity.class, null).get();
		// With Wi-Fi but no players the search runs to its end, hence the 60 s bound. It then
		// lists the demo player and hides the progress indicator.
		assertTrue(Host.until(() -> list(search).getCount() == 1, 60000));
		assertEquals(mContext.getString(R.string.search_nosearch), message());
		assertTrue(row(search, 0).mDemo);
		assertEquals(View.INVISIBLE, search.findViewById(R.id.search_net_progress).getVisibility());
	}

	@Test
	public void atTwentyPlayersTheSearchStops() throws Exception {
		Host.saved("dest_na");
		Host.wifi(true);
		List<Player> players = new ArrayList<Player>();
		for (int n = 1; n <= 21; n++) {
			players.add(Host.player(n, "Player " + n));
		}
		final SearchDeviceActivity search = Host.launch(SearchDeviceActivity.class, null).get();
		// The main looper stands still until all 21 have passed both checks, so that they are all
		// found before the list fills up.
		for (int waited = 0; waited < 30000 && !allChecked(players); waited += 100) {
			Thread.sleep(100);
		}
		assertTrue(allChecked(players));
		Host.run(500);
		// Of 21 players only 20 are listed, with the over-limit message, and the search stops,
		// which hides the progress indicator.
		assertEquals(20, list(search).getCount());
		assertEquals(mContext.getString(R.string.search_overlimit), message());
		assertEquals(View.INVISIBLE, search.findViewById(R.id.search_net_progress).getVisibility());
	}

	private static boolean allChecked(List<Player> players) {
		for (Player player : players) {
			// A player counts as checked once it has answered both requests.
			if (player.log().size() < 2) {
				return false;
			}
		}
		return true;
	}

	@Test
	public void selectingAPlayerRegistersItAndOpensTheRemote() throws Exception {
		Player player = Host.player(1, "Living Room");
		SearchDeviceActivity search = Host.listing();
		assertEquals(1, list(search).getCount());
		assertNotNull(Host.select(search));
		// Selecting saves the player's address in slot 6 and sends it REGIST. The send runs off
		// the main thread, hence the polling.
		assertEquals("127.0.0.2", CentralManager.getInstance().getSaveData(mContext, 6, ""));
		assertTrue(Host.until(() -> player.commands().contains("REGIST"), 5000));
	}

	@Test
	public void theSavedPlayerIsConnectedByItself() throws Exception {
		Host.saved("dest_na", "6", "127.0.0.2");
		Host.wifi(true);
		Player player = Host.player(1, "Living Room");
		final SearchDeviceActivity search = Host.launch(SearchDeviceActivity.class, null).get();
		// With an address saved in slot 6 and that player found, the search opens the remote by
		// itself. peek leaves the intent in place for the next line to take, and no REGIST is
		// sent.
		assertTrue(Host.until(() -> shadowOf(search).peekNextStartedActivity() != null, 30000));
		assertEquals(MainTabActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
		assertFalse(player.commands().contains("REGIST"));
	}

	@Test
	public void theRemoteClosesWhenThePlayerIsGoneAndTheSearchRunsAgain() throws Exception {
		Player player = Host.player(1, "Living Room");
		SearchDeviceActivity search = Host.listing();
		assertEquals(1, list(search).getCount());
		ActivityController<MainTabActivity> remote = Host.select(search);
		assertFalse(remote.get().isFinishing());

		// A search that is still running goes on; the next one starts once it has ended.
		assertTrue(Host.until(() -> search.findViewById(R.id.search_net_progress).getVisibility() != View.VISIBLE, 80000));
		// Stopping the player and cycling the remote through pause and resume makes it finish with
		// result code 2.
		player.stop();
		remote.pause().resume();
		assertTrue(remote.get().isFinishing());
		assertEquals(2, shadowOf(remote.get()).getResultCode());
		Host.result(search, remote.get());
		// That result empties the list and starts a new search, as the visible progress indicator
		// shows.
		assertEquals(0, list(search).getCount());
		assertEquals(View.VISIBLE, search.findViewById(R.id.search_net_progress).getVisibility());
	}

	@Test
	public void theChecksRefuseShortOrForeignReplies() throws Exception {
		Host.player(1, "Good");
		Host.player(2, "Selector").selector = "0021";
		Host.player(3, "Generation").generation = "11SP";
		assertEquals(ReturnValue.SUCCESS, check("127.0.0.2"));
		assertEquals(ReturnValue.NODEVICE, check("127.0.0.3"));
		assertEquals(ReturnValue.NODEVICE, check("127.0.0.4"));
		// Two servers give malformed replies, one whose first line has only two fields and one
		// with every field on a single line; the check must refuse both.
		ServerSocket twoFields = reply("127.0.0.5", "-1,0", "0,BD-0000,0020,bdplayer");
		ServerSocket oneLine = reply("127.0.0.6", "-1,0,0020,12,bdplayer");
		try {
			assertEquals(ReturnValue.NODEVICE, check("127.0.0.5"));
			assertEquals(ReturnValue.NODEVICE, check("127.0.0.6"));
		} finally {
			twoFields.close();
			oneLine.close();
		}
	}

	private static ReturnValue check(String ip) {
		// Builds the model CGI URL for ip and runs the device check against that address alone.
		return new HttpCom(Utility.getCgiUrlForModel(ip), null).checkDevice(ip, false);
	}

	/** A server on port 80 of address that answers every request with the same lines. */
	private static ServerSocket reply(String address, final String... lines) throws Exception {
		// The check for that address must reach this server on port 80.
		final ServerSocket server = new ServerSocket(80, 5, InetAddress.getByName(address));
		new Thread(() -> {
			while (!server.isClosed()) {
				try (Socket socket = server.accept()) {
					BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
					// Reads up to the blank line that ends the headers. A connection closed early
					// makes readLine return null, and the loop catches the resulting exception.
					while (!in.readLine().isEmpty()) {
						// the request's headers; its body is empty
					}
					socket.getOutputStream().write(("HTTP/1.1 200 OK\r\n\r\n" + String.join("\r\n", lines) + "\r\n").getBytes());
				} catch (Exception e) {
					// the server closing
				}
			}
		}).start();
		return server;
	}
}
