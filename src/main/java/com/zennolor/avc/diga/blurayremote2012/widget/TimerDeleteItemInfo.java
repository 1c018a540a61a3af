/*
 * Row model for the delete list: display date, checked state and raw saved entry.
 */
package com.zennolor.avc.diga.blurayremote2012.widget;

class TimerDeleteItemInfo {
	public String mDate;
	public boolean mCheck;
	public String mAttr;
}
