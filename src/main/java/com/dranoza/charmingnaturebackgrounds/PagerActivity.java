/*
 * Shows one category's wallpapers full screen in a swiping pager, filled from a cursor loader and
 * opened at the position passed in the starting intent. Toolbar buttons step between pages, tint
 * the shown photo with a random hue, save it to the gallery or set it as the wallpaper, and the
 * menu shares it. These actions share two pieces of state: the adapter's current photo view and
 * currentlyAppliedColorFilter. getCurrentBitmap combines the two, so exported images match what is
 * on screen. An ad view stays hidden until an ad has loaded, and the lifecycle methods pause,
 * resume and destroy it.
 */
package com.dranoza.charmingnaturebackgrounds;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.dranoza.charmingnaturebackgrounds.Utils.ColorFilterGenerator;
import com.dranoza.charmingnaturebackgrounds.contentprovider.MyContentProvider;
import com.dranoza.charmingnaturebackgrounds.zoomablePager.JazzyViewPager;
import com.dranoza.charmingnaturebackgrounds.zoomablePager.MyZoomablePagerAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Random;

public class PagerActivity extends SherlockFragmentActivity implements LoaderManager.LoaderCallbacks<Cursor>  {

	/**
	 * A 1-based cursor position. onCreate overwrites it with the intent extra, and onLoadFinished
	 * converts it to a 0-based page.
	 */
	Long initialWallpaperPosition = 1L;
	private MyZoomablePagerAdapter adapter;
	private Uri uri;
	private JazzyViewPager pager;
	/**
	 * Rows come back sorted by "number". A null selection returns every row under the category
	 * URI.
	 */
	private String[] projection = new String[] { "_id", "number", "category", "favorite" };
	private String sortBy = "number";
	private String selection = null;
	private String[] selectionArgs = null;
	
	/**
	 * getCurrentBitmap paints this filter into exported copies, so saved, shared and wallpaper
	 * images carry the hue last shown.
	 */
	ColorFilter currentlyAppliedColorFilter;
	Random random, randomSign;
	
	Button prevButton, nextButton, colorButton, setAsWallpaperButton, saveToGalleryButton;
	
	Animation animTranslate, animScale, animRotate, animAlpha, animRotateForEver;
	
    private AdView _adView = null;
    private GoogleAdListener _adListener = null;

	public RelativeLayout myToolbar;
	   
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
			 
		setContentView(R.layout.activity_pager);
		
	    // Add GoogleAd and Set its own Listener 
	    _adView = (AdView)findViewById(R.id.adView);
	    // The listener hides the ad view as soon as it is built and shows it when an ad arrives.
	    // It is attached before loadAd so the first load is seen.
	    _adListener = new GoogleAdListener(this, _adView);
	    _adView.setAdListener(_adListener);

	    requestGoogleAd(_adView);
		

	    setupActionBar();
		setupButtonActions();
		
	    // Instantiate Random object to generate random integers to use for randomly changing the hue in each wallaper several times 
	    random = randomSign = new Random(); 
	    
	    // Gives getCurrentBitmap a filter to paint with before the colour button has ever been
	    // pressed.
	    currentlyAppliedColorFilter = ColorFilterGenerator.adjustHue(1);
	    
	    // instantiate the animations	    
	    animTranslate = AnimationUtils.loadAnimation(this, R.anim.anim_translate);
	    animAlpha = AnimationUtils.loadAnimation(this, R.anim.anim_alpha);
	    animScale = AnimationUtils.loadAnimation(this, R.anim.anim_scale);
	    animRotate = AnimationUtils.loadAnimation(this, R.anim.anim_rotate);
	    animRotateForEver = AnimationUtils.loadAnimation(this, R.anim.anim_rotate_forever);

	    myToolbar = (RelativeLayout) findViewById(R.id.myToolbar);
	    
	    Bundle bundle = getIntent().getExtras();
	    // Requires the starting intent to carry extras. A missing "Wallpaper_Position" key reads
	    // as 0.
	    initialWallpaperPosition = bundle.getLong("Wallpaper_Position");
	        
	    setTitle(ThumbsActivity.categoryName);

	    // For a category number of 3, the URI ends in "/CATEGORY/3".
	    uri = Uri.parse(MyContentProvider.CONTENT_URI_WALLPAPER + "/CATEGORY/" + ThumbsActivity.categoryNumber);
	    
	    // onCreateLoader builds its query from uri, so uri has to be assigned first.
	    getSupportLoaderManager().initLoader(0, null, this);

	    // Starts with no cursor, so the pager shows nothing until onLoadFinished swaps rows in.
	    adapter = new MyZoomablePagerAdapter(this, null, ThumbsActivity.categoryAddress);
    
	    pager = (JazzyViewPager) findViewById(R.id.pager);
	    pager.setTransitionEffect(JazzyViewPager.TransitionEffect.CubeOut);
	    pager.setOffscreenPageLimit(1);
	    pager.setAdapter(adapter);
	  }

	private void requestGoogleAd(AdView adView) {
		AdRequest adRequest = new AdRequest.Builder()
									.build();

		adView.loadAd(adRequest);
	}
	   
	private void setupActionBar() {
		ActionBar actionBar = getSupportActionBar();		
		actionBar.setDisplayHomeAsUpEnabled(true);
	}

	private void setupButtonActions() {
		prevButton = (Button)findViewById(R.id.prevButton);
		prevButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				v.startAnimation(animScale);
				// Steps relative to the position the adapter reports as current.
				pager.setCurrentItem(adapter.getCurrentPosition() - 1, true);
			}
		});
		
		nextButton = (Button)findViewById(R.id.nextButton);
		nextButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				v.startAnimation(animScale);
				pager.setCurrentItem(adapter.getCurrentPosition() + 1, true);
			}
		});
		
		saveToGalleryButton = (Button)findViewById(R.id.saveToGalleryButton);
		saveToGalleryButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(final View v) {
				// Turning saveButton to LoadingIcon without 'Background blank portion before mass work of saving'
				v.startAnimation(animRotate);				
				// The 250 ms delay lets the loading icon and rotation draw before the save, which
				// runs on the main thread, blocks it.
				final Handler handler = new Handler();
				v.setBackgroundResource(R.drawable.ic_loading);
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {						
						saveCurrentImageToGallery();
						v.setBackgroundResource(R.drawable.ic_gallery);
					}
				}, 250);
			}
		});
		
		colorButton = (Button)findViewById(R.id.colorButton);
		colorButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				v.startAnimation(animRotate);
				// Generate random number between a range
				int tmpRandom = random.nextInt(17)+1; // nextInt(17) so it would return a number between 1 and 17
				// tmpRandom lies in 1..17, giving a magnitude of 10..170 in steps of 10. A sign
				// draw of 0..4 makes it negative. For example, 5 with a sign draw of 7 gives 50,
				// and 5 with 2 gives -50. Each press builds a fresh filter, so hues do not add up.
				int nextRandom = tmpRandom * 10 * ((randomSign.nextInt(10)<5)? -1 : 1);
				currentlyAppliedColorFilter = ColorFilterGenerator.adjustHue(nextRandom);

				// Only the photo view the adapter marks as current is tinted.
				adapter.mCurrentPhotoView.setColorFilter(currentlyAppliedColorFilter);				
			}
		});
		
		setAsWallpaperButton = (Button)findViewById(R.id.wallpaperButton);
		setAsWallpaperButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(final View v) {
				// Turning setAsWallapaperButton to LoadingIcon without 'Background blank portion before mass work of setting wallaper'
				v.startAnimation(animRotate);
				final Handler handler = new Handler();
				v.setBackgroundResource(R.drawable.ic_loading);
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {						
						setCurrentImageAsWallpaper();
						v.setBackgroundResource(R.drawable.ic_wallpapers);						
					}
				}, 250);
			}
		});		
	}
	

	public void setCurrentImageAsWallpaper() {
		WallpaperManager wallpaperManager = WallpaperManager.getInstance(getApplicationContext());
		try {
			Bitmap newBitmap = getCurrentBitmap(true);
			// setBitmap can throw IOException; the catch below turns that into an error toast.
			wallpaperManager.setBitmap(newBitmap);
			
			Toast.makeText(this, "Wallpaper Set", Toast.LENGTH_SHORT).show();
		} catch (IOException e) {
			Toast.makeText(this, "Erro: Setting Wallpaper \n Try agin later", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}
	
   /**
    * Runs on the main thread from the delayed runnable in the gallery button handler.
    */
   public void saveCurrentImageToGallery() {
      try{
    	  Bitmap newBitmap = getCurrentBitmap(true);
        	  
          // Any failure here, including a null answer from the media store, ends in the error toast below.
          if (MediaStore.Images.Media.insertImage(getContentResolver(), newBitmap, "Quality Backgrounds" , "Quality Backgrounds I love most") == null) {
        	  throw new IOException("The media store did not save the image");
          }

    	  Toast.makeText(this, "Image Saved to Gallery", Toast.LENGTH_SHORT).show();
          
          }catch(Exception e) {
        	  Toast.makeText(this, "Error Saving Image", Toast.LENGTH_SHORT).show();
          }
    }  
   
 	public Uri getCurrentImageUri() {		
 		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
 		
 	    // Each call inserts a new copy into the media store, so every share adds an image to the
 	    // gallery.
 	    Bitmap shareBitmap = getCurrentBitmap(true);

 	    shareBitmap.compress(Bitmap.CompressFormat.JPEG, 70, bytes);

 	    String myAppName = getResources().getString(R.string.app_name);
 	    // Puts a copy into the shared media store. The returned content URI is what the share
 	    // intent hands to other apps; it is null when the store did not save the copy.
 	    String path = MediaStore.Images.Media.insertImage(getContentResolver(), shareBitmap, myAppName, null);
 	    Uri imageUri = (path == null) ? null : Uri.parse(path);
 	    
 	    return imageUri;
 	}
 	
	/**
	 * The current photo view must hold a BitmapDrawable, or the cast fails.
	 */
	public Bitmap getCurrentBitmap(Boolean withColorEffect) {
		BitmapDrawable bitmapDrawable = (BitmapDrawable) adapter.mCurrentPhotoView.getDrawable();
        Bitmap bitmap = bitmapDrawable.getBitmap();

        if (withColorEffect){ 
            // The copy is drawn at 0,0 through the filter into an RGB_565 bitmap of the same size,
            // which has no alpha channel. Without the effect, the drawable's own bitmap is
            // returned.
            Bitmap newBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.RGB_565);
            Paint paint = new Paint();
            paint.setColorFilter(currentlyAppliedColorFilter);
            Canvas canvas = new Canvas(newBitmap);
            canvas.drawBitmap(bitmap, 0, 0, paint);
        	
	        bitmap = newBitmap;
        }
    	return bitmap;
	}

	public void shareCurrentImage() {
 		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("image/jpeg");
		
		Uri imageUri = getCurrentImageUri();
		// Leaves early with a toast when the media store returned no URI.
		if (imageUri == null) {
			Toast.makeText(this, "Error Sharing Image", Toast.LENGTH_SHORT).show();
			return;
		}
		share.putExtra(Intent.EXTRA_STREAM, imageUri);
		
		startActivity(Intent.createChooser(share, "share"));
 	}
	
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		CursorLoader cursorLoader = new CursorLoader(this, uri, projection, selection, selectionArgs, sortBy);
		return cursorLoader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// On an empty cursor moveToFirst returns false, but the adapter still receives the cursor.
		data.moveToFirst();
		
	    adapter.swapCursor(data);
	    adapter.notifyDataSetChanged();
	    // For example, a Wallpaper_Position of 5 opens page index 4. This runs after every
	    // finished load, so a reload jumps back to the starting wallpaper.
	    pager.setCurrentItem(initialWallpaperPosition.intValue()-1);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Drops the adapter's cursor so it is no longer used after the loader resets.
		adapter.swapCursor(null);
	}
	
    @Override
	protected void onPause() {
	    // The ad is paused before the activity itself pauses.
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

		// To check network connectivity if it exists and the ad has loaded set to visible
	    if (_adListener._adLoaded && checkDataConnection()) _adView.setVisibility(View.VISIBLE);
	    
		_adView.resume();	    
	}
	
	private boolean checkDataConnection() {
		boolean status = false;
    	
		ConnectivityManager connectivityMgr =
			(ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		// status becomes true only when active network info exists and is both available and
		// connected.
		if ((connectivityMgr.getActiveNetworkInfo() != null)
				&& (connectivityMgr.getActiveNetworkInfo().isAvailable())
				&& (connectivityMgr.getActiveNetworkInfo().isConnected()))
			    status = true;

		return (status);
	}  
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getSupportMenuInflater().inflate(R.menu.pager, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Share and home count as handled here; other items go to the superclass.
		boolean handled = true;

		Handler handler;
		switch (item.getItemId()) {
		case R.id.share:
			final View v = findViewById(R.id.share);				
			// Turning ShareButton to LoadingIcon without 'Background blank portion before mass work of sharing'
			v.startAnimation(animRotate);				
			handler = new Handler();
			// As with the buttons, the loading icon is drawn before the delayed share runs. The
			// platform share icon is put back afterwards.
			item.setIcon(R.drawable.ic_loading);
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {						
					shareCurrentImage();
					item.setIcon(android.R.drawable.ic_menu_share);
				}
			}, 250);				
			break;
		case android.R.id.home:
		    finish();
		    // Replaces the default exit animation with the push-up pair, the same one
		    // onBackPressed uses.
		    overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
		    break;
		default:
			handled = super.onOptionsItemSelected(item); 	
		}

		return handled;
	}
	
	 @Override
	 public void onBackPressed() {
		 super.onBackPressed();
		 overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
	 }
}
