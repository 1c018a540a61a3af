/*
 * Callback contract for a view that reports gestures: plain touches, flings in one of four
 * directions coded 0 to 3 by the WAY constants, rotations by a distance, long presses, and gesture
 * start and end.
 */
package com.zennolor.avc.diga.blurayremote2012.widget;

import android.view.MotionEvent;

public interface IGestureView {
	public static final int WAY_UP = 0;
	public static final int WAY_LEFT = 1;
	public static final int WAY_RIGHT = 2;
	public static final int WAY_DOWN = 3;
	
	public boolean onTouch(MotionEvent me, int pointerCount);
	public boolean onFling(int way, MotionEvent me, int pointerCount, float distancex, float distance);
	public boolean onRotate(MotionEvent me, double distance, int pointerCount);
	public void onLongPress(MotionEvent me, int pointerCount);
	public void onGestureStart(MotionEvent me);
	public void onGestureEnd(MotionEvent me);
}
