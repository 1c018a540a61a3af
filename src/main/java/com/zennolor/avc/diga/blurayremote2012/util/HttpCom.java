/*
 * Sends one command string as an HTTP POST to a fixed URL and reports the outcome to an IHttpCom
 * delegate through onResponse or onCancel. send runs preMethod, runMethod and endMethod either on
 * a new NotifyThread or directly on the caller's thread. It passes index 0 for a dummy run, which
 * only logs and calls onResponse, and index 1 for a real request. Static state shared by every
 * instance, a request counter guarded by sReqLock and one ProgressBar, keeps the indicator visible
 * while any real request is in flight. checkDevice separately probes an IP with two blocking POSTs
 * and leaves a DeviceInfo as user data.
 */
package com.zennolor.avc.diga.blurayremote2012.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import com.zennolor.avc.diga.blurayremote2012.RootActivity;

import java.net.URL;
import java.util.ArrayList;

public class HttpCom implements INotifyThread
{
	private static String TAG = "HttpCom";

	/**
	 * Counts real requests (not dummy runs) in flight across all instances. The shared indicator
	 * is shown on 0→1 and hidden on the return to 0.
	 */
	private static Integer sReqCount = 0;
	// sReqCountは再代入されるため、排他には固定のオブジェクトを使う
	private static final Object sReqLock = new Object();
	/**
	 * One indicator shared by all instances; processingOnMainThread shows it for the value 1 and
	 * hides it for 0, and does nothing while it is null.
	 */
	private static ProgressBar sIndicator = null;

	private RootActivity mParent = null;
	private String mAddress = null;
	/**
	 * Set only after a successful real request and never cleared by send, so after a dummy or
	 * failed request it still holds the earlier reply, or null if there was none.
	 */
	private ArrayList<String> mResponse = null;
	private int mTimeout = 0;
	private String mCommand = null;
	/**
	 * Kept so that send can refuse an overlapping request and abort can interrupt it; a
	 * same-thread send leaves it unchanged.
	 */
	private NotifyThread mThread = null;
	private IHttpCom mDelegate = null;
	private Object mUserData = null;
	private boolean mNoResponse = false;
	/**
	 * A pause before the request, slept at the start of runMethod when it is positive.
	 */
	private int mDelay = 0;

	/**
	 * address must be a full URL; runMethod passes it to new URL, and a malformed one ends in
	 * onCancel.
	 */
	public HttpCom(String address, RootActivity parent)
	{
		mAddress = address;
		mParent = parent;
	}
	
	/**
	 * checkDevice stores its DeviceInfo here, so callers read the probed details through
	 * getUserData.
	 */
	public void setUserData(Object data)
	{
		mUserData = data;
	}

	public Object getUserData()
	{
		return mUserData;
	}

	/**
	 * True only when the Wi-Fi radio is enabled; unlike isNetwork, it does not check for an active
	 * connection.
	 */
	public static boolean isWifiNetwork(Context ctx)
	{
		WifiManager wManager;

		wManager = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
		if (wManager == null)
			return false;

		int wifiState = wManager.getWifiState();
		if (wifiState == WifiManager.WIFI_STATE_ENABLED)
			return true;

		return false;

	}

	public static boolean isNetwork(Context ctx)
	{
		// WiFi接続のみOKとする
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();

		// Only a connected Wi-Fi network counts; a mobile connection and no active network both
		// give false.
		if (ni != null && ni.isConnected() && ni.getType() == ConnectivityManager.TYPE_WIFI)
			return true;
		else if (ni != null && ni.isConnected() && ni.getType() == ConnectivityManager.TYPE_MOBILE)
			return false;

		return false;
	}

	/**
	 * The previous indicator is hidden and stopped before it is replaced, so it is not left
	 * spinning.
	 */
	public static void setIndicator(ProgressBar ind)
	{
		if (sIndicator != null)
		{
			sIndicator.setIndeterminate(false);
			sIndicator.setVisibility(View.INVISIBLE);
		}
		sIndicator = ind;
	}

	public static String splitIPAddrFromUrl(String url)
	{
		String ip = "";
		try
		{
			int pos = url.indexOf("://");
			if (pos < 0)
				return ip;
			int secpos = url.indexOf("/", pos + 3);
			if (secpos < 0)
				ip = url.substring(pos + 3);
			else
				ip = url.substring(pos + 3, secpos);
			int colonpos = ip.indexOf(":");
			if (colonpos > 0)
				ip = ip.substring(0, colonpos);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return ip;
	}

	/**
	 * Returns SUCCESS once the request has started, or, for doingThisThread, has finished,
	 * whatever its network outcome; that outcome reaches only the delegate. NOSUPPORTARG means an
	 * exception escaped setup. Because the method is synchronized, a same-thread send holds the
	 * lock for the whole request, so abort waits until it ends.
	 */
	public synchronized ReturnValue send(String command, int timeOut, IHttpCom delegate, boolean noResponse, boolean doingThisThread, int delay, boolean dummy)
	{
		ReturnValue ret = ReturnValue.NOSUPPORTARG;
		
		try
		{
			// A live thread means an earlier request is still running, so its fields must not be
			// overwritten.
			if (mThread != null && mThread.isAlive())
			{
				return ReturnValue.ALREADYDOING;
			}
			else
			{
				mTimeout = timeOut;
				mDelegate = delegate;
				mCommand = command;
				mNoResponse = noResponse;
				mDelay = delay;

				// A null command becomes an empty string so the Content-Length header and the body
				// can both use it.
				if (mCommand == null)
					mCommand = "";

				if (!doingThisThread)
				{
					mThread = new NotifyThread(this, mParent, (dummy ? 0 : 1));
					mThread.start();
				}
				else
				{
					try
					{
						if (!preMethod(null, (dummy ? 0 : 1)))
							return ReturnValue.NOSUPPORT;
						runMethod(null, (dummy ? 0 : 1));
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					// Runs even when runMethod throws, so the count added by preMethod is taken
					// back.
					endMethod(null, (dummy ? 0 : 1));
				}

				ret = ReturnValue.SUCCESS;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		return ret;
	}

	public ArrayList<String> getResponseString()
	{
		return mResponse;
	}

	/**
	 * Always returns false. An interrupt during the delay reaches the outer catch without calling
	 * the delegate, while a failure inside the request calls onCancel.
	 */
	public boolean runMethod(NotifyThread th, int index)
	{
		try
		{
			if (mDelay > 0)
			{
				Thread.sleep(mDelay);
			}

			// Dummy runs skip the network and leave mResponse as it was.
			if (index == 0)
			{
				Log.d(TAG, "Dummy : " + mAddress + " Command : " + mCommand);
				if (mDelegate != null)
					mDelegate.onResponse(this);
			}
			else
			{
				try
				{
					TheaterHttpClient httpCom = new TheaterHttpClient();
					ArrayList<String> headerArray = new ArrayList<String>();
					headerArray.add("HOST: *insRefA*");
					headerArray.add("User-Agent: MEI-LAN-REMOTE-CALL");
					headerArray.add("Content-Length: " + mCommand.length());

					// The whole command string is the POST body, and the fifth argument,
					// !mNoResponse, tells the client whether to read a reply.
					int errCode = httpCom.send(new URL(mAddress), "POST", headerArray, mCommand, (!mNoResponse), mTimeout);

					// A nonzero code is turned into an exception so the catch below reports
					// onCancel.
					if (errCode != 0)
						throw new Exception("Socket Error : " + String.valueOf(errCode));

					// Stored before onResponse so the delegate can read it through
					// getResponseString.
					mResponse = httpCom.getResponse();
					if (mDelegate != null)
						mDelegate.onResponse(this);
				}
				catch (Exception e)
				{
					e.printStackTrace();
					if (mDelegate != null)
						mDelegate.onCancel(this);
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return false;
	}

	public boolean preMethod(NotifyThread thread, int index)
	{
		synchronized (sReqLock)
		{
			// Only real requests (index 1) count. Example: two overlapping real requests move the
			// count from 0 to 1, which shows the indicator, and then to 2; their endMethod calls
			// bring it to 1 and then to 0, which hides it.
			if (sReqCount == 0 && index != 0)
				NotifyThread.handlingOnMainThread(this, null, 1, 0, false);
			if (index != 0)
				sReqCount++;
			return true;
		}
	}

	public void endMethod(NotifyThread thread, int index)
	{
		synchronized (sReqLock)
		{
			if (index != 0)
				sReqCount--;
			// A dummy run leaves the count alone; the clamp to 0 covers an endMethod call with no
			// matching increment.
			if (sReqCount <= 0)
			{
				sReqCount = 0;		// 負の値にならないよう0に戻す
				if (index != 0)
					NotifyThread.handlingOnMainThread(this, null, 0, 0, false);
			}
		}
	}

	/**
	 * Reports a thread failure to the delegate as onCancel.
	 */
	public void exceptionMethod(NotifyThread thread, int index)
	{
		if(mDelegate != null)
			mDelegate.onCancel(this);
	}

	public void processingOnMainThread(Object obj, int param)
	{
		if (param == 1)
		{
			if (sIndicator != null)
			{
				sIndicator.setVisibility(View.VISIBLE);
				sIndicator.setIndeterminate(true);
			}
		}
		else if (param == 0)
		{
			if (sIndicator != null)
			{
				sIndicator.setVisibility(View.INVISIBLE);
				sIndicator.setIndeterminate(false);
			}
		}
	}

	/**
	 * Interrupts the request. send returns ALREADYDOING until its thread has ended, so the
	 * thread's reply never reaches a later request's delegate.
	 */
	public synchronized void abort()
	{
		if (mThread != null && mThread.isAlive())
		{
			mThread.interrupt();
		}
	}

	/* ******************************************************************** */
	//
	// デバイスチェック
	//
	//    CGIを用いデバイス情報を確認する
	//    CGIはmodelCGI → FacultyCGI の順番で読み出す
	//
	//    param : IPアドレス
	//            ダミー指定(未使用)
	//    return : ReturnValue enum型 実行結果(NODEVICE、SUCCESSのいずれか)
	//
	/* ******************************************************************** */

	public ReturnValue checkDevice(String ip, boolean dummy)
	{
		// NODEVICE remains the result for every failure, including exceptions caught below. Both
		// requests block the caller, each with DEVICECHECK_TIMEOUT, and neither touches the
		// request counter or the indicator.
		ReturnValue ret = ReturnValue.NODEVICE;

		try
		{
			ArrayList<String> ret_param = new ArrayList<String>();
			String command = "";

			DeviceInfo di = new DeviceInfo();

			TheaterHttpClient httpCom = new TheaterHttpClient();
			ArrayList<String> headerArray = new ArrayList<String>();
			headerArray.add("HOST: *insRefA*");
			headerArray.add("User-Agent: MEI-LAN-REMOTE-CALL");
			headerArray.add("Content-Length: " + command.length());

			di.mIPAddress = ip;
			// Set before any request, so even a failed probe leaves a DeviceInfo holding the IP.
			setUserData(di);

			// まずメーカー品番を取得
			String url = Utility.getCgiUrlForModel(ip);

			int errCode = httpCom.send(new URL(url), "POST", headerArray, command, true, DefineValues.DEVICECHECK_TIMEOUT);
			if (errCode == 0)
				ret_param = httpCom.getResponse();
			else
				throw new Exception("Socket Error : " + String.valueOf(errCode));

			//応答形式
			//1行目 -1,123456,サブコード,2012モデルの2桁（例01）,1ノード名
			//2行目 機種ID,品番,1サブコード,1機種名,接続デバイス名

			if (ret_param != null && di != null && ret_param.size() >= 2)
			{
				// A null reply, or one with fewer than two lines, skips the faculty request and
				// returns NODEVICE; a first line with fewer than three fields throws at res1[2]
				// and also ends as NODEVICE.
				String[] res1 = ret_param.get(0).split(DefineValues.CGIRESULT_SPLIT);
				String exCode = res1[2];

				if (DefineValues.DEVICE_CHECK && !exCode.equals(DefineValues.DEVICE_ID_EXCODE))
				{	//正常系の戻り値としない
					//サブコードで適性判断
					return ReturnValue.NODEVICE;
				}

				String[] res2 = ret_param.get(1).split(DefineValues.CGIRESULT_SPLIT);
				// With fewer than four fields, the kind, code and names keep their defaults but
				// the probe continues; a fifth field becomes mConnectName only when there are
				// exactly five.
				if (res2.length >= 4)
				{

					di.mDeviceKind = Integer.parseInt(res2[0]);

					di.mCode = res2[1];
					di.mExCode = exCode;
					di.mSimpleName = res2[3];
					if (res2.length == 5)
						di.mConnectName = res2[4];
				}

				//2.Faculty系のCGIを読み出す

				command = "";

				// httpクライアントの生成
				TheaterHttpClient httpCom2 = new TheaterHttpClient();
				ArrayList<String> headerArray2 = new ArrayList<String>();
				headerArray2.add("HOST: *insRefA*");
				headerArray2.add("User-Agent: MEI-LAN-REMOTE-CALL");
				headerArray2.add("Content-Length: " + command.length());

				setUserData(di);

				// 機能情報を取得
				String url2 = Utility.getCgiUrlForFaculty(ip);
				int errCode2 = httpCom2.send(new URL(url2), "POST", headerArray2, command, true, DefineValues.DEVICECHECK_TIMEOUT);

				if (errCode2 == 0)
					ret_param = httpCom2.getResponse();
				else
					throw new Exception("Socket Error : " + String.valueOf(errCode2));

				// 1行目 バージョン
				// 2行目 対応世代インデクス
				if (ret_param.size() < 2)
				{
					// パラメータエラー
					return ReturnValue.NODEVICE;
				}
				else
				{
					// The first field of line one is the version, so a non-numeric value throws
					// and ends as NODEVICE.
					String[] res3 = ret_param.get(0).split(DefineValues.CGIRESULT_SPLIT);

					// version
					if (res3.length < 1)
					{
						// パラメータエラー
						return ReturnValue.NODEVICE;
					}
					else
					{
						di.mVersionCode = Integer.parseInt(res3[0]);

						res3 = ret_param.get(1).split(DefineValues.CGIRESULT_SPLIT);

						if (res3.length >= 1)
						{
							// Only this branch sets SUCCESS; for example, a second line of
							// "12SP,x" passes, while "11SP" returns NODEVICE.
							if (res3[0].equals(DefineValues.DEVICE_GENERATION))
							{
								// 世代
								di.mGeneration = res3[0];

								// チェックがクリアできればOK
								ret = ReturnValue.SUCCESS;
							}
							else
							{
								// パラメータエラー
								return ReturnValue.NODEVICE;
							}
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return ret;
	}


}
