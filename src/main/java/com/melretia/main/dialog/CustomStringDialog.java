/*
 * Collects a line of text in a dialog prefilled with the constructor's value. The constructor
 * flags can attach Common's hex validators to the field when the view is built. On OK, the text
 * must pass, in order, an optional URL check and then optional minimum and maximum length checks.
 * Set the length limits before the user presses OK. The accepted text ends up in the public
 * selectedValue, which stays null on cancel or while validation fails.
 */
package com.melreTia.main.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.melreTia.main.Common;
import com.melreTia.main.R;

/*
 * Custom dialog to enter a text value with optional hex, url and length validation
 * */
public class CustomStringDialog extends Dialog{

	private static final String TAG = "CusotomStringDialog";
	private String title;
	private String currentVal;
	private String currentMsg;
	/**
	 * When nonzero, it is passed to Common.CustomHexValidator together with the input field.
	 */
	private int lengthForHexString;
	public String selectedValue = null;
	private TextView inputTitle = null;
	private EditText inputValue = null;
	private int maxLength = 0;
	private int minLength = 0;
	private boolean isValidateHex = false;
	private boolean isValidateUrl = false;
	private Context context;
	public CustomStringDialog(Context context,String title, String currentMsg, String currentValue, boolean isValidateHex, boolean isValidateUrl, int lengthForHexString) {
		super(context);
		this.context = context;
		this.title  = title;
		this.currentVal = currentValue;
		this.currentMsg = currentMsg;
		this.isValidateHex = isValidateHex;
		this.isValidateUrl = isValidateUrl;
		this.lengthForHexString = lengthForHexString;
	}
	public int getMaxLength() {
		return maxLength;
	}
	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}
	public int getMinLength() {
		return minLength;
	}
	public void setMinLength(int minLength) {
		this.minLength = minLength;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_string_dialog);
		setTitle(this.title);
		this.inputTitle = (TextView) findViewById(R.id.input_title);
		this.inputValue = (EditText) findViewById(R.id.input_value);
		inputTitle.setText(this.currentMsg);
		inputValue.setText(this.currentVal);
		// The two hex validators are independent, so both are attached when isValidateHex is true
		// and lengthForHexString is nonzero.
		if(this.isValidateHex){
			Common.HexValidator(this.inputValue);
		}
		if(this.lengthForHexString != 0){
			Common.CustomHexValidator(this.inputValue, this.lengthForHexString);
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
				String selectedInputValue = inputValue.getText().toString();
				// The URL check runs before the length checks, so a malformed URL is reported even
				// if its length is also out of range.
				if(isValidateUrl){
					// matches() requires the whole text to be a URL, so empty text or text with
					// extra surrounding words fails.
					if(!Patterns.WEB_URL.matcher(selectedInputValue).matches()){
						Toast.makeText(context, "Please provide valid url", Toast.LENGTH_SHORT).show();
						return;
					}
				}
				// A length limit of 0 means that limit is not checked
				int valueLen = selectedInputValue.length();
				// With minLength 4, the text "abc" (length 3) is rejected and the dialog stays
				// open.
				if(minLength != 0 && valueLen < minLength){
					Toast.makeText(context, "Allowed Min length for that filed is "+minLength, Toast.LENGTH_SHORT).show();
					return;
				}
				// On this failure the else branch is skipped, so the dialog stays open without
				// needing an explicit return.
				if(maxLength != 0 && valueLen > maxLength){
					Toast.makeText(context, "Allowed Max length for that filed is "+maxLength, Toast.LENGTH_SHORT).show();
				}else{
					selectedValue = selectedInputValue;
					dismiss();
				}
			}
		});
	}
}
