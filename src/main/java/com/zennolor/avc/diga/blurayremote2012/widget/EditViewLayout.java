/*
 * Fills the edit grid with the attribute string of every function page except the More page, and
 * passes touches on its buttons to the delegate. start must run before the grid shows anything,
 * because the adapter is only set there. Each cell's button then reports its touches through
 * onTouch, which hands on only the press and the release.
 */
package com.zennolor.avc.diga.blurayremote2012.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.zennolor.avc.diga.blurayremote2012.R;
import com.zennolor.avc.diga.blurayremote2012.RootActivity;

import java.util.ArrayList;

/**
 * Edit page of the top buttons: a grid with one button per function page except More, each tagged
 * with the page's whole attribute string. A touch down or up on one is passed to the delegate with
 * the button and the action (0 or 1), which starts or ends dragging it onto a top button.
 */
public class EditViewLayout extends RootLayout implements View.OnTouchListener {

	public EditViewLayout(Context context) {
		super(context);
	}

	public EditViewLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EditViewLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void start(RootActivity parent) {
		super.start(parent);

		ArrayList<String> attrs = new ArrayList<String>();
		// Keeps the manager's order. A page is dropped only when its V: tag is exactly more_view;
		// a page whose tag lookup gives null stays, since equals is called on the literal.
		for (String attr : mManager.getAllFuncButtonAttr()) {
			if (!"more_view".equals(mManager.getTagString(attr, "V:"))) {
				attrs.add(attr);
			}
		}
		GridView grid = (GridView)findViewById(R.id.main_edit_grid);
		// Resource 0 is never inflated, because getView is overridden and builds every cell
		// itself.
		grid.setAdapter(new ArrayAdapter<String>(getContext(), 0, attrs) {
			@Override
			public View getView(int position, View convertView, ViewGroup vg) {
				// A recycled cell is reused as it is, and only its tag and listener are set again.
				// Anything else set on a cell for one position would carry over to the next.
				ImageButtonWithAction button = (ImageButtonWithAction)((convertView != null) ? convertView : View.inflate(getContext(), R.layout.main_edit_grid_item, null));
				// The tag gives the button its icon and word.
				button.setTag(getItem(position));
				button.setOnTouchListener(EditViewLayout.this);
				return button;
			}
		});
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The cancel that follows once DragLayout takes over the moves is not passed on: it would
		// end the drag that has just begun.
		int action = event.getAction();
		if (mDelegate != null && (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP)) {
			mDelegate.onEventNotification(this, v, Integer.valueOf(action));
		}
		// Returning false leaves the touch unconsumed, so the button still does its own press
		// handling.
		return false;
	}
}
