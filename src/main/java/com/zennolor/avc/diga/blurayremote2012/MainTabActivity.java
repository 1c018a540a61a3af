/*
 * Shows a remote-control screen: five tab buttons choose which layout resource is inflated into
 * the central frame, and that page's RootLayout gets this activity as its delegate. Button tags
 * come from CentralManager's top-button attributes for the current orientation and are resolved by
 * prefix ("V:" view, "T:" title, "C:" command). Static fields keep the last portrait selection, so
 * re-inflation after rotation can restore it. On the edit page, touching one of the first four
 * tabs starts a drag through DragLayout, and dropping it swaps tags and saves them. While started,
 * a sensor shake listener and saved Timer entries may send commands through Utility.sendCommand
 * when the current page allows it.
 */
package com.zennolor.avc.diga.blurayremote2012;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zennolor.avc.diga.blurayremote2012.core.CentralManager;
import com.zennolor.avc.diga.blurayremote2012.util.DefineValues;
import com.zennolor.avc.diga.blurayremote2012.util.HttpCom;
import com.zennolor.avc.diga.blurayremote2012.util.INotifyThread;
import com.zennolor.avc.diga.blurayremote2012.util.NotifyThread;
import com.zennolor.avc.diga.blurayremote2012.util.ReturnValue;
import com.zennolor.avc.diga.blurayremote2012.util.Utility;
import com.zennolor.avc.diga.blurayremote2012.widget.DragLayout;
import com.zennolor.avc.diga.blurayremote2012.widget.EditViewLayout;
import com.zennolor.avc.diga.blurayremote2012.widget.GestureLayout;
import com.zennolor.avc.diga.blurayremote2012.widget.IDragLayout;
import com.zennolor.avc.diga.blurayremote2012.widget.IImageButtonWithAction;
import com.zennolor.avc.diga.blurayremote2012.widget.IRootLayout;
import com.zennolor.avc.diga.blurayremote2012.widget.ImageButtonWithAction;
import com.zennolor.avc.diga.blurayremote2012.widget.MoreViewLayout;
import com.zennolor.avc.diga.blurayremote2012.widget.RootLayout;
import com.zennolor.avc.diga.blurayremote2012.widget.ShakeLayout;
import com.zennolor.avc.diga.blurayremote2012.widget.TimerLayout;

import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * メインViewとなるActivityのクラスです。
 *
 */
@SuppressLint("DefaultLocale")
public class MainTabActivity extends RootActivity implements OnTouchListener, IImageButtonWithAction, IRootLayout, IDragLayout, SensorEventListener,INotifyThread {
	
	/**
	 * Handle id given to NotifyThread.handlingOnMainThread and checked in processingOnMainThread
	 * to recognise timer commands.
	 */
	private static final int sTimerKick = 1;
	/**
	 * Orientation last handled by init(); being static it outlives the instance, and init compares
	 * it with the current orientation to decide whether to restore the remembered portrait page.
	 */
	private static int mOrientation = Configuration.ORIENTATION_PORTRAIT;
	/**
	 * 最後にタップされたボタン
	 */
	private static ImageButtonWithAction mLastPortraitBtn = null;
	
	/**
	 * 最後に選択されたボタンのremoconのレイアウトID
	 */
	private static int mLastPortraitId = 0;
	/**
	 * 1 to 5 for the first to More button last chosen in portrait, 0 for none; init uses it to
	 * re-check the matching new button instance after re-inflation.
	 */
	private static int mSelectBtnIndex = 0;
	
	private CentralManager mManager = CentralManager.getInstance();
	
	/**
	 * Moreボタンのインスタンス。
	 */
	private ImageButtonWithAction mMoreBtn = null;
	/**
	 * Tab buttons are looked up again by each init() because setContentView replaces every view.
	 */
	private ImageButtonWithAction mFirstBtn = null;
	private ImageButtonWithAction mSecondBtn = null;
	private ImageButtonWithAction mThirdBtn = null;
	private ImageButtonWithAction mFourthBtn = null;
	/**
	 * Order is first to fourth, then More; onMoving and onTouchEnd stop at length - 1, so More is
	 * never a drop target, and each index matches the index passed to setCurrentTopButtonAttr.
	 */
	private ImageButtonWithAction[] mBtnArray = null;
	/**
	 * Bitmap of the button being dragged; recycled and cleared in onTouchEnd.
	 */
	private Bitmap mDragImage = null;

	private float mAccel = 0.0f;        // acceleration apart from gravity
	private float mAccelCurrent = SensorManager.GRAVITY_EARTH;    // current acceleration including gravity
	private float mAccelLast = SensorManager.GRAVITY_EARTH;       // last acceleration including gravity
    /**
     * Time the last shake command was sent; onSensorChanged ignores events for
     * DefineValues.ACTION_SHAKE_DELAY ms after it, and 0 lets the next shake fire at once.
     */
    private long mAccelTime = 0;
	/**
	 * One Timer per scheduled entry; created on first use by startTimerEvent and emptied by
	 * clearTimerEvent.
	 */
	private ArrayList<Timer> mTimers = null;	
	/**
	 * True while the edit page (title tag "T:tabview_edit,L:") is shown; changeRemocon then
	 * refuses to swap pages and tab taps only re-check More.
	 */
	private boolean mBlockChange = false;
	/**
	 * False while the options menu is shown; changeRemoconView then only re-checks
	 * mLastPortraitBtn instead of switching pages.
	 */
	private boolean mMenuClose = true;
	/**
	 * Activity作成時のイベントメソッドです。
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		// The static selection would otherwise carry over from an earlier instance; with it
		// cleared, init opens the first button's page.
		mLastPortraitBtn = null;
		mLastPortraitId = 0;
		mSelectBtnIndex = 0;
		
		// Broken saved data ends the activity with a result code for the caller, before any layout
		// is set.
		if(!this.mManager.verifySaveDataOfMemory()) {
			this.setResult(DefineValues.RESULT_CODE_BROKENSAVEDATA);
			this.finish();
		}else {
			this.setContentView(R.layout.main_frame);
			init();
			// Registers this activity for onClick and onLongPress from ImageButtonWithAction;
			// onPause or onDestroy removes it.
			ImageButtonWithAction.addDelegate(this);
			String str = this.mManager.getSaveData(this, DefineValues.SAVEDATA_VIERACONNECT_ENABLE,"");
			// Setting "1" leaves orientation free so the landscape layout can appear; any other
			// value locks the screen to portrait.
			if(str.equals("1")) {
				if(getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED ) {
					this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
				}
			}else {
				if(getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
					this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
			}
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	    // The layout is inflated again on rotation, so init() must look up all buttons again. Edit
	    // mode is left, so that init() can show a page; the edit page comes back with the portrait
	    // page that init() restores.
	    this.mBlockChange = false;
	    setContentView(R.layout.main_frame);
	    init();
	}
	
	/**
	 * 上部ボタンがクリックされているか否かを返します。
	 */
	public boolean onClick(ImageButtonWithAction sender) {
		// Taps are ignored while a GestureLayout dialog is showing.
		if(GestureLayout.GetDialogShowing()){
			return false;
		}
		// Delegates also hear buttons outside the tab bar, so only children of main_button_area
		// count as tab taps.
		if(sender.isChild(findViewById(R.id.main_button_area)) == false) {
			return false;
		}
		if(this.mBlockChange) {
			this.changeButtonState(mMoreBtn);
			return false;
		}
		this.changeRemoconView(sender, true);
		return true;
	}
	/**
	 * 選択されたボタンに対応する画面へ切り替えます。
	 */
	private void changeRemoconView(ImageButtonWithAction sender, boolean moreCheck) {
		int id = 0;
		String preRemocon = (String)mManager.getCurrentObject(1);
		// More was tapped, a More sub-page tag is remembered as object 1, and the menu is closed.
		if((sender == mMoreBtn) && (preRemocon != null) && (mMenuClose == true)) {
			// No other tab checked means More was already current; a second tap clears the
			// remembered sub-page and the one-level recursion then takes the else branch, showing
			// the More tag's own view.
			if(moreCheck && isMoreButtonChecked()) {
				mManager.setCurrentObject(1, null);
				changeRemoconView(mMoreBtn, true);
				
			}else {
				id = mManager.getResourceId(this, preRemocon, "V:");
				this.changeButtonState(sender);
				changeRemocon(id);
			}
		}else {
			if(mMenuClose == true) {
				// Any other case resolves the sender's own tag to a "V:" layout id; 0 means
				// nothing to show.
				id = mManager.getResourceId(this, (String)sender.getTag(), "V:");
				// Tapping the tab whose page is already shown only re-checks it, without
				// re-inflating.
				if((id == mLastPortraitId) && (sender != mMoreBtn)) {
					this.changeButtonState(sender);
					
				}else if(id > 0) {
					this.changeButtonState(sender);
					changeRemocon(id);
				}
			}else {
				// With the menu open no page changes; the check returns to the last portrait
				// button.
				this.changeButtonState(mLastPortraitBtn);
			}
		}		
		// Only portrait selections made with the menu closed are remembered; a sender that is none
		// of the five leaves the index as it was.
		if(mMenuClose == true && mOrientation == Configuration.ORIENTATION_PORTRAIT) {
			mLastPortraitBtn = sender;
			mLastPortraitId = id;
			if(null != mFirstBtn) mSelectBtnIndex = (mFirstBtn == sender) ? 1 : mSelectBtnIndex;
			if(null != mSecondBtn) mSelectBtnIndex = (mSecondBtn == sender) ? 2 : mSelectBtnIndex;
			if(null != mThirdBtn) mSelectBtnIndex = (mThirdBtn == sender) ? 3 : mSelectBtnIndex;
			if(null != mFourthBtn) mSelectBtnIndex = (mFourthBtn == sender) ? 4 : mSelectBtnIndex;
			if(null != mMoreBtn) mSelectBtnIndex = (mMoreBtn == sender) ? 5 : mSelectBtnIndex;
		}
	}

	
	/**
	 * 押された上部ボタンが長押しか否かを返します。
	 */
	public boolean onLongPress(ImageButtonWithAction sender) {
		// Long presses are never consumed.
		return false;
	}
	
	/**
	 * Moreボタンでメニューシートが表示されているか否かを返します。
	 * @return Moreボタン状態
	 */
	private boolean isMoreButtonChecked() {
		// Missing buttons count as unchecked, so this is true when none of the first four is
		// checked.
		return ((mFirstBtn == null) || (mFirstBtn.isChecked() == false)) &&
			   ((mSecondBtn == null) || (mSecondBtn.isChecked() == false)) &&
			   ((mThirdBtn == null) || (mThirdBtn.isChecked() == false)) &&
			   ((mFourthBtn == null) || (mFourthBtn.isChecked() == false));
	}
	
	/**
	 * 現在のボタンを取得します。
	 * @return 現在のボタン
	 */
	private ImageButtonWithAction getCurrentButton() {
		// Returns the first checked button in order first to More, or null when none is checked.
		return (mFirstBtn != null && mFirstBtn.isChecked())? mFirstBtn : (mSecondBtn != null && mSecondBtn.isChecked())? mSecondBtn :
			(mThirdBtn != null && mThirdBtn.isChecked())? mThirdBtn : (mFourthBtn != null && mFourthBtn.isChecked())? mFourthBtn :
			(mMoreBtn != null && mMoreBtn.isChecked())? mMoreBtn : null;
	}
	
	/**
	 * リソースIDで参照される画面を中央画面に表示させます。
	 * @param id リソースID
	 */
	private void changeRemocon(int id) {
		
		// While the edit page is shown no page may replace it; onBackPressed or rotation clear the
		// flag first.
		if(this.mBlockChange)
			return;
		
		if (id > 0) {
			
			View v = View.inflate(this, id, null);
			
			FrameLayout mainView = (FrameLayout)this.findViewById(R.id.main_view_area);
			// The old page is taken before removal so its end() can run after the new page is in
			// place.
			ViewGroup oldLayout = (ViewGroup)mainView.getChildAt(0);
			mainView.removeAllViews();
			mainView.addView(v);
			
			// Each page resource must hold a RootLayout with id tab_main_view whose tag is a
			// comma-joined string such as "T:tabview_edit,L:"; its "T:" part names the title
			// string.
			RootLayout root = (RootLayout)v.findViewById(R.id.tab_main_view);
			String title = (String)root.getTag();
			id = this.mManager.getResourceId(this, title, "T:");
			if (id > 0) {
				TextView tv = (TextView)this.findViewById(R.id.main_tab_title);
				tv.setText(this.getResources().getString(id));
			}
			
			// Only this exact tag marks the edit page and turns on mBlockChange.
			if(title != null && title.equals("T:tabview_edit,L:"))
				this.mBlockChange = true;
			
			TextView tv = (TextView)this.findViewById(R.id.main_tab_subtitle);
			// Any "L:" part shows the destination name as subtitle; otherwise the subtitle is
			// hidden but keeps its space.
			if (title != null && title.indexOf("L:") >= 0) {
				tv.setText(this.mManager.getDestinationName(this));
				tv.setVisibility(View.VISIBLE);
			}else {
				tv.setVisibility(View.INVISIBLE);
			}
			
			// Order matters: the old page's end() runs before the new page's start().
			if(oldLayout != null) {
				RootLayout rootLayout = (RootLayout)oldLayout.findViewById(R.id.tab_main_view);
				if(rootLayout != null)
					rootLayout.end();
			}
			
			root.setDelegate(this);
			root.start(this);
		}
	}

	/**
	 * 選択されたボタンのみをチェック状態にします。
	 */
	private void changeButtonState(ImageButtonWithAction selected) {
		if (mFirstBtn != null) mFirstBtn.setChecked(mFirstBtn == selected);
		if (mSecondBtn != null) mSecondBtn.setChecked(mSecondBtn == selected);
		if (mThirdBtn != null) mThirdBtn.setChecked(mThirdBtn == selected);
		if (mFourthBtn != null) mFourthBtn.setChecked(mFourthBtn == selected);
		if (mMoreBtn != null) mMoreBtn.setChecked(mMoreBtn == selected);
	}


	/**
	 * 上部ボタン、下部ボタンの参照を取得します。<br>
	 * また、レイアウトID情報に分解し、表示するViewも取得します。<br>
	 */
	private void init(){
		
		// info must hold at least five entries; indexes 0 to 4 go to the first to More buttons.
		int orientation = Utility.getOrientation(this);
		String[] info = this.mManager.getCurrentTopButtonAttr(orientation);
		// Applied in raw pixels (COMPLEX_UNIT_PX), so it does not scale with density.
		float textSize = 16;
		
		this.mFirstBtn = (ImageButtonWithAction)this.findViewById(R.id.main_tabbtn_1);
		if (this.mFirstBtn != null) {
			this.mFirstBtn.setTag(info[0]);
			this.mFirstBtn.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, textSize);
		}
		this.mSecondBtn = (ImageButtonWithAction)this.findViewById(R.id.main_tabbtn_2);
		if (this.mSecondBtn != null) {
			this.mSecondBtn.setTag(info[1]);
			this.mSecondBtn.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, textSize);
		}
		this.mThirdBtn = (ImageButtonWithAction)this.findViewById(R.id.main_tabbtn_3);
		if (this.mThirdBtn != null) {
			this.mThirdBtn.setTag(info[2]);
			this.mThirdBtn.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, textSize);
		}
		this.mFourthBtn = (ImageButtonWithAction)this.findViewById(R.id.main_tabbtn_4);
		if (this.mFourthBtn != null) {
			this.mFourthBtn.setTag(info[3]);
			this.mFourthBtn.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, textSize);
		}
		this.mMoreBtn = (ImageButtonWithAction)this.findViewById(R.id.main_tabbtn_5);
		if (this.mMoreBtn != null) {
			this.mMoreBtn.setTag(info[4]);
			this.mMoreBtn.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, textSize);
		}
		mBtnArray = new ImageButtonWithAction[]{
				this.mFirstBtn,
				this.mSecondBtn,
				this.mThirdBtn,
				this.mFourthBtn,
				this.mMoreBtn
		};
		// Every tab gets this activity as touch listener so onTouch can start drags on the edit
		// page.
		for(int i = 0; i < mBtnArray.length;i++) {
			mBtnArray[i].setOnTouchListener(this);
		}
		// Restores when orientation changed since the last init or the screen is locked to
		// portrait; e.g. turning back to portrait with a remembered page id re-checks button
		// mSelectBtnIndex and inflates that id, while landscape keeps id 0 and shows the first
		// button's page.
		if((mOrientation != orientation) || (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)) {
			mOrientation = orientation;
			int id = 0;
			if(orientation == Configuration.ORIENTATION_PORTRAIT && mLastPortraitBtn != null && mLastPortraitId != 0)
			{
				id = mLastPortraitId;
			}
			if(id == 0)
			{
				changeRemoconView(mFirstBtn, true);
			}else
			{
				// The button by index, not mLastPortraitBtn, is re-checked, because that field
				// points at a view from the replaced layout; index 0 checks none.
				switch(mSelectBtnIndex)
				{
				case 1:changeButtonState(mFirstBtn);break;
				case 2:changeButtonState(mSecondBtn);break;
				case 3:changeButtonState(mThirdBtn);break;
				case 4:changeButtonState(mFourthBtn);break;
				case 5:changeButtonState(mMoreBtn);break;
				}
				
				changeRemocon(id);
			}
		}else {
			changeRemoconView(mFirstBtn, true);
		}
		// The static button must be one of this layout's, so that a tap while the menu is open
		// checks a button that is shown.
		mLastPortraitBtn = getCurrentButton();
		// Progress bar starts hidden and is handed to HttpCom as its network indicator.
		ProgressBar pb = (ProgressBar)this.findViewById(R.id.main_net_progress);
		if(null != pb) {
			pb.setVisibility(View.INVISIBLE);
			HttpCom.setIndicator(pb);
		}
	}
	
	@Override
	protected void onPause() {
		
		// The delegate added in onCreate is removed here only when finishing (else in onDestroy),
		// so it stays registered while paused.
		if(this.isFinishing()) {
			ImageButtonWithAction.removeDelegate(this);
		}
		
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		// An activity that the system destroys without finishing it is removed here.
		ImageButtonWithAction.removeDelegate(this);
		super.onDestroy();
	}
	
	/**
	 * OSの戻るボタンが押された時の動作を指定します。<br>
	 */
	@Override
	public void onBackPressed() {

		// Back on the edit page leaves edit mode and shows the More tab again, including a
		// remembered More sub-page.
		if(this.mBlockChange) {
			this.mBlockChange = false;
			this.changeRemoconView(this.mMoreBtn, true);
		}else {
			RootLayout currentlayout = getCurrentLayout();
			if(currentlayout != null) {
				// The page decides; RELOAD re-shows the current tab's page and OK lets the
				// activity handle back as usual, and both bits may be set.
				int ret = currentlayout.onBackPressed(this.mMoreBtn != null && this.mMoreBtn.isChecked());
				if((ret & DefineValues.BACKPRESSED_RELOAD) == DefineValues.BACKPRESSED_RELOAD) {
					ImageButtonWithAction btn = getCurrentButton();
					if(btn != null)
						changeRemoconView(btn, true);
				}
				if((ret & DefineValues.BACKPRESSED_OK) == DefineValues.BACKPRESSED_OK)
					super.onBackPressed();
			}else
				super.onBackPressed();
		}

	}

	@Override
	public int onEventNotification(RootLayout sender, Object arg1, Object arg2) {
		
		// A null sender comes from onTouch for a tab button; More is excluded, so it cannot be
		// dragged.
		if(sender == null) {
			if(mMoreBtn != arg1)
			{
				int action = (Integer)arg2;
				if(action == MotionEvent.ACTION_DOWN)
				{
					// ACTION_DOWN adds an invisible ImageView, tagged with the button's tag and
					// holding its bitmap, and hands it to DragLayout, which then calls onMoving
					// and onTouchEnd.
					DragLayout dv = (DragLayout)findViewById(R.id.main_all_layout);
					if(dv != null)
					{
						ImageButtonWithAction tmp = (ImageButtonWithAction)arg1;
						ImageView iv = new ImageView(this);
						mDragImage = tmp.getNewBitmap(-1, null, false);
						iv.setImageBitmap(mDragImage);
						iv.setTag(tmp.getTag());
						iv.setVisibility(View.INVISIBLE);
						dv.addView(iv);
						dv.startDragView(iv,this);
					}
				}else if(action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
				{
					DragLayout dv = (DragLayout)findViewById(R.id.main_all_layout);
					dv.endDragView();
				}
				return 0;
			}
		}else {
			// Classes are compared exactly, so a subclass of these layouts matches no branch.
			if(sender.getClass() == MoreViewLayout.class) {
				String tag = (String)arg1;
				// A tag picked in the More list is shown under More if it resolves to a view;
				// moreCheck false keeps the tap from being read as a second press on More.
				int id = this.mManager.getResourceId(this, tag, "V:");
				if (id > 0) {
					this.mManager.setCurrentObject(1, arg1);
					this.changeRemoconView(mMoreBtn, false);
				}
			}else if(sender.getClass() == EditViewLayout.class && arg1 != null) {
				// arg2 must be the Integer touch action; EditViewLayout starts drags the same way
				// tab buttons do.
				int action = (Integer)arg2;
				if(action == MotionEvent.ACTION_DOWN)
				{
					DragLayout dv = (DragLayout)findViewById(R.id.main_all_layout);
					if(dv != null)
					{
						ImageButtonWithAction tmp = (ImageButtonWithAction)arg1;
						ImageView iv = new ImageView(this);
						mDragImage = tmp.getNewBitmap(-1, null, false);
						iv.setImageBitmap(mDragImage);
						iv.setTag(tmp.getTag());
						iv.setVisibility(View.INVISIBLE);
						dv.addView(iv);
						dv.startDragView(iv,this);
					}
				}else if(action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
				{
					DragLayout dv = (DragLayout)findViewById(R.id.main_all_layout);
					dv.endDragView();
				}
				return 0;
			}else if(sender.getClass() == ShakeLayout.class) {
				// Shake and timer pages restart the listener or schedule from the current saved
				// settings.
				startShake();
			}else if(sender.getClass() == TimerLayout.class) {
				startTimerEvent();
			}
		}
		return 0;
	}
	
	/**
	 * オプションメニューを作成します。
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = this.getMenuInflater();
		inflater.inflate(R.menu.main_view_menu, menu);
		return true;
	}


	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		
		super.onPrepareOptionsMenu(menu);

		// With no current page the method returns false and the menu does not open.
		boolean isReady = false;
		
		RootLayout currentlayout = getCurrentLayout();
		if(currentlayout != null) {
			int size = menu.size();
			for(int i = 0;i < size;i++) {
				int status = currentlayout.isEnableMenuItem(menu.getItem(i).getItemId());
				// Status 1 shows the item only if the layout is ready, status 2 shows it disabled,
				// and any other status hides it. While mMenuClose is false tab taps do not switch
				// views. Returning false keeps the menu from opening.
				if(status == DefineValues.MENU_ENABLE) {
					// The page's onPrepareOptionsMenu runs once for each enabled item; e.g.
					// statuses hidden and disabled give isReady true, a menu with one greyed item
					// and mMenuClose false.
					boolean ready = currentlayout.onPrepareOptionsMenu(menu);
					if(ready) {
						menu.getItem(i).setEnabled(true);
						menu.getItem(i).setVisible(true);
						isReady = true;
						mMenuClose = false;
					}
				}else if(status == DefineValues.MENU_DISABLE) {
					menu.getItem(i).setEnabled(false);
					menu.getItem(i).setVisible(true);
					isReady = true;
					mMenuClose = false;	
				}else {
					menu.getItem(i).setVisible(false);
					mMenuClose = true;
				}
			}
			// The menu opens when any item is shown, so it counts as open then.
			mMenuClose = !isReady;
		}
		
		return isReady;
	}
	
	@Override
	public void onOptionsMenuClosed(Menu menu) {
		
		super.onOptionsMenuClosed(menu);
		
		mMenuClose = true;
	}
	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		
		super.onMenuItemSelected(featureId, item);
		
		// Picking an item closes the menu, so a reload below may switch the view.
		mMenuClose = true;
		RootLayout currentlayout = getCurrentLayout();
		
		if(currentlayout != null) {
			int ret = currentlayout.onSelectMenuItem(item.getItemId());
			// A reload re-shows the current tab with moreCheck false, so More keeps its remembered
			// sub-page.
			if((ret & DefineValues.SELECTEDITEM_RELOAD) == DefineValues.SELECTEDITEM_RELOAD) {
				ImageButtonWithAction btn = getCurrentButton();
				if(btn != null)
					changeRemoconView(btn, false);
			}
		}
		
		mMenuClose = true;
		
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	@Override
	public void onMoving(DragLayout sender, float x, float y) {
		// Checks the tab under the finger as the drop target; x and y are compared with on-screen
		// rectangles, so they must be screen coordinates.
		for(int i = 0;i < mBtnArray.length - 1;i++)
		{
			if(mBtnArray[i] != null)
			{
		    	int[] location = new int[2];
		    	mBtnArray[i].getLocationOnScreen(location);
		    	final Rect rect = new Rect(
		    			location[0], location[1],
		    			location[0] + mBtnArray[i].getWidth(), location[1] + mBtnArray[i].getHeight()); 
		    	if (rect.contains((int)x, (int)y)) {
		    		mBtnArray[i].setChecked(true);
		    	}else {
		    		mBtnArray[i].setChecked(false);
		    	}
			}
		}
	}

	@Override
	public void onTouchEnd(DragLayout sender, float x,float y) {
		// The drag view's tag is the dragged button's tag; a drop outside every tab changes
		// nothing.
		String tag = (String)sender.getDragView().getTag();
		for(int i = 0;i < mBtnArray.length - 1;i++)
		{
			if(mBtnArray[i] != null)
			{
		    	int[] location = new int[2];
		    	mBtnArray[i].getLocationOnScreen(location);
		    	final Rect rect = new Rect(
		    			location[0], location[1],
		    			location[0] + mBtnArray[i].getWidth(), location[1] + mBtnArray[i].getHeight()); 
		    	if (rect.contains((int)x, (int)y)) {
		    		// Swap: the tab m holding the dragged tag takes the target's tag, then the
		    		// target takes the dragged tag, both saved by index; e.g. dragging B from slot
		    		// 1 onto D in slot 3 gives D in 1 and B in 3. A tag from EditViewLayout that
		    		// no tab holds only replaces the target.
		    		for(int m = 0;m < mBtnArray.length - 1;m++) {
		    			if(mBtnArray[m].getTag().toString().equals(tag)) {
		    				Object tagtmp = mBtnArray[i].getTag();
		    				mBtnArray[m].setTag(tagtmp);
		    				mManager.setCurrentTopButtonAttr(m, (String)tagtmp);
		    				break;
		    			}
		    		}
		    		mBtnArray[i].setChecked(false);
		    		mBtnArray[i].setTag(tag);
		    		mManager.setCurrentTopButtonAttr(i, tag);
		    		mManager.save(this);
		    		break;
		    	}
			}
		}
		// The bitmap copy is freed once the drop is handled.
		if(mDragImage != null) {
			if(!mDragImage.isRecycled()) {
				mDragImage.recycle();
				mDragImage = null;
			}
		}
		
	}
	
    /**
     * 現在のレイアウトクラスを取得します。<br>
     */
	private RootLayout getCurrentLayout() {
		// Returns null when the main area or its page is missing.
		RootLayout root = null;
		FrameLayout mainView = (FrameLayout)this.findViewById(R.id.main_view_area);
		if(mainView != null) {
			ViewGroup currentlayout = (ViewGroup)mainView.getChildAt(0);
			if(currentlayout != null) {
				root = (RootLayout)currentlayout.findViewById(R.id.tab_main_view);
			}
		}
		return root;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {}

	@Override
	public void onSensorChanged(SensorEvent event) {
		RootLayout root = getCurrentLayout();
		// Events within the delay after the last sent command are dropped.
		if((System.currentTimeMillis() - mAccelTime) < DefineValues.ACTION_SHAKE_DELAY) return;
		// Runs when no page is shown or the page allows shake actions.
		if((root == null) || (root.isAction(DefineValues.ISACTION_SHAKE) == DefineValues.ACTION_GO)) {
		      float x = event.values[0];
		      float y = event.values[1];
		      float z = event.values[2];
		      mAccelLast = mAccelCurrent;
		      // Magnitude of acceleration; delta is its change, and mAccel decays by 0.9 per event
		      // while adding delta. E.g. at rest 9.81 and then 17.5 give delta 7.69, mAccel 7.69,
		      // above the 7.0 threshold.
		      mAccelCurrent = (float)Math.sqrt(x * x + y * y + z * z);
		      float delta = mAccelCurrent - mAccelLast;
		      mAccel = mAccel * 0.9f + delta; // perform low-cut filter
		      if (mAccel > 7.0) {
		    	  // Filter state is reset so one shake fires once.
		    	  mAccel = 0.0f;
		    	  mAccelCurrent = SensorManager.GRAVITY_EARTH;
		    	  mAccelLast = SensorManager.GRAVITY_EARTH;
		    	  // The saved shake entry is resolved with the "C:" prefix; the trailer command
		    	  // starts a Trailer instead of being sent.
		    	  String remote = this.mManager.getSaveData(this, DefineValues.SAVEDATA_SHAKE_INFO, null);
		    	  if(remote != null) {
		    		  int resId = this.mManager.getResourceId(this, remote, "C:");
		    		  if(resId > 0) {
		    			  if(resId == R.string.COMMAND_PLAYBACK_TRAILER) {
		    				  Trailer trailer = new Trailer();
		    				  trailer.start(this);
		    			  }else {		    				  
			    			  Utility.sendCommand(this, resId, null);
			    			  mAccelTime = System.currentTimeMillis();
		    			  }
		    		  }
		    	  }
	    	  }
		}

	}
	
	@Override
	protected void onResume() {
		super.onResume();

		// With a saved IP outside dummy mode the device is checked first; when it is gone the
		// activity finishes with a result code before shake and timers start.
		String ip = this.mManager.getSaveData(this, DefineValues.SAVEDATA_SELECTED_IP,"");
		if(ip.length() > 0 && Utility.isDummy() == false) {
			HttpCom comm = new HttpCom(Utility.getCgiUrlForModel(ip), this);
			ReturnValue ret = comm.checkDevice(ip, false);
			if(ret == ReturnValue.NODEVICE) {
				this.setResult(DefineValues.RESULT_CODE_NODEVICE);
				this.finish();
				return;
			}
		}
		startShake();
		startTimerEvent();
	}
	
	private void startShake() {
		String str = this.mManager.getSaveData(this, DefineValues.SAVEDATA_SHAKE_ENABLE,"0");
		if(str.equals("1")) {
    		// Filter state is reset on register so an old reading cannot count as a shake, and
    		// mAccelTime 0 allows a command at once.
    		Utility.setOrientationSensor(this, this);
    		mAccelCurrent = SensorManager.GRAVITY_EARTH;
    		mAccelLast = SensorManager.GRAVITY_EARTH;
    		mAccelTime = 0;
		}else {
    		Utility.removeOrientationSensor(this, this);
		}
	}
	
	@Override
	protected void onStop() {	  
		super.onStop();
		
	    // Stops the sensor and all timers; onResume starts them again.
	    Utility.removeOrientationSensor(this, this);	    
	    clearTimerEvent();
	}

	protected void clearTimerEvent() {
		// Cancels every Timer and empties the list, which is kept for reuse.
		if(mTimers != null) {
			for(Timer item: mTimers) {
				item.cancel();
			}
			mTimers.clear();
		}
	}
	
	private void startTimerEvent() {
		
		// Clearing first keeps repeated calls from onResume and TimerLayout from scheduling the
		// same entry twice.
		clearTimerEvent();
		
		if(mTimers == null) {
			mTimers = new ArrayList<Timer>();
		}
		
		String command = this.mManager.getSaveData(this, DefineValues.SAVEDATA_TIMER_ENABLE,"0");
		if(command.equals("1")) {
			String timerValues = this.mManager.getSaveData(this, DefineValues.SAVEDATA_TIMER_INFO, null);
			if(timerValues != null) {
				// Saved entries are separated by "!", and each has an "M:" part holding epoch
				// milliseconds; only times accepted by Utility.isDatetimeInCurrentAndJust get
				// their own Timer.
				String[] commands = timerValues.split("!");
				for(int i = 0; i < commands.length;++i) {
					try {
						String datetimeStr = this.mManager.getTagString(commands[i], "M:");
						Date datetime = new Date(Long.parseLong(datetimeStr));
						if(Utility.isDatetimeInCurrentAndJust(datetime)) {
							Timer timer = new Timer();
							timer.schedule(new EventTask(commands[i]), datetime);
							mTimers.add(timer);
						}
					}catch(Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	/**
	 * Runs on the Timer's thread, so the entry is passed to the main thread under sTimerKick.
	 */
	protected void timerEventProc(String command) {
		NotifyThread.handlingOnMainThread(this, command, sTimerKick, 0, false);
	}
	
	/**
	 * Holds one full saved entry string until its time comes.
	 */
	class EventTask extends TimerTask{
		private String mCommand;
		
		public EventTask(String command) {
			mCommand = command;
		}
		
		@Override
		public void run() {
			timerEventProc(mCommand);
		}
	}

	/**
	 * Of the INotifyThread callbacks only processingOnMainThread does work here.
	 */
	@Override
	public boolean preMethod(NotifyThread sender, int id) { return false; }

	@Override
	public boolean runMethod(NotifyThread sender, int id) { return false; }

	@Override
	public void endMethod(NotifyThread sender, int id) {}

	@Override
	public void exceptionMethod(NotifyThread sender, int id) { }

	@Override
	public void processingOnMainThread(Object arg, int handleId) {
		// The whole entry is resolved with "C:" and sent only when a page is shown and allows
		// timer actions; unlike shake, no page means no command.
		if(handleId == sTimerKick) {
			String command = (String)arg;
			RootLayout layout = getCurrentLayout();
			if((layout != null) && (layout.isAction(DefineValues.ISACTION_TIMER) == DefineValues.ACTION_GO)) {
				int resId = this.mManager.getResourceId(this, command, "C:");
				Utility.sendCommand(this, resId, null);
			}
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Outside the edit page false lets the button handle the touch normally; on it the touch
		// is consumed, and only down and up go to onEventNotification, since DragLayout tracks the
		// moves.
		boolean res = true;
		if(!this.mBlockChange) { // 編集画面以外
			res = false;
		}else { // 編集画面
			ImageButtonWithAction imgBtn = (ImageButtonWithAction)v;
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				onEventNotification(null, imgBtn, event.getAction());
			}else if(event.getAction() == MotionEvent.ACTION_UP){
				onEventNotification(null, imgBtn, event.getAction());
			}
			res = true;
		}
		return res;
	}
}
