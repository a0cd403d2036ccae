/*
 * Edits a beacon's UUID, major, minor and RSSI, with the fields prefilled from the constructor
 * values. The caller reads the public fields after dismissal. isValuesSet is true only when the
 * second button passed every check, and then uuidVal, majorVersion, minorVersion and rssiValue
 * hold the new values. The first button sets isValuesSet false and stores nothing.
 */
package com.melreTia.main.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.melreTia.main.Common;
import com.melreTia.main.R;

public class BeaconDetailsSelectionDialog extends Dialog{
	
	private static final String TAG="CustomTextSelectionDialog";
	private Context context;	
    private String title;
    private EditText uuidTxt=null;
    private EditText majorTxt=null;
    private EditText minorTxt=null;
    private EditText rssiTxt=null;
    
    public boolean isValuesSet=false;
    public String uuidVal,selectedValue;
    public int majorVersion,minorVersion,rssiValue;
   

	public BeaconDetailsSelectionDialog(Context context, String title,String uuidVal,int major,int minor,int rssiVal ) {        
        super(context);
        this.context = context;
        this.title = title;
		this.uuidVal=uuidVal;
		this.minorVersion=minor;
        this.majorVersion=major;
        this.rssiValue=rssiVal;
    }
	

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);		
		setContentView(R.layout.beacon_details_dialog);        
        setTitle(title);        
		
        uuidTxt=(EditText) findViewById(R.id.uuidTxt);
		majorTxt=(EditText) findViewById(R.id.majorTxt);
		minorTxt=(EditText) findViewById(R.id.minorTxt);
		rssiTxt=(EditText) findViewById(R.id.rssiTxt);
		
		uuidTxt.setFilters(Common.getFilter(16));
		majorTxt.setFilters(Common.getFilter(5));
		minorTxt.setFilters(Common.getFilter(5));
		rssiTxt.setFilters(Common.getFilter(4));
		
		uuidTxt.setText(uuidVal);
		// Numbers become text by string concatenation, so 0 shows as "0".
		majorTxt.setText(""+majorVersion);
		minorTxt.setText(""+minorVersion);
		rssiTxt.setText(""+rssiValue);
		
		
		Button b1=(Button) findViewById(R.id.button1);
		Button b2=(Button) findViewById(R.id.button2);
		
		b1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Cancel stores nothing, so the public fields keep the values passed in.
				isValuesSet=false;
				dismiss();
			}
		});
		
		b2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The fields are parsed in order: major, minor, then RSSI. The first failure shows
				// a toast and returns with the dialog still open. An empty field also throws
				// NumberFormatException, so it is reported as non-integer.
				int selectedMajorValue,selectedMinorValue,selectedTxValue;
				
				try {					
					selectedMajorValue= Integer.parseInt(majorTxt.getText().toString());					
				} catch (NumberFormatException  er) {
					 Toast.makeText(context, "Major: You've entered non-integer number", Toast.LENGTH_SHORT).show();
					 return;
				}
				try {					
					selectedMinorValue= Integer.parseInt(minorTxt.getText().toString());					
				} catch (NumberFormatException  er) {
					 Toast.makeText(context, "Minor: You've entered non-integer number", Toast.LENGTH_SHORT).show();
					 return;
				}
				
				try {					
					selectedTxValue= Integer.parseInt(rssiTxt.getText().toString());					
				} catch (NumberFormatException  er) {
					 Toast.makeText(context, "RSSI: You've entered non-integer number", Toast.LENGTH_SHORT).show();
					 return;
				}
									
				boolean isValid=true;				
				
				// Major must lie in 1..65535; for example, 0 or 70000 is rejected and nothing is
				// saved.
				if(1 <= selectedMajorValue && 65535 >=selectedMajorValue)
				{					
				}
				else
				{
					isValid=false;
					Toast.makeText(context, "Major : min value is 1  max value is 65535", Toast.LENGTH_SHORT).show();
				 	return;
				}			
				
				// Minor follows the same 1..65535 rule as major.
				if(1 <= selectedMinorValue && 65535 >=selectedMinorValue)
				{					
				}
				else
				{
					isValid=false;
					Toast.makeText(context, "Minor : min value is 1  max value is 65535", Toast.LENGTH_SHORT).show();
				 	return;
				}			
				
				// RSSI must fit a signed byte, -128..127; for example, -59 passes and -200 is
				// rejected.
				if(-128 <= selectedTxValue && 127 >= selectedTxValue)
				{					
				}
				else
				{
					isValid=false;
					Toast.makeText(context, "RSSI : min value is -128  max value is 127", Toast.LENGTH_SHORT).show();
				 	return;
				}
				
				if(isValid)
				{	
					isValuesSet=true;
					// The UUID is stored as typed. Only the three numbers are range-checked.
					uuidVal=uuidTxt.getText().toString();
					majorVersion=selectedMajorValue;
					minorVersion=selectedMinorValue;
					rssiValue=selectedTxValue;
					dismiss();
				}
			}
		});	
       
		
    }    	  
}
