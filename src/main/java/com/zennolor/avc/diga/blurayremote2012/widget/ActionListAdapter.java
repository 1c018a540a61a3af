/*
 * Fills each list row with a title text and a check mark for the row whose resolved title resource
 * id equals the selection set through setSelect. As a side effect of drawing, it records the
 * attribute of the checked row for getSelectedString. It also scales the title font from the
 * shorter screen edge and the display density. Row views are reused when the list passes one back.
 */
package com.zennolor.avc.diga.blurayremote2012.widget;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennolor.avc.diga.blurayremote2012.R;
import com.zennolor.avc.diga.blurayremote2012.core.CentralManager;
import com.zennolor.avc.diga.blurayremote2012.util.DefineValues;

class ActionListAdapter extends ArrayAdapter<ActionItemInfo> {

	private CentralManager mManager = CentralManager.getInstance();
	/**
	 * Selection is held as a string resource id, not as a row position, so setSelect must be given
	 * the same id that getResourceId returns.
	 */
	private int mSelectId = 0;
	/**
	 * Set only while rows are being drawn, so it stays null until the checked row has been shown
	 * at least once.
	 */
	private String mSelectedInfo = null;

	public ActionListAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
	}

	public void setSelect(int select) {
		mSelectId = select;
	}

	public String getSelectedString() {
		return mSelectedInfo;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = View.inflate(getContext(), R.layout.shake_list_item, null);
		}

		ActionItemInfo info = getItem(position);
		if (info != null) {
			TextView tv = (TextView) convertView.findViewById(R.id.shake_action_title);
			// The attribute string and the "T:" prefix are resolved to a resource id by
			// CentralManager; the same id is both shown and compared against the selection.
			int id = mManager.getResourceId(getContext(), info.mAttrbute, "T:");
			tv.setText(id);

			ImageView iv = (ImageView) convertView.findViewById(R.id.shake_action_check);
			if (iv != null) {
				if (id == mSelectId) {
					mSelectedInfo = info.mAttrbute;
					iv.setVisibility(View.VISIBLE);
				} else {
					iv.setVisibility(View.INVISIBLE);
				}
			}

			int wndWidth = getContext().getResources().getDisplayMetrics().widthPixels;
			int wndHeight = getContext().getResources().getDisplayMetrics().heightPixels;
			int base = wndWidth;
			// The shorter screen edge is the base, so the size does not change when the device is
			// rotated.
			if (wndWidth > wndHeight) {
				base = wndHeight;
			}
			final float DEVICE_DENSITY = getContext().getResources().getDisplayMetrics().density;
			final double TEXT_RATE_STANDARD = base / DefineValues.LAYOUT_BASE_SCALSE;
			// The ratio is squared and divided by density, then capped at 1; e.g. a ratio of 1.5
			// at density 2.0 gives 2.25 / 2 = 1.125, which is cut to 1.0.
			double textRate = TEXT_RATE_STANDARD * TEXT_RATE_STANDARD / DEVICE_DENSITY;
			if (1.0 < textRate) {
				textRate = 1.0;
			}

			TextView tvTemp = (TextView) convertView.findViewById(R.id.shake_action_title);
			if (tvTemp != null) {
				// Pixel size, never above 30 px because of the cap; the row height is set to a
				// fixed 60 px.
				int ts = (int) (30 * textRate);
				tvTemp.setTextSize(TypedValue.COMPLEX_UNIT_PX, ts);
				tvTemp.getLayoutParams().height = 60;
				tvTemp.requestLayout();
			}
		}

		return convertView;
	}

}
