/*
 * Stand-in for the Bugfender user-feedback service (not served): a plain dialog that takes a
 * subject and a message and logs them; nothing is sent anywhere.
 */
package com.bugfender.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.LinearLayout;

public class UserFeedback {

    public static void sendFeedback(final Activity activity) {
        final EditText subject = new EditText(activity);
        subject.setHint("Subject");
        final EditText message = new EditText(activity);
        message.setHint("Message");
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(subject);
        layout.addView(message);
        new AlertDialog.Builder(activity)
                .setTitle("User Feedback")
                .setView(layout)
                .setPositiveButton("Send", (dialog, which) -> MyBugfender.Log.i("UserFeedback",
                        subject.getText() + ": " + message.getText()))
                .setNegativeButton("Cancel", null)
                .show();
    }
}
