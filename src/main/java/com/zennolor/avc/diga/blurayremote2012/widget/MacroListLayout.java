/*
 * Runs a three-page macro editor inside a ViewFlipper. Page 0 lists sixteen stored macros. Page 1
 * shows one macro's events, either read-only or editable. Page 2 picks an action to add or events
 * to delete. mPageNum follows the flipper and changes only in turnToNextPage and
 * turnToPreviousPage, which onClick, onBackPressed and the menu handlers rely on. mCurrentKey and
 * mBtnName carry the open macro's storage key and name from onNextPageEdit to saveEvent, and OK on
 * page 2 copies its result back into the page-1 lists.
 */
package com.zennolor.avc.diga.blurayremote2012.widget;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.zennolor.avc.diga.blurayremote2012.R;
import com.zennolor.avc.diga.blurayremote2012.RootActivity;
import com.zennolor.avc.diga.blurayremote2012.core.CentralManager;
import com.zennolor.avc.diga.blurayremote2012.util.DefineValues;

public class MacroListLayout extends RootLayout implements
		AdapterView.OnItemClickListener, View.OnClickListener, View.OnKeyListener, IRootLayout {

	/**
	 * Flipper page now shown: 0 is the macro list, 1 is one macro's events, 2 is the add or delete
	 * picker; onClick, onBackPressed and the menu handlers branch on it.
	 */
	private int mPageNum = 0;
	/**
	 * True only when page 1 was opened through onNextPageEdit; isEnableMenuItem offers add and
	 * delete just in that case.
	 */
	private boolean m2ndPageEdit = false;
	/**
	 * Set by set3rdPageListView and read by onClick to choose between addEvent and delEvent when
	 * page 2's OK is pressed.
	 */
	private boolean m3rdPageAdd = true; /* true = Add ; false = Del */
	/**
	 * Storage key of the macro open on page 1, copied from the tapped node and used by saveEvent
	 * as the slot to write.
	 */
	private Integer mCurrentKey = 0;
	private String mBtnName = "";
	private CentralManager mManager = CentralManager.getInstance();

	/**
	 * Storage keys of the sixteen macro slots in display order; set1stPageMacros indexes it from 0
	 * to 15, so its length must match that loop's bound.
	 */
	private Integer mKeys[] = {
		DefineValues.SAVEDATA_MACRO_INFO_01, DefineValues.SAVEDATA_MACRO_INFO_02, DefineValues.SAVEDATA_MACRO_INFO_03, DefineValues.SAVEDATA_MACRO_INFO_04,
		DefineValues.SAVEDATA_MACRO_INFO_05, DefineValues.SAVEDATA_MACRO_INFO_06, DefineValues.SAVEDATA_MACRO_INFO_07, DefineValues.SAVEDATA_MACRO_INFO_08,
		DefineValues.SAVEDATA_MACRO_INFO_09, DefineValues.SAVEDATA_MACRO_INFO_10, DefineValues.SAVEDATA_MACRO_INFO_11, DefineValues.SAVEDATA_MACRO_INFO_12,
		DefineValues.SAVEDATA_MACRO_INFO_13, DefineValues.SAVEDATA_MACRO_INFO_14, DefineValues.SAVEDATA_MACRO_INFO_15, DefineValues.SAVEDATA_MACRO_INFO_16, };

	public MacroListLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MacroListLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MacroListLayout(Context context) {
		super(context);
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.zennolor.avc.diga.blurayremote2012.widget.IRootLayout#start(com.
	 * panasonic.avc.diga.blurayremote2012.RootActivity)
	 */
	@Override
	public void start(RootActivity parent) {

		super.start(parent);

		ListView lv;

		// The macro list is filled only if it exists in the inflated layout; set1stPageMacros
		// needs the adapter set just before it.
		lv = (ListView) findViewById(R.id.macroremote_list);
		if (lv != null) {
			lv.setOnItemClickListener(this);
			MacroListAdapter adapter = new MacroListAdapter(getContext(),
					R.id.macroremote_list_item, this);

			lv.setAdapter(adapter);

			set1stPageMacros();
		}

		// Both page-1 lists get an EventListAdapter here, and later code reads them back through
		// ActionListAdapter casts.
		ListView eventViewList = (ListView) findViewById(R.id.macroremote_event_view_list);
		EventListAdapter adapter = new EventListAdapter(getContext(),
				R.id.macroremote_event_view_list, this, false);
		eventViewList.setAdapter(adapter);

		ListView eventEditList = (ListView) findViewById(R.id.macroremote_event_edit_list);
		EventListAdapter editAdapter = new EventListAdapter(getContext(),
				R.id.macroremote_event_edit_list, this, false);
		eventEditList.setAdapter(editAdapter);

		Button doneButton = (Button) findViewById(R.id.macrolist_done);
		if (doneButton != null) {
			doneButton.setOnClickListener(this);
		}

		Button eventOkButton = (Button) findViewById(R.id.macro_event_ok);
		if (eventOkButton != null) {
			eventOkButton.setOnClickListener(this);
		}

		Button eventOk2Button = (Button) findViewById(R.id.macro_event_ok2);
		if (eventOk2Button != null) {
			eventOk2Button.setOnClickListener(this);
		}

		Button eventCancelButton = (Button) findViewById(R.id.macro_event_cancel);
		if (eventCancelButton != null) {
			eventCancelButton.setOnClickListener(this);
		}

		Button okButton = (Button) findViewById(R.id.macro_ok);
		if (okButton != null) {
			okButton.setOnClickListener(this);
		}

		Button cancelButton = (Button) findViewById(R.id.macro_cancel);
		if (cancelButton != null) {
			cancelButton.setOnClickListener(this);
		}

		return;
	}

	@Override
	public void end() {

		super.end();

		return;
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * android.view.View.OnKeyListener#onKey(android
	 * .view.View, int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {

		// Only Enter is consumed, committing the typed name and hiding the keyboard; other keys
		// return false so the EditText handles them normally.
		boolean result = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_ENTER:
			// The name is copied into mBtnName here, when the edit page opens and on OK. saveEvent
			// uses mBtnName.
			EditText et = (EditText) findViewById(R.id.macro_name_editText);
			if (et != null) {
				mBtnName = et.getText().toString();

				InputMethodManager iManager = (InputMethodManager) mParent
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (iManager != null) {
					iManager.hideSoftInputFromWindow(et.getWindowToken(), 0);
				}
			}
			result = true;

			break;

		default:
			break;
		}

		return result;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// The page-2 selection is stored as the resource id of the action's text, looked up with
		// the "T:" prefix, and addEvent reads it back through getSelectedString.
		ListView lv = (ListView) findViewById(R.id.macro_event_list);
		if (lv != null) {

			ActionListAdapter listAdapter = (ActionListAdapter) lv
					.getAdapter();

			ActionItemInfo info = listAdapter.getItem(position);
			int resId = mManager.getResourceId(getContext(), info.mAttrbute,
					"T:");
			listAdapter.setSelect(resId);

			listAdapter.notifyDataSetChanged();
			lv.invalidateViews();
		}

		return;
	}

	/*
	 * (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {

		int resId = v.getId();

		// The keyboard is hidden on every click before dispatch, so no button leaves it open
		// across a page turn.
		InputMethodManager iManager = (InputMethodManager) mParent
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		EditText et = (EditText) findViewById(R.id.macro_name_editText);
		if (iManager != null) {
			iManager.hideSoftInputFromWindow(et.getWindowToken(), 0);
		}
		switch (resId) {
		case R.id.macrolist_done:
			mDelegate.onEventNotification(this, null, null);
			break;

		// There is no break after addEvent or delEvent: control falls into the cancel branch,
		// which updates the edit list's visibility and returns to page 1.
		case R.id.macro_event_ok: /* Add/Delete command to ListView */
			if (mPageNum == 2) {
				if (m3rdPageAdd) {
					addEvent();
				} else {
					delEvent();
				}
			}
		case R.id.macro_event_cancel:
			if (mPageNum == 2) {
				// Recomputed because the list hides itself when empty; for example, deleting its
				// last event makes it GONE.
				setListViewVisibility(R.id.macroremote_event_edit_list);
				turnToPreviousPage();
			}

			break;

		// Leaving read-only view empties both page-1 lists first, so the next macro opened starts
		// with no leftover events.
		case R.id.macro_event_ok2:
			if (mPageNum == 1) {
				clearListView();
				turnToPreviousPage();
			}
			break;

		// The name is read straight from the field, so text typed without Enter is kept. After
		// saving and reloading page 0, control falls into the cancel branch to clear the lists and
		// go back.
		case R.id.macro_ok: /* Save & reflect data to button */
			if (mPageNum == 1) {
				mBtnName = et.getText().toString();
				saveEvent();
				set1stPageMacros();
			}
		case R.id.macro_cancel:
			if (mPageNum == 1) {
				clearListView();
				turnToPreviousPage();
			}
			break;

		default:
			break;
		}

		return;
	}

	@Override
	public int onBackPressed(boolean moreSelected) {

		// Page 0 closes this layout through the delegate, the same call as the Done button. Page 1
		// clears its lists and falls into default to go back. Page 2 only goes back, keeping page
		// 1's lists intact.
		switch (mPageNum) {
		case 0:
			mDelegate.onEventNotification(this, null, null);
			break;

		case 1: /* on 2nd page */
			clearListView();

		default:
			turnToPreviousPage();
			break;
		}

		return DefineValues.BACKPRESSED_NOTHING;
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.zennolor.avc.diga.blurayremote2012.widget.IRootLayout#onEventNotification
	 * (com.zennolor.avc.diga.blurayremote2012.widget.RootLayout,
	 * java.lang.Object, java.lang.Object)
	 */
	@Override
	public int onEventNotification(final RootLayout sender,
			final Object param, final Object extra) {

		int result = 0;

		return result;
	}

	@Override
	public int isEnableMenuItem(int id) {

		int result = 0;

		// Add and delete are answered here only on the edit page; every other case goes to the
		// superclass.
		if (mPageNum == 1 && m2ndPageEdit) {
			if (id == R.id.main_menu_item_add) {
				ListView lv = (ListView) findViewById(R.id.macroremote_event_edit_list);
				if (lv != null) {
					Adapter adapter = lv.getAdapter();
					if (adapter != null) {
						// Add stays enabled while the edit list holds fewer than
						// RESIST_MAXNUM_MACROEVENT events; an empty list enables add but not
						// delete.
						if (adapter.getCount() < DefineValues.RESIST_MAXNUM_MACROEVENT) {
							result = DefineValues.MENU_ENABLE;

							InputMethodManager iManager = (InputMethodManager) mParent
									.getSystemService(Context.INPUT_METHOD_SERVICE);
							EditText et = (EditText) findViewById(R.id.macro_name_editText);
							if (iManager != null) {
								iManager.hideSoftInputFromWindow(
										et.getWindowToken(), 0);
							}

							return DefineValues.MENU_ENABLE;
						}
					}
				}
				return DefineValues.MENU_DISABLE;
			} else if (id == R.id.main_menu_item_del) {
				ListView lv = (ListView) findViewById(R.id.macroremote_event_edit_list);
				if (lv != null) {
					Adapter adapter = lv.getAdapter();
					if (adapter != null) {
						// Delete needs at least one event; enabling it also hides the keyboard, as
						// enabling add does.
						if (adapter.getCount() > 0) {
							result = DefineValues.MENU_ENABLE;
							InputMethodManager iManager = (InputMethodManager) mParent
									.getSystemService(Context.INPUT_METHOD_SERVICE);
							EditText et = (EditText) findViewById(R.id.macro_name_editText);
							if (iManager != null) {
								iManager.hideSoftInputFromWindow(
										et.getWindowToken(), 0);
							}
							return DefineValues.MENU_ENABLE;
						}
					}
				}
				return DefineValues.MENU_DISABLE;
			}

		}

		result = super.isEnableMenuItem(id);

		return result;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public int onSelectMenuItem(int id) {

		int result = DefineValues.SELECTEDITEM_NOTHING;

		// On page 1, add or delete fills page 2 and flips to it; the superclass still runs for
		// every id, and its value is the result.
		if (mPageNum == 1) {
			if (id == R.id.main_menu_item_add) {
				set3rdPageListView(true);
				// The title is set after the page turn, since changeTitleText has none for the new
				// page.
				turnToNextPage();
				TextView tv = (TextView) mParent
						.findViewById(R.id.main_tab_title);
				if (tv != null) {
					tv.setText(R.string.app_action);
				}
			} else if (id == R.id.main_menu_item_del) {
				set3rdPageListView(false);
				turnToNextPage();
				TextView tv = (TextView) mParent
						.findViewById(R.id.main_tab_title);
				if (tv != null) {
					tv.setText(R.string.app_delete);
				}
			}
		}

		result = super.onSelectMenuItem(id);

		return result;
	}

	/**
	 * Shows the read-only form of page 1 for the tapped macro. set2ndPageEvents appends, so this
	 * relies on clearListView having emptied the list when page 1 was last left.
	 */
	public void onNextPageView(MacroButtonListItemNode tag) {

		View itemLayout = findViewById(R.id.relativeLayout_item);
		View editLayout = findViewById(R.id.relativeLayout_edit);
		if (itemLayout != null && editLayout != null) {
			itemLayout.setVisibility(VISIBLE);
			editLayout.setVisibility(GONE);
		}

		TextView tv = (TextView) findViewById(R.id.macro_name_text);
		if (tv != null) {
			tv.setText(tag.mName);
		}

		mCurrentKey = tag.mKey;

		set2ndPageEvents(R.id.macroremote_event_view_list, tag.mEvents);

		setListViewVisibility(R.id.macroremote_event_view_list);

		m2ndPageEdit = false;

		turnToNextPage();

		return;
	}

	/**
	 * Shows the editable form of page 1, loading the name into the field and the events into the
	 * edit list, then sets m2ndPageEdit so the add and delete menu items can apply.
	 */
	public void onNextPageEdit(MacroButtonListItemNode tag) {

		View itemLayout = findViewById(R.id.relativeLayout_item);
		View editLayout = findViewById(R.id.relativeLayout_edit);
		if (itemLayout != null && editLayout != null) {
			itemLayout.setVisibility(GONE);
			editLayout.setVisibility(VISIBLE);
		}

		// Names are capped at 10 characters; the filter is installed before setText, so a longer
		// stored name is cut too.
		InputFilter[] filters = new InputFilter[1];
		filters[0] = new InputFilter.LengthFilter(10);

		EditText et = (EditText) findViewById(R.id.macro_name_editText);
		if (et != null) {
			et.setFilters(filters);
			et.setText(tag.mName);
			mBtnName = tag.mName;
			// With this as key listener, Enter in the field runs onKey and commits the name.
			et.setOnKeyListener(this);
		}

		mCurrentKey = tag.mKey;

		set2ndPageEvents(R.id.macroremote_event_edit_list, tag.mEvents);

		setListViewVisibility(R.id.macroremote_event_edit_list);

		m2ndPageEdit = true;

		turnToNextPage();

		// getMeasuredHeight gives the bottom bar's size from its last measure; for example, a
		// 60-pixel bar gives a 70-pixel bottom margin.
		ListView lv = (ListView) findViewById(R.id.macroremote_event_edit_list);
		if (lv != null) {
			ViewGroup vg = (ViewGroup) findViewById(R.id.macro_add_bottom);
			if (vg != null) {
				ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) lv
						.getLayoutParams();
				lp.bottomMargin = vg.getMeasuredHeight() + 10; /* Keep the list above the bottom bar */
				lv.setLayoutParams(lp);
			}
		}
	}

	public int getCurrentPage() {
		return mPageNum;
	}

	/**
	 * Builds one page-0 row: the default name is replaced only by a non-empty stored title, so
	 * slot 3 with no title keeps the default name followed by " 3". Events are taken as loaded;
	 * set2ndPageEvents filters them later.
	 */
	private void InitMacroButton(MacroListAdapter adapter, Integer key,
			String def) {

		MacroButtonListItemNode item = new MacroButtonListItemNode();
		item.mName = def;
		item.mKey = key;

		/* Retrieve title & commands */
		WidgetUtility.MacroData data = new WidgetUtility.MacroData();
		WidgetUtility.loadMacroData(mManager, getContext(), key, data);
		if (data.mTitle != null && data.mTitle.length() > 0) {
			item.mName = data.mTitle;
		}
		item.mEvents = data.mCommands;

		adapter.add(item);

		return;
	}

	/**
	 * mPageNum moves only when the flipper is found, so the counter and the shown child advance
	 * together, and the title follows the new page.
	 */
	protected void turnToNextPage() {

		ViewFlipper vf = (ViewFlipper) findViewById(R.id.macroremote_flipper);
		if (vf != null) {
			vf.setInAnimation(AnimationUtils.loadAnimation(getContext(),
					R.anim.move_in_right));

			vf.setOutAnimation(AnimationUtils.loadAnimation(getContext(),
					R.anim.move_out_left));

			vf.showNext();

			mPageNum++;

			changeTitleText(mPageNum);
		}
	}

	protected void turnToPreviousPage() {

		ViewFlipper vf = (ViewFlipper) findViewById(R.id.macroremote_flipper);
		if (vf != null) {
			vf.setInAnimation(AnimationUtils.loadAnimation(getContext(),
					R.anim.move_in_left));

			vf.setOutAnimation(AnimationUtils.loadAnimation(getContext(),
					R.anim.move_out_right));

			vf.showPrevious();

			mPageNum--;

			changeTitleText(mPageNum);
		}
	}

	/**
	 * Appends page 2's selected action to both page-1 lists, sharing one ActionItemInfo object
	 * between them.
	 */
	protected void addEvent() {

		ListView lv2ndView = (ListView) findViewById(R.id.macroremote_event_view_list);
		ListView lv2ndEdit = (ListView) findViewById(R.id.macroremote_event_edit_list);
		ListView lv3rd = (ListView) findViewById(R.id.macro_event_list);
		if (lv2ndView != null && lv2ndEdit != null && lv3rd != null) {

			ActionListAdapter listAdapter = (ActionListAdapter) lv3rd
					.getAdapter();

			String selectedString = listAdapter.getSelectedString();

			ActionItemInfo item = new ActionItemInfo();
			item.mAttrbute = selectedString;

			/* Add event to list view */
			EventListAdapter adapter = (EventListAdapter) lv2ndEdit.getAdapter();
			adapter.add(item);
			adapter.notifyDataSetChanged();
			lv2ndEdit.invalidateViews();

			EventListAdapter adapter1 = (EventListAdapter) lv2ndView.getAdapter();
			adapter1.add(item);
			adapter1.notifyDataSetChanged();
			lv2ndView.invalidateViews();
		}

		return;
	}

	protected void delEvent() {

		ListView lv2ndView = (ListView) findViewById(R.id.macroremote_event_view_list);
		ListView lv2ndEdit = (ListView) findViewById(R.id.macroremote_event_edit_list);
		ListView lv3rd = (ListView) findViewById(R.id.macro_event_list);
		if (lv2ndView != null && lv2ndEdit != null && lv3rd != null) {
			EventDeleteListAdapter listAdapter = (EventDeleteListAdapter) lv3rd
					.getAdapter();

			// Walks from the end so that removing an edit-list row does not shift rows yet to be
			// checked; row i here mirrors row i of the edit list because set3rdPageListView copied
			// them in order. With rows 1 and 3 checked, 3 is removed first, then 1.
			for (int count = listAdapter.getCount() - 1; count >= 0; count--) {
				EventItemInfo info = listAdapter.getItem(count);
				if (info.mChecked) {
					/* Delete event from lv2ndEdit */
					EventListAdapter adapter = (EventListAdapter) lv2ndEdit.getAdapter();
					ActionItemInfo lv2Info = adapter.getItem(count);
					adapter.remove(lv2Info);
					adapter.notifyDataSetChanged();
				}
			}
			lv2ndEdit.invalidateViews();
		}

		return;
	}

	/**
	 * A list with no rows is set to GONE, and one with rows to VISIBLE.
	 */
	protected void setListViewVisibility(int resId) {

		ListView lv = (ListView) findViewById(resId);
		if (lv != null) {
			if (lv.getCount() == 0) {
				lv.setVisibility(GONE);
			} else {
				lv.setVisibility(VISIBLE);
			}
		}

		return;
	}

	protected void clearListView() {

		clearListView(R.id.macroremote_event_view_list);
		clearListView(R.id.macroremote_event_edit_list);

		return;
	}

	/**
	 * Used on the two page-1 lists, whose adapters are read as ActionListAdapter.
	 */
	protected void clearListView(int resId) {

		ListView lv = (ListView) findViewById(resId);
		if (lv != null) {
			ActionListAdapter listAdapter = (ActionListAdapter) lv
					.getAdapter();
			listAdapter.clear();

			listAdapter.notifyDataSetChanged();
			lv.invalidateViews();
		}

		return;
	}

	/**
	 * Serialises the edit list into action strings in display order and writes them with mBtnName
	 * under mCurrentKey.
	 */
	protected void saveEvent() {

		String name = mBtnName;
		ListView lv2ndEdit = (ListView) findViewById(R.id.macroremote_event_edit_list);
		if (lv2ndEdit != null) {

			ActionListAdapter adapter = (ActionListAdapter) lv2ndEdit.getAdapter();
			int eventCount = adapter.getCount();

			String[] macroEvent = new String[eventCount];
			for (int index = 0; index < eventCount; index++) {
				ActionItemInfo info = adapter.getItem(index);
				macroEvent[index] = info.mAttrbute;
			}

			if (name.length() == 0) {
				name = "";
			}

			/* Call subroutine to save data */
			WidgetUtility.saveMacroData(mManager, getContext(), mCurrentKey, name, macroEvent);
		}

		return;
	}

	protected void set1stPageMacros() {

		ListView lv = (ListView) findViewById(R.id.macroremote_list);
		if (lv != null) {
			MacroListAdapter adapter = (MacroListAdapter) lv.getAdapter();
			// Clearing first keeps a reload after saving from doubling the rows.
			adapter.clear();

			String defName = getContext().getResources().getString(
					R.string.macro_default_btn_name);
			// count + 1 numbers the default names from 1 to 16.
			for (int count = 0; count < 16; count++) {
				InitMacroButton(adapter, mKeys[count], defName + " "
						+ String.valueOf(count + 1));
			}
			adapter.notifyDataSetChanged();
			lv.invalidateViews();
		}
	}

	/**
	 * Appends rather than replaces, and a null array adds nothing. Empty strings and events
	 * containing the action_trailer text are skipped, so five events with one blank and one
	 * trailer entry give three rows.
	 */
	protected void set2ndPageEvents(int resId, String events[]) {

		if (events != null) {
			String trailer = getContext().getResources().getString(
					R.string.action_trailer);

			ListView lv = (ListView) findViewById(resId);
			if (lv != null) {

				ActionListAdapter adapter = (ActionListAdapter) lv.getAdapter();
				if (adapter != null) {
					for (int index = 0; index < events.length; index++) {

						ActionItemInfo info = new ActionItemInfo();

						if (events[index] != null && events[index].length() > 0) {
							if (!events[index].contains(trailer)) {
								info.mAttrbute = events[index];
								adapter.add(info);
							}
						}

					}
					adapter.notifyDataSetChanged();
					lv.invalidateViews();
				}
			}
		}

		return;
	}

	/**
	 * Add mode fills a new ActionListAdapter with every action from the "actions" array whose
	 * display text lacks the trailer. Delete mode copies each edit-list row into an
	 * EventDeleteListAdapter in the same order, which delEvent depends on.
	 */
	protected void set3rdPageListView(boolean isAdd) {

		m3rdPageAdd = isAdd;

		ListView lv = (ListView) findViewById(R.id.macro_event_list);
		if (lv != null) {
			lv.setOnItemClickListener(this);

			if (isAdd) {
				ActionListAdapter adapter = new ActionListAdapter(getContext(),
						R.id.macro_event_list);
				lv.setAdapter(adapter);

				String trailer = getContext().getResources().getString(
						R.string.action_trailer);
				String firstItem = null;
				String[] items;

				int resId = mManager.convertToLocationId(getContext(),
						"actions", "A:");
				items = getContext().getResources().getStringArray(resId);

				for (int index = 0; index < items.length; index++) {

					resId = mManager.getResourceId(getContext(), items[index],
							"T:");
					String resString = getContext().getResources().getString(
							resId);

					if (resString == null || !resString.contains(trailer)) {
						ActionItemInfo item = new ActionItemInfo();
						item.mAttrbute = items[index];
						adapter.add(item);
						if (firstItem == null) {
							firstItem = item.mAttrbute;
						}
					}
				}

				/* Select the first row */
				resId = mManager.getResourceId(getContext(), firstItem, "T:");

				adapter.setSelect(resId);

				adapter.notifyDataSetChanged();
				lv.invalidateViews();
			} else {
				EventDeleteListAdapter adapter = new EventDeleteListAdapter(getContext(),
						R.id.macro_event_list, this, true);
				lv.setAdapter(adapter);

				ListView lv2nd = (ListView) findViewById(R.id.macroremote_event_edit_list);
				if (lv2nd != null) {
					ActionListAdapter adapter2nd = (ActionListAdapter) lv2nd
							.getAdapter();

					if (adapter2nd != null) {
						for (int index = 0; index < adapter2nd.getCount(); index++) {
							EventItemInfo info = new EventItemInfo();
							ActionItemInfo adap2Info = adapter2nd.getItem(index);
							info.mAttrbute = adap2Info.mAttrbute;
							adapter.add(info);
						}
					}
				}

				adapter.notifyDataSetChanged();
				lv.invalidateViews();
			}
		}

		return;
	}

	@Override
	protected void resizeObject(int basis_h, double ratio, float density) {
		/* Change fonts in App */
		double final_ratio = ratio / density;
		int baseSize = 30;

		// The text scale is capped at 1.0, so text never grows past the base size of 30. For
		// example, ratio 1.5 and density 1.0 give 1.0, while ratio 0.9 and density 1.2 give 0.75.
		if (1.0 < final_ratio) {
			final_ratio = 1.0;
		}

		changeTextSize(R.id.macro_list_title, baseSize, final_ratio);

		changeTextSize(R.id.macro_name_title, baseSize, final_ratio);
		changeTextSize(R.id.macro_name_text_label, baseSize, final_ratio);
		changeTextSize(R.id.macro_name_text, baseSize, final_ratio);

		changeTextSize(R.id.app_event, baseSize, final_ratio);
		changeTextSize(R.id.macro_name_title2, baseSize, final_ratio);
		changeTextSize(R.id.macro_event_title2, baseSize, final_ratio);
		changeTextSize(R.id.macro_name_editText, baseSize, final_ratio);
		changeTextSize(R.id.macro_name_text_label2, baseSize, final_ratio);

		/* size in 2nd layout */
		changeObjHeight(R.id.macro_name_editText, baseSize, 2.0);
		changeObjHeight(R.id.macro_name_text, baseSize, 2.0);
		changeObjHeight(R.id.macro_name_text_label, baseSize, 2.0);
		changeObjHeight(R.id.macro_name_text_label2, baseSize, 2.0);

		return;
	}

	protected void changeTitleText(int page) {

		// Pages 0 and 1 each set their own title string in the switch below.
		int resId = R.id.macroremote_event_view_list;

		switch (page) {
		case 0:
			resId = R.string.macro_settings_title;
			break;

		case 1:
			resId = R.string.macro_event_title;
			break;

		default:
			// Page 2 has no title of its own: onSelectMenuItem sets it.
			return;
		}

		TextView tv = (TextView) mParent.findViewById(R.id.main_tab_title);
		if (tv != null) {
			tv.setText(resId);
		}

		return;
	}

}
