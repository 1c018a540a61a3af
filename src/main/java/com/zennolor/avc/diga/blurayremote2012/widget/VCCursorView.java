/*
 * Shows a two-page help flipper that changes page on horizontal flings and keeps a page label in
 * step with it. Its onFling follows the same rules as VCCursorLayout, but uses
 * gesture_help_flipper and gesture_help_page. No start override is declared here. onTouch and
 * onRotate return true, and the other gesture callbacks are empty.
 */
package com.zennolor.avc.diga.blurayremote2012.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.zennolor.avc.diga.blurayremote2012.R;

public class VCCursorView extends RootLayout implements IGestureView
{
	public VCCursorView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public VCCursorView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public VCCursorView(Context context)
	{
		super(context);
	}

	public static void setInitParameter()
	{
	}

	@Override
	public void onGestureStart(MotionEvent _event)
	{
	}

	@Override
	public void onGestureEnd(MotionEvent _event)
	{
	}

	@Override
	public boolean onFling(int way, MotionEvent event, int maxPoint, float velocityX, float velocityY)
	{
		ViewFlipper vf = (ViewFlipper) findViewById(R.id.gesture_help_flipper);
		// Like the flipper lookup, this label lookup is repeated on every fling. The label is not
		// null-checked, so it must exist whenever the flipper does.
		TextView tv = (TextView) findViewById(R.id.gesture_help_page);

		if (vf != null)
		{
			// way 1 is acted on only from child 0, and way 2 only from child 1.
			if (vf.getDisplayedChild() == 0 && way == WAY_LEFT)
			{
				// 1<=>2 記事
				vf.setInAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.move_in_right));
				vf.setOutAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.move_out_left));
				vf.showNext();
				tv.setText(R.string.page2);
			}
			else if (vf.getDisplayedChild() == 1 && way == WAY_RIGHT)
			{
				// 2<=>1 記事
				vf.setInAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.move_in_left));
				vf.setOutAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.move_out_right));
				// Only the backward move resets the flip interval to 0.
				vf.setFlipInterval(0);
				vf.showPrevious();
				tv.setText(R.string.page1);
			}
		}

		// Reports the fling as handled even when the page or direction matched neither case.
		return true;
	}

	@Override
	public void onLongPress(MotionEvent _event, int maxPoint)
	{
	}

	@Override
	public boolean onRotate(MotionEvent _event, double angle, int maxPoint)
	{
		return true;
	}

	@Override
	public boolean onTouch(MotionEvent _event, int maxPoint)
	{
		// Unlike VCCursorLayout, touches are reported as handled (true).
		return true;
	}

}
