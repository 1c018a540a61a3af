/*
 * Lays out a remote-control screen whose ViewFlipper moves between two pages on horizontal flings,
 * and sizes its buttons from the screen width. start finds the GestureView with id vc_gesture and
 * passes this layout to its setDelegate, so that view's gesture callbacks land in the IGestureView
 * methods here. onFling is the only gesture method with behaviour: it flips the pages and then
 * rewrites the page label to match. The animation and gesture start, end and long-press callbacks
 * are empty, and onTouch and onRotate return false. resizeObject derives one square size from the
 * width and applies it to every button and placeholder image.
 */
package com.zennolor.avc.diga.blurayremote2012.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.zennolor.avc.diga.blurayremote2012.R;
import com.zennolor.avc.diga.blurayremote2012.RootActivity;

public class VCCursorLayout extends RootLayout implements Animation.AnimationListener, IGestureView
{
	public VCCursorLayout(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public VCCursorLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public VCCursorLayout(Context context)
	{
		super(context);
	}

	static public void setInitParameter()
	{
	}

	@Override
	public void start(RootActivity parent)
	{
		super.start(parent);
		GestureView gv = (GestureView) findViewById(R.id.vc_gesture);
		// A layout without vc_gesture still starts, but no view gets this layout as its delegate,
		// so no flings reach onFling.
		if (gv != null)
			gv.setDelegate(this);
	}

	@Override
	public void onAnimationEnd(Animation animation)
	{
	}

	@Override
	public void onAnimationRepeat(Animation animation)
	{
	}

	@Override
	public void onAnimationStart(Animation animation)
	{
	}

	@Override
	public void onGestureStart(MotionEvent _event)
	{
	}

	@Override
	public void onGestureEnd(MotionEvent _event)
	{
	}

	@Override
	public boolean onFling(int way, MotionEvent event, int maxPoint, float velocityX, float velocityY)
	{
		ViewFlipper vf = (ViewFlipper) findViewById(R.id.vc_cursor_flipper);
		// The label is used without a null check, so any layout holding the flipper must also hold
		// vc_cursor_page.
		TextView tv = (TextView) findViewById(R.id.vc_cursor_page);

		if (vf != null)
		{
			// Only two moves exist: way 1 from child 0 goes to page 2, and way 2 from child
			// 1 returns to page 1. Every other way and page combination changes nothing.
			if (vf.getDisplayedChild() == 0 && way == WAY_LEFT)
			{
				// 1<=>2 記事
				vf.setInAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.move_in_right));
				// Animations are loaded again on each fling. The next page enters from the right
				// while the current one leaves to the left.
				vf.setOutAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.move_out_left));
				vf.showNext();
				// The label is set only after the flip succeeds, so it always names the child now
				// shown.
				tv.setText(R.string.page2);
			}
			else if (vf.getDisplayedChild() == 1 && way == WAY_RIGHT)
			{
				// 2<=>1 記事
				vf.setInAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.move_in_left));
				vf.setOutAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.move_out_right));
				// The flip interval is set to 0 only on this backward path; the forward path
				// leaves it as it was.
				vf.setFlipInterval(0);
				vf.showPrevious();
				tv.setText(R.string.page1);
			}
		}

		// Returns true even when no flip happened, for any way.
		return true;
	}

	@Override
	public boolean onTouch(MotionEvent _event, int maxPoint)
	{
		// Returning false here differs from VCCursorView, which returns true for the same
		// callback.
		return false;
	}

	@Override
	public void onLongPress(MotionEvent _event, int maxPoint)
	{
	}

	@Override
	public boolean onRotate(MotionEvent _event, double angle, int maxPoint)
	{
		return false;
	}

	// 画面サイズ変更を行う
	@Override
	protected void resizeObject(int _width, double rate, float density)
	{
		// Four buttons share 70% of the width, so a width of 720 gives buttonSize 126. The text
		// rate grows with the square of rate: rate 1.5 at density 1.0 gives 2.25.
		double rate2 = ((rate * rate) / density);
		// ＜リモコンボタン＞
		int buttonSize = (int) ((_width * 0.70) / 4.0);

		// *** カーソル（山） ***
		resizeImageButton(R.id.cursor_up, buttonSize, buttonSize);
		// *** カーソル（谷） ***
		resizeImageButton(R.id.cursor_left, buttonSize, buttonSize);
		// All four cursor directions get the same square, so a width of 720 gives four 126-pixel
		// cursor keys.
		resizeImageButton(R.id.cursor_right, buttonSize, buttonSize);
		resizeImageButton(R.id.cursor_down, buttonSize, buttonSize);

		// *** カラーボタン ***
		resizeImageButton(R.id.action_blue, buttonSize, buttonSize);
		resizeImageButton(R.id.action_red, buttonSize, buttonSize);
		resizeImageButton(R.id.action_green, buttonSize, buttonSize);
		// After the color buttons, OK and return take the full square. The sub button is the only
		// control whose second size argument is buttonSize / 2, which is 63 when buttonSize is
		// 126.
		resizeImageButton(R.id.action_yellow, buttonSize, buttonSize);

		// *** カーソル（ＯＫ） ***
		resizeImageButton(R.id.action_ok, buttonSize, buttonSize);

		// *** カーソル（リターン） ***
		resizeImageButton(R.id.action_return, buttonSize, buttonSize);

		// *** カーソル（サブ） ***
		resizeImageButton(R.id.action_sub, buttonSize, buttonSize / 2);

		// *** 空画像 ***
		resizeDummyImage(R.id.vc_dummy_img1, buttonSize, buttonSize);
		// The placeholder images take the same buttonSize square as the real buttons.
		resizeDummyImage(R.id.vc_dummy_img2, buttonSize, buttonSize);
		resizeDummyImage(R.id.vc_dummy_img3, buttonSize, buttonSize);
		resizeDummyImage(R.id.vc_dummy_img4, buttonSize, buttonSize);
		resizeDummyImage(R.id.vc_dummy_img5, buttonSize, buttonSize);
		resizeDummyImage(R.id.vc_dummy_img6, buttonSize, buttonSize);
		resizeDummyImage(R.id.vc_dummy_img7, buttonSize, buttonSize);
		resizeDummyImage(R.id.vc_dummy_img8, buttonSize, buttonSize);

		// *** キーパッド ***
		// 数字
		resizeImageButton(R.id.vc_10keys_d1, buttonSize, buttonSize);
		// Digits 1 to 9 come first, then cancel, 0 and # follow. All twelve keypad keys share
		// buttonSize.
		resizeImageButton(R.id.vc_10keys_d2, buttonSize, buttonSize);
		resizeImageButton(R.id.vc_10keys_d3, buttonSize, buttonSize);
		resizeImageButton(R.id.vc_10keys_d4, buttonSize, buttonSize);
		resizeImageButton(R.id.vc_10keys_d5, buttonSize, buttonSize);
		resizeImageButton(R.id.vc_10keys_d6, buttonSize, buttonSize);
		resizeImageButton(R.id.vc_10keys_d7, buttonSize, buttonSize);
		resizeImageButton(R.id.vc_10keys_d8, buttonSize, buttonSize);
		resizeImageButton(R.id.vc_10keys_d9, buttonSize, buttonSize);
		// キャンセル
		resizeImageButton(R.id.vc_10keya_cancel_n, buttonSize, buttonSize);
		// 0
		resizeImageButton(R.id.vc_10keys_d0, buttonSize, buttonSize);
		// ＃
		resizeImageButton(R.id.vc_10keys_sharp_n, buttonSize, buttonSize);

		// *** プレイバックボタン（再生、頭出し、巻き戻しなど） ***
		resizeImageButton(R.id.vc_playback_skip_rev, buttonSize, buttonSize);
		// All eight playback controls get the same square as the keypad.
		resizeImageButton(R.id.vc_playback_play, buttonSize, buttonSize);
		resizeImageButton(R.id.vc_playback_skip_fwd, buttonSize, buttonSize);
		resizeImageButton(R.id.vc_playback_rev, buttonSize, buttonSize);
		resizeImageButton(R.id.vc_playback_pause, buttonSize, buttonSize);
		resizeImageButton(R.id.vc_playback_cue, buttonSize, buttonSize);
		resizeImageButton(R.id.vc_playback_stop, buttonSize, buttonSize);
		resizeImageButton(R.id.vc_playback_submenu, buttonSize, buttonSize);

		// *** メニューボタン ***
		resizeImageButton(R.id.vc_menu_net, buttonSize, buttonSize);
		resizeImageButton(R.id.vc_menu_return, buttonSize, buttonSize);

		// 空画像
		resizeDummyImage(R.id.vc_dummy_img_1, buttonSize, buttonSize);
		// rate2 is used only after these calls, for the page label with base size 16.
		resizeDummyImage(R.id.vc_dummy_img_2, buttonSize, buttonSize);

		// テキストサイズ変更
		changeTextSize(R.id.vc_cursor_page, 16, rate2);
	}
}
