/*
 * Cursor pad layout: after RootLayout.start, it resizes seven image buttons into equal squares
 * based on the shorter screen edge.
 */
package com.zennolor.avc.diga.blurayremote2012.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.zennolor.avc.diga.blurayremote2012.R;
import com.zennolor.avc.diga.blurayremote2012.RootActivity;

public class CursorLayout extends RootLayout {

	public CursorLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CursorLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CursorLayout(Context context) {
		super(context);
	}

	@Override
	public void start(RootActivity parent) {
		super.start(parent);
		
		int wndWidth = getContext().getResources().getDisplayMetrics().widthPixels;
		int wndHeight = getContext().getResources().getDisplayMetrics().heightPixels;
		int base = wndWidth;
		if (wndWidth > wndHeight) {
			base = wndHeight;
		}
		// The side is 80% of the shorter edge split four ways, e.g. 1080 gives 864 / 4 = 216 px.
		int btnSize = (int)((base * 0.8) / 4);
		
		resizeImageButton(R.id.cursor_up, btnSize, btnSize);
		resizeImageButton(R.id.cursor_left, btnSize, btnSize);
		resizeImageButton(R.id.cursor_ok, btnSize, btnSize);
		resizeImageButton(R.id.cursor_right, btnSize, btnSize);
		resizeImageButton(R.id.cursor_sub, btnSize, btnSize);
		resizeImageButton(R.id.cursor_down, btnSize, btnSize);
		resizeImageButton(R.id.cursor_return, btnSize, btnSize);
		// Redraws with the new button sizes.
		invalidate();
	}
}
