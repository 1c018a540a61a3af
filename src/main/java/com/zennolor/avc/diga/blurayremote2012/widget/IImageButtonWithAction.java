/*
 * Delegate for ImageButtonWithAction clicks and long presses; returning true stops the remaining
 * delegates from being asked.
 */
package com.zennolor.avc.diga.blurayremote2012.widget;

public interface IImageButtonWithAction {
	public abstract boolean onClick(ImageButtonWithAction button);
	public abstract boolean onLongPress(ImageButtonWithAction button);
}
