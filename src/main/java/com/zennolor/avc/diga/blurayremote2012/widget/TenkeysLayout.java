package com.zennolor.avc.diga.blurayremote2012.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.zennolor.avc.diga.blurayremote2012.R;
import com.zennolor.avc.diga.blurayremote2012.RootActivity;

/**
 * 10keys の View クラスです
 * View 作成時にボタンのアイコンデータなどを準備します
 *
*/
public class TenkeysLayout extends RootLayout {
    /**
	 *コンストラクタです
	 *
	 * @param context. Context です
     * @param attrs. Attributes です
     * @param defStyle. スタイルです
	 *
	 */
    public TenkeysLayout(Context context, AttributeSet attrs, int defStyle) {
    	super(context, attrs, defStyle);
    }

    /**
	 *コンストラクタです
	 *
	 * @param context. Context です
     * @param attrs. Attributes です
	 *
	 */
    public TenkeysLayout(Context context, AttributeSet attrs) {
    	super(context, attrs);
    }
    
    /**
	 *コンストラクタです
	 *
	 * @param context. Context です
	 *
	 */
    public TenkeysLayout(Context context) {
    	super(context);
    }
    
    /**
	 * 初期化処理です。
     * View 表示の前に呼ばれます
     * 画面サイズに合わせてボタンサイズを調整します
	 *
	 * @param parent. Activity です
	 *
	 */
    @Override
	public void start(RootActivity parent) {
		super.start(parent);
		int wndWidth = this.getContext().getResources().getDisplayMetrics().widthPixels;
		int wndHeight = this.getContext().getResources().getDisplayMetrics().heightPixels;
		int base = wndWidth;
		
		// Base is the shorter screen side, so sizing is the same in either orientation.
		base = (wndWidth > wndHeight) ? wndHeight : base;
		
		// A quarter of 80% of the shorter side. For example, a 480x800 px screen gives 96 px per
		// button.
		int btnSize = (int)(base * 0.8 / 4);
		
		resizeImageButton(R.id.tenkeys_1, btnSize, btnSize);
		resizeImageButton(R.id.tenkeys_2, btnSize, btnSize);
		resizeImageButton(R.id.tenkeys_3, btnSize, btnSize);
		resizeImageButton(R.id.tenkeys_4, btnSize, btnSize);
		resizeImageButton(R.id.tenkeys_5, btnSize, btnSize);
		resizeImageButton(R.id.tenkeys_6, btnSize, btnSize);
		resizeImageButton(R.id.tenkeys_7, btnSize, btnSize);
		resizeImageButton(R.id.tenkeys_8, btnSize, btnSize);
		resizeImageButton(R.id.tenkeys_9, btnSize, btnSize);
		resizeImageButton(R.id.tenkeys_asta, btnSize, btnSize);
		resizeImageButton(R.id.tenkeys_0, btnSize, btnSize);
		resizeImageButton(R.id.tenkeys_sharp, btnSize, btnSize);
		// The placeholder gets the same size as the keys.
		resizeDummyImage(R.id.tenkeys_dummy, btnSize, btnSize);
		
		this.invalidate();
	}
}
