/*
 * Shows the device's current MAC address in an editable field and hands back the edited text
 * through the public macAddress. Cancel leaves macAddress as "", which the caller can test after
 * the dialog is dismissed.
 */
package com.melreTia.main.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.melreTia.main.R;

public class ChangeDeviceMACDialog extends Dialog {

	private Button cancelButton = null, updateButton = null;
	private EditText macTxt = null;
	private Context context = null;
	/**
	 * Stays "" unless Update is pressed.
	 */
	public String macAddress = "";
	private String currentMacAddress="";

	public ChangeDeviceMACDialog(Context context,String currentmac) {
		super(context);
		this.context = context;
		currentMacAddress=currentmac;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_device_mac_dialog);
		setTitle(context.getString(R.string.change_password_lbl));
		macTxt = (EditText) findViewById(R.id.macTxt);
		macTxt.setText(currentMacAddress);
		cancelButton = (Button) findViewById(R.id.cancelButton);
		updateButton = (Button) findViewById(R.id.updateButton);

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		updateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Any text is taken unchecked. An emptied field yields "", the same value as
				// Cancel.
				macAddress = macTxt.getText().toString();
				dismiss();
			}
		});
	}
}
