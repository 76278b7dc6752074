package com.dranoza.charmingnaturebackgrounds;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.dranoza.charmingnaturebackgrounds.contentprovider.MyContentProvider;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

/**
 * One page of the thumbnail grid. Its data comes through fragment arguments, so a recreated
 * fragment rebuilds the same page.
 */
public class ThumbPageFragment extends Fragment {

	GridView mGridView;
	/**
	 * Static, so all pages share one field, and each onCreateView overwrites it with that page's
	 * adapter.
	 */
	static ImageAdapter adapter;
	String appName;
	ImageLoader imageLoader;
	DisplayImageOptions options;
	int pageNumber;
	ArrayList<Wallpaper> wallpaperArrayList;

	static ThumbPageFragment newInstance(String categoryAddress, int number, ArrayList<Wallpaper> wallpaperArrayList) {
		Log.d("ThumbsPageFragment", "NewInstance Called withNumber" + number);

		ThumbPageFragment fragment = new ThumbPageFragment();
	
		Bundle args = new Bundle();
		args.putString("categoryAddress", categoryAddress);
		args.putInt("pageNumber", number);
		args.putParcelableArrayList("wallpaperArrayList", wallpaperArrayList);
		fragment.setArguments(args);
		
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("ThumbsPageFragment", "onCreate Called");

		// get page number				
		if (getArguments() != null) {			
			pageNumber = getArguments().getInt("pageNumber");
			wallpaperArrayList = getArguments().getParcelableArrayList("wallpaperArrayList");
		} else {
			// Without arguments the page is 0 and the grid is empty, because getCount returns 0
			// for a null list.
			pageNumber = 0;
			wallpaperArrayList = null;
		}
		
		appName = getResources().getString(R.string.app_name);
		
		// Instantiate ImageLoader object to be used for downloading the thumb images 
		imageLoader = ImageLoader.getInstance();

		// RGB_565 uses 2 bytes per pixel. EXACTLY scales each image to its view, and the displayer
		// rounds corners with a 20 px radius.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_loadingimage) // resource or drawable
				.showImageForEmptyUri(R.drawable.ic_errorimage) // resource or drawable
				.showImageOnFail(R.drawable.ic_errorimage) // resource or drawable
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new RoundedBitmapDisplayer(20))
				.build();		
	}

	// For each page, instantiate a gridview with images for that page and return it
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
       Log.d("ThumbsPageFragment", "onCreateView Called");

		super.onCreateView(inflater, container, savedInstanceState);
		
		adapter = new ImageAdapter(getActivity(), wallpaperArrayList, R.layout.thumb_cell);		
						
		View pageView = inflater.inflate(R.layout.thumb_page, container, false);
		mGridView = (GridView)pageView.findViewById(R.id.thumbsGridview);
		mGridView.setAdapter(adapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getActivity(), PagerActivity.class);
				
					Uri categoryUri = Uri.parse(MyContentProvider.CONTENT_URI_CATEGORY + "/" + ThumbsActivity.categoryNumber);
					intent.putExtra("vnd.android.cursor.item/Category", categoryUri);
					
					// Gives the 1-based position across all pages. For example, page 2 with 6
					// thumbs per page and grid position 3 gives 2*6+3+1 = 16. PagerActivity
					// subtracts 1.
					long wallpaperPositionInCursor = pageNumber * ThumbsActivity.NUMBER_OF_THUMBS_PER_PAGE + position + 1;
					intent.putExtra("Wallpaper_Position", wallpaperPositionInCursor);
					
					startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out);
				}
		});
		return pageView;
	}
 
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.d("ThumbsPageFragment", "onActivityCreated Called");
	}

    public class ImageAdapter extends BaseAdapter {
        private LayoutInflater mLayoutInflater;
        private int mLayout;
        private ArrayList<Wallpaper> mWallpapersList;

        public ImageAdapter(Context context, ArrayList<Wallpaper> wallpaperList, int layout) {
            // Cache the LayoutInflate to avoid asking for a new one each time.
            mLayoutInflater = LayoutInflater.from(context);
            mLayout = layout;
            mWallpapersList = wallpaperList;
        }

        /**
         * Returns the number of wallpapers to show.
         */
        @Override
        public int getCount() {
					// If the data is not ready yet, wallpapersArrayList is null
        	return mWallpapersList == null ? 0 : mWallpapersList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        /**
         * Returns the position as the item id.
         */
		@Override
        public long getItemId(int position) {
            return (position);
        }

        /**
         * Inflates the thumb cell and loads the wallpaper thumbnail into it.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v;

            // We are reusing views, but we need to get them the first time
            if (convertView == null) {
                v = mLayoutInflater.inflate(mLayout, parent, false);
            } else {
                v = convertView;
            }

           // Set the height of grid cells relative to the pager height, with two thumbs per row,
            // so the thumbs are never distorted from one device to another.
            ViewGroup.LayoutParams layoutParams = v.getLayoutParams();   
            // Fits the rows of a page into the pager height minus 40 px, with two thumbs per row.
            // For example, a 1000 px pager with 6 thumbs per page gives (1000-40)/3 = 320 px.
            // Integer division truncates, and NUMBER_OF_THUMBS_PER_PAGE must be at least 2 or this
            // divides by zero.
            layoutParams.height = (ThumbsActivity.pagerHeightInPixels - 40) / (ThumbsActivity.NUMBER_OF_THUMBS_PER_PAGE/2);
            v.setLayoutParams(layoutParams);
            
            // Position is always below getCount, so the list is non-null here.
            Wallpaper theWallpaper = mWallpapersList.get(position); 
            long thumbnailNumber = theWallpaper.number;
            
            // The address is categoryAddress plus "Thumbs/<number>.jpg", so categoryAddress must
            // end with a separator.
            String imageAddress = (ThumbsActivity.categoryAddress + "Thumbs/" + thumbnailNumber + ".jpg");
        
            ImageView imageView = (ImageView)v.findViewById(R.id.WallpaperThumbImageView);

            
            // Recycled cells reuse the same ImageView. ImageLoader ties the request to that view,
            // so a later request replaces the earlier one.
            imageLoader.displayImage(imageAddress, imageView, options);
        
           return v;
        }
    }	
}
