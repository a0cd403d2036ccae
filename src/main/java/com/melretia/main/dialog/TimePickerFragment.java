/*
 * Shows a 12-hour TimePickerDialog that starts at the configured minimum time and holds the user
 * inside an hour/minute window. Each change is checked against the limits. A rejected time makes
 * the picker jump back to the last accepted time kept in the hours and minutes fields. When the
 * user confirms, onTimeSet builds a full date-time string from today's date plus the chosen time,
 * and a short clock label, and hands both to the listener.
 */
package com.melreTia.main.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.TimePicker;

import java.util.Calendar;

/*
 * Custom Time Picker Dialog
 * */
@SuppressLint("ValidFragment")
public class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener{

	/**
	 * The last accepted time: it is the picker's starting value and the point it jumps back to
	 * after a rejected change.
	 */
	private int hours,minutes;
	private ICustomDateTimeListener iCustomDateTimeListener = null;
	public int timeInMinute = 0;
	public int minHours = 0;
	/**
	 * A value of 0 disables the upper hour check in onTimeChanged.
	 */
	public int maxHours = 0;
	public int minMinute = 0;
	public int maxMinute = 0;

	public TimePickerFragment() { }

	public TimePickerFragment(Context context, int minHour, int maxHour, int minMinutes, int maxMinutes, ICustomDateTimeListener ICustomDateTimeListener) {
		minHours  = minHour;
		maxHours  = maxHour;
		minMinute = minMinutes;
		maxMinute = maxMinutes;
		hours = minHours;
		minutes = minMinutes;
		iCustomDateTimeListener = ICustomDateTimeListener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The system recreates the picker (e.g. on rotation) through the no-argument constructor,
		// which leaves no listener to take the time, so the recreated picker closes.
		if (iCustomDateTimeListener == null) {
			dismiss();
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		TimePickerDialog timePickerDialog ; 
		Calendar.getInstance();
		// The false argument selects 12-hour display with AM/PM.
		timePickerDialog = new TimePickerDialog(getActivity(), this,hours, minutes,false) { 
			@Override 
			public void onTimeChanged(TimePicker view, int hours, int minutes) {
				boolean isValid = false;
				try{
					// Example with a 9:30 minimum and a 17:15 maximum: 9:20 fails the minMinute
					// test, 17:20 fails the maxMinute test, 18:00 is above maxHours, and 12:00
					// passes.
					if(hours < minHours){
						isValid = false;
					} else if(hours == minHours){
						if(minutes < minMinute){
							isValid = false;
						}else{
							isValid = true;
						}
					}else if(hours == maxHours){
						if(minutes > maxMinute){
							isValid = false;
						}else{
							isValid = true;
						}
					}else if(hours > maxHours && maxHours != 0){
						isValid = false;
					}else{
						isValid = true;
					}
					// Revert to the last valid time when a limit is set and the new time is out of range
					if (!isValid && (minMinute != 0 || maxMinute != 0 || minHours != 0 || maxHours != 0)) { 
						updateTime(TimePickerFragment.this.hours,TimePickerFragment.this.minutes); 
					} else { 
						TimePickerFragment.this.hours = hours;
						TimePickerFragment.this.minutes = minutes;
					} 
				}catch(Exception e){
				}
			} 

		}; 

		return timePickerDialog; 

	}
	@Override
	public void setArguments(Bundle args) {
		super.setArguments(args);
		hours = args.getInt("hours");
		minutes = args.getInt("minute");
		minHours = hours;
		minMinute = -1;
	}
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog); 
	}

	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		// Receives the chosen hour of day (0–23), not a count of minutes.
		timeInMinute = hourOfDay;
		String date = "";
		String hours = "";
		String minutes = "";
		String ampm = "";
		String second = "00";
		String month = "";
		String year = "";
		String day = "";
		Calendar calendar = Calendar.getInstance();
		
		// Calendar months are zero-based, so March gives 2 + 1 = 3, padded to "03".
		if(String.valueOf(calendar.get(Calendar.MONTH)+1).length() == 1)
			month = "0"+String.valueOf(calendar.get(Calendar.MONTH)+1);
		else
			month = String.valueOf(calendar.get(Calendar.MONTH)+1);
		
		year = String.valueOf(calendar.get(Calendar.YEAR));
		
		if(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)).length() == 1)
			day = "0"+String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
		else
			day = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
		
		// Hour 12 counts as PM and stays "12". Hours above 12 drop by 12, so 15 becomes "03".
		ampm = hourOfDay>=12?"PM":"AM";
		if(hourOfDay > 12){
			if(String.valueOf(hourOfDay - 12).length() == 1)
				hours = "0"+String.valueOf(hourOfDay - 12);
			else
				hours = String.valueOf(hourOfDay - 12);
		}else{
			if(String.valueOf(hourOfDay).length() == 1)
				hours = "0"+String.valueOf(hourOfDay);
			else
				hours = String.valueOf(hourOfDay);
		}

		if(String.valueOf(minute).length() == 1)
			minutes = "0"+String.valueOf(minute);
		else
			minutes = String.valueOf(minute);

		// Produces the form MM/dd/yyyy hh:mm:00 AM/PM, using today's date. Midnight appears here
		// as hour "00".
		date = month + "/" + day + "/" +year + " " + hours + ":" + minutes+ ":"+second  + " " + ampm;
		// Only the short label turns midnight into "12", giving "12:05 AM" for 0:05.
		hours = hourOfDay == 0 ? "12" : hours;
		minutes = hours + ":" + minutes+ " "+ ampm;
		// This listener is set only by the argument constructor. onCreate dismisses any instance
		// that lacks one.
		iCustomDateTimeListener.onSet(view,date,minutes);
	}
	/**
	 * onSet receives the picker, the full date-time string and the short "hh:mm AM/PM" label, in
	 * that order.
	 */
	public interface ICustomDateTimeListener{
		public void onSet(TimePicker view, String date, String hours);
		public void onCancel();
	}


}
