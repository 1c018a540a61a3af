package com.zennolor.avc.diga.blurayremote2012;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennolor.avc.diga.blurayremote2012.core.CentralManager;
import com.zennolor.avc.diga.blurayremote2012.util.DefineValues;

/**
 * 
 * Help screen showing version and copyright information
 *
 */
public class HelpRightsActivity extends RootActivity implements View.OnClickListener
{

    private CentralManager mManager = CentralManager.getInstance();
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // Unlike the destination screen, there is no first-start exemption: verification runs
        // every time.
        if(mManager.verifySaveDataOfMemory()==false)
        {
            setResult(DefineValues.RESULT_CODE_BROKENSAVEDATA);
            finish();
        }
        else
        {
            setContentView(R.layout.help_rights_view);
            
            String tagName = mManager.getSaveData(this, DefineValues.SAVEDATA_DESTINATION,"");
            
            TextView tv = (TextView)findViewById(R.id.help_subtitle);
            if( null != tv )
            {

                // The saved destination tag names a string resource shown as the subtitle. It is
                // also kept as the view's tag. An empty tag leaves the layout's text.
                if( 0 < tagName.length() )
                {
                    tv.setText(getResources().getIdentifier(tagName, "string", getPackageName()));
                }
                // The tag is stored even when it is empty.
                tv.setTag(tagName);
            }
        
            int screenWidth = getResources().getDisplayMetrics().widthPixels;
            int screenHeight = getResources().getDisplayMetrics().heightPixels;
            int screenSize = screenWidth;
            double textRate;
            
            if( screenSize > screenHeight )
            {
                screenSize = screenHeight;
            }
            
            float density = getResources().getDisplayMetrics().density;
            
            // Example: with the shorter side equal to LAYOUT_BASE_SCALSE and density 2, the rate
            // is 1/2 = 0.5, so the 80 px icon becomes 40 px and 20 px text becomes 10 px.
            textRate = (screenSize/DefineValues.LAYOUT_BASE_SCALSE*(screenSize/DefineValues.LAYOUT_BASE_SCALSE))/density;
            
            if( 1.0< textRate )
            {
                textRate = 1.0;
            }
            
            ImageView iv = (ImageView)this.findViewById(R.id.help_app_icon);
            
            if(iv!=null)
            {
                // Width and height are set from the same value, which keeps the icon square.
                iv.getLayoutParams().height=(int)(80.0*textRate);
                iv.getLayoutParams().width=(int)(80.0*textRate);
            }
            
            tv = (TextView)this.findViewById(R.id.help_app_title);
            
            if(tv!=null)
            {
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,(float)(20.0*textRate));
            }
            
            
            tv = (TextView)this.findViewById(R.id.help_app_version);
            
            if(tv!=null)
            {
                try
                {
                    // getPackageInfo throws when the package name is not found. The catch then
                    // leaves the version line empty so onCreate does not fail.
                    PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);
                    
                    if( null != pi )
                    {
                        String dispMessage = getResources().getString(R.string.help_copyright_version); 
                        // Version text is the label, one space, then the package's versionName.
                        tv.setText(dispMessage + " " + pi.versionName);
                    }
                    else
                    {
                        tv.setText("");
                    }
                }
                catch(Exception e)
                {
                    tv.setText("");
                    e.printStackTrace();
                }
                
                // Size is set after the try, so it applies whether or not the version was found.
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,(float)(20.0*textRate));
            }
            
            tv = (TextView)this.findViewById(R.id.help_copyright_1);
            
            if(tv!=null)
            {
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,(float)(20.0*textRate));
            }
            
            tv = (TextView)this.findViewById(R.id.help_copyright_2);
            
            if(tv!=null)
            {
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,(float)(20.0*textRate));
            }
            
            tv = (TextView)this.findViewById(R.id.help_copyright_main);
            
            if(tv!=null)
            {
                
                String copyrightString1= getResources().getString(R.string.help_copyright_main1); 
                String copyrightString2= getResources().getString(R.string.help_copyright_main2); 
                String copyrightString3= getResources().getString(R.string.help_copyright_main3); 
                
                // The three strings are joined with no separator. Unlike the other texts, this
                // view keeps its layout text size.
                tv.setText(copyrightString1+ copyrightString2+ copyrightString3);
                
                
            }
            
            Button b = (Button)this.findViewById(R.id.help_supportpage);

            if(b!=null)
            {
                // The button gets both the click listener and the scaled text size; without the
                // listener the support page cannot open.
                b.setOnClickListener(this);
                b.setTextSize(TypedValue.COMPLEX_UNIT_PX,(float)(20.0*textRate));
            }
            
        }
    }

    @Override
    public void onClick(View v)
    {
        if( v.getId() == R.id.help_supportpage)
        {
            // The address comes from the button's view tag. It is read as text, parsed into a Uri
            // and handed out through ACTION_VIEW to any app that can show it.
            String url_text=v.getTag().toString();
            Uri uri = Uri.parse(url_text);
            Intent intent = new Intent(Intent.ACTION_VIEW,uri);
            startActivity(intent);
        }
    }
}
