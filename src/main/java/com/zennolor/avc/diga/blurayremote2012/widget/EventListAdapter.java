/*
 * Lists a macro's events through ActionListAdapter unchanged, passing on only the context and row
 * resource id.
 */
package com.zennolor.avc.diga.blurayremote2012.widget;

import android.content.Context;

/**
 * The events of the macro being viewed or edited, one row each with the event's title, drawn as
 * ActionListAdapter draws its rows.
 */
class EventListAdapter extends ActionListAdapter {

	public EventListAdapter(Context context, int textViewResourceId, MacroListLayout parent, boolean checkable) {
		super(context, textViewResourceId);
	}
}
