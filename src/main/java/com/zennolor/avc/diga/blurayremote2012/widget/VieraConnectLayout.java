/*
 * Settings screen with a toggle whose state is persisted through mManager as "1" or "0". The
 * toggle decides the activity's requested orientation and whether the type list and its title are
 * visible. start restores the toggle from saved data and builds the one-entry type list once. It
 * then calls changeControl so visibility matches the toggle. Tapping a list row marks it selected,
 * and resizeObject scales the text with an upper cap of 1.0.
 */
package com.zennolor.avc.diga.blurayremote2012.widget;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.zennolor.avc.diga.blurayremote2012.R;
import com.zennolor.avc.diga.blurayremote2012.RootActivity;
import com.zennolor.avc.diga.blurayremote2012.util.DefineValues;

public class VieraConnectLayout extends RootLayout implements CompoundButton.OnCheckedChangeListener,
		AdapterView.OnItemClickListener
{
	protected ListView mListView = null;
	/**
	 * Makes sure the adapter is built and attached only on the first start, even if start runs
	 * again.
	 */
	protected Boolean mInit = false;

	/**
	 * コンストラクタ
	 * @param context
	 */
	public VieraConnectLayout(Context context)
	{
		super(context);
		init();
	}

	/**
	 * コンストラクタ(xmlから呼ばれる)
	 * @param context
	 * @param attrs
	 */
	public VieraConnectLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	/**
	 * コンストラクタ(xmlから呼ばれる)
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public VieraConnectLayout(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * デフォルト値の設定
	 */
	protected void init()
	{
	}

	@Override
	public void start(RootActivity parent)
	{
		super.start(parent);

		ToggleButton toggle = (ToggleButton) findViewById(R.id.toggleButton1);
		if (toggle != null)
		{
			// The listener is attached before setChecked. If a saved "1" changes the state,
			// onCheckedChanged fires, which re-saves the value and sets the orientation during
			// start.
			toggle.setOnCheckedChangeListener(this);

			// A missing value comes back as "", which leaves the toggle unchecked. Only the exact
			// string "1" counts as enabled.
			String mode = mManager.getSaveData(getContext(), DefineValues.SAVEDATA_VIERACONNECT_ENABLE, "");
			toggle.setChecked(mode.equals("1"));
		}

		TypeListAdapter adapter;
		String item;

		mListView = (ListView) findViewById(R.id.vieraconnect_type_list);

		if (mListView != null)
		{
			if (mInit == false)
			{
				mInit = true;

				adapter = new TypeListAdapter(getContext(), R.layout.shake_list_item);

				item = getResources().getString(R.string.vieraconnect_typeA);

				adapter.add(item);
				// The list holds a single entry, vieraconnect_typeA, and that entry starts out
				// selected.
				adapter.setSelect(item);

				mListView.setAdapter(adapter);

				mListView.setOnItemClickListener(this);
			}
		}

		// Runs after the list is assigned. During the restore above, mListView may still have been
		// null, so only the title's visibility was set there.
		changeControl();
	}

	/**
	 * 画面遷移の閉じ側
	 */
	@Override
	public void end()
	{
		// The local cleanup runs before the base class's end.
		ending();
		super.end();
	}

	/**
	 * 終了処理を行う
	 */
	private void ending()
	{
	}

	/**
	 * トグルボタンのチェックが変更された時に呼ばれる
	 */
	@Override
	public void onCheckedChanged(CompoundButton button, boolean isChecked)
	{
		// アプリの縦横モード設定をSAVEする
		mManager.setSaveData(DefineValues.SAVEDATA_VIERACONNECT_ENABLE, (button.isChecked() ? "1" : "0"));
		// Every toggle change writes the saved data to storage at once.
		mManager.save(getContext());

		changeControl();

		// Checked leaves orientation to the system. Unchecked locks the screen to portrait.
		if (isChecked)
		{
			Log.d("VieraConnect", "ON");
			// 画面の向きはシステムに任せる
			mParent.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}
		else
		{
			Log.d("VieraConnect", "OFF");
			// 画面の向きは縦固定
			mParent.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		TypeListAdapter adapter;
		String item;

		adapter = (TypeListAdapter) parent.getAdapter();

		if (adapter != null)
		{
			item = adapter.getItem(position);

			adapter.setSelect(item);
			// Tells the list to redraw so the new selection shows.
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * トグルボタンの状態に応じてタイプ一覧の表示を切り替える
	 */
	private void changeControl()
	{
		View v;
		ToggleButton tb;

		tb = (ToggleButton) findViewById(R.id.toggleButton1);

		if (tb != null)
		{
			v = findViewById(R.id.vieraconnect_type_list_title);

			if (tb.isChecked())
			{
				if (v != null)
					v.setVisibility(View.VISIBLE);

				if (mListView != null)
					mListView.setVisibility(View.VISIBLE);
			}
			else
			{
				// INVISIBLE hides the title and list but keeps their space, so the rest of the
				// layout does not move.
				if (v != null)
					v.setVisibility(View.INVISIBLE);

				if (mListView != null)
					mListView.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * 画面サイズを変更する
	 */
	@Override
	protected void resizeObject(int _width, double rate, float density)
	{
		double textRate = (rate / density);

		// Text never scales above 1.0: rate 2.0 at density 1.0 is capped to 1.0, while rate 0.5
		// stays 0.5.
		if (1.0 < textRate)
		{
			textRate = 1.0;
		}
		
		// テキストサイズの変更
		changeTextSize(R.id.vieraconnect_type_list_title, 30, textRate);
		changeTextSize(R.id.textView3, 30, textRate);
		changeTextSize(R.id.toggleButton1, 16, textRate);
		
		// TextViewの高さを合わせる
		changeObjHeight(R.id.textView3, 30, 2.0);
		// Heights use base 30 with a fixed rate of 2.0, not textRate, so they do not follow the
		// screen scale.
		changeObjHeight(R.id.toggleButton1, 30, 2.0);
	}
}
