/*
 * Adapter for the macro list page. Each row shows a macro's name and the number of events it
 * holds, with text sized to the screen, plus a button and an image that open a next page for that
 * macro. Clicks are routed back to the owning MacroListLayout and act only while it shows its
 * first page.
 */
package com.zennolor.avc.diga.blurayremote2012.widget;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.zennolor.avc.diga.blurayremote2012.R;
import com.zennolor.avc.diga.blurayremote2012.util.DefineValues;

class MacroListAdapter extends ArrayAdapter<MacroButtonListItemNode>
	implements View.OnClickListener
{
	/**
	 * Owning list layout that receives clicks; while it is null, clicks do nothing.
	 */
	protected MacroListLayout	mParent = null;
	
	/**************************************************************************
	 * constructor
	 *************************************************************************/
	public MacroListAdapter(Context context, int textViewResourceId, MacroListLayout parent)
	{
		super(context, textViewResourceId);
		mParent = parent;
	}
	
	/**************************************************************************
	 * methods
	 *************************************************************************/
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Reuses the recycled row when one is given, so inflation happens only for new rows.
		if(convertView == null)
		{
			convertView = View.inflate(getContext(), R.layout.macroremote_list_item, null);
		}

		int wndWidth = getContext().getResources().getDisplayMetrics().widthPixels;
		int wndHeight = getContext().getResources().getDisplayMetrics().heightPixels;

		// base is the shorter screen side, so the scale stays the same in either orientation.
		int base = wndWidth;

		if(wndWidth > wndHeight)
		{
			base = wndHeight;
		}

		float density = getContext().getResources().getDisplayMetrics().density;
		double ratio = base / DefineValues.LAYOUT_BASE_SCALSE;
		// Squared over density and capped at 1. For example, a ratio of 1 at density 2 gives 0.5,
		// so 30 px text becomes 15 px.
		double calc_Ratio =  ratio * ratio / density;

		if(1 < calc_Ratio)
		{
			calc_Ratio = 1;
		}

		MacroButtonListItemNode info = getItem(position);
		if(info != null)
		{
			TextView tv = (TextView)convertView.findViewById(R.id.textViewMacroName);
			CharSequence text = info.mName;
			tv.setText(text);

			TextView textView = (TextView)convertView.findViewById(R.id.macroremote_action_num);
			// A null event array is shown as zero events.
			if(info.mEvents != null)
			{
				textView.setText(String.valueOf(info.mEvents.length));
			}
			else
			{
				textView.setText(String.valueOf(0));
			}

			TextView tvTemp;
			int size = 60;
			int ts = 0;

			tvTemp = (TextView)convertView.findViewById(R.id.textViewMacroName);
			if(tvTemp != null)
			{
				ts = (int)(30 * calc_Ratio);
				tvTemp.setTextSize(TypedValue.COMPLEX_UNIT_PX, ts);
				tvTemp.getLayoutParams().height = size;
				tvTemp.requestLayout();
			}

			tvTemp = (TextView)convertView.findViewById(R.id.macroremote_action_num);
			if(tvTemp != null)
			{
				ts = (int)(30 * calc_Ratio);
				tvTemp.setTextSize(TypedValue.COMPLEX_UNIT_PX, ts);
				tvTemp.getLayoutParams().height = size;
				tvTemp.requestLayout();
			}

			ts = (int)(30 * calc_Ratio);

			Button button = (Button)convertView.findViewById(R.id.macroremote_action_button);
			button.setOnClickListener(this);
			button.getLayoutParams().height = size;
			// The node is stored as the tag so onClick knows which macro the row belongs to.
			button.setTag(info);

			ImageButtonWithAction image = (ImageButtonWithAction)convertView.findViewById(R.id.macroremote_action_image);
			image.setOnClickListener(this);
			image.getLayoutParams().height = size;
			image.setTag(info);

			
		}
		return convertView;
	}

	/**
	 * Opens the view page for the button and the edit page for the image, but only while the
	 * parent is on page 0. The tab title is set to the event title on every click, even when no
	 * page opens.
	 */
	public void onClick(View v)
	{
		if(mParent != null)
		{
			MacroButtonListItemNode tag = (MacroButtonListItemNode)v.getTag();

			if((v.getId() == R.id.macroremote_action_button) && (mParent.getCurrentPage() == 0))
			{
				mParent.onNextPageView(tag);
			}
			else if((v.getId() == R.id.macroremote_action_image) && (mParent.getCurrentPage() == 0))
			{
				mParent.onNextPageEdit(tag);
			}

			TextView tv = (TextView)mParent.findViewById(R.id.main_tab_title);
			if(tv != null)
			{
				tv.setText(R.string.app_event);
			}
		}
		
	}
}
