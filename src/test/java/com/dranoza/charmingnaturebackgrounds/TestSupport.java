package com.dranoza.charmingnaturebackgrounds;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import android.content.Intent;
import android.net.Uri;
import android.widget.GridView;
import android.widget.ImageView;

import com.dranoza.charmingnaturebackgrounds.contentprovider.MyContentProvider;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import org.robolectric.shadows.ShadowLooper;

/** Test helper: starts the image-server stand-in from stubs/ and waits on loaders and image loads. */
final class TestSupport {

	static final int IMAGE_SERVER_PORT = 8765;

	private TestSupport() {
	}

	static void startImageServer() throws Exception {
		if (serverAccepts()) {
			return;
		}
		final Process server = new ProcessBuilder("python3", "-m", "http.server", String.valueOf(IMAGE_SERVER_PORT),
				"--bind", "localhost", "--directory", "stubs/imageserver")
				.redirectErrorStream(true).redirectOutput(new File("target/imageserver.log")).start();
		Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
		idleUntil(TestSupport::serverAccepts);
	}

	private static boolean serverAccepts() {
		try (Socket socket = new Socket("localhost", IMAGE_SERVER_PORT)) {
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/** The intent with which the app opens a category's thumbnail grid. */
	static Intent categoryIntent(int category) {
		return new Intent().putExtra("vnd.android.cursor.item/Category",
				Uri.parse(MyContentProvider.CONTENT_URI_CATEGORY + "/" + category));
	}

	static GridView gridOfPage(ThumbsActivity activity, int page) {
		return ((ThumbPageFragment) activity.pagerAdapter.instantiateItem(activity.mViewPager, page)).mGridView;
	}

	/** A loaded thumb is the rounded server image; the loading and error images are plain bitmaps. */
	static void assertThumbLoaded(final ImageView thumb) throws Exception {
		idleUntil(() -> thumb.getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable);
	}

	/**
	 * Runs the main looper, its clock moving on with real time so that layout frames run too, until
	 * the condition holds, for ten seconds at most.
	 */
	static void idleUntil(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 400 && !condition.call(); i++) {
			ShadowLooper.idleMainLooper(25, TimeUnit.MILLISECONDS);
			Thread.sleep(25);
		}
		ShadowLooper.idleMainLooper(25, TimeUnit.MILLISECONDS);
		assertTrue("condition not reached", condition.call());
	}
}
