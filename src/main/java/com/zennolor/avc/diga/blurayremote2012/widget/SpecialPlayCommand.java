/*
 * Declares an empty public class with no fields or methods.
 */
package com.zennolor.avc.diga.blurayremote2012.widget;

public class SpecialPlayCommand {
}
