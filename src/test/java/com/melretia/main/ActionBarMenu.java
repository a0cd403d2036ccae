package com.melreTia.main;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import org.robolectric.shadows.ShadowListPopupWindow;

import java.util.ArrayList;

/** Chooses an options-menu entry as the user does: the action bar's overflow button, then the entry. */
public final class ActionBarMenu {

    private ActionBarMenu() {
    }

    public static void tap(Activity screen, String title) {
        assertNotNull("no action bar", screen.getActionBar());
        ArrayList<View> overflow = new ArrayList<>();
        screen.getWindow().getDecorView().findViewsWithText(overflow, "More options", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        overflow.get(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView entries = ShadowListPopupWindow.getLatestListPopupWindow().getListView();
        for (int i = 0; i < entries.getCount(); i++) {
            if (title.equals(String.valueOf(entries.getItemAtPosition(i)))) {
                entries.performItemClick(null, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail("no menu entry " + title);
    }
}
