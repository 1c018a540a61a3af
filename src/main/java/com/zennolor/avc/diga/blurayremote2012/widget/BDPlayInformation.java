/*
 * Carries one playback status: elapsed and total time in seconds, current title, current chapter.
 */
package com.zennolor.avc.diga.blurayremote2012.widget;

class BDPlayInformation {
	public int mMaxPlayTime = 0;
	public int mCurrentPlayTime = 0;
	public int mCurrentTitleNumber = 0;
	public int mCurrentChapterNumber = 0;
}
