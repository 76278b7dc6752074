/*
 * Shows the wallpaper categories from the content provider in a plain list, sorted by number, and
 * a tap starts ThumbsActivity with that category's URI. The CursorLoader started in onCreate runs
 * the query, onLoadFinished swaps its cursor into the adapter, and onLoaderReset removes it again.
 * The click listener reads the tapped row from that same cursor, so the list and the click handler
 * always work on one row set.
 */
package com.dranoza.charmingnaturebackgrounds;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.dranoza.charmingnaturebackgrounds.contentprovider.MyContentProvider;

/**
 * The launcher: lists the wallpaper categories by name and opens the thumbnail grid of the one
 * tapped.
 */
public class CategoryListActivity extends SherlockFragmentActivity implements LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * SimpleCursorAdapter needs the "_id" column, the click handler reads "number", and the list
	 * shows "name".
	 */
	private String[] projection = {"_id", "number", "name"};
	private SimpleCursorAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ListView listView = new ListView(this);
		setContentView(listView);

		// The adapter starts with no cursor, so the list stays empty until the loader delivers its
		// rows.
		adapter = new SimpleCursorAdapter(this, android.R.layout.simple_list_item_1, null,
				new String[] {"name"}, new int[] {android.R.id.text1}, 0);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Cursor cursor = adapter.getCursor();
				// List positions match cursor rows one to one. With rows sorted by number, a tap
				// on the second row gives position 1 and that category's number, for example 2.
				cursor.moveToPosition(position);
				// The URI ends with the category's "number" column, not its "_id" row id.
				Uri categoryUri = Uri.parse(MyContentProvider.CONTENT_URI_CATEGORY + "/"
						+ cursor.getLong(cursor.getColumnIndex("number")));
				Intent intent = new Intent(CategoryListActivity.this, ThumbsActivity.class);
				intent.putExtra(MyContentProvider.CONTENT_ITEM_TYPE_CATEGORY, categoryUri);
				startActivity(intent);
				overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out);
			}
		});

		getSupportLoaderManager().initLoader(0, null, this);
	}

	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Sorting by "number" makes the list order match the category numbers that taps read.
		return new CursorLoader(this, MyContentProvider.CONTENT_URI_CATEGORY, projection, null, null, "number");
	}

	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// swapCursor leaves the old cursor open, because the loader owns and closes it.
		adapter.swapCursor(cursor);
	}

	public void onLoaderReset(Loader<Cursor> loader) {
		// The adapter drops the cursor here, before the loader closes it.
		adapter.swapCursor(null);
	}
}
