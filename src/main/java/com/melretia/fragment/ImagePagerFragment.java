/*
 * One page per entry of Constants.IMAGES. Each page is a new ImageView, added in instantiateItem
 * and removed in destroyItem, and its picture comes from ImageListFragment.loadImage with fullSize
 * true. The ImageView itself is the page key, which is why isViewFromObject compares by identity.
 */
package com.melreTia.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.melreTia.main.Constants;
import com.melreTia.main.R;

/**
 * The images that SimpleImageActivity put in Constants.IMAGES, one full-size page each, starting
 * at the argument IMAGE_POSITION (0 when absent).
 */
public class ImagePagerFragment extends Fragment {

    public static final String IMAGE_POSITION = "com.nostra13.example.universalimageloader.IMAGE_POSITION";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fr_image_pager, container, false);
        ViewPager pager = (ViewPager) rootView.findViewById(R.id.pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return Constants.IMAGES.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the view it added, so identity is the match.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup pagerView, int position) {
                // Views are not reused, so a page the pager builds again downloads its picture
                // again.
                ImageView imageView = new ImageView(pagerView.getContext());
                ImageListFragment.loadImage(imageView, Constants.IMAGES[position], true);
                pagerView.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup pagerView, int position, Object object) {
                pagerView.removeView((View) object);
            }
        });
        // Missing arguments or a missing IMAGE_POSITION both start at page 0.
        pager.setCurrentItem(getArguments() == null ? 0 : getArguments().getInt(IMAGE_POSITION, 0));
        return rootView;
    }
}
