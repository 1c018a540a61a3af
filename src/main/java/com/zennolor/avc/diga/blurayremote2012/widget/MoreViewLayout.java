/*
 * Shows the function list for functions that are not already buttons on the top screen, for the
 * current orientation, and reports a tapped entry's attribute to the delegate as an event. The
 * edit menu item is enabled only while CentralManager slot 1 is empty. Selecting it puts the edit
 * attribute into that slot and asks for a reload. RootLayout's soft-back handling clears the slot
 * again.
 */
package com.zennolor.avc.diga.blurayremote2012.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zennolor.avc.diga.blurayremote2012.R;
import com.zennolor.avc.diga.blurayremote2012.RootActivity;
import com.zennolor.avc.diga.blurayremote2012.util.DefineValues;
import com.zennolor.avc.diga.blurayremote2012.util.Utility;

public class MoreViewLayout extends RootLayout implements AdapterView.OnItemClickListener {

	public MoreViewLayout(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public MoreViewLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public MoreViewLayout(Context context)
	{
		super(context);
	}
	
	@Override
	public boolean onClick(ImageButtonWithAction sender)
	{
		// The base class may send a command for the button, but this layout still reports the
		// click as unhandled.
		super.onClick(sender);
		
		return false;
	}

    @Override
    public void start(RootActivity parent)
    {
    	super.start(parent);
    	
		ListView lv = (ListView)findViewById(R.id.more_func_list);
		if (null != lv)
		{
			lv.setOnItemClickListener(this);
			
			MoreListAdapter adapter = new MoreListAdapter(getContext(), R.id.more_func_list);
			lv.setAdapter(adapter);
			
			// list only the functions that are not already on the top screen
			String[] attr = mManager.getAllFuncButtonAttr();
            // The orientation chooses which set of top-screen buttons is used for the exclusion
            // below.
            int resOriAll = Utility.getOrientation(mParent);
			String[] current = mManager.getCurrentTopButtonAttr(resOriAll);
            for (int a=0; a<attr.length; a++) {
            	boolean find = false;
            	for (int s=0; s<current.length; s++) {
            		// Matching uses equals, so each entry of attr must be non-null. A duplicate in
            		// attr that is not on the top screen is listed once per occurrence.
            		if (attr[a].equals(current[s])) {
            			find = true;
            			break;
            		}
            	}
            	if (!find) {
            		FuncItemInfo fii = new FuncItemInfo();
            		fii.mAttrbute = attr[a];
            		adapter.add(fii);
            	}
            }
			
			adapter.notifyDataSetChanged();
			lv.invalidateViews();
		}
    }

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long id)
	{
		// With no delegate a tap does nothing.
		if (null != mDelegate)
		{
			FuncItemInfo fii = (FuncItemInfo)adapter.getItemAtPosition(position);
			if (null != fii)
			{
				// The attribute string itself is the event passed to the delegate, with no extra
				// data.
				mDelegate.onEventNotification(this, fii.mAttrbute, null);
			}
		}
	}
	
	@Override
	public int isEnableMenuItem(int id) {
		// Only the edit item is handled here; it is enabled only while no object is held in slot
		// 1, and every other id falls back to the base class, which hides it.
		if (id == R.id.main_menu_item_edit
				&& mManager.getCurrentObject(1) == null) {
			return DefineValues.MENU_ENABLE;
		}
		return super.isEnableMenuItem(id);
	}
	
	@Override
	public int onSelectMenuItem(int id) {
		if (id == R.id.main_menu_item_edit) {
			mManager.setCurrentObject(1,
					mManager.getEditAttr());
			// Storing the edit attribute in slot 1 is what greys out the edit item next time and
			// what a soft back press in RootLayout undoes.
			return DefineValues.SELECTEDITEM_RELOAD;
		}
		return super.onSelectMenuItem(id);
	}
}
