/*
 * Callback that receives a ToggleSwitchView together with a boolean state.
 */
package com.zennolor.avc.diga.blurayremote2012.widget;

public interface IToggleSwitchView {
	public void onChangeToggle(ToggleSwitchView view, boolean state);
}
