/*
 * Drives MainTabActivity through Robolectric. Top buttons switch the page shown in the view area,
 * and the More list and the edit grid reach the other pages. Dragging rewrites the buttons'
 * attribute tags, and a configuration change to landscape swaps in the cursor pages. openRemote
 * keeps the ActivityController so that configuration changes can be delivered later, and top, page
 * and tap read and drive the views, with tap advancing Host by 200 after each click.
 */
package com.zennolor.avc.diga.blurayremote2012;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.zennolor.avc.diga.blurayremote2012.core.CentralManager;
import com.zennolor.avc.diga.blurayremote2012.widget.ImageButtonWithAction;
import com.zennolor.avc.diga.blurayremote2012.widget.RootLayout;
import com.zennolor.avc.diga.blurayremote2012.widget.VCCursorLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The remote screen: top buttons, pages, the More sheet, editing the top buttons, landscape. */
@RunWith(RobolectricTestRunner.class)
public class RemoteTest extends RemoteCase {

	/**
	 * Attribute string of the cursor page, in the comma-separated prefix:value form that top
	 * buttons and grid items carry as their tag.
	 */
	static final String CURSOR = "T:tabview_btn_cursor,V:cursor_view,I:tab_cursor";

	private ActivityController<MainTabActivity> mController;

	private void openRemote(String... saved) throws Exception {
		mController = Host.remote(saved);
		mRemote = mController.get();
	}

	private ImageButtonWithAction top(int n) {
		// Index 0 is padding so that n counts buttons from 1; top(0) would look up id 0.
		int[] ids = { 0, R.id.main_tabbtn_1, R.id.main_tabbtn_2, R.id.main_tabbtn_3, R.id.main_tabbtn_4, R.id.main_tabbtn_5 };
		return (ImageButtonWithAction) mRemote.findViewById(ids[n]);
	}

	private RootLayout page() {
		FrameLayout area = (FrameLayout) mRemote.findViewById(R.id.main_view_area);
		// The view area holds the current page as its first child, and the RootLayout inside it is
		// what the identity checks compare.
		return (RootLayout) area.getChildAt(0).findViewById(R.id.tab_main_view);
	}

	private void tap(View button) {
		button.performClick();
		Host.run(200);
	}

	@Test
	public void aTopButtonShowsItsPageWithTitleAndRegion() throws Exception {
		openRemote();
		assertEquals("Gesture pad", text(R.id.main_tab_title));
		assertEquals("Gesture", top(1).getText().toString());
		assertEquals(View.INVISIBLE, mRemote.findViewById(R.id.main_tab_subtitle).getVisibility());

		tap(top(2));
		assertEquals("Menu keys", text(R.id.main_tab_title));
		assertEquals(View.VISIBLE, mRemote.findViewById(R.id.main_tab_subtitle).getVisibility());
		assertEquals("North America", text(R.id.main_tab_subtitle));
		assertTrue(top(2).isChecked());
		assertFalse(top(1).isChecked());

		// Tapping the already checked button must keep the same RootLayout instance rather than
		// bring up a new page.
		RootLayout shown = page();
		tap(top(2));
		assertSame(shown, page());
		assertTrue(top(2).isChecked());
	}

	@Test
	public void aKeySendsItsCommandWithTheIndicatorShownMeanwhile() throws Exception {
		openRemote();
		tap(top(2));
		// The request's work runs off the main looper, so the loop below waits on the test thread,
		// up to 5 s in 50 ms steps, until the player has logged POWER.
		Host.run(2000);
		View indicator = mRemote.findViewById(R.id.main_net_progress);
		mRemote.findViewById(R.id.menu_btn_power).performClick();
		for (int waited = 0; waited < 5000 && !mPlayer.commands().contains("POWER"); waited += 50) {
			Thread.sleep(50);
		}
		assertTrue(mPlayer.commands().contains("POWER"));
		// The main looper has stood still meanwhile: the request's show and hide wait there in turn.
		boolean shown = false;
		while (!shadowOf(Looper.getMainLooper()).isIdle()) {
			shadowOf(Looper.getMainLooper()).runOneTask();
			// The indicator is sampled after every single task, because running them all at once
			// would hide a show that is followed by a hide.
			shown |= indicator.getVisibility() == View.VISIBLE;
		}
		assertTrue(shown);
		assertEquals(View.INVISIBLE, indicator.getVisibility());
		assertFalse(mPlayer.power());
	}

	@Test
	public void moreListsTheOtherPagesAndBackReturnsToIt() throws Exception {
		openRemote();
		tap(top(5));
		assertEquals("More pages", text(R.id.main_tab_title));
		ListView list = (ListView) mRemote.findViewById(R.id.more_func_list);
		assertEquals(10, list.getCount());
		Host.run(200);
		// getChildAt returns only rows the list has laid out, hence the run just before it.
		View row = list.getChildAt(1);
		assertEquals("Cursor", ((TextView) row.findViewById(R.id.more_listitem_title)).getText().toString());
		assertNotNull(((ImageView) row.findViewById(R.id.more_listitem_image)).getDrawable());

		list.performItemClick(row, 1, 1);
		Host.run(200);
		assertEquals("Cursor keys", text(R.id.main_tab_title));
		// A page opened from More keeps top button 5 checked, and back then returns to the list
		// instead of finishing the screen.
		assertTrue(top(5).isChecked());

		mRemote.onBackPressed();
		Host.run(200);
		assertEquals("More pages", text(R.id.main_tab_title));
		assertFalse(mRemote.isFinishing());
	}

	@Test
	public void editPutsADraggedPageOnATopButtonAndSwapsTopButtons() throws Exception {
		openRemote();
		tap(top(5));
		assertTrue(Host.menu(mRemote, R.id.main_menu_item_edit));
		assertEquals(mContext.getString(R.string.tabview_edit), text(R.id.main_tab_title));
		GridView grid = (GridView) mRemote.findViewById(R.id.main_edit_grid);
		assertEquals(14, grid.getCount());
		Host.run(200);
		// Grid position 5 holds the cursor item; its tag is the same attribute string a top button
		// takes when the item is dragged onto it.
		View cursor = grid.getChildAt(5);
		assertEquals(CURSOR, cursor.getTag());
		assertEquals("Cursor", ((TextView) cursor).getText().toString());

		Touch.drag(mRemote, cursor, top(1));
		assertEquals(CURSOR, top(1).getTag());
		// Dragging one top button onto another swaps their tags, so button 2 now carries the
		// status page and button 3 the menu page.
		Touch.drag(mRemote, top(2), top(3));
		assertEquals("T:tabview_btn_bdplayback,V:bdplayback_view,I:tab_bdplayback", top(2).getTag());
		assertEquals("T:tabview_btn_menu,V:menu_view,I:tab_menu", top(3).getTag());

		mRemote.onBackPressed();
		Host.run(200);
		assertEquals("More pages", text(R.id.main_tab_title));
		tap(top(1));
		assertEquals("Cursor keys", text(R.id.main_tab_title));

		// The next start of the app reads them back.
		mRemote.finish();
		Host.begin();
		openRemote();
		assertEquals("Cursor", top(1).getText().toString());
		assertEquals("Status", top(2).getText().toString());
		assertEquals("Menu", top(3).getText().toString());
	}

	@Test
	public void inLandscapeTheTopButtonsShowTheCursorPagesWhoseFlipperTurns() throws Exception {
		// Both landscape tests start with key 7 saved as 1. The requested orientation stays
		// unspecified, so only the configuration change turns the screen.
		openRemote("7", "1");
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, mRemote.getRequestedOrientation());
		RuntimeEnvironment.setQualifiers("+land");
		mController.configurationChange();
		Host.run(500);
		// In landscape the first top button carries only a V: tag, and the page it shows is a
		// VCCursorLayout.
		assertEquals("V:vc_cursor_view", top(1).getTag());
		assertTrue(page() instanceof VCCursorLayout);

		ViewFlipper flipper = (ViewFlipper) mRemote.findViewById(R.id.vc_cursor_flipper);
		// The first fling moves the flipper to its second child and the page label to 2/2; the
		// opposite fling turns back to the first child.
		Touch.fling(mRemote.findViewById(R.id.vc_gesture), 1, -200, 0);
		assertEquals(1, flipper.getDisplayedChild());
		assertEquals("2/2", text(R.id.vc_cursor_page));
		Touch.fling(mRemote.findViewById(R.id.vc_gesture), 1, 200, 0);
		assertEquals(0, flipper.getDisplayedChild());
	}

	@Test
	public void turningTheEditPageShowsTheLandscapePagesAndTurningBackTheEditPage() throws Exception {
		openRemote("7", "1");
		tap(top(5));
		assertTrue(Host.menu(mRemote, R.id.main_menu_item_edit));
		RuntimeEnvironment.setQualifiers("+land");
		// Turning to landscape while editing shows the cursor pages, and turning back restores the
		// edit page, not the page shown before editing.
		mController.configurationChange();
		Host.run(200);
		assertTrue(page() instanceof VCCursorLayout);
		RuntimeEnvironment.setQualifiers("+port");
		mController.configurationChange();
		Host.run(200);
		assertEquals(mContext.getString(R.string.tabview_edit), text(R.id.main_tab_title));
	}

	@Test
	public void backOnAPageWithNothingToCloseLeavesTheRemote() throws Exception {
		openRemote();
		tap(top(2));
		mRemote.onBackPressed();
		assertTrue(mRemote.isFinishing());
		// Leaving by back keeps the selected player's address in saved slot 6.
		assertEquals("127.0.0.2", CentralManager.getInstance().getSaveData(mContext, 6, ""));
	}
}
