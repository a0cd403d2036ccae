/*
 * Starts the QC selection and QC data screens straight from an Intent and checks what they show.
 * The selection screen shows both QC buttons and opens a User Feedback AlertDialog from its menu.
 * The data screen lists the stored rows of the qc_type given in its Intent, and when there are
 * none it shows a zero count and a no-data alert. Rows are written beforehand with
 * FGUtils.saveQCInfo, and tearDown calls SQLiteHelper.onDestroy after each test.
 */
package com.melretia.frigoglass.qc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melretia.frigoglass.utils.FGUtils;
import com.melretia.main.R;
import com.zendeto.androidlelibrary.sqlite.SQLiteHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** Q7 and Q9: the QC screens nothing opens, started from their Intent, and the feedback menu item. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class QCScreensTest {
    /**
     * Shared by both tests for saving rows and building Intents.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        SQLiteHelper.onDestroy();
    }

    @Test
    public void qcSelectionShowsBothQcButtonsAndItsMenuOpensUserFeedback() {
        FGQCSelection screen = Robolectric.buildActivity(FGQCSelection.class, new Intent(app, FGQCSelection.class)).setup().get();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btnOnlineQC).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btnOfflineQC).getVisibility());

        shadowOf(screen).clickMenuItem(R.id.action_user_feedback);
        // The feedback dialog is read as the latest AlertDialog, so it must be the last one shown
        // when the menu item is handled.
        AlertDialog feedback = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(feedback.isShowing());
        assertEquals("User Feedback", shadowOf(feedback).getTitle().toString());
    }

    @Test
    public void qcDataListsTheStoredRowsOfItsTypeElseSaysThereAreNone() {
        // saveQCInfo stores both rows as online QC: the online screen lists both and the offline
        // screen lists none.
        FGUtils.saveQCInfo(app, "RO2000004", "10000001", "", "", "not associated", 7);
        FGUtils.saveQCInfo(app, "INIOT10000002", "10000002", "INIOT10000002", "10000002", "ok", 0);

        FGQCData screen = Robolectric.buildActivity(FGQCData.class,
                new Intent(app, FGQCData.class).putExtra("qc_type", FGUtils.QC_ONLINE)).setup().get();
        // The count label is "Total Count : " followed by the number of rows of the requested
        // type, which is 2 here.
        assertEquals("Total Count : 2", ((TextView) screen.findViewById(R.id.txtTotalCount)).getText().toString());
        ListView list = screen.findViewById(R.id.qcDataList);
        assertEquals(2, list.getAdapter().getCount());
        // Position 1 is the second saved row, so rows are listed in the order they were saved. Its
        // error 0 shows as OK in the status view.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("10000002", ((TextView) row.findViewById(R.id.txtBTSN)).getText().toString());
        assertEquals("OK", ((TextView) row.findViewById(R.id.txtStatus)).getText().toString());

        FGQCData offline = Robolectric.buildActivity(FGQCData.class,
                new Intent(app, FGQCData.class).putExtra("qc_type", FGUtils.QC_OFFLINE)).setup().get();
        // With no offline rows the count is 0, and the no-data alert is the latest dialog,
        // carrying the qc_no_data_available string.
        assertEquals("Total Count : 0", ((TextView) offline.findViewById(R.id.txtTotalCount)).getText().toString());
        AlertDialog none = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(none.isShowing());
        assertEquals(offline.getString(R.string.qc_no_data_available), shadowOf(none).getMessage().toString());
    }
}
