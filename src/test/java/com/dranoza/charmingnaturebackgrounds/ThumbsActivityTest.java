/*
 * Checks ThumbsActivity, the paged grid of one category's thumbnails. It covers how Forests'
 * twelve wallpapers split into pages, the page buttons, swipes, the page-jump field, the tap that
 * opens the viewer, and the ad banner's visibility. Setup opens Forests with the same intent the
 * category list sends. It then waits for the pager adapter to have pages, because a loader fills
 * it.
 */
package com.dranoza.charmingnaturebackgrounds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.dranoza.charmingnaturebackgrounds.contentprovider.MyContentProvider;
import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ThumbsActivityTest {

	private ThumbsActivity activity;

	@Before
	public void openForests() throws Exception {
		TestSupport.startImageServer();
		activity = Robolectric.buildActivity(ThumbsActivity.class, TestSupport.categoryIntent(1)).setup().get();
		// A count above zero means the loader has delivered its rows.
		TestSupport.idleUntil(() -> activity.pagerAdapter.getCount() > 0);
	}

	@Test
	public void gridShowsTheCategoryEightThumbsAPageLoadedFromTheServer() throws Exception {
		assertEquals("Forests", activity.getTitle().toString());
		// 12 wallpapers: a full page and a partial one.
		assertEquals(2, activity.pagerAdapter.getCount());
		final GridView grid = TestSupport.gridOfPage(activity, 0);
		// A full page has eight cells. The last cell's thumb must finish loading from the server.
		TestSupport.idleUntil(() -> grid.getChildCount() == 8);
		TestSupport.assertThumbLoaded((ImageView) grid.getChildAt(7));

		// Index 1 is the second page, holding wallpapers 9 to 12. Index 2 lies past the last page
		// and yields an empty list, not an error.
		assertEquals(4, activity.arrayListForPosition(1).size());
		assertEquals(9, activity.arrayListForPosition(1).get(0).number);
		assertEquals(12, activity.arrayListForPosition(1).get(3).number);
		assertTrue(activity.arrayListForPosition(2).isEmpty());
	}

	@Test
	public void pageButtonsSwipeAndGoJumpMoveThePagerAndThePageField() {
		EditText pageField = (EditText) activity.findViewById(R.id.pageJumper);
		// The field shows the page number counted from 1, while the pager counts from 0.
		assertEquals("1", pageField.getText().toString());

		activity.findViewById(R.id.nextPageButton).performClick();
		assertEquals(1, activity.mViewPager.getCurrentItem());
		assertEquals("2", pageField.getText().toString());
		activity.findViewById(R.id.prevPageButton).performClick();
		assertEquals(0, activity.mViewPager.getCurrentItem());
		assertEquals("1", pageField.getText().toString());

		// Moving the pager by itself also updates the field, so the field follows the pager, not
		// just the buttons.
		activity.mViewPager.setCurrentItem(1);
		assertEquals("2", pageField.getText().toString());

		activity.mViewPager.setCurrentItem(0);
		// 99 is beyond the two pages, and the pager ends on the last page, index 1.
		pageField.setText("99");
		pageField.onEditorAction(EditorInfo.IME_ACTION_GO);
		assertEquals(1, activity.mViewPager.getCurrentItem());

		// Text that isn't a number leaves the pager where it is.
		pageField.setText("two");
		pageField.onEditorAction(EditorInfo.IME_ACTION_GO);
		assertEquals(1, activity.mViewPager.getCurrentItem());

		pageField.setText("1");
		// Only GO jumps; DONE does nothing. GO with "1" then moves to index 0.
		pageField.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals(1, activity.mViewPager.getCurrentItem());
		pageField.onEditorAction(EditorInfo.IME_ACTION_GO);
		assertEquals(0, activity.mViewPager.getCurrentItem());
	}

	@Test
	public void thumbTapOpensTheViewerAtThatWallpaper() throws Exception {
		activity.mViewPager.setCurrentItem(1);
		final GridView grid = TestSupport.gridOfPage(activity, 1);
		TestSupport.idleUntil(() -> grid.getChildCount() == 4);
		// Position 2 on the second page is the eleventh wallpaper (8 + 3), which is why the extra
		// below is 11.
		grid.performItemClick(grid.getChildAt(2), 2, 2);

		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(PagerActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(11L, started.getLongExtra("Wallpaper_Position", 0));
		assertEquals(Uri.parse(MyContentProvider.CONTENT_URI_CATEGORY + "/1"),
				started.getParcelableExtra("vnd.android.cursor.item/Category"));
		assertEquals(R.anim.push_down_in, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
	}

	@Test
	public void adBannerStaysHiddenUntilItsAdHasLoaded() {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network set, the banner is still expected to be hidden after resume.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		ActivityController<ThumbsActivity> controller =
				Robolectric.buildActivity(ThumbsActivity.class, TestSupport.categoryIntent(2)).create().start().resume();
		AdView adView = (AdView) controller.get().findViewById(R.id.adView);
		assertEquals(View.GONE, adView.getVisibility());

		// The banner shows only once the activity is visible and the looper has run.
		controller.visible();
		ShadowLooper.idleMainLooper();
		assertEquals(View.VISIBLE, adView.getVisibility());
		// Finishes the lifecycle so this extra activity doesn't outlive the test.
		controller.pause().stop().destroy();
	}
}
