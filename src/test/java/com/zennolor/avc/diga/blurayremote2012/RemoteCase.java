/*
 * Base class for the remote screen's tests. Each test gets a freshly begun Host and one player
 * named Living Room. open() launches MainTabActivity with extra saved pairs and selects top button
 * 2, and view, text and click then work on that activity. Host.end runs after every test.
 */
package com.zennolor.avc.diga.blurayremote2012;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import bdplayer.Player;

/** What the remote screen's tests share: a fresh app, one player stand-in, the remote screen's views. */
public abstract class RemoteCase {

	protected final Context mContext = RuntimeEnvironment.getApplication();
	protected Player mPlayer;
	protected MainTabActivity mRemote;

	@Before
	public void begin() throws Exception {
		Host.begin();
		mPlayer = Host.player(1, "Living Room");
	}

	@After
	public void end() throws Exception {
		Host.end();
	}

	/** Opens the remote screen with page (an attribute string) put on top button 2, and shows it. */
	protected void open(String page, String... saved) throws Exception {
		// saved holds key/value pairs, so the copy grows by two and key 100002 with page lands
		// after them; for example, open(p, "7", "1") passes {"7", "1", "100002", p}.
		String[] all = Arrays.copyOf(saved, saved.length + 2);
		all[saved.length] = "100002";
		all[saved.length + 1] = page;
		mRemote = Host.remote(all).get();
		// Clicking top button 2 shows the page just saved there, so every test that calls open
		// starts on it.
		click(R.id.main_tabbtn_2);
	}

	protected View view(int id) {
		return mRemote.findViewById(id);
	}

	protected String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	protected void click(int id) {
		view(id).performClick();
		Host.run(300);
	}
}
