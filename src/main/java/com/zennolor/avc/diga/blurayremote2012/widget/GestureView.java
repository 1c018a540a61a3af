/*
 * Keeps the state of one gesture in fields that every ACTION_DOWN resets, so one instance follows
 * one gesture at a time. onTouchEvent is the only entry point; the long press fires instead from a
 * Runnable posted on the view's queue and cancelled by movement, release or cancel. The end point,
 * slop and fling way are judged from the first finger alone, tracked by its pointer id. Every
 * gesture reaches onGestureEnd, through UP or CANCEL.
 */
package com.zennolor.avc.diga.blurayremote2012.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Turns the touches of one gesture, from the first finger down to the last finger up, into the
 * IGestureView callbacks of its delegate: a tap or a long press with the most fingers that were down
 * at once, a fling in the way the first finger moved, and the turn of a single finger around the
 * view's centre, in degrees since the gesture started, clockwise positive.
 */
public class GestureView extends View {

	private IGestureView mDelegate = null;

	/**
	 * Read again on every ACTION_DOWN from ViewConfiguration, in pixels and pixels per second
	 * scaled to the screen.
	 */
	private int mTouchSlop = 0;
	private int mMinFlingVelocity = 0;

	/**
	 * Pointer id of the finger that began the gesture. Only its moves set mLastX and mLastY, so a
	 * second finger never steers or turns the gesture.
	 */
	private int mFirstId = 0;
	private float mStartX = 0;
	private float mStartY = 0;
	private float mLastX = 0;
	private float mLastY = 0;
	private long mStartTime = 0;
	/**
	 * Largest pointer count seen so far. It never drops as fingers lift, so a three-finger tap
	 * lifted one finger at a time still reports 3.
	 */
	private int mMaxPointer = 0;
	private boolean mMoved = false;
	private boolean mLongPressed = false;
	/**
	 * mPreAngle is the first finger's last angle around the centre. mAngle is the running total
	 * since ACTION_DOWN and has no bound.
	 */
	private double mPreAngle = 0;
	private double mAngle = 0;
	/**
	 * A copy owned by this view, so the delayed long press can still pass an event after the
	 * system has recycled the original.
	 */
	private MotionEvent mLastEvent = null;

	private final Runnable mLongPress = new Runnable() {
		@Override
		public void run() {
			// Set before the callback, so the UP that follows sends neither a tap nor a fling.
			mLongPressed = true;
			if (mDelegate != null) {
				mDelegate.onLongPress(mLastEvent, mMaxPointer);
			}
		}
	};

	public GestureView(Context context) {
		super(context);
	}

	public GestureView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GestureView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Hook for subclasses that read their own XML attributes; a plain GestureView reads none.
	 */
	protected void init(AttributeSet attrs) {
	}

	public void setDelegate(IGestureView delegate) {
		mDelegate = delegate;
	}

	@Override
	public boolean onTouchEvent(MotionEvent me) {
		switch (me.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			ViewConfiguration vc = ViewConfiguration.get(getContext());
			mTouchSlop = vc.getScaledTouchSlop();
			mMinFlingVelocity = vc.getScaledMinimumFlingVelocity();
			mFirstId = me.getPointerId(0);
			mStartX = mLastX = me.getX();
			mStartY = mLastY = me.getY();
			mStartTime = me.getEventTime();
			mMaxPointer = 1;
			mMoved = false;
			mLongPressed = false;
			mPreAngle = angleOf(mLastX, mLastY);
			mAngle = 0;
			keepEvent(me);
			if (mDelegate != null) {
				mDelegate.onGestureStart(me);
			}
			// If no move past the slop and no UP arrives within the system long-press timeout,
			// mLongPress runs.
			postDelayed(mLongPress, ViewConfiguration.getLongPressTimeout());
			break;

		case MotionEvent.ACTION_POINTER_DOWN:
			mMaxPointer = Math.max(mMaxPointer, me.getPointerCount());
			keepEvent(me);
			// A long press with more fingers is timed from the last finger down.
			if (!mMoved && !mLongPressed) {
				removeCallbacks(mLongPress);
				postDelayed(mLongPress, ViewConfiguration.getLongPressTimeout());
			}
			break;

		case MotionEvent.ACTION_MOVE:
			keepEvent(me);
			int index = me.findPointerIndex(mFirstId);
			// After the first finger lifts while others stay down, their moves are ignored.
			if (index < 0) {
				break;
			}
			mLastX = me.getX(index);
			mLastY = me.getY(index);
			// Example: with a slop of 16 px, a move 10 px right and 13 px down is 16.4 px away and
			// counts as moved.
			if (!mMoved && Math.hypot(mLastX - mStartX, mLastY - mStartY) > mTouchSlop) {
				mMoved = true;
				removeCallbacks(mLongPress);
			}
			// Because mMaxPointer never drops, turning is tracked only while no second finger has
			// been down at any point in this gesture.
			if (mMaxPointer == 1) {
				double angle = angleOf(mLastX, mLastY);
				// Example: a finger crossing the left side from 170° to -170° gives -340,
				// corrected below to +20, a small clockwise step.
				double delta = angle - mPreAngle;
				// Each step is the short way round, so the sum runs past 360 turn after turn.
				if (delta > 180) {
					delta -= 360;
				} else if (delta < -180) {
					delta += 360;
				}
				mAngle += delta;
				mPreAngle = angle;
				// The angle adds up from the first move but is reported only after the slop is
				// passed. The first onRotate already carries the whole total so far.
				if (mMoved && mDelegate != null) {
					mDelegate.onRotate(me, mAngle, 1);
				}
			}
			break;

		case MotionEvent.ACTION_POINTER_UP:
			// Lifting the first finger while others stay down records its last point, which the
			// fling at UP then uses.
			if (me.getPointerId(me.getActionIndex()) == mFirstId) {
				mLastX = me.getX(me.getActionIndex());
				mLastY = me.getY(me.getActionIndex());
			}
			break;

		case MotionEvent.ACTION_UP:
			removeCallbacks(mLongPress);
			// On UP only one pointer is left, at index 0. It moves the end point only if it is the
			// first finger.
			if (me.getPointerId(0) == mFirstId) {
				mLastX = me.getX();
				mLastY = me.getY();
			}
			if (mDelegate != null && !mLongPressed) {
				if (!mMoved) {
					mDelegate.onTouch(me, mMaxPointer);
				} else {
					float dx = mLastX - mStartX;
					float dy = mLastY - mStartY;
					// Time since the first finger went down, floored at 1 ms so the division never
					// has zero below it. Example: 200 px in 100 ms is 2000 px/s, compared with the
					// minimum fling velocity.
					float seconds = Math.max(me.getEventTime() - mStartTime, 1) / 1000f;
					if (Math.hypot(dx, dy) / seconds >= mMinFlingVelocity) {
						int way;
						// Ties go to the vertical way: dx 100 with dy -100 gives WAY_UP.
						if (Math.abs(dx) > Math.abs(dy)) {
							way = (dx < 0) ? IGestureView.WAY_LEFT : IGestureView.WAY_RIGHT;
						} else {
							way = (dy < 0) ? IGestureView.WAY_UP : IGestureView.WAY_DOWN;
						}
						// The velocities are averages over the whole gesture in px/s, not the
						// speed at release.
						mDelegate.onFling(way, me, mMaxPointer, dx / seconds, dy / seconds);
					}
				}
			}
			if (mDelegate != null) {
				mDelegate.onGestureEnd(me);
			}
			break;

		case MotionEvent.ACTION_CANCEL:
			removeCallbacks(mLongPress);
			if (mDelegate != null) {
				mDelegate.onGestureEnd(me);
			}
			break;
		}
		// Always consuming the event, including ACTION_DOWN, keeps the rest of the gesture's
		// events coming to this view.
		return true;
	}

	/**
	 * Angle of a point around the view's centre in degrees; with y growing downwards, a larger
	 * angle is further clockwise.
	 */
	private double angleOf(float x, float y) {
		// Example: on a 200 by 200 view, the point (200, 100) is 0°, (100, 200) is 90° and (0,
		// 100) is 180°.
		return Math.toDegrees(Math.atan2(y - getHeight() / 2f, x - getWidth() / 2f));
	}

	private void keepEvent(MotionEvent me) {
		if (mLastEvent != null) {
			// The previous copy is recycled first, because obtain hands out pooled events that
			// must be given back.
			mLastEvent.recycle();
		}
		mLastEvent = MotionEvent.obtain(me);
	}
}
