/*
 * List adapter for the delete screen. It draws each TimerDeleteItemInfo as a row of time, action
 * label and checkbox. Checkbox clicks are written back into the item, so the state survives row
 * recycling.
 */
package com.zennolor.avc.diga.blurayremote2012.widget;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zennolor.avc.diga.blurayremote2012.R;
import com.zennolor.avc.diga.blurayremote2012.core.CentralManager;
import com.zennolor.avc.diga.blurayremote2012.util.DefineValues;

class TimerDeleteListAdapter extends ArrayAdapter<TimerDeleteItemInfo> implements View.OnClickListener{

	private CentralManager mManager = CentralManager.getInstance();
	
	public TimerDeleteListAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
	}

	/**
	 * A recycled row is reused when given, so every field is set again for the new position,
	 * checkbox state included.
	 */
	public View getView(int position, View view, ViewGroup parent)
	{
		if(view == null){
			view = View.inflate(getContext(), R.layout.timer_item, null);
		}
		TimerDeleteItemInfo info = getItem(position);
		if(info != null){
			TextView timeView = (TextView)view.findViewById(R.id.timer_item_time);
			timeView.setText(info.mDate);

			TextView actionView = (TextView)view.findViewById(R.id.timer_item_action);
			// The label is the string resource found for the entry's T: tag.
			int resId = mManager.getResourceId(getContext(), info.mAttr, "T:");
			actionView.setText(resId);
			
			int wnd_width = getContext().getResources().getDisplayMetrics().widthPixels;
			int wnd_height = getContext().getResources().getDisplayMetrics().heightPixels;
			int base = wnd_width;
			if(wnd_width > wnd_height){
				base = wnd_height;
			}
			float density = getContext().getResources().getDisplayMetrics().density;
			// Uses the shorter screen side: (base / LAYOUT_BASE_SCALSE) squared over density,
			// capped at 1.
			double textRate = base / DefineValues.LAYOUT_BASE_SCALSE * (base / DefineValues.LAYOUT_BASE_SCALSE) / density;
			if(1.0 < textRate) textRate = 1.0;

			CheckBox cb = (CheckBox)view.findViewById(R.id.timer_del_check);
			if(cb != null){
				cb.setVisibility(View.VISIBLE);
				cb.setChecked(info.mCheck);
				// The position in the tag lets onClick find the item this recycled checkbox now
				// shows.
				cb.setTag(position);
				cb.setOnClickListener(this);
				
				cb.setHeight(24);
				cb.setWidth(24);
			}
			
			TextView timeViewTemp = (TextView)view.findViewById(R.id.timer_item_time);
			if(timeViewTemp != null){
				// With textRate 0.5 this is (int)(30 * 0.5 * 0.8) = 12 px.
				int ts = (int)(30.0 * textRate * 0.8);
				timeViewTemp.setTextSize(TypedValue.COMPLEX_UNIT_PX, ts);
				timeViewTemp.getLayoutParams().height = 60;

				timeViewTemp.requestLayout();
			}
			
			TextView actionViewTemp = (TextView)view.findViewById(R.id.timer_item_action);
			if(actionViewTemp != null){
				int ts = (int)(30.0 * textRate * 0.8);
				actionViewTemp.setTextSize(TypedValue.COMPLEX_UNIT_PX, ts);
				actionViewTemp.getLayoutParams().height = 60;
				actionViewTemp.requestLayout();
			}
		}
		return view;
	}

	/**
	 * Copies the checkbox's new state into the item at its tagged position, where createNewEvent
	 * later reads mCheck. Failures are only logged.
	 */
	public void onClick(View v)
	{
		try {
			int position = Integer.valueOf(v.getTag().toString());
			TimerDeleteItemInfo info = getItem(position);
			info.mCheck = ((CheckBox)v).isChecked();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
}
