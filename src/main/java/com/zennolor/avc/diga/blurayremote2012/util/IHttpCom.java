/*
 * Callbacks from HttpCom: onResponse after a reply or a dummy run, and onCancel on failure.
 */
package com.zennolor.avc.diga.blurayremote2012.util;

public interface IHttpCom
{
	public void onResponse(HttpCom http);
	public void onCancel(HttpCom http);
}
