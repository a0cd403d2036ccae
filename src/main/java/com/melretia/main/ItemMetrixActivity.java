/*
 * Shows one asset's detail screen: a header of status icons and readings, and an editable grid of
 * stock positions that can be saved back. onCreate reads the asset id, found flag and serial
 * number from the launching intent. It then starts two separate requests on the thread pool. One
 * loads asset info, which fills the header through processFinish; the other loads the stock list,
 * which builds the grid through loadMatrixData. The save menu item reads every grid row back into
 * models and posts them as JSON through SavematrixData. Every request uses the same base URL
 * prefix, token and URL-encoded user name from SPreferences.
 */
package com.melreTia.main;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melreTia.adapter.ItemMatrixAdapter;
import com.melreTia.task.CoolerDetailTask;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zendeto.androidlelibrary.config.AssetType;
import com.zendeto.androidlelibrary.config.Config;
import com.zendeto.androidlelibrary.config.SPreferences;
import com.zendeto.androidlelibrary.config.Utils;
import com.zendeto.androidlelibrary.connectivity.DeviceDataUploadTask;
import com.zendeto.androidlelibrary.connectivity.HttpTask;
import com.zendeto.androidlelibrary.date.CustomDateDeserializer;
import com.zendeto.androidlelibrary.model.AssetInfoModel;
import com.zendeto.androidlelibrary.model.CommonResponse;
import com.zendeto.androidlelibrary.model.SummaryItemMatrixModel;
import com.zendeto.androidlelibrary.model.SummaryMatrixListModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ItemMetrixActivity extends Activity {

	private ArrayList<SummaryItemMatrixModel> gridArray = new ArrayList<SummaryItemMatrixModel>();
	/**
	 * Set together with gridView in loadMatrixData; both stay null until the stock list reply has
	 * arrived.
	 */
	private ItemMatrixAdapter customGridAdapter;
	private GridView gridView;
	private int assetId;
	/**
	 * Taken from the intent's isFound extra, not from any server reply; processFinish picks the
	 * found or notfound icon from it.
	 */
	private boolean found;
	private String serialNumber;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.summary_item_metrix);

		ActionBar actionBar = this.getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME
				| ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.show();

		// A missing assetId extra yields 0, which is still sent as the id in both requests below.
		assetId = getIntent().getIntExtra("assetId", 0);
		found = getIntent().getBooleanExtra("isFound", false);
		serialNumber = getIntent().getStringExtra("serialNumber");
		
		this.setTitle(serialNumber);

		
		// The two requests run independently, so the header and the grid may be filled in either
		// order.
		HttpTask task = new HttpTask(Common.harborCredentials,
				new CoolerDetailTask(this) {
					@Override
					protected void onSuccess(AssetInfoModel output) {
						processFinish(output);
					}
				});
		// Asset info is fetched with the id, token and encoded user name all in the query string;
		// the typed AssetInfoModel result goes to processFinish.
		task.executeFromThreadPool(Config.getBaseURL(SPreferences
				.getPrefix_Index(getApplicationContext())) + "Controllers/AssetInfo.ashx?action=load&id=" + assetId 
				+ "&bdToken=" + SPreferences.getBdToken(getApplicationContext())
				+ "&userName=" + Utils.getURLEncode(SPreferences.getUserName(getApplicationContext())));
		
		
		//Add code for grid view oprations
		HttpTask matrixtask = new HttpTask(Common.harborCredentials, new DeviceDataUploadTask(this){

			@Override
			protected void onSuccess(JSONObject output) {
				loadMatrixData(output);
			}

			@Override
			protected void onFailure(Exception ex) {
			}
			
		});
		
		// Stock rows are requested sorted by AssetId descending and handed to loadMatrixData as
		// the raw JSON reply.
		matrixtask.executeFromThreadPool(Config.getBaseURL(SPreferences
				.getPrefix_Index(getApplicationContext())) + "Controllers/AssetStock.ashx?action=list&asArray=0&limit=0&sort=AssetId&dir=DESC&AssetId=" 
				+ assetId +"&bdToken=" + SPreferences.getBdToken(getApplicationContext()) 
				+ "&userName=" + Utils.getURLEncode(SPreferences.getUserName(getApplicationContext())));
		
	}

	/**
	 * Parses the stock reply into SummaryMatrixListModel with the shared Gson setup and binds its
	 * records to the grid; the grid view is looked up here, so saving only becomes possible once
	 * this has run.
	 */
	public void loadMatrixData(JSONObject output) {
		Gson gson = this.getGsonbuilder();
		
		SummaryMatrixListModel response = gson.fromJson(
				output.toString(), SummaryMatrixListModel.class);
		

		gridView = (GridView) findViewById(R.id.summary_matrix_grid);
		customGridAdapter = new ItemMatrixAdapter(this,R.layout.summary_item_metrix_row, response.records);
		gridView.setAdapter(customGridAdapter);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});
	}
	
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.summary_item_matrix, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();
		switch(id) {
		case R.id.action_save_matrix_data:
			// Before the stock list has loaded gridView is null, so the save is skipped and the
			// item still reaches the superclass call.
			if (gridView == null)
				break;
			// Rows are rebuilt from row views the adapter makes for every position, not only the
			// on-screen ones. The adapter keeps each typed refill in its row's item, so the values
			// typed into the refill fields are what get saved, including rows scrolled off screen.
			ArrayList<SummaryItemMatrixModel> list = new ArrayList<SummaryItemMatrixModel>();
			for (int i = 0; i < customGridAdapter.getCount(); i++) {
				// Passing null as convertView makes the adapter build a fresh row view for
				// position i instead of reusing one.
				View v = customGridAdapter.getView(i, null, gridView);
				TextView assetId = (TextView) v.findViewById(R.id.summary_item_matrix_asset_id);
				TextView possition = (TextView) v.findViewById(R.id.summary_item_matrix_possition);
				TextView product = (TextView) v.findViewById(R.id.summary_item_matrix_product);
				TextView capacity = (TextView) v.findViewById(R.id.summary_item_matrix_capacity);
				EditText refillNumber = (EditText) v.findViewById(R.id.summary_item_matrix_refill);
				SummaryItemMatrixModel data = new SummaryItemMatrixModel();
				// Empty id text becomes 0; for example a row whose id text and refill text are
				// both empty yields Id 0 and Refill 0.
				data.Id = (assetId.getText().toString().isEmpty())? 0 : Integer.parseInt(assetId.getText().toString());
				data.Position = possition.getText().toString();
				data.Product = product.getText().toString();

				// Capacity has no empty fallback, so each row's capacity text must parse as an
				// integer.
				data.Capacity = Integer.parseInt(capacity.getText().toString());

				data.Refill = (refillNumber.getText().toString().isEmpty())? 0 : Integer.parseInt(refillNumber.getText().toString());
				list.add(data);
			}
			
			// The whole list, one model per adapter position, is sent in a single request.
			SavematrixData(list);
			break;
		default:
			break;
		}
		
		// Every item, handled or not, is also passed to the superclass, whose result is returned.
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Builds a new Gson on each call with CustomDateDeserializer registered for Date; it is used
	 * both to parse the replies and to serialize the list being saved.
	 */
	private Gson getGsonbuilder() {
		GsonBuilder gsonBuilder = new GsonBuilder();
		gsonBuilder.registerTypeAdapter(Date.class,
				new CustomDateDeserializer(true));
		final Gson gson = gsonBuilder.create();
		return gson;
	}
	
	/**
	 * Posts to the UI thread so the upload callbacks can call it from wherever they run; a null or
	 * empty message shows no toast, so a successful save with an empty message is silent.
	 */
	private void updateStatusText(final String message) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(message != null && !message.isEmpty())
					Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
			}
		});
		
	}
	/**
	 * Sends the rows as form pairs: bdToken, the URL-encoded user name and the list serialized to
	 * a JSON array under data, with "save" passed to HttpTask as a third argument.
	 */
	private void SavematrixData(ArrayList<SummaryItemMatrixModel> list) {
		HttpTask task = new HttpTask(Common.harborCredentials, 
				new DeviceDataUploadTask(this) {
					@Override
					protected void onSuccess(JSONObject jsonObject) {
						Gson gson = getGsonbuilder();
						CommonResponse response = gson.fromJson(jsonObject.toString(), CommonResponse.class);
						// A reply with success false shows the fixed failure text instead of the
						// server's message.
						if(response.success)
							updateStatusText(response.message);
						else
							updateStatusText("Save Matrix Failed.");
					}
					// A request error ends in the same failure toast as a rejected save.
					protected void onFailure(Exception ex) {
						updateStatusText("Save Matrix Failed.");
					}
				});
		Gson gson = this.getGsonbuilder();
		String json = gson.toJson(list);
		String baseURL = Config.getBaseURL(SPreferences.getPrefix_Index(this
				.getApplicationContext())) + "Controllers/AssetStock.ashx";
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("bdToken", SPreferences
				.getBdToken(this.getApplicationContext())));
		nameValuePairs.add(new BasicNameValuePair("userName", Utils
				.getURLEncode(SPreferences.getUserName(this
						.getApplicationContext()))));
		nameValuePairs.add(new BasicNameValuePair("data", json));
		task.executeFromThreadPool(baseURL, nameValuePairs, "save");
	}
	
	/**
	 * Fills the header from the asset info reply; the view holder gathers the reading views so
	 * Common.addCalibrationValues can set them from coolerItem.
	 */
	private void processFinish(AssetInfoModel coolerItem) {
		TextView txtTitle = (TextView) this
				.findViewById(R.id.summary_smartcooler_serial);
		ImageView imageView = (ImageView) this.findViewById(R.id.summary_img);
		ImageView isHealthyImageView = (ImageView) this
				.findViewById(R.id.summary_isunhealthy_img);
		
		ImageView foundImageView = (ImageView) this
				.findViewById(R.id.summary_found_img);
		
		Common.CoolerItemViewHolder view = new Common.CoolerItemViewHolder();

		view.tempratureTextView = (TextView) this
				.findViewById(R.id.summary_temprature_txt);
		view.lightTextView = (TextView) this
				.findViewById(R.id.summary_light_txt);
		view.tempImageView = (ImageView) this
				.findViewById(R.id.summary_temprature_img);
		view.lightImageView = (ImageView) this
				.findViewById(R.id.summary_light_img);
		view.summary_light_txt_row2 = (TextView) this
				.findViewById(R.id.summary_light_txt_row2);
		view.tempratureTextView_row2 = (TextView) this
				.findViewById(R.id.summary_temprature_txt_row2);
		view.summary_purity_img = (ImageView) this
				.findViewById(R.id.summary_purity_img);
		view.summary_stock_img = (ImageView) this
				.findViewById(R.id.summary_stock_img);
		view.summary_purity_txt = (TextView) this
				.findViewById(R.id.summary_purity_txt);
		view.summary_stock_txt = (TextView) this
				.findViewById(R.id.summary_stock_txt);
		view.summary_purity_txt_row2 = (TextView) this
				.findViewById(R.id.summary_purity_txt_row2);
		view.summary_stock_txt_row2 = (TextView) this
				.findViewById(R.id.summary_stock_txt_row2);

		txtTitle.setText(coolerItem.SerialNumber);
		// Only the vending machine asset type gets its own image; any other type id shows the
		// cooler drawable.
		imageView.setImageResource(AssetType.WENDING_MACHINE.getType() == coolerItem.AssetTypeId ? R.drawable.wending_machine
				: R.drawable.cooler);
		isHealthyImageView
				.setImageResource(coolerItem.IsUnhealthy ? R.drawable.unhealthy
						: R.drawable.healthy);
		foundImageView
                .setImageResource(found ? R.drawable.found
                        : R.drawable.notfound);
		
		Common.addCalibrationValues(view, coolerItem);
	}

}
