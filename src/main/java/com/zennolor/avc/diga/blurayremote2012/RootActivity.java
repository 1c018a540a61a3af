/*
 * Base for the app's screens. It removes the window title and lets one registered
 * IRootActivityNotify handler be told when the activity pauses, before the platform's own pause
 * handling runs.
 */
package com.zennolor.avc.diga.blurayremote2012;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

public class RootActivity
	extends Activity {
	/**
	 * イベントハンドラインターフェイス
	 */
	private IRootActivityNotify mNotify = null;

	/**
	 * onCreate時処理
	 * 
	 * @param savedInstanceState 保存データ
	 */
    @Override
	protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before any content is set; subclasses call setContentView
        // only after super.onCreate, which keeps that order.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * イベント通知を処理するオブジェクトを設定する
     * 
     * @param notify イベントを通知するインターフェイス
     */
    public void setInterface(IRootActivityNotify notify) {
    	// Only one handler is held: a later call replaces the earlier one, and passing null turns
    	// notification off.
    	mNotify = notify;
    }
    
    /**
     * アクティビティが非アクティブになった。
     * 
     * @see android.app.Activity#onPause()
     */
    @Override
    protected void onPause() {
    	if (mNotify != null)
    	{
    		mNotify.onPause();
    	}
    	super.onPause();
    }
}
