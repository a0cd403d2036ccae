/*
 * Builds the picker dialog in code each time showDialog runs: a DatePicker bounded by minDate and
 * maxDate, a TimePicker, then Cancel and Set buttons in a vertical layout. The starting values
 * come from the calendar field, which setDate replaces with a copy and which otherwise holds the
 * moment of construction. On Set the chosen date and time are combined, clamped first by the hour
 * and minute bounds and then by the millisecond range, and only then formatted for the listener.
 */
package com.melreTia.main.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.zendeto.androidlelibrary.config.DateUtils;

import java.util.Calendar;

/**
 * Date and time picker dialog limited to [minDate, maxDate] (ms). Set hands the listener the
 * picked moment as DateUtils.DATE_TIME_FORMAT text ("yyyy-MM-dd HH:mm:ss"), the form the
 * dashboard sends to the device. The four hour/minute bounds limit the time when both of a pair
 * are not 0.
 */
public class CustomDateTimePicker {

	public interface ICustomDateTimeListener {
		void onSet(Dialog dialog, String formattedTime);

		void onCancel();
	}

	private final Activity activity;
	private final long minDate, maxDate;
	private final int minHour, maxHour, minMinute, maxMinute;
	private final ICustomDateTimeListener listener;
	private boolean is24HourFormat = false;
	private Calendar calendar = Calendar.getInstance();
	private Dialog dialog;

	public CustomDateTimePicker(Activity activity, long minDate, long maxDate, int minHour, int maxHour,
								int minMinute, int maxMinute, ICustomDateTimeListener listener) {
		this.activity = activity;
		this.minDate = minDate;
		this.maxDate = maxDate;
		this.minHour = minHour;
		this.maxHour = maxHour;
		this.minMinute = minMinute;
		this.maxMinute = maxMinute;
		this.listener = listener;
	}

	public void set24HourFormat(boolean is24HourFormat) {
		this.is24HourFormat = is24HourFormat;
	}

	public void setDate(Calendar calendar) {
		// Cloning keeps later changes to the caller's Calendar from moving the starting values.
		this.calendar = (Calendar) calendar.clone();
	}

	public void showDialog() {
		dialog = new Dialog(activity);
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);

		final DatePicker datePicker = new DatePicker(activity);
		datePicker.setMinDate(minDate);
		datePicker.setMaxDate(maxDate);
		datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		layout.addView(datePicker);

		final TimePicker timePicker = new TimePicker(activity);
		// Only changes how the picker shows hours; getHour still reads back 0 to 23.
		timePicker.setIs24HourView(is24HourFormat);
		timePicker.setHour(calendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setMinute(calendar.get(Calendar.MINUTE));
		layout.addView(timePicker);

		LinearLayout buttons = new LinearLayout(activity);
		Button cancel = new Button(activity);
		cancel.setText("Cancel");
		Button set = new Button(activity);
		set.setText("Set");
		buttons.addView(cancel);
		buttons.addView(set);
		layout.addView(buttons);

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				listener.onCancel();
			}
		});
		set.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Calendar picked = Calendar.getInstance();
				// Seconds are set to 0 here and milliseconds below, so the result is a whole
				// minute.
				picked.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
						timePicker.getHour(), timePicker.getMinute(), 0);
				picked.set(Calendar.MILLISECOND, 0);
				if (minHour != 0 || maxHour != 0) {
					// A pair of bounds applies when either value is non-zero; with minHour 8 and
					// maxHour 18, a picked 20 becomes min(18, 20) = 18 and then max(8, 18) = 18.
					int hour = Math.max(minHour, Math.min(maxHour, picked.get(Calendar.HOUR_OF_DAY)));
					picked.set(Calendar.HOUR_OF_DAY, hour);
				}
				if (minMinute != 0 || maxMinute != 0) {
					int minute = Math.max(minMinute, Math.min(maxMinute, picked.get(Calendar.MINUTE)));
					picked.set(Calendar.MINUTE, minute);
				}
				// The date picker keeps the day inside the bounds; the time can still pass them.
				if (picked.getTimeInMillis() < minDate) {
					// This clamp runs after the hour and minute clamps and can undo them: picking
					// 07:00 on the minDate day, where minDate falls at 09:30, yields exactly
					// minDate, including its own seconds and milliseconds.
					picked.setTimeInMillis(minDate);
				} else if (picked.getTimeInMillis() > maxDate) {
					picked.setTimeInMillis(maxDate);
				}
				dialog.dismiss();
				listener.onSet(dialog, DateUtils.getDateFormat(DateUtils.DATE_TIME_FORMAT, picked.getTime()));
			}
		});
		dialog.setContentView(layout);
		dialog.show();
	}
}
