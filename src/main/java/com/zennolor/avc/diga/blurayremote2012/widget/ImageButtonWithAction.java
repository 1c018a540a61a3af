/*
 * A ToggleButton that can change its look while pressed and routes clicks to a shared list of
 * delegates. On press or release, changeBackground prepares a drawable for that state. It either
 * tints a bitmap captured from the first compound drawable or the background, or swaps to a pushed
 * image named in XML. onDraw then installs that drawable once, in the same place. Clicks and long
 * clicks on every instance go through one static OperationView, which asks the static delegates in
 * order until one returns true. setTag can load a title and icon by resource lookup, and
 * resizeDrawable rescales the image from its unscaled original.
 */
package com.zennolor.avc.diga.blurayremote2012.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.ToggleButton;

import com.zennolor.avc.diga.blurayremote2012.core.CentralManager;

import java.util.ArrayList;

public class ImageButtonWithAction extends ToggleButton {
	
	//	全イメージボタンで共有		
	protected static ArrayList<IImageButtonWithAction> mDelegates = new ArrayList<IImageButtonWithAction>();
	/**
	 * One listener instance shared by every button; the first init creates it.
	 */
	protected static OperationView mCatchView = null;
	
	//	基本描画用
	private Bitmap 	mBitmap 						= null;
	/**
	 * Tinted bitmap last produced by getNewDrawable; destoryBackgroundBitmap or the next tint
	 * recycles it.
	 */
	private Bitmap	mCurrentBitmap					= null;
	/**
	 * Slot that holds the image, in getCompoundDrawables order: 0 left, 1 top, 2 right, 3 bottom;
	 * -1 means the background is used instead.
	 */
	private int		mBmpIndex						= -1;
	/**
	 * Drawable waiting for the next onDraw to install it; onDraw sets it back to null once
	 * installed.
	 */
	private Drawable mDrawable 						= null;
	
	//	色と透過率(0〜255(不透明))
	private Integer mNormalColor 					= null;
	/**
	 * A null colour makes getNewBitmap return an untinted copy of the captured image; a null alpha
	 * is treated as 255.
	 */
	private Integer mPushedColor 					= Color.LTGRAY;
	private Integer mNormalAlpha 					= null;
	private Integer mPushedAlpha 					= 100;
	/**
	 * Press state set by onTouchEvent and reused whenever the look is rebuilt later, e.g. after
	 * setBackgroundColor.
	 */
	private boolean mPushed							= false;
	
	//	イメージセットで変更の場合
	private BitmapDrawable mPushedDrawable			= null;
	/**
	 * With a pushed image set, these two are swapped in on press and release; the normal one is
	 * the first compound drawable, or the background if there is none.
	 */
	private Drawable mNormalDrawable				= null;
	
	//	OnClickを Up で発行するかDown(Touch)で発行の切り替え
	private boolean mClickByDown					= false;
	/**
	 * mClickByDown lets delegates' onClick run on ACTION_DOWN. mNochange makes changeBackground do
	 * nothing, so pressing leaves the look as it is.
	 */
	private boolean mNochange						= false;
	
	//	拡大、縮小用
	private Bitmap mOrgBitmap						= null;
	/**
	 * Unscaled sources kept so that resizeDrawable never scales an already-scaled image.
	 */
	private BitmapDrawable mOrgPushedDrawable		= null;
	
	public ImageButtonWithAction(Context context) {
		super(context);
		init(context, null);
	}

	public ImageButtonWithAction(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public ImageButtonWithAction(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}
	
	/**
	 * A disabled button swallows every event with no press feedback. DOWN marks the button pushed
	 * and rebuilds its look; UP and CANCEL revert it. With mClickByDown, a delegate that returns
	 * true on DOWN consumes the event, so super never receives it.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent me) {
		if (!isEnabled())
			return true;

		if (me.getAction() == MotionEvent.ACTION_DOWN) {
			mPushed = true;
			changeBackground(mPushed);
			invalidate();
			
			if (mDelegates != null && mClickByDown) {
				synchronized(mDelegates) {
					for (int index = 0; index < mDelegates.size(); index++) {
						IImageButtonWithAction item = mDelegates.get(index);
						if (item != null) {
							if (item.onClick(this))
								return true;
						}
					}
				}
			}
		} else if ((me.getAction() == MotionEvent.ACTION_CANCEL) || (me.getAction() == MotionEvent.ACTION_UP)){
			mPushed = false;
			changeBackground(mPushed);
			invalidate();
		}
		
		return super.onTouchEvent(me);
	}
	
	/**
	 * Either argument may be null, which gives an untinted copy. Dropping the captured bitmaps
	 * makes changeBackground capture the current image again before it tints.
	 */
	public void setBackgroundColor(Integer normal, Integer pushed) {
		mNormalColor = normal;
		mPushedColor = pushed;
		destoryBackgroundBitmap();
		changeBackground(mPushed);
	}
	
	/**
	 * Only computes mDrawable; onDraw installs it. Without a pushed image, the image is captured
	 * into mBitmap once, then tinted for each state. With a pushed image, it just picks the pushed
	 * or the normal drawable.
	 */
	private void changeBackground(boolean pushed) {
		if (!mNochange) {
			if (mPushedDrawable == null) { // 切り替え用のイメージがない場合
				//	ImageViewの場合
				if (mBitmap == null) {
					// Reset so that, if every compound drawable is null, the background branch
					// below runs and onDraw targets the background.
					mBmpIndex = -1;
					Drawable[] draws = getCompoundDrawables();
					for (int i = 0; i < draws.length; i++) {
						if (draws[i] == null)
							continue;
					
						Canvas c = new Canvas();
						Rect r = draws[i].getBounds();
						mBitmap = Bitmap.createBitmap(r.width(), r.height(), Bitmap.Config.ARGB_8888);
						c.setBitmap(mBitmap);
						draws[i].draw(c);
						// The drawable is expected to be a BitmapDrawable; its unscaled bitmap is
						// kept for resizeDrawable.
						mOrgBitmap = ((BitmapDrawable)draws[i]).getBitmap();
						mBmpIndex = i;
						break;
					}

					//	ImageView以外の場合（ボタンなど）
					if (mBmpIndex < 0 && getBackground() != null) {
						Canvas c = new Canvas();
						Rect r = getBackground().getBounds();
						// Empty bounds leave mBitmap null, so getNewDrawable returns null and
						// nothing is installed; the next call tries the capture again.
						if (!r.isEmpty()) {
							mBitmap = Bitmap.createBitmap(r.width(), r.height(), Bitmap.Config.ARGB_8888);
							c.setBitmap(mBitmap);
							getBackground().draw(c);
						}
					}
				}

				if (pushed) {
					mDrawable = this.getNewDrawable(mPushedColor, mPushedAlpha, true);
				} else {
					mDrawable = this.getNewDrawable(mNormalColor, mNormalAlpha, false);
				}
			} else {
				if (pushed) {
					mDrawable = mPushedDrawable;
				} else {
					mDrawable = mNormalDrawable;
				}
			}
		}
	}
	
	private BitmapDrawable getNewDrawable(Integer color, Integer alpha, boolean pushed) {
		
		// Only one tinted bitmap is kept alive; the previous one is recycled before it is
		// replaced. A background is drawn before onDraw installs the new one, so a background's
		// bitmap is left to the garbage collector.
		if (mCurrentBitmap != null && !mCurrentBitmap.isRecycled() && mBmpIndex >= 0) {
			mCurrentBitmap.recycle();
			mCurrentBitmap = null;
		}
		
		mCurrentBitmap = getNewBitmap(color, alpha, pushed);
		return mCurrentBitmap != null ? new BitmapDrawable(mCurrentBitmap) : null;
	}
	
	/**
	 * Returns a new bitmap built from mBitmap, or null when nothing has been captured. With a
	 * colour, the bitmap is filled with it and the captured image is drawn over it under a
	 * Porter-Duff mode; without one, the result is a plain copy. getNewDrawable keeps the result
	 * in mCurrentBitmap.
	 */
	public Bitmap getNewBitmap(Integer color, Integer alpha, boolean pushed) {
		Bitmap temp = null;
		
		if (mBitmap != null) {
			if (color != null) {
				//	背景色の変更を行う
				Canvas c = new Canvas();
				temp = Bitmap.createBitmap(mBitmap.getWidth(), mBitmap.getHeight(), Bitmap.Config.ARGB_8888);
				
				Paint p = new Paint();
				// For an opaque colour, SRC_IN gives the captured image at the paint alpha, while
				// DST_IN gives the fill shaped by the image's alpha, a coloured silhouette. An
				// alpha of 0 swaps which mode each state uses and keeps full paint alpha. Example:
				// pushed with the defaults LTGRAY and 100 shows the image at 100/255, about 39%
				// opacity; normal with a colour and a null alpha shows an opaque silhouette in
				// that colour.
				if (pushed) {
					if (alpha != null && alpha == 0)
						p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
					else {
						p.setAlpha(alpha != null ? alpha : 255);
						p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
					}
				} else {
					if (alpha != null && alpha == 0)
						p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
					else {
						p.setAlpha(alpha != null ? alpha : 255);
						p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
					}
				}
				
				c.setBitmap(temp);
				c.drawColor(color);
				c.drawBitmap(mBitmap, 0, 0, p);
			} else {
				// コピーを行う
				temp = Bitmap.createBitmap(mBitmap);
			}
		}
		
		return temp;
	}

	/**
	 * Installs the pending drawable once, in the slot recorded in mBmpIndex or as the background,
	 * then clears it so later draws don't install it again. Density is set only on an exact
	 * BitmapDrawable, so the bitmap is scaled for the canvas.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		if (mDrawable != null) {
			if (mDrawable.getClass() == BitmapDrawable.class) {
				((BitmapDrawable)mDrawable).setTargetDensity(canvas);
			}
			
			if (mBmpIndex == 0) {
				this.setCompoundDrawablesWithIntrinsicBounds(mDrawable, null, null, null);	//	左
			} else if (mBmpIndex == 1) {
				this.setCompoundDrawablesWithIntrinsicBounds(null, mDrawable, null, null);	//	上
			} else if (mBmpIndex == 2) {
				this.setCompoundDrawablesWithIntrinsicBounds(null, null, mDrawable, null);	//	右
			} else if (mBmpIndex == 3) {
				this.setCompoundDrawablesWithIntrinsicBounds(null, null, null, mDrawable);	//	下
			} else if (mBmpIndex < 0) {
				this.setBackgroundDrawable(mDrawable);
			} 
			
			mDrawable = null;
		}
		super.onDraw(canvas);
	}

	/**
	 * Recycles the captured, tinted and pushed-image bitmaps when the view leaves its window.
	 */
	@Override
	protected void onDetachedFromWindow() {
		destoryBackgroundBitmap();
		
		if (mPushedDrawable != null) {
			Bitmap temp = mPushedDrawable.getBitmap();
			if (temp != null && !temp.isRecycled()) {
				temp.recycle();
			}
		}
		
		super.onDetachedFromWindow();
	}
	
	/**
	 * Recycles and clears both working bitmaps, so the next changeBackground captures again from
	 * the current drawables; mOrgBitmap belongs to the drawable and is left alone.
	 */
	private void destoryBackgroundBitmap() {
		if (mBitmap != null && !mBitmap.isRecycled()) {
			mBitmap.recycle();
		}
		mBitmap = null;
		
		if (mCurrentBitmap != null && !mCurrentBitmap.isRecycled()) {
			mCurrentBitmap.recycle();
		}
		mCurrentBitmap = null;
	}
	
	/**
	 * A String tag is looked up through CentralManager with the prefixes "T:" and "I:". A title
	 * found becomes both the on and the off text, and setting the current checked state again
	 * makes the button show it. The tag is stored in every case.
	 */
	@Override
	public void setTag(Object object) {
	
		if (object != null && object.getClass() == String.class) {
			String srcTag = (String)object;
			
			CentralManager manager = CentralManager.getInstance();
			int resId = manager.getResourceId(getContext(), srcTag, "T:");
			String title = "";
			if (resId > 0) {
				title = this.getContext().getResources().getString(resId);
				this.setTextOff(title);
				this.setTextOn(title);
				this.setChecked(this.isChecked());
			}
			
			resId = manager.getResourceId(getContext(), srcTag, "I:");
			if (resId > 0) {
				// An icon goes on the right when the title is empty or all spaces, otherwise on
				// top; it goes through the override below, so the look is captured again.
				if (title.replaceAll(" ", "").length() == 0) {
					this.setCompoundDrawablesWithIntrinsicBounds(0, 0, resId, 0);
				} else {
					this.setCompoundDrawablesWithIntrinsicBounds(0, resId, 0, 0);
				}
			}
			
			this.invalidate();
		}
		super.setTag(object);
	}
	
	/**
	 * Only this resource-id overload is overridden. The Drawable overload that onDraw calls is
	 * not, so installing a tinted drawable does not trigger a new capture.
	 */
	@Override
	public void setCompoundDrawablesWithIntrinsicBounds(int left, int top,
			int right, int bottom) {
		super.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
		
		destoryBackgroundBitmap();
		changeBackground(mPushed);
	}

	//	private Methods
	//
	private void init(Context context, AttributeSet attrs) {
		
		// Every button gets the same listener for clicks and long clicks.
		if (mCatchView == null) {
			mCatchView = new OperationView();
		}
		
		setOnClickListener(mCatchView);
		setOnLongClickListener(mCatchView);
		
		// Attributes are read with no namespace. If a colour or number fails to parse, the error
		// is printed and the remaining attributes are skipped, so they keep their defaults.
		if (attrs != null) {
			try {
				String value = attrs.getAttributeValue(null, "normalBackColor");
				if (value != null) {
					mNormalColor = Color.parseColor(value);
				}
			
				value = attrs.getAttributeValue(null, "pushedBackColor");
				if (value != null) {
					mPushedColor = Color.parseColor(value);
				}
				
				value = attrs.getAttributeValue(null, "normalBackAlpha");
				if (value != null) {
					mNormalAlpha = Integer.parseInt(value);
				}
				
				value = attrs.getAttributeValue(null, "pushedBackAlpha");
				if (value != null) {
					mPushedAlpha = Integer.parseInt(value);
				}
				
				value = attrs.getAttributeValue(null, "pushedBitmap");
				if (value != null) {
					// getIdentifier returns 0 when the name is unknown. Otherwise the image is
					// decoded twice, one copy kept unscaled for resizeDrawable.
					int resId = this.getContext().getResources().getIdentifier(value, "drawable", this.getContext().getPackageName());
					if (resId > 0) {
						mPushedDrawable = new BitmapDrawable(BitmapFactory.decodeResource(this.getContext().getResources(), resId));
						mOrgPushedDrawable = new BitmapDrawable(BitmapFactory.decodeResource(this.getContext().getResources(), resId));
						Drawable[] draws = getCompoundDrawables();
						mBmpIndex = -1;
						for (int i = 0; i < draws.length; i++) {
							if (draws[i] != null) {
								mBmpIndex = i;
								mNormalDrawable = draws[i];
								break;
							}
						}
						
						// No compound drawable means the background is the normal look and
						// mBmpIndex stays -1.
						if (mBmpIndex < 0) {
							mNormalDrawable = this.getBackground();
						}
					}
				}
				
				// Boolean.parseBoolean treats anything but "true", in any case, as false.
				value = attrs.getAttributeValue(null, "onClickByDown");
				if (value != null) {
					mClickByDown = Boolean.parseBoolean(value);
				}
				
				value = attrs.getAttributeValue(null, "noChangeByPush");
				if (value != null) {
					mNochange = Boolean.parseBoolean(value);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// Builds the first look; onDraw installs it on the first draw.
		changeBackground(mPushed);
	}
	
	/**
	 * Passes a click or long click to the shared delegates in list order and stops at the first
	 * that returns true. The cast relies on init being the only place this listener is attached.
	 * For a long click, the result tells the framework whether the press was consumed.
	 */
	static class OperationView implements OnClickListener, View.OnLongClickListener {
		@Override 
		public void onClick(View v) {
			boolean ret = false;
			if (mDelegates != null) {
				synchronized(mDelegates) {
					for (int index = 0; index < mDelegates.size(); index++) {
						IImageButtonWithAction item = mDelegates.get(index);
						if (item != null) {
							ret = item.onClick((ImageButtonWithAction)v);
							if (ret)
								break;
						}
					}
				}
			}
		}
		
		@Override
		public boolean onLongClick(View v) {
			boolean ret = false;
			if (mDelegates != null) {
				synchronized(mDelegates) {
					for (int index = 0; index < mDelegates.size(); index++) {
						IImageButtonWithAction item = mDelegates.get(index);
						if (item != null) {
							ret = item.onLongPress((ImageButtonWithAction)v);
							if (ret)
								break;
						}
					}
				}
			}
			return ret;
		}
	}
	
	//	public static Methods
	//
	public static void addDelegate(IImageButtonWithAction delegate) {
		// New delegates go to the front, so the one added last is asked first; a delegate already
		// in the list is neither added again nor moved.
		if (mDelegates != null) {
			synchronized(mDelegates) {
				if (!mDelegates.contains(delegate))
					mDelegates.add(0, delegate);
			}
		}
	}
	
	public static void removeDelegate(IImageButtonWithAction delegate) {
		
		if (mDelegates != null && mDelegates.contains(delegate)) {
			mDelegates.remove(delegate);
		}
	}
	
	public static void clearDelagate() {
		if (mDelegates != null) {
			synchronized(mDelegates) {
				mDelegates.clear();
			}
		}
	}
	
	/**
	 * Walks the parent chain upward, so any ancestor matches, not only the direct parent. A null
	 * argument or a view with no parent gives false.
	 */
	public boolean isChild(View parent) {
		
		if (parent != null) {
			View rootView = this.getRootView();
			ViewParent v = this.getParent();
			while (rootView != null && v != null) {
				if (v == parent) {
					return true;
				}
				v = v.getParent();
			}
		}
		return false;
	}
	
	/**
	 * Same exact-class test setTag uses, so String subclasses cannot occur and other types never
	 * count.
	 */
	public boolean isTagString() {
		Object tag = getTag();
		if (tag != null && tag.getClass() == String.class) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Always scales from the original. Example: 64x64 to 96x48 scales by 1.5 and 0.5. The same
	 * size does nothing. A button without a captured image takes its background instead.
	 */
	public void resizeDrawable(int width, int height) {
		
		if (mOrgBitmap == null || mOrgBitmap.getWidth() != width || mOrgBitmap.getHeight() != height) {	//	同じ場合は、変更しない
			Boolean bResize = false;
			Matrix matrix = new Matrix();
			// Without a captured image the matrix stays the identity.
			if (mOrgBitmap != null)
				matrix.postScale((float)width/mOrgBitmap.getWidth(), (float)height/mOrgBitmap.getHeight());
			if (mOrgBitmap != null) {
				mBitmap = Bitmap.createBitmap(mOrgBitmap, 0, 0, mOrgBitmap.getWidth(), mOrgBitmap.getHeight(), matrix, true);
				bResize = true;
			}

			//	ImageView以外の場合（ボタンなど）
			if (mBmpIndex < 0 && !bResize && getBackground() != null) {
				Canvas c = new Canvas();
				Rect r = getBackground().getBounds();
				if (!r.isEmpty()) {
					mBitmap = Bitmap.createBitmap(r.width(), r.height(), Bitmap.Config.ARGB_8888);
					c.setBitmap(mBitmap);
					getBackground().draw(c);
				}
			}
			
			// The pushed image is scaled by the same matrix; with the identity it keeps its size.
			// The normal drawable is rebuilt to match: the scaled image for a compound slot, the
			// background otherwise.
			if (mOrgPushedDrawable != null) {
				Bitmap temp = mOrgPushedDrawable.getBitmap();
				mPushedDrawable = new BitmapDrawable(Bitmap.createBitmap(temp, 0, 0, temp.getWidth(), temp.getHeight(), matrix, true));

				if (mBmpIndex >= 0 && mBitmap != null) {
					mNormalDrawable = new BitmapDrawable(mBitmap);
				} else {
					mNormalDrawable = this.getBackground();
				}
			}
			
			// mBitmap is already set, so changeBackground skips capture and tints the scaled
			// image.
			changeBackground(mPushed);
		}
	}
}
