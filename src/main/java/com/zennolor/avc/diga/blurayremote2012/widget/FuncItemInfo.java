/*
 * Holds one attribute string for a function item, with nothing else.
 */
package com.zennolor.avc.diga.blurayremote2012.widget;

class FuncItemInfo {
	/**
	 * Public field with no accessor; callers read and write it directly.
	 */
	public String mAttrbute;
}
