/*
 * Shows the detail screen for one asset. onCreate reads the asset id, found flag and serial number
 * from the launching intent and requests the asset's info on a thread pool. The success callback,
 * processFinish, fills the summary views, builds the stock chart and product table, and starts
 * ImageDownloader tasks for the latest processed and non-processed images. The options menu opens
 * related screens for the same asset or starts the camera. The photo goes to a fixed external file
 * whose Uri survives activity recreation, and a successful capture is posted by UploadData.
 * Tapping the non-processed image opens a full-screen view using the id and time kept in its tag.
 */
package com.melreTia.main;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bugfender.sdk.MyBugfender;
import com.melreTia.task.CoolerDetailTask;
import com.zendeto.androidlelibrary.config.Config;
import com.zendeto.androidlelibrary.config.DateUtils;
import com.zendeto.androidlelibrary.config.SPreferences;
import com.zendeto.androidlelibrary.config.Utils;
import com.zendeto.androidlelibrary.connectivity.HttpHelper;
import com.zendeto.androidlelibrary.connectivity.HttpTask;
import com.zendeto.androidlelibrary.model.AssetInfoModel;
import com.zendeto.androidlelibrary.model.StockDetailModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.achartengine.GraphicalView;

public class ItemDetailActivity extends Activity {

    private static final String TAG = ItemDetailActivity.class.getName();

    /**
     * Comes from the "isFound" extra, which defaults to false, and only picks the found or
     * not-found icon in setItemDetails.
     */
    private boolean found;
    private String serialNumber;
    private int assetId;

    private ImageView latestImg;
    private ImageView latestProcessedImg;
    private TextView processedImageTitle;
    private TextView nonProcessedImageTitle;
    private LinearLayout nonprocessedImagePanel;
    private LinearLayout processedImagePanel;

    /**
     * Output file Uri given to the camera app. It is saved in onSaveInstanceState and restored in
     * onCreate, so onActivityResult can still locate the photo if the activity is recreated while
     * the camera is open.
     */
    private Uri imageUri;
    /**
     * CapturePhoto tests this value; a negative value shows a toast instead of launching the
     * camera.
     */
    private int cameraId = 0;

    GraphicalView mChartView = null;
    /**
     * Request code that onActivityResult matches to recognise the camera result.
     */
    final int TAKE_PICTURE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.summary_item_detail);
        // The bundle is non-null only when the activity is being recreated, and only then is there
        // a pending camera Uri to restore.
        if (savedInstanceState != null) {
            imageUri = savedInstanceState.getParcelable("imageUri");
        }

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM
                | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_HOME);
        actionBar.show();

        // A missing extra gives 0, which is sent to the server as the asset id.
        assetId = getIntent().getIntExtra("assetId", 0);
        found = getIntent().getBooleanExtra("isFound", false);
        serialNumber = getIntent().getStringExtra("serialNumber");
        setTitle(serialNumber);

        //Set door as offline.
        ((TextView) findViewById(R.id.summary_doorclose_txt)).setText(R.string.device_not_connected);

        // The anonymous CoolerDetailTask subclass forwards the parsed AssetInfoModel to
        // processFinish, where all data-driven view updates happen.
        HttpTask task = new HttpTask(Common.harborCredentials, new CoolerDetailTask(this) {
            @Override
            protected void onSuccess(AssetInfoModel output) {
                processFinish(output);
            }
        });
        // The URL combines the configured base URL for the stored prefix index, the asset id, the
        // stored token and the URL-encoded user name.
        task.executeFromThreadPool(Config.getBaseURL(SPreferences.getPrefix_Index(getApplicationContext())) + "Controllers/AssetInfo.ashx?action=load&id=" + assetId
                + "&bdToken=" + SPreferences.getBdToken(this) + "&userName=" + Utils.getURLEncode(SPreferences.getUserName(this)));

        latestProcessedImg = (ImageView) findViewById(R.id.summarydetail_processedimage);
        latestImg = (ImageView) findViewById(R.id.summarydetail_nonprocessedimage);
        nonprocessedImagePanel = (LinearLayout) findViewById(R.id.nonprocessed_image_panel);
        processedImagePanel = (LinearLayout) findViewById(R.id.processed_image_panel);
        processedImageTitle = (TextView) findViewById(R.id.summarydetail_processedimage_title);
        nonProcessedImageTitle = (TextView) findViewById(R.id.summarydetail_nonprocessedimage_title);

        // Only the non-processed image gets a listener, so tapping the processed image does
        // nothing.
        latestImg.setOnClickListener(new ClickListener());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("imageUri", imageUri);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.item_detail, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // This local reads the intent again and shadows the field of the same name; both come from
        // the same extra.
        int assetId = getIntent().getIntExtra("assetId", 0);

        switch (id) {
            case R.id.action_viewdata: {
                Intent viewDataIntent = new Intent(ItemDetailActivity.this, CoolerInfoActivity.class);
                // NO_HISTORY drops the info screen from the back stack once the user leaves it.
                viewDataIntent. addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                viewDataIntent.putExtra("assetId", assetId);
                Toast.makeText(getApplicationContext(), "AssetId is: " + assetId, Toast.LENGTH_LONG).show();
                startActivity(viewDataIntent);
                break;
            }
            case R.id.action_viewpictures: {
                Intent intent = new Intent(this, SimpleImageActivity.class);
                intent.putExtra("assetId", assetId);
                Toast.makeText(getApplicationContext(), "AssetId is: " + assetId, Toast.LENGTH_LONG).show();
                // Asks the image screen to open its first fragment, index 0.
                intent.putExtra("com.nostra13.example.universalimageloader.FRAGMENT_INDEX", 0);
                startActivity(intent);
                break;
            }
            case R.id.action_viewHealthData: {
                Intent itemHealthData = new Intent(this, ItemHealthData.class);
                itemHealthData.putExtra("assetId", assetId);
                Toast.makeText(getApplicationContext(), "AssetId is: " + assetId, Toast.LENGTH_LONG).show();
                startActivity(itemHealthData);
                break;
            }
            case R.id.action_viewMovementData: {
                Intent itemMovementData = new Intent(this, ItemMovementData.class);
                itemMovementData.putExtra("assetId", assetId);
                Toast.makeText(getApplicationContext(), "AssetId is: " + assetId, Toast.LENGTH_LONG).show();
                startActivity(itemMovementData);
                break;
            }
            case R.id.action_viewDoorData: {
                Intent itemDoorData = new Intent(this, ItemDoorData.class);
                itemDoorData.putExtra("assetId", assetId);
                Toast.makeText(getApplicationContext(), "AssetId is: " + assetId, Toast.LENGTH_LONG).show();
                startActivity(itemDoorData);
                break;
            }
            case R.id.action_takepicture:
                CapturePhoto();
                break;
        }

        // The superclass result is returned even when a case above handled the item.
        return super.onOptionsItemSelected(item);
    }

    private void CapturePhoto() {
        // With cameraId at its initial 0 this branch is not taken unless the field is set negative
        // elsewhere.
        if (cameraId < 0) {
            Toast.makeText(this, "No front facing camera found.", Toast.LENGTH_LONG).show();
        } else {
            Intent intent = new Intent(
                    android.provider.MediaStore.ACTION_IMAGE_CAPTURE);

            // The name is fixed and sits in the external storage root, so each capture overwrites
            // the previous Pic.jpg.
            File photo = new File(Environment.getExternalStorageDirectory(),
                    "Pic.jpg");
            intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
			// The Uri is kept in the field because the result intent is not read; onActivityResult
			// relies on this saved location.
			imageUri = Uri.fromFile(photo);

            startActivityForResult(intent, TAKE_PICTURE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case TAKE_PICTURE:
                if (resultCode == Activity.RESULT_OK) {
                    Uri selectedImage = imageUri;
                    // Notifies content observers that the file at this Uri has changed.
                    getContentResolver().notifyChange(selectedImage, null);
                    try {
                        Toast.makeText(this, "This file: " + selectedImage.toString(), Toast.LENGTH_LONG).show();
                        // The upload runs on an AsyncTask and receives the plain file path taken
                        // from the file Uri.
                        new UploadData().execute(selectedImage.getPath());
                    } catch (Exception e) {
                        MyBugfender.Log.e(TAG, e);
                        Toast.makeText(this, "Failed to load", Toast.LENGTH_SHORT)
                                .show();
                        MyBugfender.Log.e("Camera", e.toString());
                    }
                }
        }
    }

    /**
     * Runs once the asset info request succeeds. It fills the header and sensor views, shows or
     * hides the chart panel, and starts up to two image downloads.
     */
    public void processFinish(AssetInfoModel coolerItem) {

        setItemDetails(coolerItem);

        // The chart needs a positive capacity and a processed image. For example, Capacity 24 with
        // LatestProcessedImageId 0 hides the panel.
        if (coolerItem.Capacity>0 && coolerItem.LatestProcessedImageId>0){
            findViewById(R.id.summarydetail_chart_panel).setVisibility(View.VISIBLE);
            setCharts(coolerItem);
        }
        else
            findViewById(R.id.summarydetail_chart_panel).setVisibility(View.GONE);

        // One holder instance is used as the view tag. processFinish fills it for the processed
        // image and then may overwrite its fields for the latest image.
        ImageDetailHolder imageDetailHolder = new ImageDetailHolder();
        if (coolerItem.LatestProcessedImageId>0){
            imageDetailHolder.imageTime = DateUtils
                    .getFormatDatetoLocal(
                            coolerItem.LatestProcessedImageDateTime,
                            "MM/dd/yyy hh:mm a");
            imageDetailHolder.imageId=coolerItem.LatestProcessedImageId;
            latestProcessedImg.setTag(imageDetailHolder);

            processedImageTitle.setText(getString(R.string.latest_processed_image)+" - "+DateUtils
                    .getFormatDatetoLocal(
                            coolerItem.LatestProcessedImageDateTime,
                            "MM/dd/yyy hh:mm a"));
            ImageDownloader downloader = new ImageDownloader();
            // Two parameters mean ImageDownloader treats this as the processed image.
            downloader.execute(new String[]{Integer.toString(coolerItem.LatestProcessedImageId), coolerItem.latestProcessedCoolerImageUrl});
        }
        // The latest image is fetched only when it exists and differs from the processed one. For
        // example, processed 57 and latest 57 skips it, while processed 57 and latest 60 downloads
        // image 60.
        if (coolerItem.LatestProcessedImageId!=coolerItem.LatestImageId && coolerItem.LatestImageId>0) {
            imageDetailHolder.imageTime = DateUtils.getFormatDatetoLocal(coolerItem.LatestImageDateTime, "MM/dd/yyy hh:mm a");
            imageDetailHolder.imageId=coolerItem.LatestImageId;
            latestImg.setTag(imageDetailHolder);

            nonProcessedImageTitle.setText(getString(R.string.latest_image)+" - "+DateUtils
                    .getFormatDatetoLocal(
                            coolerItem.LatestImageDateTime,
                            "MM/dd/yyy hh:mm a"));
            ImageDownloader downloader = new ImageDownloader();
            // The third parameter's presence, not its value, makes ImageDownloader show the result
            // in the non-processed panel.
            downloader.execute(new String[]{Integer.toString(coolerItem.LatestImageId), coolerItem.latestCoolerImageUrl,"letestImage"});
        }
    }

    /**
     * Builds a single chart series from the stock quantities, labelled "name : qty", with one
     * colour per product. It then adds the chart and a shelf/column product table built by Common
     * to the layout.
     */
    private void setCharts(AssetInfoModel coolerItem) {

        ArrayList<String[]> titles = new ArrayList<String[]>();
        List<StockDetailModel> stockDetails = coolerItem.StockDetails;
        List<Double> valuelist = new ArrayList<Double>();
        List<String> titlelist = new ArrayList<String>();

        List<double[]> values = new ArrayList<double[]>();
        List<String[]> titles_1 = new ArrayList<String[]>();


        String[] productNames = new String[stockDetails.size()];
        int[] graphColors = new int[stockDetails.size()];
        int k = 0;

        // For example, a product "A" with Qty 5 and GraphColor "" yields value 5.0, label "A : 5"
        // and colour #FF0000. productNames and graphColors share index k with the lists.
        for (StockDetailModel stockDetail : stockDetails) {
            valuelist.add((double) stockDetail.Qty);
            titlelist.add(stockDetail.ProductName + " : " + stockDetail.Qty);

            productNames[k] = stockDetail.ProductName;
            // An empty colour falls back to red. Color.parseColor throws IllegalArgumentException
            // for strings it cannot parse.
            graphColors[k] = Color.parseColor(stockDetail.GraphColor.equalsIgnoreCase("") ? "#FF0000" : stockDetail.GraphColor);

            k++;
        }

        // Copies the lists into arrays because the chart helper takes a list of arrays, one per
        // series; only one series is added here.
        double[] array = new double[valuelist.size()];
        String[] namearray = new String[titlelist.size()];
        for (int i = 0; i < valuelist.size(); i++) {
            array[i] = (double) valuelist.get(i).doubleValue();
            namearray[i] = titlelist.get(i);
        }

        values.add(array);
        titles_1.add(namearray);
        RelativeLayout layout= (RelativeLayout) findViewById(R.id.summarydetail_blankimage);
        mChartView = Common.createDistributionCharts(graphColors, titles_1, values, this);
        // addView appends, so the chart is added beside anything already in the layout.
        layout.addView(mChartView);

        LinearLayout tablelayout = (LinearLayout)findViewById(R.id.summarydetail_product_table);
        TableLayout table = Common.createTableLayout(coolerItem.Details, coolerItem.Shelves, coolerItem.Columns, productNames, graphColors, this);
        tablelayout.addView(table);

    }

    /**
     * Fills the header with the serial number, the fixed cooler icon and the health and found
     * icons. It hands a holder of the temperature, light, purity and stock widgets to
     * Common.addCalibrationValues to fill from the model.
     */
    public void setItemDetails(AssetInfoModel coolerItem) {

        TextView txtTitle = (TextView) findViewById(R.id.summary_smartcooler_serial);
        ImageView imageView = (ImageView) findViewById(R.id.summary_img);
        ImageView IsUnhealthy = (ImageView) findViewById(R.id.summary_isunhealthy_img);
        ImageView IsFound = (ImageView) findViewById(R.id.summary_found_img);
        Common.CoolerItemViewHolder viewHolder = new Common.CoolerItemViewHolder();
        viewHolder.tempratureTextView = (TextView) findViewById(R.id.summary_temprature_txt);
        viewHolder.lightTextView = (TextView) findViewById(R.id.summary_light_txt);
        viewHolder.tempImageView = (ImageView) findViewById(R.id.summary_temprature_img);
        viewHolder.lightImageView = (ImageView) findViewById(R.id.summary_light_img);
        viewHolder.summary_light_txt_row2 = (TextView) findViewById(R.id.summary_light_txt_row2);
        viewHolder.tempratureTextView_row2 = (TextView) findViewById(R.id.summary_temprature_txt_row2);
        viewHolder.summary_purity_img = (ImageView) findViewById(R.id.summary_purity_img);
        viewHolder.summary_stock_img = (ImageView) findViewById(R.id.summary_stock_img);
        viewHolder.summary_purity_txt= (TextView) findViewById(R.id.summary_purity_txt);
        viewHolder.summary_stock_txt = (TextView) findViewById(R.id.summary_stock_txt);
        viewHolder.summary_purity_txt_row2 = (TextView) findViewById(R.id.summary_purity_txt_row2);
        viewHolder.summary_stock_txt_row2 = (TextView) findViewById(R.id.summary_stock_txt_row2);

        txtTitle.setText(coolerItem.SerialNumber);
        imageView.setImageResource(R.drawable.cooler);
        IsUnhealthy.setImageResource(coolerItem.IsUnhealthy ? R.drawable.unhealthy : R.drawable.healthy);
        IsFound.setImageResource(found ? R.drawable.found : R.drawable.notfound);
        Common.addCalibrationValues(viewHolder,coolerItem);

    }

    /**
     * Downloads one image by the id in params[0], showing a non-cancelable wait dialog meanwhile.
     * The image goes into the processed panel, or into the non-processed panel when a third
     * parameter is passed.
     */
    private class ImageDownloader extends AsyncTask<String, Void, Bitmap> {

        private ProgressDialog waitDialog;
        /**
         * Set in doInBackground and read in onPostExecute to pick the target panel.
         */
        private Boolean isLatestImage = false;

        @Override
        protected void onPreExecute() {
            waitDialog = new ProgressDialog(ItemDetailActivity.this);
            waitDialog.setTitle(getString(R.string.wait));
            waitDialog.setMessage("Loading image...");
            waitDialog.setCancelable(false);
            waitDialog.setCanceledOnTouchOutside(false);
            // Cancel only dismisses the dialog. The task keeps running, and onPostExecute still
            // sets the image and dismisses again.
            waitDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {

                    if(dialog!=null){
                        try {
                            dialog.dismiss();
                        }
                        catch(Exception e){
                            MyBugfender.Log.e(TAG, e);
                        }
                    }

                }
            });
            waitDialog.show();
        }

        @Override
        protected void onPostExecute(Bitmap result){
            // Skips view updates when the activity was destroyed while the download ran.
            if (isDestroyed())
                return;
            // A null bitmap leaves the panel's visibility unchanged, but the dialog below is still
            // dismissed.
            if (result!=null)
            {
                try {
                    if (!isLatestImage){
                        processedImagePanel.setVisibility(View.VISIBLE);
                        latestProcessedImg.setImageBitmap(result);
                    }
                    else
                    {
                        nonprocessedImagePanel.setVisibility(View.VISIBLE);
                        latestImg.setImageBitmap(result);
                    }

                }
                catch (Exception e){
                    MyBugfender.Log.e(TAG, e);
                }

            }
            if(waitDialog!=null) waitDialog.dismiss();
        }

        @Override
        protected Bitmap doInBackground(String... params) {

            // A third parameter marks the latest (non-processed) image
            if (params.length>2)
                isLatestImage=true;

            // Requests a 600x300 rendition of the image by its id, authenticated with the stored
            // token and encoded user name.
            String imageURL=Config.getBaseURL(SPreferences.getPrefix_Index(getApplicationContext())) + "Controllers/AssetPurity.ashx?action=other&otherAction=Download&width=600&height=300&id="+params[0]+
                    "&bdToken="+ SPreferences.getBdToken(getApplicationContext()) + "&userName="+Utils.getURLEncode(SPreferences.getUserName(getApplicationContext()));
            return HttpHelper.downloadBitmap(imageURL, true);
        }
    }

    /**
     * Image id and formatted local time stored as a view tag and read back by ClickListener.
     */
    private static class ImageDetailHolder
    {
        int imageId;
        String imageTime;
    }

    /**
     * Posts the file at params[0] to the upload endpoint for this asset. Any exception is kept in
     * the field and reported in a toast on the UI thread.
     */
    private class UploadData extends AsyncTask<String, Void, String> {
        private Exception exception;

        protected void onPostExecute(String returnValue) {
            // With no exception but a null response the toast reads "Uploaded: null".
            String s = exception == null ? "Uploaded: " + returnValue : "Error: " + exception.toString();
            Toast.makeText(getApplicationContext(), s, Toast.LENGTH_LONG).show();
        }
        protected String doInBackground(String... params) {
            String response = null;
            // Reads the asset id from the intent, as the menu handler does.
            int assetId = getIntent().getIntExtra("assetId", 0);
            try {
                response = HttpHelper.postFile(Config.getBaseURL(SPreferences.getPrefix_Index(getApplicationContext())) + "controllers/AssetPurity.ashx?action=Other&OtherAction=Upload&AssetId="+assetId
                        +"&bdToken="+ SPreferences.getBdToken(getApplicationContext()) + "&userName="+Utils.getURLEncode(SPreferences.getUserName(getApplicationContext())),
                        params[0]);
            }
            catch (Exception e) {
                exception = e;
                MyBugfender.Log.e(TAG, e);
            }
            return response;
        }
    }

    /**
     * Opens FullScreenImageActivity with the image id and time from the clicked view's tag.
     */
    class ClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The cast expects the ImageDetailHolder that processFinish set as the tag.
            ImageDetailHolder imageDetailHolder = (ImageDetailHolder)v.getTag();
            int imageId = imageDetailHolder.imageId;
            String imageTime = imageDetailHolder.imageTime;
            final Intent fullscreen = new Intent(ItemDetailActivity.this, FullScreenImageActivity.class);
            fullscreen.putExtra("imageId", imageId);
            fullscreen.putExtra("imageTime", imageTime);
            startActivity(fullscreen);
        }

    }
}
