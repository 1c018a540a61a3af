/*
 * Builds each row of the function list, turning a FuncItemInfo's attribute string into an icon and
 * a title through CentralManager lookups with the "I:" and "T:" prefixes. Every row is then sized
 * from the screen's short side and density, so rows shrink on small screens but never grow past
 * their base sizes.
 */
package com.zennolor.avc.diga.blurayremote2012.widget;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennolor.avc.diga.blurayremote2012.R;
import com.zennolor.avc.diga.blurayremote2012.core.CentralManager;
import com.zennolor.avc.diga.blurayremote2012.util.DefineValues;

class MoreListAdapter extends ArrayAdapter<FuncItemInfo>
{
    /**
     * Shared CentralManager instance used only to turn attribute strings into resource ids.
     */
    private CentralManager mManager;
	
	public MoreListAdapter(Context context, int textViewResourceId)
	{
		super(context, textViewResourceId);
		
		mManager = CentralManager.getInstance();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// The list may hand back a recycled row, so every view below is overwritten on each call
		// instead of being set once at inflation.
		if (null == convertView)
		{
			convertView = View.inflate(getContext(), R.layout.more_list_item, null);
		}
		
		FuncItemInfo info = getItem(position);
		
		if (null != info)
		{
			ImageView iv = (ImageView)convertView.findViewById(R.id.more_listitem_image);
			int resId = mManager.getResourceId(getContext(), info.mAttrbute, "I:");

			// A positive id means an icon was found; otherwise the row keeps whatever image a
			// recycled view last showed.
			if (0 < resId && null != iv)
				iv.setImageDrawable(getContext().getResources().getDrawable(resId));
			
			TextView tv = (TextView)convertView.findViewById(R.id.more_listitem_title);
			resId = mManager.getResourceId(getContext(), info.mAttrbute, "T:");
			tv.setText(resId);
			
            int wndWidth = getContext().getResources().getDisplayMetrics().widthPixels;
            int wndHeight = getContext().getResources().getDisplayMetrics().heightPixels;
            int base = (wndWidth > wndHeight) ? wndHeight : wndWidth;
            float density = getContext().getResources().getDisplayMetrics().density;
            // scale relative to a 400px short side, corrected for density and capped at 1
            double rate = (base / DefineValues.LAYOUT_BASE_SCALSE) * (base / DefineValues.LAYOUT_BASE_SCALSE) / density;
            // Capping at 1 means large screens show the base sizes, while smaller or denser
            // screens scale down, e.g. a computed rate of 1.8 becomes 1.
            rate = (1 < rate) ? 1 : rate;
            
            int imageSize = (int)(DefineValues.LAYOUT_MOEW_TAB_ICON_SIZE * rate);
            
            TextView tvTemp;
            tvTemp = (TextView)convertView.findViewById(R.id.more_listitem_title);
            
            if (null != tvTemp)
            {
            	// Pixel text size, e.g. rate 0.75 gives 30 * 0.75 = 22.5, truncated to 22 px.
            	int ts = (int)(30 * rate);
            	
            	tvTemp.setTextSize(TypedValue.COMPLEX_UNIT_PX, ts);
            	
            	// The title height stays at 64 px whatever the rate.
            	tvTemp.getLayoutParams().height = 64;
            	tvTemp.requestLayout();
            }

            // The same rate sizes the icon as a square of the scaled icon size.
            resizeImage(convertView, R.id.more_listitem_image, imageSize, imageSize);
		}
		
		return convertView;
	}
	
    protected void resizeImage(View convertView, int id, int width, int height) {
        ImageView iv = (ImageView)convertView.findViewById(id);
        if (null != iv) {
            iv.getLayoutParams().width = width;
            iv.getLayoutParams().height = height;
            iv.requestLayout();
        }
    }
	
}
