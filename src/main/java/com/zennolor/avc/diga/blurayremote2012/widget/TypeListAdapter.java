/*
 * Lists strings using the shake_list_item row and shows the check mark only on the row whose text
 * equals the selected string. The title text is sized from the display's shorter side.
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
import com.zennolor.avc.diga.blurayremote2012.util.DefineValues;

class TypeListAdapter extends ArrayAdapter<String>{
	/**
	 * Compared with equals, so null marks no row and duplicate strings all show the check.
	 */
	private String mSelectedInfo = null;
	
	public TypeListAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
	}
	
	public void setSelect(String info) {
		mSelectedInfo = info;
	}
	
	public String getSelectedString() {
		return mSelectedInfo;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses a recycled row when given one and inflates only when needed.
		if (convertView == null) {
			convertView = View.inflate(getContext(), R.layout.shake_list_item, null);
		}
		
		String info = getItem(position);
		if (info != null) {
			TextView tv = (TextView)convertView.findViewById(R.id.shake_action_title);
			tv.setText(info);
			
			ImageView iv = (ImageView)convertView.findViewById(R.id.shake_action_check);
			if (iv != null) {
				if (info.equals(mSelectedInfo))
					iv.setVisibility(View.VISIBLE);
				else
					iv.setVisibility(View.INVISIBLE);
			}
			
            // get display size
            int width = getContext().getResources().getDisplayMetrics().widthPixels;
            int height = getContext().getResources().getDisplayMetrics().heightPixels;
            // change resolution width to minor side
            width = (width > height) ? height : width;
            final float scale = getContext().getResources().getDisplayMetrics().density;
            double objectRate = ((width / DefineValues.LAYOUT_BASE_SCALSE) * (width / DefineValues.LAYOUT_BASE_SCALSE)) / scale;
            // to limit the last value
            if (1.0 < objectRate) objectRate = 1.0;

			TextView tvTemp = (TextView) convertView.findViewById(R.id.shake_action_title);
			if (tvTemp !=null){
                // The 30 px base times the rate capped at 1; a rate of 0.6 gives 18 px.
                int size = (int) (30.0f * objectRate);
                tvTemp.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
                // A fixed 60 px row height that ignores the rate.
                tvTemp.getLayoutParams().height = 30 * 2;
                tvTemp.requestLayout();
			}
		}
		return convertView;
	}
}
