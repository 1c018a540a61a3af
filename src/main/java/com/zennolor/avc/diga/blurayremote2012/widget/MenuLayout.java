/*
 * Shows the remote's top menu panel and adds to RootLayout only a resize step, which gives every
 * menu button and placeholder image the same square size.
 */
package com.zennolor.avc.diga.blurayremote2012.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.zennolor.avc.diga.blurayremote2012.R;
import com.zennolor.avc.diga.blurayremote2012.RootActivity;

public class MenuLayout extends RootLayout {

	public MenuLayout(final Context context, final AttributeSet attrs,
			final int defStyle) {
		super(context, attrs, defStyle);
	}

	public MenuLayout(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public MenuLayout(final Context context) {
		super(context);
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.zennolor.avc.diga.blurayremote2012.widget.IRootLayout#start(com
	 * .panasonic.avc.diga.blurayremote2012.RootActivity)
	 */
	@Override
	public void start(final RootActivity parent) {

		super.start(parent);

		return;
	}

	@Override
	protected void resizeObject(final int basis_h, final double ratio,
			final float density) {
		/* Resize the menu buttons and placeholders */
		final int btnSize = (int)(basis_h * 0.8 / 4);
		resizeImageButton(R.id.menu_btn_power, btnSize, btnSize);
		resizeDummyImage(R.id.menu_dummy_12, btnSize, btnSize);
		resizeImageButton(R.id.menu_btn_oc, btnSize, btnSize);
		resizeDummyImage(R.id.menu_dummy_14, btnSize, btnSize);
		resizeImageButton(R.id.menu_btn_red, btnSize, btnSize);
		resizeImageButton(R.id.menu_btn_green, btnSize, btnSize);
		resizeImageButton(R.id.menu_btn_blue, btnSize, btnSize);
		resizeImageButton(R.id.menu_btn_yellow, btnSize, btnSize);
		resizeDummyImage(R.id.menu_dummy_13, btnSize, btnSize);
		resizeImageButton(R.id.menu_btn_vc, btnSize, btnSize);
		resizeImageButton(R.id.menu_btn_netf, btnSize, btnSize);
		resizeImageButton(R.id.menu_btn_skype, btnSize, btnSize);
		resizeImageButton(R.id.menu_btn_home, btnSize, btnSize);
		resizeImageButton(R.id.menu_btn_return, btnSize, btnSize);
		resizeDummyImage(R.id.menu_dummy_41, btnSize, btnSize);
		resizeDummyImage(R.id.menu_dummy_42, btnSize, btnSize);
		resizeDummyImage(R.id.menu_dummy_43, btnSize, btnSize);

		return;
	}

}
