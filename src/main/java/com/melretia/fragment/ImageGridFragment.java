/*
 * Shows Constants.IMAGES as a grid. Each cell gets its picture from ImageListFragment.loadImage
 * with fullSize false, so the grid shares the list's background download and its guard for
 * recycled views.
 */
package com.melreTia.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.melreTia.main.Constants;
import com.melreTia.main.R;

/**
 * The images that SimpleImageActivity put in Constants.IMAGES, as a grid of thumbnails.
 */
public class ImageGridFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fr_image_grid, container, false);
        GridView gridView = (GridView) rootView.findViewById(R.id.grid);
        // Layout resource 0 is never inflated, because getView is overridden and inflates
        // item_grid_image itself.
        gridView.setAdapter(new ArrayAdapter<String>(getActivity(), 0, Constants.IMAGES) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = convertView;
                // A recycled cell is reused. loadImage retags it, so a late download for its old
                // url is dropped.
                if (view == null) {
                    view = LayoutInflater.from(getContext()).inflate(R.layout.item_grid_image, parent, false);
                }
                ImageListFragment.loadImage((ImageView) view.findViewById(R.id.image), getItem(position), false);
                return view;
            }
        });
        return rootView;
    }
}
