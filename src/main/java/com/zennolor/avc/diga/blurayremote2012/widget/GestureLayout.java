/*
 * Turns gestures from a GestureView into player commands for a remote control. Taps, flings and
 * long presses are sent through Utility.sendCommand, and each fling or tap draws a short bar
 * animation at the screen edges. The layout also manages a two-page help overlay, a control panel,
 * and a keypad page that slides in through a ViewFlipper. start links the gesture view to this
 * layout and launches a NotifyThread; that thread polls the player's keyboard status and asks the
 * main thread to open the keypad. end stops the thread. Static flags keep panel, first-show and
 * dialog state across instances.
 */
package com.zennolor.avc.diga.blurayremote2012.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.zennolor.avc.diga.blurayremote2012.MessageDialog;
import com.zennolor.avc.diga.blurayremote2012.R;
import com.zennolor.avc.diga.blurayremote2012.RootActivity;
import com.zennolor.avc.diga.blurayremote2012.util.CommandParameter;
import com.zennolor.avc.diga.blurayremote2012.util.DefineValues;
import com.zennolor.avc.diga.blurayremote2012.util.HttpCom;
import com.zennolor.avc.diga.blurayremote2012.util.IHttpCom;
import com.zennolor.avc.diga.blurayremote2012.util.INotifyThread;
import com.zennolor.avc.diga.blurayremote2012.util.NotifyThread;
import com.zennolor.avc.diga.blurayremote2012.util.Utility;

import java.util.ArrayList;

/**
 * Acts as the gesture delegate, the HTTP listener for sent commands, the polling-thread callback
 * and the power-dialog listener all at once.
 */
public class GestureLayout extends RootLayout implements Animation.AnimationListener,
																									View.OnClickListener,
																									DialogInterface.OnClickListener,
																									IGestureView,
																									IHttpCom,
																									INotifyThread
{
	/**
	 * True after a one-finger long press has left the control panel visible. start restores the
	 * panel from it, and changeInfoVisibility does not hide the panel while it is set.
	 */
	private static boolean mShowPanel = false;
	
	/**
	 * Stays true until the gesture info overlay is hidden for the first time. start shows the
	 * overlay only while it is true, and setInitParameter sets it back to true.
	 */
	private static boolean sFirstShow = true;
	
	// Please let mDialogShowing set false, when dialog dismiss for the menu item 'POWEROFF'.
	private static boolean mDialogShowing = false;
	
	private double mPreAngle = 0;

	/**
	 * Bit flags tested with a mask, so a value can select several edge bars at once. MOTION_POINT
	 * is 15, which is 1|2|4|8, so a tap animates all four bars together.
	 */
	private static final int MOTION_UP = 1;
	private static final int MOTION_LEFT = 2;
	private static final int MOTION_RIGHT = 4;
	private static final int MOTION_DOWN = 8;
	private static final int MOTION_POINT = 15;
	/**
	 * mMotionRun is true while an animation worker thread is running, and mMotionCancel asks that
	 * worker to stop early. Both are volatile because the UI thread and the worker read and write
	 * them.
	 */
	private static volatile boolean mMotionRun = false;
	private static volatile boolean mMotionCancel = false;

	/**
	 * A Handler built with no Looper argument binds to the thread that constructs it. For a view
	 * that is normally the main thread, so the runnables posted from the animation worker change
	 * views there.
	 */
	Handler mHandler = new Handler();

	public GestureLayout(Context context) {
		super(context);
	}
	
    public GestureLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
    }
    
    public GestureLayout(Context context, AttributeSet attrs, int defStyle) {
    	super(context, attrs, defStyle);
    }
    
    /**
     * 初期化パラメータを設定
     */
    public static void setInitParameter(){
    	// These are static, so the reset applies to the next start of any instance. mDialogShowing
    	// is cleared in start instead.
    	sFirstShow = true;
    	mShowPanel = false;
    }
	
	@Override
	public void start(RootActivity parent)
	{
		// Order of setup: help overlay hidden, info overlay shown only on first display, panel
		// captions blanked to match the hidden help, then the polling thread started and the
		// dialog flag cleared.
		super.start(parent);

		GestureView gv = (GestureView)findViewById(R.id.gesture_gesture);  
		if (gv != null) gv.setDelegate(this);
		
		ViewGroup vg = (ViewGroup)findViewById(R.id.gesture_help);
		if (vg != null) vg.setVisibility(View.INVISIBLE);
		
		ViewGroup vg4 = (ViewGroup)findViewById(R.id.gesture_info_layout);
		if (vg4 != null){
			vg4.setVisibility((sFirstShow)? View.VISIBLE : View.INVISIBLE);
		}
		
		LinearLayout ll = (LinearLayout)findViewById(R.id.gesture_contpanel);
        if (ll != null) {
        	// While help is hidden the panel buttons carry a blank caption. changeInfoVisibility
        	// writes the real captions when help opens.
        	ImageButtonWithAction btni = (ImageButtonWithAction)findViewById(R.id.gesture_cont_power);
        	btni.setText(" ");
        	btni = (ImageButtonWithAction)findViewById(R.id.gesture_cont_home);
        	btni.setText(" ");
        	btni = (ImageButtonWithAction)findViewById(R.id.gesture_cont_sub);
        	btni.setText(" ");
        	btni = (ImageButtonWithAction)findViewById(R.id.gesture_cont_return);
        	btni.setText(" ");
	        	ll.setVisibility((mShowPanel)? View.VISIBLE : View.INVISIBLE);
        }
		
		// A new polling thread is made on every start, with this layout as its callback and id 0.
		// runMethod below is the work it repeats.
		mKeypadChecking = new NotifyThread(this, parent, 0);
		mKeypadChecking.start();

		mDialogShowing = false;
	}

	@Override
	public void end()
	{
		// Stops the polling thread that start created. The null check covers a layout whose start
		// never ran.
		super.end();
		
		if (mKeypadChecking != null){
			mKeypadChecking.end();
		}
	}

	/* (非 Javadoc)
	 * @see android.view.animation.Animation.AnimationListener#onAnimationEnd(android.view.animation.Animation)
	 */
	@Override
	public void onAnimationEnd(Animation animation)
	{
		// A view animation does not change the view's real visibility. Without this the info
		// overlay would reappear once the fade-out finished.
		hideGestureInfo();
	}

	/* (非 Javadoc)
	 * @see android.view.animation.Animation.AnimationListener#onAnimationRepeat(android.view.animation.Animation)
	 */
	@Override
	public void onAnimationRepeat(Animation animation)
	{
		// 何もしない
	}

	/* (非 Javadoc)
	 * @see android.view.animation.Animation.AnimationListener#onAnimationStart(android.view.animation.Animation)
	 */
	@Override
	public void onAnimationStart(Animation animation)
	{
		// 何もしない
	}

	/**
	 * The help overlay's visibility decides whether gestures turn help pages or send commands.
	 */
	private boolean isShownHelp()
	{
		ViewGroup vg = (ViewGroup)findViewById(R.id.gesture_help);
		return (vg.getVisibility() == View.VISIBLE);
	}
	
	@Override
	public void onClick(View v){
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {

		// Only the positive button sends power, but any button clears mDialogShowing so the power
		// button works again.
		if (which  == DialogInterface.BUTTON_POSITIVE) {
			// MenuItem_POWEROFF 
			Utility.sendCommand(mParent, R.string.COMMAND_POWER, this);
		}
		mDialogShowing = false;
	}
	
	@Override
	public boolean onClick(ImageButtonWithAction sender) {
		boolean ret = true;
		
		// While the power dialog is open, every button click is consumed with no action. This
		// keeps a second dialog from opening.
		if (mDialogShowing) {
			ret = true;
		}else if (sender.getId() == R.id.gesture_cont_power) {
			mDialogShowing = true;
			MessageDialog.showCustomOKCancelDialog(getContext(), R.string.gesture_power_onoff, R.string.app_ok, R.string.app_cancel, this);
		}
		else
		{
			// The info button toggles help: it passes true (hide) when help is already visible. It
			// then still falls through to the parent handler like every other button.
			if (sender.getId() == R.id.gesture_info_btn) {
	        	ViewGroup vg = (ViewGroup)findViewById(R.id.gesture_help);
	        	changeInfoVisibility((vg.getVisibility() == View.VISIBLE));
	        }
			ret = super.onClick(sender);
		}
			
		return  ret;
	}
	
	/**
	 * hide=false shows help and the panel, and gives the panel buttons their captions but disables
	 * them, so they act as labels. hide=true reverses this unless the panel was pinned by a long
	 * press. The info overlay is always hidden.
	 */
	private void changeInfoVisibility(boolean hide){
		ViewGroup vg = (ViewGroup)findViewById(R.id.gesture_help);
    	LinearLayout ll = (LinearLayout)findViewById(R.id.gesture_contpanel);
    	if (vg != null) {
    		vg.setVisibility((hide)? View.INVISIBLE : View.VISIBLE );
    		if( !mShowPanel && ll != null) ll.setVisibility((hide)? View.INVISIBLE : View.VISIBLE);
    	}
    	hideGestureInfo();
		
    	ImageButtonWithAction btn = (ImageButtonWithAction)findViewById(R.id.gesture_cont_power);
    	if (btn != null){
    		btn.setEnabled(hide);
    		if( !hide) btn.setText(R.string.action_power);
    		else btn.setText(" ");
    	}
    	btn = (ImageButtonWithAction)findViewById(R.id.gesture_cont_home);
    	if (btn != null){
    		btn.setEnabled(hide);
    		if( !hide) btn.setText(R.string.action_home);
    		else btn.setText(" ");
    	}
    	btn = (ImageButtonWithAction)findViewById(R.id.gesture_cont_sub);
    	if (btn != null){
    		btn.setEnabled(hide);
    		if( !hide){
    			// The sub button caption depends on the destination: "dest_jp" uses the sub
    			// caption, and every other destination uses the option caption.
    			if( mManager.getDestination(getContext()).equals("dest_jp"))
    				btn.setText(R.string.action_sub);
    			else
    				btn.setText(R.string.action_option);
    		}
    		else btn.setText(" ");
    	}
    	btn = (ImageButtonWithAction)findViewById(R.id.gesture_cont_return);
    	if (btn != null){
    		btn.setEnabled(hide);
    		if( !hide) btn.setText(R.string.action_return);
    		else btn.setText(" ");
    	}
	}
	
	private void hideGestureInfo()
	{
		ViewGroup vg = (ViewGroup)findViewById(R.id.gesture_info_layout);
		if (vg != null){
			vg.setVisibility(View.INVISIBLE);
			// Clearing sFirstShow here means the info overlay stays hidden until setInitParameter
			// runs.
			sFirstShow = false;
		}
	}
	

	
	@Override
	public void onCancel(HttpCom sender)
	{
		// 実行しない
	}
	
	@Override
	public void onResponse(HttpCom sender)
	{
		// 応答チェックは行わない
	}

	@Override
	public boolean onFling(int way, MotionEvent m1, int contactCount, float velocityX, float velocityY)
	{
		boolean show = isShownHelp();
		
		if (show) {
			ViewFlipper vf = (ViewFlipper)findViewById(R.id.gesture_help_flipper);
			TextView tv = (TextView)findViewById(R.id.gesture_help_page);
			if (vf != null) {
				// The flipper's in and out animations are reset before each flip, so the slide
				// direction matches the fling.
				if (vf.getDisplayedChild() == 0 && way == WAY_LEFT) {
					// HELP(1/2)→HELP(2/2)
					vf.setInAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.move_in_right));
					vf.setOutAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.move_out_left));
					vf.showNext();
					tv.setText(R.string.page2);
				}
				else if (vf.getDisplayedChild() == 1 && way == WAY_RIGHT) {
					// HELP(2/2)→HELP(1/2)
					vf.setInAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.move_in_left));
					vf.setOutAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.move_out_right));
					vf.setFlipInterval(0);
					vf.showPrevious();
					tv.setText(R.string.page1);
				}
			}
		}
		else {	// HELP非表示時
			if (contactCount == 1) {
				if (way == WAY_UP) {		// Fling Up
					Utility.sendCommand(mParent, R.string.COMMAND_UP, this);
				}
				else if (way == WAY_LEFT) {	// Fling Left
					Utility.sendCommand(mParent, R.string.COMMAND_LEFT, this);
				}
				else if (way == WAY_DOWN) {	// Fling Down
					Utility.sendCommand(mParent, R.string.COMMAND_DOWN, this);
				}
				else if (way == WAY_RIGHT) { // Fling Right
					Utility.sendCommand(mParent, R.string.COMMAND_RIGHT, this);
				}
			}
			else if (contactCount == 2) {
				if (way == WAY_UP) {		// Fling Up
					Utility.sendCommand(mParent, R.string.COMMAND_SKIPFWD, this);
				}
				else if (way == WAY_LEFT) {	// Fling Left
					Utility.sendCommand(mParent, R.string.COMMAND_REV, this);
				}
				else if (way == WAY_DOWN) {	// Fling Down
					Utility.sendCommand(mParent, R.string.COMMAND_SKIPREV, this);
				}
				else if (way == WAY_RIGHT) { // Fling Right
					Utility.sendCommand(mParent, R.string.COMMAND_CUE, this);
				}
			}
			
			// The edge animation runs for any contact count, including three or more fingers,
			// which send no command.
			switch( way ){
				case WAY_UP :
					DrawMotionImage( MOTION_UP );
					break;
				case WAY_LEFT :
					DrawMotionImage( MOTION_LEFT );
					break;
				case WAY_RIGHT :
					DrawMotionImage( MOTION_RIGHT );
					break;
				case WAY_DOWN :
					DrawMotionImage( MOTION_DOWN );
					break;
			}
		}
		return true;
	}

	@Override
	public boolean onTouch(MotionEvent m1, int contactCount)
	{
		boolean show = isShownHelp();
		
		if (!show) {	// HELP非表示時
			if (contactCount == 1) {	// 1点タッチ
				Utility.sendCommand(mParent, R.string.COMMAND_SELECT, this);
			}
			else if (contactCount == 2) {	// 2点タッチ
				Utility.sendCommand(mParent, R.string.COMMAND_PLAYBACK, this);
			}
			else if (contactCount == 3) {	// 3点タッチ
				Utility.sendCommand(mParent, R.string.COMMAND_PAUSE, this);
			}
			DrawMotionImage( MOTION_POINT );
		}
		
		return true;
	}
	
	@Override
	public void onLongPress(MotionEvent event, int maxPoint) {

		boolean show = isShownHelp();
		
		if (!show) {	// HELP非表示時
			if (maxPoint == 1) {	// 1点
				LinearLayout ll = (LinearLayout)findViewById(R.id.gesture_contpanel);
				if (ll != null) {
			        	ll.setVisibility((ll.getVisibility() != View.VISIBLE)? View.VISIBLE : View.INVISIBLE);
			        	mShowPanel = (ll.getVisibility() == View.VISIBLE);
			        }
			}
			else if (maxPoint == 3) {	// 3点
				Utility.sendCommand(mParent, R.string.COMMAND_STOP, this);
			}
		}
	}

	@Override
	public boolean onRotate(MotionEvent m1, double angle, int contactCount)
	{
		isShownHelp();
		return true;
	}
	
	@Override
	public void onGestureStart(MotionEvent event)
	{
		ViewGroup vg = (ViewGroup)findViewById(R.id.gesture_info_layout);
		if (vg != null && vg.getVisibility() == View.VISIBLE && sFirstShow) {
			Animation animation = AnimationUtils.loadAnimation(vg.getContext(), R.anim.gesture_fadeout);

			animation.setAnimationListener(this);
			vg.startAnimation(animation);
			sFirstShow = false;
		}else{
			hideGestureInfo();
		}
		mPreAngle = 0;
	}
	
	@Override
	public void onGestureEnd(MotionEvent event)
	{
	}
	
	@Override
	public int isEnableMenuItem(int id) {
		if (id == R.id.main_menu_item_keypad) {
			if (!isShowingKeypad()) return DefineValues.MENU_ENABLE;
		}
		return super.isEnableMenuItem(id);
	}
	
	@Override
	public int onSelectMenuItem(int id) {
		if (id == R.id.main_menu_item_keypad) {
			showKeypad();
			return DefineValues.SELECTEDITEM_NOTHING;
		}
		return super.onSelectMenuItem(id);
	}
	
	private void showKeypad()
	{
		// The main button area is hidden to make room, and mHideButtonArea records this so
		// hideKeypad restores only what was hidden here.
		if( !isShowingKeypad() ){
			View v = mParent.findViewById(R.id.main_button_area);
			if( v != null && v.getVisibility() == View.VISIBLE ){
				mHideButtonArea = true;
				v.setVisibility(View.GONE);
			}
			
			// キーパッドタブに遷移できるかチェック
			for(int i = 0; i < 10; i++){
				try {
					Thread.sleep( 50 );
				} catch (InterruptedException e) {
					break;
				}
				String command = mParent.getResources().getString(R.string.tabview_gesture);
	    		TextView tv2 = (TextView)mParent.findViewById(R.id.main_tab_title);
	    		if( !tv2.getText().equals( command ) ){
					if( v != null ){
						mHideButtonArea = false;
						v.setVisibility(View.VISIBLE);
					}
					return;
	    		}
			}
			
			// The keypad layout is looked up by name, and 0 means it was not found. The gesture
			// page stays at child 0, and any earlier keypad page at index 1 is removed first, so
			// the flipper never holds more than two children.
			int id = mManager.convertToLocationId(getContext(), "keypad_view", "V:");
			ViewFlipper vf = (ViewFlipper)findViewById(R.id.gesture_allview_flipper);
			if (id != 0 && vf != null) {
				if( vf.getChildCount() == 2 ) vf.removeViewAt(1);
				
	    		TextView tv = (TextView)mParent.findViewById(R.id.main_tab_title);
	    		if (tv != null) tv.setText(R.string.tabview_keypad);
				ViewGroup vg = (ViewGroup)View.inflate(getContext(), id, null);
				vf.addView( vg );

				vf.setInAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.move_in_right));
				vf.setOutAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.move_out_left));
				
				vf.showNext();
				
				RootLayout layout = (RootLayout)vg.findViewById(R.id.tab_main_view);
				// The freshly inflated keypad layout is started with this layout's parent
				// activity. hideKeypad ends it again before flipping back.
				if( layout != null ) layout.start(mParent);
			}
		}
	}
	
	@Override
	public int onBackPressed(boolean menuShown)
	{
		// Back closes the keypad first and reports that it handled the press, so the system does
		// not act on it.
		if( isShowingKeypad() ){
			hideKeypad();
			return DefineValues.BACKPRESSED_NOTHING;	// (onBackPressedでの)システムの処理をさせない
		}
		return super.onBackPressed(menuShown);
	}
	
	private void hideKeypad()
	{
		// The keypad layout is ended before the flip back, and its view stays in the flipper until
		// the next showKeypad removes it. If help was left visible, it is closed again through
		// changeInfoVisibility(true).
		if( isShowingKeypad() ){
			View v = mParent.findViewById(R.id.main_button_area);
			if( v != null && mHideButtonArea ){
				mHideButtonArea = false;
				v.setVisibility(View.VISIBLE);
			}
			
			int id = mManager.convertToLocationId(getContext(), "keypad_view", "V:");
			ViewFlipper vf = (ViewFlipper)findViewById(R.id.gesture_allview_flipper);
			if (id != 0 && vf != null) {
				
				ViewGroup vg = (ViewGroup)vf.getCurrentView();
				
	    		TextView tv = (TextView)mParent.findViewById(R.id.main_tab_title);
	    		if (tv != null) tv.setText(R.string.tabview_gesture);
	    		RootLayout layout = (RootLayout)vg.findViewById(R.id.tab_main_view);
				if( layout != null ) layout.end();
				
				vf.setInAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.move_in_left));
				vf.setOutAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.move_out_right));
				
				vf.showPrevious();
				
			}
			ViewGroup vg = (ViewGroup)findViewById(R.id.gesture_help);
			boolean show = (vg.getVisibility() == View.VISIBLE);
			if (show){   // キーパッド表示→HELP表示の時はHELP非表示に変更
				changeInfoVisibility(show);
			}

		}
	}
	
	private boolean isShowingKeypad()
	{
		ViewFlipper vf = (ViewFlipper)findViewById(R.id.gesture_allview_flipper);
		// Any displayed child other than 0 means the keypad page is showing.
		return (vf != null && vf.getDisplayedChild() != 0);
	}
	
	/**
	 * mKeypadMode holds the last keyboard status acted on. STRINGSTATUS_NOTHING means the keypad
	 * may open by itself on the next poll.
	 */
	private int mKeypadMode = DefineValues.STRINGSTATUS_NOTHING;
	private boolean mHideButtonArea = false;
	private NotifyThread mKeypadChecking = null;
	@Override
	public boolean preMethod(NotifyThread sender, int id) {
		// Runs before the polling loop, so the thread always begins in the state that allows the
		// keypad to open.
		mKeypadMode = DefineValues.STRINGSTATUS_NOTHING;
		return true;
	}
	@Override
	public boolean runMethod(NotifyThread sender, int id) {
		boolean ret = true;
		try{
			if (!isShowingKeypad()){
				try{
					Thread.sleep( 3000 );
				}catch(InterruptedException e){
				}
				
				RootActivity parent = sender.getParent();
				
				// キーパッドモード確認
				String command = parent.getResources().getString(R.string.COMMAND_GETKEYBORD);
				CommandParameter info = new CommandParameter(command);
				
				HttpCom httpCom = Utility.createCommandObject(parent, info);
				if( httpCom != null ){
					// The polling thread sends this request and reads the response on its own
					// thread, not through the onResponse callback.
					httpCom.send(info.mCommand, DefineValues.COMMAND_TIMEOUT, null, info.mNoResponse, true, 0, Utility.isDummy());
					
					ArrayList<String> result = httpCom.getResponseString();
					if( result != null && result.size() >= 2 ){
						String[] data = result.get(1).split(",");
						int sendMode = Integer.parseInt( data[0] );
						// Once mKeypadMode is nonzero, the keypad does not open by itself again
						// until the player has ended its keyboard request.
						if( mKeypadMode == DefineValues.STRINGSTATUS_NOTHING ){
							if( sendMode == DefineValues.STRINGSTATUS_MULTIPLE || sendMode == DefineValues.STRINGSTATUS_SINGLE ){
								// An interrupt during this sleep reaches the outer catch and makes
								// the pass return false.
								Thread.sleep( 50 );
								
								String title = mParent.getResources().getString(R.string.tabview_gesture);
					    		TextView tv2 = (TextView)mParent.findViewById(R.id.main_tab_title);
					    		// The keypad opens only if the gesture tab is still showing and
					    		// the screen is portrait. The mode is recorded only when a request
					    		// is posted, so in landscape the same status is tried again on the
					    		// next poll.
					    		if( tv2.getText().equals( title ) ){
									// ThreadからHandlerを使用してUIスレッドに依頼。
									Configuration config = this.getResources().getConfiguration();
									if (config.orientation == Configuration.ORIENTATION_PORTRAIT){
									    // Event 0 comes back on the main thread in
									    // processingOnMainThread, which calls showKeypad.
									    NotifyThread.handlingOnMainThread(this, null, 0, 0, false);
									    mKeypadMode = sendMode;
									}
								}
							}else{
								mKeypadMode = DefineValues.STRINGSTATUS_NOTHING;
							}
						}else if( sendMode != DefineValues.STRINGSTATUS_MULTIPLE && sendMode != DefineValues.STRINGSTATUS_SINGLE ){
							mKeypadMode = DefineValues.STRINGSTATUS_NOTHING;
						}
					}else{
						// Fewer than two response lines ends the pass early, but the finally block
						// still runs its 3 s pause because ret is still true.
						return ret;
					}
				}else{
					ret = false;
					return ret;
				}
			}else{	// 無意味な状態にしておく
				// While the keypad is open the mode is set to a keyboard status. After it closes,
				// it will not reopen until the player reports a status other than single or
				// multiple.
				mKeypadMode = DefineValues.STRINGSTATUS_MULTIPLE;
			}
		}catch(Exception e){
			ret = false;
			e.printStackTrace();
		}finally{
			// Only successful passes pause. A pass with the keypad hidden therefore takes about 6
			// s plus the request time, and one with the keypad shown takes about 3 s.
			if( ret ){
				try{
					// 処理がおわったら3秒スリープして次ぎの処理をまつ
					Thread.sleep( 3000 );
				}catch(InterruptedException e){
					e.printStackTrace();
					ret = false;
				}
			}
		}
		return ret;
	}
	@Override
	public void endMethod(NotifyThread sender, int id) {
	}
	@Override
	public void exceptionMethod(NotifyThread sender, int id) {
	}
	
	@Override
	public void processingOnMainThread(Object param, int event){
		// Only event 0, which runMethod posts, is handled.
		if( event == 0 ) showKeypad();
	}
	
	@Override
	protected void onMeasure(int widthSpec, int heightSpec)
	{
		super.onMeasure(widthSpec, heightSpec);
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);
	}
	
	@Override
	protected void resizeObject(int width, double textRate, float density)
	{
		// Both rates are divided by density and capped at 1, and images use 0.7 of the text rate.
		// For example, textRate 3.0 with density 2.0 gives text 1.5, capped to 1.0, and image
		// 1.05, capped to 1.0. textRate 1.2 with density 2.0 gives 0.6 and 0.42.
		double imgRate = textRate/density * 0.7;
		textRate /= density;
		if( 1.0 < imgRate ) imgRate = 1.0;
		if( 1.0 < textRate ) textRate = 1.0;
		
		int base = DefineValues.LAYOUT_GESTURE_BTN_SIZE;
		changeTextSize(R.id.gesture_info_title, 30, (textRate>1)? 1 : textRate);
		changeTextSize(R.id.gesture_under_title, 30, (textRate>1)? 1 : textRate);
		
		resizeImageButton(R.id.gesture_info_btn, base, base);

		resizeImageButton(R.id.gesture_cont_power, base, base);
		resizeImageButton(R.id.gesture_cont_home, base, base);
		resizeImageButton(R.id.gesture_cont_sub, base, base);
		resizeImageButton(R.id.gesture_cont_return, base, base);
		resizeDummyImage(R.id.gesture_btn_dummy,DefineValues.LAYOUT_GESTURE_BTN_SIZE,DefineValues.LAYOUT_GESTURE_BTN_SIZE);

		
		// The panel captions always use size 16 at rate 1, whatever the screen.
		changeTextSize(R.id.gesture_cont_power, 16, 1);
		changeTextSize(R.id.gesture_cont_home, 16, 1);
		changeTextSize(R.id.gesture_cont_sub, 16, 1);
		changeTextSize(R.id.gesture_cont_return, 16, 1);

		changeTextSize(R.id.textView1, 30, (textRate>1)? 1 : textRate);
		changeTextSize(R.id.textView2, 20, (textRate>1)? 1 : textRate);
		changeTextSize(R.id.textView3, 20, (textRate>1)? 1 : textRate);
		changeTextSize(R.id.textView4, 30, (textRate>1)? 1 : textRate);
		changeTextSize(R.id.textView5, 20, (textRate>1)? 1 : textRate);
		changeTextSize(R.id.textView6, 20, (textRate>1)? 1 : textRate);
		changeTextSize(R.id.textView7, 20, (textRate>1)? 1 : textRate);
		changeTextSize(R.id.textView8, 20, (textRate>1)? 1 : textRate);
		changeTextSize(R.id.textView9, 20, (textRate>1)? 1 : textRate);
		changeTextSize(R.id.gesture_help_page, 20, (textRate>1)? 1 : textRate);
		
		resizeImage(R.id.imageView1, (imgRate>1)? 1 : imgRate);
		resizeImage(R.id.imageView9, (imgRate>1)? 1 : imgRate);
		resizeImage(R.id.imageView10, (imgRate>1)? 1 : imgRate);
		resizeImage(R.id.imageView2, (imgRate>1)? 1 : imgRate);
		resizeImage(R.id.imageView3, (imgRate>1)? 1 : imgRate);
		resizeImage(R.id.imageView4, (imgRate>1)? 1 : imgRate);
		resizeImage(R.id.imageView5, (imgRate>1)? 1 : imgRate);
		resizeImage(R.id.imageView6, (imgRate>1)? 1 : imgRate);
		resizeImage(R.id.imageView7, (imgRate>1)? 1 : imgRate);
		resizeImage(R.id.imageView8, (imgRate>1)? 1 : imgRate);
	}
	
	protected void changeBtnTextSize(int id, int textSize, double rate)
	{
		ImageButtonWithAction ib = (ImageButtonWithAction)findViewById(id);
		if( ib != null ){
			// The product is truncated to an int: 16 × 0.6 = 9.6 becomes 9.
			int ts = (int)(textSize * rate);
			ib.setTextSize(ts);
		}
	}
	
	// ダイアログ表示中かを返す
	public static boolean GetDialogShowing() {
		return mDialogShowing;
	}
	
	private void DrawMotionImage( int motionType ){

		final int type = motionType;
		
		// Only one animation runs at a time. A new request sets the cancel flag, then waits in 10
		// ms steps until the worker clears mMotionRun.
		if( mMotionRun ){
			mMotionCancel = true;
			
			while( mMotionRun ){
				try {
					Thread.sleep(10);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		mMotionCancel = false;
		// Set before the thread starts, so that a call right after this one waits for this run.
		mMotionRun = true;
		
		// The worker reads the main view's size, posts a step that shows each selected bar at 1
		// px, and then posts 25 growth steps to the Handler.
		new Thread(new Runnable(){
			@Override
			public void run() {
				final ImageView iv_top = (ImageView)findViewById(R.id.gesture_motion_img_top);
				final ImageView iv_left = (ImageView)findViewById(R.id.gesture_motion_img_left);
				final ImageView iv_right = (ImageView)findViewById(R.id.gesture_motion_img_right);
				final ImageView iv_bottom = (ImageView)findViewById(R.id.gesture_motion_img_bottom);
			
				ViewGroup vg = (ViewGroup)findViewById(R.id.gesture_main_view);
				final int dispWidth = vg.getWidth();
				final int dispHeight = vg.getHeight();
				
				mHandler.post(new Runnable(){
			    	public void run() {
						if( (type & MOTION_UP) == MOTION_UP ){
							iv_top.getLayoutParams().width = 1;
							iv_top.requestLayout();
							iv_top.setVisibility(View.VISIBLE);
						}
						
						if( (type & MOTION_LEFT) == MOTION_LEFT ){
							iv_left.getLayoutParams().height = 1;
							iv_left.requestLayout();
							iv_left.setVisibility(View.VISIBLE);
						}
						
						if( (type & MOTION_RIGHT) == MOTION_RIGHT ){
							iv_right.getLayoutParams().height = 1;
							iv_right.requestLayout();
							iv_right.setVisibility(View.VISIBLE);
						}
						
						if( (type & MOTION_DOWN) == MOTION_DOWN ){
							iv_bottom.getLayoutParams().width = 1;
							iv_bottom.requestLayout();
							iv_bottom.setVisibility(View.VISIBLE);
						}
			    	}
				});
				
				for( int i=1; i<=25; i++ ){
					final int counter = i;
					mHandler.post(new Runnable(){
				    	public void run() {
							// Each bar grows from half to the full span: length = span/2 +
							// (int)(span/50 × step). With width 1000, step 1 gives 520 and step 25
							// gives 1000. Top and bottom bars grow in width; left and right bars
							// grow in height.
							if( (type&MOTION_UP) == MOTION_UP ) iv_top.getLayoutParams().width = dispWidth/2 + (int)(dispWidth/50.0 * counter);
							if( (type&MOTION_DOWN) == MOTION_DOWN ) iv_bottom.getLayoutParams().width = dispWidth/2 + (int)(dispWidth/50.0 * counter);
							if( (type&MOTION_LEFT) == MOTION_LEFT ) iv_left.getLayoutParams().height = dispHeight/2 + (int)(dispHeight/50.0 * counter);
							if( (type&MOTION_RIGHT) == MOTION_RIGHT ) iv_right.getLayoutParams().height = dispHeight/2 + (int)(dispHeight/50.0 * counter);
							
							if( (type & MOTION_UP) == MOTION_UP ) iv_top.requestLayout();
							if( (type & MOTION_DOWN) == MOTION_DOWN ) iv_bottom.requestLayout();
							if( (type & MOTION_LEFT) == MOTION_LEFT ) iv_left.requestLayout();
							if( (type & MOTION_RIGHT) == MOTION_RIGHT ) iv_right.requestLayout();
				    	}
					});
					// Cancel is checked after a step is posted. On a break the loop still reaches
					// the final hide post, and the worker clears the flag itself.
					if( mMotionCancel ){
						mMotionCancel = false;
						break;
					}
					try {
						// The pause is 40 × max(i, 10) / 25 ms: 16 ms for steps 1 to 10, rising to
						// 40 ms at step 25, about 590 ms in total.
						Thread.sleep( (long) (40.0 * (((i<=10)? 10 :i)/25.0)));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				mHandler.post(new Runnable(){
					public void run() {
						if( (type & MOTION_UP) == MOTION_UP )  iv_top.setVisibility(View.GONE);
						if( (type & MOTION_LEFT) == MOTION_LEFT ) iv_left.setVisibility(View.GONE);
						if( (type & MOTION_RIGHT) == MOTION_RIGHT ) iv_right.setVisibility(View.GONE);
						if( (type & MOTION_DOWN) == MOTION_DOWN ) iv_bottom.setVisibility(View.GONE);
					}
				});


				// Cleared only after the hide step is queued. The next run's show step then queues
				// behind this hide on the same Handler, so a bar shown by the new run is not
				// hidden by the old one.
				mMotionRun = false;
         	}
		}).start();
	}
}
