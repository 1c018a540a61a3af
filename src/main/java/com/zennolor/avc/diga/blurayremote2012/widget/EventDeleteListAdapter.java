/*
 * Supplies the rows of the event deletion list from EventItemInfo items and keeps each item's
 * mChecked in step with its check box. getView binds a row and onClick writes the box back. The
 * two are joined by the position stored in the box's tag.
 */
package com.zennolor.avc.diga.blurayremote2012.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zennolor.avc.diga.blurayremote2012.R;
import com.zennolor.avc.diga.blurayremote2012.core.CentralManager;

/**
 * The events offered for deletion: each row shows the event's title and a check box, whose taps
 * write back into the row's item.
 */
class EventDeleteListAdapter extends ActionListAdapter implements View.OnClickListener {

	private CentralManager mManager = CentralManager.getInstance();

	public EventDeleteListAdapter(Context context, int textViewResourceId, MacroListLayout parent, boolean checkable) {
		super(context, textViewResourceId);
	}

	@Override
	public EventItemInfo getItem(int position) {
		// The cast holds only while every item added is an EventItemInfo; any other item throws
		// ClassCastException here.
		return (EventItemInfo)super.getItem(position);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = View.inflate(getContext(), R.layout.macroremote_del_item, null);
		}
		EventItemInfo info = getItem(position);
		// With a null item the view is returned as it came.
		if (info != null) {
			TextView tv = (TextView)view.findViewById(R.id.macroremote_action_title);
			// The title is the string resource named by the item's T: tag, looked up through the
			// manager.
			tv.setText(mManager.getResourceId(getContext(), info.mAttrbute, "T:"));

			CheckBox cb = (CheckBox)view.findViewById(R.id.macroevent_del_check);
			// Set from the item every time, so a recycled box shows this row's state and not the
			// last row's.
			cb.setChecked(info.mChecked);
			// The position tag lets onClick find the item again after the view is reused.
			cb.setTag(position);
			cb.setOnClickListener(this);
		}
		return view;
	}

	public void onClick(View v) {
		// By the time onClick runs the box has already toggled, so isChecked is the new state.
		getItem((Integer)v.getTag()).mChecked = ((CheckBox)v).isChecked();
	}
}
