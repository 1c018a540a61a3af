/*
 * Result codes for command sending, ranging from argument and device failures to SUCCESS.
 */
package com.zennolor.avc.diga.blurayremote2012.util;

public enum ReturnValue {
    INVALIDARGUMENT,
    ALREADYDOING,
    NOSUPPORT,
    NOSUPPORTARG,
    ERROR,
    NODEVICE,
    SUCCESS
}
