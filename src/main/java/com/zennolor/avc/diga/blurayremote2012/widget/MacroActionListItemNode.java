package com.zennolor.avc.diga.blurayremote2012.widget;

/**
 * MacroActionListItemNode class.
 * Function:マクロアクションリスト情報クラス
 */
class MacroActionListItemNode {
  /** 表示タイトルリソースID */
  public String mAttrbute = "";
  /** チェック */
  public Boolean mCheck = false;
}
