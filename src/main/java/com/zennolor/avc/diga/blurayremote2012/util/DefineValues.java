/*
 * Holds the app's shared constants: keys and separators for stored item strings, CGI URL templates
 * and command-kind prefixes, timeouts, save-data slots, device and result codes, play states, bit
 * masks and layout sizes. HttpCom and CheckPlayMode read several of them directly, such as
 * COMMAND_TIMEOUT, the CGI split character, the subcode and generation checks, and the play
 * states.
 */
package com.zennolor.avc.diga.blurayremote2012.util;

public class DefineValues
{

	/* ******************************************************************** */
	//
	// クラス定数
	//
	/* ******************************************************************** */
	// GUIリソース用定義
	public static final int PLAYNOW_MAIN = 0;
	public static final int PLAYNOW_MENU = 1;
	public static final int PLAYNOW_TRAILER = 2;
	/**
	 * Each TABINDEX key is one letter followed by a colon and marks which field of a stored item
	 * string follows; all ten letters differ, so a prefix names exactly one field.
	 */
	public static final String TABINDEX_TITLE = "T:";							// アイテムタイトルのアイテム内position
	public static final String TABINDEX_NAME = "N:";							// 商品名のアイテム内position
	public static final String TABINDEX_DEST = "D:";							// 転送先のアイテム内position
	public static final String TABINDEX_VIEW = "V:";							// background表示のアイテム内position
	public static final String TABINDEX_COMMAND = "C:";							// コマンドのアイテム内position
	public static final String TABINDEX_MSEC = "M:";							// Msecのアイテム内position
	public static final String TABINDEX_ICON = "I:";							// アイコンのアイテム内position
	public static final String TABINDEX_EVENT = "E:";							// イベントのアイテム内position
	public static final String TABINDEX_INFOS = "A:";							// 引数のアイテム内position
	public static final String TABINDEX_DESTINATION = "L:";							// 送り出し先ボタンのアイテム内position
	/**
	 * The three separators are "!" between items, ";" between shared parts and "," between the
	 * fields of one item; they differ from each other and from the colon that ends each key.
	 */
	public static final String TABINDEX_ITEMSPLIT = "!";								// メモリ上のリソース上で用いるアイテム区分文字
	public static final String TABINDEX_SEPARATE = ";";									// 共用アイテムの割合分割文字
	public static final String TABINDEX_SPLIT = ",";									// 単アイテムでの区切列
	
	/**
	 * checkDevice splits every CGI response line on this, so "a,b,c" gives three fields.
	 */
	public static final String CGIRESULT_SPLIT = ",";							// cgi応答文字列分割文字
	
	public static final String CGIURL_SENDCOMMAND_CTRL = "http://%s/WAN/%s/%s_ctrl.cgi";										// コマンド送信用URL(CTR:)
	public static final String CGIURL_SENDCOMMAND_PLAY = "http://%s/WAN/%s/%s_play_tmcode.cgi";								// コマンド送信用URL(PLY:)
	public static final String CGIURL_SENDCOMMAND_STRING = "http://%s/WAN/%s/%s_string_send.cgi";								// コマンド送信用URL(STR:)
	public static final String CGIURL_GETMODEL = "http://%s/WAN/getdevicemodel.cgi";												// ブラウザ対応端末のモデル情報取得URL
	public static final String CGIBODY_GETMODEL = "";																				// ブラウザ対応端末のモデル情報取得Body
	public static final String CGIURL_GETFACULTY = "http://%s/WAN/getallowedvalue_player.cgi";								// ブラウザ対応端末の機能情報取得URL
	public static final String CGIBODY_GETFACULTY = "";																				// ブラウザ対応端末の機能情報取得Body

	/**
	 * 5 * 1000 = 5000, the timeout checkDevice passes to each of its two requests.
	 */
	public static final int DEVICECHECK_TIMEOUT = 5 * 1000;

	/**
	 * There are four kind prefixes, each three letters and a colon: CTR:, PLY: and STR: match the
	 * tags on the URL templates above, and CRE: marks special commands.
	 */
	public static final String CGIURL_KIND_CTRL = "CTR:";						// CTR：指定CGI識別文字列
	public static final String CGIURL_KIND_PLAY = "PLY:";						// PLY：指定CGI識別文字列
	public static final String CGIURL_KIND_STRING = "STR:";						// STR：指定CGI識別文字列
	public static final String CGIURL_KIND_CTRL_RESPONSE = "CRE:";						// CRE:特殊コマンド用

	/**
	 * Equals the number of kind prefixes above, four.
	 */
	public static final int CGIURL_KIND_NUMBER = 4;							// CGI配列サイズ

	/**
	 * 70 * 1000 = 70000, the limit for one device search.
	 */
	public static final int SEARCH_TIMEOUT = (70 * 1000);			// デバイス検索時に最大持続時間
	/**
	 * Keys 0 to 7 are single settings. Macro keys start at 101, so macro n uses 100 + n; for
	 * example, macro 16 uses 116.
	 */
	public static final int SAVEDATA_AUTOCONNECT = 0;							// 自動接続設定識別子
	public static final int SAVEDATA_DESTINATION = 1;							// デバイスの受渡値 名前
	public static final int SAVEDATA_SHAKE_ENABLE = 2;							// shake有効設定
	public static final int SAVEDATA_SHAKE_INFO = 3;							// shake情報
	public static final int SAVEDATA_TIMER_ENABLE = 4;							// timer有効設定
	public static final int SAVEDATA_TIMER_INFO = 5;							// timer情報
	public static final int SAVEDATA_SELECTED_IP = 6;							// 選択しているIPアドレス
	public static final int SAVEDATA_VIERACONNECT_ENABLE = 7;							// VieraConnect表示
	public static final int SAVEDATA_MACRO_INFO_01 = 101;							// macro情報1
	public static final int SAVEDATA_MACRO_INFO_02 = 102;							// macro情報2
	public static final int SAVEDATA_MACRO_INFO_03 = 103;							// macro情報3
	public static final int SAVEDATA_MACRO_INFO_04 = 104;							// macro情報4
	public static final int SAVEDATA_MACRO_INFO_05 = 105;							// macro情報5
	public static final int SAVEDATA_MACRO_INFO_06 = 106;							// macro情報6
	public static final int SAVEDATA_MACRO_INFO_07 = 107;							// macro情報7
	public static final int SAVEDATA_MACRO_INFO_08 = 108;							// macro情報8
	public static final int SAVEDATA_MACRO_INFO_09 = 109;							// macro情報9
	public static final int SAVEDATA_MACRO_INFO_10 = 110;							// macro情報10
	public static final int SAVEDATA_MACRO_INFO_11 = 111;							// macro情報11
	public static final int SAVEDATA_MACRO_INFO_12 = 112;							// macro情報12
	public static final int SAVEDATA_MACRO_INFO_13 = 113;							// macro情報13
	public static final int SAVEDATA_MACRO_INFO_14 = 114;							// macro情報14
	public static final int SAVEDATA_MACRO_INFO_15 = 115;							// macro情報15
	public static final int SAVEDATA_MACRO_INFO_16 = 116;							// macro情報16
	
	/**
	 * These values go into DeviceInfo.mDeviceKind, which checkDevice parses from the first field
	 * of the second line of the model reply; the default of -1 matches none of them.
	 */
	public static final int DEVICE_KIND_BBR = 0;								// デバイスの種別 bbr;
	public static final int DEVICE_KIND_UART = 1;								// デバイスの種別 uart;bbrにtv機能を追加
	public static final int DEVICE_KIND_CAMERA = 2;								// デバイスの種別 camera;

	/**
	 * checkDevice compares this with the third field of the first line of the model reply and
	 * returns NODEVICE on a mismatch while DEVICE_CHECK is true.
	 */
	public static final String DEVICE_ID_EXCODE = "0020";								// デバイスサイン
	/**
	 * The second line of the faculty reply must start with exactly this value for checkDevice to
	 * return SUCCESS.
	 */
	public static final String DEVICE_GENERATION = "12SP";								// 振り分け対象世代
	public static final int DEVICE_FOR_VERSION = 1;								// 世代対応についてのCGIバージョン

	public static final String UPNP_DEVICE_FIRST_TYPE = "urn:schemas-upnp-org:device:MediaRenderer:";
	// ダミー対応用
	public static final String DUMMY_IP1 = "0.0.0.0";							// 1
	/**
	 * A boxed Boolean that checkDevice unboxes; setting it to false skips the subcode comparison
	 * there.
	 */
	public static final Boolean DEVICE_CHECK = true;									// CGIによる機種判別を行うかのフラグ checkbuild用TRUE

	public static final int MAX_SUPPOERT_DEVICE = 20;								// サポートデバイス数上限

	/**
	 * Result codes run from -1 to 4; only the error code is negative, so a sign test separates it
	 * from the others.
	 */
	public static final int RESULT_CODE_ERROR = -1;								// エラー結果
	public static final int RESULT_CODE_CANCEL = 0;								// キャンセル
	public static final int RESULT_CODE_SUCCESS = 1;								// 正常
	public static final int RESULT_CODE_NODEVICE = 2;								// デバイスが無い
	public static final int RESULT_CODE_NODISTINATION = 3;								// 送り先が設定されていない
	public static final int RESULT_CODE_BROKENSAVEDATA = 4;								// データ破損時

	public static final int ACTION_GO = 1;								// ACTION開始
	public static final int ACTION_STOP = 2;								// ACTION停止

	public static final int ISACTION_SHAKE = 1;								// SHAKEアクション処理
	public static final int ISACTION_TIMER = 2;								// TIMERアクション処理

	public static final int ACTION_SHAKE_DELAY = 500;								// ACTION開始遅延

	/**
	 * On/off settings are stored as the strings "0" and "1", not as booleans.
	 */
	public static final String STR_OFF = "0";									// 設定値離脱
	public static final String STR_ON = "1";									// 設定値投入
	
	/**
	 * Each mask is one bit in the top byte: 0x08 is bit 59, 0x10 is bit 60 and 0x20 is bit 61.
	 * Because the bits are separate, the masks combine with | and are tested with & against a
	 * 64-bit flag value.
	 */
	public static final long PLAY_MASK_UNSKIPNEXT = 0x0800000000000000L;	// スキップ不可
	public static final long PLAY_MASK_UNTIMESEARCH = 0x1000000000000000L;	// タイムサーチ不可
	public static final long PLAY_MASK_UNCHAPTERSEARCH = 0x2000000000000000L;	// チャプターサーチ不可

	public static final int RESIST_MAXNUM_TIMER = 20;
	public static final int RESIST_MAXNUM_MACROEVENT = 20;

	/**
	 * Play states run from 0 to 7. CheckPlayMode sends pause for 6 and 7, sends playback for 4 and
	 * 5, and treats every other state as unhandled.
	 */
	public static final int PLAYSTATUS_STOP = 0;								// プレイステート 
	public static final int PLAYSTATUS_PLAY = 1;								// プレイステート 
	public static final int PLAYSTATUS_PAUSE = 2;									// プレイステート
	public static final int PLAYSTATUS_PLAYFORTALK = 3;									// プレイステート
	public static final int PLAYSTATUS_CUE = 4;									// プレイステート
	public static final int PLAYSTATUS_REV = 5;									// プレイステート
	public static final int PLAYSTATUS_SLOWPLAY = 6;									// プレイステート
	public static final int PLAYSTATUS_SLOWBACK = 7;									// プレイステート

	/**
	 * String states skip 1: nothing is 0, multiple is 2 and single is 3.
	 */
	public static final int STRINGSTATUS_NOTHING = 0;									// プレイステート 
	public static final int STRINGSTATUS_MULTIPLE = 2;									// プレイステート
	public static final int STRINGSTATUS_SINGLE = 3;									// プレイステート

	public static final String DESTINATION_DEFAULT = "dest_na";

	public static final int MENU_ENABLE = 1;
	public static final int MENU_DISABLE = 2;
	public static final int MENU_HIDE = 3;

	public static final String SELECTED_DEST_KEY = "DEST_RETURN_KEY";

	/////////////////
	// 定数
	/////////////////

	// ブラウザからの復帰時のフラグ
	public static final int BACKPRESSED_NOTHING = 0;				// 動作無し
	/**
	 * Back-pressed flags run from 0 to 2, next to the selected-item values 0 and 1 below; reload
	 * is 2 in the first set but 1 in the second.
	 */
	public static final int BACKPRESSED_OK = 1;				// OK
	public static final int BACKPRESSED_RELOAD = 2;				// Reload

	public static final int SELECTEDITEM_NOTHING = 0;				// 選択項目 無し
	public static final int SELECTEDITEM_RELOAD = 1;				// 選択項目 Reload

	// 通信タイムアウト
	public static final int COMMAND_TIMEOUT = 10 * 1000;

	// 最大スロップ値の設定
	public static final int SLOP_MAXVALUE = 10;
	public static final float SLOP_BASE = 15.0f;
	public static final int SLOP_MAX = 30;

	// レイアウト用 Value
	public static final double LAYOUT_BASE_SCALSE = 400;							// 拡大率基準 これを基準に各拡大率状況を作成する
	public static final double LAYOUT_TEXT_SIZE_EXPANSION = 1.0;								// テキストサイズ拡大率
	public static final int LAYOUT_TEXT_SIZE_LARGE = 70;									// テキストサイズ大
	public static final int LAYOUT_TEXT_SIZE_NORMAL = 45;									// テキストサイズ 中
	public static final int LAYOUT_TEXT_SIZE_SMALL = 35;									// テキストサイズ 小

	// ボタンサイズ設定  ---------------------------
	public static final int LAYOUT_OBJ_HEIGHT_NORMAL = 64;									// ボタンサイズ 中
	// 01_HOME値 ---------------------------
	// アイテム設定
	public static final int LAYOUT_ICON_SIZE = 80;								// アイテムアイコンサイズ
	public static final int LAYOUT_ICON_TEXT_SIZE = 16;						// アイテムアイコンテキストサイズ
	/**
	 * A list-screen factor of 2 turns the 80 icon size into 160 and the 16 icon text size into 32.
	 */
	public static final double LAYOUT_LIST_SIZE_EXPANSION = 2;									// リスト画面拡大率　上記サイズに対しての倍率

	// StyleObject設定
	public static final int LAYOUT_STYLE_SUBTITLE_TEXT_SIZE = 30;				// スタイルオブジェクトテキストサイズ
	public static final int LAYOUT_STYLE_SUBTITLE_DETAIL_TEXT_SIZE = 20;				// スタイルオブジェクトテキストサイズ
	public static final int LAYOUT_STYLE_VALUE1_TEXT_SIZE = 30;				// スタイルオブジェクトテキストサイズ
	public static final int LAYOUT_STYLE_VALUE2_TEXT_SIZE = 30;				// スタイルオブジェクトテキストサイズ
	public static final int LAYOUT_STYLE_VALUE2_DETAIL_TEXT_SIZE = 30;				// スタイルオブジェクトテキストサイズ

	// gestureview設定
	public static final int LAYOUT_GESTURE_BTN_SIZE = 52;				// 直径サイズ
	public static final int LAYOUT_GESTURE_I_BTN_SIZE = 58;				// IBOXサイズ

	// bottomバーヘルプテキストサイズ
	public static final int LAYOUT_HELP_TEXT_SIZE = 20;

	// タブサイズ
	public static final int LAYOUT_MOEW_TAB_ICON_SIZE = 47;

	/// 音声入力OK
	public static final int LAYOUT_VC_OK_BTN_SIZE_W = 133;				// OKボタンサイズ
	public static final int LAYOUT_VC_OK_BTN_SIZE_H = 44;				// OKボタンサイズ

	// アイテムの背景色設定
	public static final int EDITLIST_ITEM_BGCOLOR = -1;

}
