/*
 * Shows a one-button modal alert on an activity's UI thread. The button text and a flag decide
 * what a press does: it restarts scanning on one of two scanner activities, closes the activity,
 * or only dismisses the dialog. Callers may be on any thread, and failures are logged rather than
 * thrown.
 */
package com.melreTia.frigoglass.barcode;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.bugfender.sdk.MyBugfender;
import com.melreTia.main.R;

public class BarcodeUtils {

    /**
     * @param message     - Dialog message
     * @param buttonText  - Ok or Retry
     * @param finishscreen - Activity to close or same screen
     */
    public static synchronized void showAlertDialog(final Activity activity, final String message, final String buttonText, final boolean finishscreen) {
        try {
            // A missing or finishing activity cannot host a window, so no dialog is queued for it.
            if (activity == null || activity.isFinishing()) {
                return;
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Checked again because the activity may start finishing between posting and
                    // running this Runnable.
                    if(!activity.isFinishing()) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setMessage(message);
                        builder.setCancelable(true);
                        // A null button text falls back to the localized OK label; the click
                        // handler below still sees the caller's value.
                        builder.setPositiveButton(buttonText == null ? activity.getString(R.string.ok) : buttonText, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                try {
                                    if (dialog != null) {
                                        dialog.dismiss();
                                    }
                                    assert buttonText != null;
                                    if (!TextUtils.isEmpty(buttonText)) {
                                        // The match is on the literal word with case ignored. A
                                        // caller passing a localized retry label gets a retry only
                                        // when that label reads retry; any other label falls
                                        // through to the finish check.
                                        if (buttonText.equalsIgnoreCase("retry")) {
                                            if (activity instanceof FrigoglassCoolerSNActivity) {
                                                ((FrigoglassCoolerSNActivity) activity).retry();
                                            } else if (activity instanceof FrigoglassBTSNActivity)
                                                ((FrigoglassBTSNActivity) activity).retry();
                                        } else if (finishscreen && !activity.isFinishing()) {
                                            activity.finish();
                                        }
                                    } else if (finishscreen && !activity.isFinishing()) {
                                        activity.finish();
                                    }
                                } catch (Exception e) {
                                    MyBugfender.Log.e("Dialog", e.getMessage());
                                }
                            }
                        });
                        AlertDialog alert = builder.create();
                        // These two calls override the builder's setCancelable(true), so back
                        // presses and outside taps cannot dismiss the dialog and the user leaves
                        // it through the button.
                        alert.setCanceledOnTouchOutside(false);
                        alert.setCancelable(false);
                        alert.show();
                    }
                }
            });
        } catch (Exception e1) {
            // Errors in building or posting the dialog are logged and swallowed, so the caller
            // continues without a dialog.
            MyBugfender.Log.e("Dialog",e1.getMessage());
        }
    }
}
