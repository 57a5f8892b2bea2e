/*
 * Drives the Filter screen of MainActivity under Robolectric. Each test logs in and opens the
 * screen through openFilter, then taps filter rows, picks list values, searches or presses Update,
 * and checks the result count, the result panel and the values kept in preferences. The static
 * helpers are shared by all tests here: waitForTotal and text read the count label, and choose
 * taps a value in a filter list once that list's adapter exists. update clears MainActivity's
 * static result before clicking, so its wait can only end on a new answer. search and settle run
 * the main looper and draw frames until the sliding result panel has come up.
 */
package com.calmeno.kml;

import static com.calmeno.kml.ProductTest.*;
import static com.calmeno.kml.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.business.kmlapp.LoginActivity;
import com.business.kmlapp.MainActivity;
import com.fragment.FabricProductDetailsFragment;
import com.fragment.FilterFragment;
import com.fragment.HomeFragment;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 10 (global search) and 11 (filters), the parameters they send, and session expiry. */
@RunWith(RobolectricTestRunner.class)
public class FilterTest {

    @Before
    public void setUp() {
        // Runs before every test, so each one starts from the same app state whatever an earlier
        // test chose or stored.
        resetApp();
    }

    /** Home's library button: the Filter screen with its first count shown. */
    static MainActivity openFilter(String email, String password) {
        // Logs in through openHome and takes the MainActivity it yields; the library button must
        // be in its layout for the click below.
        MainActivity main = openHome(email, password).get();
        click(main, R.id.buttonSearchFabricLibrary);
        // Returning only once the unfiltered count is shown means callers start on a loaded
        // screen; the same count comes back after Reset in the third test.
        waitForTotal(main, "8 results found");
        return main;
    }

    static void waitForTotal(MainActivity main, String total) {
        // Compares the whole label text, so an expected "4 results found" does not match "14
        // results found".
        waitFor(() -> total.equals(text(main, R.id.txt_filter_total_products)));
    }

    static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** Waits for the list to be filled and taps the row with this value. */
    static void choose(MainActivity main, int listId, String value) {
        // Both checks are needed: the list view may not be in the layout yet, and when it is, its
        // adapter can still be missing; the cast runs only after the null check passes.
        waitFor(() -> main.findViewById(listId) != null && ((ListView) main.findViewById(listId)).getAdapter() != null);
        ListView list = (ListView) main.findViewById(listId);
        // Rows are matched on the adapter item itself, so this works only for lists whose items
        // are the strings shown; the click goes to a row view built by getView, not to the
        // ListView's item click.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (value.equals(list.getAdapter().getItem(i))) {
                list.getAdapter().getView(i, null, list).performClick();
                // Idling the main looper runs whatever the click posted before the caller looks at
                // the screen.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Reaching this line means no adapter item equals the value, so the test fails with that
        // value named.
        fail("no row " + value);
    }

    /** The products of the result panel, by sample number. */
    static String results(MainActivity main) throws Exception {
        // Joins the SAMPLE_NO of each entry in MainActivity's multi-product result, in array
        // order, with single spaces; an empty array gives an empty string after trim, e.g. two
        // entries give "KM1005 KM1008".
        StringBuilder numbers = new StringBuilder();
        for (int i = 0; i < main.getMultiProductResult().length(); i++) {
            // Each entry must hold a "product" object with SAMPLE_NO; a missing key makes org.json
            // throw JSONException, which the throws clause passes up as a test error.
            numbers.append(main.getMultiProductResult().getJSONObject(i).getJSONObject("product").getString("SAMPLE_NO")).append(' ');
        }
        return numbers.toString().trim();
    }

    static void update(MainActivity main, String expected) throws Exception {
        // Clearing the static result first lets the wait tell the answer to this click apart from
        // one already there; without it the assertion could read the products of the previous
        // search or update.
        MainActivity.setMultiProductResult(null);
        click(main, R.id.btn_filter_update);
        waitFor(() -> main.getMultiProductResult() != null);
        assertEquals(expected, results(main));
    }

    /** Searches the library from the Filter screen's search box, with the keyboard's search key. */
    static void search(MainActivity main, String query) {
        EditText box = (EditText) main.findViewById(R.id.et_filter_search);
        box.setText(query);
        // Sends IME_ACTION_SEARCH straight to the box, as the keyboard's search key would; the
        // session test instead clicks the search icon.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The pager appearing shows that the result panel has been filled in.
        waitFor(() -> main.findViewById(R.id.item_pictures_viewPager) != null);
        // The result panel rises a moment after the results come in.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // The panel still has to slide into place, which settle drives frame by frame.
        settle(main);
    }

    /** Lets the result panel finish its slide: it moves as the window is drawn, a frame about every 16 ms. */
    static void settle(MainActivity main) {
        View decor = main.getWindow().getDecorView();
        // Drawing needs a target, so a bitmap the size of the decor view is used; the decor must
        // already be laid out with a non-zero size, or createBitmap throws.
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        // 60 frames of 16 ms give about 960 ms of animation; each frame is idled on the looper and
        // then drawn, and the drawing is what moves the panel on.
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            decor.draw(canvas);
        }
    }

    /** The view of the result page for this position. */
    static View page(MainActivity main, int position) {
        // Looks through the child fragments of the result fragment and matches the "position"
        // argument each detail page was given; the view returned is that page's root view.
        for (Fragment page : ((FilterFragment) content(main)).selectFrbricFragment.getChildFragmentManager().getFragments()) {
            if (page instanceof FabricProductDetailsFragment && page.getArguments().getInt("position") == position) {
                return page.getView();
            }
        }
        // Reached when no detail fragment with that position is attached.
        throw new AssertionError("no page " + position);
    }

    @Test
    public void globalSearchPagesTheProductsFound() throws Exception {
        MainActivity main = openFilter(USER, USER_PASSWORD);
        // The search "sateen" finds two products, so the pager has two pages.
        search(main, "sateen");
        ViewPager pager = (ViewPager) main.findViewById(R.id.item_pictures_viewPager);
        assertEquals("KM1005 KM1008", results(main));
        assertEquals(2, pager.getAdapter().getCount());
        FilterFragment filter = (FilterFragment) content(main);
        // The result fragment must be the one held in the filter's selected_product_frame.
        assertSame(filter.selectFrbricFragment, filter.getChildFragmentManager().findFragmentById(R.id.selected_product_frame));

        // The second page is fetched before switching to it; setCurrentItem then updates the
        // toolbar title to the new position, "Product 2 of 2".
        View second = page(main, 1);
        pager.setCurrentItem(1);
        assertEquals("Product 2 of 2", ((TextView) filter.selectFrbricFragment.toolbar.findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals("KM1008", ProductTest.text(second, R.id.single_product_sample_id));
        assertEquals("Water Repellent", ProductTest.text(second, R.id.txt_sp_width));
        assertEquals("50%", ProductTest.text(second, R.id.elongation_tv));
        // With USER logged in, the admin price row stays hidden.
        assertEquals(View.GONE, second.findViewById(R.id.ll_price_admin).getVisibility());
        // Taps the swatch at index 1 before adding; the toast and a single cart row confirm the
        // add.
        tapSwatch(second, 1);
        second.findViewById(R.id.single_product_add_to_card).performClick();
        waitForToast(" item added into cart.");
        assertEquals(1, cartRows());
    }

    @Test
    public void backFromTheResultsShowsTheFilterScreenThenHome() {
        MainActivity main = openFilter(USER, USER_PASSWORD);
        FilterFragment filter = (FilterFragment) content(main);
        search(main, "sateen");
        // First way back: the result toolbar's navigation button closes the panel, removes the
        // pager and leaves the Filter screen showing.
        tapNavigation(filter.selectFrbricFragment.toolbar);
        settle(main);
        assertNull(main.findViewById(R.id.item_pictures_viewPager));
        assertEquals("Filter", text(main, R.id.toolbar_title));
        assertTrue(main.findViewById(R.id.rl_fabric).isShown());

        // Second way back: the system back key does the same and keeps the same FilterFragment
        // instance.
        search(main, "sateen");
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        settle(main);
        assertNull(main.findViewById(R.id.item_pictures_viewPager));
        assertSame(filter, content(main));
        assertTrue(main.findViewById(R.id.rl_fabric).isShown());

        // The results dragged down to their toolbar, then back.
        search(main, "sateen");
        // Third way back: with the panel collapsed to a strip whose height equals
        // action_bar_height, back still closes it and brings the main toolbar back.
        FilterFragment.slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        settle(main);
        assertEquals((int) main.getResources().getDimension(R.dimen.action_bar_height), FilterFragment.slidingLayout.getPanelHeight());
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        settle(main);
        assertNull(main.findViewById(R.id.item_pictures_viewPager));
        assertEquals("Filter", text(main, R.id.toolbar_title));
        assertTrue(main.toolbar.isShown());
        assertTrue(main.findViewById(R.id.rl_fabric).isShown());
        // With no panel left, back leaves Filter for Home, and back on Home shows the exit dialog
        // instead of closing.
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(content(main) instanceof HomeFragment);
        main.onBackPressed();
        assertEquals(main.getString(R.string.exit_message),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void eachFilterListsItsValuesAndChoicesDriveCountUpdateAndReset() throws Exception {
        MainActivity main = openFilter(USER, USER_PASSWORD);
        // rows[i] and first[i] pair by index: opening row i must list first[i] as its top value,
        // so both arrays need the same length and order.
        int[] rows = {R.id.rl_fabric, R.id.rl_collection, R.id.rl_weave, R.id.rl_weight, R.id.rl_price, R.id.rl_blend,
                R.id.rl_chemical_finish, R.id.rl_mechanical_finish, R.id.rl_stretch_level, R.id.rl_sort_order};
        String[] first = {"STRETCH", "ALL", "Twill", "Light below 271 gsm", "Below 4.50 USD per Meter", "COTTON STRETCH",
                "Soft Wash", "Mercerized", "Low Stretch", "PRICE"};
        for (int i = 0; i < rows.length; i++) {
            click(main, rows[i]);
            waitFor(() -> main.findViewById(R.id.lv_filter_detail) != null
                    && ((ListView) main.findViewById(R.id.lv_filter_detail)).getAdapter() != null);
            ListAdapter values = ((ListView) main.findViewById(R.id.lv_filter_detail)).getAdapter();
            assertEquals(first[i], values.getItem(0));
        }

        click(main, R.id.rl_fabric);
        // Picking NON-STRETCH turns the fabric switch on, cuts the count from 8 to 4 and hides the
        // stretch level row.
        choose(main, R.id.lv_filter_detail, "NON-STRETCH");
        waitForTotal(main, "4 results found");
        assertTrue(((SwitchCompat) main.findViewById(R.id.sc_fabric)).isChecked());
        assertEquals("NON-STRETCH", text(main, R.id.txt_filter_fabric_choice));
        assertEquals(View.GONE, main.findViewById(R.id.rl_stretch_level).getVisibility());

        // Counts Volley threads before the weave and blend lists load and again after; a new
        // request queue would start extra threads and change the count.
        long threads = volleyThreads();
        click(main, R.id.rl_weave);
        choose(main, R.id.lv_filter_detail, "Plain");
        // Weave and blend take two levels: a category in lv_filter_detail, then a sub-value in a
        // second list.
        choose(main, R.id.lv_weave_category, "Duck Canvas");
        waitForTotal(main, "1 results found");
        assertEquals("the lists load through the app's one request queue", threads, volleyThreads());
        assertEquals("Duck Canvas", text(main, R.id.txt_filter_weave_choice));
        click(main, R.id.rl_blend);
        choose(main, R.id.lv_filter_detail, "COTTON BLEND");
        choose(main, R.id.lv_blend_category, "Cotton 65 Poly 35");
        waitForTotal(main, "1 results found");
        // The choices are stored URL-encoded, each space becoming %20, e.g. "Cotton 65 Poly 35" is
        // kept as "Cotton%2065%20Poly%2035".
        assertEquals("Duck%20Canvas", prefs().getFiltersData("WEAVE_SELVEDGE"));
        assertEquals("Cotton%2065%20Poly%2035", prefs().getFiltersData("BLEND_SUB_CATEGORY"));

        // Non-stretch, Duck Canvas and Cotton 65 Poly 35 together leave one product, KM1006.
        update(main, "KM1006");
        FilterFragment filter = (FilterFragment) content(main);
        assertSame(filter.selectFrbricFragment, filter.getChildFragmentManager().findFragmentById(R.id.selected_product_frame));

        // Reset brings back the count of 8, turns the switches off, stores the fabric filter as
        // the text "NULL" and clears the choice labels.
        click(main, R.id.txt_filter_reset);
        waitForTotal(main, "8 results found");
        assertFalse(((SwitchCompat) main.findViewById(R.id.sc_weave)).isChecked());
        assertEquals("NULL", prefs().getFiltersData("FABRIC"));
        assertEquals("", text(main, R.id.txt_filter_blend_choice));
    }

    @Test
    public void switchedOffFiltersAreSentAsNull() throws Exception {
        MainActivity main = openFilter(USER, USER_PASSWORD);
        click(main, R.id.rl_fabric);
        choose(main, R.id.lv_filter_detail, "NON-STRETCH");
        waitForTotal(main, "4 results found");
        click(main, R.id.rl_sort_order);
        choose(main, R.id.lv_filter_detail, "PRICE");
        // Sorted by PRICE, the four non-stretch products come back in that order rather than by
        // sample number.
        update(main, "KM1004 KM1006 KM1007 KM1002");

        SwitchCompat fabric = (SwitchCompat) main.findViewById(R.id.sc_fabric);
        // Turning fabric off recounts to 8 without Update; with sort also off, Update lists all
        // eight by sample number.
        fabric.setChecked(false);
        waitForTotal(main, "8 results found");
        ((SwitchCompat) main.findViewById(R.id.sc_sort_order)).setChecked(false);
        update(main, "KM1001 KM1002 KM1003 KM1004 KM1005 KM1006 KM1007 KM1008");
        // Turning fabric back on gives 4 again, so the NON-STRETCH choice was kept while the
        // switch was off.
        fabric.setChecked(true);
        waitForTotal(main, "4 results found");
    }

    @Test
    public void anExpiredSessionOnASearchLogsOut() {
        MainActivity main = openFilter(USER, USER_PASSWORD);
        // Writes the token straight into the KMLPref preferences, so the next request carries
        // "expired".
        RuntimeEnvironment.getApplication().getSharedPreferences("KMLPref", 0).edit()
                .putString("ACCESS_TOKEN", "expired").commit();
        ((EditText) main.findViewById(R.id.et_filter_search)).setText("indigo");
        click(main, R.id.img_filter_search);
        // Two toasts are awaited, "Session Expired" before LoginActivity starts and "Session
        // Expired." after; the stored access token ends up empty.
        waitForToast("Session Expired");
        assertEquals(LoginActivity.class.getName(), waitForStarted(main).getComponent().getClassName());
        waitForToast("Session Expired.");
        assertEquals("", prefs().getUserRecord("ACCESS_TOKEN"));
    }
}
