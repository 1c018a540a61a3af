/*
 * Shows a toggle that turns timer events on or off and, while it is on, a list of saved timer
 * events that are still current, sorted by time. start reads the saved flag, wires the toggle and
 * calls changeControl, which sets visibility and rebuilds the list through setItem. A ViewFlipper
 * keeps this list as child 0, and the add and delete menu items push one extra page, a child
 * TimerLayout, after it. When that page reports back through onEventNotification, the list is
 * rebuilt, the delegate is told, and the flipper slides back to the first page. setItem also
 * writes the pruned event string back to storage.
 */
package com.zennolor.avc.diga.blurayremote2012.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.ViewFlipper;

import com.zennolor.avc.diga.blurayremote2012.R;
import com.zennolor.avc.diga.blurayremote2012.RootActivity;
import com.zennolor.avc.diga.blurayremote2012.util.DefineValues;
import com.zennolor.avc.diga.blurayremote2012.util.Utility;

import java.text.DateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;

public class TimerLayout extends RootLayout implements CompoundButton.OnCheckedChangeListener, IRootLayout {
	protected boolean mEnd = false;

	public TimerLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public TimerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TimerLayout(Context context) {
		super(context);
	}

	public void start(RootActivity parent) {
		super.start(parent);
		
		ToggleButton tb = (ToggleButton)findViewById(R.id.tabview_timer);
		if (tb != null){
			// A stored "1" means enabled, and the default "" leaves the toggle off.
			String saveValue = mManager.getSaveData(getContext(), DefineValues.SAVEDATA_TIMER_ENABLE, "");
			// The listener is attached before setChecked, so a saved state that differs from the
			// toggle's current state fires onCheckedChanged, which saves the flag again and
			// notifies the delegate.
			tb.setOnCheckedChangeListener(this);
			tb.setChecked(saveValue.equals("1"));
		}
		
		// the control show/hide
		changeControl();
	}
	
	/**
	 * INVISIBLE keeps the hidden views' space in the layout. setItem runs in both branches, so
	 * stale events are pruned even while the list is hidden.
	 */
	private void changeControl(){
		ToggleButton tb = (ToggleButton)findViewById(R.id.tabview_timer);
		if (tb != null){
			View v = findViewById(R.id.timer_event_title);
			ViewGroup vg = (ViewGroup)findViewById(R.id.timer_event_frame);
			if (tb.isChecked()) {
				if (v != null) v.setVisibility(View.VISIBLE);
				if (vg != null) vg.setVisibility(View.VISIBLE);
			}
			else {
				if (v != null) v.setVisibility(View.INVISIBLE);
				if (vg != null) vg.setVisibility(View.INVISIBLE);
			}
			setItem();
		}
	}
	
	/**
	 * Any id gets MENU_HIDE while an add or delete page is showing. Add is disabled once the saved
	 * count reaches RESIST_MAXNUM_TIMER, and delete is disabled when nothing is saved.
	 */
	public int isEnableMenuItem(int id) {
		ViewFlipper vf = (ViewFlipper)findViewById(R.id.timer_flipper);
		if (vf != null && vf.getDisplayedChild() > 0)
			return DefineValues.MENU_HIDE;
		else if (id == R.id.main_menu_item_add) {
			if (Utility.getInforsCount(getContext(), DefineValues.SAVEDATA_TIMER_INFO) >= DefineValues.RESIST_MAXNUM_TIMER)
				return DefineValues.MENU_DISABLE;
			else
				return DefineValues.MENU_ENABLE;
		}
		else if (id == R.id.main_menu_item_del) {
			if (Utility.getInforsCount(getContext(), DefineValues.SAVEDATA_TIMER_INFO) == 0)
				return DefineValues.MENU_DISABLE;
			else
				return DefineValues.MENU_ENABLE;
		}
		return super.isEnableMenuItem(id);
	}

	// callback for ToggleButton
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// buttonView.isChecked() gives the same value as the isChecked argument.
		mManager.setSaveData(DefineValues.SAVEDATA_TIMER_ENABLE, (buttonView.isChecked() ? "1" : "0"));
		mManager.save(getContext());
		changeControl();
		if (mDelegate != null) {
			mDelegate.onEventNotification(this, 0, 0);
		}
	}

	public int onSelectMenuItem(int id) {
		ViewFlipper vf = (ViewFlipper)findViewById(R.id.timer_flipper);
		// Pages are pushed only from the list page, so at most one extra page exists at a time.
		if (vf.getDisplayedChild() == 0) {
			if (id == R.id.main_menu_item_add) {
				moveToNextPage(vf, R.layout.timer_add_view, null);
			}
			else if (id == R.id.main_menu_item_del) {
				moveToNextPage(vf, R.layout.timer_del_view, null);
			}
		}
		return super.onSelectMenuItem(id);
	}

	/**
	 * Keeps child 0, the list, and removes every page after it.
	 */
	protected void removeViewFlipperPage(ViewFlipper vf) {
		if (vf != null) {
			int count = vf.getChildCount();
			vf.removeViews(1, count - 1);
		}
	}

	protected void moveToNextPage(ViewFlipper vf, int layout, Object object_param) {
		if (vf != null) {
			removeViewFlipperPage(vf);
			// The root of the inflated layout must be a TimerLayout subclass, or this cast throws.
			TimerLayout vg = (TimerLayout)ViewGroup.inflate(getContext(), layout, null);
			if (vg != null) vf.addView(vg);
			vf.setInAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.move_in_right));
			vf.setOutAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.move_out_left));
			// The child reports back to this layout, which lands in onEventNotification.
			vg.setDelegate(this);
			// The init data is set before start so that a subclass can use it while starting; the
			// base setInitData ignores it.
			vg.setInitData(object_param);
			vg.start(mParent);
			// Moves from the list at index 0 to the single new page at index 1.
			vf.showNext();
		}
	}

	protected void setInitData(Object initData) {
	}

	protected void moveToPrevPage(ViewFlipper vf) {
		if (vf != null) {
			vf.setInAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.move_in_left));
			vf.setOutAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.move_out_right));
			vf.showPrevious();
		}
	}

	/**
	 * Add and delete pages both rebuild the list and notify the delegate with nulls. A sender of
	 * any class slides the flipper back and restores the tab title in the parent activity.
	 */
	public int onEventNotification(RootLayout sender, Object message, Object param) {
		if (sender.getClass() == TimerAddLayout.class) {
			setItem();
			// notify delegate that timer layout changed data
			if (mDelegate != null) {
				mDelegate.onEventNotification(this, null, null);
			}
		}
		else if (sender.getClass() == TimerDelLayout.class) {
			setItem();
			// notify delegate with layout
			if (mDelegate != null) {
				mDelegate.onEventNotification(this, null, null);
			}
		}
		
		ViewFlipper vf = (ViewFlipper)findViewById(R.id.timer_flipper);
		moveToPrevPage(vf);
		TextView tv = (TextView)mParent.findViewById(R.id.main_tab_title);
		if (tv != null) tv.setText(R.string.tabview_timer);
		return 0;
	}

	public int onBackPressed(boolean bMenuOpened) {
		// check and send back pressed
		ViewFlipper vf = (ViewFlipper)findViewById(R.id.timer_flipper);
		if (vf != null) {
			int index = vf.getDisplayedChild();
			// While an add or delete page is showing, that page decides what back does.
			if (index > 0) {
				RootLayout child = (RootLayout)vf.getChildAt(index);
				if (child != null) {
					return child.onBackPressed(bMenuOpened);
				}
			}
		}
		return super.onBackPressed(bMenuOpened);
	}

	private void setItem() {
		// collect the saved events that are still current
		String param = mManager.getSaveData(getContext(), DefineValues.SAVEDATA_TIMER_INFO, "");
		Hashtable<Long, String>newValues = new Hashtable<Long, String>();
		
		if (param != null) {
			// The -1 limit keeps empty entries, and an empty entry fails Long.parseLong and is
			// skipped in the catch below. A stored "" yields one such empty key.
			String[] keys = param.split("!", -1);
			final LinearLayout l = (LinearLayout)findViewById(R.id.timer_event_frame);
			
			// When the frame view is absent, nothing is collected, so newParams stays null and
			// that null is what gets stored below.
			if (l != null && keys != null && keys.length > 0) {
				l.removeAllViews();
				
				int length = keys.length;
				for (int i = 0; i < length; i++) {
					try {
						// The "M:" tag holds the event time as epoch milliseconds.
						String code = mManager.getTagString(keys[i], "M:");
						long time = Long.parseLong(code);
						Date date = new Date(time);
						if (Utility.isDatetimeInCurrentAndJust(date)) {
							// Entries with the same time collapse to the first one seen.
							if (!newValues.containsKey(date.getTime()))
								newValues.put(date.getTime(), keys[i]);
						}
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			
			String newParams = null;
			if (newValues.isEmpty() == false) {
				// sort data
				Long[] list = newValues.keySet().toArray(new Long[0]);
				// Ascending sort, so both the stored string and the rows run in time order;
				// entries with times 300 and 100 are rejoined as the 100 entry, "!", then the 300
				// entry.
				Arrays.sort(list);
				
				
				for (Long time : list) {
					String me = newValues.get(time);
					if (newParams == null)
						newParams = me;
					else {
						newParams = newParams + "!" + me;
					}
					// The "T:" tag gives the action's string resource. An entry whose id is not
					// positive stays in newParams but gets no row.
					int resid = mManager.getResourceId(getContext(), me, "T:");
					View v = View.inflate(getContext(), R.layout.timer_show_item, null);
					if (v != null && resid > 0) {
						// get display size
						int width = getContext().getResources().getDisplayMetrics().widthPixels;
						int height = getContext().getResources().getDisplayMetrics().heightPixels;
						// change resolution width to minor side
						width = (width > height) ? height : width;
						final float scale = getContext().getResources().getDisplayMetrics().density;
						double objectRate = ((width / DefineValues.LAYOUT_BASE_SCALSE) * (width / DefineValues.LAYOUT_BASE_SCALSE)) / scale;
						// to limit the last value
						if (1.0 < objectRate) objectRate = 1.0;
						
						
						TextView tv = (TextView)v.findViewById(R.id.timer_item_time);
						// create date string
						String display = createDateString(new Date(time));
						tv.setText(display);
						// 30 px is scaled by the rate and then by 0.8 and truncated; a rate of 0.5
						// gives 12 px.
						int size = (int) (30.0f * objectRate * 0.8);
						tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
						// The row height is a fixed 60 px and is not scaled.
						tv.setHeight(60);
						
						tv = (TextView)v.findViewById(R.id.timer_item_action);
						tv.setText(resid);
						size = (int) (30.0f * objectRate * 0.8);
						tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
						tv.setHeight(60);
						
						// set margin
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						// The 1 px bottom margin leaves a gap between rows.
						lp.setMargins(0, 0, 0, 1);
						v.setLayoutParams(lp);
						
						// add view
						l.addView(v);
					}
				}
			}
			
			// store the remaining events back
			mManager.setSaveData(DefineValues.SAVEDATA_TIMER_INFO, newParams);
			mManager.save(getContext());
			
			ListView lv = (ListView)findViewById(R.id.timer_del_list);
			if (lv != null) {
				TimerDeleteListAdapter adp = (TimerDeleteListAdapter)lv.getAdapter();
				if (adp != null) {
					// Rereads the string that was just saved rather than using newParams.
					String save = mManager.getSaveData(getContext(), DefineValues.SAVEDATA_TIMER_INFO, "");
					// Without -1 trailing empty entries are dropped. An empty save leaves a single
					// "" entry, which fails parsing and adds nothing.
					String[] eventStrs = save.split("!");
					adp.clear();
					for (int i = 0; i < eventStrs.length; i++){
						try {
							String code = mManager.getTagString(eventStrs[i], "M:");
							long time = Long.parseLong(code);
							Date date = new Date(time);
							TimerDeleteItemInfo fii = new TimerDeleteItemInfo();
							fii.mAttr = eventStrs[i];
							fii.mDate = createDateString(date);
							adp.add(fii);
						}
						catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}

	// to create date string
	protected String createDateString(Date time) {
		// A null date gives an empty string.
		if (time == null) return "";
		String myFormatDate = "";
		java.text.DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(getContext());
		java.text.DateFormat timeformat = android.text.format.DateFormat.getTimeFormat(getContext());
		// Uses the device's locale and 12/24-hour date and time formats, joined by a space.
		myFormatDate = dateFormat.format(time) + " " + timeformat.format(time);
		return myFormatDate;
	}

	public int isAction(int id) {
		// refresh the timer event list
		if (id == DefineValues.ISACTION_TIMER) {
			// Rebuilding also drops events that are no longer current from storage.
			setItem();
			return DefineValues.ACTION_GO;
		}
		return super.isAction(id);
	}

	protected void resizeObject(int width, double rate, float density) {
		// based on the size of characters
		double objectRate = rate / density;
		// to limit the last value
		if (1.0 < objectRate) objectRate = 1.0;

		changeTextSize(R.id.tabview_timer, 16, objectRate);
		changeTextSize(R.id.textView3, 30, objectRate);
		changeTextSize(R.id.timer_event_title, 30, objectRate);
		changeTextSize(R.id.textView4, 30, objectRate);

		changeObjHeight(R.id.shake_action_title, 30, 2.0);
		changeObjHeight(R.id.textView3, 30, 2.0);
		changeObjHeight(R.id.textView4, 30, 2.0);
	}
}
