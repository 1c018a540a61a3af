package com.zennolor.avc.diga.blurayremote2012.widget;

/**
 * MacroButtonListItemNode class.
 * Function:マクロテーブルアイテム用データ
 */
class MacroButtonListItemNode {
  /** ボタン名 */
  public String mName = "";
  /** ボタンキー */
  public Integer mKey = 0;
  /** アクションリスト */
  public String[] mEvents = null;
}
