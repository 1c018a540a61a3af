/*
 * Turns circular drag gestures reported by GestureView into shuttle forward or rewind commands
 * with five speed levels in each direction. onGestureStart resets the tracking fields and locks
 * portrait. onRotate turns an arrow image to follow the finger and, on each full 360-degree turn,
 * picks a level from the time since the previous turn and sends a command when the level changes.
 * onGestureEnd fades the image, sends a special play command if any shuttle command went out, and
 * may unlock the orientation. A static flag keeps the explanation overlay up until the first
 * gesture.
 */
package com.zennolor.avc.diga.blurayremote2012.widget;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennolor.avc.diga.blurayremote2012.R;
import com.zennolor.avc.diga.blurayremote2012.RootActivity;
import com.zennolor.avc.diga.blurayremote2012.util.DefineValues;
import com.zennolor.avc.diga.blurayremote2012.util.Utility;

public class ShuttleLayout extends RootLayout implements IGestureView, Animation.AnimationListener
{
	/**
	 * Shared by all instances. It is cleared by the first gesture or by hideExplainInfo, and set
	 * again only by setInitParameter.
	 */
	private static boolean	sFirstShow	= true;

	/**
	 * Time in milliseconds of the gesture start or of the last counted full turn.
	 */
	private long			mRotateTimer;
	/**
	 * The angle at which the last full turn was counted; the next turn counts once the angle is
	 * 360 or more away from it.
	 */
	private int				mPreAngle;
	/**
	 * The signed level of the last counted turn: positive means forward and negative means rewind.
	 * It sets how far the next quick turn can climb and prevents a repeated command.
	 */
	private int				mPreLevel;
	/**
	 * Which arrow drawable is loaded: 0 none, 1 right, 2 left. This avoids reloading the image on
	 * every event.
	 */
	private int				mPreWay;
	/**
	 * The angle from the previous onRotate call; the difference from it picks the arrow direction.
	 */
	private int				mImageAngle;
	private ImageView		mImageView;
	private Animation		mImageViewAnime;
	/**
	 * Becomes true once any shuttle command has been sent during the current gesture.
	 */
	private boolean			mSendCommand;

	public ShuttleLayout( Context context )
	{
		super( context );

		mRotateTimer = 0;
		mPreAngle = 0;
		mPreLevel = 0;
		mPreWay = 0;
		mImageAngle = 0;
		mImageView = null;
		mImageViewAnime = null;
		mSendCommand = false;
	}

	public ShuttleLayout( Context context, AttributeSet attrs )
	{
		super( context, attrs );

		mRotateTimer = 0;
		mPreAngle = 0;
		mPreLevel = 0;
		mPreWay = 0;
		mImageAngle = 0;
		mImageView = null;
		mImageViewAnime = null;
		mSendCommand = false;
	}

	public ShuttleLayout( Context context, AttributeSet attrs, int defStyle )
	{
		super( context, attrs, defStyle );

		mRotateTimer = 0;
		mPreAngle = 0;
		mPreLevel = 0;
		mPreWay = 0;
		mImageAngle = 0;
		mImageView = null;
		mImageViewAnime = null;
		mSendCommand = false;
	}

	/**
	 * Re-arms the overlay so the next start shows it again.
	 */
	public static void setInitParameter()
	{
		sFirstShow = true;
	}

	@Override
	public void start( RootActivity parent )
	{
		super.start( parent );

		// std is the shorter screen side, so the rate is the same in both orientations. The rate
		// is std over the base scale, squared, divided by density and capped at 1.0; each text
		// size is 30 px times that rate, truncated to an int.
		int width = this.getContext().getResources().getDisplayMetrics().widthPixels;
		int height = this.getContext().getResources().getDisplayMetrics().heightPixels;
		int std = width;
		if( width > height )
		{
			std = height;
		}
		float density = this.getContext().getResources().getDisplayMetrics().density;
		double rate = (std / DefineValues.LAYOUT_BASE_SCALSE) * (std / DefineValues.LAYOUT_BASE_SCALSE) / density;
		if( 1.0 < rate )
		{
			rate = 1.0;
		}
		TextView tv = (TextView)findViewById( R.id.textView1 );
		if( tv != null )
		{
			tv.setTextSize( TypedValue.COMPLEX_UNIT_PX, (int)(30.0 * rate) );
		}
		tv = (TextView)findViewById( R.id.textViewAngularVelocity );
		if( tv != null )
		{
			tv.setTextSize( TypedValue.COMPLEX_UNIT_PX, (int)(30.0 * rate) );
		}

		// Without this delegate link, none of the gesture callbacks below are called.
		GestureView gestureView = (GestureView)findViewById( R.id.shuttle_gesture );
		if( gestureView != null )
		{
			gestureView.setDelegate( this );
		}

		// show or hide explain info
		ViewGroup explainGroup = (ViewGroup)findViewById( R.id.shuttle_explain_frame );
		if( explainGroup != null )
		{
			explainGroup.setVisibility( sFirstShow ? View.VISIBLE : View.INVISIBLE );
		}

		mImageView = (ImageView)findViewById( R.id.shuttle_rotate_view );
		if( mImageView != null )
		{
			mImageView.setVisibility( View.INVISIBLE );
		}
		// The 100 ms start offset is what onAnimationEnd checks before hiding the image, since it
		// also receives the end of the overlay fade.
		mImageViewAnime = AnimationUtils.loadAnimation( this.getContext(), R.anim.gesture_fadeout );
		mImageViewAnime.setStartOffset( 100 );
		mImageViewAnime.setAnimationListener( this );

		setAngularVelocityText( R.string.SHUTTLE_DEFAULT );

	}

	@Override
	public void onGestureStart( MotionEvent e )
	{
		ViewGroup explainGroup = (ViewGroup)findViewById( R.id.shuttle_explain_frame );
		// sFirstShow is cleared at once, so a second gesture during the fade takes the else branch
		// and hides the overlay immediately.
		if( explainGroup != null && explainGroup.getVisibility() == View.VISIBLE && sFirstShow )
		{
			Animation fade = AnimationUtils.loadAnimation( this.getContext(), R.anim.gesture_fadeout );
			fade.setAnimationListener( this );
			explainGroup.startAnimation( fade );
			sFirstShow = false;
		}
		else
		{
			hideExplainInfo();
		}

		// Every gesture starts from level 0. Its first counted turn is therefore always level 1 or
		// -1 (0 + 1), whatever its speed.
		mRotateTimer = System.currentTimeMillis();
		mPreAngle = 0;
		mPreWay = 0;
		mPreLevel = 0;
		mImageAngle = 0;
		mSendCommand = false;

		// Portrait stays locked for the gesture; onGestureEnd unlocks it only when the
		// VIERACONNECT setting is "1".
		mParent.setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
	}

	private void hideRotateImageView()
	{
		if( mImageView != null )
		{
			// Clearing first restarts the fade from its beginning even if a previous fade is still
			// running.
			mImageView.clearAnimation();
			mImageView.startAnimation( mImageViewAnime );
		}
		if( mSendCommand )
		{
			Utility.specialPlayCommand( mParent );
		}

		TextView tv = (TextView)findViewById( R.id.textViewAngularVelocity );
		if( tv != null )
		{
			tv.setText( getResources().getText( R.string.SHUTTLE_DEFAULT ) );
		}
	}

	@Override
	public boolean onFling( int way, MotionEvent e, int pointerCount, float velocityX, float velocityY )
	{
		return false;
	}

	@Override
	public boolean onTouch( MotionEvent e, int pointerCount )
	{
		return false;
	}

	@Override
	public void onLongPress( MotionEvent e, int pointerCount )
	{
	}

	@Override
	public boolean onRotate( MotionEvent e, double angle, int pointerCount )
	{
		int current = (int)angle;
		// rotate is the progress since the last counted turn, while visual is the change since the
		// previous event and drives only the arrow direction.
		int rotate = current - mPreAngle;
		int visual = current - mImageAngle;
		boolean action = false;
		int level = 1;

		if( mImageView != null )
		{
			if( visual > 0 && mPreWay != 1 )
			{
				mImageView.setImageResource( R.drawable.shuttle_right );
				mPreWay = 1;
			}
			else if( visual < 0 && mPreWay != 2 )
			{
				mImageView.setImageResource( R.drawable.shuttle_left );
				mPreWay = 2;
			}
			Matrix mtx = new Matrix();
			// The image is rotated about its own centre by the angle modulo 360.
			mtx.setRotate( (float)angle % 360, mImageView.getWidth() / 2, mImageView.getHeight() / 2 );
			mImageView.setImageMatrix( mtx );
			mImageView.getDrawable().setAlpha( 0xff );
			if( mImageView.getVisibility() != View.VISIBLE )
			{
				mImageView.setVisibility( View.VISIBLE );
			}
			mImageAngle = (int)angle;
		}

		// A turn counts once the angle is 360 degrees or more from mPreAngle, which then jumps to
		// the current angle, so any excess is dropped. For example, 370 counts one turn and the
		// next count comes at 730.
		if( rotate >= 360 )
		{
			mPreAngle = current;
			action = true;
			level = 1;
		}
		else if( rotate <= -360 )
		{
			mPreAngle = current;
			action = true;
			level = -1;
		}
		if( action )
		{
			long msec = System.currentTimeMillis() - mRotateTimer;
			// The timer is reset even when a slow turn is then discarded, so the next turn is
			// timed from this one.
			mRotateTimer = System.currentTimeMillis();

			// the quicker a full turn follows the last one, the higher the shuttle speed level
			if( msec < 400 )
			{
				if( Math.abs( mPreLevel ) < 4 )
				{
					level = level * (Math.abs( mPreLevel ) + 1);
				}
				else
				{
					level = level * 5;
				}
			}
			else if( msec < 600 )
			{
				if( Math.abs( mPreLevel ) < 3 )
				{
					level = level * (Math.abs( mPreLevel ) + 1);
				}
				else
				{
					level = level * 4;
				}
			}
			else if( msec < 800 )
			{
				if( Math.abs( mPreLevel ) < 2 )
				{
					level = level * (Math.abs( mPreLevel ) + 1);
				}
				else
				{
					level = level * 3;
				}
			}
			else if( msec < 1000 )
			{
				if( Math.abs( mPreLevel ) < 1 )
				{
					level = level * (Math.abs( mPreLevel ) + 1);
				}
				else
				{
					level = level * 2;
				}
			}
			else if( msec < 1500 )
			{
				level = level * 1;
			}
			else
			{
				// Turns of 1500 ms or more send nothing and leave mPreLevel alone, but the label
				// below still shows level 1 or -1.
				action = false;
			}
			switch( level )
			{
				case 5:
					setAngularVelocityText( R.string.SHUTTLE_FORWARD5 );
					break;
				case 4:
					setAngularVelocityText( R.string.SHUTTLE_FORWARD4 );
					break;
				case 3:
					setAngularVelocityText( R.string.SHUTTLE_FORWARD3 );
					break;
				case 2:
					setAngularVelocityText( R.string.SHUTTLE_FORWARD2 );
					break;
				case 1:
					setAngularVelocityText( R.string.SHUTTLE_FORWARD1 );
					break;
				case -1:
					setAngularVelocityText( R.string.SHUTTLE_REWIND1 );
					break;
				case -2:
					setAngularVelocityText( R.string.SHUTTLE_REWIND2 );
					break;
				case -3:
					setAngularVelocityText( R.string.SHUTTLE_REWIND3 );
					break;
				case -4:
					setAngularVelocityText( R.string.SHUTTLE_REWIND4 );
					break;
				case -5:
					setAngularVelocityText( R.string.SHUTTLE_REWIND5 );
					break;
				default:
					setAngularVelocityText( R.string.SHUTTLE_DEFAULT );
					break;
			}

			if( action )
			{
				// A command goes out only when the level changes. Its resource name is built from
				// the level, so level -3 looks up COMMAND_SHREV3. getIdentifier returns 0 for an
				// unknown name, and then nothing is sent.
				if( level != mPreLevel )
				{
					int res = 0;
					if( level > 0 )
					{
						res = getResources().getIdentifier( "COMMAND_SHFWD" + level, "string",
								getContext().getPackageName() );
					}
					else
					{
						res = getResources().getIdentifier( "COMMAND_SHREV" + (-level), "string",
								getContext().getPackageName() );
					}
					if( res > 0 )
					{
						Utility.sendCommand( mParent, res, null );
						mSendCommand = true;
					}
				}
				mPreLevel = level;
			}
		}
		return true;
	}

	/**
	 * Also marks the overlay as shown, so later gestures skip the fade.
	 */
	private void hideExplainInfo()
	{
		// hide explain info
		ViewGroup explainGroup = (ViewGroup)findViewById( R.id.shuttle_explain_frame );
		if( explainGroup != null )
		{
			explainGroup.setVisibility( View.INVISIBLE );
			sFirstShow = false;
		}
	}

	private void setAngularVelocityText( int resId )
	{
		TextView tv = (TextView)findViewById( R.id.textViewAngularVelocity );
		if( tv != null )
		{
			CharSequence text = getResources().getText( resId );
			tv.setText( text );
		}
	}

	/**
	 * This receives both the overlay fade and the image fade. hideExplainInfo runs for both, and
	 * the image is hidden only for the fade carrying a positive start offset.
	 */
	@Override
	public void onAnimationEnd( Animation animation )
	{
		hideExplainInfo();
		if( animation.getStartOffset() > 0 )
		{
			if( mImageView != null )
			{
				mImageView.setVisibility( View.INVISIBLE );
			}
		}
	}

	@Override
	public void onAnimationRepeat( Animation animation )
	{
	}

	@Override
	public void onAnimationStart( Animation animation )
	{
	}

	@Override
	public void onGestureEnd( MotionEvent e )
	{
		// The image fade and the play command run only when the finger lifts, not on other ending
		// actions such as a cancel.
		if( e.getAction() == MotionEvent.ACTION_UP )
		{
			hideRotateImageView();
		}
		// Unless the VIERACONNECT setting is "1", the portrait lock from onGestureStart stays in
		// place after the gesture ends.
		if( mManager.getSaveData( this.getContext(), DefineValues.SAVEDATA_VIERACONNECT_ENABLE, "" ).equals( "1" ) )
		{
			mParent.setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED );
		}
	}
}
