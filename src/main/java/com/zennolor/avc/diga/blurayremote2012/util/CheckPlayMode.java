/*
 * Reads the player's state with the COMMAND_DTYPE command and reacts to it: it sends pause during
 * slow play or slow reverse, playback during cue or rev, and in any other state it asks for one
 * more check. start stores the activity and passes this object to a NotifyThread with index 0.
 * runMethod then sends through HttpCom on that same thread, so onResponse has filled mResult
 * before runMethod reads it.
 */
package com.zennolor.avc.diga.blurayremote2012.util;

import com.zennolor.avc.diga.blurayremote2012.R;
import com.zennolor.avc.diga.blurayremote2012.RootActivity;

import java.util.ArrayList;

class CheckPlayMode implements IHttpCom, INotifyThread
{
	private boolean mRecvOk = false;
	private ArrayList<String> mResult = null;
	private RootActivity mParent = null;
	/**
	 * Reset by start; lets runMethod return true for an unhandled state once per start, and false
	 * after that.
	 */
	private int mTryCount = 0;
	
	public boolean isRecv()
	{
		return mRecvOk;
	}
	
	public ArrayList<String> getResult()
	{
		return mResult;
	}
	
	public void start(RootActivity parent)
	{
		mParent = parent;
		mTryCount = 0;

		NotifyThread thread = new NotifyThread(this, parent, 0);
		thread.start();
	}

	@Override
	public void onCancel(HttpCom http)
	{
		mRecvOk = true;
	}

	@Override
	public void onResponse(HttpCom http)
	{
		mResult = http.getResponseString();
		mRecvOk = true;
	}

	@Override
	public boolean preMethod(NotifyThread th, int index)
	{
		return true;
	}

	@Override
	public boolean runMethod(NotifyThread th, int index)
	{
		boolean ret = false;

		try
		{
			CommandParameter param = new CommandParameter();
			param.mCommand = mParent.getResources().getString(R.string.COMMAND_DTYPE);
			// Passing true for doingThisThread makes send finish the request, including the
			// onResponse or onCancel call, before it returns.
			HttpCom httpCom = Utility.createCommandObject(mParent, param);
			if(httpCom.send(param.mCommand, DefineValues.COMMAND_TIMEOUT, this, param.mNoResponse, true, 0, Utility.isDummy()) != ReturnValue.SUCCESS)
				return false;
			
			ArrayList<String> result = getResult();
			// The first line needs at least three comma fields with a nonzero third one; the first
			// field of the second line is compared with the PLAYSTATUS values.
			if(result == null || result.size() < 2)
				return false;
			
			String[] data = result.get(0).split(",");
			if(data == null || data.length < 3)
				return false;
			if(Integer.parseInt(data[2]) == 0)
				return false;
			
			data = result.get(1).split(",");
			int playMode = Integer.parseInt(data[0]);
			if(playMode == DefineValues.PLAYSTATUS_SLOWPLAY || playMode == DefineValues.PLAYSTATUS_SLOWBACK)
			{	// スロー再生中は一時停止を掛ける
				Utility.sendCommand(mParent, R.string.COMMAND_PAUSE, null);
			}
			else if(playMode == DefineValues.PLAYSTATUS_CUE || playMode == DefineValues.PLAYSTATUS_REV)
			{
				Utility.sendCommand(mParent, R.string.COMMAND_PLAYBACK, null);
			}
			else if(mTryCount == 0)
			{	// もう一度だけチェックする。
				mTryCount++;
				return true;
			}
		}
		catch(Exception e)
		{
			// A missing field or a non-numeric value, such as parseInt on an empty field, ends
			// here and returns false.
			e.printStackTrace();
		}

		return ret;
	}

	@Override
	public void endMethod(NotifyThread th, int index)
	{
	}

	@Override
	public void processingOnMainThread(Object message, int what)
	{
	}

	@Override
	public void exceptionMethod(NotifyThread th, int index)
	{
	}
}
