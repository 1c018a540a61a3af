/*
 * Searches the network for UPnP MediaRenderer devices on a NotifyThread, with this class acting as
 * the thread's delegate. start() resets the search state and starts the thread. preMethod records
 * the start time. Each runMethod pass creates the control point on first use, sends M-SEARCH
 * requests at 0, 10 and 40 seconds, sleeps 300 ms, and reports each newly seen device to the
 * ISearchDevice delegate. endMethod reports that the search has finished and stops the control
 * point. Searches go through the separate mCP instance rather than through this object's own
 * ControlPoint state.
 */
package com.zennolor.avc.diga.blurayremote2012.util;

import com.zennolor.avc.diga.blurayremote2012.RootActivity;

import java.util.ArrayList;
import java.util.Iterator;

import org.cybergarage.upnp.ControlPoint;
import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.DeviceList;

public class SearchDeviceOnUPnP extends ControlPoint implements INotifyThread{

    // 通知先
    private ISearchDevice mDelegate = null;

    // タイムアウト時間(0なら無限ループ)
    private int mTimeout = 0;

    // コントロールポイント
    private ControlPoint mCP = null;

    // 開始時間(System.currentTimeMillis()で取得した値)
    private long mStartTime = 0;

    // スレッドクラス
    private NotifyThread mThread = null;

    // 既に存在するデバイス
    private ArrayList<Device> mExistsDev = new ArrayList<Device>();

    // SSDPの送信を行った回数
    private int mMSearch = 0;

    /**
     * Devices reported before the latest pass; equal to mNowDeviceCount when that pass found
     * nothing new.
     */
    private int mPreDeviceCount = 0;

    private int mNowDeviceCount = 0;

    /**
     * The timeout is in ms. With 0, the search runs until end or until the parent finishes.
     * Clearing mExistsDev lets a new search report devices again, and clearing mMSearch sends its
     * M-SEARCHes again.
     */
    public void start(RootActivity parent, ISearchDevice delegate, int timeout){

        //変数の初期化
        mDelegate = delegate;
        mTimeout = timeout;
        mExistsDev.clear();
        mMSearch = 0;

        //スレッドを作成し、起動
        mThread = new NotifyThread(this, parent, 0);
        // The thread is built with the parent, so the parent finishing ends the loop; the procid 0
        // is not used by the delegate methods.
        mThread.start();
    }

    /**
     * The call blocks for about 1.5 s at most, and endMethod still runs on the search thread.
     */
    public void end(){
        if(mThread !=null){
            mThread.end();
        }
    }

    @Override
    public boolean preMethod(NotifyThread sender, int procid) {

        // 開始時間を取得
        mStartTime = System.currentTimeMillis();

        return true;

    }

    @Override
    public boolean runMethod(NotifyThread sender, int procid) {
        // The search stops only when a pass has found nothing new after the time limit. For
        // example, with a timeout of 5000, a device found at 5100 ms gives one more pass, and the
        // search stops once a pass finds nothing.
        if  (
            (mTimeout != 0)                                             // 制限時間がある
            &&
            ((System.currentTimeMillis() - mStartTime) >= mTimeout)     // 制限時間を超えている
            &&
            (mPreDeviceCount == mNowDeviceCount)                        // 新しく見つかったかデバイスが無い
            )
        {
            return false;
        }
        else if  (
                  (mTimeout != 0)                                               // 制限時間がある
                  &&
                  ((System.currentTimeMillis() - mStartTime) >= 40000)          // 制限時間を超えている
                  &&
                  (mPreDeviceCount == mNowDeviceCount)                          // 新しく見つかったかデバイスが無い
                  &&
                  (mDelegate != null)                                           // デリゲートがnullでない
                  &&
                  (mDelegate.deviceCount() == 0)                                // 他にデバイスが無い
                  )
        {
            // This second stop matters only when mTimeout is above 40000. In that case the search
            // ends early once 40 s have passed with nothing new and the delegate reports zero
            // devices.
            return false;
        }

        // コントロールポイントが無いなら生成
        if(mCP == null)
        {
            mCP = new ControlPoint();
            // The MX value of 5 lets devices spread their replies over up to 5 seconds.
            mCP.setSearchMx(5);
            mCP.start();

        }

        // 最初の探索実行
        if(mMSearch == 0)
        {
            // mMSearch counts the searches sent: it goes from 0 to 1 at once, from 1 to 2 after 10
            // s and from 2 to 3 after 40 s. No further searches are sent after that.
            mCP.search("urn:schemas-upnp-org:device:MediaRenderer:1");

            mMSearch++;
        }

        // 10秒後探索実行
        if((mMSearch == 1) && (System.currentTimeMillis() - mStartTime >= 10000))
        {
            mCP.search("urn:schemas-upnp-org:device:MediaRenderer:1");

            mMSearch++;
        }

        // 40秒後探索実行
        if((mMSearch == 2) && (System.currentTimeMillis() - mStartTime >= 40000))
        {
            mCP.search("urn:schemas-upnp-org:device:MediaRenderer:1");

            mMSearch++;
        }

        // 待ち
        try{
            // An interrupt from end() lands here and is only printed, so the pass carries on and
            // the loop stops when it next checks mActive.
            Thread.sleep(300);
        }catch(Exception ex){
            ex.printStackTrace();
        }

        // 新しく見つかったデバイスが無いかチェック
        mPreDeviceCount = mNowDeviceCount;

        // リモートデバイスを検索
        DeviceList dl = mCP.getDeviceList();

        // getDeviceList returns every device known so far on each pass, so isExistsDevice is what
        // keeps a device from being reported twice.
        for(int count = 0; count < dl.size(); count ++)
        {
            Device dev = dl.getDevice(count);

            // 存在しないデバイスのみ返す
            if(dev != null && dev.getDeviceType().startsWith("urn:schemas-upnp-org:device:MediaRenderer:") == true && !isExistsDevice(dev))
            {
                // 呼び元へResponseを返す。
                if(mDelegate != null)
                {
                    mDelegate.findDevice(dev);
                    // The count grows only when a delegate receives the device, so with a null
                    // delegate every pass looks like it found nothing new.
                    mNowDeviceCount++;
                }
            }
        }

        return true;
    }

    @Override
    public void endMethod(NotifyThread sender, int procid) {
        // reach here == search finished

        if(mDelegate != null){
            // This is reached after a normal stop, a false preMethod or an exception, and the
            // delegate hears about it before the control point stops.
            mDelegate.finishSearching();
        }

        if(mCP != null)
        {
            mCP.stop();
            // Clearing the reference makes the next search create and start a fresh control point.
            mCP = null;
        }


    }

    @Override
    public void exceptionMethod(NotifyThread sender, int procid) {

    }

    @Override
    public void processingOnMainThread(Object object, int what) {

    }

    /**
     * Checks a device and records it in one step, matching by location URL. The first call for a
     * location adds the device and returns false, and later calls for the same location return
     * true.
     */
    private boolean isExistsDevice(Device dev)
    {
        synchronized (mExistsDev) {

            if(dev == null)
            {
                return false;
            }

            for (Device d : mExistsDev) {

                if(d != null)
                {
                    // URLが同じデバイスが存在すれば true を返す
                    if(d.getLocation().equals(dev.getLocation()) == true)
                    {
                        return true;
                    }
                }
            }

            mExistsDev.add(dev);
        }

        return false;
    }
}
