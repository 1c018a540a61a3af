/*
 * Holds one attribute string per list row; ActionListAdapter resolves it to a title text resource.
 */
package com.zennolor.avc.diga.blurayremote2012.widget;

class ActionItemInfo {
	public String mAttrbute;
}
