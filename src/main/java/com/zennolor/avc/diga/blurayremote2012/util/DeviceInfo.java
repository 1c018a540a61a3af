package com.zennolor.avc.diga.blurayremote2012.util;

/**
 * Filled by HttpCom.checkDevice. mDeviceKind stays -1 and the names stay empty if the second model
 * line has fewer than 4 fields. mGeneration is set only when the check succeeds.
 */
public class DeviceInfo
{
	public int mCheckPhase = 0;		// 0:選択(トグル)不可、1：選択可、2：選択済み、3：選択済み表示
	public String mDeviceName = "";	// デバイス表示用名前
	public String mIPAddress = "";	// 端末のIP
	public int mDeviceKind = -1;	// デバイスの種別 BBR:0、UART:1、camera:2
	public String mCode = "";		// 品番
	public String mExCode = "";	// サブコード
	public int mVersionCode = 0;	// バージョンコード
											//1.CGI対応、音声操作なし
											//2.CGI対応、音声操作あり
	public String mGeneration = "";// 世代情報(例: 12SP)
	public String mSimpleName = "";	// 接続時に画面タイトル表示用の短い名前
	public String mConnectName = "";// 手動登録の表示用名前(またはupnp登録名);
	public Boolean mDemo = false;
	
}
