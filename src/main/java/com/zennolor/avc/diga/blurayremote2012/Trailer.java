/*
 * Polls the player's status over HTTP on a background NotifyThread and sends one forward-moving
 * command per call. start launches the thread with this object as its callback. preMethod resets
 * the retry counter. runMethod makes one status request, parses the first two response lines and
 * chooses SKIPFWD, a timecode jump or SHFWD5 from bits of a hex mask. mCount is the only state
 * kept between calls.
 */
package com.zennolor.avc.diga.blurayremote2012;

import com.zennolor.avc.diga.blurayremote2012.util.CommandParameter;
import com.zennolor.avc.diga.blurayremote2012.util.DefineValues;
import com.zennolor.avc.diga.blurayremote2012.util.HttpCom;
import com.zennolor.avc.diga.blurayremote2012.util.INotifyThread;
import com.zennolor.avc.diga.blurayremote2012.util.NotifyThread;
import com.zennolor.avc.diga.blurayremote2012.util.Utility;

import java.math.BigInteger;
import java.util.ArrayList;

class Trailer implements INotifyThread {

	
	private NotifyThread mThread =null;
	/**
	 * Counts consecutive replies with a zero in field 4, 6 or 8; it is reset whenever a command is
	 * sent.
	 */
	private int mCount =0;

	
	public boolean preMethod(final NotifyThread sender, int req_code) {
		mCount=0;
		
		return true;
	}
	
	public boolean runMethod(final NotifyThread sender, int req_code) {
		boolean result = false;
		HttpCom hcom = null;	
	
		try {
			RootActivity parent = sender.getParent();
			CommandParameter param = new CommandParameter();
			param.mCommand =parent.getResources().getString(
					R.string.COMMAND_GETSTATUS);

			hcom = Utility.createCommandObject(sender.getParent(), param);
			if(hcom != null) {
				hcom.send(param.mCommand,
						DefineValues.COMMAND_TIMEOUT,
						null,
						param.mNoResponse,
						true, 0,
						Utility.isDummy());
			} else {
				// No command object could be made, so this returns true without sending anything.
				return true;
			}
			
			int size;
			
			ArrayList<String> list = hcom.getResponseString();
			size = list.size();
			if(size >= 2) {
				String[] mod = list.get(0).split(",");
				if(mod.length >= 3) {
					if(Integer.parseInt(mod[2]) == 0) {
						return false;
					}

					String[] chap = list.get(1).split(",");
					if(chap.length >= 10) {
						// A zero here is tolerated five times in a row; the sixth such reply
						// returns false.
						if(Integer.parseInt(chap[4])==0 || Integer.parseInt(chap[6])==0  || Integer.parseInt(chap[8])==0) {
							mCount++;
							if(mCount > 5) {
								return false;
							}
							return true;
						} else {
							if(Integer.parseInt(chap[0]) != 0x02) {
								return false;
							}

							// Field 9 is hex, so "1F" gives 31. Each check below sends a command
							// only when its mask bits are not all set, and the checks are tried in
							// this order.
							BigInteger temp = new BigInteger(chap[9],16);
							long acceptable = temp.longValue();
							
							if((acceptable & DefineValues.PLAY_MASK_UNSKIPNEXT) != DefineValues.PLAY_MASK_UNSKIPNEXT) {
								
								Utility.sendCommand(parent, R.string.COMMAND_SKIPFWD, null);
								mCount=0;
								return true;
							}
							
							if((acceptable & DefineValues.PLAY_MASK_UNTIMESEARCH) != DefineValues.PLAY_MASK_UNTIMESEARCH) {
								
								// Field 4 becomes the argument, so 120 gives "120.0F".
								Utility.sendCommandWithArgs(parent,R.string.COMMAND_TIMECODE_START,null,
										String.format("%d.0F",Integer.parseInt(chap[4])));
								mCount=0;
								return true;
							}
							if((acceptable & DefineValues.PLAY_MASK_UNCHAPTERSEARCH) != DefineValues.PLAY_MASK_UNCHAPTERSEARCH) {
								Utility.sendCommand(parent, R.string.COMMAND_SHFWD5, null);
								mCount=0;
								return true;
							}
							return false;
						}
					}
				}
			}
		} catch(Exception ex){
			// A bad number lands here and the method returns false. The finally block also aborts
			// hcom after the early returns above.
			ex.printStackTrace();	
		} finally {
			if(hcom!=null) {
				hcom.abort();
			}
		}
		
		return result;
	}

	public void processingOnMainThread(Object output, int req_code) {

	}

	public void endMethod(final NotifyThread sender, int req_code) {

	}

	public void exceptionMethod(NotifyThread sender,int req_code) {

	}

	
	public void start(RootActivity parent) {
		if( (mThread == null) ||
		    (!mThread.isAlive()) ) {
			// A new thread is made only when none exists or the last one has ended.
			mThread = new NotifyThread(this, parent, 0);
			mThread.start();
		}
	}

}
