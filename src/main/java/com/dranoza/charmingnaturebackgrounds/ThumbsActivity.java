/*
 * Shows one category's wallpapers as pages of thumbnails in a swipeable pager. onCreate reads the
 * category number, name and address from the category Uri in the intent extras, builds the
 * wallpaper query Uri from the number and starts a cursor loader. When the loader delivers rows,
 * the adapter takes the cursor and the pager rebuilds; each page takes its slice of rows from
 * arrayListForPosition and wraps it in a ThumbPageFragment. Static fields hold the category data
 * and the pager size for other classes to read after onCreate. The prev and next buttons and a
 * page-number field move the pager, and the ad banner is paused, resumed and destroyed along with
 * the activity.
 */
package com.dranoza.charmingnaturebackgrounds;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.dranoza.charmingnaturebackgrounds.contentprovider.MyContentProvider;
import com.dranoza.charmingnaturebackgrounds.zoomablePager.JazzyViewPager;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class ThumbsActivity extends SherlockFragmentActivity implements LoaderManager.LoaderCallbacks<Cursor>{

	/**
	 * Set in onCreate from the category row, so it is null until an instance of this activity has
	 * been created.
	 */
	public static String categoryName;
	public static String categoryAddress;
	public static Long categoryNumber;
	/**
	 * Page size shared by getCount and arrayListForPosition, so the page count and the row slices
	 * always agree.
	 */
	public static int NUMBER_OF_THUMBS_PER_PAGE = 8;
	/**
	 * Computed in onCreate from the screen size, so it stays 0 until then.
	 */
	public static int pagerHeightInPixels = 0;
	public static int pagerWidthInPixels = 0;
	CursorPagerAdapter pagerAdapter;
	JazzyViewPager mViewPager;
	EditText pageJumperEditText;
	Button prevButton;
	Button nextButton;
	Animation animTranslate;
	Animation animAlpha;
	Animation animScale;
	Animation animRotate;
	
	//cursor loader stuff
	private String[] projection = {"_id","number","category","favorite"};
	/**
	 * Rows come back ordered by number, so page slices follow the wallpaper numbering.
	 */
	private String sortBy = "number";
	private String selection = null;
	private String[] selectionArgs = null;
	private Uri uri; // uri will be set in onCreate(), based on the Main category number
	//End cursor loader stuff
	
	private AdView _adView = null;
	private GoogleAdListener _adListener = null;
	
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_thumbs);

		// Display ad...
    	_adView = (AdView) findViewById(R.id.adView);
    	_adListener = new GoogleAdListener(this, _adView);
    	_adView.setAdListener(_adListener);
    	requestGoogleAd(_adView);
		
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		
        //get the Category Uri from the extras that came in with the intent.
        Uri categoryUri = getIntent().getExtras().getParcelable("vnd.android.cursor.item/Category");
		
        // query the database to get the category information
    	Cursor cursor = null; 
    	// This local projection hides the loader's projection field and is used only for the
    	// one-off category lookup.
    	String[] projection = {"number",
    			"name",
    			"address"};
    	
    	cursor = getContentResolver()
    			.query(categoryUri, projection, null, null, null);
    	
    	//we should only have one row in the cursor.
    	if(cursor != null){
    		cursor.moveToFirst();
    		categoryNumber = cursor.getLong(cursor.getColumnIndex("number"));
    		categoryAddress = cursor.getString(cursor.getColumnIndex("address"));
    		categoryName = cursor.getString(cursor.getColumnIndex("name"));
    		cursor.close();
    	}
		
		setTitle(categoryName);

        //now that we know the category number create the Uri for the query.
		uri = Uri.parse(MyContentProvider.CONTENT_URI_WALLPAPER +
						"/CATEGORY/"+ 
						categoryNumber);
		
		//prepare the cursor loader
		getSupportLoaderManager().initLoader(0, null, this);
		
		pagerAdapter = new CursorPagerAdapter();     
		
		mViewPager = (JazzyViewPager) findViewById(R.id.pager);
		mViewPager.setTransitionEffect(JazzyViewPager.TransitionEffect.RotateUp);
		// Keeps one page on each side built, so at most three page fragments are alive at once.
		mViewPager.setOffscreenPageLimit(1);
		mViewPager.setAdapter(pagerAdapter);
		
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageSelected(int position) {
				// The pager position is 0-based, while the field shows a 1-based page number, so
				// position 0 shows "1".
				EditText pageJumperEditText = (EditText) findViewById(R.id.pageJumper);
				pageJumperEditText.setText(Integer.toString(position + 1));			
			}
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {}
			public void onPageScrollStateChanged(int state) {}
		});
		
		Point size = new Point();
		Display display = getWindowManager().getDefaultDisplay();
		int apiLevel = Build.VERSION.SDK_INT;
		// getSize only exists from API 13, so older devices read the width and height directly.
		if(apiLevel < Build.VERSION_CODES.HONEYCOMB_MR2){
			size.set(display.getWidth(), display.getHeight());
		} else {//apiLevel >= 13
			getWindowManager().getDefaultDisplay().getSize(size);
		}
	
		Boolean isDeviceOrientationPortrait = false;
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
			isDeviceOrientationPortrait = true;
		}
		
		int wallpaperWidth = size.x;
		int wallpaperHeight = size.y;
		// In landscape the sides are swapped so the sizes are always the portrait ones; for
		// example a 1280x720 landscape screen gives width 720 and height 1280, so the pager height
		// becomes 1230.
		if (!isDeviceOrientationPortrait){
			wallpaperWidth = size.y;
			wallpaperHeight = size.x;			
		}
		//save room for the ad banner height
		int bannerHeight = 50;
		// A fixed 50 pixels is taken off the height for the ad banner.
		pagerHeightInPixels = wallpaperHeight - bannerHeight;
		pagerWidthInPixels = wallpaperWidth;

		// Animations
		animTranslate = AnimationUtils.loadAnimation(this, R.anim.anim_translate);
		animAlpha = AnimationUtils.loadAnimation(this, R.anim.anim_alpha);
		animScale = AnimationUtils.loadAnimation(this, R.anim.anim_scale);
		animRotate = AnimationUtils.loadAnimation(this, R.anim.anim_rotate);
		
		// Paging buttons/utilities
		prevButton = (Button) findViewById(R.id.prevPageButton);
        nextButton = (Button) findViewById(R.id.nextPageButton);
		pageJumperEditText = (EditText) findViewById(R.id.pageJumper);
		pageJumperEditText.setText("1");
		setupButtonActions();

	}

	private void requestGoogleAd(AdView adView){
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
	}

	private void setupButtonActions(){
		// Setup prev page, next page and page jump buttons.
		prevButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				v.startAnimation(animScale);////////////ANIMATION!!
				// ViewPager clamps the item to the valid range, so pressing prev on the first page
				// leaves the pager where it is.
				mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1, true);
			}
		});

		nextButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				v.startAnimation(animScale);////////////ANIMATION!!
				mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1, true);
			}
		});

		pageJumperEditText.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// The field only becomes editable after a tap; the Go handler makes it
				// non-focusable again.
				v.setFocusable(true);
				v.setFocusableInTouchMode(true);
				((EditText)v).selectAll();
				((EditText)v).setCursorVisible(true);
			}

		});

		pageJumperEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean returnVal = false;
				// Only the Go action is handled; any other action returns false so default
				// handling goes on.
				if (actionId == EditorInfo.IME_ACTION_GO) {
					int totalPages = pagerAdapter.getCount();
					int jumpToPage;
					try {
						jumpToPage = Integer.parseInt(v.getText().toString());
					} catch (NumberFormatException e) {
						// no usable page number entered, stay on the current page
						jumpToPage = mViewPager.getCurrentItem() + 1;
					}
					// Numbers past the end are capped at the last page; with 20 rows there are 3
					// pages, so entering 7 jumps to page 3, which is item 2.
					if (jumpToPage >= totalPages){
						jumpToPage = totalPages;
					}
					v.setFocusable(false);
					v.setFocusableInTouchMode(false);
					v.setCursorVisible(false);
					// The 1-based page number becomes a 0-based item; an entry of 0 or below gives
					// a negative item, which ViewPager clamps to the first page.
					mViewPager.setCurrentItem(jumpToPage - 1, true);
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(),0);
					returnVal = true;
				}
				return returnVal;
			}
		});
	}

	/**
	 * Page count and page contents both come from the loader's cursor, and page fragments are
	 * built only when the pager asks for them.
	 */
	public class CursorPagerAdapter extends FragmentStatePagerAdapter {
		private Cursor mCursor = null;

		public CursorPagerAdapter(){
			super(getSupportFragmentManager());
		}

		@Override
		public ThumbPageFragment getItem(int position) {			

			ThumbPageFragment returnObject = null;
			// Returns null while there is no cursor; getCount is 0 in that state.
			if (mCursor == null){
				//no cursor
			} else {
				try {
					
					ArrayList<Wallpaper> wallpapersArrayList = arrayListForPosition(position);
					//the wallpaperArrayList is the cursor rows at a particular pageNumber 
					// (position here, or 'pageNumber' in the "ThumbPageFragment" class and elsewhere).
					returnObject = ThumbPageFragment.newInstance(categoryAddress,
															position,
															wallpapersArrayList);
				} catch (Exception ex) {
					// Any failure while building the page is rethrown unchecked, so it surfaces
					// instead of leaving an empty page.
					throw new RuntimeException(ex);
				}
			}
			return returnObject;
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
		  // Records each page object on the pager under its position after the normal fragment
		  // instantiation.
		  Object obj = super.instantiateItem(container, position);
		  ((JazzyViewPager) container).setObjectForPosition(obj, position);
		  return obj;
		}

		@Override
		public int getCount() {
			
			int pageCount = 0;
			
			if (mCursor == null){
				//no cursor
				pageCount = 0;
			} else {
				int totalThumbnails = mCursor.getCount();
				// Rounds up: 20 rows at 8 per page give 2 full pages plus 4 left over, so 3 pages;
				// 16 rows give exactly 2, and 0 rows give 0.
				int fullPages = totalThumbnails / NUMBER_OF_THUMBS_PER_PAGE;
				int partialPages = totalThumbnails % NUMBER_OF_THUMBS_PER_PAGE;
				pageCount = fullPages;
				if(partialPages != 0){
					//there are some left over
					pageCount += 1;
				}
			}
			return pageCount;
		}
		
		public void swapCursor(Cursor c){
			// Passing the same cursor again changes nothing; a new one triggers
			// notifyDataSetChanged so the pager asks for the count and pages again.
			if (mCursor != c){
				// The loader owns the cursors and closes old ones, so the adapter only swaps its
				// reference.
				mCursor = c;
				notifyDataSetChanged();
			}
		}
		
		public Cursor getCursor(){
			return mCursor;
		}
	}
	
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
    	
    	// Uses the field projection and the uri built in onCreate before initLoader is called.
    	CursorLoader myLoader = new CursorLoader(this, 
					uri, 
					projection, 
					selection, 
					selectionArgs, 
					sortBy
					);
    	
    	return myLoader;
    }

    public void onLoadFinished(Loader<Cursor> theLoader, Cursor theCursor) {
    	// Only sets a starting position; arrayListForPosition moves the cursor to each row it
    	// needs.
    	theCursor.moveToFirst();
    	pagerAdapter.swapCursor(theCursor);
    }

    public void onLoaderReset(Loader<Cursor> loader) {
    	// Dropping the cursor on reset brings the page count to 0, so the adapter no longer reads
    	// a cursor the loader is about to close.
    	pagerAdapter.swapCursor(null);
    }

	/**
	 * Returns the rows for one 0-based page as Wallpaper objects, or null when the adapter has no
	 * cursor yet.
	 */
	public ArrayList<Wallpaper> arrayListForPosition(int pageNumber) {//the arg is 0 based

		ArrayList<Wallpaper> returnObject = null;
        Cursor theCursor = pagerAdapter.getCursor();

        if (theCursor == null) {
			// do nothing return null
        } else {
        	// there is a Cursor
        	returnObject = new ArrayList<Wallpaper>();

        	// Positions here are 1-based; page 2 covers positions 17 to 24.
        	int firstPositionOnThisPage = (pageNumber * NUMBER_OF_THUMBS_PER_PAGE) + 1;
        	int lastPositionOnThisPage = firstPositionOnThisPage + NUMBER_OF_THUMBS_PER_PAGE - 1;
        	int lastPositionPossible = theCursor.getCount();
        	
        	//the first number on the arrayList is 0
        	int theCurrentRowPosition = 0;
        	
        	//fetch the row(s) for this page
        	for (int i=firstPositionOnThisPage;i<=lastPositionOnThisPage;i++){
        		
        		// On the last page the loop stops adding once past the row count; with 20 rows,
        		// page 2 yields rows 17 to 20, which are cursor positions 16 to 19, so four
        		// wallpapers.
        		if (i <= lastPositionPossible) {
        			//there are enough rows to add the row at position i
            		int theRowPosition = i - 1; //the cursor is 0 based.
            		theCursor.moveToPosition(theRowPosition);
            		Wallpaper theWallpaper = new Wallpaper(); 
            		ContentValues theValues = new ContentValues();
            		// The whole row is copied into ContentValues, but only _id, number and
            		// favorite are put into the Wallpaper.
            		DatabaseUtils.cursorRowToContentValues(theCursor, theValues);
            		theWallpaper._id = theValues.getAsInteger("_id");
            		theWallpaper.number = theValues.getAsInteger("number");
            		theWallpaper.favorite = theValues.getAsInteger("favorite");
            		// The index always equals the current list size, so each row is appended in
            		// cursor order.
            		returnObject.add(theCurrentRowPosition, theWallpaper);
            		theCurrentRowPosition++;
        		} else {
        			//the position is greater than the last possible position, so do nothing. 
        		}
        	}
        }
        
        return returnObject;
	}

	@Override
	protected void onPause() {
		// The banner pauses before the activity does, and it is destroyed in onDestroy the same
		// way.
		_adView.pause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		_adView.destroy();
		super.onDestroy();
	}
	
    @Override
	protected void onResume() {
		super.onResume();
		// while resuming check for network, if there is no network or no loaded ad, do not show ad
		if (_adListener._adLoaded && checkDataConnection()) {
			_adView.setVisibility(View.VISIBLE);
		}
		_adView.resume();
	}
	
    private boolean checkDataConnection() {
        boolean status = false;
        ConnectivityManager connectivityMgr = (ConnectivityManager) 
				getSystemService(Context.CONNECTIVITY_SERVICE);
		// A network counts only if one is active, available and connected.
		if (connectivityMgr.getActiveNetworkInfo() != null && 
				connectivityMgr.getActiveNetworkInfo().isAvailable() && 
				connectivityMgr.getActiveNetworkInfo().isConnected()) {
			status = true;
		}
		return status;
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getSupportMenuInflater().inflate(R.menu.thumbs, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

        boolean methodReturnValue = false;

		switch (item.getItemId()) {
        
            case android.R.id.home:
            
                //only the going back results in a visual cue (the back arrow in the Home button)
            	finish();
            	
                // Closing the screen plays the push-up animation pair in place of the default
                // transition.
                overridePendingTransition(R.anim.push_up_in,
                                            R.anim.push_up_out);
                methodReturnValue = true;
                break;
            
            default:
            	// Items not handled here go to the base class, whose result is returned.
            	methodReturnValue = super.onOptionsItemSelected(item);
		}
        
        return methodReturnValue;
	}
	
    @Override
    public void onBackPressed() {
        // Only calls the default back behaviour, so back closes the screen without the push-up
        // animation used by the Home button.
        super.onBackPressed();
    }

}
