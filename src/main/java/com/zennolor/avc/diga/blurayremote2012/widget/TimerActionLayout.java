/*
 * Timer-editing screen where the user picks one action from a checked list; the choice goes back
 * through mDelegate. setInitData must run before start for a previous choice to be preselected.
 * start builds the list from the "actions" string array and skips entries whose title contains the
 * trailer text. It then selects mInitData, or the first kept entry if there is no previous choice.
 * Tapping a row only moves the check mark in TimerActionListAdapter. OK reports the adapter's
 * selected key, while Cancel and Back report null. mEnd and mClosing together let only the first
 * button press notify the delegate.
 */
package com.zennolor.avc.diga.blurayremote2012.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zennolor.avc.diga.blurayremote2012.R;
import com.zennolor.avc.diga.blurayremote2012.RootActivity;
import com.zennolor.avc.diga.blurayremote2012.util.DefineValues;

/**
 * タイマー編集画面での動作選択　のView クラスです
 *
 *
 */
public class TimerActionLayout extends TimerLayout implements 
						View.OnClickListener,
	                    AdapterView.OnItemClickListener {
	/**
	 * Key of the previously chosen action. Null means none, so start falls back to the first
	 * listed entry.
	 */
	private String	mInitData = null;
	/**
	 * Set once OK or Cancel has notified the delegate; start clears it again.
	 */
	private boolean mClosing = false;
	
	/**
	 *コンストラクタです
	 *
	 * @param context. Context です
	 *
	 */	
	public TimerActionLayout(Context context) {
		super(context);
		
	}
	
	/**
	 *コンストラクタです
	 *
	 * @param context. Context です
	 * @param attrs. Attributes です
	 *
	 */ 
	public TimerActionLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 *コンストラクタです
	 *
	 * @param context. Context です
	 * @param attrs. Attributes です
	 * @param defStyle. スタイルです
	 *
	 */ 
	public TimerActionLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 *Viewに渡されたデータ
	 *
	 * 選択済みの動作の初期値データです
	 *
	 * @param initData. Objectです
	 *
	 */
	@Override
	protected void setInitData(Object initData) {
		super.setInitData(initData);
		// The value is cast to String, so any other non-null type throws ClassCastException here.
		mInitData = (String)initData;
	}
	
	/**
	 * 初期化処理です。
	 *
	 * @param parent. Activity です
	 *
	 */
    @Override
	public void start(RootActivity parent) {
		super.start(parent);
		
		Button b = (Button)findViewById(R.id.timer_set_action_ok);
		if (b != null) {
			b.setOnClickListener(this);
		}
		b = (Button)findViewById(R.id.timer_set_action_cancel);
		if (b != null) {
			b.setOnClickListener(this);
		}

		ListView lv = (ListView)findViewById(R.id.timer_set_action_list);
		if (lv != null) {
			lv.setOnItemClickListener(this);
			// make array adapter
			TimerActionListAdapter adapter = new TimerActionListAdapter(getContext(), R.id.timer_set_action_list);
			lv.setAdapter(adapter);

			// 動作一覧(A:actions)を取得しlistに追加します
			int resId = mManager.convertToLocationId(getContext(), "actions", "A:");
			String[] items = getContext().getResources().getStringArray(resId);
			String    firstItem = null;
			String title;
			String trailer = getContext().getResources().getString(R.string.action_trailer);
			for (int index = 0; index < items.length; index++) {
				title = getContext().getResources().getString(mManager.getResourceId(getContext(), items[index], "T:"));
				if (title != null) {
					// トレーラーを含む項目は除外します
					if (title.contains(trailer) == false) {
						TimerActionItemInfo fii = new TimerActionItemInfo();
						fii.mAttrbute = items[index];
						adapter.add(fii);
						// Stays null if every entry was filtered out, and the adapter then gets a
						// null selection.
						if (firstItem == null) {
							firstItem = fii.mAttrbute;
						}
					}
				}
			}
			// set selected string
			if (mInitData == null) {
				adapter.setSelectedString(firstItem);
			}
			else {
				adapter.setSelectedString(mInitData);
			}
			adapter.notifyDataSetChanged();
			lv.invalidateViews();
		}
		// Looked up on the parent activity, because the tab title lies outside this view.
		TextView tv = (TextView)parent.findViewById(R.id.main_tab_title);
		if (tv != null) {
			tv.setText(R.string.app_action);
		}
		mClosing = false;
	}
    
    /**
     * クリック時に呼ばれます.
     *
     * @param v. View です
     *
     */
	@Override
	public void onClick(View v) {
		// mEnd is set by any click, even one matching neither button or made while mDelegate is
		// null. Later clicks are then ignored.
		if (mEnd == true) {
			return ;
		}
		mEnd = true;
		if (mClosing == false) {
			if ((v.getId() == R.id.timer_set_action_ok) && (mDelegate != null)) {
				mClosing = true;
				// get selected item
				ListView lv = (ListView)findViewById(R.id.timer_set_action_list);
				// The selection lives in the adapter, which the row taps in onItemClick keep up to
				// date.
				TimerActionListAdapter adapter = (TimerActionListAdapter)lv.getAdapter();
				mDelegate.onEventNotification(this, adapter.getSelectedString(), null);
			}
			else if ((v.getId() == R.id.timer_set_action_cancel) && (mDelegate != null)) {
				mClosing = true;
				mDelegate.onEventNotification(this, null, null);
			}
		}
	}
	
    /**
     * バック・ボタン時に呼ばれます. キャンセルとして処理します.
     *
     * @param moreSelected. boolean です
     *
     */
	@Override
	public int onBackPressed(boolean moreSelected) {
		// Back goes through the same path as Cancel, so it is ignored once a button has already
		// been handled.
		onClick(findViewById(R.id.timer_set_action_cancel));
		return DefineValues.BACKPRESSED_NOTHING;
	}
	
	/**
	 * 要素選択時に呼ばれます。
	 * 
	 * @param tempAdapt 要素の親です
	 * @param view 選択された要素です
	 * @param position 選択された要素の位置です
	 * @param id 選択された要素のIDです
	 */
	public void onItemClick(AdapterView<?> tempAdapt, View view, int position, long id) {
		
		// Tapping a row only changes the checked item and redraws; the delegate is told only by OK
		// or Cancel.
		ListView lv = (ListView)findViewById(R.id.timer_set_action_list);
		TimerActionListAdapter adapter = (TimerActionListAdapter)lv.getAdapter();
		TimerActionItemInfo item = adapter.getItem(position);
		
		
        if (item != null) {
			// set selected item
        	adapter.setSelectedString(item.mAttrbute);
        	
    		adapter.notifyDataSetChanged();
    		lv.invalidateViews();
        }
	}
}
