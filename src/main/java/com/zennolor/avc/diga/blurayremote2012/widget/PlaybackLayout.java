/*
 * Playback control screen that, once started, sizes its buttons from the screen's short side. Most
 * buttons are squares, a few are double width, and two spacer images keep the grid aligned.
 */
package com.zennolor.avc.diga.blurayremote2012.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.zennolor.avc.diga.blurayremote2012.R;
import com.zennolor.avc.diga.blurayremote2012.RootActivity;

public class PlaybackLayout extends RootLayout {

	public PlaybackLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public PlaybackLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PlaybackLayout(Context context) {
		super(context);
	}
	
	@Override
	public void start(RootActivity parent) {
		// The base start stores the activity and runs the generic resize hook before the sizes
		// below are applied.
		super.start(parent);

        int wndWidth = getContext().getResources().getDisplayMetrics().widthPixels;
        int wndHeight = getContext().getResources().getDisplayMetrics().heightPixels;
        int base = (wndWidth > wndHeight) ? wndHeight : wndWidth;
        
        // four buttons per row across 80% of the short side
        int btnSize = (int)(((base * 0.8) / 4.0));

        // For example, a short side of 1080 px gives 1080 * 0.8 / 4 = 216 px per square button.
        resizeImageButton(R.id.playback_backfw, btnSize, btnSize);
        // Play, pause and stop span two columns plus 10 px, e.g. 216 * 2 + 10 = 442 px wide and
        // 216 px high.
        resizeImageButton(R.id.playback_play, btnSize*2 + 10, btnSize);
        resizeImageButton(R.id.playback_fw, btnSize, btnSize);
        resizeImageButton(R.id.playback_backskip, btnSize, btnSize);
        resizeImageButton(R.id.playback_pause, btnSize*2 + 10, btnSize);
        resizeImageButton(R.id.playback_skip, btnSize, btnSize);
        resizeImageButton(R.id.playback_topmenu, btnSize, btnSize);
        resizeImageButton(R.id.playback_stop, btnSize*2 + 10, btnSize);
        resizeImageButton(R.id.playback_sub, btnSize, btnSize);
        resizeImageButton(R.id.playback_audio, btnSize, btnSize);
        resizeImageButton(R.id.playback_audio2, btnSize, btnSize);
        resizeImageButton(R.id.playback_status, btnSize, btnSize);
        resizeImageButton(R.id.playback_pip, btnSize, btnSize);
        
        // The spacer images get the square size so their cells match the buttons' cells.
        resizeDummyImage(R.id.play_dummy_1, btnSize, btnSize);
        resizeDummyImage(R.id.play_dummy_2, btnSize, btnSize);

    }
}
