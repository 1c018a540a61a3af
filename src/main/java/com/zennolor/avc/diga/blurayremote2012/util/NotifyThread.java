/*
 * Runs an INotifyThread delegate on its own thread through a fixed lifecycle. preMethod runs once.
 * runMethod then repeats while the active flag is set, the parent activity is not finishing and
 * runMethod keeps returning true. exceptionMethod runs if anything throws, and endMethod runs
 * whenever a delegate is set. The thread registers itself with its parent activity so that onPause
 * can stop it when the activity finishes, and end() lets another thread stop it with bounded
 * waits. A static helper posts work to the main looper and can optionally wait for it.
 */
package com.zennolor.avc.diga.blurayremote2012.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zennolor.avc.diga.blurayremote2012.IRootActivityNotify;
import com.zennolor.avc.diga.blurayremote2012.RootActivity;

public class NotifyThread extends Thread implements IRootActivityNotify {

    // 動作させるフラグ trueなら動作させる
    private volatile boolean mActive = false;

    // 通知受け取りクラス
    private INotifyThread mNotify = null;

    // 渡したいIDを渡す(Thread内で一種類の処理しかしない場合は必要ない)
    private int mProcId = 0;

    // 呼び出し元のActivity
    private RootActivity mParent = null;

    // 強制終了をするかのフラグ
    private boolean mForceStop = true;

    /**
     * Only this constructor sets a delegate and a parent; with a non-null parent the thread hands
     * itself to the parent through setInterface, which is how onPause can reach it.
     */
    public NotifyThread(INotifyThread delegate, RootActivity parent, int procid) {
        // 変数の初期化
        mNotify = delegate;
        mParent = parent;
        mProcId = procid;

        if(mParent != null) {
            mParent.setInterface(this);
        }
    }

    /**
     * These constructors leave mNotify null, so run() returns at once without calling any delegate
     * method and without calling endMethod.
     */
    protected NotifyThread(Runnable r) {
        super(r);
    }

    protected NotifyThread(Runnable r, String n) {
        super(r, n);
    }

    protected NotifyThread(String n) {
        super(n);
    }

    protected NotifyThread(ThreadGroup g, Runnable r) {
        super(g, r);
    }

    protected NotifyThread(ThreadGroup g, Runnable r, String n) {
        super(g, r, n);
    }

    protected NotifyThread(ThreadGroup g, Runnable r, String n, long s) {
        super(g, r, n, s);
    }

    protected NotifyThread(ThreadGroup g, String n) {
        super(g, n);
    }

    // スレッドのスタート処理
    @Override
    public synchronized void start(){
        // Calling start on a thread that is still alive returns without doing anything instead of
        // throwing.
        if(this.isAlive() == false){
            // スレッドが終了している場合
            // アクティブに変更
            mActive = true;
        }else{
            // そのまま
            return;
        }

        super.start();
    }

    // 強制終了をするかのフラグをセットする
    public void setForceStop(boolean flag) {
        mForceStop = flag;
    }

    // スレッドの終了処理
    public void end() {
        if(this.isAlive() == true){
            // スレッドが動いている場合
            mActive = false;

            // The join is skipped when end() is called from this thread itself, because a thread
            // joining itself would only block itself until the timeout.
            if(Thread.currentThread().getId() != this.getId()) {
                try {
                    // The loop first gets up to 1000 ms to notice that mActive is false. Interrupt
                    // then breaks a sleep or wait in the delegate, followed by 500 ms more, so
                    // end() blocks for about 1.5 s at most.
                    this.join(1000);
                    if(this.isAlive())
                    {
                        this.interrupt();
                        this.join(500);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }else{
            // そのまま
            return;
        }
    }

    @Override
    public void run() {

        // The loop condition is checked again before each runMethod, so a pass that is already
        // running always finishes before end(), a finishing parent or a false return stops the
        // loop.
        try{
            // 事前処理
            if(mNotify != null){
                // When preMethod returns false the loop is skipped, but the finally block still
                // calls endMethod.
                if(!mNotify.preMethod(this,mProcId)){
                    return;
                }
            }else{
                // Delagateがnull
                return;
            }

            // 繰り返し処理
            while(mActive
            && (mNotify != null && (mParent == null || !mParent.isFinishing()))
            && mNotify.runMethod(this,mProcId)){
                // 繰り返し
            }

        }catch(Exception ex){

            ex.printStackTrace();

            if(mNotify != null){
                // After an exception, exceptionMethod runs first and endMethod then runs in
                // finally, so the delegate always sees them in that order.
                mNotify.exceptionMethod(this,mProcId);
            }

        }finally{
            // 後処理
            if(mNotify != null){
                mNotify.endMethod(this,mProcId);
            }
        }
    }

    @Override
    public void onPause() {

        // This acts only when force stop is enabled, the parent is really finishing, and the call
        // is not made on this thread. Pausing without finishing leaves the thread running.
        if( this.isAlive() == true
        && (mForceStop == true && mParent != null && mParent.isFinishing() == true)
        && (Thread.currentThread().getId() != this.getId()))
        {
            try {
                this.interrupt();
                this.join(500);
                if(this.isAlive())
                {
                    this.stop();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each call creates a new Handler on the main looper. The message it sends carries only
     * whatTemp, and the captured objTemp and whatTemp are passed to processingOnMainThread. A
     * milliSecond of 0 sends the message at once.
     */
    public static void handlingOnMainThread(final INotifyThread delegate, final Object objTemp, final int whatTemp, final long milliSecond, boolean waiting) {

        // UIスレッド上でのハンドラ処理
        Handler handle = new Handler(Looper.getMainLooper()) {

            @Override
            public void handleMessage(Message msg) {
                if(delegate != null) {
                    delegate.processingOnMainThread(objTemp, whatTemp);
                }
            }
        };

        if(milliSecond == 0) {
            handle.sendEmptyMessage(whatTemp);
        } else {
            handle.sendEmptyMessageDelayed(whatTemp, milliSecond);
        }

        if(waiting) {
            // With waiting set, the calling thread polls every 100 ms and returns once the message
            // has left the queue.
            while(handle.hasMessages(whatTemp)) {
                try {
                    Thread.sleep(100L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns true only in the window after end() has cleared mActive while the thread is still
     * alive; before end() and after the thread has died it returns false.
     */
    public boolean isEnding() {
        if(mActive) {
            return false;
        }

        if(!isAlive()) {
            return false;
        }
        return true;
    }

    public RootActivity getParent() {
        return mParent;
    }
}
