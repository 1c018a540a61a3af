/*
 * RelativeLayout that carries a drag view under the finger. While a drag view is set, it
 * intercepts all down and move events, places the view so its bottom-right corner sits at the
 * touch point, and reports raw screen positions to an IDragLayout. Any other action ends the drag:
 * the listener gets onTouchEnd, then the view is removed and hidden. The view must already be a
 * child for the removal to take effect. endDragView removes it without telling the listener. With
 * no drag view set, touches pass through as in a plain RelativeLayout.
 */
package com.zennolor.avc.diga.blurayremote2012.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

public class DragLayout extends RelativeLayout {

	private View mDragView = null;
	private IDragLayout mDelegate = null;

	public DragLayout(Context context) {
		super(context);
	}

	public DragLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DragLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * dragView must be non-null; it is brought to the front so it draws above its siblings.
	 */
	public void startDragView(View dragView, IDragLayout listener) {
		mDragView = dragView;
		mDragView.bringToFront();
		mDelegate = listener;
	}

	public View getDragView() {
		return mDragView;
	}

	public void endDragView() {
		if (mDragView != null) {
			this.removeView(mDragView);
			mDragView = null;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean ret;
		if (mDragView != null) {
			// Intercepting down and move takes the gesture away from the children; other actions
			// are not intercepted.
			if (ev.getAction() == MotionEvent.ACTION_DOWN || ev.getAction() == MotionEvent.ACTION_MOVE) {
				int x = (int) ev.getX();
				int y = (int) ev.getY();
				// E.g. a touch at (300, 400) with a 100x50 view lays it out at (200, 350, 300,
				// 400).
				mDragView.layout(x - mDragView.getWidth(), y - mDragView.getHeight(), x, y);
				ret = true;
			} else {
				ret = false;
			}
		} else {
			ret = super.onInterceptTouchEvent(ev);
		}
		return ret;

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean ret;
		if (mDragView != null) {
			int x = (int) event.getX();
			int y = (int) event.getY();
			if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
				mDragView.layout(x - mDragView.getWidth(), y - mDragView.getHeight(), x, y);
				// A hidden drag view becomes visible at the first down or move.
				if (mDragView.getVisibility() != View.VISIBLE) {
					mDragView.setVisibility(View.VISIBLE);
				}
				if (mDelegate != null) {
					mDelegate.onMoving(this, event.getRawX(), event.getRawY());
				}
			} else {
				// Up, cancel and any other action end the drag; the listener is told before the
				// view is removed.
				if (mDelegate != null) {
					mDelegate.onTouchEnd(this, event.getRawX(), event.getRawY());
				}
				if(mDragView!=null){
					this.removeView(mDragView);
					mDragView.setVisibility(View.GONE);
					mDragView = null;
				}
			}
			ret = true;
		} else {
			ret = super.onTouchEvent(event);
		}
		return ret;
	}
}
