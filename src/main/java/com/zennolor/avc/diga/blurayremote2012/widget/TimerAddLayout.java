/*
 * Drives the timer-add screen: a ViewFlipper whose first page shows the chosen date-time, the
 * chosen action and the connected device's details, and whose later pages hold the date and action
 * pickers. The chosen values are kept as tags on the two input TextViews. Picker pages report back
 * through onEventNotification, which flips back and refreshes those tags. OK checks the time,
 * rejects a duplicate of a stored timer, appends the entry to the saved timer list and notifies
 * the delegate once, guarded by mEnd.
 */
package com.zennolor.avc.diga.blurayremote2012.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.zennolor.avc.diga.blurayremote2012.R;
import com.zennolor.avc.diga.blurayremote2012.RootActivity;
import com.zennolor.avc.diga.blurayremote2012.util.DefineValues;
import com.zennolor.avc.diga.blurayremote2012.util.DeviceInfo;
import com.zennolor.avc.diga.blurayremote2012.util.Utility;

import java.util.Date;

public class TimerAddLayout extends TimerLayout implements View.OnClickListener, IRootLayout {
	
	public TimerAddLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public TimerAddLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TimerAddLayout(Context context) {
		super(context);
	}

	public void start(RootActivity parent)
	{
		super.start(parent);
		Button daytimeSelectButton = (Button)findViewById(R.id.timer_add_daytime_select);
		if(daytimeSelectButton != null)
			daytimeSelectButton.setOnClickListener(this);

		Button actionSelectButton = (Button)findViewById(R.id.timer_add_action_select);
		if(actionSelectButton != null)
			actionSelectButton.setOnClickListener(this);

		Button okButton = (Button)findViewById(R.id.timer_add_ok);
		if(okButton != null)
			okButton.setOnClickListener(this);

		Button cancelButton = (Button)findViewById(R.id.timer_add_cancel);
		if(cancelButton != null)
			cancelButton.setOnClickListener(this);

		TextView titleView = (TextView)parent.findViewById(R.id.main_tab_title);
		if(titleView != null)
			titleView.setText(R.string.timer_add_title);
		
		/* 初期値は現在時刻の5分後（秒は0） */
		Date d = new Date();
		// Example: 10:02:37 now becomes 10:07:37, then 10:07:00 once seconds are cleared;
		// milliseconds are left as they were.
		d.setTime(d.getTime() + 300000);
		d.setSeconds(0);
		setDateTime(d);
		// Null makes setActionText fall back to the first entry of the actions array.
		setActionText(null);
		
		// Device details come from slot 0 of the manager's current objects and are left unset when
		// it is null.
		DeviceInfo dInfo = (DeviceInfo)mManager.getCurrentObject(0);
		if(dInfo != null){
			TextView ipView = (TextView)findViewById(R.id.app_ip);
			if(ipView != null)
				ipView.setText(dInfo.mIPAddress);
			
			TextView friendlyNameView = (TextView)findViewById(R.id.app_friendly_name);
			if(friendlyNameView != null)
				friendlyNameView.setText(dInfo.mDeviceName);
			
			TextView deviceNameView = (TextView)findViewById(R.id.app_device_name);
			if(deviceNameView != null)
				deviceNameView.setText(dInfo.mConnectName);
		}
	}

	/**
	 * Clicks are ignored while a picker page is shown. OK and Cancel set mEnd first, so only the
	 * first of them ever notifies the delegate. The select buttons flip to a picker page and hand
	 * it the current tag as its starting value.
	 */
	public void onClick(View v) {
		ViewFlipper vf = (ViewFlipper)findViewById(R.id.timer_add_flipper);
		/* 最初の画面表示時のみ、ボタンイベントを処理する。 */
		if(vf.getDisplayedChild() == 0){
			if(v.getId() == R.id.timer_add_ok){
				if(mDelegate != null){
					if(!mEnd){
						mEnd = true;
						String value = null;
						TextView tv = (TextView)findViewById(R.id.timer_add_daytime_input);
						if(tv != null && tv.getTag() != null){
							Date d = (Date)tv.getTag();
							if(d != null){
								Date current = new Date();
								current.setTime(current.getTime() + 300000);
								current.setSeconds(0);
								// Compared in whole seconds, so leftover milliseconds don't count;
								// a time earlier than now plus five minutes is raised to that
								// minimum, e.g. 10:05 becomes 10:07:00 when it is 10:02:37 now.
								if(current.getTime()/1000 > d.getTime()/1000){
									d = current;
								}
							}

							String saveData = mManager.getSaveData(getContext(), DefineValues.SAVEDATA_TIMER_INFO, "");
							if(saveData != null){
								// The -1 limit keeps empty trailing pieces; they fail to parse
								// below and are skipped.
								String[] items = saveData.split("!", -1);
								if(items != null && items.length > 0){
									for(String item : items){
										try {
											String date = mManager.getTagString(item, "M:");
											long datetime = Long.parseLong(date);
											Date eventDate = new Date(datetime);
											
											// A stored entry that passes this check and falls on
											// the same second counts as a duplicate: the delegate
											// gets null and nothing is saved. Because mEnd is
											// already set, the screen does not accept a retry.
											if(Utility.isDatetimeInCurrentAndJust(eventDate)){
												if(eventDate.getTime()/1000 == d.getTime()/1000){
													mDelegate.onEventNotification(this, null, null);
													return;
												}
											}
										}
										catch (Exception e) {
											e.printStackTrace();
										}
									}
								}
							}
							// Entry format is M:<epoch millis>,<action tag>.
							value = "M:" + String.valueOf(d.getTime());
							tv = (TextView)findViewById(R.id.timer_add_action_input);
							if(tv != null && tv.getTag() != null){
								value += "," + tv.getTag().toString();
							}
							else{
								// Without an action tag the whole entry becomes null for both
								// saveAddData and the delegate.
								value = null;
							}
						}
						saveAddData(value);
						mDelegate.onEventNotification(this, value, null);
					}
				}
			}
			else if(v.getId() == R.id.timer_add_cancel){
				if(mDelegate != null){
					if(!mEnd){
						mEnd = true;
						mDelegate.onEventNotification(this, null, null);
					}
				}
			}
			else if(v.getId() == R.id.timer_add_daytime_select){
				TextView tv = (TextView)findViewById(R.id.timer_add_daytime_input);
				moveToNextPage(vf, R.layout.timer_set_daytime, tv == null ? null : tv.getTag());
			}
			else if(v.getId() == R.id.timer_add_action_select){
				TextView tv = (TextView)findViewById(R.id.timer_add_action_input);
				moveToNextPage(vf, R.layout.timer_set_action, tv == null ? null : tv.getTag());
			}
		}
	}

	/**
	 * Called by a picker page when it finishes. The flipper goes back first so the main page shows
	 * again. A null param means the picker was cancelled and the current value is kept. The title
	 * is reset because the picker's start replaced it.
	 */
	public int onEventNotification(RootLayout sender, Object param, Object arg2) {
		ViewFlipper vf = (ViewFlipper)findViewById(R.id.timer_add_flipper);
		moveToPrevPage(vf);
		
		if(sender.getClass() == TimerDateLayout.class){
			if(param != null){
				setDateTime((Date)param);
			}
		}
		if(sender.getClass() == TimerActionLayout.class){
			if(param != null){
				setActionText((String)param);
			}
		}
		
		TextView tv = (TextView)mParent.findViewById(R.id.main_tab_title);
		if(tv != null){
			tv.setText(R.string.timer_add_title);
		}
		return 0;
	}
	
	/**
	 * Appends the entry to the '!'-joined timer list only when its M: time passes
	 * isDatetimeInCurrentAndJust. A missing or empty list becomes the entry alone. A parse failure
	 * is caught and nothing is stored.
	 */
	private void saveAddData(String data)
	{
		String date = mManager.getTagString(data, "M:");
		try {
			long time = Long.parseLong(date);
			if(Utility.isDatetimeInCurrentAndJust(new Date(time))){
				String value = mManager.getSaveData(getContext(), DefineValues.SAVEDATA_TIMER_INFO, null);
				if(value == null || value.length() == 0){
					value = data;
				}
				else{
					value += "!" + data;
				}
				if(value.length() > 0){
					mManager.setSaveData(DefineValues.SAVEDATA_TIMER_INFO, value);
					mManager.save(getContext());
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * On the main page Back acts as Cancel. On a picker page it is passed to the displayed child,
	 * cast to RootLayout.
	 */
	public int onBackPressed(boolean moreSelected) {
		ViewFlipper vf = (ViewFlipper)findViewById(R.id.timer_add_flipper);
		if(vf != null){
			int index = vf.getDisplayedChild();
			if(index <= 0){
				onClick(findViewById(R.id.timer_add_cancel));
				return DefineValues.BACKPRESSED_NOTHING;
			}
			else{
				RootLayout child = (RootLayout)vf.getChildAt(index);
				if(child != null){
					return child.onBackPressed(moreSelected);
				}
			}
		}
		return super.onBackPressed(moreSelected);
	}
	
	/**
	 * Shows the text and keeps the Date itself in the tag, where OK and the date picker read it.
	 */
	private void setDateTime(Date d)
	{
		if(d == null)
			return;
		
		try {
			TextView tv = (TextView)findViewById(R.id.timer_add_daytime_input);
			if(tv != null){
				tv.setText(createDateString(d));
				tv.setTag(d);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The tag holds the action tag string. Text and tag change only when a string resource exists
	 * for it, so an unknown tag leaves the previous choice in place.
	 */
	private void setActionText(String tagId)
	{
		TextView tv = (TextView)findViewById(R.id.timer_add_action_input);
		if(tv != null){
			if(tagId == null){
				int resId = mManager.convertToLocationId(getContext(), "actions", "A:");
				String[] items = getContext().getResources().getStringArray(resId);
				if(items != null && items.length > 0){
					tagId = items[0];
				}
				else{
					return;
				}
			}
			int resId = mManager.getResourceId(getContext(), tagId, "T:");
			if(resId > 0){
				tv.setText(resId);
				tv.setTag(tagId);
			}
		}
	}
	
	/**
	 * Text scale is rate squared over density, capped at 1: rate 0.8 and density 2.0 give 0.32,
	 * while rate 2 and density 2 give 2, which is capped to 1.
	 */
	protected void resizeObject(int base, double rate, float density)
	{
		double textRate = rate * rate / density;
		if(1.0 < textRate) textRate = 1.0;
		
		changeTextSize(R.id.timer_event_title,		30, textRate);
		changeTextSize(R.id.timer_add_daytime_title,30, textRate * 0.9);
		changeTextSize(R.id.timer_add_daytime_input,30, textRate * 0.9);
		changeTextSize(R.id.timer_add_action_title,	30, textRate);
		changeTextSize(R.id.timer_add_action_input,	30, textRate);

		changeTextSize(R.id.timer_machine_info,			30, textRate);
		changeTextSize(R.id.timer_add_info_ip_title, 	30, textRate);
		changeTextSize(R.id.app_ip, 					30, textRate);
		changeTextSize(R.id.timer_add_info_fname_title, 30, textRate);
		changeTextSize(R.id.app_friendly_name,			30, textRate);
		changeTextSize(R.id.timer_add_info_dname_title, 30, textRate);
		changeTextSize(R.id.app_device_name,			30, textRate);
		
		changeObjHeight(R.id.timer_add_daytime_title,	30, 2.0);
		changeObjHeight(R.id.timer_add_daytime_input,	30, 2.0);
		changeObjHeight(R.id.timer_add_action_title,	30, 2.0);
		changeObjHeight(R.id.timer_add_action_input,	30, 2.0);

		changeObjHeight(R.id.timer_add_info_ip_title, 	30, 2.0);
		changeObjHeight(R.id.app_ip, 					30, 2.0);
		changeObjHeight(R.id.timer_add_info_fname_title,30, 2.0);
		changeObjHeight(R.id.app_friendly_name,			30, 2.0);
		changeObjHeight(R.id.timer_add_info_dname_title,30, 2.0);
		changeObjHeight(R.id.app_device_name,			30, 2.0);
	}
	
}
