/*
 * Turns device tilt into forward or backward special-play speed commands while a finger stays on
 * the view. start checks for an accelerometer and sets up a disabled seek bar at its resting
 * progress, or hides it when no accelerometer is found. Touch down enables the bar, registers this
 * view as the accelerometer listener and locks portrait. onSensorChanged then maps the first axis
 * to a step from -5 to 5, moves the bar, shows a message and sends a command each time the step
 * changes. Touch up or cancel undoes all of this and calls Utility.specialPlayCommand; end and
 * detachment also unregister the listener.
 */
package com.zennolor.avc.diga.blurayremote2012.widget;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zennolor.avc.diga.blurayremote2012.R;
import com.zennolor.avc.diga.blurayremote2012.RootActivity;
import com.zennolor.avc.diga.blurayremote2012.util.DefineValues;
import com.zennolor.avc.diga.blurayremote2012.util.Utility;

import java.util.List;

/**
 * スロープ　の View クラスです
 *
 */
public class SlopLayout extends RootLayout implements SensorEventListener{
	/**
	 * Its enabled state is the gate checked by onSensorChanged: it is enabled only between touch
	 * down and touch up or cancel.
	 */
	private SeekBar 	mSeekbar	= null;	//シークバーへのハンドル
	/**
	 * Last step seen by onSensorChanged. It is cleared on each touch down, so the first nonzero
	 * step of a new gesture is always sent.
	 */
	private int			mPreSpeed = 0;	//1つ前のスピードコマンドを保存
	
	/**
	 *コンストラクタです
	 *
	 * @param context. Context です
	 *
	 */
	public SlopLayout(Context context) {
		super(context);
	}

	/**
	 *コンストラクタです
	 *
	 * @param context. Context です
	 * @param attrs. Attributes です
	 *
	 */
	public SlopLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 *コンストラクタです
	 *
	 * @param context. Context です
	 * @param attrs. Attributes です
	 * @param defStyle. 使用しません
	 *
	 */
	public SlopLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * 初期化処理です。
	 *
	 * @param parent. Activity です
	 *
	 */
    @Override
	public void start(RootActivity parent) {
		super.start(parent);
		
		// True only when at least one accelerometer is listed.
		boolean enableSensor = false;
		
		SensorManager sm;
		List<Sensor> sensor;
		sm = (SensorManager) parent.getSystemService(Context.SENSOR_SERVICE);
		if (sm != null) {
			sensor = sm.getSensorList(Sensor.TYPE_ACCELEROMETER);
			if ((sensor != null) && (sensor.size() > 0)) {
				enableSensor = true;
			}
		}
		
		mSeekbar = (SeekBar)findViewById(R.id.slop_seekbar);
		if (mSeekbar != null) {
			mSeekbar.setMax(DefineValues.SLOP_MAX);
			// The bar rests at 15, the same value restored on release. With the mapping in
			// onSensorChanged, slopValue 15 gives step 0.
			mSeekbar.setProgress(15);
			// Disabled so the user cannot drag it, and so sensor events are ignored until a touch
			// starts.
			mSeekbar.setEnabled(false);
			
			// A hidden bar also makes onTouchEvent pass every event to the base class, so the tilt
			// gesture cannot start.
			if (enableSensor == false) {
				mSeekbar.setVisibility(View.INVISIBLE);	
			}
		}
		if (enableSensor == false) {
			TextView tv = (TextView)findViewById(R.id.slop_explain);
			if (tv != null) {
				tv.setText(R.string.slope_no_orientation);
			}
		}
	}
    
    /**
     * Viewの終了時に呼ばれます
     *
     */
	@Override
	public void end() {
		// Unregisters before the base end() so no sensor callbacks reach the view after it ends.
		ending();
		super.end();
	}
	
    /**
     * センサーリスナの解除を行います
     *
     */
	private void ending() {
		// Without a parent activity there is no SensorManager to reach, so nothing is
		// unregistered.
		if (mParent != null) {
			SensorManager sm;
			sm = (SensorManager) mParent.getSystemService(Context.SENSOR_SERVICE);
			if (sm != null) {
				sm.unregisterListener(this);
			}
		}
	}
	
    /**
     * overrideメソッドです, Detach時にセンサーリスナの解除を行います
     *
     */
	@Override
	protected void onDetachedFromWindow() {
		// Covers removal from the window without end() being called.
		ending();
		super.onDetachedFromWindow();
	}
	
	/**
	 * タッチイベントのハンドリングです。
	 * @param event タッチイベント
	 * @return 処理の実行結果です。
	 */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if ((mSeekbar != null) && (mSeekbar.getVisibility() == View.VISIBLE)) {
				// Step 0 never matches a sent command step, so the first real step after touching
				// is sent.
				mPreSpeed = 0;
				
				// enable slop
				mSeekbar.setEnabled(true);
				
				SensorManager sm;
				List<Sensor> sensor;
				sm = (SensorManager) mParent.getSystemService(Context.SENSOR_SERVICE);
				if (sm != null) {
					sensor = sm.getSensorList(Sensor.TYPE_ACCELEROMETER);
					if ((sensor != null) && (sensor.size() > 0)) {
						// Registers only the first accelerometer, at UI rate; its events arrive in
						// onSensorChanged.
						sm.registerListener(this, sensor.get(0), SensorManager.SENSOR_DELAY_UI);
					}
				}
				TextView tv = (TextView)findViewById(R.id.slop_explain);
				if (tv != null) {
					tv.setText(R.string.slope_start);
				}
				
				// Portrait stays locked for the whole gesture.
				mParent.setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				// Returning true for ACTION_DOWN makes Android deliver the later UP or CANCEL
				// events to this view.
				return true;
			}
		}
		else if ((event.getAction() == MotionEvent.ACTION_UP) || (event.getAction() == MotionEvent.ACTION_CANCEL)) {
			if ((mSeekbar != null) && (mSeekbar.getVisibility() == View.VISIBLE)) {
				// disable slop
				mSeekbar.setEnabled(false);
				mSeekbar.setProgress(15);
				
				SensorManager sm;
				sm = (SensorManager) mParent.getSystemService(Context.SENSOR_SERVICE);
				if (sm != null) {
					sm.unregisterListener(this);
				}
				
				TextView tv = (TextView)findViewById(R.id.slop_explain);
				if (tv != null) {
					tv.setText(R.string.slope_explain);
				}
				
				// stop play
				Utility.specialPlayCommand(mParent);
				// getSaveData defaults to "", so an unset value keeps portrait locked after
				// release.
				if (mManager.getSaveData(getContext(), DefineValues.SAVEDATA_VIERACONNECT_ENABLE, "").equals("1")) {
					mParent.setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
				}
				
				return true;
			}
		}
		// Reached when the bar is missing or hidden, or for other actions such as ACTION_MOVE.
		return super.onTouchEvent(event);
    }
    
    /**
     * センサ精度の変更時に呼ばれます
     *
     * @param sensor. センサです
     * @param accuracy. 精度です
     *
     */
    @Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
	
    /**
     * センサ値の変更時に呼ばれます
     *
     * @param event. event です
     *
     */
    @Override
	public void onSensorChanged(SensorEvent event) {
		float [] values = event.values;
		float value = 0.0f;
		if ((mSeekbar != null) && (mSeekbar.isEnabled())) {
			if (values.length > 0) {
				// Example: values[0] = 3.0 gives value (3.0 - 1.0) * 1.5 = 3.0, which is then
				// subtracted from DefineValues.SLOP_BASE.
				value = (values[0] - 1.0f) * 1.5f;
				int slopValue = (int)(DefineValues.SLOP_BASE - value);
				// Integer division picks the step: slopValue 0 to 2 gives 5, 15 gives 0, 30 gives
				// -5. Values below 0 or above 32 give steps outside -5..5.
				int speedValue = 5 - (slopValue/3);
				String message = null;
				
				Log.d("Theater Sensor", "Orientation sensor : "+speedValue);
				// Steps 5 and -5 pin the bar to its ends. Every other step uses slopValue itself.
				if (speedValue == 5) {
					mSeekbar.setProgress(0);
				}
				else if (speedValue == -5) {
					mSeekbar.setProgress(DefineValues.SLOP_MAX);
				}
				else {
					mSeekbar.setProgress(slopValue);
				}
				
				// Negative steps get forward texts and positive steps get backward texts. Step 0
				// or an out-of-range step leaves message null, so the label keeps its previous
				// text.
				switch (speedValue) {
					case -5:
						message = getContext().getResources().getString(R.string.slope_fw_level_5);
						break;
					case -4:
						message = getContext().getResources().getString(R.string.slope_fw_level_4);
						break;
					case -3:
						message = getContext().getResources().getString(R.string.slope_fw_level_3);
						break;
					case -2:
						message = getContext().getResources().getString(R.string.slope_fw_level_2);
						break;
					case -1:
						message = getContext().getResources().getString(R.string.slope_fw_level_1);
						break;
					case 1:
						message = getContext().getResources().getString(R.string.slope_bw_level_1);
						break;
					case 2:
						message = getContext().getResources().getString(R.string.slope_bw_level_2);
						break;
					case 3:
						message = getContext().getResources().getString(R.string.slope_bw_level_3);
						break;
					case 4:
						message = getContext().getResources().getString(R.string.slope_bw_level_4);
						break;
					case 5:
						message = getContext().getResources().getString(R.string.slope_bw_level_5);
						break;
					default:
						break;
				}
				
				int resId = 0;
				// The resource is found by name. Step 2 looks up "COMMAND_SHREV2", step -3 looks
				// up "COMMAND_SHFWD3", and step 0 looks up "COMMAND_SHFWD0". getIdentifier returns
				// 0 when no resource matches, and that skips sending.
				if (speedValue > 0) {
					resId = getResources().getIdentifier("COMMAND_SHREV"+speedValue, "string", getContext().getPackageName());
				}
				else {
					resId = getResources().getIdentifier("COMMAND_SHFWD"+(-speedValue), "string", getContext().getPackageName());
				}
				TextView tv = (TextView)findViewById(R.id.slop_explain);
				if ((message != null) && (tv != null)){
					tv.setText(message);
				}
				// Holding the same tilt sends nothing more; only a change of step sends a command.
				if ((resId > 0) && (mPreSpeed != speedValue)) {
					Utility.sendCommand(mParent, resId, null);
				}
				
				// Updated even when nothing was sent, so the next comparison uses the latest step.
				mPreSpeed = speedValue;
			}
		}
	}
	
	/**
	 * Example: rate 1.5 and density 2.0 give textRate 0.75, passed with base size 30. Any ratio
	 * above 1.0 is capped at 1.0.
	 */
	@Override
	protected void resizeObject(int base, double rate, float density) {
	    double textRate = rate / density;
	    if (1.0 < textRate) {
	        textRate = 1.0;
	    }
	    changeTextSize(R.id.slop_explain, 30, textRate);
	}
}
