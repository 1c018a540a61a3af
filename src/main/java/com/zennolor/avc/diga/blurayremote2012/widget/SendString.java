/*
 * Queues text to send to the player and sends it on a background NotifyThread, one queued message
 * per runMethod call. For each message it first asks the player for its string input mode, then
 * sends the text either one character per request or as one request capped at 139 bytes. The queue
 * and the mEndThread flag are shared with callers of inputData and are guarded by locking on the
 * queue. A new thread is started whenever inputData finds no running worker, so the worker ends by
 * setting mEndThread once the queue is empty or any step fails.
 */
package com.zennolor.avc.diga.blurayremote2012.widget;

import com.zennolor.avc.diga.blurayremote2012.R;
import com.zennolor.avc.diga.blurayremote2012.RootActivity;
import com.zennolor.avc.diga.blurayremote2012.util.CommandParameter;
import com.zennolor.avc.diga.blurayremote2012.util.DefineValues;
import com.zennolor.avc.diga.blurayremote2012.util.HttpCom;
import com.zennolor.avc.diga.blurayremote2012.util.INotifyThread;
import com.zennolor.avc.diga.blurayremote2012.util.NotifyThread;
import com.zennolor.avc.diga.blurayremote2012.util.Utility;

import java.net.URLEncoder;
import java.util.ArrayList;

class SendString implements INotifyThread {
	
	private static SendString sModule = null;
	
	/**
	 * Lazily creates the single shared instance on the first call.
	 */
	public static SendString getInstance() {
		
		if (null == sModule) {
			sModule = new SendString();
		}
		
		return sModule;
	}
	
	private ArrayList<String> mMessage;
	private NotifyThread mThread;
	/**
	 * True while no worker is sending; runMethod sets it to end the worker, and inputData clears
	 * it when it starts a new one.
	 */
	private boolean mEndThread;
	
	SendString() {
		mMessage = new ArrayList<String>();
		mThread = null;
		mEndThread = true;
	}
	

	public boolean inputData(RootActivity parent, String message) {

		try {
			synchronized (mMessage) {
				mMessage.add(message);
				
				// A new thread is started when there is none, the last one has died, or it has
				// been told to end, so the queue is always drained by a live worker.
				if (null == mThread || !mThread.isAlive() || mEndThread) {
					mEndThread = false;
					mThread = new NotifyThread(this, parent, 0);
					mThread.start();
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// The message is taken back out when starting the thread throws, so a false result
			// means it was not queued.
			mMessage.remove(message);
			return false;
		}
		
		return true;
	}
	
	
	@Override
	public boolean preMethod(NotifyThread sender, int msgTag) {
		return true;
	}
	

	@Override
	public boolean runMethod(NotifyThread sender, int msgTag) {

		String message;
		
		try {
			synchronized (mMessage) {
				// Messages are taken first in, first out; an empty queue flags the end of the
				// worker and returns false.
				if (!mMessage.isEmpty()) {
					message = mMessage.get(0);
					mMessage.remove(0);
				}
				else {
					mEndThread = true;
					return false;
				}
			}
			
			// A null entry is dropped without contacting the player.
			if (null == message) {
				return true;
			}
	
			RootActivity parent = sender.getParent();
			String command = parent.getResources().getString(R.string.COMMAND_GETKEYBORD);
			CommandParameter info = new CommandParameter(command);
			HttpCom com;
			com =  Utility.createCommandObject(parent, info);
	
			if (null == com) {
				synchronized (mMessage) {
					mMessage.clear();
					mEndThread = true;
				}
				return false;
			}
	
			com.send(info.mCommand, DefineValues.COMMAND_TIMEOUT, null, info.mNoResponse, true, 0, Utility.isDummy());
			ArrayList<String> result = com.getResponseString();
	
			// The mode is read from the second response line, so a shorter response discards every
			// queued message.
			if (result.size() < 2) {
				synchronized (mMessage) {
					mMessage.clear();
					mEndThread = true;
				}
				return false;
			}
	
			String[] values = result.get(1).split(",");
			// The first comma-separated field is the mode; a mode other than the two handled below
			// consumes the message without sending anything.
			int sendMode = Integer.parseInt(values[0]);
	
			command = parent.getString(R.string.COMMAND_STRING_SET);
			
			// mode 3: one request per character
			if (DefineValues.STRINGSTATUS_SINGLE == sendMode) {
				for (int i = 0; i < message.length(); i++) {
					// A fresh CommandParameter is built for each character because formatting
					// replaces info.mCommand with the filled-in request.
					info = new CommandParameter(new String(command));
					com = Utility.createCommandObject(parent, info);
	
					if (null != com) {
						if (null != info.mCommand) {
							// Byte length in the platform default charset, e.g. 1 for an ASCII
							// letter and more for many non-ASCII characters.
							int byteLength = String.valueOf(message.charAt(i)).getBytes().length;
							info.mCommand = String.format(info.mCommand, byteLength, URLEncoder.encode(String.valueOf(message.charAt(i)))); 
							com.send(info.mCommand, DefineValues.COMMAND_TIMEOUT, null, info.mNoResponse, true, 0, Utility.isDummy());				
						}
					}
	
					// If mEndThread has been set, the remaining characters are not sent and the
					// queue is emptied.
					if (mEndThread) {
						synchronized (mMessage) {
							mMessage.clear();
							mEndThread = true;
						}
						return false;
					}
				}
			}
			// mode 2: one request with as many characters as fit into 139 bytes
			else if (DefineValues.STRINGSTATUS_MULTIPLE == sendMode) {
				info = new CommandParameter(command);
				com = Utility.createCommandObject(parent, info);
	
				if (null != com) {
					if (null != info.mCommand) {
						int byteLength = 0;
						String sendMessage = "";
	
						for (int i = 0; i < message.length(); i++) {
							int charLength = String.valueOf(message.charAt(i)).getBytes().length;
	
							// Characters are added until the next one would pass 139 bytes, e.g.
							// at 137 bytes a 3-byte character stops the loop and it and every
							// later character are left out.
							if (byteLength + charLength > 139) {
								break;
							} else {
								byteLength += charLength;
								sendMessage += message.charAt(i);
							}
						}
						info.mCommand = String.format(info.mCommand, String.valueOf(byteLength), URLEncoder.encode(sendMessage)); 
						com.send(info.mCommand, DefineValues.COMMAND_TIMEOUT, null, info.mNoResponse, true, 0, Utility.isDummy());
					}
				}
			}
	
			synchronized (mMessage) {
				if (!mEndThread) {
					// The worker keeps running only while more messages wait; returning false here
					// means the next inputData starts a new thread.
					if (mMessage.isEmpty()) {
						mEndThread = true;
					}
				}
				return !mEndThread;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			// Any exception drops every queued message and ends the worker.
			synchronized (mMessage) {
				mMessage.clear();
				mEndThread = true;
			}
			return false;
		}
	}
	

	@Override
	public void endMethod(NotifyThread sender, int msgTag) {	
	}
	

	@Override
	public void processingOnMainThread(Object msg, int msgTag) {
	}
	

	@Override
	public void exceptionMethod(NotifyThread sender, int msgTag) {
	}

}
