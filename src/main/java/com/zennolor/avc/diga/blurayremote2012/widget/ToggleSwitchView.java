/*
 * Draws a vertical switch with one bitmap per position, taking the image, the position in dp and
 * an optional weight from the numbered XML attributes toggleImage0, toggleImagePosDP0,
 * toggleImageWeight0 and so on. onDraw paints only the bitmap for the current position. A drag
 * starts when the finger goes down on the thumb at either end. Each move picks the last image
 * whose top is at or above the finger. Release snaps a middle position to the nearer end. A
 * positive weight pauses dragging through NotifyThread until processingOnMainThread with mode 0
 * clears the pause.
 */
package com.zennolor.avc.diga.blurayremote2012.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.zennolor.avc.diga.blurayremote2012.util.INotifyThread;
import com.zennolor.avc.diga.blurayremote2012.util.NotifyThread;

import java.util.ArrayList;

public class ToggleSwitchView extends GestureView implements IGestureView, INotifyThread {

	private int mTogglePos = 0;
	private ArrayList<DrawInfo> mDraws = null;
	
	public ToggleSwitchView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}

	public ToggleSwitchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public ToggleSwitchView(Context context) {
		super(context);
		init(null);
	}

	/**
	 * Clamps into range; with three images, 5 becomes 2. With no images every non-negative value
	 * becomes -1.
	 */
	public void setTogglePos(int pos) {
		if (pos < 0)
			mTogglePos = 0;
		else if (pos >= mDraws.size())
			mTogglePos = mDraws.size() - 1;
		else
			mTogglePos = pos;
	}
	
	public int getTogglePos() {
		return mTogglePos;
	}

	/**
	 * Returns -1 when there are no images.
	 */
	public int getMaxTogglePos() {
		return mDraws.size() - 1;
	}

	protected void init(AttributeSet attrs) {
		super.init(attrs);
		// Registers this view as its own gesture listener through super, because the override
		// below ignores calls.
		super.setDelegate(this);
		
		if (mDraws == null) mDraws = new ArrayList<DrawInfo>();
		
		if (attrs != null) {
			int index = 0;
			String value = attrs.getAttributeValue(null, "toggleImage" + index);
			String pos = attrs.getAttributeValue(null, "toggleImagePosDP" + index);
			String weight = attrs.getAttributeValue(null, "toggleImageWeight" + index);
			
			// Scanning stops at the first index missing an image name or a position; the weight is
			// optional.
			while (value != null && pos != null) {
				try {
					int id = getContext().getResources().getIdentifier(value, "drawable", getContext().getPackageName());
					String[] posString = pos.split(",");
					// An unknown drawable, a position that is not "x,y", or a bad number drops
					// that entry. The finally block still advances the index, so later entries
					// load.
					if (id > 0 && posString.length == 2) {
						DrawInfo i = new DrawInfo();
						i.mBitmap = BitmapFactory.decodeResource(getContext().getResources(), id);
						i.mDrawStart = new Point((int)WidgetUtility.convertDpToPx(getContext(), Integer.parseInt(posString[0])), (int)WidgetUtility.convertDpToPx(getContext(), Integer.parseInt(posString[1])));
						if (weight != null)
							i.mWeight = Integer.parseInt(weight);
						mDraws.add(i);
					}
				}
				catch (Exception e) {
					e.printStackTrace();
				}
				finally {
					index++;
					value = attrs.getAttributeValue(null, "toggleImage" + index);
					pos = attrs.getAttributeValue(null, "toggleImagePosDP" + index);
					weight = attrs.getAttributeValue(null, "toggleImageWeight" + index);
				}
			}
		}
	}
	
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// After detaching, the list is empty and init does not run again, so nothing is drawn if
		// the view is attached again.
		if (mDraws != null) {
			for (DrawInfo info : mDraws) {
				if (info.mBitmap != null && info.mBitmap.isRecycled() == false)
					info.mBitmap.recycle();
			}
			mDraws.clear();
		}
	}
	
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		if (mTogglePos >= 0 && mTogglePos < mDraws.size()) {
			DrawInfo i = mDraws.get(mTogglePos);
			canvas.drawBitmap(i.mBitmap, i.mDrawStart.x, i.mDrawStart.y, null);
		}
	}

	public void onGestureStart(MotionEvent e) {
	}

	/**
	 * way 0 jumps to the first image and way 3 to the last; other values change nothing. Every
	 * fling is consumed.
	 */
	public boolean onFling(int way, MotionEvent e, int screenWidth, float velocityX, float velocityY) {
		if (way == 0) {
			mTogglePos = 0;
			invalidate();
		}
		else if (way == 3) {
			mTogglePos = mDraws.size() - 1;
			invalidate();
		}
		return true;
	}

	public boolean onTouch(MotionEvent e, int screenWidth) {
		return true;
	}

	public void onLongPress(MotionEvent e, int screenWidth) {
	}

	public boolean onRotate(MotionEvent e, double angle, int screenWidth) {
		return false;
	}

	public void onGestureEnd(MotionEvent e) {
	}
	
	public void setDelegate(IGestureView i) {
	}

	/**
	 * Whether a thumb drag is in progress.
	 */
	private boolean mThumbMove = false;
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int y = (int)event.getY();
		boolean end = false;
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// A down event while a drag is still marked, with no up seen, only clears the drag and
			// does not start a new one.
			if (mThumbMove) {
				mThumbMove = false;
			}
			else {
				mWeightPause = false;
				if (mTogglePos == 0) {
					// position of thumb image?
					boolean thumbPoint = false;
					if (mDraws.size() > 0) {
						int topPos = mDraws.get(0).mDrawStart.y;
						// At the first position the thumb is anything above the bottom edge of the
						// first bitmap.
						if (y < topPos + mDraws.get(0).mBitmap.getHeight()) {
							thumbPoint = true;
						}
					}
					if (thumbPoint) {
						mThumbMove = true;
						return super.onTouchEvent(event);
					}
				}
				// At the last position a touch below the top of the last image starts a drag.
				if (mTogglePos == mDraws.size() - 1) {
					if (y > mDraws.get(mTogglePos).mDrawStart.y) {
						mThumbMove = true;
					}
				}
			}
		}
		else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			if (mThumbMove && mWeightPause == false) {
				mTogglePos = 0;
				// Tops are expected to rise with the index; with tops 0, 40 and 80 and y of 50,
				// position 1 is chosen.
				for (int i = 0; i < mDraws.size(); i++) {
					DrawInfo info = mDraws.get(i);
					if (info.mDrawStart.y <= y) {
						mTogglePos = i;
					}
				}
				if (mDraws.get(mTogglePos).mWeight > 0) {
					// pause dragging until the weight time has passed
					mWeightPause = true;
					// Mode 0 here is what processingOnMainThread checks to end the pause, and the
					// weight is passed as the delay.
					NotifyThread.handlingOnMainThread(this, null, 0, mDraws.get(mTogglePos).mWeight, false);
				}
				invalidate();
			}
		}
		else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
			end = true;
		}
		
		if (end) {
			mWeightPause = false;
			mThumbMove = false;
			// With five images, position 2 snaps to 0 (5/2 = 2 ≥ 2) and position 3 snaps to 4.
			if (mTogglePos > 0 && mTogglePos < mDraws.size() - 1) {
				if (mDraws.size() / 2 >= mTogglePos)
					mTogglePos = 0;
				else
					mTogglePos = mDraws.size() - 1;
				invalidate();
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Holds an image, its top-left corner in pixels and its weight, which is 0 when there is no
	 * pause.
	 */
	private class DrawInfo {
		public Bitmap mBitmap = null;
		public Point mDrawStart = null;
		public int mWeight = 0;
	}

	/**
	 * The thread callbacks do nothing; only the main-thread callback is used.
	 */
	public boolean preMethod(NotifyThread sender, int param) {
		return false;
	}

	public boolean runMethod(NotifyThread sender, int param) {
		return false;
	}

	public void endMethod(NotifyThread sender, int param) {
	}

	public void exceptionMethod(NotifyThread sender, int param) {
	}

	/**
	 * While true, move events do not change the position.
	 */
	private boolean mWeightPause = false;

	public void processingOnMainThread(Object sender, int mode) {
		if (mode == 0) {
			mWeightPause = false;
		}
	}
}
