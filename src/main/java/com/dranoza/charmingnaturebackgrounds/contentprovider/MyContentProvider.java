/*
 * Serves the bundled wallpaper and category database through content URIs, allowing reads and one
 * kind of update. A static UriMatcher maps six path shapes to integer codes. query turns each code
 * into a table plus an optional equality filter on the last path segment, then registers the
 * request URI for change notifications. onCreate must run first, because it builds the helper and
 * asks it to create and open the database that query and update both fetch. update accepts only
 * the favourites URI and then notifies the wallpaper base URI.
 */
package com.dranoza.charmingnaturebackgrounds.contentprovider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.dranoza.charmingnaturebackgrounds.database.MyDatabaseHelper;
import com.dranoza.charmingnaturebackgrounds.database.WallpaperTable;

import java.io.IOException;

public class MyContentProvider extends ContentProvider {

    // database
    private MyDatabaseHelper database;
    // used for the UriMacher
    private static final String AUTHORITY = "com.dranoza.charmingnaturebackgrounds.contentprovider";
    /**
     * Match codes returned by sURIMatcher: wallpaper shapes use the 20s and category shapes the
     * 10s, and the values only need to be distinct.
     */
    private static final int WALLPAPER = 20;
    private static final int WALLPAPER_NUMBER = 21;
    private static final int CATEGORY_WALLPAPERS = 22;
    private static final int FAVORITE_WALLPAPERS = 23;
    private static final int CATEGORY = 10;
    private static final int CATEGORY_NUMBER = 11;
    public static final Uri CONTENT_URI_WALLPAPER = Uri.parse("content://" + AUTHORITY + "/" + WallpaperTable.TABLE_WALLPAPER);
    public static final Uri CONTENT_URI_CATEGORY = Uri.parse("content://" + AUTHORITY + "/" + "tbl_category");

    public static final String CONTENT_ITEM_TYPE_WALLPAPER = "vnd.android.cursor.item/Wallpaper";
    public static final String CONTENT_ITEM_TYPE_CATEGORY = "vnd.android.cursor.item/Category";

    /**
     * A "#" segment matches digits only, so tbl_wallpaper/CATEGORY/3 yields CATEGORY_WALLPAPERS
     * with last segment "3", while tbl_wallpaper/CATEGORY/x yields NO_MATCH and query throws.
     */
    private static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        sURIMatcher.addURI(AUTHORITY, WallpaperTable.TABLE_WALLPAPER, WALLPAPER);
        sURIMatcher.addURI(AUTHORITY, WallpaperTable.TABLE_WALLPAPER + "/#", WALLPAPER_NUMBER);
        sURIMatcher.addURI(AUTHORITY, WallpaperTable.TABLE_WALLPAPER + "/CATEGORY/#", CATEGORY_WALLPAPERS);
        sURIMatcher.addURI(AUTHORITY, WallpaperTable.TABLE_WALLPAPER + "/FAVOURITES/#", FAVORITE_WALLPAPERS);
        sURIMatcher.addURI(AUTHORITY, "tbl_category", CATEGORY);
        sURIMatcher.addURI(AUTHORITY, "tbl_category" + "/#", CATEGORY_NUMBER);
    }

    @Override
    public boolean onCreate() {
        // A creation IOException becomes an Error, so the provider never continues without a
        // database; a SQLException from opening is rethrown unchanged.
        database = new MyDatabaseHelper(getContext());
        try {
            database.createDataBase();
        } catch (IOException e) {
            throw new Error("Unable to create database");
        }
        try {
            database.openDataBase();
        } catch (SQLException sqle) {
            throw sqle;
        }
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {

        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        // The numbered codes add "column=<last segment>", which the builder ANDs with the caller's
        // selection; for example, tbl_wallpaper/FAVOURITES/1 filters on favorite=1, and "#"
        // guarantees the segment is numeric.
        int uriType = sURIMatcher.match(uri);
        switch (uriType) {
            case WALLPAPER:
                queryBuilder.setTables(WallpaperTable.TABLE_WALLPAPER);
                break;
            case WALLPAPER_NUMBER:
                queryBuilder.setTables(WallpaperTable.TABLE_WALLPAPER);
                queryBuilder.appendWhere(WallpaperTable.COLUMN_NUMBER + "="
                        + uri.getLastPathSegment());
                break;

            case CATEGORY:
                queryBuilder.setTables("tbl_category");
                break;
            case CATEGORY_NUMBER:
                queryBuilder.setTables("tbl_category");
                queryBuilder.appendWhere("number" + "="
                        + uri.getLastPathSegment());
                break;

            case CATEGORY_WALLPAPERS:
                queryBuilder.setTables(WallpaperTable.TABLE_WALLPAPER);
                queryBuilder.appendWhere(WallpaperTable.COLUMN_CATEGORY + "="
                        + uri.getLastPathSegment());
                break;

            case FAVORITE_WALLPAPERS:
                queryBuilder.setTables(WallpaperTable.TABLE_WALLPAPER);
                queryBuilder.appendWhere(WallpaperTable.COLUMN_FAVORITE
                        + "=" + uri.getLastPathSegment());
                break;

            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        // Reads and writes both take the writable database from the same helper.
        SQLiteDatabase db = database.getWritableDatabase();
        Cursor cursor = queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
        // make sure that potential listeners are getting notified
        cursor.setNotificationUri(getContext().getContentResolver(), uri);

        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Both insert and delete throw for every URI, so callers can only query and update.
        throw new IllegalArgumentException(
                "This app is not intend to use insert in the db for the uri "
                        + uri);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new IllegalArgumentException(
                "This app is not intend to use delete in the db for the uri "
                        + uri);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        // Only FAVORITE_WALLPAPERS is accepted; any other URI throws before a row is touched.
        int uriType = sURIMatcher.match(uri);
        SQLiteDatabase sqlDB = database.getWritableDatabase();
        int rowsUpdated = 0;
        switch (uriType) {
            case FAVORITE_WALLPAPERS:
                String fav = uri.getLastPathSegment();
                // With no selection, the filter is just favorite=<fav> with no arguments;
                // otherwise the caller's clause is appended after " and ", as in favorite=0 and
                // number=? with selectionArgs bound to the "?".
                if (TextUtils.isEmpty(selection)) {
                    rowsUpdated = sqlDB.update(WallpaperTable.TABLE_WALLPAPER,
                            values, WallpaperTable.COLUMN_FAVORITE + "=" + fav, null);
                } else {
                    rowsUpdated = sqlDB.update(WallpaperTable.TABLE_WALLPAPER,
                            values, WallpaperTable.COLUMN_FAVORITE + "=" + fav + " and " + selection, selectionArgs);
                }
                break;
            default:
                throw new IllegalArgumentException("Illegal updation URI: " + uri);
        }
        // Fires even when no row changed. Notifies the wallpaper table's URI, so every cursor
        // under it (favourites, a category's wallpapers, single wallpapers) is refreshed.
        getContext().getContentResolver().notifyChange(CONTENT_URI_WALLPAPER, null);
        return rowsUpdated;
    }
}
