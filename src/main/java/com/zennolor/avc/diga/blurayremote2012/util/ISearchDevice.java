/*
 * Receives UPnP discovery events: each Device found, the end of a search, and a device count.
 */
package com.zennolor.avc.diga.blurayremote2012.util;

import org.cybergarage.upnp.Device;

public interface ISearchDevice
{
	public void findDevice(Device dev);
	public void finishSearching();
	public int deviceCount();
}
