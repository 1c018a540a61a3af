/*
 * Base view for the remote's screens. Each instance adds itself to ImageButtonWithAction's
 * delegates when constructed and removes itself in end, which runs when the view leaves the
 * window. start must be called before clicks can send anything: it stores the activity, hides the
 * soft keyboard, and derives the short side and a scale rate for the resizeObject hook. A click
 * looks up a command resource from the button's string tag with the "C:" prefix and sends it
 * through Utility.sendCommand with this view as the response callback. Subclasses override the
 * menu, back-key and resize hooks, whose defaults hide menu items and do nothing.
 */
package com.zennolor.avc.diga.blurayremote2012.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennolor.avc.diga.blurayremote2012.RootActivity;
import com.zennolor.avc.diga.blurayremote2012.core.CentralManager;
import com.zennolor.avc.diga.blurayremote2012.util.DefineValues;
import com.zennolor.avc.diga.blurayremote2012.util.HttpCom;
import com.zennolor.avc.diga.blurayremote2012.util.IHttpCom;
import com.zennolor.avc.diga.blurayremote2012.util.Utility;

public class RootLayout extends RelativeLayout implements IImageButtonWithAction, IHttpCom
{
    /**
     * Receiver for events that subclasses report, such as a tapped list entry; may stay null.
     */
    protected IRootLayout mDelegate = null;
    /**
     * Stays null until start, and onClick sends nothing while it is null or the activity is
     * finishing.
     */
    protected RootActivity mParent = null;
    protected CentralManager mManager = CentralManager.getInstance();
	
    public RootLayout(Context context)
	{
		super(context);

		init(context);
	}

	
	public RootLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		init(context);
	}

	
	public RootLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		init(context);
	}


	public void setDelegate(IRootLayout delegate)
    {
    	mDelegate = delegate;
    }

    
    protected void init(Context context)
    {
    	// Every constructor registers here, so each instance needs a matching end call, which
    	// onDetachedFromWindow makes.
    	ImageButtonWithAction.addDelegate(this);
    }
    
	@Override
	public boolean onClick(ImageButtonWithAction sender)
	{
		if (null != mParent && !mParent.isFinishing()) {
			if (sender.isTagString()) {
				String command = (String)sender.getTag();
				// A positive id means the tag named a known command; anything else leaves the
				// click unhandled and returns false.
				int resId = mManager.getResourceId(mParent, command, "C:");
		
				if (0 < resId) {
					// This view is passed as the IHttpCom callback, whose response and cancel
					// handlers here do nothing.
					Utility.sendCommand(mParent, resId, this);
					return true;
				}
			}	
		}
	
		return false;
	}

	@Override
	public boolean onLongPress(ImageButtonWithAction sender)
	{
		return false;
	}
	
	
	@Override
	public void onResponse(HttpCom sender)
	{
		
	}

	@Override
	public void onCancel(HttpCom sender)
	{
		
	}
	
	
	
	public void start(RootActivity parent)
	{
		mParent = parent;
		mParent.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		
        resizeObject();
	}
	
	public void end()
	{
		ImageButtonWithAction.removeDelegate(this);	
	}

    @Override
    protected void onDetachedFromWindow() {
        // Unregistering before detaching keeps a view that is off screen out of
        // ImageButtonWithAction's delegates.
        end();
        super.onDetachedFromWindow();
    }
	
	
	public int onBackPressed(boolean issoft)	
	{
		int resultSub = DefineValues.BACKPRESSED_OK;
		// Only a soft back press clears slot 1 and asks for a reload when something was held
		// there; a hardware press, or an empty slot, returns OK.
		if (issoft) {
			if (mManager.getCurrentObject(1) != null) {
				mManager.setCurrentObject(1, null);
				resultSub = DefineValues.BACKPRESSED_RELOAD;
			}
		}
		return resultSub;
	}
	
	
	public int isEnableMenuItem(int id)
	{
		// By default every menu item is hidden; subclasses enable their own ids.
		return DefineValues.MENU_HIDE;
	}
	
	
	public boolean onPrepareOptionsMenu(Menu menu)
	{
	    return true;
	}
	
	
	public int onSelectMenuItem(int id)
	{
		int resultSub = DefineValues.SELECTEDITEM_NOTHING;
		
		return resultSub;
	}
	
	
	public int isAction(int action)
	{
		return DefineValues.ACTION_GO;
	}
	
	protected void resizeObject() {
        int wndWidth = getContext().getResources().getDisplayMetrics().widthPixels;
        int wndHeight = getContext().getResources().getDisplayMetrics().heightPixels;
        int base = (wndWidth > wndHeight) ? wndHeight : wndWidth;
        // The short side divided by the layout base scale, passed to the hook along with the short
        // side and density.
        double rate = (base / DefineValues.LAYOUT_BASE_SCALSE);
        float density = getContext().getResources().getDisplayMetrics().density;

        resizeObject(base, rate, density);
    }
	
	
	// overridden by subclasses to resize their own views
	protected void resizeObject(int base, double rate, float density) {
	}
	
	protected void resizeImageButton(int id, int width, int height) {
        ImageButtonWithAction ib =
            (ImageButtonWithAction)findViewById(id);

        if (null != ib) {
            // Does nothing when the id is not found in this layout.
            ib.resizeDrawable(width, height);
        }
	}
	
	
	protected void changeTextSize(int id, int textSize, double rate) {
		TextView tvTemp;
		tvTemp = (TextView)findViewById(id);
		if (null != tvTemp) {
			// Text size in pixels, truncated, e.g. 30 * 0.9 = 27 px.
			tvTemp.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(textSize * rate));
		}
	}
	
	
	protected void changeObjHeight(int id, int orgHeight, double rate) {
		View v = findViewById(id);
		if (null != v) {
			v.getLayoutParams().height = (int)(orgHeight * rate);
			v.requestLayout();
		}
	}
	
	
	protected void resizeImage(int id, double rate) {
		ImageView iv = (ImageView)findViewById(id);
        if (null != iv) {
            // The ImageView must already hold a drawable, since its intrinsic size is scaled, e.g.
            // 100 x 50 at rate 1.5 becomes 150 x 75.
            int width = (int)(iv.getDrawable().getIntrinsicWidth() * rate);
            int height = (int)(iv.getDrawable().getIntrinsicHeight() * rate);
            iv.getLayoutParams().width = width;
            iv.getLayoutParams().height = height;
            iv.requestLayout();
        }
    }
	
    /**
     * Sets an exact pixel size, used for spacer images that only hold grid positions.
     */
    protected void resizeDummyImage(int id, int width, int height) {
        ImageView iv = (ImageView)findViewById(id);
        if (null != iv) {
            iv.getLayoutParams().width = width;
            iv.getLayoutParams().height = height;
            iv.requestLayout();
        }
    }
}
