/*
 * Picks an index from a string array with a spinner, preselecting currentVal. After dismissal the
 * caller reads isCancelPressed and, when that is false, selectedValue. selectedValue is a position
 * in the array, not the item text.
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

public class CustomNumberComboSelectionDialog extends Dialog {

	private Context context;
	private String title;
	private TextView inputTitle = null;
	private Spinner inputValue = null;
	/**
	 * currentVal is the input position, and selectedValue is the output, set only by OK.
	 */
	public int currentVal, selectedValue;
	public boolean isCancelPressed = false;
	private String currentMsg;
	private ArrayAdapter<String> adapter;

	public CustomNumberComboSelectionDialog(Context context, String title,String currentMessage, int currentValue,String[] dataAdapter) {
		super(context);
		this.context = context;
		this.title = title;
		this.currentVal = currentValue;
		this.currentMsg = currentMessage;
		adapter = new ArrayAdapter<String>(context,
				android.R.layout.simple_spinner_item, dataAdapter);
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_number_combo_dialog);
		setTitle(title);
		inputTitle = (TextView) findViewById(R.id.input_title);
		inputValue = (Spinner) findViewById(R.id.input_combo_value);

		inputTitle.setText(currentMsg);

		// Only the open drop-down uses the custom row layout. The closed spinner keeps
		// simple_spinner_item.
		adapter.setDropDownViewResource(R.layout.spinner_layout);
		inputValue.setAdapter(adapter);
		 // An out-of-range current value falls back to the first item; for example, with 3 items
		 // and currentVal 5, position 0 is shown.
		 if(currentVal > adapter.getCount()-1)
		 {
			 inputValue.setSelection(0);
		 }
		 else
		 {
			 inputValue.setSelection(currentVal);
		 }

		Button b1 = (Button) findViewById(R.id.button1);
		Button b2 = (Button) findViewById(R.id.button2);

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
				// Reads the position, so the result depends on the order of the array passed in.
				selectedValue = inputValue.getSelectedItemPosition();
				isCancelPressed = false;
				dismiss();
			}
		});

	}
}
