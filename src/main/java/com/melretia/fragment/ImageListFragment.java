/*
 * Each row shows a caption and a picture loaded by loadImage, which the grid and pager fragments
 * use as well. loadImage tags the ImageView with its url, clears it, and downloads on the thread
 * pool. The result is applied only while the tag still matches, so a recycled row never shows an
 * earlier row's picture.
 */
package com.melreTia.fragment;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.melreTia.main.Constants;
import com.melreTia.main.R;
import com.zendeto.androidlelibrary.connectivity.HttpHelper;

/**
 * The images that SimpleImageActivity put in Constants.IMAGES, one row each with its image id.
 */
public class ImageListFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fr_image_list, container, false);
        ListView listView = (ListView) rootView.findViewById(android.R.id.list);
        listView.setAdapter(new ArrayAdapter<String>(getActivity(), 0, Constants.IMAGES) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = convertView;
                if (view == null) {
                    view = LayoutInflater.from(getContext()).inflate(R.layout.item_list_image, parent, false);
                }
                TextView text = (TextView) view.findViewById(R.id.text);
                // The caption comes from Constants.ImageData at the same position. A position past
                // its end gets an empty caption, so IMAGES may be longer than ImageData.
                text.setText(position < Constants.ImageData.size()
                        ? "Image " + Constants.ImageData.get(position).AssetPurityId : "");
                loadImage((ImageView) view.findViewById(R.id.image), getItem(position), false);
                return view;
            }
        });
        return rootView;
    }

    /**
     * Downloads url off the UI thread into imageView; a view recycled for another url meanwhile
     * is left alone.
     */
    static void loadImage(final ImageView imageView, final String url, final boolean fullSize) {
        // The tag marks the url the view now belongs to, and onPostExecute checks it.
        imageView.setTag(url);
        // Cleared at once, so a recycled view shows no old picture while the new one loads.
        imageView.setImageBitmap(null);
        // The thread-pool executor lets several pictures download at once instead of one after
        // another.
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                return HttpHelper.downloadBitmap(url, fullSize);
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                // A null bitmap leaves the view empty.
                if (bitmap != null && url.equals(imageView.getTag())) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
