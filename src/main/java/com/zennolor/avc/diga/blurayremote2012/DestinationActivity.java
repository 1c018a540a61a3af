/*
 * Lets the user pick a destination region from a fixed list and reports the outcome to the calling
 * screen through result codes. onCreate checks the saved data, builds the list from string
 * resources and wires the buttons. Tapping a row only marks a pending pick in the adapter. On
 * first start, OK stores the pick as the default at once. Later changes go through a confirmation
 * dialog whose positive button saves the new tag and clears several related settings. On first
 * start cancel is disabled and back finishes with a no-destination code, so the caller can tell
 * that no choice was made.
 */
package com.zennolor.avc.diga.blurayremote2012;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zennolor.avc.diga.blurayremote2012.core.CentralManager;
import com.zennolor.avc.diga.blurayremote2012.util.DefineValues;

/**
 * 
 * Destination (region) selection screen
 *
 */
public class DestinationActivity extends RootActivity implements AdapterView.OnItemClickListener,DialogInterface.OnClickListener,View.OnClickListener
{

    /**
     * Shared singleton that reads, writes and persists the saved settings used throughout this
     * screen.
     */
    private CentralManager mManager = CentralManager.getInstance();
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // Saved data is verified only after the first start, and a failed check ends the screen
        // with the broken-save-data code. finish() does not stop onCreate, so the layout setup
        // must stay in the else branch.
        if(!mManager.isFirstStart(this)&&!mManager.verifySaveDataOfMemory())
        {
            setResult(DefineValues.RESULT_CODE_BROKENSAVEDATA);
            finish();
        }
        else
        {
            
            
            
            setContentView(R.layout.settings_destination_view);
            
            // The empty default means no destination is saved yet, and the subtitle then keeps its
            // layout text.
            String tagName =  mManager.getSaveData(this, DefineValues.SAVEDATA_DESTINATION,"");
            
            TextView tvSub = (TextView)findViewById(R.id.setting_dest_subtitle);
            if( null != tvSub )
            {
                if( 0 < tagName.length() )
                {
                    tvSub.setText(getResources().getIdentifier(tagName, "string", getPackageName()));
                }
                
            }
            
            ListView lv = (ListView)findViewById(R.id.destination_list);
            lv.setOnItemClickListener( this );
            DestinationListAdapter listAdapter = new DestinationListAdapter(DestinationActivity.this, R.id.destination_list );
            lv.setAdapter( listAdapter );
            
            // Each tag is both the value that gets saved and the name of the string resource
            // holding its display name. The array order is the list order.
            String[] destinationArray = {"dest_as","dest_ch","dest_ci","dest_eu","dest_jp","dest_sa","dest_ca","dest_na","dest_os","dest_uk" };
            int destIdx = 0;
            
            for(destIdx = 0; destIdx < destinationArray.length; destIdx++)
            {
                DestinationInfo di = new DestinationInfo();
                
                int id = getResources().getIdentifier(destinationArray[destIdx], "string", getPackageName());
                
                di.mDestinationName = getResources().getString(id);
                di.mDestinationTag  = destinationArray[destIdx];
                
                listAdapter.add(di);
            }
            
            if( mManager.isFirstStart( this ) )
            {
                MessageDialog.showOKDialog(this, R.string.destination_first_msg, null);
            }
    
            listAdapter.notifyDataSetChanged();
    
            Button btnOK = (Button)findViewById(R.id.destination_ok);
            Button btnCancel =(Button)findViewById( R.id.destination_cancel );
    
            if(mManager.isFirstStart(this))
            {
                /*
                 * On first start a destination must be chosen, so cancel is disabled
                 */
                btnCancel.setEnabled( false );
            }
            else
            {
                btnCancel.setEnabled( true );
                btnCancel.setOnClickListener( this );
            }
            
            btnOK.setOnClickListener( this );
            
            resizeObject();
        }
            
    }
    
    /*
     * A destination in the list was selected
     */
    @Override
    public void onItemClick(AdapterView<?> av, View view, int pos, long id )
    {
        ListView lv = (ListView)findViewById(R.id.destination_list);
        DestinationListAdapter l = (DestinationListAdapter)lv.getAdapter();
        // The row view's tag holds the destination tag set in the adapter's getView. It becomes
        // the pending pick, and the list redraws so the check mark moves to it. Nothing is saved
        // here.
        l.setChangeTag(view.getTag().toString());
        
        l.notifyDataSetChanged();
        lv.invalidateViews();
    }
    
    @Override
    public void onBackPressed()
    {
        
        // On first start, back does more than pop the screen: it returns the no-destination code
        // so the caller knows none was chosen.
        if(mManager.isFirstStart(this))
        {
            setResult(DefineValues.RESULT_CODE_NODISTINATION);
            finish();
        }
        else
        {
            super.onBackPressed();
        }
    };
    
    @Override
    public void onClick( DialogInterface dlg, int which )
    {
        // Only the confirm dialog's positive button acts. Any other button leaves the screen open
        // with the pending pick intact.
        if(which == DialogInterface.BUTTON_POSITIVE)
        {
            ListView lv = (ListView)findViewById(R.id.destination_list);
            DestinationListAdapter l = (DestinationListAdapter)lv.getAdapter();
            
            String tag = l.getChangeTag();
             
            // Saving happens only when the pick differs from the tag read when the adapter was
            // built. Picking the current destination again counts as no change.
            if(l.isTagChanged())
            {
                
                mManager.setSaveData(DefineValues.SAVEDATA_DESTINATION,tag);
                
                /* Destination changed: clear the other saved entries */
                mManager.setSaveData(DefineValues.SAVEDATA_VIERACONNECT_ENABLE,null);
                mManager.setSaveData(DefineValues.SAVEDATA_SHAKE_ENABLE,null);
                mManager.setSaveData(DefineValues.SAVEDATA_SHAKE_INFO,null);
                mManager.setSaveData(DefineValues.SAVEDATA_TIMER_ENABLE,null);
                mManager.setSaveData(DefineValues.SAVEDATA_TIMER_INFO,null);
                
                mManager.save(this);
                
                setResult(DefineValues.RESULT_CODE_SUCCESS);

            }
            else
            {
                // Confirmed without a new pick, the screen closes with result -1 and nothing is
                // saved.
                setResult(-1);
            }
            
            finish();
        }
        
    }
    
    @Override
    public void onClick(View v)
    {
        // Ignores clicks that arrive after finish() was already called, so a second tap cannot
        // override the result.
        if( ! isFinishing() )
        {
            if( v.getId() == R.id.destination_ok )
            {
                // onOK returns true only on first start with a pick. Otherwise this handler does
                // nothing more, and the confirm dialog's callback sets the result and finishes.
                if( onOK() )
                {
                    setResult(DefineValues.RESULT_CODE_SUCCESS);
                    finish();
                }
            }
            else if ( v.getId() == R.id.destination_cancel )
            {
                setResult(DefineValues.RESULT_CODE_CANCEL);
                finish();
            }
        }
    }
    
    private boolean onOK()
    {
        boolean result = false;
        
        ListView lv = (ListView)findViewById(R.id.destination_list);
        DestinationListAdapter l = (DestinationListAdapter)lv.getAdapter();
        
        // On first start there is no confirmation step: a pick is required, it is stored as the
        // default, and then the manager reloads its data. Before any tap, getChangeTag is null and
        // the user is asked to select.
        if( mManager.isFirstStart( this ) )
        {
            if(l.getChangeTag()!=null)
            {
                mManager.setDefaultDestination(this,l.getChangeTag());
                
                mManager.reload(this);

                result = true;    
            }
            else
            {
                MessageDialog.showOKDialog(this, R.string.destination_select_msg, null);
            }
        }
        else
        {
                    
            /* Ask for confirmation before changing the destination */
            MessageDialog.showOKCancelDialog(this, R.string.destination_confirm_msg, this );
            
        }
        
        return result;
    }
    
    protected void resizeObject()
    {
        int screenWidth = this.getResources().getDisplayMetrics().widthPixels;
        int screenHeight = this.getResources().getDisplayMetrics().heightPixels;
        int screenSize = screenWidth;
        double textRate;
        
        if( screenSize > screenHeight )
        {
            screenSize = screenHeight;
        }
        
        float density = getResources().getDisplayMetrics().density;
        
        // The rate is the square of the shorter screen side over LAYOUT_BASE_SCALSE, divided by
        // density and capped at 1.0. Example: a shorter side twice the base with density 2 gives
        // (2*2)/2 = 2, capped to 1.0. A side equal to the base with density 2 gives 0.5.
        textRate = (screenSize/DefineValues.LAYOUT_BASE_SCALSE*(screenSize/DefineValues.LAYOUT_BASE_SCALSE))/density;
        
        if( 1.0< textRate )
        {
            textRate = 1.0;
        }
        
        changeTextSize(R.id.region_title, 30, textRate );
        
        
                
    }
    protected void changeTextSize(int id,int textSize,double textRate)
    {
        TextView tv = (TextView)findViewById(id);
        if( null != tv )
        {
            // Size is in raw pixels, and the int cast truncates: 30 at a rate of 0.75 gives 22.5,
            // which is set as 22.
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(textSize*textRate) );
        }
    }

}
