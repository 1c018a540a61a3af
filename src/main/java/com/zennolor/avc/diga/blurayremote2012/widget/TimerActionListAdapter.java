/*
 * Array adapter of TimerActionItemInfo rows. Each row shows the title from its "T:" resource and a
 * check mark on the selected row. The selection is kept both as the key string and as its title
 * resource id, and rows are matched by that id. getView also scales the title text to the shorter
 * screen side and pins the row height.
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

class TimerActionListAdapter extends ArrayAdapter<TimerActionItemInfo> {
	private CentralManager mManager = CentralManager.getInstance();
	/**
	 * Selected action key, returned unchanged to TimerActionLayout on OK.
	 */
	private String mSelectedInfo = null;
	/**
	 * Title resource id for mSelectedInfo. Rows are checked by comparing against it, so two keys
	 * sharing a title would both show the check.
	 */
	private int  mSelectedId = 0;
	
    /**
	 * コンストラクタです。
	 *
	 * @param context. Context です
	 * @param textViewResourceId. リソースIDです
	 *
	 */
    public TimerActionListAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
	}

    /**
	 * 値取得。
	 *
	 * @return String. mSelectedInfo です
	 *
	 */
	public String getSelectedString() {
		return mSelectedInfo;
	}
	
    /**
	 * 値設定。
	 *
	 * @param id. String です
	 *
	 */
	public void setSelectedString(String id) {
		mSelectedInfo = id; // A:info(識別子)
		mSelectedId = mManager.getResourceId(getContext(), id, "T:");	//T:info
	}
	
    /**
     * リスト内容設定。
     *
     * @param position. int です
     * @param convertView. View です
     * @param parent. ViewGroup です
     *
     * @return View: ビューです
     */
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertViewは使い回しされている可能性があるのでnullの時だけ新しく作る
		if (null == convertView) {
			// A recycled convertView is reused as it is, so every field below is set again on each
			// call.
			convertView = View.inflate(getContext(), R.layout.timer_set_item, null);
		}
		TimerActionItemInfo fii = getItem(position);
		
		// Set data to controls
		// name
		if (fii != null) {
			TextView tv = (TextView)convertView.findViewById(R.id.timer_set_action_title);
			int resId = mManager.getResourceId(getContext(), fii.mAttrbute, "T:");
			tv.setText(resId);
			// checkbox
			ImageView iv = (ImageView)convertView.findViewById(R.id.timer_set_action_check);
			if (iv != null) {
				if (resId == mSelectedId) {
					iv.setVisibility(View.VISIBLE);
				}
				else {
					iv.setVisibility(View.INVISIBLE);
				}
			}
			
			// Scale font size
			int wndWidth = this.getContext().getResources().getDisplayMetrics().widthPixels;
			int wndHeight = this.getContext().getResources().getDisplayMetrics().heightPixels;
			int base = wndWidth;
			
			base = (wndWidth > wndHeight) ? wndHeight : base;
			TextView tvTemp;
			float density = this.getContext().getResources().getDisplayMetrics().density;
			// The ratio is squared and then divided by density. If base equals the scale constant
			// and density is 2.0, textRate is 0.5 and the size becomes 15 px.
			double textRate = base / DefineValues.LAYOUT_BASE_SCALSE * (base / DefineValues.LAYOUT_BASE_SCALSE) / density;
			if (1.0 < textRate) {
			    textRate = 1.0;
			}
			
			tvTemp = (TextView)convertView.findViewById(R.id.timer_set_action_title);
			if (tvTemp != null) {
			    int ts = (int)(30.0 * textRate);
			    tvTemp.setTextSize(TypedValue.COMPLEX_UNIT_PX, ts);
		        // The title height is fixed at 60 px whatever the text scale.
		        tvTemp.getLayoutParams().height = 60;
		        tvTemp.requestLayout();
			}
		}
		
		return convertView;
	}
}
