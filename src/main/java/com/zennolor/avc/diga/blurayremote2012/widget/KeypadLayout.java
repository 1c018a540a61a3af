/*
 * A RootLayout page holding a text field whose Enter key sends the typed text through SendString.
 * start places a footer view in the activity's header area, focuses the field and queues
 * processingOnMainThread through NotifyThread. That callback records the layout height and shows
 * the soft keyboard once the field has focus, retrying otherwise. end sets mEnded, hides the
 * keyboard and empties the header area. onMeasure compares the measured height with the recorded
 * one to decide whether the main button area shows.
 */
package com.zennolor.avc.diga.blurayremote2012.widget;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.zennolor.avc.diga.blurayremote2012.R;
import com.zennolor.avc.diga.blurayremote2012.RootActivity;
import com.zennolor.avc.diga.blurayremote2012.util.INotifyThread;
import com.zennolor.avc.diga.blurayremote2012.util.NotifyThread;

public class KeypadLayout extends RootLayout implements INotifyThread, View.OnKeyListener {

	/**
	 * Height recorded by processingOnMainThread and compared in onMeasure; it is static, so every
	 * instance shares it.
	 */
	private static int mlayout_height = 0;
	/**
	 * True when the main button area was already GONE at start, so onMeasure's height test never
	 * shows it again.
	 */
	public boolean mButtonAreaHidden = false;
	// Set by end(), so that a pending retry neither shows the keyboard nor queues another.
	private boolean mEnded = false;
	public KeypadLayout(Context context) {
		super(context);
	}

	public KeypadLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public KeypadLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public void start(RootActivity parent) {
		super.start(parent);
		
		View v2 = mParent.findViewById(R.id.main_button_area);
		if (v2 !=null && v2.getVisibility() == GONE){
			mButtonAreaHidden = true;
		}
		
		// The footer layout is resolved with the "V:" prefix and becomes the header area's only
		// child.
		int resId = mManager.convertToLocationId(this.getContext(), "keypad_footer", "V:");
		View v = View.inflate(this.getContext(), resId, null);
		ViewGroup vg = (ViewGroup)mParent.findViewById(R.id.main_header_area);
		if (v != null && vg != null) {
			vg.removeAllViews();
			vg.addView(v);
			vg.setVisibility(View.VISIBLE);
		}
		
		EditText et = (EditText)findViewById(R.id.keypad_input);
		if (et != null) {
			et.setOnKeyListener(this);
			et.requestFocus();
		}
		
		// The keyboard is not shown here; processingOnMainThread does that once the field has
		// focus.
		NotifyThread.handlingOnMainThread(this, null, 0, 100, false);
		
	}
	@Override
	public boolean hasWindowFocus() {
		return super.hasWindowFocus();
	}
	
	/**
	 * Hides the keyboard for the field's window and sets the window to keep it hidden, then
	 * empties and hides the header area that start filled.
	 */
	@Override
	public void end() {
		super.end();
		
		mButtonAreaHidden = false;
		mEnded = true;
		
		//	入力メソッドを明示的に隠す
		InputMethodManager iManager = (InputMethodManager)mParent.getSystemService(Context.INPUT_METHOD_SERVICE);
		EditText et = (EditText)findViewById(R.id.keypad_input);
		if (iManager != null) {
			iManager.hideSoftInputFromWindow(et.getWindowToken(), 0);
		}
		mParent.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		
		ViewGroup vg = (ViewGroup)mParent.findViewById(R.id.main_header_area);
		if (vg != null) {
			vg.removeAllViews();
			vg.setVisibility(View.GONE);
		}
	}

	/**
	 * None of the worker-side callbacks do any work; only processingOnMainThread does.
	 */
	@Override
	public boolean preMethod(NotifyThread sender, int procId) {
		return false;
	}

	@Override
	public boolean runMethod(NotifyThread sender, int procId) {
		return false;
	}

	@Override
	public void endMethod(NotifyThread sender, int procId) {
	}

	@Override
	public void exceptionMethod(NotifyThread sender, int procId) {
	}

	@Override
	public void processingOnMainThread(Object arg, int what) {
		EditText et = (EditText)findViewById(R.id.keypad_input);
		// The height is recorded even after end, before the mEnded check.
		mlayout_height = getHeight();
		if (et != null && !mEnded) {
			// 見つかった場合
			if (et.isFocused()) {
				// フォーカスが正常に設定されている場合
				
				//	入力メソッドを明示的に表示する
				mParent.getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE |
						WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
				InputMethodManager iManager = (InputMethodManager)mParent.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (iManager != null) {
					iManager.showSoftInput(et, 0);
				}
			} else {
				// フォーカスがキチンと設定されていない場合
				mParent.getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE |
						WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
				
				// リトライ
				et.requestFocus();
				// Re-queues itself until the field has focus or the page has ended.
				NotifyThread.handlingOnMainThread(this, null, 0, 150, false);
			}
		}
	}

	/**
	 * Handles only KEYCODE_ENTER, whatever the key action, and consumes it; every other key
	 * returns false. Example: typing "abc" then Enter makes the down event send "abc" and clear
	 * the field, and the up event then finds it empty and sends nothing.
	 */
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean ret = false;
	    
		// リターンキーが押された時の処理
		if (keyCode == KeyEvent.KEYCODE_ENTER) {
			EditText et = (EditText)findViewById(R.id.keypad_input);
			if (et != null) {
				Editable editable = et.getText();
				if (editable != null) {
					String message = editable.toString();
					if (message != null) {
						if (message.length() > 0) {
							SendString ss = SendString.getInstance();
							ss.inputData(mParent, message);
						}
					}
				}
				
				//	フィールドをクリア
				et.setText("");
			}
			
			ret = true;
		}
		return ret;
	}
	/**
	 * The button area is hidden first, then shown again when the measured height is no smaller
	 * than the recorded one and it was not hidden at start. Example: recorded 800, measured 500
	 * gives 300, so it stays hidden; before any height is recorded, 0 minus the measured height is
	 * never positive, so it shows.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		View v = mParent.findViewById(R.id.main_button_area);
		v.setVisibility(View.GONE);
		if((mlayout_height - getMeasuredHeight()) <= 0 && v!= null && !mButtonAreaHidden) {
			v.setVisibility(View.VISIBLE);
		}
		// Whenever the tab title is not the keypad title, the button area is shown regardless of
		// height.
		String command = mParent.getResources().getString(R.string.tabview_keypad);
		TextView tv2 = (TextView) mParent.findViewById(R.id.main_tab_title);
		if(!tv2.getText().equals(command)&& v!= null){
		v.setVisibility(View.VISIBLE);
		}
	}
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b){
		super.onLayout(changed, l, t, r, b);
	}
}
