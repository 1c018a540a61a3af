/*
 * Lets DragLayout report a dragged view's progress and release to whoever started the drag.
 */
package com.zennolor.avc.diga.blurayremote2012.widget;

/**
 * Receives the moves and the end of a drag started with DragLayout.startDragView. x and y are raw
 * screen coordinates.
 */
public interface IDragLayout {
	public void onMoving(DragLayout sender, float x, float y);
	public void onTouchEnd(DragLayout sender, float x, float y);
}
