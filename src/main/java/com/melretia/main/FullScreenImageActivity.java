/*
 * Shows one image full screen, downloading it in the background by the numeric id from the
 * launching intent and titling the screen with the passed time string. onCreate starts an
 * ImageDownloader AsyncTask. Its onPreExecute shows a wait dialog, and its onPostExecute puts the
 * bitmap in the ImageView, reveals the id menu item and dismisses the dialog. A menu action
 * requests the image's distribution data over HTTP and, on success, builds a popup with a chart
 * and a product table through Common helpers. waitDialog, downloader and optionsMenu are shared
 * between the lifecycle callbacks and the task.
 */
package com.melreTia.main;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;

import com.bugfender.sdk.MyBugfender;
import com.melreTia.task.CoolerImageTask;
import com.zendeto.androidlelibrary.config.Config;
import com.zendeto.androidlelibrary.config.SPreferences;
import com.zendeto.androidlelibrary.config.Utils;
import com.zendeto.androidlelibrary.connectivity.HttpHelper;
import com.zendeto.androidlelibrary.connectivity.HttpTask;
import com.zendeto.androidlelibrary.model.ImageModel;
import com.zendeto.androidlelibrary.model.StockDetailModel;

import java.util.ArrayList;
import java.util.List;

import org.achartengine.GraphicalView;

public class FullScreenImageActivity extends Activity {
	
	/**
	 * Taken from the "imageId" extra, defaulting to 0. It is sent with both server requests and
	 * shown as the id menu item's title.
	 */
	private int imageId;
	private ImageView imageView;

	private static final String TAG = FullScreenImageActivity.class.getName();

	private ProgressDialog waitDialog;
	private ImageDownloader downloader;
	private GraphicalView mChartView;

	/**
	 * Null until onCreateOptionsMenu runs; if the download finishes earlier, findItem in
	 * onPostExecute throws there, and the exception is caught and logged.
	 */
	private Menu optionsMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_full_screen_image);
		
		imageView = (ImageView) findViewById(R.id.img);

		imageId = getIntent().getIntExtra("imageId", 0);
		String imageTime = getIntent().getStringExtra("imageTime");
		
		setTitle(imageTime);
		
		// Only a positive id starts a download; with 0 the view stays empty and no wait dialog is
		// shown.
		if (imageId > 0) {
			downloader = new ImageDownloader();
			downloader.execute(new String[] { Integer.toString(imageId) });
		}
		
	}

	@Override
	protected void onDestroy() {
		// After cancel(false), AsyncTask calls onCancelled instead of onPostExecute, so the dialog
		// would not be dismissed by the task; it is closed here so it does not outlive the
		// activity.
		if (downloader != null)
			downloader.cancel(false);
		if (waitDialog != null && waitDialog.isShowing())
			waitDialog.dismiss();
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		optionsMenu = menu;
		getMenuInflater().inflate(R.menu.activity_full_screen_image, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
		case R.id.action_show_distribution:
			String action = "load";
			// The response goes to an anonymous CoolerImageTask whose onSuccess hands the
			// ImageModel to onImageDataLoad.
			HttpTask loadTask = new HttpTask(Common.harborCredentials,
					new CoolerImageTask<ImageModel>(this, action) {
						@Override
						protected void onSuccess(ImageModel output) {
							onImageDataLoad(output);
						}
					});
			// The base URL is chosen by the stored prefix index, followed by action=load, the
			// image id, the stored token and the URL-encoded user name.
			loadTask.executeFromThreadPool(Config
					.getBaseURL(SPreferences
							.getPrefix_Index(getApplicationContext()))
					+ "Controllers/AssetPurity.ashx?action="
					+ action
					+ "&id="
					+ imageId
					+ "&bdToken="
					+ SPreferences.getBdToken(this)
					+ "&userName="
					+ Utils.getURLEncode(SPreferences
							.getUserName(this)));
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	private void onImageDataLoad(ImageModel list) {
		
		/* Show the popup for product distribution. */
		
		final Dialog distributionDialog = new Dialog(this);
		// Window features must be requested before setContentView, so these two calls cannot swap.
		distributionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		distributionDialog.setContentView(R.layout.product_distribution);
		
		/* Set the distribution chart and product table in popup */

		setCharts(distributionDialog, list);
		distributionDialog.show();
	}

	/**
	 * Builds a single chart series from imagedata.Summary, taking for each entry its Qty as the
	 * value, "name : qty" as the label, plus its name and color at the same index. For example,
	 * entries A (Qty 3) and B (Qty 5) give values [[3.0, 5.0]] and titles [["A : 3", "B : 5"]].
	 */
	private void setCharts(Dialog distributionDialog, ImageModel imagedata) {
		
		List<StockDetailModel> stockDetails = imagedata.Summary;
		List<Double> valuelist = new ArrayList<Double>();
		List<String> titlelist = new ArrayList<String>();
		List<double[]> values = new ArrayList<double[]>();
		List<String[]> titles = new ArrayList<String[]>();
		String[] productNames = new String[stockDetails.size()];
		int[] graphColors = new int[stockDetails.size()];

		int k = 0;
		for (StockDetailModel stockDetail : stockDetails) {
			valuelist.add((double) stockDetail.Qty);
			titlelist.add(stockDetail.ProductName + " : " + stockDetail.Qty);
			productNames[k] = stockDetail.ProductName;
			// Color.parseColor throws IllegalArgumentException on an unrecognised color string,
			// which aborts building the popup.
			graphColors[k] = Color.parseColor(stockDetail.GraphColor);
			k++;
		}

		// The lists are copied into primitive and String arrays because the chart helper takes
		// lists of arrays.
		double[] array = new double[valuelist.size()];
		String[] namearray = new String[titlelist.size()];
		for (int i = 0; i < valuelist.size(); i++) {
			array[i] = valuelist.get(i);
			namearray[i] = titlelist.get(i);
		}

		values.add(array);
		titles.add(namearray);

		RelativeLayout layout = (RelativeLayout) distributionDialog
				.findViewById(R.id.distribution_blankimage);
		mChartView = Common.createDistributionCharts(graphColors, titles,
				values, FullScreenImageActivity.this);

		layout.addView(mChartView);

		LinearLayout tablelayout = (LinearLayout) distributionDialog
				.findViewById(R.id.distribution_product_table);

		// The table gets the same name and color arrays that the chart used, together with the
		// model's Details, Shelves and Columns.
		TableLayout table = Common.createTableLayout(imagedata.Details,
				imagedata.Shelves, imagedata.Columns, productNames,
				graphColors, FullScreenImageActivity.this);
		tablelayout.addView(table);
	}

	/**
	 * Downloads the bitmap for the id in params[0] off the UI thread and publishes it on the UI
	 * thread.
	 */
	private class ImageDownloader extends AsyncTask<String, Void, Bitmap> {

		@Override
		protected void onPreExecute() {
			waitDialog = new ProgressDialog(FullScreenImageActivity.this);
			waitDialog.setTitle(getString(R.string.wait));
			waitDialog.setMessage("Loading image...");
			waitDialog.setCancelable(false);
			waitDialog.setCanceledOnTouchOutside(false);
			// The Cancel button only dismisses the wait dialog; any exception from dismiss is
			// logged.
			waitDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, "Cancel",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							try {
								if (dialog != null)
									dialog.dismiss();
							} catch (Exception e) {
								MyBugfender.Log.e(TAG, e);
							}
						}
					});

			waitDialog.show();
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// A null bitmap leaves the view empty and the menu item hidden, but the wait dialog is
			// still dismissed below.
			if (result != null) {
				try {
					imageView.setImageBitmap(result);
					MenuItem action_image_Id = optionsMenu
							.findItem(R.id.action_image_Id);
					action_image_Id.setVisible(true);
					action_image_Id.setTitle(Integer.toString(imageId));
				} catch (Exception e) {
					MyBugfender.Log.e(TAG, e);
				}
			}

			if (waitDialog != null)
				waitDialog.dismiss();

		}

		@Override
		protected Bitmap doInBackground(String... params) {
			
			// Uses action=other with otherAction=Download, which differs from the menu's load
			// request, and the same token and encoded user name.
			Bitmap bitmap = HttpHelper.downloadBitmap(Config
					.getBaseURL(SPreferences
							.getPrefix_Index(getApplicationContext()))
					+ "Controllers/AssetPurity.ashx?action=other"
					+ "&otherAction=Download" 
					+ "&id=" + params[0]
					+ "&bdToken="
					+ SPreferences.getBdToken(getApplicationContext())
					+ "&userName="
					+ Utils.getURLEncode(SPreferences.getUserName(getApplicationContext())),
					true);
			return bitmap;
		}
	}
}
