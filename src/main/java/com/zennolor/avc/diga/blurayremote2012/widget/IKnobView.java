/*
 * Two callbacks through which a KnobView reports an angle value as a double.
 */
package com.zennolor.avc.diga.blurayremote2012.widget;

public interface IKnobView {
	public void onChangeAngle(KnobView knobView, double deg);
	public void onChangingAngle(KnobView knobView, double deg);
}
