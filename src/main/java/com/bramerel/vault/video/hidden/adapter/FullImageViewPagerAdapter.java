/*
 * Supplies the pages of a view pager that shows image files full screen. Each page inflates a
 * layout holding a TouchImageView. Glide loads the file into it as a bitmap at a requested 500 by
 * 500 size, caching on disk and in memory and showing a placeholder while loading. A confirmed
 * single tap reports the page's position to the optional listener. getItemPosition returns
 * POSITION_NONE, so notifyDataSetChanged recreates every page and changes to the list become
 * visible.
 */
package com.bramerel.vault.video.hidden.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bramerel.vault.video.hidden.R;
import com.bramerel.vault.video.hidden.cutomview.OnItemClickListner;
import com.bramerel.vault.video.hidden.cutomview.TouchImageView;

import java.io.File;
import java.util.List;

public class FullImageViewPagerAdapter extends PagerAdapter {

    private Context mContext;
    private List<File> imagesData;
    private OnItemClickListner itemClickListner;

    public FullImageViewPagerAdapter(Context context, List<File> imageList, OnItemClickListner itemClickListner) {
        mContext = context;
        imagesData = imageList;
        this.itemClickListner = itemClickListner;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {
        ViewGroup layout = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.item_full_imageview, container, false);

        // TouchImageView is used here for its setOnDoubleTapListener hook, which receives the tap
        // callbacks below.
        TouchImageView imageView = layout.findViewById(R.id.img_full_imageview);

        Glide.with(mContext)
                .asBitmap()
                .load(imagesData.get(position).getPath())
                .apply(new RequestOptions()
                        .override(500, 500)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .skipMemoryCache(false)
                        .placeholder(R.drawable.empty_folder))
                .into(imageView);

        imageView.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
                // The listener is optional; when it is null, taps are ignored.
                if (itemClickListner != null)
                    itemClickListner.onItemClick(position);
                // All three callbacks return false, marking the tap as not handled here.
                return false;
            }

            @Override
            public boolean onDoubleTap(MotionEvent motionEvent) {
                return false;
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent motionEvent) {
                return false;
            }
        });

        // The page view must be added to the container itself; it is also returned as the key that
        // isViewFromObject compares against.
        container.addView(layout);
        return layout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        try {
            // A null or empty list gives zero pages.
            if (imagesData != null && imagesData.size() > 0) {
                return imagesData.size();
            } else {
                return 0;
            }
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public int getItemPosition(Object object) {
        return PagerAdapter.POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Every page has an empty title.
        return "";
    }


    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
