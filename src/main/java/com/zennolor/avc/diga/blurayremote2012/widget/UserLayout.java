/*
 * Shows a text and one button, and a click on the button sends the registration command through
 * Utility. resizeObject scales both texts by the square of the rate divided by the density.
 */
package com.zennolor.avc.diga.blurayremote2012.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zennolor.avc.diga.blurayremote2012.R;
import com.zennolor.avc.diga.blurayremote2012.RootActivity;
import com.zennolor.avc.diga.blurayremote2012.util.DefineValues;
import com.zennolor.avc.diga.blurayremote2012.util.Utility;

public class UserLayout extends RootLayout implements View.OnClickListener {

	public UserLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public UserLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public UserLayout(Context context) {
		super(context);
	}

	public void start(RootActivity parent) {
		super.start(parent);
		
		View v = findViewById(R.id.button1);
		// There is no null check, so the layout must contain button1.
		v.setOnClickListener(this);
	}
	
	@Override
	public void end() {
		// Cleanup in ending runs before the base class ends.
		ending();
		super.end();
	}
	
	private void ending() {
		
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button1:
			// Sends the COMMAND_REGIST string resource from the parent activity, with this layout
			// passed along with it.
			Utility.sendCommand(mParent, R.string.COMMAND_REGIST, this);
			break;
		}
	}

	@Override
	protected void resizeObject(int width, double rate, float density) {
		// Squared and not capped; a rate of 0.8 at density 2 gives 0.32, so the text size is 14.
		double objectRate = (rate * rate) / density;
		
		TextView tv = (TextView)findViewById(R.id.textView1);
		if (tv !=null){
			int size = (int) (45.0f * objectRate);
			// setTextSize with one argument uses sp units, unlike the pixel sizes used in the
			// other layouts.
			tv.setTextSize(size);
		}
		Button b = (Button)findViewById(R.id.button1);
		if (b !=null){
			int size = (int) (45.0f * objectRate);
			b.setTextSize(size);
			// The button stays 64 px high whatever the rate.
			b.getLayoutParams().height = DefineValues.LAYOUT_OBJ_HEIGHT_NORMAL;
			b.requestLayout();
		}
	}

}
