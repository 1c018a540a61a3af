/*
 * Lets the user turn a shake feature on or off and choose the action it triggers, keeping both
 * choices in mManager's save data. When no orientation sensor is found, start shows only a
 * not-supported view; otherwise it fills the action list from a string array plus one trailing
 * entry, marks the stored choice, and wires the buttons and the toggle. The ViewFlipper has two
 * pages: child 0 shows the current setting and child 1 the action list. The select button slides
 * to child 1, and OK, Cancel or Back slide back through endSettingAction, where only OK saves the
 * list's selection. changeControl redraws the event section and the action title after each
 * change.
 */
package com.zennolor.avc.diga.blurayremote2012.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.ViewFlipper;

import com.zennolor.avc.diga.blurayremote2012.R;
import com.zennolor.avc.diga.blurayremote2012.RootActivity;
import com.zennolor.avc.diga.blurayremote2012.util.DefineValues;
import com.zennolor.avc.diga.blurayremote2012.util.Utility;

public class ShakeLayout extends RootLayout
	implements AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener, View.OnClickListener
{

	public ShakeLayout( Context context, AttributeSet attrs, int defStyle )
	{
		super( context, attrs, defStyle );
	}

	public ShakeLayout( Context context, AttributeSet attrs )
	{
		super( context, attrs );
	}

	public ShakeLayout( Context context )
	{
		super( context );
	}

	/**
	 * Looks up the stored action name as a string resource id with the "T:" prefix. When nothing
	 * is stored or the lookup gives 0, it falls back to action_power, so callers never receive 0
	 * and can pass the result straight to setText.
	 */
	private int getSelectId()
	{
		int res = 0;
		String selAct = mManager.getSaveData( this.getContext(), DefineValues.SAVEDATA_SHAKE_INFO, null );
		if( selAct != null )
		{
			res = mManager.getResourceId( this.getContext(), selAct, "T:" );
		}
		if( res == 0 )
		{
			res = R.string.action_power;
		}
		return res;
	}

	@Override
	public void start( RootActivity parent )
	{
		super.start( parent );

		// Without a sensor, only the not-supported view is swapped in and no listener below is
		// attached, so the list, buttons and toggle stay inert.
		if( !Utility.isOrientationSensor( parent ) )
		{
			View flipper = findViewById( R.id.shake_flipper );
			if( flipper != null )
			{
				flipper.setVisibility( View.INVISIBLE );
			}
			flipper = findViewById( R.id.shake_nosupport );
			if( flipper != null )
			{
				flipper.setVisibility( View.VISIBLE );
			}
		}
		else
		{
			View flipper = findViewById( R.id.shake_flipper );
			if( flipper != null )
			{
				flipper.setVisibility( View.VISIBLE );
			}
			flipper = findViewById( R.id.shake_nosupport );
			if( flipper != null )
			{
				flipper.setVisibility( View.INVISIBLE );
			}
			ListView list = (ListView)findViewById( R.id.shake_action_list );
			if( list != null )
			{
				// Holds the first array entry, which becomes the stored action when nothing has
				// been saved yet.
				String defaultValue = null;
				list.setOnItemClickListener( this );
				ActionListAdapter listAdapter = new ActionListAdapter( getContext(), R.id.shake_action_list );
				list.setAdapter( listAdapter );
				int rid = mManager.convertToLocationId( getContext(), "actions", "A:" );
				String[] actions = getContext().getResources().getStringArray( rid );
				for( int ii = 0; ii < actions.length; ii++ )
				{
					ActionItemInfo action = new ActionItemInfo();
					action.mAttrbute = actions[ii];
					listAdapter.add( action );
					if( defaultValue == null )
					{
						defaultValue = action.mAttrbute; 
					}
				}
				// The trailer entry is appended after the array items and can never become
				// defaultValue, which is taken only inside the loop.
				ActionItemInfo action = new ActionItemInfo();
				String value = getContext().getResources().getString( R.string.actions_trailer );
				action.mAttrbute = value;
				listAdapter.add( action );

				rid = getSelectId();
				listAdapter.setSelect( rid );
				
				// The default is written only when the key is absent, so an existing choice is
				// never overwritten here.
				String str = mManager.getSaveData( getContext(), DefineValues.SAVEDATA_SHAKE_INFO, null );
				if( str == null )
				{
					mManager.setSaveData( DefineValues.SAVEDATA_SHAKE_INFO, defaultValue );
					mManager.save( this.getContext() );
				}
				
				listAdapter.notifyDataSetChanged();
				list.invalidateViews();
			}
			Button okBtn = (Button)findViewById( R.id.shake_set_action_ok );
			if( okBtn != null )
			{
				okBtn.setOnClickListener( this );
			}
			Button cancelBtn = (Button)findViewById( R.id.shake_set_action_cancel );
			if( cancelBtn != null )
			{
				cancelBtn.setOnClickListener( this );
			}
			Button selectBtn = (Button)findViewById( R.id.shake_action_select );
			if( selectBtn != null )
			{
				selectBtn.setOnClickListener( this );
			}
			// The toggle state is stored as "1" or "0"; a missing value reads as "" and so as off.
			String shakeSendCommand = mManager.getSaveData( getContext(), DefineValues.SAVEDATA_SHAKE_ENABLE, "" );
			ToggleButton button = (ToggleButton)findViewById( R.id.tabview_shake );
			// The listener is attached before setChecked, so a saved "1" fires onCheckedChanged
			// here: it re-saves the value, runs changeControl and notifies the delegate.
			button.setOnCheckedChangeListener( this );
			button.setChecked( shakeSendCommand.equals( "1" ) );

			// Still needed for the unchecked case, where setChecked(false) on an unchecked button
			// fires no callback.
			changeControl();
		}
	}

	/**
	 * INVISIBLE rather than GONE keeps the hidden title and frame's space in the layout. The
	 * toggle is read without a null check, so the layout must contain tabview_shake.
	 */
	private void changeControl()
	{
		ToggleButton button = (ToggleButton)findViewById( R.id.tabview_shake );
		View title = findViewById( R.id.shake_event_title );
		ViewGroup frame = (ViewGroup)findViewById( R.id.shake_event_frame );
		if( button.isChecked() )
		{
			if( title != null )
			{
				title.setVisibility( View.VISIBLE );
			}
			if( frame != null )
			{
				frame.setVisibility( View.VISIBLE );
			}
		}
		else
		{
			if( title != null )
			{
				title.setVisibility( View.INVISIBLE );
			}
			if( frame != null )
			{
				frame.setVisibility( View.INVISIBLE );
			}
		}
		
		TextView action = (TextView)findViewById( R.id.shake_action_title );
		if( action != null )
		{
			action.setText( getSelectId() );
		}
		
	}

	/**
	 * Only marks the tapped entry in the adapter; nothing is saved until OK calls
	 * endSettingAction(true).
	 */
	@Override
	public void onItemClick( AdapterView<?> parent, View view, int position, long id )
	{
		ListView list = (ListView)findViewById( R.id.shake_action_list );
		ActionListAdapter listAdapter = (ActionListAdapter)list.getAdapter();
		ActionItemInfo action = listAdapter.getItem( position );
		int resId = mManager.getResourceId( getContext(), action.mAttrbute, "T:" );
		listAdapter.setSelect( resId );
		listAdapter.notifyDataSetChanged();
		list.invalidateViews();
	}

	@Override
	public void onCheckedChanged( CompoundButton buttonView, boolean isChecked )
	{
		// The state is saved at once on each change, before the view is refreshed and the delegate
		// is told.
		mManager.setSaveData( DefineValues.SAVEDATA_SHAKE_ENABLE, buttonView.isChecked()? "1":"0" );
		this.mManager.save( getContext() );
		changeControl();
		
		if( mDelegate != null )
		{
			mDelegate.onEventNotification( this, 0, 0 );
		}
	}

	/**
	 * Every branch needs both a flipper and a delegate. The displayed-child checks let select act
	 * only from page 0 and OK or Cancel only from page 1, so repeated taps do nothing.
	 */
	@Override
	public void onClick( View v )
	{
		ViewFlipper flipper = (ViewFlipper)findViewById( R.id.shake_flipper );
		if( flipper != null )
		{
			if( v.getId() == R.id.shake_action_select )
			{
				if( mDelegate != null )
				{
					if( flipper.getDisplayedChild() == 0 )
					{
						Animation anim = AnimationUtils.loadAnimation( getContext(), R.anim.move_in_right );
						flipper.setInAnimation( anim );
						anim = AnimationUtils.loadAnimation( getContext(), R.anim.move_out_left );
						flipper.setOutAnimation( anim );
						flipper.showNext();
						
						// The title lives in the parent activity's layout, not in this view.
						TextView title = (TextView)this.mParent.findViewById( R.id.main_tab_title );
						if( title != null )
						{
							title.setText( R.string.app_action );
						}
					}
				}
			}
			else if( v.getId() == R.id.shake_set_action_ok )
			{
				if( mDelegate != null )
				{
					if( flipper.getDisplayedChild() == 1 )
					{
						endSettingAction( true );
					}
				}
			}
			else if( v.getId() == R.id.shake_set_action_cancel )
			{
				if( mDelegate != null )
				{
					if( flipper.getDisplayedChild() == 1 )
					{
						endSettingAction( false );
					}
				}
			}
		}
		
	}
	
	/**
	 * With apply set, the adapter's selection is saved only when it is non-empty, and
	 * changeControl shows the new title. In every case the flipper slides back to page 0 and the
	 * parent's tab title is restored.
	 */
	public void endSettingAction( boolean apply )
	{
		if( apply )
		{
			ListView list = (ListView)findViewById( R.id.shake_action_list );
			ActionListAdapter listAdapter = (ActionListAdapter)list.getAdapter();
			String selected = listAdapter.getSelectedString();
			if( selected != null && selected.length() > 0 )
			{
				mManager.setSaveData( DefineValues.SAVEDATA_SHAKE_INFO, selected );
				mManager.save( this.getContext() );
				changeControl();
			}
		}

		ViewFlipper flipper = (ViewFlipper)findViewById( R.id.shake_flipper );
		if( flipper != null )
		{
			Animation anim = AnimationUtils.loadAnimation( getContext(), R.anim.move_in_left );
			flipper.setInAnimation( anim );
			anim = AnimationUtils.loadAnimation( getContext(), R.anim.move_out_right );
			flipper.setOutAnimation( anim );
			flipper.showPrevious();

			// The view's tag must be a String naming this tab's title; any other tag type throws
			// ClassCastException on the cast.
			int resId = mManager.getResourceId( this.getContext(), (String)getTag(), "T:" );
			TextView title = (TextView)this.mParent.findViewById( R.id.main_tab_title );
			if( title != null )
			{
				title.setText( resId );
			}
		}
	}
	
	/**
	 * On page 1, Back acts as Cancel and returns BACKPRESSED_NOTHING, so the press is consumed
	 * here instead of reaching super.
	 */
	@Override
	public int onBackPressed( boolean force )
	{
		ViewFlipper flipper = (ViewFlipper)findViewById( R.id.shake_flipper );
		if( flipper != null )
		{
			if( flipper.getDisplayedChild() == 1 )
			{
				endSettingAction( false );
				return DefineValues.BACKPRESSED_NOTHING;
			}
		}
		
		return super.onBackPressed( force );
	}

	@Override
	protected void resizeObject( int base, double zoom, float density )
	{
		// The text scale is zoom divided by density, capped at 1.0. For example, zoom 1.5 with
		// density 2.0 gives 0.75, while zoom 3.0 with density 2.0 is capped to 1.0. The heights
		// below take fixed arguments and ignore textRate.
		double textRate = zoom / density;
		if( 1.0 < textRate )
		{
			textRate = 1.0;
		}
		changeTextSize( R.id.tabview_shake, 16, textRate );
		changeTextSize( R.id.textView3, 30, textRate );
		changeTextSize( R.id.shake_event_title, 30, textRate );
		changeTextSize( R.id.textView4, 30, textRate );
		changeTextSize( R.id.shake_action_title, 30, textRate );
		
		changeObjHeight( R.id.shake_action_title, 30, 2.0 );
		changeObjHeight( R.id.textView3, 30, 2.0 );
		changeObjHeight( R.id.textView4, 30, 2.0 );
		changeObjHeight( R.id.shake_action_select, 30, 2.0 );
	}
}
