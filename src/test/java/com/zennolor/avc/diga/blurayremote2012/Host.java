/*
 * Static helpers shared by every case. The two lists keep what a run started so that end can close
 * it; begin must run before the app is first touched, since it drops the manager singleton. A
 * remote screen is reached through saved, wifi, the search launch, listing and then select, and
 * remote wraps all of that in one call. run and until advance the main looper in 50 ms steps and
 * also sleep, so other threads get real time.
 */
package com.zennolor.avc.diga.blurayremote2012;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.PopupMenu;
import android.widget.ListView;

import com.zennolor.avc.diga.blurayremote2012.core.CentralManager;
import com.zennolor.avc.diga.blurayremote2012.widget.ImageButtonWithAction;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.cybergarage.net.HostInterface;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;

import bdplayer.Player;

/**
 * The host's part of a run, as a phone gives it to the app: Wi-Fi shown as connected, CyberLink
 * on the LAN stand-in's loopback, player stand-ins, the activities the app starts, and the main
 * looper run while the app works.
 */
public class Host {

	/**
	 * Every controller that launch creates, kept so end can finish and destroy each one.
	 */
	private static final List<ActivityController<?>> sActivities = new ArrayList<ActivityController<?>>();
	/**
	 * Every player started, so end can stop it.
	 */
	private static final List<Player> sPlayers = new ArrayList<Player>();

	/** A fresh app: no cached settings, no button delegates left from an earlier run. */
	public static void begin() throws Exception {
		// Nulls the private static sInstance by reflection, dropping an earlier case's manager and
		// anything it held.
		Field instance = CentralManager.class.getDeclaredField("sInstance");
		instance.setAccessible(true);
		instance.set(null, null);
		ImageButtonWithAction.clearDelagate();
		CentralManager.initAppFlags();
		// Binds the network library to loopback, where players on 127.0.0.x addresses are reached.
		HostInterface.setInterface("127.0.0.1");
	}

	/** Finishes what the run started, so that no thread of it reaches the next run. */
	public static void end() throws Exception {
		for (ActivityController<?> controller : sActivities) {
			try {
				// finish comes first, then the lifecycle steps down to destroy so the activity's
				// own teardown runs.
				controller.get().finish();
				controller.pause().stop().destroy();
			} catch (RuntimeException e) {
				// an activity that had finished and been destroyed already
			}
		}
		sActivities.clear();
		for (Player player : sPlayers) {
			player.stop();
		}
		sPlayers.clear();
		// A last half second of looper and real time lets the threads just stopped wind down
		// before the next case.
		run(500);
	}

	public static void wifi(boolean connected) {
		Context context = RuntimeEnvironment.getApplication();
		((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(connected);
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	/** Gives the phone an accelerometer, as most have. */
	public static Sensor accelerometer() {
		// accelerate reads this sensor back from getSensorList; called before any sensor is added,
		// it throws on list.get(0).
		Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors()).addSensor(sensor);
		return sensor;
	}

	/** The accelerometer reads x, y, z (m/s², gravity included). */
	public static void accelerate(float x, float y, float z) {
		List<Sensor> list = sensors().getSensorList(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors()).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(list.get(0)).setValues(new float[] { x, y, z }).setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
	}

	private static SensorManager sensors() {
		return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
	}

	/** The keys the player has received, leaving out the app's registration and its questions. */
	public static List<String> keys(Player player) {
		List<String> keys = new ArrayList<String>();
		for (String command : player.commands()) {
			// matches needs the whole command to fit, so a key that only contains one of these
			// words is kept.
			if (!command.matches("REGIST|GETKEYBORD|GETSTATUS|DTYPE")) {
				keys.add(command);
			}
		}
		return keys;
	}

	/** Runs the main looper until the player has received count keys. */
	public static List<String> keys(final Player player, final int count) {
		// Waits up to 10 s, then returns whatever has arrived, which may be fewer than count keys.
		until(() -> keys(player).size() >= count, 10000);
		return keys(player);
	}

	/** Player stand-in number n (1 and up) on 127.0.0.(n+1), started. */
	public static Player player(int n, String name) throws Exception {
		Player player = new Player("127.0.0." + (n + 1), name);
		player.start();
		sPlayers.add(player);
		return player;
	}

	/** Saved settings as a user would have left them: the region (key 1 of the first file) and the rest. */
	public static void saved(String destination, String... keysAndValues) {
		Context context = RuntimeEnvironment.getApplication();
		context.getSharedPreferences("Remote2012-f", Context.MODE_PRIVATE).edit().putString("1", destination).commit();
		android.content.SharedPreferences.Editor editor = context.getSharedPreferences("Remote2012-n", Context.MODE_PRIVATE).edit();
		// Pairs are read two at a time; an odd last argument has no value and is skipped.
		for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
			editor.putString(keysAndValues[i], keysAndValues[i + 1]);
		}
		editor.commit();
		// commit writes to the files before returning, so reload reads what was just written.
		CentralManager.getInstance().reload(context);
	}

	/**
	 * The search screen of a returning user (the region, and the saved keys and values), once it
	 * lists a player.
	 */
	public static SearchDeviceActivity listing(String... saved) {
		saved("dest_na", saved);
		wifi(true);
		SearchDeviceActivity search = launch(SearchDeviceActivity.class, null).get();
		final ListView list = (ListView) search.findViewById(R.id.search_device_list);
		// Discovery can take a while, so the wait is up to 30 s. With no player by then, the
		// failure shows here and not later.
		if (!until(() -> list.getCount() > 0, 30000)) {
			throw new AssertionError("no player listed");
		}
		return search;
	}

	/** Taps the first player listed and opens the remote screen, as the search screen does. */
	public static ActivityController<MainTabActivity> select(SearchDeviceActivity search) throws Exception {
		ListView list = (ListView) search.findViewById(R.id.search_device_list);
		list.performItemClick(list.getChildAt(0), 0, 0);
		ActivityController<MainTabActivity> remote = next(search);
		run(500);
		return remote;
	}

	/** Opens the remote screen for the first player that the search lists. */
	public static ActivityController<MainTabActivity> remote(String... saved) throws Exception {
		return select(listing(saved));
	}

	public static <T extends Activity> ActivityController<T> launch(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		sActivities.add(controller);
		return controller;
	}

	/** Creates the activity that from has just started, as the system would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> ActivityController<T> next(Activity from) throws Exception {
		// Peeking first means a null result consumes nothing. The get that follows removes the
		// intent, so a later next sees the one after it.
		Intent intent = shadowOf(from).peekNextStartedActivity();
		if (intent == null) {
			return null;
		}
		shadowOf(from).getNextStartedActivity();
		// The class comes from the intent's component, so an intent without an explicit component
		// throws here.
		return launch((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
	}

	/** Hands the result of a finished activity back to the one that started it. */
	public static void result(Activity caller, Activity finished) {
		org.robolectric.shadows.ShadowActivity child = shadowOf(finished);
		// The result goes back as the answer to the finished activity's own starting intent.
		shadowOf(caller).receiveResult(finished.getIntent(), child.getResultCode(), child.getResultIntent());
		run(100);
	}

	/**
	 * Opens the options menu as the menu key does and picks the item; tells whether the item was
	 * there to pick.
	 */
	public static boolean menu(Activity activity, int itemId) {
		// The PopupMenu only supplies an empty Menu to fill; it is never shown.
		Menu menu = new PopupMenu(activity, activity.getWindow().getDecorView()).getMenu();
		activity.onCreateOptionsMenu(menu);
		MenuItem item = menu.findItem(itemId);
		// As on a device, the item counts only if prepare allows the menu and the item is visible
		// and enabled.
		boolean shown = activity.onPrepareOptionsMenu(menu) && item.isVisible() && item.isEnabled();
		if (shown) {
			activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
		}
		// The menu is closed whether or not an item was picked.
		activity.onOptionsMenuClosed(menu);
		run(100);
		return shown;
	}

	/** Runs the main looper for ms, in real time, while the app's threads work. */
	public static void run(long ms) {
		// Example: ms 120 takes three steps, 150 ms of looper time and sleep.
		for (long waited = 0; waited < ms; waited += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			sleep(50);
		}
	}

	/** Runs the main looper until the condition holds, for ms at most; tells whether it held. */
	public static boolean until(BooleanSupplier condition, long ms) {
		// The condition is checked after each looper step, before the sleep. It is checked once
		// more at the end, so a state reached during the last sleep still counts.
		for (long waited = 0; waited < ms; waited += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (condition.getAsBoolean()) {
				return true;
			}
			sleep(50);
		}
		return condition.getAsBoolean();
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// Restores the interrupt flag and returns early; the waiting loop carries on.
			Thread.currentThread().interrupt();
		}
	}
}
