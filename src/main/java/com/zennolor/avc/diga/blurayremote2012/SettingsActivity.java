/*
 * Settings screen for auto-connect, destination, help and reset. init() reads the values from
 * CentralManager into the views. onPause writes the views back and saves, so edits are kept only
 * when the screen pauses. init() reruns after a destination change or a reset to refresh the
 * views. If the in-memory save data fails verification, the screen closes at once with
 * RESULT_CODE_BROKENSAVEDATA, a code that SearchDeviceActivity checks.
 */
package com.zennolor.avc.diga.blurayremote2012;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.zennolor.avc.diga.blurayremote2012.core.CentralManager;
import com.zennolor.avc.diga.blurayremote2012.util.DefineValues;

/**
 * 設定を行う
 *
 */
public class SettingsActivity
	extends RootActivity
	implements View.OnClickListener, DialogInterface.OnClickListener {
	/**
	 * デスティネーション
	 */
	private static final int REQ_DESTINATION = 0;
	
	/**
	 * 中央制御オブジェクト
	 */
	private CentralManager mManager = CentralManager.getInstance(); 
	
	/**
	 * Boolean値：ダイアログが表示中
	 */
	private boolean mDialogShowing = false;

	/**
	 * onCreate時処理
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// ライフサイクルの実行
		super.onCreate(savedInstanceState);

		// No layout is set on this path, so onPause finds no views and writes neither setting
		// before saving.
		if (!mManager.verifySaveDataOfMemory()) {
			setResult(DefineValues.RESULT_CODE_BROKENSAVEDATA);
			finish();
		}
		else {
			setContentView(R.layout.setting_view);

			init();
	
			Button select = (Button) findViewById(R.id.settings_destination_select);
			if (select != null) {
				select.setOnClickListener(this);
			}
			select = (Button) findViewById(R.id.settings_help_select);
			if (select != null) {
				select.setOnClickListener(this);
			}
			select = (Button) findViewById(R.id.settings_reset_select);
			if (select != null) {
				select.setOnClickListener(this);
			}
			select = (Button) findViewById(R.id.settings_ok);
			if (select != null) {
				select.setOnClickListener(this);
			}
		}
	}

	/**
	 * Loads the saved settings into the views and rescales them; it also runs again after a
	 * destination change or a reset.
	 */
	private void init() {
		String value = mManager.getSaveData(this, DefineValues.SAVEDATA_AUTOCONNECT, Boolean.toString(true));
		ToggleButton btn = (ToggleButton) findViewById(R.id.settings_auto_connect);
		if (btn != null) {
			btn.setChecked(Boolean.parseBoolean(value));
		}

		value = mManager.getSaveData(this, DefineValues.SAVEDATA_DESTINATION, "");
		TextView tv = (TextView) findViewById(R.id.settings_desination_title);
		if (tv != null) {
			if (value.length() > 0) {
				tv.setText(getResources().getIdentifier(value, "string", getPackageName()));
			}
			// The tag holds the raw saved destination name that onPause writes back. It is set
			// even when the name is empty, so getTag() there is not null.
			tv.setTag(value);
		}

		value = mManager.getSaveData(this, DefineValues.SAVEDATA_DESTINATION, "");
		tv = (TextView) findViewById(R.id.setting_subtitle);
		if (tv != null && value.length() > 0) {
			tv.setText(getResources().getIdentifier(value, "string", getPackageName()));
		}
		
		resizeObject();
	}
	
	@Override
	protected void onPause() {
		// ライフサイクルの実行
		super.onPause();

		// 実際に生存データを変更
		ToggleButton btn = (ToggleButton) findViewById(R.id.settings_auto_connect);
		if (btn != null) {
			// String.valueOf gives "true" or "false", which Boolean.parseBoolean in init reads
			// back.
			mManager.setSaveData(DefineValues.SAVEDATA_AUTOCONNECT, String.valueOf(btn.isChecked()));
		}
		
		TextView tv = (TextView) findViewById(R.id.settings_desination_title);
		if (tv != null) {
			// init() re-reads the destination after DestinationActivity succeeds, so the tag
			// carries the new value here.
			mManager.setSaveData(DefineValues.SAVEDATA_DESTINATION, tv.getTag().toString());
		}

		mManager.save(this);
	}
	
	@Override
	public void onClick(View view) {
		// While the reset dialog is shown, other buttons are ignored; the dialog callback clears
		// the flag.
		if (mDialogShowing == true) {
			return;
		}

		if (view.getId() == R.id.settings_destination_select) {
			Intent intent = new Intent(this, DestinationActivity.class);
			startActivityForResult(intent, REQ_DESTINATION);
		}
		else if (view.getId() == R.id.settings_help_select) {
			Intent intent = new Intent(this, HelpRightsActivity.class);
			startActivity(intent);
		}
		else if (view.getId() == R.id.settings_reset_select) {
			mDialogShowing = true;
			MessageDialog.showOKCancelDialog(this, R.string.setting_reset_confirm_msg, this);
		}
		else if (view.getId() == R.id.settings_ok) {
			// OK behaves like the back key; the following onPause stores and saves the settings.
			super.onBackPressed();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == DefineValues.RESULT_CODE_BROKENSAVEDATA) {
			// Passes broken save data on to the caller, which then skips its own result handling.
			setResult(DefineValues.RESULT_CODE_BROKENSAVEDATA);
			finish();
		}
		else if (requestCode == REQ_DESTINATION && resultCode == DefineValues.RESULT_CODE_SUCCESS) {
			init();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			// 初期化
			mManager.reset(this);
			init();
		}
		mDialogShowing = false;
	}

    /**
     * 各Viewオブジェクトの位置・サイズを画面幅、画面高に合わせ調整する。
     */
    protected void resizeObject() {
    	int width = getResources().getDisplayMetrics().widthPixels;
		int height = getResources().getDisplayMetrics().heightPixels;
		width = width > height ? height : width;
		float dens = getResources().getDisplayMetrics().density;
		// Scale is the squared ratio of the shorter screen side to the base scale, divided by
		// density. Example: shorter side equal to the base scale and density 2.0 gives 1 × 1 / 2 =
		// 0.5, so 30px text becomes 15px.
		double textRate = (width / DefineValues.LAYOUT_BASE_SCALSE * (width / DefineValues.LAYOUT_BASE_SCALSE)) / dens;
		// Capped at 1.0, so text never grows beyond the base sizes.
		textRate = 1.0 < textRate ? 1.0 : textRate;

		changeTextSize(R.id.settings_auto_connect, 16, textRate);
		changeTextSize(R.id.textView2, 30, textRate);
		changeTextSize(R.id.textView3, 30, textRate);
		changeTextSize(R.id.textView4, 30, textRate);
		changeTextSize(R.id.settings_desination_title, 30, textRate);
		changeTextSize(R.id.textView5, 30, textRate);
		changeTextSize(R.id.textView6, 30, textRate);
		changeTextSize(R.id.textView7, 30, textRate);
		changeTextSize(R.id.textView8, 30, textRate);

		// 高さを固定倍率で調整する項目
		changeObjHeight(R.id.textView3, 30, 2.0);
		changeObjHeight(R.id.textView4, 30, 2.0);
		changeObjHeight(R.id.settings_desination_title, 30, 2.0);
		changeObjHeight(R.id.textView6, 30, 2.0);
		changeObjHeight(R.id.textView8, 30, 2.0);
    }
    
    /**
     * 指定ＩＤのＴｅｘｔＶｉｅｗのテキストサイズを変更する
     * 
     * @param id ＲｅｓｏｕｒｃｅＩＤ
     * @param size 設定サイズ(PX)の値
     * @param rate 拡大率
     */
    protected void changeTextSize(int id,int size, double rate) {
    	TextView tv = (TextView) findViewById(id);
    	if (tv != null) {
    		// The size is truncated to whole pixels: 30 × 0.55 = 16.5 becomes 16.
    		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (size * rate));
    	}
    }
	
    /**
     * 指定ＩＤのＶｉｅｗの高さを変更する
     * 
     * @param id ＲｅｓｏｕｒｃｅＩＤ
     * @param size 基準の高さ(PX)
     * @param rate 拡大率
     */
    protected void changeObjHeight(int id,int size, double rate) {
    	View view = findViewById(id);
    	if (view != null) {
    		// The height is fixed rather than scaled: 30 × 2.0 gives 60px on every screen.
    		view.getLayoutParams().height = (int) (size * rate);
    		view.requestLayout();
    	}
    }
}
