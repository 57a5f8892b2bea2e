/*
 * Drives MainActivity's order screens and rating screen, with a user logged in by setUp. drawer
 * and shown pick a drawer entry and return the fragment then in content_frame; orderRow and
 * openOrder find an order in the history list and open its detail. The tests check listed fields,
 * the child fragments the detail opens in its own container, the parameters SERVER recorded, date
 * text under another locale, grouping of lines by address, and logging out on an expired token.
 * Fragments shown again through back and the drawer are checked for reuse and for answers that
 * arrive after they are left.
 */
package com.calmeno.kml;

import static com.calmeno.kml.CartOrderTest.row;
import static com.calmeno.kml.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.business.kmlapp.LoginActivity;
import com.business.kmlapp.MainActivity;
import com.fragment.OrderDetailFragment;
import com.fragment.OrderHistoryFragment;
import com.fragment.OrderSpecSheetFragment;
import com.fragment.RatingFragment;
import com.fragment.TrackingWebViewFragment;
import com.utils.Constants;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs 15 and 16: order history, detail, spec sheet and tracking; rating the app. */
@RunWith(RobolectricTestRunner.class)
public class OrderHistoryTest {

    private MainActivity main;

    @Before
    public void setUp() {
        resetApp();
        AccountTest.logIn(USER, USER_PASSWORD);
        main = Robolectric.setupActivity(MainActivity.class);
    }

    /** Picks the drawer entry and returns the screen it shows. */
    private Fragment drawer(String entry) {
        ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
        // Clicks each row whose item equals the entry, then reads the screen once shown() has
        // idled the looper.
        for (int i = 0; i < drawer.getCount(); i++) {
            if (entry.equals(drawer.getItemAtPosition(i))) {
                drawer.performItemClick(null, i, i);
            }
        }
        return shown();
    }

    private Fragment shown() {
        // Idling first lets the fragment change the click posted go through, so findFragmentById
        // sees the new screen.
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void orderHistoryOpensDetailSpecSheetAndTracking() {
        assertTrue(drawer("Order history") instanceof OrderHistoryFragment);
        ListView history = (ListView) main.findViewById(R.id.lv_order_history);
        waitFor(() -> history.getAdapter() != null);
        View order = null;
        for (int i = 0; i < history.getCount(); i++) {
            // row, from CartOrderTest, gives the row view at a position; the scan keeps the row
            // numbered 5001.
            if (text(row(history, i), R.id.txt_order_number).equals("Order# 5001")) order = row(history, i);
        }
        assertEquals("completed", text(order, R.id.txt_order_status));
        // The date reads 10 April 2024 as dd MMM yy.
        assertEquals("10 Apr 24", text(order, R.id.txt_order_date));

        order.performClick();
        OrderDetailFragment detail = (OrderDetailFragment) shown();
        ListView lines = (ListView) main.findViewById(R.id.lv_order_detail);
        // Waits for all 4 lines; row 0 is the address header with a name, the rest carry articles.
        waitFor(() -> lines.getAdapter() != null && lines.getCount() == 4);
        assertEquals("Order# 5001", text(main.findViewById(R.id.txt_order_number), R.id.txt_order_number));
        assertEquals("Nora Field", text(row(lines, 0), R.id.txt_sa_name));
        assertEquals("Indigo Classic", text(row(lines, 1), R.id.article_name));
        assertEquals("Olive Print", text(row(lines, 3), R.id.sample_type));

        // Tracking opens in the detail's own child container, and its web view loads a URL ending
        // in the tracking number, with the app's user agent string.
        row(lines, 0).findViewById(R.id.mc_tracking_id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment child = detail.getChildFragmentManager().findFragmentById(R.id.container);
        assertTrue(child instanceof TrackingWebViewFragment);
        WebView page = (WebView) child.getView().findViewById(R.id.web_view_tracking);
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("1Z84A7E90312"));
        assertEquals(Constants.USER_AGENT_STRING, page.getSettings().getUserAgentString());

        // Back first pops the child from the detail's container while the detail stays shown.
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(detail.getChildFragmentManager().findFragmentById(R.id.container));
        // Shown again from the drawer, the detail loads its lines again and lists each once.
        Object loaded = lines.getAdapter();
        drawer("Home");
        assertSame(detail, drawer("Order history"));
        waitFor(() -> lines.getAdapter() != loaded);
        assertEquals(4, lines.getCount());
        row(lines, 1).findViewById(R.id.btn_spec_sheet).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(detail.getChildFragmentManager().findFragmentById(R.id.container) instanceof OrderSpecSheetFragment);
        ListView specs = (ListView) main.findViewById(R.id.lv_spec_sheet);
        waitFor(() -> specs.getAdapter() != null);
        assertEquals("Article No", text(row(specs, 0), R.id.tv_spec_item));
        assertEquals("KM1001", text(row(specs, 0), R.id.tv_spec_detail));
        // SERVER keeps the last parameters sent to each path; they must name the user, order 5001
        // and article KM1001.
        Map<String, String> sent = SERVER.lastParams("orders/specs");
        assertEquals(USER + " 5001 KM1001", sent.get("login_id") + " " + sent.get("master_id") + " " + sent.get("sample_no"));

        // Left before its answer arrives, the spec sheet lets the answer go.
        main.onBackPressed();
        row(lines, 1).findViewById(R.id.btn_spec_sheet).performClick();
        detail.getChildFragmentManager().executePendingTransactions();
        main.onBackPressed();
        // Waits a second of clock time for the late answer; the container must still be empty
        // afterwards, so the answer reopened nothing.
        long answered = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > answered);
        assertNull(detail.getChildFragmentManager().findFragmentById(R.id.container));

        // One more back returns from the detail to the history.
        main.onBackPressed();
        assertTrue(shown() instanceof OrderHistoryFragment);
    }

    /** Shows the order history and returns the row of the order with this number. */
    private View orderRow(String number) {
        drawer("Order history");
        ListView history = (ListView) main.findViewById(R.id.lv_order_history);
        waitFor(() -> history.getAdapter() != null);
        for (int i = 0; i < history.getCount(); i++) {
            if (text(row(history, i), R.id.txt_order_number).equals("Order# " + number)) return row(history, i);
        }
        throw new AssertionError("no order " + number);
    }

    /** Opens the order's detail and returns its lines once they are listed. */
    private ListView openOrder(String number) {
        orderRow(number).performClick();
        shown();
        ListView lines = (ListView) main.findViewById(R.id.lv_order_detail);
        waitFor(() -> lines.getAdapter() != null);
        return lines;
    }

    @Test
    public void orderDatesAreReadInAnyLanguage() {
        // The default locale is shared by the whole process, so it is saved and restored in
        // finally to keep later tests out of French.
        java.util.Locale given = java.util.Locale.getDefault();
        java.util.Locale.setDefault(java.util.Locale.FRENCH);
        try {
            // The expected text uses the same pattern under the French locale; GregorianCalendar
            // months count from zero, so 3 is April, giving 10 April 2024 in French. Both the
            // history row and the detail header must show it.
            String shown = new java.text.SimpleDateFormat("dd MMM yy").format(new java.util.GregorianCalendar(2024, 3, 10).getTime());
            assertEquals(shown, text(orderRow("5001"), R.id.txt_order_date));
            openOrder("5001");
            assertEquals(shown, text(main.findViewById(R.id.txt_order_date), R.id.txt_order_date));
        } finally {
            java.util.Locale.setDefault(given);
        }
    }

    @Test
    public void linesOfOneAddressStayUnderItsHeader() {
        // The server sends the lines for 301, 302, 301.
        ListView lines = openOrder("5003");
        // Five rows: two address headers and three article lines, with the two lines for 301 under
        // one header though 302 comes between them.
        waitFor(() -> lines.getCount() == 5);
        StringBuilder listed = new StringBuilder();
        for (int i = 0; i < lines.getCount(); i++) {
            View line = row(lines, i);
            // A row with an address name is written in brackets and any other by its article name,
            // so the joined text shows both grouping and order.
            listed.append(line.findViewById(R.id.txt_sa_name) != null ? "[" + text(line, R.id.txt_sa_name) + "] " : text(line, R.id.article_name) + " ");
        }
        assertEquals("[Nora Field] Indigo Classic Comfort Flex [Field Apparel Studio] Sateen Black", listed.toString().trim());
    }

    @Test
    public void ratingNeedsAStarAndIsSent() {
        assertTrue(drawer("Rating") instanceof RatingFragment);
        // Submitting with no stars shows a toast and sends no request.
        click(main, R.id.btn_rating_submit);
        waitForToast("Please rate between 1 to 5");
        assertNull(SERVER.lastParams("user/feedback"));

        ((RatingBar) main.findViewById(R.id.rating_bar)).setRating(4);
        type(main, R.id.rating_comment, "Quick to order");
        click(main, R.id.btn_rating_submit);
        waitForToast("Thank you for your feedback.");
        Map<String, String> sent = SERVER.lastParams("user/feedback");
        // The rating is sent as a float string, so 4 becomes "4.0".
        assertEquals("4.0 " + USER + " Quick to order", sent.get("rating") + " " + sent.get("email") + " " + sent.get("comments"));
    }

    @Test
    public void expiredSessionOnAMainScreenLogsOut() {
        View order = orderRow("5001");
        // The token is overwritten after the history has loaded, so only later requests carry it.
        RuntimeEnvironment.getApplication().getSharedPreferences("KMLPref", 0).edit().putString("ACCESS_TOKEN", "expired").commit();
        // An order's detail left before its answer comes lets the answer go; the history shown
        // again gets the same answer and logs out.
        order.performClick();
        // Makes sure the detail is attached before back leaves it at once.
        main.getSupportFragmentManager().executePendingTransactions();
        main.onBackPressed();
        // The history shown again gets the same expired answer: SESSION_MESSAGE is shown,
        // LoginActivity starts and PERSON_ID is emptied.
        waitForToast(Constants.SESSION_MESSAGE);
        assertEquals(LoginActivity.class.getName(), waitForStarted(main).getComponent().getClassName());
        assertEquals("", prefs().getUserRecord("PERSON_ID"));
    }
}
