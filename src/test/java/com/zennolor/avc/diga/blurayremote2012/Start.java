/*
 * Walks the app from launch to where it idles, capturing every screen it reaches. start() keeps a
 * growing list of the activities found. On each pass it runs the looper for 250 ms, asks Host
 * which activity each listed one has started, and then looks for a newly shown dialog; either find
 * resets the idle clock. show() numbers each capture through mScreens, so the PNG names sort in
 * the order the screens appeared, and collect() walks the view tree depth-first for its texts.
 */
package com.zennolor.avc.diga.blurayremote2012;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command, mvn -B test -Dtest=Start (left out of the plain test run). It does the host's
 * part and no more: Wi-Fi shown as connected, CyberLink on the LAN stand-in, a player stand-in.
 * Then it launches RemoteActivity and runs the main looper, creating each activity the app starts
 * in turn, printing each screen's visible texts and writing it as a PNG under target/screens/. It
 * stops when the app waits for the user (no new screen or dialog for 5 s) or after 80 s.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	/**
	 * Shared numbering for show(); it is incremented before use, so the first capture is named 01.
	 */
	private int mScreens = 0;

	@Test
	public void start() throws Exception {
		Host.begin();
		Host.wifi(true);
		Host.player(1, "Living Room");
		List<Activity> activities = new ArrayList<Activity>();
		activities.add(Host.launch(RemoteActivity.class, null).get());
		show(activities.get(0), null);

		long begun = System.currentTimeMillis();
		long changed = begun;
		Dialog dialog = null;
		while (System.currentTimeMillis() - begun < 80000 && System.currentTimeMillis() - changed < 5000) {
			Host.run(250);
			// Iterates over a copy because activities found here are added to the list inside the
			// loop; a new one is only polled from the next pass on.
			for (Activity activity : new ArrayList<Activity>(activities)) {
				ActivityController<Activity> next = Host.next(activity);
				if (next != null) {
					activities.add(next.get());
					changed = System.currentTimeMillis();
					Host.run(1000);
					show(next.get(), null);
				}
			}
			// While no dialog has appeared, both sides are null, so isShowing() is never called on
			// null. A dialog is matched by identity, so it is captured only once, and it is saved
			// under the newest activity's name.
			if (ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing()) {
				dialog = ShadowDialog.getLatestDialog();
				changed = System.currentTimeMillis();
				show(activities.get(activities.size() - 1), dialog);
			}
		}
		System.out.println("The app waits for the user on " + activities.get(activities.size() - 1).getClass().getSimpleName() + ".");
		Host.end();
	}

	private void show(Activity activity, Dialog dialog) throws Exception {
		View view = (dialog != null) ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
		// Example: a fourth capture, a dialog over RemoteActivity, is named
		// 04-RemoteActivity-dialog.
		String name = String.format("%02d-%s%s", ++mScreens, activity.getClass().getSimpleName(), (dialog != null) ? "-dialog" : "");
		StringBuilder texts = new StringBuilder();
		collect(view, texts);
		System.out.println("== " + name + ":" + texts);

		// A view not yet laid out has zero size, which createBitmap rejects, so its texts are
		// still printed but no PNG is written.
		if (view.getWidth() > 0 && view.getHeight() > 0) {
			Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
			// The first draw lets resized keys lay themselves out again; the second shows them.
			view.draw(new Canvas(bitmap));
			Host.run(100);
			view.draw(new Canvas(bitmap));
			File dir = new File("target/screens");
			dir.mkdirs();
			FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"));
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		}
	}

	private static void collect(View view, StringBuilder texts) {
		// isShown also needs every ancestor to be visible, so a hidden subtree is skipped whole.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append(" [").append(((TextView) view).getText()).append(']');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
