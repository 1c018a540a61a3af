/*
 * Single callback through which a RootLayout passes a sender and a parameter and gets an int back.
 */
package com.zennolor.avc.diga.blurayremote2012.widget;

public interface IRootLayout {
	public int onEventNotification(RootLayout layout, Object sender, Object param);
}
