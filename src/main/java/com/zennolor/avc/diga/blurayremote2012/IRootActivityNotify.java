/*
 * Declares one onPause callback that implementing classes must provide.
 */
package com.zennolor.avc.diga.blurayremote2012;

public interface IRootActivityNotify
{
    public void onPause();
}
