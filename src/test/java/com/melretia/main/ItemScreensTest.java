/*
 * Checks the screens reachable from an asset's detail screen (its menu lists, image list, filter,
 * grid and pager fragments, full-screen image with product distribution) and the vending stock
 * grid, all backed by a BackendServer. setUp starts the server, stores index, user name and an
 * issued token in SPreferences, and sets the static Common.harborCredentials, which tearDown
 * clears before stopping the server. open takes the Intent an activity last started, asserts its
 * target class and builds that screen, so a test must trigger exactly one launch before each call.
 * waitFor polls the main looper until asynchronous HTTP results reach the views.
 */
package com.melreTia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableLayout;

import androidx.viewpager.widget.ViewPager;

import com.melreTia.adapter.ItemHealthDataAdapter;
import com.melreTia.fragment.ImagePagerFragment;
import com.zendeto.androidlelibrary.config.HarborCredentials;
import com.zendeto.androidlelibrary.config.SPreferences;
import com.zendeto.androidlelibrary.model.AssetInfoModel;
import com.zendeto.androidlelibrary.model.ItemHealthDataModel;
import com.zendeto.androidlelibrary.model.SummaryItemMatrixModel;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import server.BackendServer;

/**
 * E2: the screens an asset's detail opens (its menu, its image) and the vending asset's stock
 * grid, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ItemScreensTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private BackendServer server;

    @Before
    public void setUp() {
        server = BackendServer.startForApp();
        SPreferences.setPrefix_Index(context, 1);
        SPreferences.setUserName(context, "qc.user");
        SPreferences.setBdToken(context, server.getState().issueToken(server.getState().user("qc.user")));
        Common.harborCredentials = new HarborCredentials("qc.user", "Qc#2024", 1);
    }

    @After
    public void tearDown() {
        Common.harborCredentials = null;
        server.stop();
    }

    /**
     * Asset 901 with its serial number is the item whose menu, images and latest picture the tests
     * below open.
     */
    private Activity itemDetail() {
        return Robolectric.buildActivity(ItemDetailActivity.class,
                new Intent(context, ItemDetailActivity.class).putExtra("assetId", 901).putExtra("serialNumber", "INIOT1000001")).setup().get();
    }

    private static <T extends Activity> T open(Activity from, Class<T> screen) {
        // getNextStartedActivity removes the Intent from the shadow's queue, so each click is
        // paired with exactly one open call.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void detailMenuOpensCoolerInfoHealthMovementAndDoorLists() {
        Activity detail = itemDetail();
        // Each row holds the menu item, the screen it must launch, that screen's list view id and
        // the number of rows expected from the server.
        Object[][] screens = {
                {R.id.action_viewdata, CoolerInfoActivity.class, R.id.coolerInfolistview, 1},
                {R.id.action_viewHealthData, ItemHealthData.class, R.id.itemhealthdatalist, 2},
                {R.id.action_viewMovementData, ItemMovementData.class, R.id.itemmovementdatalist, 1},
                {R.id.action_viewDoorData, ItemDoorData.class, R.id.itemdoordatalist, 1}};
        for (Object[] s : screens) {
            shadowOf(detail).clickMenuItem((Integer) s[0]);
            Activity screen = open(detail, ((Class<?>) s[1]).asSubclass(Activity.class));
            int listId = (Integer) s[2];
            // The list view may not exist until the screen's content is set, and its adapter comes
            // only after the HTTP result, so both are awaited.
            waitFor(() -> screen.findViewById(listId) != null && ((ListView) screen.findViewById(listId)).getAdapter() != null);
            assertEquals(s[1].toString(), s[3], ((ListView) screen.findViewById(listId)).getAdapter().getCount());
        }
    }

    @Test
    public void picturesListTheAssetsImagesAndTheFilterReopensThemFiltered() {
        Activity detail = itemDetail();
        shadowOf(detail).clickMenuItem(R.id.action_viewpictures);
        SimpleImageActivity images = open(detail, SimpleImageActivity.class);
        waitFor(() -> images.findViewById(android.R.id.list) != null);
        ListView list = images.findViewById(android.R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        ImageView first = list.getAdapter().getView(0, null, list).findViewById(R.id.image);
        // The image is loaded in the background, so the drawable stays null until the load is
        // delivered.
        waitFor(() -> first.getDrawable() != null);

        shadowOf(images).clickMenuItem(R.id.action_filter);
        // Choosing the filter closes the image list; applying the filter later opens a new,
        // filtered list.
        assertTrue(images.isFinishing());
        Image_filter filter = open(images, Image_filter.class);
        ((EditText) filter.findViewById(R.id.purity_from)).setText("20");
        // the bounds are 1 to 100: an edit past them is dropped
        ((EditText) filter.findViewById(R.id.stock_from)).setText("150");
        ((Spinner) filter.findViewById(R.id.processed)).setSelection(1);
        filter.findViewById(R.id.apply_filter).performClick();
        Intent filtered = shadowOf(filter).getNextStartedActivity();
        assertEquals(SimpleImageActivity.class.getName(), filtered.getComponent().getClassName());
        assertEquals(901, filtered.getIntExtra("assetId", 0));
        assertEquals("20", filtered.getStringExtra("purityFrom"));
        // Spinner position 1 is expected to send processed as 0.
        assertEquals("0", filtered.getStringExtra("processed"));
        // The rejected value 150 leaves the field empty, so stockFrom arrives as an empty string.
        assertEquals("", filtered.getStringExtra("stockFrom"));
        // dateTo defaults to today's date in MM-dd-yyyy with the US locale.
        assertEquals(new SimpleDateFormat("MM-dd-yyyy", Locale.US).format(new Date()), filtered.getStringExtra("dateTo"));
        assertTrue(filter.isFinishing());
    }

    @Test
    public void gridAndPagerFragmentsFromTheirIndex() {
        Activity grid = Robolectric.buildActivity(SimpleImageActivity.class, new Intent(context, SimpleImageActivity.class)
                .putExtra("assetId", 901).putExtra("com.nostra13.example.universalimageloader.FRAGMENT_INDEX", 1)).setup().get();
        waitFor(() -> grid.findViewById(R.id.grid) != null);
        assertEquals(2, ((GridView) grid.findViewById(R.id.grid)).getAdapter().getCount());

        Activity pager = Robolectric.buildActivity(SimpleImageActivity.class, new Intent(context, SimpleImageActivity.class)
                .putExtra("assetId", 901).putExtra("com.nostra13.example.universalimageloader.FRAGMENT_INDEX", 2)
                .putExtra(ImagePagerFragment.IMAGE_POSITION, 1)).setup().get();
        waitFor(() -> pager.findViewById(R.id.pager) != null);
        assertEquals(1, ((ViewPager) pager.findViewById(R.id.pager)).getCurrentItem());
        assertEquals(pager.getString(R.string.ac_name_image_pager), pager.getTitle().toString());
    }

    @Test
    public void latestImageOpensFullScreenWithItsProductDistribution() {
        Activity detail = itemDetail();
        ImageView latest = detail.findViewById(R.id.summarydetail_nonprocessedimage);
        // The tag is set once the latest image is available, and the click handler needs it to
        // open the full-screen view.
        waitFor(() -> latest.getTag() != null);
        latest.performClick();
        FullScreenImageActivity full = open(detail, FullScreenImageActivity.class);
        ImageView image = full.findViewById(R.id.img);
        waitFor(() -> image.getDrawable() != null);

        shadowOf(full).clickMenuItem(R.id.action_show_distribution);
        // The dialog is created only after the distribution data arrives, so both the dialog and
        // its product table are awaited.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.distribution_product_table) != null);
        Dialog distribution = ShadowDialog.getLatestDialog();
        assertTrue(distribution.isShowing());
        // one table row per shelf of the image's cooler (3 shelves)
        assertEquals(3, ((TableLayout) ((android.view.ViewGroup) distribution.findViewById(R.id.distribution_product_table)).getChildAt(0)).getChildCount());
        // The blank-image container must contain at least one view once the dialog is filled.
        assertTrue(((android.view.ViewGroup) distribution.findViewById(R.id.distribution_blankimage)).getChildCount() > 0);
    }

    @Test
    public void vendingAssetOpensTheStockGridAndSavesARefill() throws Exception {
        Intent summaryIntent = new Intent(context, CoolerSummary.class).putExtra("locationId", 32).putExtra("name", "Harbour Cafe");
        Activity summary = Robolectric.buildActivity(CoolerSummary.class, summaryIntent).setup().get();
        waitFor(() -> summary.findViewById(R.id.summarylist) != null && ((ListView) summary.findViewById(R.id.summarylist)).getCount() == 2);
        ListView coolers = summary.findViewById(R.id.summarylist);
        // The server's ordering is not assumed: the vending asset (903) may be row 0 or row 1.
        int vending = ((AssetInfoModel) coolers.getAdapter().getItem(0)).AssetId == 903 ? 0 : 1;
        coolers.performItemClick(null, vending, 0);
        ItemMetrixActivity matrix = open(summary, ItemMetrixActivity.class);
        GridView grid = matrix.findViewById(R.id.summary_matrix_grid);
        // The stock grid for that asset is expected to hold a single slot.
        waitFor(() -> grid.getChildCount() == 1);
        ((EditText) grid.getChildAt(0).findViewById(R.id.summary_item_matrix_refill)).setText("6");
        // Typing into the row's refill field must write through to the model behind the adapter,
        // so saving reads 6.
        assertEquals(6, ((SummaryItemMatrixModel) grid.getAdapter().getItem(0)).Refill);
        shadowOf(matrix).clickMenuItem(R.id.action_save_matrix_data);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("1 stock position(s) saved", ShadowToast.getTextOfLatestToast());

        // more rows than fit: the server's slot (Id 3) is the last, off-screen row, and is still saved
        JSONArray rows = new JSONArray();
        // Sixty rows, with only the last (index 59) carrying Id 3, the server's slot; the other
        // Ids are 100 to 158.
        for (int i = 0; i < 60; i++) {
            rows.put(new JSONObject().put("Id", i == 59 ? 3 : 100 + i).put("Position", "P" + i).put("Product", "Cola").put("Capacity", 8).put("Refill", 5));
        }
        matrix.loadMatrixData(new JSONObject().put("success", true).put("records", rows));
        shadowOf(Looper.getMainLooper()).idle();
        // GridView inflates only the rows that fit, so fewer than 60 child views exist and row 59
        // has no view.
        assertTrue(grid.getChildCount() < 60);
        shadowOf(matrix).clickMenuItem(R.id.action_save_matrix_data);
        // The count reaching 2 marks the second save's toast, since the text alone matches the
        // first one.
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("1 stock position(s) saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void healthRowShowsEachHumidityBandsIcon() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Readings of 20, 40, 60 and 90 are expected to select the low, average, above-average and
        // high humidity icons in that order.
        float[] humidity = {20, 40, 60, 90};
        int[] icon = {R.drawable.lowhumidity, R.drawable.avragehumidity, R.drawable.aboveavragehumidity, R.drawable.highhumidity};
        for (int i = 0; i < humidity.length; i++) {
            ItemHealthDataModel reading = new ItemHealthDataModel();
            reading.Timestamp = new Date();
            reading.Humidity = humidity[i];
            // A new adapter with a single reading renders one row per band, and
            // getCreatedFromResId shows which drawable resource the icon came from.
            ImageView image = new ItemHealthDataAdapter(activity, Collections.singletonList(reading)).getView(0, null, null).findViewById(R.id.health_humidity_img);
            assertEquals("humidity " + humidity[i], icon[i], shadowOf(image.getDrawable()).getCreatedFromResId());
        }
    }

    /** Lets the HTTP tasks run on their pool threads and delivers their results on the main looper. */
    private static void waitFor(BooleanSupplier condition) {
        // Waits at most 10 seconds, failing the test with timed out once the deadline passes.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            // Idling after each sleep runs any results posted to the main looper, so the next
            // check sees them.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
