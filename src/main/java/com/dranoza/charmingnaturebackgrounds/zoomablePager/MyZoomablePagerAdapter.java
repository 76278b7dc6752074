/*
 * Pages through the rows of a wallpaper Cursor, showing each as a zoomable PhotoView whose image
 * Universal Image Loader fetches asynchronously from categoryAddress + number + ".jpg".
 * instantiateItem builds a page and adds it to the container, which must be a JazzyViewPager, and
 * registers it for its position. setPrimaryItem tracks the current page, reports changes to the
 * listener and wires a tap that toggles the hosting PagerActivity's action bar and toolbar.
 * swapCursor only replaces the reference, and state saving and restoring do nothing.
 */
package com.dranoza.charmingnaturebackgrounds.zoomablePager;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.actionbarsherlock.app.ActionBar;
import com.dranoza.charmingnaturebackgrounds.PagerActivity;
import com.dranoza.charmingnaturebackgrounds.R;
import com.dranoza.charmingnaturebackgrounds.database.WallpaperTable;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class MyZoomablePagerAdapter extends PagerAdapter {
    public Cursor mCursor;
    public PhotoView mCurrentPhotoView;
    protected final Context mContext;
    /**
     * -1 means no primary page yet, so the first setPrimaryItem call, even for position 0, counts
     * as a change.
     */
    protected int mCurrentPosition = -1;
    protected OnItemChangeListener mOnItemChangeListener;
    public String categoryAddress;
    private LayoutInflater mInflater;
    public ImageLoader imageLoader;
    DisplayImageOptions options;

    /**
     * Leaves mInflater, options and imageLoader null; with the null cursor, getCount reports 0
     * pages.
     */
    public MyZoomablePagerAdapter() {
        mCursor = null;
        mContext = null;
    }

    public MyZoomablePagerAdapter(Context context, Cursor pCursor,
                                  String categoryAddress) {
        this.categoryAddress = categoryAddress;
        mCursor = pCursor;
        mContext = context;
        mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Shows a placeholder while loading and the error drawable for an empty URI or a failed
        // load, and caches in memory and on disk so revisiting a page avoids another fetch.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_loadingimage)
                .showImageForEmptyUri(R.drawable.ic_errorimage)
                .showImageOnFail(R.drawable.ic_errorimage).cacheInMemory(true)
                .cacheOnDisk(true).build();
        imageLoader = ImageLoader.getInstance();
    }

    /**
     * Neither closes the old cursor nor notifies the pager; getCount and instantiateItem read the
     * new cursor from then on.
     */
    public void swapCursor(Cursor pCursor) {
        mCursor = pCursor;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public int getCount() {
        return mCursor == null ? 0 : mCursor.getCount();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // The cursor's position is shared state, so the number must be read right after this move;
        // for example, categoryAddress "a/" with number 7 gives "a/7.jpg".
        mCursor.moveToPosition(position);

        View imageLayout = mInflater.inflate(R.layout.item_pager_image, container, false);
        final PhotoView imageView = (PhotoView) imageLayout.findViewById(R.id.pagerImage);
        final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.loading);
        // The cursor must include the number column, because getColumnIndex returns -1 when it is
        // missing.
        final int COL_NUMBERINDEX = mCursor.getColumnIndex(WallpaperTable.COLUMN_NUMBER);
        long currentWallpaperNumber = mCursor.getLong(COL_NUMBERINDEX);

        String imageAddress = categoryAddress + currentWallpaperNumber + ".jpg";

        imageLoader.displayImage(imageAddress, imageView, options,
                new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        spinner.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view,
                                                FailReason failReason) {
                        // Any failure only hides the spinner; the options supply the error drawable.
                        spinner.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                                                  Bitmap loadedImage) {
                        spinner.setVisibility(View.GONE);
                    }
                });
        // The page is inserted at child index 0 and recorded for its position on the
        // JazzyViewPager, so the cast fails for any other container.
        container.addView(imageLayout, 0);
        ((JazzyViewPager) container).setObjectForPosition(imageLayout, position);
        return imageLayout;
    }


    @Override
    public void setPrimaryItem(ViewGroup pContainer, int pPosition, Object pObject) {

        // The pager calls this repeatedly for the same page; the position check means the listener
        // fires and the tap listener is set only when the primary page changes, and the page root
        // must be a FrameLayout for the cast.
        if (pObject != null) {
            super.setPrimaryItem(pContainer, pPosition, pObject);

            if (mCurrentPosition != pPosition) {
                mCurrentPhotoView = (PhotoView) ((FrameLayout) pObject).findViewById(R.id.pagerImage);
                mCurrentPosition = pPosition;

                if (mOnItemChangeListener != null) {
                    mOnItemChangeListener.onItemChange(mCurrentPosition);
                }

                mCurrentPhotoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

                    public void onPhotoTap(View view, float x, float y) {
                        // mContext must be a PagerActivity; the toggle follows the action bar's
                        // current state and keeps the toolbar's visibility in step with it.
                        PagerActivity pgActivity = ((PagerActivity) mContext);
                        ActionBar actionBar = pgActivity.getSupportActionBar();
                        Boolean visible = actionBar.isShowing();
                        if (visible) {
                            actionBar.hide();
                            pgActivity.myToolbar.setVisibility(View.GONE);
                        } else {
                            actionBar.show();
                            pgActivity.myToolbar.setVisibility(View.VISIBLE);
                        }
                    }

                });
            }
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object obj) {
        // Each page object is its own root view, so equality identifies the page.
        return view.equals(obj);
    }

    @Override
    public void startUpdate(ViewGroup container) {
    }

    @Override
    public void finishUpdate(ViewGroup container) {
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public Parcelable saveState() {
        // Returning null means restoreState gets nothing to restore, and it ignores its input
        // anyway.
        return null;
    }

    /**
     * Returns -1 until the first primary page is set.
     */
    public int getCurrentPosition() {
        return mCurrentPosition;
    }

    public void setOnItemChangeListener(OnItemChangeListener pOnItemChangeListener) {
        mOnItemChangeListener = pOnItemChangeListener;
    }

    public interface OnItemChangeListener {
        public void onItemChange(int currentPosition);
    }
}
