/*
 * RootLayout subclass adding no behaviour; all three constructors forward to RootLayout, which
 * supplies the button handling.
 */
package com.zennolor.avc.diga.blurayremote2012.widget;

import android.content.Context;
import android.util.AttributeSet;

public class ControllerLayout extends RootLayout {

	public ControllerLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ControllerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ControllerLayout(Context context) {
		super(context);
	}

}
