/*
 * Drives a disc playback screen. A NotifyThread calls runMethod, which sends a status poll and
 * then sleeps five seconds. onResponse parses the reply into a BDPlayInformation and posts it to
 * processingOnMainThread, which updates the seek bar, the elapsed and remaining timers and the
 * title/chapter text. A separate status check picks whether the play or the pause button is shown.
 * Seek-bar drags and the skip buttons send a new time code. mPause blocks polls and display
 * updates while a seek is under way, and is cleared by a cancel, a failed send, or CLEAR_PAUSE
 * three seconds after the seek's reply. start creates the views and the thread; end aborts the
 * check and interrupts the thread.
 */
package com.zennolor.avc.diga.blurayremote2012.widget;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zennolor.avc.diga.blurayremote2012.R;
import com.zennolor.avc.diga.blurayremote2012.RootActivity;
import com.zennolor.avc.diga.blurayremote2012.util.CommandParameter;
import com.zennolor.avc.diga.blurayremote2012.util.DefineValues;
import com.zennolor.avc.diga.blurayremote2012.util.HttpCom;
import com.zennolor.avc.diga.blurayremote2012.util.IHttpCom;
import com.zennolor.avc.diga.blurayremote2012.util.INotifyThread;
import com.zennolor.avc.diga.blurayremote2012.util.NotifyThread;
import com.zennolor.avc.diga.blurayremote2012.util.ReturnValue;
import com.zennolor.avc.diga.blurayremote2012.util.Utility;

import java.util.ArrayList;

public class BDPlayLayout extends RootLayout implements View.OnTouchListener, INotifyThread, IHttpCom {

	/**
	 * Raw screen point where the current slow-scrub segment began; it is moved each time the
	 * finger is outside the lower half.
	 */
	private Point mStartPos = null;
	/**
	 * Lower half of this layout in screen coordinates; moves inside it scrub slowly.
	 */
	private Rect mLowerArea = null;
	/**
	 * Seek-bar progress at the start of the current scrub segment.
	 */
	private int mCurrentVal = 0;
	/**
	 * Progress units per pixel of track, e.g. max 7200 over a 600 px track gives 12.
	 */
	private float mWidthUnit = 0;

	/**
	 * Pending status poll; while it is non-null, runMethod sends no further poll.
	 */
	private HttpCom mCom = null;
	/**
	 * Pending play-mode check; while it is non-null, sendStatusCheck sends nothing.
	 */
	private HttpCom mStatusCom = null;

	private boolean mPause = false;

	/**
	 * Message codes for processingOnMainThread; CHANGE_STATUS is also the thread's proc id.
	 */
	private static final int CHANGE_STATUS = 0;
	private static final int CLEAR_PAUSE = 1;
	private static final int STATUS_PLAY = 2;
	private static final int STATUS_PAUSE = 3;
	private static final int STATUS_STOP = 4;

	private NotifyThread mStatusThread = null;

	private TextView mMovementInfo = null;
	private SeekBar mSeekBar = null;
	private ImageButtonWithAction mPlayButton = null;
	private ImageButtonWithAction mPauseButton = null;

	/**
	 * Play time from the previous poll, compared against the new one to see whether playback is
	 * advancing.
	 */
	private Integer mPreStatus = null;

	public BDPlayLayout(Context context) {
		super(context);
	}

	public BDPlayLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BDPlayLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void start(RootActivity parent) {
		super.start(parent);
		sendStatusCheck(0);

		// Null shows zero placeholders; mSeekBar has not been looked up yet, so only the text
		// views change.
		setTime(null);
		setInformation(null);

		mMovementInfo = (TextView) findViewById(R.id.bdplay_movement);
		if (mMovementInfo != null) {
			mMovementInfo.setText("");
		}
		mSeekBar = (SeekBar) findViewById(R.id.bdplay_seekbar);
		if (mSeekBar != null) {
			mSeekBar.setOnTouchListener(this);
			// Stays empty and disabled until setTime receives a status with non-negative times.
			mSeekBar.setMax(0);
			mSeekBar.setEnabled(false);
		}
		mPlayButton = (ImageButtonWithAction) findViewById(R.id.bdplay_control_play);
		mPauseButton = (ImageButtonWithAction) findViewById(R.id.bdplay_control_pause);

		mStatusThread = new NotifyThread(this, parent, CHANGE_STATUS);
		mStatusThread.start();

	}

	@Override
	public void end() {
		if (mStatusCom != null) {
			mStatusCom.abort();
		}
		if (mStatusThread != null && mStatusThread.isAlive()) {
			// Interrupting a sleeping runMethod throws into its catch, which makes it return
			// false.
			mStatusThread.interrupt();
		}

		super.end();
	}

	private void setTime(BDPlayInformation status) {
		if (mSeekBar != null) {
			// Negative times leave the bar as it was.
			if (status != null && status.mCurrentPlayTime >= 0 && status.mMaxPlayTime >= 0) {
				mSeekBar.setMax(status.mMaxPlayTime);
				mSeekBar.setProgress(status.mCurrentPlayTime);
				mSeekBar.setEnabled(true);
			}
		}
		String split = getContext().getResources().getString(R.string.bdplay_timer_split);
		TextView tv;
		tv = (TextView) findViewById(R.id.bdplay_timer_current);
		if (tv != null) {
			if (status == null) {
				tv.setText("00" + split + "00" + split + "00");
			} else if (status.mCurrentPlayTime >= 0) {
				// Seconds become hours, minutes and seconds, e.g. 3725 gives 01, 02, 05 joined by
				// the split string.
				tv.setText(String.format("%02d" + split + "%02d" + split + "%02d",
						status.mCurrentPlayTime / 3600, (status.mCurrentPlayTime / 60) % 60,
						status.mCurrentPlayTime % 60));
			}
		}

		tv = (TextView) findViewById(R.id.bdplay_timer_rest);
		if (tv != null) {
			if (status == null) {
				tv.setText("-00" + split + "00" + split + "00");
			} else {
				// Remaining time is total minus elapsed, shown with a leading minus sign.
				int restTime = status.mMaxPlayTime - status.mCurrentPlayTime;
				tv.setText(String.format("-%02d" + split + "%02d" + split + "%02d",
						restTime / 3600, (restTime / 60) % 60, restTime % 60));
			}
		}

	}

	private void setInformation(BDPlayInformation status) {
		String split = getContext().getResources().getString(R.string.bdplay_timer_split);
		TextView tv;
		tv = (TextView) findViewById(R.id.bdplay_information);
		if (tv != null) {
			String title = getContext().getResources().getString(R.string.bdplay_info_title) + split;
			String chapter = getContext().getResources().getString(R.string.bdplay_info_chapter) + split;
			if (status == null) {
				tv.setText(title + "000" + " " + chapter + "000");
			} else if (status.mCurrentTitleNumber >= 0 && status.mCurrentChapterNumber >= 0 && status.mCurrentTitleNumber < 1000) {
				tv.setText(String.format(title + "%03d" + " " + chapter + "%03d",
						status.mCurrentTitleNumber, status.mCurrentChapterNumber));
			}
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		boolean ret = false;

		if (v.getId() == R.id.bdplay_seekbar) {
			int action = event.getAction();
			if (action == MotionEvent.ACTION_DOWN) {
				// Polls are blocked from the first touch until the seek finishes or the touch is
				// cancelled.
				mPause = true;
				SeekBar sb = (SeekBar) v;
				mCurrentVal = sb.getProgress();
				mWidthUnit = (float) sb.getMax()
						/ ((float) sb.getWidth() - sb.getPaddingLeft() - sb.getPaddingRight());
				mStartPos = new Point((int) event.getRawX(), (int) event.getRawY());
				int[] posArray = new int[2];
				this.getLocationOnScreen(posArray);
				mLowerArea = new Rect(posArray[0], posArray[1] + this.getHeight() / 2, posArray[0] + this.getWidth(),
						posArray[1] + this.getHeight());
				// Not consumed, so the SeekBar still handles the down event itself.
				ret = false;
			} else if (action == MotionEvent.ACTION_MOVE) {
				if (mStartPos != null && mLowerArea != null) {
					int newValue = 0;
					// Inside the lower half the scrub runs slowly: finger travel is halved and
					// then scaled, e.g. 40 px right with a unit of 12 adds 20 * 12 = 240. The
					// event is consumed, so the SeekBar does not jump to the finger.
					if (mLowerArea.contains((int) event.getRawX(), (int) event.getRawY())) {
						ret = true;
						SeekBar sb = (SeekBar) v;
						int movement = ((int) event.getRawX() - mStartPos.x) / 2;
						newValue = mCurrentVal + (int) ((float) movement * mWidthUnit);
						sb.setProgress(newValue);
						if (mMovementInfo != null) {
							mMovementInfo.setText(R.string.bdplay_slow_scrub);
						}
					} else {
						// Outside the lower half the SeekBar tracks the finger itself. The anchor
						// is reset so that slow scrubbing resumes from the current progress.
						ret = false;
						SeekBar sb = (SeekBar) v;
						mStartPos.set((int) event.getRawX(), (int) event.getRawY());
						mCurrentVal = sb.getProgress();
						newValue = mCurrentVal;
						if (mMovementInfo != null) {
							mMovementInfo.setText(R.string.bdplay_fast_scrub);
						}
					}
					// Keeps the timer labels in step with the bar while dragging.
					setNewValue(newValue);
				}

			} else if (action == MotionEvent.ACTION_UP) {
				if (mSeekBar != null) {
					int max = mSeekBar.getMax();
					int value = mSeekBar.getProgress();
					// mPause stays true after the seek is sent; the reply or a cancel clears it.
					if (value >= 0 && value <= max) {
						sendNewTime(value);
					}
					// The SeekBar gets a cancel instead of the up event, which ends its own drag
					// tracking; the up itself is consumed.
					MotionEvent newEvent = MotionEvent.obtain(event.getDownTime(), event.getEventTime(),
							MotionEvent.ACTION_CANCEL, event.getX(), event.getY(), event.getMetaState());
					mSeekBar.onTouchEvent(newEvent);
					newEvent.recycle();
				} else {
					mPause = false;
				}
				if (mMovementInfo != null) {
					mMovementInfo.setText("");
				}
				ret = true;
			} else if (action == MotionEvent.ACTION_CANCEL) {
				mPause = false;
			}
		}

		return ret;
	}

	@Override
	public boolean preMethod(NotifyThread sender, int procId) {
		return true;
	}

	@Override
	public boolean runMethod(NotifyThread sender, int procId) {
		boolean ret = true;

		try {
			// Polls only when no seek is under way and no earlier poll is still pending.
			if (!mPause && mCom == null) {
				String strCommand = mParent.getResources().getString(R.string.COMMAND_GETSTATUS);
				final CommandParameter param = new CommandParameter();
				param.mCommand = strCommand;
				mCom = Utility.createCommandObject(mParent, param);
				if (mCom != null && param.mCommand != null) {
					ReturnValue res = mCom.send(param.mCommand, DefineValues.COMMAND_TIMEOUT, this, param.mNoResponse,
							false, 0, Utility.isDummy());
					// A failed send clears mCom so that the next cycle tries again.
					if (res != ReturnValue.SUCCESS) {
						mCom = null;
					}
				}
			}
			if (!mStatusThread.isEnding()) {
				Thread.sleep(5 * 1000);
			}
		} catch (Exception exp) {
			exp.printStackTrace();
			if (mCom != null) {
				mCom.abort();
				mCom = null;
			}
			ret = false;
		}

		return ret;
	}

	@Override
	public void endMethod(NotifyThread sender, int procId) {
		mStatusThread = null;
	}

	@Override
	public void exceptionMethod(NotifyThread sender, int procId) {
	}

	@Override
	public void processingOnMainThread(Object arg, int what) {
		// Poll results are dropped while paused, so they cannot overwrite the position the user
		// just chose.
		if (what == CHANGE_STATUS && !mPause) {
			BDPlayInformation status = (BDPlayInformation) arg;
			setTime(status);
			setInformation(status);
			// Re-checks the play mode when the buttons look inconsistent: time unchanged while the
			// pause button shows, or time moving while it is hidden. E.g. 100 then 100 with pause
			// visible triggers a check.
			if (mPreStatus != null) {
				if (mPreStatus.intValue() == status.mCurrentPlayTime && mPauseButton != null && mPlayButton != null
						&& mPlayButton.getVisibility() != View.VISIBLE) {
					sendStatusCheck(0);
				} else if (mPreStatus.intValue() != status.mCurrentPlayTime && mPauseButton != null && mPlayButton != null
						&& mPauseButton.getVisibility() != View.VISIBLE) {
					sendStatusCheck(0);
				}
			}
			mPreStatus = status.mCurrentPlayTime;
		} else if (what == STATUS_PLAY && mPauseButton != null && mPlayButton != null
				&& mPauseButton.getVisibility() != View.VISIBLE) {
			mPauseButton.setVisibility(View.VISIBLE);
			mPlayButton.setVisibility(View.GONE);
		} else if (what == STATUS_PAUSE && mPauseButton != null && mPlayButton != null
				&& mPlayButton.getVisibility() != View.VISIBLE) {
			mPauseButton.setVisibility(View.GONE);
			mPlayButton.setVisibility(View.VISIBLE);
		} else if (what == STATUS_STOP && mPauseButton != null && mPlayButton != null
				&& mPlayButton.getVisibility() != View.VISIBLE) {
			mPauseButton.setVisibility(View.GONE);
			mPlayButton.setVisibility(View.VISIBLE);
		} else if (what == CLEAR_PAUSE) {
			mPause = false;
		}
	}

	@Override
	public void onCancel(HttpCom sender) {
		// Cancelling any other request, such as a seek or status check, lifts the pause. A
		// cancelled status check is cleared so that the next one is sent.
		if (sender == mCom) {
			mCom = null;
		} else {
			if (sender == mStatusCom) {
				mStatusCom = null;
			}
			mPause = false;
		}
	}

	@Override
	public void onResponse(HttpCom sender) {
		if (sender == mCom) {
			try {
				ArrayList<String> responseList = sender.getResponseString();
				final int COUNTER_THROUGH = 2;
				final int CURRENT_TIME = 3;
				final int MAX_TIME = 4;
				final int CURRENT_TITLE = 5;
				final int CURRENT_CHAPTER = 7;

				// The poll reply needs two lines, and field 2 of the first comma-split line must
				// be nonzero.
				if (responseList.size() < 2) {
					return;
				}
				String[] firstArray = responseList.get(0).split(",");
				if (firstArray.length < COUNTER_THROUGH + 1) {
					return;
				}

				if (Integer.parseInt(firstArray[COUNTER_THROUGH]) == 0) {
					return;
				}
				String[] secondArray = responseList.get(1).split(",");
				// The second line needs at least 10 fields; fields 3, 4, 5 and 7 hold current
				// time, total time, title and chapter.
				if (secondArray.length < 10) {
					return;
				}

				BDPlayInformation bdPlayInfo = new BDPlayInformation();
				bdPlayInfo.mCurrentPlayTime = Integer.parseInt(secondArray[CURRENT_TIME]);
				bdPlayInfo.mMaxPlayTime = Integer.parseInt(secondArray[MAX_TIME]);
				bdPlayInfo.mCurrentTitleNumber = Integer.parseInt(secondArray[CURRENT_TITLE]);
				bdPlayInfo.mCurrentChapterNumber = Integer.parseInt(secondArray[CURRENT_CHAPTER]);
				NotifyThread.handlingOnMainThread(this, bdPlayInfo, CHANGE_STATUS, 0, false);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Cleared even on an early return or a parse error, so polling continues.
				mCom = null;
			}
		} else if (sender == mStatusCom) {
			try {
				ArrayList<String> responseList = sender.getResponseString();
				final int COUNTER_THROUGH = 2;

				if (responseList == null || responseList.size() < 2) {
					return;
				}
				String[] firstArray = responseList.get(0).split(",");
				if (firstArray == null || firstArray.length < COUNTER_THROUGH + 1) {
					return;
				}

				if (Integer.parseInt(firstArray[COUNTER_THROUGH]) == 0) {
					return;
				}
				// The play mode is the first field of the second line; other values change
				// nothing.
				int playMode = Integer.parseInt(responseList.get(1).split(",")[0]);
				if (playMode == DefineValues.PLAYSTATUS_PLAY) {
					NotifyThread.handlingOnMainThread(this, null, STATUS_PLAY, 0, false);
				} else if (playMode == DefineValues.PLAYSTATUS_PAUSE) {
					NotifyThread.handlingOnMainThread(this, null, STATUS_PAUSE, 0, false);
				} else if (DefineValues.PLAYSTATUS_STOP == playMode) {
					NotifyThread.handlingOnMainThread(this, null, STATUS_STOP, 0, false);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				mStatusCom = null;
			}
		} else {
			// Any other reply, such as a seek's, lifts the pause only after 3000 ms, so polls
			// within that window are still ignored.
			NotifyThread.handlingOnMainThread(this, null, CLEAR_PAUSE, 3000L, false);
		}

	}

	@Override
	public boolean onClick(ImageButtonWithAction sender) {
		boolean ret;
		if (sender.getId() == R.id.bdplay_timer_thirtysec_skip || sender.getId() == R.id.bdplay_timer_tensec_skip) {
			if (mSeekBar != null) {
				int max = mSeekBar.getMax();
				int value = mSeekBar.getProgress();
				// The 30-second skip is ignored if it would reach or pass the end, e.g. progress
				// 50 with max 70; the 10-second skip back is ignored below zero.
				if (sender.getId() == R.id.bdplay_timer_thirtysec_skip) {
					value += 30;
					if (value >= max) {
						return true;
					}
				} else {
					value -= 10;
					if (value < 0) {
						return true;
					}
				}
				// Sends the seek, then moves the bar and timers locally without waiting for a
				// poll.
				sendNewTime(value);
				setNewValue(value);
			}
			ret = true;
		} else {
			ret = super.onClick(sender);
			// After play or pause is handled by RootLayout, the button state is re-checked with a
			// delay of 100.
			if (sender.getId() == R.id.bdplay_control_play || sender.getId() == R.id.bdplay_control_pause) {
				sendStatusCheck(100);
			}
		}
		return ret;
	}

	/**
	 * Only the timers are redrawn; the -1 title and chapter are never shown because setInformation
	 * is not called.
	 */
	private void setNewValue(int newValue) {
		if (mSeekBar != null) {
			mSeekBar.setProgress(newValue);
			BDPlayInformation status = new BDPlayInformation();
			status.mCurrentTitleNumber = -1;
			status.mCurrentChapterNumber = -1;
			status.mCurrentPlayTime = newValue;
			status.mMaxPlayTime = mSeekBar.getMax();
			setTime(status);
		}
	}

	private void sendNewTime(int newTime) {
		// Set before sending so polls stop at once; reset here only if the send fails.
		mPause = true;
		String arg = String.format("%d.0f", newTime);
		ReturnValue res = Utility.sendCommandWithArgs(mParent, R.string.COMMAND_TIMECODE_START, this, arg);
		if (res != ReturnValue.SUCCESS) {
			mPause = false;
		}
	}

	private void sendStatusCheck(int delay) {
		// At most one check is pending; the delay is passed through to the send.
		if (mStatusCom == null) {
			String strCommand = mParent.getResources().getString(R.string.COMMAND_DTYPE);
			final CommandParameter param = new CommandParameter();
			param.mCommand = strCommand;
			mStatusCom = Utility.createCommandObject(mParent, param);
			if (mStatusCom != null && param.mCommand != null) {
				ReturnValue res = mStatusCom.send(param.mCommand, DefineValues.COMMAND_TIMEOUT, this,
						param.mNoResponse, false, delay, Utility.isDummy());
				if (res != ReturnValue.SUCCESS) {
					mStatusCom = null;
				}
			}
		}
	}
}
