/*
 * Builds MotionEvents by hand and hands them to dispatchTouchEvent, so the app's touch handling
 * sees the sequence a screen would produce. gesture, tap and fling go through send(), which puts
 * every finger in each event. turn, drag and screen send one pointer only. Event times come from
 * SystemClock.uptimeMillis and set the speed the app measures. Every event is recycled right after
 * dispatch, so it must not be kept.
 */
package com.zennolor.avc.diga.blurayremote2012;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

/** Touches as fingers make them: each event goes through the view's own dispatch. */
public class Touch {

	/**
	 * Fingers put down at the view's centre, moved together by dx, dy in steps over ms, held for
	 * holdMs (the main looper running meanwhile), then lifted.
	 */
	public static void gesture(View view, int fingers, float dx, float dy, long ms, long holdMs) {
		// The centre in view-local coordinates, as the view's own dispatchTouchEvent takes them.
		float x = view.getWidth() / 2f;
		float y = view.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		send(view, down, down, MotionEvent.ACTION_DOWN, 1, x, y);
		for (int n = 2; n <= fingers; n++) {
			// Finger n is pointer index n - 1, placed in the action's index bits, and the event
			// carries all n pointers, so the new one comes last.
			send(view, down, down, MotionEvent.ACTION_POINTER_DOWN | ((n - 1) << MotionEvent.ACTION_POINTER_INDEX_SHIFT), n, x, y);
		}
		if (holdMs > 0) {
			Host.run(holdMs);
		}
		// Move times restart after the hold and are only stamped, never waited for. Example: with
		// ms 100 the five moves are stamped 20, 40, 60, 80 and 100 ms on.
		long time = SystemClock.uptimeMillis();
		for (int step = 1; step <= 5; step++) {
			send(view, down, time + ms * step / 5, MotionEvent.ACTION_MOVE, fingers, x + dx * step / 5, y + dy * step / 5);
		}
		// Fingers lift in reverse order. Each POINTER_UP still carries the leaving pointer along
		// with the rest.
		for (int n = fingers; n >= 2; n--) {
			send(view, down, time + ms, MotionEvent.ACTION_POINTER_UP | ((n - 1) << MotionEvent.ACTION_POINTER_INDEX_SHIFT), n, x + dx, y + dy);
		}
		send(view, down, time + ms, MotionEvent.ACTION_UP, 1, x + dx, y + dy);
	}

	public static void tap(View view, int fingers) {
		gesture(view, fingers, 0, 0, 50, 0);
	}

	/** A quick flick of the fingers by dx, dy. */
	public static void fling(View view, int fingers, float dx, float dy) {
		gesture(view, fingers, dx, dy, 100, 0);
	}

	/**
	 * One finger going round the view's centre at radius r, by degrees (clockwise positive), over ms
	 * of real time; the main looper runs once it is lifted.
	 */
	public static void turn(View view, float r, double degrees, long ms) {
		float cx = view.getWidth() / 2f;
		float cy = view.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		send(view, down, down, MotionEvent.ACTION_DOWN, 1, cx + r, cy);
		// One move per 10 degrees, rounded up. Example: 95 degrees gives 10 steps of 9.5 degrees.
		int steps = (int) Math.ceil(Math.abs(degrees) / 10);
		for (int step = 1; step <= steps; step++) {
			double a = Math.toRadians(degrees * step / steps);
			// Each step really sleeps ms / steps, so the integer division can leave the total a
			// little short of ms.
			sleep(ms / steps);
			// Angle 0 is the start point right of the centre, and screen y grows downward, so a
			// positive angle moves clockwise.
			send(view, down, down + ms * step / steps, MotionEvent.ACTION_MOVE, 1, cx + (float) (r * Math.cos(a)), cy + (float) (r * Math.sin(a)));
		}
		double a = Math.toRadians(degrees);
		send(view, down, down + ms, MotionEvent.ACTION_UP, 1, cx + (float) (r * Math.cos(a)), cy + (float) (r * Math.sin(a)));
		Host.run(100);
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** One finger pressed on from, moved in steps onto to, and lifted: the whole window sees it. */
	public static void drag(Activity activity, View from, View to) {
		int[] start = new int[2];
		int[] end = new int[2];
		// Screen positions of both centres, so the path can run across views; events go to the
		// decor view.
		from.getLocationOnScreen(start);
		to.getLocationOnScreen(end);
		float x0 = start[0] + from.getWidth() / 2f;
		float y0 = start[1] + from.getHeight() / 2f;
		float x1 = end[0] + to.getWidth() / 2f;
		float y1 = end[1] + to.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		screen(activity, down, MotionEvent.ACTION_DOWN, x0, y0);
		for (int step = 1; step <= 5; step++) {
			screen(activity, down, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * step / 5, y0 + (y1 - y0) * step / 5);
		}
		screen(activity, down, MotionEvent.ACTION_UP, x1, y1);
	}

	/** One finger's event at screen point x, y, given to the whole window. */
	public static void screen(Activity activity, long down, int action, float x, float y) {
		// Every event of one drag shares its down time, so the moves and the lift belong to the
		// same gesture.
		MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
		activity.getWindow().getDecorView().dispatchTouchEvent(event);
		event.recycle();
	}

	/** An event of n fingers, the later ones beside the first. */
	private static void send(View view, long down, long time, int action, int n, float x, float y) {
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = x + 40 * i;
			coords[i].y = y;
		}
		MotionEvent event = MotionEvent.obtain(down, time, action, n, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}
}
