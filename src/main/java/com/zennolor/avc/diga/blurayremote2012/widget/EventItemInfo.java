/*
 * Adds a deletion flag to an action item.
 */
package com.zennolor.avc.diga.blurayremote2012.widget;

/**
 * One event offered for deletion; mChecked is set by the row's check box.
 */
class EventItemInfo extends ActionItemInfo {
	public boolean mChecked;
}
