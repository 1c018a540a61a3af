/*
 * Supplies rows for a display-only list of macro actions. Each row shows a label resolved through
 * CentralManager and a check mark driven by the node's mCheck. Rows are inflated once and reused
 * through convertView, and every call re-sizes the label from the screen's shorter side and
 * density. changeItem replaces one row by removing the old node and inserting the new one at the
 * same index.
 */
package com.zennolor.avc.diga.blurayremote2012.widget;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennolor.avc.diga.blurayremote2012.R;
import com.zennolor.avc.diga.blurayremote2012.core.CentralManager;

/**
 * ListAdapter class.
 * Function:マクロアクションリスト用Adapter
 */
class MacroActionListAdapter extends ArrayAdapter<MacroActionListItemNode> {

  /** 親 */
  protected MacroLayout mParent = null;
  /** 中央管理 */
  private CentralManager mManager = CentralManager.getInstance();

  /*********************** コンストラクタ ***********************/
  /**
   * コンストラクタ.
   * @param context コンテキスト
   * @param textViewResourceId リソースID
   */
  public MacroActionListAdapter(Context context, int textViewResourceId, MacroLayout parent) {
    super(context, textViewResourceId);
    mParent = parent;
  }

  /**
   * リスト１項目更新.
   * @param position 更新位置
   * @param info 更新情報
   */
  public void changeItem(int position, MacroActionListItemNode info) {
    try {
      // 旧情報削除
      MacroActionListItemNode delInfo = getItem(position);
      // remove drops the first entry equal to delInfo, and nodes compare by identity. A bad
      // position throws from getItem and is only logged, leaving the list unchanged.
      remove(delInfo);

      // 新情報登録
      insert(info, position);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View ret = convertView;
    if (null == ret) {
      ret = View.inflate(getContext(), R.layout.macroremote_action_list_item, null);
    }

    // アクション設定
    MacroActionListItemNode info = getItem(position);
    if (null != info) {
      // リモコンボタン
      TextView tv = (TextView) ret.findViewById(R.id.macro_action_name);
      // mAttrbute is turned into a resource ID with the "T:" argument, and setText uses that ID as
      // a string resource.
      int resId = mManager.getResourceId(getContext(), info.mAttrbute, "T:");
      tv.setText(resId);

      // アクションチェック設定
      ImageView iv = (ImageView) ret.findViewById(R.id.macro_action_check);
      if (null != iv) {
        if (info.mCheck) {
          iv.setVisibility(View.VISIBLE);
        } else {
          iv.setVisibility(View.INVISIBLE);
        }
      }

      // Calc Window Size.
      final double DEFAULT_WIDTH = 400.0;
      int wndWidth = getContext().getResources().getDisplayMetrics().widthPixels;
      int wndHeight = getContext().getResources().getDisplayMetrics().heightPixels;
      int base = (wndWidth <= wndHeight) ? wndWidth : wndHeight;
      float density = getContext().getResources().getDisplayMetrics().density;
      // Text scales with the square of the shorter screen side over 400 px, divided by density,
      // capped at 1. E.g. 480 px at density 1.5 gives 1.44/1.5 = 0.96, so 28 px text after
      // truncation, while 720 px at density 2 gives 1.62, capped to 30 px.
      double textRate = ((base / DEFAULT_WIDTH) * (base / DEFAULT_WIDTH)) / density;
      if (1.0f < textRate) {
        textRate = 1.0f;
      }

      // Change Text Size.
      final int DEFAULT_TEXT_SIZE = 30;
      TextView tvTemp = (TextView) ret.findViewById(R.id.macro_action_name);
      if (null != tvTemp) {
        int ts = (int) (DEFAULT_TEXT_SIZE * textRate);
        tvTemp.setTextSize(TypedValue.COMPLEX_UNIT_PX, ts);
        tvTemp.getLayoutParams().height = 60; // Sets height of the TextView.
        tvTemp.requestLayout(); // Changed size or location.
      }
    }

    return ret;
  }

  @Override
  public boolean isEnabled(int position) {
    // Every row reports disabled, so no row can be clicked or selected.
    return false;
  }
}
