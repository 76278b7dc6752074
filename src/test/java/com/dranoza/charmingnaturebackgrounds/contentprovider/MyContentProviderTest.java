/*
 * Exercises MyContentProvider through the app's ContentResolver, backed by the database copied
 * from assets. It covers the all-wallpapers, single-wallpaper, per-category and favourites URIs
 * and the category URIs. It also checks the change notice after a favourite update, the URIs that
 * refuse writes, and MyDatabaseHelper's one-time copy and its upgrade. The counts assume each test
 * starts from the asset database as shipped: 20 wallpapers in three categories, three of them
 * favourites.
 */
package com.dranoza.charmingnaturebackgrounds.contentprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.dranoza.charmingnaturebackgrounds.database.MyDatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyContentProviderTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final ContentResolver resolver = app.getContentResolver();
	private final Uri favourites0 = Uri.parse(MyContentProvider.CONTENT_URI_WALLPAPER + "/FAVOURITES/0");
	private final Uri favourites1 = Uri.parse(MyContentProvider.CONTENT_URI_WALLPAPER + "/FAVOURITES/1");

	/**
	 * Sorts by number and moves to the first row, so single-row values can be read directly.
	 */
	private Cursor query(Uri base, String path) {
		Cursor cursor = resolver.query(Uri.parse(base + path), null, null, null, "number");
		cursor.moveToFirst();
		return cursor;
	}

	private static ContentValues favourite(int flag) {
		ContentValues values = new ContentValues();
		values.put("favorite", flag);
		return values;
	}

	@Test
	public void answersWallpaperAndCategoryQueriesAndUpdatesAFavourite() {
		assertEquals(20, query(MyContentProvider.CONTENT_URI_WALLPAPER, "").getCount());
		Cursor seventh = query(MyContentProvider.CONTENT_URI_WALLPAPER, "/7");
		assertEquals(1, seventh.getCount());
		assertEquals(7, seventh.getInt(seventh.getColumnIndex("number")));
		// Category 2 has 5 wallpapers, and the lowest number among them is 13.
		Cursor waterfalls = query(MyContentProvider.CONTENT_URI_WALLPAPER, "/CATEGORY/2");
		assertEquals(5, waterfalls.getCount());
		assertEquals(13, waterfalls.getInt(waterfalls.getColumnIndex("number")));
		assertEquals(3, query(MyContentProvider.CONTENT_URI_WALLPAPER, "/FAVOURITES/1").getCount());
		assertEquals(3, query(MyContentProvider.CONTENT_URI_CATEGORY, "").getCount());
		Cursor mountains = query(MyContentProvider.CONTENT_URI_CATEGORY, "/3");
		assertEquals("Mountains", mountains.getString(mountains.getColumnIndex("name")));
		assertEquals("http://localhost:8765/mountains/", mountains.getString(mountains.getColumnIndex("address")));

		// On a phone a notice on the table's URI reaches the cursors below it, such as a favourites
		// list; Robolectric's resolver passes none downwards, so the test listens on that URI alone.
		final boolean[] tableChanged = {false};
		resolver.registerContentObserver(MyContentProvider.CONTENT_URI_WALLPAPER, false, new ContentObserver(null) {
			@Override
			public void onChange(boolean selfChange) {
				tableChanged[0] = true;
			}
		});
		// FAVOURITES/0 limits the update to rows whose favorite is 0, combined with number = 4.
		// One row changes, so the favourites go from 3 to 4.
		assertEquals(1, resolver.update(favourites0, favourite(1), "number=?", new String[] {"4"}));
		assertTrue(tableChanged[0]);
		assertEquals(4, query(MyContentProvider.CONTENT_URI_WALLPAPER, "/FAVOURITES/1").getCount());
	}

	@Test
	public void refusesWritesOutsideFavouritesAndAndsTheCallersSelection() {
		assertThrows(IllegalArgumentException.class,
				() -> resolver.insert(MyContentProvider.CONTENT_URI_WALLPAPER, favourite(1)));
		assertThrows(IllegalArgumentException.class,
				() -> resolver.delete(MyContentProvider.CONTENT_URI_WALLPAPER, null, null));
		assertThrows(IllegalArgumentException.class,
				() -> resolver.update(Uri.parse(MyContentProvider.CONTENT_URI_WALLPAPER + "/7"), favourite(1), null, null));
		// Path matching is case-sensitive, so "favourites" matches no URI and the query throws.
		assertThrows(IllegalArgumentException.class,
				() -> resolver.query(Uri.parse(MyContentProvider.CONTENT_URI_WALLPAPER + "/favourites/1"), null, null, null, null));

		// Wallpaper 13 is no favourite, so FAVOURITES/1 with its number changes nothing.
		assertEquals(0, resolver.update(favourites1, favourite(0), "number=?", new String[] {"13"}));
		// With no selection, FAVOURITES/1 clears all three favourites.
		assertEquals(3, resolver.update(favourites1, favourite(0), null, null));
		assertEquals(0, query(MyContentProvider.CONTENT_URI_WALLPAPER, "/FAVOURITES/1").getCount());
	}

	@Test
	public void databaseIsCopiedOnceFromAssetsAndAnUpgradeEmptiesTheWallpapers() throws Exception {
		// The first provider call copies the database. Marking the 17 non-favourites makes all 20
		// favourites.
		resolver.update(favourites0, favourite(1), null, null);
		assertTrue(app.getDatabasePath("wallpapers.db").exists());

		MyDatabaseHelper helper = new MyDatabaseHelper(app);
		// The file already exists, so no copy happens. The 20 favourites prove the earlier change
		// was not overwritten.
		helper.createDataBase();
		helper.openDataBase();
		SQLiteDatabase db = helper.getWritableDatabase();
		assertEquals(20, count(db, "tbl_wallpaper where favorite=1"));

		// The upgrade empties tbl_wallpaper but leaves the 3 rows of tbl_category.
		helper.onUpgrade(db, 1, 2);
		assertEquals(0, count(db, "tbl_wallpaper"));
		assertEquals(3, count(db, "tbl_category"));
		// A row inserted with only a number gets favorite 1 and category 1 in the recreated table,
		// as the count below checks.
		db.execSQL("insert into tbl_wallpaper (number) values (1)");
		assertEquals(1, count(db, "tbl_wallpaper where favorite=1 and category=1"));
		helper.close();
	}

	/**
	 * The from argument is put straight into the SQL, so it can carry a where clause.
	 */
	private static int count(SQLiteDatabase db, String from) {
		Cursor cursor = db.rawQuery("select count(*) from " + from, null);
		cursor.moveToFirst();
		int count = cursor.getInt(0);
		cursor.close();
		return count;
	}
}
