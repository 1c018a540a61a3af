/*
 * Backs the destination list and tracks two tags: the saved destination, read once at
 * construction, and a pending pick set by the screen when a row is tapped. getView marks the
 * pending pick with a check image, or the saved destination while nothing is picked. It also
 * stores each row's tag on its view so the tap handler can read it back. isTagChanged compares the
 * two tags to decide whether a save is needed.
 */
package com.zennolor.avc.diga.blurayremote2012;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennolor.avc.diga.blurayremote2012.core.CentralManager;
import com.zennolor.avc.diga.blurayremote2012.util.DefineValues;

/**
 * 
 * Adapter for the destination list
 *
 */
class DestinationListAdapter extends ArrayAdapter<DestinationInfo>
{
    /**
     * Saved tag as of construction. It is never updated, so a later save only shows once a new
     * adapter is built.
     */
    private String mCurrentTag= "";
    /**
     * Null until a row is tapped. Null means no pick, which is distinct from any tag.
     */
    private String mChangeTag = null;
    
    public DestinationListAdapter(Context context, int textViewResourceId)
    {
        super(context, textViewResourceId);
        
        CentralManager manager = CentralManager.getInstance();
        
        
        mCurrentTag=manager.getSaveData(context, DefineValues.SAVEDATA_DESTINATION,"");
        mChangeTag=null;
        
    }
    
    /**
     * Changes the selected list item
     * @param tag
     */
    public void setChangeTag(String tag)
    {
        mChangeTag=tag;
    }
    /**
     * Returns the selected destination
     * @return tag of the selected destination
     */
    public String getChangeTag()
    {
        return mChangeTag;
    }
    
    /**
     * Checks whether the selected destination differs from the saved one
     * @return
     *  true:destination changed
     *  false:destination unchanged
     */
    public boolean isTagChanged()
    {
        if(mChangeTag!=null)
        {
            // Picking the saved destination again yields false, as does having no pick.
            return !(mChangeTag.equals(mCurrentTag));
        }
        return false;
    }
    
    @Override
    public View getView( int pos, View cv, ViewGroup vg )
    {
        
        // Reuses a recycled row when one is given and inflates a new row only otherwise.
        if( cv == null )
        {
            cv = View.inflate( getContext(), R.layout.destination_list_item, null );
        }
        
        DestinationInfo di = getItem( pos );
    
        if( di != null )
        {
            TextView nameView = (TextView)cv.findViewById( R.id.destination_title );
            nameView.setText( di.mDestinationName );
            // The activity's tap handler reads this tag back to learn which destination was
            // chosen.
            cv.setTag( di.mDestinationTag );
            
            ImageView iv=(ImageView)cv.findViewById(R.id.destination_check);
            
            // Example: with saved tag dest_jp and pending pick dest_eu, only the dest_eu row is
            // checked. With no pick, only dest_jp is checked. Every other row is set invisible,
            // which matters because recycled rows may still show a check.
            if((mChangeTag!=null)&&(di.mDestinationTag.equals(mChangeTag)==true))
            {
                iv.setVisibility(ImageView.VISIBLE);
            }
            else if((mChangeTag==null)&&(di.mDestinationTag.equals(mCurrentTag)==true))
            {
                iv.setVisibility(ImageView.VISIBLE);
            }
            else
            {
                iv.setVisibility(ImageView.INVISIBLE);
            }
            
            int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
            int screenHeight = getContext().getResources().getDisplayMetrics().heightPixels;
            int screenSize = screenWidth;
            double textRate;
            
            if( screenSize > screenHeight )
            {
                screenSize = screenHeight;
            }
            
            float density = getContext().getResources().getDisplayMetrics().density;
            
            // Same capped scale as the activity's resizeObject, so list text follows the same size
            // rule as the screen title.
            textRate = (screenSize/DefineValues.LAYOUT_BASE_SCALSE*(screenSize/DefineValues.LAYOUT_BASE_SCALSE) )/density;
            
            if( 1.0< textRate )
            {
                textRate = 1.0;
            }
            
            TextView tv = (TextView)cv.findViewById(R.id.destination_title);
            
            if(tv!=null)
            {
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(30.0*textRate));
                // Row height is fixed at 60 raw pixels regardless of the rate, and requestLayout
                // makes the new height take effect.
                tv.getLayoutParams().height=60;
                tv.requestLayout();
            }

        }
        
        return cv;
    }
}
