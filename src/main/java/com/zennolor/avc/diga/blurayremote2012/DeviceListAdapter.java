/*
 * Shows device search results, one row per entry with its name and IP address. Each row's text is
 * sized by the same capped screen-based rate used on the other screens, and the rate is recomputed
 * for every row drawn.
 */
package com.zennolor.avc.diga.blurayremote2012;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zennolor.avc.diga.blurayremote2012.util.DefineValues;
import com.zennolor.avc.diga.blurayremote2012.util.DeviceInfo;

/**
 * 
 * Adapter for the device search result list
 *
 */
class DeviceListAdapter extends ArrayAdapter<DeviceInfo>
{

    
    public DeviceListAdapter(Context context, int textViewResourceId)
    {
        super(context, textViewResourceId);
        
    }

    @Override
    public View getView( int pos, View cv, ViewGroup vg )
    {
        
        // A recycled row is reused, and a new one is inflated only when none is given.
        if( cv == null )
        {
            cv = View.inflate( getContext(), R.layout.search_device_result, null );
        }
        
        DeviceInfo di = getItem( pos );

        if( di != null )
        {
            TextView nameView = (TextView)cv.findViewById( R.id.search_item_name );
            nameView.setText( di.mDeviceName );
            
            TextView ipView = (TextView)cv.findViewById( R.id.search_item_ip );
            ipView.setText( di.mIPAddress );
            
            int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
            int screenHeight = getContext().getResources().getDisplayMetrics().heightPixels;
            int screenSize = screenWidth;
            double textRate;
            
            if( screenSize > screenHeight )
            {
                screenSize = screenHeight;
            }
            
            float density = getContext().getResources().getDisplayMetrics().density;
            
            // The rate is capped at 1.0, so text never grows past its base pixel size.
            textRate = (screenSize/DefineValues.LAYOUT_BASE_SCALSE*(screenSize/DefineValues.LAYOUT_BASE_SCALSE) )/density;
            
            if( 1.0< textRate )
            {
                textRate = 1.0;
            }
            
            TextView tv = (TextView)cv.findViewById(R.id.search_item_name);
            
            if(tv!=null)
            {
                // Name is 30 px and address 20 px before scaling. At a rate of 0.5 they become 15
                // and 10 px.
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(30.0*textRate));
            }
            
            tv = (TextView)cv.findViewById(R.id.search_item_ip);
            
            if(tv!=null)
            {
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(20.0*textRate));
            }
            
            
        }
        
        return cv;
    }

}
