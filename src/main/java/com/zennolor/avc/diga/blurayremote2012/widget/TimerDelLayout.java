/*
 * Delete screen that lists saved timer entries with checkboxes. start installs the adapter and
 * fills it from the '!'-separated saved list. On OK, every unchecked entry is joined back and
 * saved in place of the list, and the result goes to the delegate. Cancel or Back report null;
 * mEnd lets only the first report through.
 */
package com.zennolor.avc.diga.blurayremote2012.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zennolor.avc.diga.blurayremote2012.R;
import com.zennolor.avc.diga.blurayremote2012.RootActivity;
import com.zennolor.avc.diga.blurayremote2012.util.DefineValues;

import java.util.Date;

public class TimerDelLayout extends TimerLayout implements View.OnClickListener {

	public TimerDelLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public TimerDelLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TimerDelLayout(Context context) {
		super(context);
	}

	public void start(RootActivity parent)
	{
		super.start(parent);
		
		Button okButton = (Button)findViewById(R.id.timer_del_ok);
		if(okButton != null)
			okButton.setOnClickListener(this);
		Button cancelButton = (Button)findViewById(R.id.timer_del_cancel);
		if(cancelButton != null)
			cancelButton.setOnClickListener(this);
	
		ListView lv = (ListView)findViewById(R.id.timer_del_list);
		if(lv != null){
			TimerDeleteListAdapter adapter = new TimerDeleteListAdapter(getContext(), R.id.timer_del_list);
			lv.setAdapter(adapter);
		}
		TextView tv = (TextView)parent.findViewById(R.id.main_tab_title);
		if(tv != null)
			tv.setText(R.string.app_delete);
		// Must come after setAdapter, since drawListView returns early without an adapter.
		drawListView();
	}

	public void onClick(View v) {
		if(!mEnd){
			mEnd = true;
			if(v.getId() == R.id.timer_del_ok){
				if(mDelegate != null){
					String value = createNewEvent();
					mDelegate.onEventNotification(this, value, null);
				}
			}
			else if(v.getId() == R.id.timer_del_cancel){
				if(mDelegate != null){
					mDelegate.onEventNotification(this, null, null);
				}
			}
		}
	}

	public int onBackPressed(boolean moreSelected) {
		onClick(findViewById(R.id.timer_del_cancel));
		return DefineValues.BACKPRESSED_NOTHING;
	}
	
	/**
	 * Keeps list order: with entries A, B, C and B checked, A!C is saved. If all are checked,
	 * newValue stays null and null is stored.
	 */
	private String createNewEvent()
	{
		String newValue = null;
		ListView lv = (ListView)findViewById(R.id.timer_del_list);
		TimerDeleteListAdapter adapter = (TimerDeleteListAdapter)lv.getAdapter();
		int count = adapter.getCount();
		for(int index = 0; index < count; index ++){
			TimerDeleteItemInfo info = adapter.getItem(index);
			if(!info.mCheck){
				if(newValue == null){
					newValue = info.mAttr;
				}
				else{
					newValue += ("!" + info.mAttr);
				}
			}
		}
		mManager.setSaveData(DefineValues.SAVEDATA_TIMER_INFO, newValue);
		mManager.save(getContext());
		return newValue;
	}
	
	public void drawListView()
	{
		ListView lv = (ListView)findViewById(R.id.timer_del_list);
		if(lv == null) return;
		TimerDeleteListAdapter adapter = (TimerDeleteListAdapter)lv.getAdapter();
		if(adapter == null) return;

		// Without a -1 limit, trailing empty pieces are dropped. An empty save string still gives
		// one empty piece, which fails to parse and leaves the list empty.
		String[] items = mManager.getSaveData(getContext(), DefineValues.SAVEDATA_TIMER_INFO, "").split("!");
		adapter.clear();
		for(int index = 0; index < items.length; index++){
			try {
				// Entries whose M: time cannot be parsed are left out, and so are gone after the
				// next OK.
				String time = mManager.getTagString(items[index], "M:");
				long datetime = Long.parseLong(time);
				Date date = new Date(datetime);

				TimerDeleteItemInfo fii = new TimerDeleteItemInfo();
				fii.mAttr = items[index];
				fii.mDate = createDateString(date);
				adapter.add(fii);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
