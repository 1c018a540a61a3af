/*
 * Checks the rules the pages rest on against CentralManager and the util classes: how attribute
 * tags resolve to resource ids, how a region picks layouts, which saved file the region comes
 * from, minute comparison of dates, timeout and abort in the HTTP layer, and how a command's
 * prefix selects its CGI URL. Each test starts from Host.begin and uses the CentralManager
 * singleton as that leaves it.
 */
package com.zennolor.avc.diga.blurayremote2012;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.zennolor.avc.diga.blurayremote2012.core.CentralManager;
import com.zennolor.avc.diga.blurayremote2012.util.CommandParameter;
import com.zennolor.avc.diga.blurayremote2012.util.DeviceInfo;
import com.zennolor.avc.diga.blurayremote2012.util.HttpCom;
import com.zennolor.avc.diga.blurayremote2012.util.ReturnValue;
import com.zennolor.avc.diga.blurayremote2012.util.TheaterHttpClient;
import com.zennolor.avc.diga.blurayremote2012.util.Utility;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules that the pages rest on: attribute tags, the region, a command's URL, a request's end,
 * the timers' minutes.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	private final Context mContext = RuntimeEnvironment.getApplication();
	private CentralManager mManager;

	@Before
	public void begin() throws Exception {
		Host.begin();
		mManager = CentralManager.getInstance();
	}

	@Test
	public void attributeTagsNameTheirResources() {
		String attr = "T:tabview_btn_menu,V:menu_view,I:tab_menu";
		assertEquals("menu_view", mManager.getTagString(attr, "V:"));
		// A prefix that is absent from the string yields null here and -1 from getResourceId; the
		// name COMMAND_NONE maps to 0.
		assertNull(mManager.getTagString(attr, "C:"));
		assertEquals(R.string.tabview_btn_menu, mManager.getResourceId(mContext, attr, "T:"));
		assertEquals(R.drawable.tab_menu, mManager.getResourceId(mContext, attr, "I:"));
		assertEquals(-1, mManager.getResourceId(mContext, attr, "C:"));
		assertEquals(0, mManager.getResourceId(mContext, "C:COMMAND_NONE", "C:"));
	}

	@Test
	public void aLayoutOfTheRegionComesBeforeTheCommonOne() {
		// Slot 1 holds the region name that the lookup tries first; for dest_jp the lookups below
		// still land on the common menu_view layout and the actions array.
		mManager.setSaveData(1, "dest_jp");
		assertEquals(R.layout.menu_view, mManager.getResourceId(mContext, "V:menu_view", "V:"));
		assertEquals(R.array.actions, mManager.convertToLocationId(mContext, "actions", "A:"));
		// A region whose name completes another layout's name picks that layout first.
		mManager.setSaveData(1, "view");
		assertEquals(R.layout.more_view, mManager.convertToLocationId(mContext, "more", "V:"));
	}

	@Test
	public void theRegionOfTheFirstFileIsReadWhenTheSecondHasNone() {
		// The region here must be read back by reset even though only one of the two saved files
		// holds it.
		Host.saved("dest_jp");
		mManager.reset(mContext);
		assertEquals("dest_jp", mManager.getDestination(mContext));
	}

	@Test
	public void datesCompareByTheMinute() {
		// minute floors now to a whole minute, so 12:34:56.789 becomes 12:34:00.000, and the
		// offsets of 10.5 s and 30.25 s both fall inside that same minute.
		long minute = System.currentTimeMillis() / 60000 * 60000;
		assertTrue(Utility.sameDateAndJust(new Date(minute + 10500), new Date(minute + 30250)));
		assertFalse(Utility.isDatetimeInCurrentAndJust(new Date(minute + 59999)));
	}

	@Test
	public void aStalledReplyEndsAtTheTimeoutAndAnAbortedRequestIsNotReplacedMeanwhile() throws Exception {
		// Port 0 lets the system pick a free port. The server answers each connection with a
		// status line only and never ends the headers, so every reply stalls.
		final ServerSocket server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
		// Sockets stay open until the finally block. The list is copy-on-write because the accept
		// thread adds to it while the test thread later iterates over it.
		final List<Socket> held = new CopyOnWriteArrayList<Socket>();
		new Thread(() -> {
			try {
				while (true) {
					Socket socket = server.accept();
					held.add(socket);
					socket.getOutputStream().write("HTTP/1.1 200 OK\r\n".getBytes());
				}
			} catch (Exception e) {
				// the server closing
			}
		}).start();
		final String url = "http://127.0.0.1:" + server.getLocalPort() + "/";
		try {
			Future<Integer> stalled = Executors.newSingleThreadExecutor().submit(
					() -> new TheaterHttpClient().send(new URL(url), "POST", null, "", true, 1000));
			// send with a 1000 ms timeout must give up and return -100; the ten-second bound only
			// keeps a hang from stalling the suite.
			assertEquals(-100, (int) stalled.get(10, TimeUnit.SECONDS));

			HttpCom com = new HttpCom(url, null);
			// The first send returns SUCCESS even though its reply stalls. After abort, a second
			// send made while the first is still waiting is refused with ALREADYDOING.
			assertEquals(ReturnValue.SUCCESS, com.send("", 1000, null, false, false, 0, false));
			Thread.sleep(300);
			com.abort();
			assertEquals(ReturnValue.ALREADYDOING, com.send("", 1000, null, false, false, 0, false));
		} finally {
			server.close();
			for (Socket socket : held) {
				socket.close();
			}
		}
	}

	@Test
	public void theCommandPrefixPicksTheCgiAndWhetherAReplyIsRead() {
		DeviceInfo device = new DeviceInfo();
		device.mIPAddress = "192.0.2.1";
		device.mSimpleName = "bd";
		// Slot 0 of the current object is the device whose address and short name build each URL,
		// followed by the CGI's name.
		mManager.setCurrentObject(0, device);

		CommandParameter ctr = new CommandParameter("CTR:POWER");
		// The prefix before the colon picks the CGI and is stripped from mCommand. CTR marks the
		// command as expecting no reply, while CRE reads one.
		assertEquals("http://192.0.2.1/WAN/bd/bd_ctrl.cgi", Utility.getCgiUrlForCommand(ctr));
		assertEquals("POWER", ctr.mCommand);
		assertTrue(ctr.mNoResponse);

		CommandParameter cre = new CommandParameter("CRE:GETSTATUS");
		assertEquals("http://192.0.2.1/WAN/bd/bd_ctrl.cgi", Utility.getCgiUrlForCommand(cre));
		assertFalse(cre.mNoResponse);

		assertEquals("http://192.0.2.1/WAN/bd/bd_string_send.cgi", Utility.getCgiUrlForCommand(new CommandParameter("STR:STRING_SET")));
		assertEquals("http://192.0.2.1/WAN/bd/bd_play_tmcode.cgi", Utility.getCgiUrlForCommand(new CommandParameter("PLY:TIMECODE_START")));
		// An unknown prefix, or a command with no colon at all, gives a null URL.
		assertNull(Utility.getCgiUrlForCommand(new CommandParameter("XYZ:POWER")));
		assertNull(Utility.getCgiUrlForCommand(new CommandParameter("CTR")));
	}
}
