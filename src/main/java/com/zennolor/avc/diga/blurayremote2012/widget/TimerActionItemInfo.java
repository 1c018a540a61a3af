/*
 * Holds the action key string for one row of the timer action list.
 */
package com.zennolor.avc.diga.blurayremote2012.widget;

class TimerActionItemInfo {
	public String	mAttrbute;			// Item's value
}
