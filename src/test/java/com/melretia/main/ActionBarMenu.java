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
import java.util.List;

/** Chooses an options-menu entry as the user does: the action bar's overflow button, then the entry. */
public final class ActionBarMenu {

    private ActionBarMenu() {
    }

    /** Taps the entry; given more titles, each next one in the submenu the one before opened. */
    public static void tap(Activity screen, String... titles) {
        ListView entries = open(screen);
        for (String title : titles) {
            int i = titles(entries).indexOf(title);
            if (i < 0) {
                fail("no menu entry " + title + " in " + titles(entries));
            }
            entries.performItemClick(null, i, i);
            shadowOf(Looper.getMainLooper()).idle();
            entries = ShadowListPopupWindow.getLatestListPopupWindow().getListView();
        }
    }

    /** The titles of the entries the overflow shows. */
    public static List<String> titles(Activity screen) {
        List<String> titles = titles(open(screen));
        ShadowListPopupWindow.getLatestListPopupWindow().dismiss();
        return titles;
    }

    private static ListView open(Activity screen) {
        assertNotNull("no action bar", screen.getActionBar());
        ArrayList<View> overflow = new ArrayList<>();
        screen.getWindow().getDecorView().findViewsWithText(overflow, "More options", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        overflow.get(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowListPopupWindow.getLatestListPopupWindow().getListView();
    }

    private static List<String> titles(ListView entries) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < entries.getCount(); i++) {
            titles.add(String.valueOf(entries.getItemAtPosition(i)));
        }
        return titles;
    }
}
