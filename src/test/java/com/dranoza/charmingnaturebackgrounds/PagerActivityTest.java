/*
 * Drives PagerActivity, the full-size viewer, the way a user reaches it. Setup opens Forests, taps
 * the eleventh thumb and builds the viewer from the intent the grid started. A Robolectric shadow
 * records the bitmap passed to WallpaperManager. GalleryStore, registered under MediaStore's
 * authority, receives the images that the gallery and share actions write. Static flags make
 * either one refuse, so the tests can check the error toasts. Setup resets all of that static
 * state, because it otherwise carries over from one test to the next.
 */
package com.dranoza.charmingnaturebackgrounds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;

import com.dranoza.charmingnaturebackgrounds.zoomablePager.JazzyViewPager;
import com.dranoza.charmingnaturebackgrounds.zoomablePager.MyZoomablePagerAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * Installs the shadow for every test in this class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PagerActivityTest.ShadowRecordingWallpaperManager.class)
public class PagerActivityTest {

	/**
	 * The phone's wallpaper service: records the bitmap it is given, or refuses it. (Robolectric's
	 * own shadow of WallpaperManager names a class that SDK 35 lacks.)
	 */
	@Implements(WallpaperManager.class)
	public static class ShadowRecordingWallpaperManager {
		/**
		 * These fields are static so the tests can read and set them without reaching the shadow
		 * instance.
		 */
		static Bitmap wallpaper;
		static boolean refuse;

		/**
		 * Throwing IOException here is how a refusal reaches the viewer's error toast.
		 */
		@Implementation
		protected void setBitmap(Bitmap bitmap) throws IOException {
			if (refuse) {
				throw new IOException("refused");
			}
			wallpaper = bitmap;
		}
	}

	/** The phone's media store: keeps each new image in a file, or refuses it or its file. */
	public static class GalleryStore extends ContentProvider {
		static File lastImage;
		static boolean refuse;
		static boolean refuseFile;

		/**
		 * Only insert and openFile have behaviour. The other methods return fixed values.
		 */
		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		@Override public String getType(Uri uri) { return "image/jpeg"; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 1; }

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			if (refuse) {
				// SecurityException is unchecked, and the gallery test expects it to end in the
				// "Error Saving Image" toast.
				throw new SecurityException("refused");
			}
			// The row id is always 1, so the share test can expect EXTERNAL_CONTENT_URI with 1
			// appended.
			return ContentUris.withAppendedId(uri, 1);
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			if (refuseFile) {
				throw new FileNotFoundException("refused");
			}
			try {
				// Each opened file is a new temp file, so lastImage is always the one written most
				// recently. The tests check that its length is above zero to prove image bytes
				// arrived.
				lastImage = File.createTempFile("gallery", ".jpg");
			} catch (IOException e) {
				throw new FileNotFoundException(e.getMessage());
			}
			return ParcelFileDescriptor.open(lastImage, ParcelFileDescriptor.parseMode(mode));
		}
	}

	private ThumbsActivity thumbs;
	private Intent open;
	private PagerActivity activity;
	private JazzyViewPager pager;
	private MyZoomablePagerAdapter adapter;

	/** Opens the viewer as the app does: the eleventh thumb of Forests, on the grid's second page. */
	@Before
	public void openEleventhForest() throws Exception {
		TestSupport.startImageServer();
		ShadowRecordingWallpaperManager.wallpaper = null;
		ShadowRecordingWallpaperManager.refuse = false;
		GalleryStore.lastImage = null;
		GalleryStore.refuse = false;
		GalleryStore.refuseFile = false;
		Robolectric.setupContentProvider(GalleryStore.class, MediaStore.AUTHORITY);
		thumbs = Robolectric.buildActivity(ThumbsActivity.class, TestSupport.categoryIntent(1)).setup().get();
		// Forests has 12 wallpapers at eight to a page, which makes two pages.
		TestSupport.idleUntil(() -> thumbs.pagerAdapter.getCount() == 2);
		thumbs.mViewPager.setCurrentItem(1);
		final GridView grid = TestSupport.gridOfPage(thumbs, 1);
		TestSupport.idleUntil(() -> grid.getChildCount() == 4);
		// Position 2 on the second page is the eleventh wallpaper (8 + 2 + 1). The viewer shows it
		// at zero-based position 10.
		grid.performItemClick(grid.getChildAt(2), 2, 2);
		open = shadowOf(thumbs).getNextStartedActivity();

		activity = Robolectric.buildActivity(PagerActivity.class, open).setup().get();
		pager = (JazzyViewPager) activity.findViewById(R.id.pager);
		adapter = (MyZoomablePagerAdapter) pager.getAdapter();
		// Setup waits for all 12 pages, position 10, and the shown bitmap at 160 pixels wide, the
		// width of the image loaded from the server.
		TestSupport.idleUntil(() -> adapter.getCount() == 12 && adapter.getCurrentPosition() == 10
				&& adapter.mCurrentPhotoView.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) adapter.mCurrentPhotoView.getDrawable()).getBitmap().getWidth() == 160);
		settle();
	}

	/**
	 * Robolectric draws no frames, so a page scroll (the one to the tapped wallpaper, or one after a
	 * drag) ends only when the clock has passed it and a frame's computeScroll runs.
	 */
	private void settle() {
		// Idling one second moves the clock past the scroll's duration, and computeScroll then
		// ends the scroll.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		pager.computeScroll();
	}

	private void runAfterDelay() {
		// 300 ms is past the actions' 250 ms delay.
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
	}

	/** The toolbar buttons and the share item act 250 ms after the click. */
	private void clickAndWaitForTheDelay(int id) {
		activity.findViewById(id).performClick();
		runAfterDelay();
	}

	@Test
	public void viewerPagesThroughTheCategoryAndATapTogglesBothBars() {
		assertEquals("Forests", activity.getTitle().toString());
		assertEquals(10, pager.getCurrentItem());
		View shown = (View) adapter.mCurrentPhotoView.getParent();
		assertEquals(View.GONE, shown.findViewById(R.id.loading).getVisibility());

		// A drag turns the shown page and the next one as cube faces; at rest they stand straight.
		pager.beginFakeDrag();
		// Dragging left by a quarter of the width brings the next page in at an offset of about
		// 0.25. The shown page then turns about the Y axis by roughly 0.25 × 90 = 22.5 degrees, so
		// its rotation is positive.
		pager.fakeDragBy(-shown.getWidth() / 4f);
		assertTrue(shown.getRotationY() > 0);
		pager.endFakeDrag();
		settle();
		// After settling, the offset is 0 and onPageScrolled resets every page's rotation.
		assertEquals(0f, shown.getRotationY(), 0f);

		// The page buttons act at once, with no delay: 10 goes to 11, then back twice to 9.
		activity.findViewById(R.id.nextButton).performClick();
		assertEquals(11, adapter.getCurrentPosition());
		activity.findViewById(R.id.prevButton).performClick();
		activity.findViewById(R.id.prevButton).performClick();
		assertEquals(9, adapter.getCurrentPosition());

		// The test calls the tap listener directly. Each tap toggles both the action bar and the
		// toolbar once the delay has run.
		adapter.mCurrentPhotoView.getOnPhotoTapListener().onPhotoTap(adapter.mCurrentPhotoView, 0.5f, 0.5f);
		runAfterDelay();
		assertFalse(activity.getSupportActionBar().isShowing());
		assertEquals(View.GONE, activity.myToolbar.getVisibility());
		adapter.mCurrentPhotoView.getOnPhotoTapListener().onPhotoTap(adapter.mCurrentPhotoView, 0.5f, 0.5f);
		runAfterDelay();
		assertTrue(activity.getSupportActionBar().isShowing());
		assertEquals(View.VISIBLE, activity.myToolbar.getVisibility());
	}

	@Test
	public void colourButtonTurnsTheHueOfTheShownWallpaper() {
		activity.findViewById(R.id.colorButton).performClick();
		// The view must hold the very filter object the activity keeps as currently applied.
		assertSame(activity.currentlyAppliedColorFilter, adapter.mCurrentPhotoView.getColorFilter());

		ColorMatrix matrix = new ColorMatrix();
		((ColorMatrixColorFilter) activity.currentlyAppliedColorFilter).getColorMatrix(matrix);
		float[] m = matrix.getArray();
		// Grey stays grey, and pure red keeps its luminance but changes colour.
		for (int row = 0; row < 3; row++) {
			// Each colour row sums to 1, so a grey input with r = g = b comes out unchanged.
			assertEquals(1f, m[row * 5] + m[row * 5 + 1] + m[row * 5 + 2], 1e-4f);
		}
		float[] red = {m[0], m[5], m[10]};
		// Pure red comes out with luminance 0.213, the red weight, so its luminance is kept. Its
		// red share differing from 1 shows that the hue moved.
		assertEquals(0.213f, 0.213f * red[0] + 0.715f * red[1] + 0.072f * red[2], 1e-3f);
		assertNotEquals(1f, red[0], 1e-3f);
	}

	@Test
	public void wallpaperButtonSetsTheTintedImageOrToastsTheError() {
		clickAndWaitForTheDelay(R.id.wallpaperButton);
		assertEquals("Wallpaper Set", ShadowToast.getTextOfLatestToast());
		assertEquals(160, ShadowRecordingWallpaperManager.wallpaper.getWidth());
		// The wallpaper receives a 160-pixel-wide bitmap in RGB_565.
		assertEquals(Bitmap.Config.RGB_565, ShadowRecordingWallpaperManager.wallpaper.getConfig());

		ShadowRecordingWallpaperManager.refuse = true;
		clickAndWaitForTheDelay(R.id.wallpaperButton);
		// The refusal throws IOException, which the viewer turns into this toast.
		assertEquals("Erro: Setting Wallpaper \n Try agin later", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void galleryButtonSavesTheImageOrToastsTheError() {
		clickAndWaitForTheDelay(R.id.saveToGalleryButton);
		assertEquals("Image Saved to Gallery", ShadowToast.getTextOfLatestToast());
		assertTrue(GalleryStore.lastImage.length() > 0);

		// A store that takes the row but not the image answers null instead of throwing.
		GalleryStore.refuseFile = true;
		clickAndWaitForTheDelay(R.id.saveToGalleryButton);
		assertEquals("Error Saving Image", ShadowToast.getTextOfLatestToast());

		// The next failure shows the same text, so clearing the toasts first proves that a new
		// toast appeared.
		ShadowToast.reset();
		GalleryStore.refuse = true;
		clickAndWaitForTheDelay(R.id.saveToGalleryButton);
		assertEquals("Error Saving Image", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shareItemSendsTheImageThroughAChooser() {
		clickAndWaitForTheDelay(R.id.share);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/jpeg", send.getType());
		Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
		// This is the URI that GalleryStore.insert returned.
		assertEquals(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), image);
		assertTrue(GalleryStore.lastImage.length() > 0);

		GalleryStore.refuseFile = true;
		clickAndWaitForTheDelay(R.id.share);
		assertEquals("Error Sharing Image", ShadowToast.getTextOfLatestToast());
		// When the image can't be written, no chooser starts.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void upInBothScreensAndBackInTheViewerFinishWithPushUp() {
		// Home in the viewer finishes it with push_up_in entering, and home in the grid finishes
		// it with push_up_out leaving.
		shadowOf(activity).clickMenuItem(android.R.id.home);
		assertTrue(activity.isFinishing());
		assertEquals(R.anim.push_up_in, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());

		shadowOf(thumbs).clickMenuItem(android.R.id.home);
		assertTrue(thumbs.isFinishing());
		assertEquals(R.anim.push_up_out, shadowOf(thumbs).getPendingTransitionExitAnimationResourceId());

		// A fresh viewer is built because the first one is already finishing.
		PagerActivity viewer = Robolectric.buildActivity(PagerActivity.class, open).setup().get();
		viewer.onBackPressed();
		assertTrue(viewer.isFinishing());
		assertEquals(R.anim.push_up_out, shadowOf(viewer).getPendingTransitionExitAnimationResourceId());
	}
}
