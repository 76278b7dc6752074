/*
 * Follows the app's launch path under Robolectric. It checks that the launcher intent names
 * CategoryListActivity and waits for the three categories to load. It then taps Waterfalls and
 * builds ThumbsActivity from the intent that tap starts. Finally it waits until Waterfalls' five
 * thumbs are in the grid and the last one has loaded from the local image server.
 */
package com.dranoza.charmingnaturebackgrounds;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dranoza.charmingnaturebackgrounds.contentprovider.MyContentProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class CategoryListActivityTest {

	@Test
	public void launcherListsCategoriesAndTapOpensThatCategorysThumbs() throws Exception {
		// The server must be running before any thumb loads. startImageServer returns at once if
		// the port already accepts connections, so later tests reuse it.
		TestSupport.startImageServer();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.dranoza.charmingnaturebackgrounds");
		assertEquals(CategoryListActivity.class.getName(), launch.getComponent().getClassName());

		CategoryListActivity activity = Robolectric.buildActivity(CategoryListActivity.class, launch).setup().get();
		// The activity's content view is a bare ListView, so it is the only child of the content
		// frame.
		final ListView list = (ListView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		// Rows appear only after the CursorLoader finishes, so the test idles the looper until
		// there are three of them.
		TestSupport.idleUntil(() -> list.getChildCount() == 3);
		assertEquals("Forests", ((TextView) list.getChildAt(0)).getText().toString());
		assertEquals("Waterfalls", ((TextView) list.getChildAt(1)).getText().toString());
		assertEquals("Mountains", ((TextView) list.getChildAt(2)).getText().toString());

		// Position 1 is Waterfalls. Because rows are sorted by number, its category number is 2,
		// which is why the URI below ends in "/2".
		list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
		ShadowActivity shadow = shadowOf(activity);
		Intent started = shadow.getNextStartedActivity();
		assertEquals(ThumbsActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(Uri.parse(MyContentProvider.CONTENT_URI_CATEGORY + "/2"),
				started.getParcelableExtra("vnd.android.cursor.item/Category"));
		assertEquals(R.anim.push_down_in, shadow.getPendingTransitionEnterAnimationResourceId());

		final ThumbsActivity thumbs = Robolectric.buildActivity(ThumbsActivity.class, started).setup().get();
		assertEquals("Waterfalls", thumbs.getTitle().toString());
		// Waterfalls holds 5 wallpapers, which fit on one page of the grid.
		TestSupport.idleUntil(() -> thumbs.pagerAdapter.getCount() == 1);
		final GridView grid = TestSupport.gridOfPage(thumbs, 0);
		TestSupport.idleUntil(() -> grid.getChildCount() == 5);
		TestSupport.assertThumbLoaded((ImageView) grid.getChildAt(4));
	}
}
