/*
 * Shows sixteen macro buttons labelled from saved macro data, and plays a macro when one is
 * pressed. A press flips the ViewFlipper to an action-list page filled with that macro's commands.
 * It then starts a NotifyThread whose runMethod sends the commands one second apart and ticks each
 * item off on the UI thread through mHandler; endMethod flips back afterwards. While a page above
 * index 0 is shown, menu, back, focus and options-menu calls go to that page. mActionCancel is
 * shared between the UI thread (cancel button, back key) and the worker loop, which clears it when
 * it exits.
 */
package com.zennolor.avc.diga.blurayremote2012.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.zennolor.avc.diga.blurayremote2012.R;
import com.zennolor.avc.diga.blurayremote2012.RootActivity;
import com.zennolor.avc.diga.blurayremote2012.util.DefineValues;
import com.zennolor.avc.diga.blurayremote2012.util.INotifyThread;
import com.zennolor.avc.diga.blurayremote2012.util.NotifyThread;
import com.zennolor.avc.diga.blurayremote2012.util.Utility;

public class MacroLayout extends RootLayout implements INotifyThread, IRootLayout, View.OnClickListener
{
	/**
	 * Id of the macro button last pressed; set in onClick and then used to choose which saved
	 * macro fills the action list.
	 */
	private int selectBtnId = 0;
	
	/**
	 * Worker that plays the current macro. It is null until a button is pressed, and start resets
	 * it to null; isEnableMenuItem and onBackPressed treat null as no macro running.
	 */
	private NotifyThread mEventThread = null;
	/**
	 * Bound to the looper of the thread that constructs this view, so runnables posted from the
	 * worker thread run on that thread.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Raised from the UI thread to stop playback; the worker loop checks it before each command
	 * and clears it in its finally block.
	 */
	private boolean mActionCancel = false;

	/**************************************************************************
	 * constructor
	 *************************************************************************/
	public MacroLayout(Context context)
	{
		super(context);
	}

	public MacroLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public MacroLayout(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	/**************************************************************************
	 * methods
	 *************************************************************************/
	public void start(RootActivity parent)
	{
		// Relabels the title views every time the layout starts. This includes the return from a
		// sub-page through moveToPrevPage, so edits made there show up on the buttons.
		super.start(parent);

		// Fallback label is this resource text plus the slot number, e.g. slot 3 shows the text
		// followed by " 3".
		String defName =
			this.getContext().getResources().getString(R.string.macro_default_btn_name);
		InitMacroButton(R.id.title_01, DefineValues.SAVEDATA_MACRO_INFO_01, defName + " 1");
		InitMacroButton(R.id.title_02, DefineValues.SAVEDATA_MACRO_INFO_02, defName + " 2");
		InitMacroButton(R.id.title_03, DefineValues.SAVEDATA_MACRO_INFO_03, defName + " 3");
		InitMacroButton(R.id.title_04, DefineValues.SAVEDATA_MACRO_INFO_04, defName + " 4");
		InitMacroButton(R.id.title_05, DefineValues.SAVEDATA_MACRO_INFO_05, defName + " 5");
		InitMacroButton(R.id.title_06, DefineValues.SAVEDATA_MACRO_INFO_06, defName + " 6");
		InitMacroButton(R.id.title_07, DefineValues.SAVEDATA_MACRO_INFO_07, defName + " 7");
		InitMacroButton(R.id.title_08, DefineValues.SAVEDATA_MACRO_INFO_08, defName + " 8");
		InitMacroButton(R.id.title_09, DefineValues.SAVEDATA_MACRO_INFO_09, defName + " 9");
		InitMacroButton(R.id.title_10, DefineValues.SAVEDATA_MACRO_INFO_10, defName + " 10");
		InitMacroButton(R.id.title_11, DefineValues.SAVEDATA_MACRO_INFO_11, defName + " 11");
		InitMacroButton(R.id.title_12, DefineValues.SAVEDATA_MACRO_INFO_12, defName + " 12");
		InitMacroButton(R.id.title_13, DefineValues.SAVEDATA_MACRO_INFO_13, defName + " 13");
		InitMacroButton(R.id.title_14, DefineValues.SAVEDATA_MACRO_INFO_14, defName + " 14");
		InitMacroButton(R.id.title_15, DefineValues.SAVEDATA_MACRO_INFO_15, defName + " 15");
		InitMacroButton(R.id.title_16, DefineValues.SAVEDATA_MACRO_INFO_16, defName + " 16");

		// Forgets any previous worker, so later checks see no macro running until a button is
		// pressed again.
		mEventThread = null;
	}

	/**
	 * Loads the macro stored under key and writes its title into the TextView with the given id.
	 * It falls back to defName when the saved title is null or empty, and skips a view that is not
	 * found.
	 */
	private void InitMacroButton(int id, Integer key, String defName)
	{
		String name = defName;
		
		WidgetUtility.MacroData macroData = new WidgetUtility.MacroData();
		WidgetUtility.loadMacroData(mManager, this.getContext(), key, macroData);
		if(macroData != null && macroData.mTitle != null && macroData.mTitle.length() != 0)
		{
			name = macroData.mTitle;
		}

		TextView tv = (TextView) findViewById(id);
		if(tv != null)
		{
			tv.setText(name);
		}
	}

	public void end()
	{
		super.end();

		// Stops a worker that is still tracked so that playback does not outlive the layout.
		if(mEventThread != null)
		{
			mEventThread.end();
		}
	}

	/**
	 * Handles a macro button press. For any of the sixteen buttons it opens the action list page,
	 * loads that macro's commands, hooks up the cancel button and starts playback on a new
	 * NotifyThread with proc id 0, returning true. Other ids start nothing and return false.
	 */
	public boolean onClick(ImageButtonWithAction sender)
	{
		boolean ret = false;

		selectBtnId = sender.getId();

		boolean change = false;

		switch(selectBtnId)
		{
		case R.id.button_01:
		case R.id.button_02:
		case R.id.button_03:
		case R.id.button_04:
		case R.id.button_05:
		case R.id.button_06:
		case R.id.button_07:
		case R.id.button_08:
		case R.id.button_09:
		case R.id.button_10:
		case R.id.button_11:
		case R.id.button_12:
		case R.id.button_13:
		case R.id.button_14:
		case R.id.button_15:
		case R.id.button_16:
			{
			    ViewFlipper vf = (ViewFlipper)findViewById(R.id.macro_flipper);
			    if(vf != null)
				{
				    moveToNextPage(vf, R.layout.macroremote_action_list, null);

				    TextView tv = (TextView)mParent.findViewById(R.id.main_tab_title);
				    if(tv != null)
				    {
				    	tv.setText(R.string.app_event);
				    }

					// Must come after moveToNextPage, because the ListView it fills exists only
					// once the new page is inflated into the flipper.
					InitMacroEventList(selectBtnId);
					
					// The cancel button also lives on the freshly inflated page, so its listener
					// has to be attached on every press.
					Button button = (Button)findViewById(R.id.macro_action_cancel);
					if(button != null)
					{
						button.setOnClickListener(this);
					}
				}
				change = true;
			}
			break;
		}

		if(change)
		{
			// Created only after the list is filled, because runMethod reads the commands back
			// from the ListView adapter.
			mEventThread = new NotifyThread(this, mParent, 0);
			mEventThread.start();
			ret = true;
		}

		return ret;
	}

	/**
	 * Cancel button on the action page only raises mActionCancel. The worker stops before its next
	 * command, and endMethod then returns to the button page.
	 */
	public void onClick(View v)
	{
		int id = v.getId();
		switch(id)
		{
		case R.id.macro_action_cancel:
			mActionCancel = true;
			break;
		}
	}

	/**
	 * Maps a button id to its save key and default label, loads that macro, and fills a new
	 * adapter on the action ListView with one node per stored command. An unknown id returns
	 * without touching the views.
	 */
	private void InitMacroEventList(int id)
	{
	    Integer key = 0;
	    String btnName = "";
	    String defalutBtn = this.getContext().getResources().getString(R.string.macro_default_btn_name);
	    
	    switch(id)
	    {
	    case R.id.button_01:
	    	key = DefineValues.SAVEDATA_MACRO_INFO_01;
	    	btnName = String.format(defalutBtn + " 1");
	    	break;
		case R.id.button_02:
			key = DefineValues.SAVEDATA_MACRO_INFO_02;
	    	btnName = String.format(defalutBtn + " 2");
	    	break;
		case R.id.button_03:
			key = DefineValues.SAVEDATA_MACRO_INFO_03;
	    	btnName = String.format(defalutBtn + " 3");
	    	break;
		case R.id.button_04:
			key = DefineValues.SAVEDATA_MACRO_INFO_04;
	    	btnName = String.format(defalutBtn + " 4");
	    	break;
		case R.id.button_05:
			key = DefineValues.SAVEDATA_MACRO_INFO_05;
	    	btnName = String.format(defalutBtn + " 5");
	    	break;
		case R.id.button_06:
			key = DefineValues.SAVEDATA_MACRO_INFO_06;
	    	btnName = String.format(defalutBtn + " 6");
	    	break;
		case R.id.button_07:
			key = DefineValues.SAVEDATA_MACRO_INFO_07;
	    	btnName = String.format(defalutBtn + " 7");
	    	break;
		case R.id.button_08:
			key = DefineValues.SAVEDATA_MACRO_INFO_08;
	    	btnName = String.format(defalutBtn + " 8");
	    	break;
		case R.id.button_09:
			key = DefineValues.SAVEDATA_MACRO_INFO_09;
	    	btnName = String.format(defalutBtn + " 9");
	    	break;
		case R.id.button_10:
			key = DefineValues.SAVEDATA_MACRO_INFO_10;
	    	btnName = String.format(defalutBtn + " 10");
	    	break;
		case R.id.button_11:
			key = DefineValues.SAVEDATA_MACRO_INFO_11;
	    	btnName = String.format(defalutBtn + " 11");
	    	break;
		case R.id.button_12:
			key = DefineValues.SAVEDATA_MACRO_INFO_12;
	    	btnName = String.format(defalutBtn + " 12");
	    	break;
		case R.id.button_13:
			key = DefineValues.SAVEDATA_MACRO_INFO_13;
	    	btnName = String.format(defalutBtn + " 13");
	    	break;
		case R.id.button_14:
			key = DefineValues.SAVEDATA_MACRO_INFO_14;
	    	btnName = String.format(defalutBtn + " 14");
	    	break;
		case R.id.button_15:
			key = DefineValues.SAVEDATA_MACRO_INFO_15;
	    	btnName = String.format(defalutBtn + " 15");
	    	break;
		case R.id.button_16:
			key = DefineValues.SAVEDATA_MACRO_INFO_16;
	    	btnName = String.format(defalutBtn + " 16");
	    	break;
		default:
			return;
		}
		
		// loadMacroData fills the passed object in place; the new instance holds the defaults if
		// nothing was saved.
		WidgetUtility.MacroData macroData = new WidgetUtility.MacroData();
		WidgetUtility.loadMacroData(mManager, this.getContext(), key, macroData);
	    
		MacroActionListAdapter adapter = null;
		TextView tv = (TextView)mParent.findViewById(R.id.main_tab_title);
		final ListView lv = (ListView)findViewById(R.id.macro_action_list);
		if(lv != null)
		{
			// A fresh adapter is set on each press, so items from a previously played macro do not
			// remain.
			adapter = new MacroActionListAdapter(this.getContext(), R.id.macroremote_action_list_item, this);
			if(adapter != null)
			{
				adapter.clear();
				lv.setAdapter(adapter);
			}
			
		}

		// The tab shows the saved title, or a default label such as the text plus " 5" when the
		// saved title is empty. A null title leaves the tab text set by onClick.
		if(tv != null && macroData.mTitle != null)
		{
			if(macroData.mTitle.length() == 0)
			{
				tv.setText(btnName);
			}
			else
			{
				tv.setText(macroData.mTitle);
			}
		}

		// Each command string becomes one list item in stored order, which is the order runMethod
		// later sends them.
		if(macroData.mCommands != null && macroData.mCommands.length > 0 && adapter != null)
		{
			for(int i=0; i < macroData.mCommands.length; i++)
			{
				MacroActionListItemNode fii = new MacroActionListItemNode();
				fii.mAttrbute = macroData.mCommands[i];
				adapter.add(fii);
			}
		}
	}

	/**
	 * When a sub-page is showing, the menu choice goes to it alone. Otherwise the edit item opens
	 * the macro list page with the settings title, and every item is also passed to the base
	 * class.
	 */
	public int onSelectMenuItem(int itemId)
	{
		int result = DefineValues.SELECTEDITEM_NOTHING;

		ViewFlipper vf = (ViewFlipper)findViewById(R.id.macro_flipper);
		if(vf != null)
		{
			int index = vf.getDisplayedChild();

			// Index 0 is the button page itself; any higher index is a page added by
			// moveToNextPage.
			if(index > 0)
			{
				RootLayout child = (RootLayout)vf.getChildAt(index);
				if(child != null)
				{
					return child.onSelectMenuItem(itemId);
				}
			}
		}

		if(itemId == R.id.main_menu_item_edit)
		{
		    ViewFlipper flipper = (ViewFlipper)findViewById(R.id.macro_flipper);
		    moveToNextPage(flipper, R.layout.macroremote_list_view, null);
		    
		    TextView tv = (TextView)mParent.findViewById(R.id.main_tab_title);
		    if(tv != null)
		    {
			    tv.setText(R.string.macro_settings_title);
		    }
			
			result = super.onSelectMenuItem(itemId);
		}
		else
		{
			result = super.onSelectMenuItem(itemId);
		}

		return result;
	}

	/**
	 * Hides every menu item while a worker exists and has not reported ending. Otherwise it defers
	 * to the shown sub-page, or enables the edit item and leaves the rest to the base class.
	 */
	public int isEnableMenuItem(int itemId)
	{
		int result = 0;

		if(mEventThread != null && !mEventThread.isEnding())
		{
			// a macro is running
			result = DefineValues.MENU_HIDE;
		}
		else
		{
			ViewFlipper vf = (ViewFlipper)findViewById(R.id.macro_flipper);
			if(vf != null)
			{
				int index = vf.getDisplayedChild();
				if(index > 0)
				{
					RootLayout child = (RootLayout)vf.getChildAt(index);
					if(child != null)
					{
						return child.isEnableMenuItem(itemId);
					}
				}
			}

			if(itemId == R.id.main_menu_item_edit)
			{
				result = DefineValues.MENU_ENABLE;
			}
			else
			{
				result = super.isEnableMenuItem(itemId);
			}
		}

		return result;
	}

	/**
	 * While playback runs, back only requests cancellation and returns BACKPRESSED_NOTHING,
	 * leaving endMethod to flip back. Otherwise it goes to the shown sub-page, or to the base
	 * class on the button page.
	 */
	public int onBackPressed(boolean moreSelected)
	{
		int ret = DefineValues.BACKPRESSED_NOTHING;

		if(mEventThread != null && mEventThread.isAlive())
		{
			mActionCancel = true;
		}
		else
		{
			ViewFlipper vf = (ViewFlipper)findViewById(R.id.macro_flipper);
			if(vf != null)
			{
				int index = vf.getDisplayedChild();
				if(index > 0)
				{
					RootLayout child = (RootLayout)vf.getChildAt(index);
					if (child != null)
					{
						return child.onBackPressed(moreSelected);
					}
				}
			}
			
			ret = super.onBackPressed(moreSelected);
		}

		return ret;
	}

	/**
	 * Forwards focus changes to the shown sub-page, and falls back to the base class only on the
	 * button page.
	 */
	public void onWindowFocusChanged(boolean hasWindowFocus)
	{
		ViewFlipper vf = (ViewFlipper) findViewById(R.id.macro_flipper);
		int index = vf.getDisplayedChild();
		if(index > 0)
		{
			RootLayout child = (RootLayout)vf.getChildAt(index);
			if(child != null)
			{
				child.onWindowFocusChanged(hasWindowFocus);
				return;
			}
		}

		super.onWindowFocusChanged(hasWindowFocus);
	}

	/**
	 * The options menu is prepared by the sub-page when one is showing, so its own items apply.
	 */
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		ViewFlipper vf = (ViewFlipper) findViewById(R.id.macro_flipper);
		int index = vf.getDisplayedChild();
		if(index > 0)
		{
			RootLayout child = (RootLayout)vf.getChildAt(index);
			if(child != null)
			{
				return child.onPrepareOptionsMenu(menu);
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	protected void setInitData(Object data)
	{
	}

	/**
	 * Replaces any sub-page with a freshly inflated layout and wires it to report back through
	 * setDelegate. It starts the page, then slides it in from the right. The inflated root must be
	 * a RootLayout for the cast to succeed.
	 */
	protected void moveToNextPage(ViewFlipper vf, int setResId, Object data)
	{
		if(vf != null)
		{
			// Keeps the flipper at no more than two children, so showNext lands on the page just
			// added.
			removeViewFlipperPage(vf);

			RootLayout vg = (RootLayout)ViewFlipper.inflate(getContext(), setResId, null);
			if(vg != null)
			{
				vf.addView(vg);
				vf.setInAnimation(AnimationUtils.loadAnimation(getContext(),
						R.anim.move_in_right));
				vf.setOutAnimation(AnimationUtils.loadAnimation(getContext(),
						R.anim.move_out_left));

				vg.setDelegate(this);
				vg.start(mParent);
				vf.showNext();
			}
		}
	}

	/**
	 * Removes every child after index 0. With only the base page present, count - 1 is 0 and
	 * nothing is removed.
	 */
	protected void removeViewFlipperPage(ViewFlipper vf)
	{
		if(vf != null)
		{
			int count = vf.getChildCount();
			vf.removeViews(1, count - 1);
		}
	}

	public boolean preMethod(NotifyThread sender, int procId)
	{
		return true;
	}

	/**
	 * Worker-thread body. It hides the main button area, waits one second, then handles each list
	 * item in turn. Each item's command string is resolved to a resource id with the "C:" prefix
	 * and sent. A UI update is posted that marks the item checked, followed by a one-second pause.
	 * With three commands and no cancel, playback takes about four seconds. All view changes go
	 * through mHandler because this runs off the UI thread.
	 */
	public boolean runMethod(NotifyThread sender, int procId)
	{
		boolean ret = false;

		mHandler.post(new Runnable()
		{
			public void run()
			{
				View buttonArea =
					mParent.findViewById(R.id.main_button_area);
				if(buttonArea != null)
				{
					buttonArea.setVisibility(View.GONE);
				}
			}
		});

		try
		{
			final ListView lv = (ListView)findViewById(R.id.macro_action_list);
			if(lv != null)
			{
				Thread.sleep(1000);
				final MacroActionListAdapter adapter = (MacroActionListAdapter)lv.getAdapter();
				int eventCount = adapter.getCount();
				// Cancellation is checked before each command, so a command already sent still
				// completes and stays checked.
				for(int i = 0; i < eventCount && !mActionCancel; i++)
				{
					// Copied to a final local so the posted runnable marks this iteration's item
					// rather than whatever index the loop has reached when it runs.
					final int targetIndex = i;
					MacroActionListItemNode info = (MacroActionListItemNode)adapter.getItem(targetIndex);
					int resId = mManager.getResourceId(this.getContext(), info.mAttrbute, "C:");
					Utility.sendCommand(mParent, resId, this);

					mHandler.post(new Runnable()
					{
						public void run()
						{
							MacroActionListItemNode info = (MacroActionListItemNode)adapter.getItem(targetIndex);
							info.mCheck = true;
							adapter.changeItem(targetIndex, info);
							adapter.notifyDataSetChanged();
							lv.invalidateViews();
						}
					});
					
					Thread.sleep(1000);
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			ret = false;
		}
		finally
		{
			try
			{
				if(ret)
				{
					Thread.sleep(1000);
				}
			}
			catch(InterruptedException ee)
			{
				ee.printStackTrace();
			}
			// Cleared here so the next playback starts uncancelled, whether the loop finished, was
			// cancelled or threw.
			mActionCancel = false;
		}

		return ret;
	}

	/**
	 * Posted to the UI thread: returns to the button page, restores the macro tab title and shows
	 * the main button area again, undoing runMethod's first step.
	 */
	public void endMethod(NotifyThread sender, int procId)
	{
		mHandler.post(new Runnable()
		{
			public void run()
			{
				final ViewFlipper vf = (ViewFlipper)findViewById(R.id.macro_flipper);

				MacroLayout.this.moveToPrevPage(vf);

				TextView tv = (TextView)mParent.findViewById(R.id.main_tab_title);
				if(tv != null)
				{
					tv.setText(R.string.tabview_macroremote);
				}

				View buttonArea = mParent.findViewById(R.id.main_button_area);
				if(buttonArea != null)
				{
					buttonArea.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	public void exceptionMethod(NotifyThread sender, int procId)
	{
	}

	public void processingOnMainThread(Object arg, int what)
	{
	}

	/**
	 * Scales the page to the screen. calc_Ratio is rate squared over density, capped at 1, and
	 * each button gets a square side of base * 0.8 / 4. For example, base 720 gives 144 px
	 * buttons, and rate 1.2 at density 2.0 gives 1.44 / 2 = 0.72.
	 */
	protected void resizeObject(int base, double rate, float density)
	{
		final int textSize = 30;
		
		double calc_Ratio = rate * rate / density;

		int defaultSize = (int)(base * 0.8 / 4);

		if(1 < calc_Ratio)
		{
			calc_Ratio = 1;
		}

		changeTextSize(R.id.title_01, 16, calc_Ratio);
		changeTextSize(R.id.title_02, 16, calc_Ratio);
		changeTextSize(R.id.title_03, 16, calc_Ratio);
		changeTextSize(R.id.title_04, 16, calc_Ratio);
		changeTextSize(R.id.title_05, 16, calc_Ratio);
		changeTextSize(R.id.title_06, 16, calc_Ratio);
		changeTextSize(R.id.title_07, 16, calc_Ratio);
		changeTextSize(R.id.title_08, 16, calc_Ratio);
		changeTextSize(R.id.title_09, 16, calc_Ratio);
		changeTextSize(R.id.title_10, 16, calc_Ratio);
		changeTextSize(R.id.title_11, 16, calc_Ratio);
		changeTextSize(R.id.title_12, 16, calc_Ratio);
		changeTextSize(R.id.title_13, 16, calc_Ratio);
		changeTextSize(R.id.title_14, 16, calc_Ratio);
		changeTextSize(R.id.title_15, 16, calc_Ratio);
		changeTextSize(R.id.title_16, 16, calc_Ratio);
		// The action list title takes size 30 instead of the 16 used for the button titles.
		changeTextSize(R.id.macro_action_list_title, textSize, calc_Ratio);

		resizeImageButton(R.id.button_01, defaultSize, defaultSize);
		resizeImageButton(R.id.button_02, defaultSize, defaultSize);
		resizeImageButton(R.id.button_03, defaultSize, defaultSize);
		resizeImageButton(R.id.button_04, defaultSize, defaultSize);
		resizeImageButton(R.id.button_05, defaultSize, defaultSize);
		resizeImageButton(R.id.button_06, defaultSize, defaultSize);
		resizeImageButton(R.id.button_07, defaultSize, defaultSize);
		resizeImageButton(R.id.button_08, defaultSize, defaultSize);
		resizeImageButton(R.id.button_09, defaultSize, defaultSize);
		resizeImageButton(R.id.button_10, defaultSize, defaultSize);
		resizeImageButton(R.id.button_11, defaultSize, defaultSize);
		resizeImageButton(R.id.button_12, defaultSize, defaultSize);
		resizeImageButton(R.id.button_13, defaultSize, defaultSize);
		resizeImageButton(R.id.button_14, defaultSize, defaultSize);
		resizeImageButton(R.id.button_15, defaultSize, defaultSize);
		resizeImageButton(R.id.button_16, defaultSize, defaultSize);
	}

	/**
	 * Slides back from the left and calls start again to refresh the button titles. It then shows
	 * the base page and only afterwards removes the sub-page that was just left.
	 */
	protected void moveToPrevPage(ViewFlipper vf)
	{
		if(vf != null)
		{
			vf.setInAnimation(AnimationUtils.loadAnimation(getContext(),
				R.anim.move_in_left));
			vf.setOutAnimation(AnimationUtils.loadAnimation(getContext(),
				R.anim.move_out_right));

			start(mParent);
			vf.showPrevious();

			removeViewFlipperPage(vf);
		}
	}

	/**
	 * Called by a sub-page when it finishes. Notices from TimerDelLayout or MacroListLayout are
	 * passed up to this layout's own delegate. In every case the flipper returns to the button
	 * page under the macro tab title, and 0 is returned.
	 */
	public int onEventNotification(RootLayout sender, Object arg1, Object arg2)
	{
		int ret = 0;

		if((sender.getClass() == TimerDelLayout.class) || (sender.getClass() == MacroListLayout.class))
		{
			if(mDelegate != null)
			{
				mDelegate.onEventNotification(this, null, null);
			}
		}

		ViewFlipper vf = (ViewFlipper)this.findViewById(R.id.macro_flipper);
		moveToPrevPage(vf);

		TextView tv = (TextView)mParent.findViewById(R.id.main_tab_title);
		if(tv != null)
		{
			tv.setText(R.string.tabview_macroremote);
		}

		return ret;
	}
}
