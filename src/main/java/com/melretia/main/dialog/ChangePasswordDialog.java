/*
 * Asks for a new password twice in masked fields and stores it in the public newPasword only when
 * both entries match. The Cancel button and the device_scan_dialog_cancel text view both dismiss
 * without storing, so newPasword stays "" in those cases.
 */
package com.melreTia.main.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.melreTia.main.Common;
import com.melreTia.main.R;

public class ChangePasswordDialog extends Dialog {

	
	private Button cancelButton=null, updateButton=null;
	private EditText passwordTxt=null, confirmPasswordTxt=null;
	private Context context=null;
	public  String newPasword="";
	public ChangePasswordDialog(Context context ) {        
        super(context);
        this.context = context;        
    }

	    @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	       // requestWindowFeature must run before setContentView, or the framework throws. The
	       // title is drawn by the layout's title_txt instead.
	       requestWindowFeature(Window.FEATURE_NO_TITLE);
		 setContentView(R.layout.change_password_dialog);
		 TextView titleTxt=(TextView) findViewById(R.id.title_txt);
		 titleTxt.setText(context.getString(R.string.change_password_lbl));
		 cancelButton=(Button) findViewById(R.id.cancelButton);
		 updateButton=(Button) findViewById(R.id.updateButton);
		 passwordTxt=(EditText) findViewById(R.id.passwordTxt);
		 confirmPasswordTxt=(EditText) findViewById(R.id.confirmPasswordTxt);

		 passwordTxt.setFilters(Common.getFilter(19));
		 passwordTxt.setFilters(Common.getFilter(19));
		 
		 // The password input type and the transformation method together mask each typed
		 // character.
		 passwordTxt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		 passwordTxt.setTransformationMethod(PasswordTransformationMethod.getInstance());				 
		 
		 confirmPasswordTxt.setFilters(Common.getFilter(19));
		 		 
		 confirmPasswordTxt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		 confirmPasswordTxt.setTransformationMethod(PasswordTransformationMethod.getInstance());				 
				 
		 
		
		 cancelButton.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		 
		 // A second close control in the layout, with the same effect as Cancel.
		 TextView device_scan_dialog_cancel=(TextView) findViewById(R.id.device_scan_dialog_cancel);
		 device_scan_dialog_cancel.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		 
		 updateButton.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					// The comparison is exact and case-sensitive. On a mismatch the dialog stays
					// open and nothing is stored.
					if(! passwordTxt.getText().toString().equals(confirmPasswordTxt.getText().toString()))
					{
						Toast.makeText(context, "Password didn't match", Toast.LENGTH_LONG).show();
						return;
					}
					// Two empty entries match, so newPasword can become "" here, the same as after
					// Cancel.
					newPasword=passwordTxt.getText().toString();
				dismiss();
				}
			});
		  
	    }    	  
	}
