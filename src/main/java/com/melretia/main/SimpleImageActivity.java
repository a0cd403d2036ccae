/*
 * Fetches one asset's image list from the server, filtered by values passed in the launching
 * intent, then shows the images in a list, grid or pager fragment. onCreate reads the extras,
 * builds a GET URL and runs the request, and the success callback calls processFinish.
 * processFinish turns each ImageModel into a download URL, stores the URLs and the models in the
 * static fields Constants.IMAGES and Constants.ImageData, and picks a fragment from the
 * FRAGMENT_INDEX extra. The filter menu item opens Image_filter for the same asset and closes this
 * screen.
 */
package com.melreTia.main;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.melreTia.fragment.ImageGridFragment;
import com.melreTia.fragment.ImageListFragment;
import com.melreTia.fragment.ImagePagerFragment;
import com.melreTia.task.CoolerImageTask;
import com.zendeto.androidlelibrary.config.Config;
import com.zendeto.androidlelibrary.config.SPreferences;
import com.zendeto.androidlelibrary.config.Utils;
import com.zendeto.androidlelibrary.connectivity.HttpTask;
import com.zendeto.androidlelibrary.model.ImageModel;

import java.util.ArrayList;

public class SimpleImageActivity extends FragmentActivity{

	/**
	 * Kept so the filter menu can pass the same asset on to Image_filter.
	 */
	private int assetId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 0 when the extra is absent.
		assetId = getIntent().getIntExtra("assetId", 0);
		String dateFrom = getIntent().getStringExtra("dateFrom");
		String dateTo = getIntent().getStringExtra("dateTo");
		String processed = getIntent().getStringExtra("processed");
		String stockFrom = getIntent().getStringExtra("stockFrom");
		String stockTo = getIntent().getStringExtra("stockTo");
		String purityFrom = getIntent().getStringExtra("purityFrom");
		String purityTo = getIntent().getStringExtra("purityTo");
		String foreignProductFrom = getIntent().getStringExtra("foreignProductFrom");
		String foreignProductTo = getIntent().getStringExtra("foreignProductTo");
		String action = "list";
		HttpTask task = new HttpTask(Common.harborCredentials, new CoolerImageTask<ArrayList<ImageModel>>(SimpleImageActivity.this, action) {

			@Override
			protected void onSuccess(ArrayList<ImageModel> output) {
				processFinish(output);
			}
		});
		// Each filter extra is appended as it is; by Java string concatenation, a missing extra
		// becomes the text "null".
		String filters = "&dateFrom=" + dateFrom +
		"&dateTo=" +dateTo + 
		"&processed="+processed+
		"&stockFrom="+stockFrom+
		"&stockTo="+stockTo+ 
		"&purityFrom=" +purityFrom+
		"&purityTo="+purityTo+
		"&foreignProductFrom="+foreignProductFrom+
		"&foreignProductTo="+foreignProductTo;	
		// Results are sorted by AssetPurityId in descending order; of the query values, only the
		// user name is URL-encoded.
		task.executeFromThreadPool(Config.getBaseURL(SPreferences.getPrefix_Index(getApplicationContext()))+"Controllers/AssetPurity.ashx?asArray=0&sort=AssetPurityId&dir=DESC&action="+action+"&assetId="+assetId+filters+"&bdToken="+SPreferences.getBdToken(getApplicationContext())+"&userName="+Utils.getURLEncode(SPreferences.getUserName(getApplicationContext())));
	}	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.simple_image, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) { 
		int id = item.getItemId();

		switch(id) {
		// The filter screen is started and this one finished, so going back from the filter screen
		// does not return here.
		case R.id.action_filter:
			Intent imageFilter = new Intent(this, Image_filter.class);
			imageFilter.putExtra("assetId", assetId);
			startActivity(imageFilter);	
			finish();
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Runs with the list from the request callback. It rebuilds the shared image data, then shows
	 * the fragment chosen by the intent.
	 */
	protected void processFinish(ArrayList<ImageModel> imageList){
		ArrayList<String> items = new ArrayList<String>();
		// URLs keep the order of imageList, so index i in Constants.IMAGES matches index i in
		// Constants.ImageData.
		for(int i=0;i<imageList.size();i++) {
			items.add(Config.getBaseURL(SPreferences.getPrefix_Index(getApplicationContext()))+"Controllers/AssetPurity.ashx?action=other&otherAction=Download&id="+Integer.toString(imageList.get(i).AssetPurityId)+"&bdToken="+SPreferences.getBdToken(getApplicationContext())+"&userName="+Utils.getURLEncode(SPreferences.getUserName(getApplicationContext())));
		}
		// toArray fills the pre-sized array; for an empty list both fields hold zero entries.
		Constants.IMAGES = new String[items.size()]; 
		Constants.IMAGES = items.toArray(Constants.IMAGES);
		Constants.ImageData = imageList;

		// A missing extra gives 0, the list fragment; only the values 0, 1 and 2 are handled.
		int frIndex = getIntent().getIntExtra("com.nostra13.example.universalimageloader.FRAGMENT_INDEX", 0);
		Fragment fr = null;
		String tag = null;
		int titleRes = 0;
		switch (frIndex) {
		case 0:
			tag = ImageListFragment.class.getSimpleName();
			// A fragment already registered under this tag is reused rather than created again.
			fr = getSupportFragmentManager().findFragmentByTag(tag);
			if (fr == null) {
				fr = new ImageListFragment();
			}
			titleRes = R.string.ac_name_image_list;
			break;
		case 1:
			tag = ImageGridFragment.class.getSimpleName();
			fr = getSupportFragmentManager().findFragmentByTag(tag);
			if (fr == null) {
				fr = new ImageGridFragment();
			}
			titleRes = R.string.ac_name_image_grid;
			break;
		case 2:
			tag = ImagePagerFragment.class.getSimpleName();
			fr = getSupportFragmentManager().findFragmentByTag(tag);
			if (fr == null) {
				fr = new ImagePagerFragment();
				// Only the pager gets the intent extras as arguments, and only when it is newly
				// created.
				fr.setArguments(getIntent().getExtras());
			}
			titleRes = R.string.ac_name_image_pager;
			break;
		}

		setTitle(titleRes);
		// The response can arrive after the activity is destroyed, when the manager no longer
		// accepts transactions, so the method stops here.
		if (getSupportFragmentManager().isDestroyed()) {
			return;
		}
		// commitAllowingStateLoss lets the commit go through after the state has been saved, where
		// commit would throw.
		getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fr, tag).commitAllowingStateLoss();
	}

}
