/*
 * Defines the wallpaper table's name and column names, which the provider and pager adapter share,
 * along with its schema SQL. onCreate runs that SQL on a given database; onUpgrade drops the table
 * and recreates it empty, so all rows are lost.
 */
package com.dranoza.charmingnaturebackgrounds.database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class WallpaperTable {

    // Database table
    public static final String TABLE_WALLPAPER = "tbl_wallpaper";
    /**
     * Every column except _id defaults to 1 when an insert omits it.
     */
    public static final String COLUMN_FAVORITE = "favorite";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_NUMBER = "number";
    public static final String COLUMN_CATEGORY = "category";

    // Database creation SQL statement
    private static final String DATABASE_CREATE = "create table "
            + TABLE_WALLPAPER + "(" + COLUMN_ID
            + " INTEGER PRIMARY KEY AUTOINCREMENT, " + COLUMN_FAVORITE
            + " INTEGER DEFAULT (1)" + ", " + COLUMN_NUMBER
            + " INTEGER DEFAULT (1)" + ", " + COLUMN_CATEGORY
            + " INTEGER DEFAULT (1)" + " );";

    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
    }

    public static void onUpgrade(SQLiteDatabase database, int oldVersion,
                                 int newVersion) {
        Log.w(WallpaperTable.class.getName(), "Upgrading database from version "
                + oldVersion + " to " + newVersion
                + ", which will destroy all old data");
        // IF EXISTS lets the drop succeed even if the table was never created, so onCreate always
        // runs against a missing table.
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_WALLPAPER);
        onCreate(database);
    }
}
