/*
 * Hosts a bare GestureView in an empty activity with this class as its delegate. Each callback
 * appends a line to mCalls or records the angle, and each case compares that log with the expected
 * order. Host.run after setContentView lets the view be laid out, so a turn has a centre to
 * measure around.
 */
package com.zennolor.avc.diga.blurayremote2012;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.MotionEvent;

import com.zennolor.avc.diga.blurayremote2012.widget.GestureView;
import com.zennolor.avc.diga.blurayremote2012.widget.IGestureView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** GestureView's rules: what a touch becomes, with how many fingers, which way and how far round. */
@RunWith(RobolectricTestRunner.class)
public class GestureViewTest implements IGestureView {

	/**
	 * One line per callback in order: the name with the finger count or way, and for the end, the
	 * action that ended the gesture.
	 */
	private final List<String> mCalls = new ArrayList<String>();
	/**
	 * Last total from onRotate; turns add nothing to mCalls.
	 */
	private double mAngle = 0;
	private GestureView mView;

	@Before
	public void attach() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		mView = new GestureView(activity);
		mView.setDelegate(this);
		activity.setContentView(mView);
		Host.run(100);
	}

	@Test
	public void aTouchIsATapAFlingOrALongPressWithItsFingers() {
		Touch.tap(mView, 3);
		Touch.fling(mView, 2, 0, -200);
		Touch.gesture(mView, 1, 0, 0, 50, 1000);
		// Moved, but too slowly for a fling: neither a fling nor a tap.
		Touch.gesture(mView, 1, 100, 0, 5000, 0);
		assertEquals(Arrays.asList("start", "touch 3", "end UP", "start", "fling 0 2", "end UP", "start", "long 1", "end UP",
				"start", "end UP"), mCalls);
	}

	@Test
	public void aFlingGoesTheWayTheFingersMoved() {
		Touch.fling(mView, 1, 0, -200);
		Touch.fling(mView, 1, -200, 20);
		Touch.fling(mView, 1, 200, -20);
		Touch.fling(mView, 1, 20, 200);
		// The ways map as 0 up, 1 left, 2 right and 3 down. A 20 px sideways part against 200 px
		// does not change the way.
		assertEquals(Arrays.asList("start", "fling 0 1", "end UP", "start", "fling 1 1", "end UP", "start", "fling 2 1", "end UP",
				"start", "fling 3 1", "end UP"), mCalls);
	}

	@Test
	public void aTurnAddsUpPastAWholeCircleEitherWay() {
		Touch.turn(mView, 100, 450, 100);
		// 450° reads as 450, not 90. The next gesture starts again from 0, so -800 reads as -800.
		assertEquals(450, mAngle, 1);
		Touch.turn(mView, 100, -800, 100);
		assertEquals(-800, mAngle, 1);
	}

	@Test
	public void aCancelEndsTheGestureWithNothingElse() {
		long now = android.os.SystemClock.uptimeMillis();
		mView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		mView.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_CANCEL, 10, 10, 0));
		// The wait runs past the long-press timeout, to show that the cancel removed the pending
		// long press.
		Host.run(1000);
		assertEquals(Arrays.asList("start", "end CANCEL"), mCalls);
		// onTouchEvent returns true even for an event given straight to it.
		assertTrue(mView.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0)));
	}

	public boolean onTouch(MotionEvent me, int pointerCount) {
		return mCalls.add("touch " + pointerCount);
	}

	public boolean onFling(int way, MotionEvent me, int pointerCount, float vx, float vy) {
		return mCalls.add("fling " + way + " " + pointerCount);
	}

	public boolean onRotate(MotionEvent me, double degrees, int pointerCount) {
		mAngle = degrees;
		return true;
	}

	public void onLongPress(MotionEvent me, int pointerCount) {
		mCalls.add("long " + pointerCount);
	}

	public void onGestureStart(MotionEvent me) {
		mCalls.add("start");
	}

	public void onGestureEnd(MotionEvent me) {
		// actionToString gives ACTION_UP or ACTION_CANCEL; the prefix is cut to match the expected
		// log.
		mCalls.add("end " + MotionEvent.actionToString(me.getAction()).replace("ACTION_", ""));
	}
}
