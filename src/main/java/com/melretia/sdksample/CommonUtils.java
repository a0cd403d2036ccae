package com.melreTia.sdksample;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.zendeto.androidlelibrary.ble.SmartDevice;

/**
 * Shared state and the alert of the SDK sample screens. SampleList puts the picked device in
 * smartDevice before it opens SampleConnect.
 */
public class CommonUtils {

    public static SmartDevice smartDevice = null;

    /**
     * Shows message with an Ok button; title may be null. With finishActivity the activity
     * closes when Ok is tapped.
     */
    public static void showAlertDialog(final Activity activity, String message, String title, final boolean finishActivity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        if (title != null) {
            builder.setTitle(title);
        }
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (finishActivity) {
                    activity.finish();
                }
            }
        });
        builder.show();
    }

    /** The field's text as a decimal int, or null after an alert that it is not a valid number. */
    public static Integer parseNumber(Activity activity, EditText field) {
        try {
            return Integer.parseInt(field.getText().toString().trim());
        } catch (NumberFormatException e) {
            showAlertDialog(activity, "Please enter a valid number", null, false);
            return null;
        }
    }
}
