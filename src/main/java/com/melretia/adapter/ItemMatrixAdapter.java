/*
 * Shows a per-asset table with an editable refill count, reusing row views through a RecordHolder
 * stored in each row's tag. Each holder gets one TextWatcher when its row is inflated, and the
 * watcher writes the typed refill into whichever item the holder currently points at. For each
 * position, getView points the holder at that position's item before setting any text, so edits
 * land on the item the row now shows.
 */
package com.melreTia.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.melreTia.main.R;
import com.zendeto.androidlelibrary.model.SummaryItemMatrixModel;

import java.util.List;

public class ItemMatrixAdapter extends ArrayAdapter<SummaryItemMatrixModel> {
	int layoutResourceId;
	Context context;
	List<SummaryItemMatrixModel> data = null;

	public ItemMatrixAdapter(Context context, int layoutResourceId, List<SummaryItemMatrixModel> data) {
		super(context, layoutResourceId, data);
		this.layoutResourceId = layoutResourceId;
		this.context = context;
		this.data = data;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		RecordHolder holder = null;

		if (row == null) {
			// The context must be an Activity because it is cast to reach its inflater; any other
			// Context throws ClassCastException here.
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			// Passing parent with attachToRoot false applies the list's layout params without
			// adding the row to the list.
			row = inflater.inflate(layoutResourceId, parent, false);

			holder = new RecordHolder();
			holder.assetId = (TextView) row.findViewById(R.id.summary_item_matrix_asset_id);
			holder.positionTxt = (TextView) row.findViewById(R.id.summary_item_matrix_possition);
			holder.productTxt = (TextView) row.findViewById(R.id.summary_item_matrix_product);
			holder.capaciyTxt = (TextView) row.findViewById(R.id.summary_item_matrix_capacity);
			holder.refillNumber = (EditText) row.findViewById(R.id.summary_item_matrix_refill);
			// A typed refill is kept in the row's item, so it is saved even after the row
			// scrolls off screen. An empty field is kept as 0.
			final RecordHolder rowHolder = holder;
			holder.refillNumber.addTextChangedListener(new TextWatcher() {
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
				public void onTextChanged(CharSequence s, int start, int before, int count) {}
				public void afterTextChanged(Editable s) {
					// Non-empty text is parsed with Integer.parseInt, so text that is not a whole
					// number, or is too large for an int, throws NumberFormatException.
					rowHolder.item.Refill = (s.toString().isEmpty())? 0 : Integer.parseInt(s.toString());
				}
			});
			
			row.setTag(holder);
		} else {
			holder = (RecordHolder) row.getTag();
		}

		SummaryItemMatrixModel item = data.get(position);
		// The holder is repointed before setText runs below. The watcher that setText fires
		// therefore writes this item's own value back into it, not into the item the row showed
		// before: a nonzero Refill is rewritten unchanged, and a zero Refill is stored as 0 again
		// from the empty field.
		holder.item = item;
		holder.assetId.setText(Integer.toString(item.Id));
		// Position and Product are set as text directly, while the int fields Id and Capacity go
		// through Integer.toString.
		holder.positionTxt.setText(item.Position);
		holder.productTxt.setText(item.Product);
		holder.capaciyTxt.setText(Integer.toString(item.Capacity));
		// Refill is written only when nonzero. Otherwise the field is cleared, so no text
		// remains from the row this view last showed.
		if (item.Refill != 0) {
			holder.refillNumber.setText(Integer.toString(item.Refill)); 
		} else {
			holder.refillNumber.setText("");
		}

		return row;
	}

	/**
	 * Holds a row's child views, looked up once at inflation, plus the item the row shows now. The
	 * watcher reads item at the moment the text changes.
	 */
	static class RecordHolder {
		TextView assetId;
		TextView positionTxt;
		TextView productTxt;
		TextView capaciyTxt;
		EditText refillNumber;
		SummaryItemMatrixModel item;
	}

}
