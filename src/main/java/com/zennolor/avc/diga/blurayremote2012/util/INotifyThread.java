/*
 * Steps driven by NotifyThread; HttpCom.send also calls preMethod, runMethod and endMethod
 * directly, in that order, on its own thread.
 */
package com.zennolor.avc.diga.blurayremote2012.util;

public interface INotifyThread
{
	public boolean preMethod(NotifyThread thread, int index);
	public boolean runMethod(NotifyThread thread, int index);
	public void endMethod(NotifyThread thread, int index);
	public void exceptionMethod(NotifyThread thread, int index);
	public void processingOnMainThread(Object data, int index);
}
