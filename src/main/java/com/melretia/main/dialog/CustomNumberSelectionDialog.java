/*
 * Collects an integer from the user in a dialog whose text field is prefilled with the value given
 * to the constructor. Call setMinValue and setMaxValue before the dialog is shown, because
 * onCreate reads them once to decide whether the range help labels appear and what they say. The
 * OK handler also reads them on each click. The caller reads the public selectedValue after
 * dismissal: it holds the accepted text, or stays null if the user cancelled.
 */
package com.melreTia.main.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.melreTia.main.R;

/*
 * Custom dialog to enter an integer value, optionally limited to a min/max range
 * */
public class CustomNumberSelectionDialog extends Dialog{

	private static final String TAG = "CusotomNumberSelectionDialog";
	private String title;
	private String currentVal;
	private String currentMsg;
	/**
	 * Set only when OK accepts the input. It keeps the raw text rather than the parsed number, so
	 * "007" is stored as "007" even though it was checked as 7.
	 */
	public   String selectedValue = null;
	private TextView inputTitle = null;
	private EditText inputValue = null;
	/**
	 * A value of 0 switches range checking off, so a range whose upper bound is exactly 0 cannot
	 * be enforced.
	 */
	private int maxValue = 0;
	private int minValue = 0;
	private TextView helpMinTxt = null;
	private TextView helpMaxTxt = null;
	private Context context;
	public CustomNumberSelectionDialog(Context context,String title, String currentMsg, String currentValue) {
		super(context);
		this.context = context;
		this.title  = title;
		this.currentVal = currentValue;
		this.currentMsg = currentMsg;
	}
	public int getMinValue() {
		return minValue;
	}
	public void setMinValue(int minValue) {
		this.minValue = minValue;
	}
	public int getMaxValue() {
		return maxValue;
	}
	public void setMaxValue(int maxValue) {
		this.maxValue = maxValue;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_number_dialog);
		setTitle(this.title);
		
		this.inputTitle = (TextView) findViewById(R.id.input_title);
		this.inputValue = (EditText) findViewById(R.id.input_value);
		this.helpMinTxt = (TextView) findViewById(R.id.help_min_txt);
		this.helpMaxTxt = (TextView) findViewById(R.id.help_max_txt);


		inputTitle.setText(this.currentMsg);
		inputValue.setText(this.currentVal);
		// Puts the cursor after the prefilled text so the user can edit at the end straight away.
		this.inputValue.setSelection(this.inputValue.getText().length());
		
		// A max value of 0 means the input is not range-limited
		if(this.maxValue == 0) {
			this.helpMinTxt.setVisibility(View.GONE);
			this.helpMaxTxt.setVisibility(View.GONE);
		} else {
			this.helpMinTxt.setVisibility(View.VISIBLE);
			this.helpMaxTxt.setVisibility(View.VISIBLE);
			Resources res = context.getResources();
			// Each resource string is formatted with its limit, and the OK handler reuses these
			// texts in its error toast.
			helpMinTxt.setText(String.format(res.getString(R.string.read_index_min_change_lbl), minValue));
			helpMaxTxt.setText(String.format(res.getString(R.string.read_index_max_change_lbl), maxValue));
		}
		Button cancalDialogBtn = (Button) findViewById(R.id.button1);
		Button okDialogBtn = (Button) findViewById(R.id.button2);

		cancalDialogBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		okDialogBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int selectedInputValue;
				try{
					// Empty text, a non-numeric entry or a number outside the int range makes
					// parseInt throw. The dialog then stays open with a toast.
					selectedInputValue = Integer.parseInt(inputValue.getText().toString());

				}catch(NumberFormatException e){
					Toast.makeText(context, "You've entered non-integer number", Toast.LENGTH_SHORT).show();
					return;
				}

				// With no upper limit, any parsable integer is accepted and minValue is ignored.
				if(maxValue == 0){
					selectedValue = inputValue.getText().toString();
					dismiss();
				}else if(minValue <= selectedInputValue && maxValue >= selectedInputValue){
					selectedValue = inputValue.getText().toString();
					dismiss();
				} else{
					// The dialog stays open and repeats the two help labels shown under the field.
					Toast.makeText(context, helpMinTxt.getText().toString()+" "+helpMaxTxt.getText().toString(), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
