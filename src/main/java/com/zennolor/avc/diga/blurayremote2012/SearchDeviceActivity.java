/*
 * Finds devices on the Wi-Fi network over UPnP, checks each one with two HTTP requests, and lists
 * those that pass. Choosing an entry, or auto-connecting to the last used IP, saves it and opens
 * the remote screen. The search object calls findDevice, which sends a model query. onResponse
 * then advances a per-device phase (0, then 1, then 2) on the DeviceInfo attached to each request,
 * and at phase 2 posts the device to processingOnMainThread with procId 1. procId 0 reports that
 * nothing was found and installs a demo entry, and procId -1 stops the progress bar. On first
 * launch the list stays hidden behind the destination screen, and any message raised meanwhile
 * waits in mMessageLateId.
 */
package com.zennolor.avc.diga.blurayremote2012;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zennolor.avc.diga.blurayremote2012.core.CentralManager;
import com.zennolor.avc.diga.blurayremote2012.util.DefineValues;
import com.zennolor.avc.diga.blurayremote2012.util.DeviceInfo;
import com.zennolor.avc.diga.blurayremote2012.util.HttpCom;
import com.zennolor.avc.diga.blurayremote2012.util.IHttpCom;
import com.zennolor.avc.diga.blurayremote2012.util.INotifyThread;
import com.zennolor.avc.diga.blurayremote2012.util.ISearchDevice;
import com.zennolor.avc.diga.blurayremote2012.util.NotifyThread;
import com.zennolor.avc.diga.blurayremote2012.util.SearchDeviceOnUPnP;
import com.zennolor.avc.diga.blurayremote2012.util.Utility;

import java.util.ArrayList;

import org.cybergarage.upnp.Device;

/**
 * 機器を検索し一覧リストを作成し表示する
 *
 */
public class SearchDeviceActivity
	extends RootActivity
	implements ISearchDevice, INotifyThread, IHttpCom, AdapterView.OnItemClickListener {

	/**
	 * デスティネーション選択画面
	 */
	private static final int sReqDest = 0;

	/**
	 * 設定画面
	 */
	private static final int sReqSettings = 1;
	
	/**
	 * リモコン画面
	 */
	private static final int sReqRemote = 2;
	
	/**
	 * 遅れて表示するダイアログのメッセージID
	 */
	private int mMessageLateId = 0;
	
	/**
	 * 進捗バー
	 */
	private ProgressBar mProgressBar = null;
	
	/**
	 * 機器検索用クラス
	 */
	private SearchDeviceOnUPnP mSearch = null;

	/**
	 * 機器リスト
	 */
	private ListView mDeviceList = null;

	/**
	 * 中央制御オブジェクト
	 */
	private CentralManager mManager = CentralManager.getInstance(); 

	/**
	 * 自動接続の許可状態
	 */
	private Boolean mAutoEnable = true;
	
    /**
     * onCreate時処理
     */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_frame);

		// While the layout is hidden, isActive() returns false, so messages are deferred to
		// mMessageLateId until onActivityResult makes the layout visible again.
		if (mManager.isFirstStart(this) == true) {
			Intent intent = new Intent(this, DestinationActivity.class);
			startActivityForResult(intent, sReqDest);

			// デスティネーションを設定するまで表示しない。
			ViewGroup vg = (ViewGroup) findViewById(R.id.super_main_layout);
			vg.setVisibility(View.INVISIBLE);
		}
		else {
			ViewGroup vg = (ViewGroup) findViewById(R.id.super_main_layout);
			vg.setVisibility(View.VISIBLE);
		}

		// The list and adapter must exist before startFinding runs, because it synchronizes on
		// mDeviceList and casts its adapter; a null mDeviceList there would throw.
		mDeviceList = (ListView) findViewById(R.id.search_device_list);
		DeviceListAdapter adapter = new DeviceListAdapter(this, R.id.search_device_list);
		mDeviceList.setAdapter(adapter);
		mDeviceList.setOnItemClickListener(this);
				
		mProgressBar = (ProgressBar) findViewById(R.id.search_net_progress);
		if (mProgressBar != null) {
			mProgressBar.setVisibility(View.INVISIBLE);
		}
		
		// デスティネーション文字を設定。
		String destName = mManager.getSaveData(this, DefineValues.SAVEDATA_DESTINATION, "");
		TextView tv = (TextView) findViewById(R.id.search_subtitle);
		if (tv != null && destName.length() > 0) {
			// The saved destination is a string-resource name resolved to an ID at runtime; an
			// empty value leaves the layout's own subtitle.
			tv.setText(getResources().getIdentifier(destName, "string", getPackageName()));
		}

        // The search starts even while the first-start destination screen is open, so results can
        // collect behind it.
        startFinding();
	}
	
	/**
	 * アクティビティ・モードかどうかを判定
	 * 
	 * @return アクティブの場合=true
	 */
	private boolean isActive() {
		// In this class the main layout is hidden only on first start, until the destination
		// screen returns with a destination.
		ViewGroup vg = (ViewGroup) findViewById(R.id.super_main_layout);
		return vg.getVisibility() == View.VISIBLE;
	}
	/**
	 * Does nothing while a search is running (mSearch non-null). Otherwise it empties the list.
	 * With no Wi-Fi or no IP address, it goes straight to processingOnMainThread with procId 0;
	 * because the list was just emptied, that shows the message and adds the demo entry. Otherwise
	 * it starts a UPnP search with this activity as both callback targets.
	 */
	private void startFinding() {
		if (mSearch == null) {
			synchronized(mDeviceList) {
				((DeviceListAdapter) mDeviceList.getAdapter()).clear();
				((DeviceListAdapter) mDeviceList.getAdapter()).notifyDataSetChanged();
				mDeviceList.invalidateViews();
			}

			// Both the no-Wi-Fi case and the no-IP-address case show the same message.
			if (HttpCom.isWifiNetwork(this) == false) {
				// ＷｉＦｉ未接続
				processingOnMainThread(Integer.valueOf(R.string.search_nowifi), 0);
			}
			else if (HttpCom.isNetwork(this) == false) {
				// ＩＰアドレス取得に失敗
				processingOnMainThread(Integer.valueOf(R.string.search_nowifi), 0);
			}
			else {
				mSearch = new SearchDeviceOnUPnP();
				// mSearch stays set until finishSearching or the over-limit branch clears it, so a
				// menu retry during a search is ignored.
				mSearch.start(this, this, DefineValues.SEARCH_TIMEOUT);
				if (mProgressBar != null) {
					mProgressBar.setVisibility(View.VISIBLE);
					mProgressBar.setIndeterminate(true);
				}
			}
		}
	}
	
	@Override
	public int deviceCount() {
		// Reports 0 before the list view exists.
		return mDeviceList == null ? 0 : mDeviceList.getCount();
	}
	
	/**
	 * Device情報を解析し、目的とするBD情報を抽出する
	 */
	@Override
	public void findDevice(Device aDevice) {
		if (aDevice != null) {
			synchronized(mDeviceList) {
				// Devices beyond MAX_SUPPOERT_DEVICE are dropped here. The limit is checked again
				// when verified devices arrive, since the HTTP checks finish later and the list
				// may have grown in between.
				if (((DeviceListAdapter) mDeviceList.getAdapter()).getCount() >= DefineValues.MAX_SUPPOERT_DEVICE) {
					return;
				}

				// Only the IP address from the device's location URL is kept; both HTTP checks and
				// the saved-IP match for auto-connect use it.
				String ipaddr = HttpCom.splitIPAddrFromUrl(aDevice.getLocation());
				DeviceInfo di = new DeviceInfo();
				di.mDeviceName = aDevice.getFriendlyName();
				di.mIPAddress = ipaddr;
				// フレームワーク固有の機種判定
    			HttpCom http = new HttpCom(Utility.getCgiUrlForModel(ipaddr), this);
    			// The DeviceInfo rides along as the request's user data, so onResponse knows which
    			// device answered and at which phase.
    			http.setUserData(di);
    			http.send("", 70000, this, false, false, 0, false);
			}
		}
	}
	
	/**
	 * 探索が完了した
	 */
	@Override
	public void finishSearching() {
		// When the activity is closing, only the search reference is cleared and no UI is touched.
		if (isFinishing()) {
			mSearch = null;
			return;
		}

		// procId -1 with a null object hides the progress bar on the main thread.
		NotifyThread.handlingOnMainThread(this, null, -1, 0, false);
		synchronized (mDeviceList) {
			// Devices whose HTTP checks are still pending are not in the list yet, so they do not
			// count here. processingOnMainThread tests isEmpty again before acting.
			if (mDeviceList.getAdapter().isEmpty()) {
				if (HttpCom.isNetwork(this) == false) {
					// ＩＰアドレス取得に失敗
					NotifyThread.handlingOnMainThread(this, Integer.valueOf(R.string.search_nowifi), 0, 0, false);
				}
				else if (mDeviceList != null) {
				    NotifyThread.handlingOnMainThread(this, Integer.valueOf(R.string.search_nosearch), 0, 0, false);
				}
			}
			// Clearing mSearch lets a later startFinding, from the retry menu or a remote screen
			// result, begin a new search.
			mSearch = null;
		}
    }

	/**
	 * These thread callbacks do no work for this activity; only processingOnMainThread handles
	 * posted results.
	 */
	@Override
	public boolean preMethod(NotifyThread sender, int procId) {
		return false;
	}

	@Override
	public boolean runMethod(NotifyThread sender, int procId) {
		return false;
	}

	@Override
	public void endMethod(NotifyThread sender, int procId) {
	}

	@Override
	public void exceptionMethod(NotifyThread sender, int procId) {
	}

	/**
	 * procId -1 stops the progress bar. procId 0 carries an Integer string ID in obj and is acted
	 * on only while the list is empty. procId 1 carries a verified DeviceInfo to add, and may
	 * trigger auto-connect.
	 */
	@Override
	public void processingOnMainThread(Object obj, int procId) {
		if (procId == -1) {
			if (mProgressBar != null) {
				mProgressBar.setIndeterminate(false);
				mProgressBar.setVisibility(View.INVISIBLE);
			}
		}
		else {
			synchronized (mDeviceList) {
				// The isEmpty test means a late "nothing found" notice is ignored if a real device
				// was added in the meantime.
				if (procId == 0 && obj != null && ((DeviceListAdapter) mDeviceList.getAdapter()).isEmpty()) {
					if (isActive() == true) {
						MessageDialog.showOKDialog(this, (Integer) obj, null);
					}
					else {
						// Only the latest deferred message is kept; an earlier one is overwritten.
						mMessageLateId = ((Integer) obj).intValue();
					}
					// Replaces the list with a single demo device, already at phase 2 with the
					// version and generation a real device would get in phase 1.
					DeviceInfo di = new DeviceInfo();
					di.mCheckPhase = 2; // デモの場合は機種が出揃っているのでステップ2へ
					// 現在はテスト用のＤｅｍｏＰｌａｙｅｒを作っておく
					di.mDeviceName = getResources().getString(R.string.search_demo_name1);
					di.mIPAddress = "0.0.0.0";
					di.mVersionCode = 1;
					di.mGeneration = "12SP";
					di.mDemo = true;
					((DeviceListAdapter) mDeviceList.getAdapter()).clear();
					((DeviceListAdapter) mDeviceList.getAdapter()).add(di);
					((DeviceListAdapter) mDeviceList.getAdapter()).notifyDataSetChanged();
					mDeviceList.invalidateViews();
				}
				else if (procId == 1 && obj != null) {
					// At the limit, the arriving device is discarded, the over-limit message is
					// shown now or deferred, and the search is ended.
					if (((DeviceListAdapter) mDeviceList.getAdapter()).getCount() >= DefineValues.MAX_SUPPOERT_DEVICE) {
						if (isActive() == true) {
							MessageDialog.showOKDialog(this, R.string.search_overlimit, null);
						}
						else {
							mMessageLateId = R.string.search_overlimit;
						}
						if (mSearch != null) {
							mSearch.end();
							// Nulling after end() lets startFinding start a new search later.
							mSearch = null;
						}
					}
					else {
						DeviceInfo di = (DeviceInfo) obj;
						((DeviceListAdapter) mDeviceList.getAdapter()).add(di);
						((DeviceListAdapter) mDeviceList.getAdapter()).notifyDataSetChanged();
						mDeviceList.invalidateViews();

						try {
							// Auto-connect defaults to on when nothing is saved. mAutoEnable is
							// never set back to true in this class, so after a selection or a
							// visit to settings no further auto-connect happens in this activity
							// instance.
							String autoconnectFlag = mManager.getSaveData(this, DefineValues.SAVEDATA_AUTOCONNECT, "true");
							if (mAutoEnable == true && Boolean.parseBoolean(autoconnectFlag) == true) {
								String ipaddr = mManager.getSaveData(this, DefineValues.SAVEDATA_SELECTED_IP, "");
								// The match is an exact string comparison with the IP saved by
								// selectDevice on an earlier selection.
								if (di.mIPAddress.equals(ipaddr) == true) {
									// 過去選択していた端末を自動的に接続する
									selectDevice(di);
								}
							}
						}
						catch (Exception e) {
							// ここはフェイルセーフなので例外に対する処置はない
							e.printStackTrace();
						}
					}
				}
			}
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = this.getMenuInflater();
		inflater.inflate(R.menu.search_list_menu, menu);
		return true;
	}
	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		super.onMenuItemSelected(featureId, item);
		if (item.getItemId() == R.id.search_menu_item_settings) {
			Intent intent = new Intent(this, SettingsActivity.class);
			startActivityForResult(intent, sReqSettings);
			// Devices found after returning from settings are therefore not auto-connected.
			mAutoEnable = false;
		}
		else if (item.getItemId() == R.id.search_menu_item_retry) {
			// Has no effect while a search is still running.
			startFinding();
        }
		return true;
	}

	@Override
	public void onCancel(HttpCom sender) {
	}

	@Override
	public void onResponse(HttpCom sender) {
		try {
			ArrayList<String> res = sender.getResponseString();
			DeviceInfo di = (DeviceInfo) sender.getUserData();
			if (di.mCheckPhase == 0) {
				// ステップ０の時は機種情報確認ステップ
				// このステップはとりあえず通信先がデバイスがどうかを判定するためのステップ
				if (res != null && di != null && res.size() >= 2) {
					// A first line with fewer than three fields throws, and the catch at the end
					// drops the device silently.
					String selector = res.get(0).split(",")[2];
					if (DefineValues.DEVICE_CHECK == false || selector.equals("0020") == true) {
						String[] params = res.get(1).split(",");
						if (params.length >= 4) {
							// A non-numeric first field throws NumberFormatException and likewise
							// drops the device.
							di.mDeviceKind = Integer.parseInt(params[0]);
							di.mCode = params[1];
							di.mExCode = selector;
							di.mSimpleName = params[3];
							if (params.length == 5) {
								di.mConnectName = params[4];
							}
							// The phase is raised before the second request goes out, so its
							// answer takes the phase-1 branch.
							di.mCheckPhase = 1;

		        			// レスポンスの解析はここで行わない。
		        			HttpCom http = new HttpCom(Utility.getCgiUrlForFaculty(di.mIPAddress), this);
		        			http.setUserData(di);
		        			http.send("", 70000, this, false, false, 0, false);
						}
					}					
				}
			}
			else if (di.mCheckPhase == 1) {
				if (DefineValues.DEVICE_CHECK == true) {
					// ＵｐＮｐに接続している機種がフレームワーク対応機種かどうかを判定する
					if (res.size() < 2) {
						return;
					}
					
					String[] params = res.get(0).split(",");
					if (params.length < 1) {
						return;
					}
					di.mVersionCode = Integer.parseInt(params[0]);

					params = res.get(1).split(",");
					if (params.length < 1 || params[0].equals("12SP") == false) {
						return;
					}
					
					di.mGeneration = params[0];
				}
				di.mCheckPhase = 2;
				// Posts the verified device with procId 1, so the list change happens on the main
				// thread.
				NotifyThread.handlingOnMainThread(this, di, 1, 0, false);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		synchronized(mDeviceList) {
			DeviceInfo di = ((DeviceListAdapter) mDeviceList.getAdapter()).getItem(position);
			// selectDevice stores the chosen device as the current one before the registration
			// command is sent.
			selectDevice(di);

			Utility.sendCommand(this, R.string.COMMAND_REGIST, this);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A broken-save-data result skips all branches, but the subtitle below is still refreshed.
		if (resultCode != DefineValues.RESULT_CODE_BROKENSAVEDATA) {
			if (requestCode == sReqDest) {
				if (resultCode == DefineValues.RESULT_CODE_NODISTINATION) {
			    	// Leaving the first-start destination screen without a choice closes this
			    	// screen too.
			    	finish();
			    }
				else {
					ViewGroup vg = (ViewGroup) findViewById(R.id.super_main_layout);
					vg.setVisibility(View.VISIBLE);
					if (mMessageLateId != 0) {
						// Shows the message that was deferred while the layout was hidden, then
						// clears it so it appears once.
						MessageDialog.showOKDialog(this, mMessageLateId, null);
						mMessageLateId = 0;
					}
				}
			}
			else if (requestCode == sReqRemote) {
				if (resultCode == DefineValues.RESULT_CODE_NODEVICE) {
					// The remote screen reporting no device starts a fresh search, which empties
					// the list.
					startFinding();
				}
			}
		}

		// デスティネーション文字を設定。
		String destName = mManager.getSaveData(this, DefineValues.SAVEDATA_DESTINATION, "");
		TextView tv = (TextView) findViewById(R.id.search_subtitle);
		if (tv != null && destName.length() > 0) {
			tv.setText(getResources().getIdentifier(destName, "string", getPackageName()));
		}

		mManager.getSaveData(this, DefineValues.SAVEDATA_AUTOCONNECT, "true");
		super.onActivityResult(requestCode, resultCode, data);
	}
    
    /**
     * 選択された機器を保存し、リモコン画面へ遷移する
     * 
     * @param di 保存するDeviceInfo
     */
    private void selectDevice(DeviceInfo di) {
        // A null device is ignored. Otherwise the device becomes current, its IP is saved for
        // future auto-connect, everything is persisted, and the remote screen opens for a result
        // so onActivityResult can react to RESULT_CODE_NODEVICE.
        if (di != null) {
            mManager.setCurrentObject(0, di);
            CentralManager.initAppFlags();
            mManager.setSaveData(DefineValues.SAVEDATA_SELECTED_IP, di.mIPAddress);
            mManager.save(this);

            Intent intent = new Intent(this, MainTabActivity.class);
            startActivityForResult(intent, sReqRemote);

            // Stops devices found later in this instance from auto-connecting.
            mAutoEnable = false;
        }
    }
}
