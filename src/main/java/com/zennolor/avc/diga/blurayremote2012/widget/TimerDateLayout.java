/*
 * Picker page for a timer's date and time. It starts a DatePicker and TimePicker from the init
 * Date or the current time and keeps them no earlier than now plus five minutes. It mirrors the
 * value into a text view and, on OK or Cancel, reports once to its delegate. Both pickers' change
 * listeners go through setDateTime, which may move the pickers itself, so mSettingDate blocks
 * re-entry.
 */
package com.zennolor.avc.diga.blurayremote2012.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.zennolor.avc.diga.blurayremote2012.R;
import com.zennolor.avc.diga.blurayremote2012.RootActivity;
import com.zennolor.avc.diga.blurayremote2012.util.DefineValues;

import java.util.Date;

public class TimerDateLayout extends TimerLayout implements View.OnClickListener, 
													DatePicker.OnDateChangedListener, TimePicker.OnTimeChangedListener {

	/**
	 * True while setDateTime adjusts the pickers, so the change callbacks this fires return at
	 * once.
	 */
	private boolean mSettingDate = false;
	/**
	 * Starting value; null means start from now.
	 */
	private Date mInitDate = null;

	public TimerDateLayout(Context context) {
		super(context);
	}

	public TimerDateLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TimerDateLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Init data must be a Date or null, or the cast throws.
	 */
	protected void setInitData(Object data)
	{
		super.setInitData(data);
		mInitDate = (Date)data;
	}
	
	public void start(RootActivity parent)
	{
		super.start(parent);
		Button okButton = (Button)findViewById(R.id.timer_set_daytime_ok);
		if(okButton != null)
			okButton.setOnClickListener(this);
		Button cancelButton = (Button)findViewById(R.id.timer_set_daytime_cancel);
		if(cancelButton != null)
			cancelButton.setOnClickListener(this);

		TextView titleView = (TextView)parent.findViewById(R.id.main_tab_title);
		if(titleView != null)
			titleView.setText(R.string.app_date_time);
		
		Date date;
		if(mInitDate == null){
			date = new Date();
		}
		else{
			date = mInitDate;
		}
		
		DatePicker dp = (DatePicker)findViewById(R.id.timer_set_daytime_day);
		if(dp != null){
			// java.util.Date counts years from 1900, while DatePicker wants the full year; both
			// use 0-based months.
			dp.init(date.getYear() + 1900, date.getMonth(), date.getDate(), this);
		}

		TimePicker tp = (TimePicker)findViewById(R.id.timer_set_daytime_time);
		if(tp != null){
			tp.setCurrentHour(date.getHours());
			tp.setCurrentMinute(date.getMinutes());
			tp.setOnTimeChangedListener(this);
		}
		// Clamps the starting value and fills the text view.
		setDateTime();
	}

	/**
	 * mEnd is set before the button is checked, so any click ends the page. OK applies the
	 * five-minute minimum again because time may have passed since the pickers were last clamped.
	 */
	public void onClick(View v) {
		if(!mEnd){
			mEnd = true;
			if(v.getId() == R.id.timer_set_daytime_ok){
				if(mDelegate != null){
					Date d = getDateTime();
					if(d != null){
						Date current = new Date();
						current.setTime(current.getTime() + 300000);
						current.setSeconds(0);
						if(current.getTime() > d.getTime()){
							d = current;
						}
					}
					mDelegate.onEventNotification(this, d, null);
				}
			}
			else if(v.getId() == R.id.timer_set_daytime_cancel){
				if(mDelegate != null){
					mDelegate.onEventNotification(this, null, null);
				}
			}
		}
	}

	public int onBackPressed(boolean moreSelected) {
		onClick(findViewById(R.id.timer_set_daytime_cancel));
		return DefineValues.BACKPRESSED_NOTHING;
	}
	
	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
		setDateTime();
	}

	private void setDateTime()
	{
		if(mSettingDate) return;
		
		mSettingDate = true;
		try {
			Date d = getDateTime();
			if(d != null){
				Date current = new Date();
				current.setTime(current.getTime() + 300000);
				current.setSeconds(0);
				
				// Example: at 10:02:37 the minimum is 10:07:00 plus leftover milliseconds, so
				// choosing 10:05 moves both pickers to 10:07.
				if(current.getTime() > d.getTime()){
					DatePicker dp = (DatePicker)findViewById(R.id.timer_set_daytime_day);
					TimePicker tp = (TimePicker)findViewById(R.id.timer_set_daytime_time);

					dp.updateDate(current.getYear() + 1900, current.getMonth(), current.getDate());
					tp.setCurrentHour(current.getHours());
					tp.setCurrentMinute(current.getMinutes());
					d = current;
				}

				TextView tv = (TextView)findViewById(R.id.timer_set_daytime_input);
				if(tv != null)
					tv.setText(createDateString(d));
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally{
			mSettingDate = false;
		}
	}
	
	private Date getDateTime()
	{
		DatePicker dp = (DatePicker)findViewById(R.id.timer_set_daytime_day);
		TimePicker tp = (TimePicker)findViewById(R.id.timer_set_daytime_time);
		Date d = null;

		if(dp != null && tp != null){
			// Local-time midnight of the picked day, then hour and minute, so seconds and
			// milliseconds are zero; d stays null if either picker is missing.
			d = new Date(dp.getYear() - 1900, dp.getMonth(), dp.getDayOfMonth());
			d.setHours(tp.getCurrentHour());
			d.setMinutes(tp.getCurrentMinute());
		}
		return d;
	}

	public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		setDateTime();
	}

	protected void resizeObject(int base, double rate, float density)
	{
		double textRate = rate * rate / density;
		if(1.0 < textRate) textRate = 1.0;
		
		changeTextSize(R.id.timer_set_daytime_input_title,	30, textRate);
		changeTextSize(R.id.timer_set_daytime_input,		30, textRate);
		
		changeObjHeight(R.id.timer_set_daytime_input_title,	30, 2.0);
		changeObjHeight(R.id.timer_set_daytime_input,		30, 2.0);
	}
	
}
