/*
 * Collects image filter criteria (a date range, purity, stock and foreign product ranges and a
 * processed choice) and passes them as extras to SimpleImageActivity, along with the assetId
 * received in its own intent. onCreate wires the two date fields to DatePickerDialogs built by
 * setDateTimeField, prefills the range as 30 days ago through today in MM-dd-yyyy, and fills the
 * spinner. On apply, ClickListener reads every field, maps the spinner choice to a code, starts
 * the next screen and closes this one.
 */
package com.melreTia.main;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class Image_filter extends Activity {
	private EditText fromDateEtxt;
	private EditText toDateEtxt;
	private EditText purityFromEtxt;
	private EditText purityToEtxt;
	private EditText stockFromEtxt;
	private EditText stockToEtxt;
	private EditText foreignProductFromEtxt;
	private EditText foreignProductToEtxt;
	private Spinner processedSpn;
	/**
	 * Taken from the "assetId" extra (0 if missing) and forwarded unchanged.
	 */
	private int assetId;

	private DatePickerDialog fromDatePickerDialog;
	private DatePickerDialog toDatePickerDialog;

	private SimpleDateFormat dateFormatter;
	/**
	 * mYear, mMonth and mDay are captured from this calendar at construction, before onCreate, so
	 * they stay at today even after the calendar is changed for prefilling.
	 */
	private Calendar newCalendar = Calendar.getInstance();
	private int mYear = newCalendar.get(Calendar.YEAR);
	private int mMonth = newCalendar.get(Calendar.MONTH);
	private int mDay = newCalendar.get(Calendar.DAY_OF_MONTH);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		assetId = (int) getIntent().getIntExtra("assetId", 0);

		setContentView(R.layout.activity_image_filter);
		fromDateEtxt = (EditText) findViewById(R.id.date_from);
		toDateEtxt = (EditText) findViewById(R.id.date_to);

		// Locale.US keeps the digits and separators in this fixed form whatever the device locale
		// is.
		dateFormatter = new SimpleDateFormat("MM-dd-yyyy", Locale.US);

		fromDateEtxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				fromDatePickerDialog.show();
			}
		});

		toDateEtxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				toDatePickerDialog.show();
			}
		});

		// Creates both picker dialogs; the click listeners above use them, so clicks are only safe
		// once this has run.
		setDateTimeField();

		// Calendar is lenient by default, so a negative day rolls back into earlier months. For
		// example, on March 5 of a non-leap year, day -25 becomes February 3.
		newCalendar.set(mYear, mMonth, mDay - 30);
		fromDateEtxt.setText(dateFormatter.format(newCalendar.getTime()));

		// Resets the shared calendar to today for the end date.
		newCalendar.set(mYear, mMonth, mDay);
		toDateEtxt.setText(dateFormatter.format(newCalendar.getTime()));

		processedSpn = (Spinner) findViewById(R.id.processed);

		// Item order matters only for display; ClickListener maps each label by its text.
		String[] items = new String[] { "Yes", "No", "All" };

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, items);

		processedSpn.setAdapter(adapter);

		purityFromEtxt = (EditText) findViewById(R.id.purity_from);
		// Every numeric range field gets an InputFilterMinMax with bounds "1" and "100", and its
		// hint states the same range.
		purityFromEtxt
				.setFilters(new InputFilter[] { new InputFilterMinMax("1",
						"100") });

		purityFromEtxt.setHint("Between 1% to 100%");

		purityToEtxt = (EditText) findViewById(R.id.purity_to);
		purityToEtxt.setFilters(new InputFilter[] { new InputFilterMinMax("1",
				"100") });
		purityToEtxt.setHint("Between 1% to 100%");

		stockFromEtxt = (EditText) findViewById(R.id.stock_from);
		stockFromEtxt.setFilters(new InputFilter[] { new InputFilterMinMax("1",
				"100") });

		stockFromEtxt.setHint("Between 1 to 100");

		stockToEtxt = (EditText) findViewById(R.id.stock_to);
		stockToEtxt.setFilters(new InputFilter[] { new InputFilterMinMax("1",
				"100") });

		stockToEtxt.setHint("Between 1 to 100");

		foreignProductFromEtxt = (EditText) findViewById(R.id.foreign_product_from);
		foreignProductFromEtxt
				.setFilters(new InputFilter[] { new InputFilterMinMax("1",
						"100") });

		foreignProductFromEtxt.setHint("Between 1 to 100");

		foreignProductToEtxt = (EditText) findViewById(R.id.foreign_product_to);
		foreignProductToEtxt.setFilters(new InputFilter[] { new InputFilterMinMax(
				"1", "100") });

		foreignProductToEtxt.setHint("Between 1 to 100");

		Button applyFilter = (Button) findViewById(R.id.apply_filter);
		applyFilter.setOnClickListener(new ClickListener());

	}

	/**
	 * Both pickers always open on the date captured at construction, not on the date currently
	 * shown in their field; choosing a date formats it into that field.
	 */
	private void setDateTimeField() {

		fromDatePickerDialog = new DatePickerDialog(this,
				new DatePickerDialog.OnDateSetListener() {

					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						Calendar newDate = Calendar.getInstance();
						// Only the date part is set; the time of day from getInstance is ignored
						// because the formatter prints only the date.
						newDate.set(year, monthOfYear, dayOfMonth);
						fromDateEtxt.setText(dateFormatter.format(newDate
								.getTime()));
					}

				}, mYear, mMonth, mDay);

		toDatePickerDialog = new DatePickerDialog(this,
				new DatePickerDialog.OnDateSetListener() {

					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {

						Calendar newDate = Calendar.getInstance();
						newDate.set(year, monthOfYear, dayOfMonth);
						toDateEtxt.setText(dateFormatter.format(newDate
								.getTime()));
					}

				}, mYear, mMonth, mDay);
	}

	class ClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			Boolean isValidFilters = true;

			String dateFrom = fromDateEtxt.getText().toString();
			String dateTo = toDateEtxt.getText().toString();

			String purityFrom = purityFromEtxt.getText().toString();

			String purityTo = purityToEtxt.getText().toString();

			// Maps the spinner label to the code sent on: "Yes" becomes "1", "No" becomes "0", and
			// anything else, such as "All", becomes "2".
			String processed = processedSpn.getSelectedItem().toString();

			if (processed.equalsIgnoreCase("No")) {
				processed = "0";
			} else if (processed.equalsIgnoreCase("Yes")) {
				processed = "1";
			} else {
				processed = "2";
			}

			// Empty range fields are forwarded as empty strings.
			String stockFrom = stockFromEtxt.getText().toString();

			String stockTo = stockToEtxt.getText().toString();

			String foreignProductFrom = foreignProductFromEtxt.getText()
					.toString();

			String foreignProductTo = foreignProductToEtxt.getText().toString();

			if (isValidFilters) {
			    Intent intent = new Intent(Image_filter.this, SimpleImageActivity.class);
				intent.putExtra("assetId", assetId);
				intent.putExtra("dateFrom", dateFrom);
				intent.putExtra("dateTo", dateTo);
				intent.putExtra("purityFrom", purityFrom);
				intent.putExtra("purityTo", purityTo);
				intent.putExtra("processed", processed);
				intent.putExtra("stockFrom", stockFrom);
				intent.putExtra("stockTo", stockTo);
				intent.putExtra("foreignProductFrom", foreignProductFrom);
				intent.putExtra("foreignProductTo", foreignProductTo);
				// Passes a constant index 0 under this key to the started activity.
				intent.putExtra("com.nostra13.example.universalimageloader.FRAGMENT_INDEX", 0);
				startActivity(intent);
				// Finishing removes the filter screen from the back stack, so Back from the
				// results does not return here.
				finish();
			}
		}
	}
}
