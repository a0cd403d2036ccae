/*
 * Edits two value-and-time pairs, each with its own spinners. The two value spinners share one
 * adapter and the two time spinners share another, while each spinner keeps its own selection.
 * Each spinner starts at its current position, or at position 0 when that position lies past the
 * end of its list. OK copies all four positions into the selected fields and clears
 * isCancelPressed. The Cancel button or the back key sets isCancelPressed, and the selected fields
 * then keep their previous values.
 */
package com.melreTia.main.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.melreTia.main.R;

public class CustomNumberMultipleComboSelectionDialog extends Dialog {

	private Context context;
	private String title;
	private TextView inputTitle = null;
	private Spinner inputValue = null, inputValueTime1 = null;
	/**
	 * The current fields are inputs and the selected fields are outputs; outputs are valid only
	 * after OK.
	 */
	public int currentVal, selectedValue, currentTime1, selectedValueTime1;
	public boolean isCancelPressed = false;
	private String currentMsg;
	private ArrayAdapter<String> adapter, timeValueAdapter;

	private TextView inputTitle2 = null;
	private Spinner inputValue2 = null, inputValueTime2 = null;
	public int currentVal2, selectedValue2, currentTime2, selectedValueTime2;
	private String currentMsg2;

	public CustomNumberMultipleComboSelectionDialog(Context context,
			String title, String currentMessage, int currentValue,
			int currentTime1Value, String currentMessage2, int currentValue2,
			int currentTime2Value, String[] dataAdapter, String[] dataAdapterForTime) {
		super(context);
		this.context = context;
		this.title = title;
		this.currentVal = currentValue;
		this.currentMsg = currentMessage;

		this.currentVal2 = currentValue2;
		this.currentMsg2 = currentMessage2;

		this.currentTime1 = currentTime1Value;
		this.currentTime2 = currentTime2Value;

		// dataAdapter feeds both value spinners and dataAdapterForTime feeds both time spinners.
		adapter = new ArrayAdapter<String>(context,
				android.R.layout.simple_spinner_item, dataAdapter);
		
		timeValueAdapter = new ArrayAdapter<String>(context,
				android.R.layout.simple_spinner_item, dataAdapterForTime);
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom__number_combo_dialog_mutiple);
		setTitle(title);
		inputTitle = (TextView) findViewById(R.id.input_combo_title);
		inputValue = (Spinner) findViewById(R.id.input_combo1_value);
		inputValueTime1 = (Spinner) findViewById(R.id.input_combo1_1_value);

		inputTitle2 = (TextView) findViewById(R.id.input_combo2_title);
		inputValue2 = (Spinner) findViewById(R.id.input_combo2_value);
		inputValueTime2 = (Spinner) findViewById(R.id.input_combo2_2_value);

		inputTitle.setText(currentMsg);
		inputTitle2.setText(currentMsg2);

		// Only the value adapter gets the custom drop-down row. The time spinners use the platform
		// default.
		adapter.setDropDownViewResource(R.layout.spinner_layout);
		inputValue.setAdapter(adapter);
		// Sharing one adapter is fine here because the spinners only read from it.
		inputValue2.setAdapter(adapter);

		inputValueTime1.setAdapter(timeValueAdapter);
		inputValueTime2.setAdapter(timeValueAdapter);

		// Value positions are checked against the value list; for example, with 4 entries,
		// currentVal 4 falls back to 0.
		if (currentVal > adapter.getCount() - 1) {
			inputValue.setSelection(0);
		} else {
			inputValue.setSelection(currentVal);
		}
		if (currentVal2 > adapter.getCount() - 1) {
			inputValue2.setSelection(0);
		} else {
			inputValue2.setSelection(currentVal2);
		}
		// Time positions are checked against the time list's own size, not the value list.
		if (currentTime1 > timeValueAdapter.getCount() - 1) {
			inputValueTime1.setSelection(0);
		} else {
			inputValueTime1.setSelection(currentTime1);
		}
		if (currentTime2 > timeValueAdapter.getCount() - 1) {
			inputValueTime2.setSelection(0);
		} else {
			inputValueTime2.setSelection(currentTime2);
		}


		Button b1 = (Button) findViewById(R.id.mulipleComboDialogButton1);
		Button b2 = (Button) findViewById(R.id.mulipleComboDialogButton2);

		b1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isCancelPressed = true;
				dismiss();
			}
		});
		// Back cancels the dialog as Cancel does, so the caller keeps its value.
		setOnCancelListener(new OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				isCancelPressed = true;
			}
		});

		b2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// All four results are positions within their arrays, not the displayed strings.
				selectedValue = inputValue.getSelectedItemPosition();
				selectedValue2 = inputValue2.getSelectedItemPosition();
				
				selectedValueTime1 = inputValueTime1.getSelectedItemPosition();
				selectedValueTime2 = inputValueTime2.getSelectedItemPosition();

				isCancelPressed = false;
				dismiss();
			}
		});

	}
}
