/*
 * Robolectric end-to-end tests of the cart, shipping-address and order flow. setUp resets the app,
 * logs in through AccountTest and opens the app's Database. addToCart writes cart rows directly,
 * and column reads one column back as a comma-joined string, so the effects of the screens on the
 * database can be checked. openCart goes from the main screen's cart icon to TestActivity, whose
 * fragment in content_frame (read by top) changes as buttons are pressed. row, clickIn and
 * answerDialog lay out list rows and press their controls and dialogs, idling the main looper so
 * that queued work runs before the next check. SERVER.failing maps a server path to a status for
 * failing calls, and tearDown clears it after each test.
 */
package com.calmeno.kml;

import static com.calmeno.kml.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.business.kmlapp.LoginActivity;
import com.business.kmlapp.MainActivity;
import com.business.kmlapp.TestActivity;
import com.database.Database;
import com.fragment.CheckOutFragment;
import com.fragment.CheckOutWithAddressFragment;
import com.fragment.MultiAddressFragment;
import com.fragment.NewAddressFragment;
import com.fragment.ReviewFragment;
import com.fragment.MyCartFragment;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 12 to 14: the cart, shipping addresses, placing an order. */
@RunWith(RobolectricTestRunner.class)
public class CartOrderTest {

    private Database db;
    private String personId;

    @Before
    public void setUp() {
        resetApp();
        AccountTest.logIn(USER, USER_PASSWORD);
        db = new Database(RuntimeEnvironment.getApplication());
        // addToCart and column both use this id, read under the key PERSION_ID, so every row
        // written is read back under the same key.
        personId = prefs().getUserRecord("PERSION_ID");
    }

    @After
    public void tearDown() {
        SERVER.failing.clear();
    }

    /** Puts a row into the user's cart as the product screens do. */
    private void addToCart(String article, String weave, String item, String qty, String legPanel) {
        // qty and legPanel end up in the QTY and LEG_PANEL columns that the tests read back; the
        // image URL points at the server's images path for the item.
        db.insertValuesInProductTable(personId, article, SERVER.baseUrl() + "images/" + item + "-m.png", "KM1001",
                "Indigo", "72 x 44", "12.5 oz", "Cotton 98 Elastane 2", weave, "Soft Wash", "58", "Rope Dyed", "0",
                "METERS", qty, legPanel, item, "KM1001-IND");
    }

    private String column(String column) {
        StringBuilder b = new StringBuilder();
        // Rows come back in cursor order, joined with commas and no leading comma; an empty cart
        // gives "".
        Cursor c = db.getAllProducts(personId);
        while (c.moveToNext()) b.append(b.length() == 0 ? "" : ",").append(c.getString(c.getColumnIndex(column)));
        return b.toString();
    }

    private MainActivity main;
    private ActivityController<TestActivity> cartController;

    /** Opens the cart from the main screen's toolbar icon. */
    private TestActivity openCart() {
        // The main activity is kept in a field because the order test later reads its
        // order-history list, after the cart has closed.
        main = Robolectric.setupActivity(MainActivity.class);
        shadowOf(main).clickMenuItem(R.id.action_cart);
        Intent intent = waitForStarted(main);
        // The cart intent is replayed into a controller kept in cartController, so a test can
        // later recreate the activity as a device rotation does.
        cartController = Robolectric.buildActivity(TestActivity.class, intent).setup();
        return cartController.get();
    }

    static Fragment top(TestActivity cart) {
        // Idling first lets pending fragment transactions commit, so the fragment returned is the
        // one just navigated to.
        shadowOf(Looper.getMainLooper()).idle();
        return cart.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** The row views the list shows, laid out as on screen. */
    static View row(ListView list, int position) {
        // Measuring and laying out at a fixed 1080 by 5000 makes the list create its row views.
        // getChildAt counts from the first visible row, so position is an adapter position; with
        // the first visible row at 0, position 2 is child 2.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    static void clickIn(View row, int id) {
        row.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void answerDialog(boolean yes) {
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Presses the positive or negative button of the latest alert dialog, then idles so the
        // button's effects finish before the next check.
        dialog.getButton(yes ? android.app.AlertDialog.BUTTON_POSITIVE : android.app.AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void cartShowsChangesAndDeletesTheUsersRows() {
        addToCart("Indigo Classic", "3/1 RHT Twill", "20011", "1", "1");
        addToCart("Raw Rigid", "3/1 RHT Twill", "20021", "1", "0");
        TestActivity cart = openCart();
        assertTrue(top(cart) instanceof MyCartFragment);
        ListView list = (ListView) cart.findViewById(R.id.lv_my_cart);
        assertEquals(2, list.getCount());
        View first = row(list, 0);
        assertEquals("Indigo Classic", ((TextView) first.findViewById(R.id.mc_sample_name)).getText().toString());
        assertEquals("meters", ((TextView) cart.findViewById(R.id.valuesTextView)).getText().toString());

        // Meter plus on row 0 raises its QTY from 1 to 2, and panel plus on row 1 raises its
        // LEG_PANEL from 0 to 1, giving "2,1" and "1,1".
        clickIn(first, R.id.imgMeterTop);
        clickIn(row(list, 1), R.id.imgPanelTop);
        assertEquals("2,1", column("QTY"));
        assertEquals("1,1", column("LEG_PANEL"));

        // A long press asks for removal; confirming deletes the second row from both the database
        // and the list.
        row(list, 1).performLongClick();
        assertEquals("Remove this product from cart?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        answerDialog(true);
        assertEquals("Indigo Classic", column("ARTICLE_NAME"));
        assertEquals(1, list.getCount());

        // With one row left, confirm moves the cart to the checkout fragment.
        cart.findViewById(R.id.btn_confirm_cart).performClick();
        assertTrue(top(cart) instanceof CheckOutFragment);

        // The scanner's cart icon opens MainActivity with Notification=Camera, which opens the cart.
        Intent camera = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("Notification", "Camera");
        MainActivity scanned = Robolectric.buildActivity(MainActivity.class, camera).setup().get();
        assertEquals(TestActivity.class.getName(), waitForStarted(scanned).getComponent().getClassName());
    }

    /** From the cart to the address list of the given kind, loaded. */
    private ListView addresses(TestActivity cart, int kindButton, int count) {
        // Goes from the cart to checkout, presses the single or multi button, and waits until the
        // new fragment's list holds count rows, since the addresses arrive from the server later.
        cart.findViewById(R.id.btn_confirm_cart).performClick();
        top(cart);
        cart.findViewById(kindButton).performClick();
        ListView list = (ListView) top(cart).getView().findViewById(R.id.lv_my_cart);
        waitFor(() -> list.getCount() == count);
        return list;
    }

    private void fillAddress(TestActivity cart, String name, String line3, String postalCode, int serviceType) {
        type(cart, R.id.et_na_name, name);
        type(cart, R.id.et_na_address1, "5 Loom Street");
        type(cart, R.id.et_na_address2, "Block C");
        type(cart, R.id.et_na_address3, line3);
        type(cart, R.id.et_na_address4, "Pune");
        type(cart, R.id.et_postal_code, postalCode);
        ((Spinner) cart.findViewById(R.id.sp_na_service_type)).setSelection(serviceType);
        click(cart, R.id.btn_na_save);
    }

    @Test
    public void addressesArePickedAddedAndDeleted() {
        addToCart("Indigo Classic", "3/1 RHT Twill", "20011", "1", "1");
        TestActivity cart = openCart();
        ListView list = addresses(cart, R.id.btn_single_address, 2);
        waitForToast("2 address found");
        // The volley thread count is taken before the address actions so the end of the test can
        // check that no extra request-queue threads appeared.
        long threads = volleyThreads();
        // Clicking row 1 moves the tick to it and hides the tick on row 0.
        list.performItemClick(row(list, 1), 1, 1);
        assertEquals(View.INVISIBLE, row(list, 0).findViewById(R.id.img_single_address).getVisibility());
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.img_single_address).getVisibility());
        assertEquals("Field Apparel Studio", ((TextView) row(list, 1).findViewById(R.id.txt_sa_name)).getText().toString());

        click(cart, R.id.btn_sa_new_address);
        assertTrue(top(cart) instanceof NewAddressFragment);
        Spinner types = (Spinner) cart.findViewById(R.id.sp_na_service_type);
        waitFor(() -> types.getAdapter() != null);
        assertEquals("Service type", types.getAdapter().getItem(0));
        // Spinner item 0 is the "Service type" prompt and index 2 is sent as DHL; the postal code
        // goes out as address5 and login_id is the user's email.
        fillAddress(cart, "Mira Das", "", "411001", 2);
        waitForToast("Address added.");
        assertEquals("DHL", SERVER.lastParams("user/shipping_address_add").get("service_type"));
        assertEquals("411001", SERVER.lastParams("user/shipping_address_add").get("address5"));
        assertEquals(USER, SERVER.lastParams("user/shipping_address_add").get("login_id"));
        ListView again = (ListView) top(cart).getView().findViewById(R.id.lv_my_cart);
        waitFor(() -> again.getCount() == 3);
        assertEquals("Mira Das", ((TextView) row(again, 2).findViewById(R.id.txt_sa_name)).getText().toString());

        // The long-click listener is called directly with row 2, the new address; confirming
        // deletes it and the list goes back to two rows.
        again.getOnItemLongClickListener().onItemLongClick(again, row(again, 2), 2, 2);
        answerDialog(true);
        waitFor(() -> again.getCount() == 2);

        // Two back presses return from the single-address list to the cart, so that addresses can
        // open the multi-address list.
        cart.onBackPressed();
        cart.onBackPressed();
        ListView multi = addresses(cart, R.id.btn_multi_address, 2);
        assertTrue(top(cart) instanceof MultiAddressFragment);
        // Only row 1 is switched on, so the shipping_address argument, the JSON of the chosen
        // AddressModel entries, holds id 302 and not 301.
        clickIn(row(multi, 1), R.id.switch_multi_address);
        click(cart, R.id.btn_sa_check_out);
        assertTrue(top(cart) instanceof CheckOutWithAddressFragment);
        String chosen = top(cart).getArguments().getString("shipping_address");
        assertTrue(chosen.contains("\"SHIPPING_ADDRESS_ID\":\"302\"") && !chosen.contains("301"));
        // Loading, adding and deleting went through the app's one request queue.
        assertEquals(threads, volleyThreads());
    }

    @Test
    public void placedOrderEmptiesTheCartAndShowsTheOrderHistory() throws Exception {
        addToCart("Indigo Classic", "3/1 RHT Twill", "20011", "1", "1");
        addToCart("Sateen Black", "4/1 Sateen", "20051", "2", "0");
        TestActivity cart = openCart();
        ListView multi = addresses(cart, R.id.btn_multi_address, 2);
        // Both addresses are switched on, so checkout repeats the cart under each of them.
        clickIn(row(multi, 0), R.id.switch_multi_address);
        clickIn(row(multi, 1), R.id.switch_multi_address);
        click(cart, R.id.btn_sa_check_out);

        // Each address heads the cart rows: [301, Indigo, Sateen, 302, Indigo, Sateen].
        ListView checkout = (ListView) cart.findViewById(R.id.lv_cart_with_address);
        // Two addresses, each a header plus two cart rows, give six rows.
        assertEquals(6, checkout.getCount());
        assertEquals("12 Mill Road", ((TextView) row(checkout, 0).findViewById(R.id.txt_ma_address)).getText().toString());
        // Meter plus on row 1, Indigo under 301, raises only that line to 2; the long press on row
        // 5, Sateen under 302, removes only that line, leaving five rows.
        clickIn(row(checkout, 1), R.id.img_meter_top);
        row(checkout, 5).performLongClick();
        answerDialog(true);
        assertEquals(5, checkout.getCount());
        type(cart, R.id.et_comments, "For the autumn range");
        click(cart, R.id.btn_confirm_cart);
        assertTrue(top(cart) instanceof ReviewFragment);
        // Turning the device rebuilds the screens (the cart opens again on top of them).
        cart = cartController.recreate().get();
        // After recreate, the cart opens again on top; one back press shows the restored review
        // screen, which still lists five rows.
        cart.onBackPressed();
        assertTrue(top(cart) instanceof ReviewFragment);
        assertEquals(5, ((ListView) cart.findViewById(R.id.lv_my_cart)).getCount());

        // Confirming the review finishes the activity, shows the order number in a toast, and
        // empties the user's cart rows in the database.
        click(cart, R.id.btn_review_cart);
        waitFor(cart::isFinishing);
        assertTrue(ShadowToast.getTextOfLatestToast().matches("Your order \\d+ has been placed\\."));
        assertEquals("", column("ARTICLE_NAME"));

        // Checks what orders/save received: the login id, the typed comment, the sub-division, and
        // ORDER_DATE as two digits, three letters and four digits.
        java.util.Map<String, String> sent = SERVER.lastParams("orders/save");
        assertEquals(USER, sent.get("LOGIN_ID"));
        assertEquals("For the autumn range", sent.get("COMMENTS"));
        assertEquals("DENIM", sent.get("SUB_DIVISION"));
        assertTrue(sent.get("ORDER_DATE").matches("\\d\\d-\\w{3}-\\d{4}"));
        org.json.JSONArray lines = new org.json.JSONArray(sent.get("PRODUCTS"));
        assertEquals(3, lines.length());
        // Each line carries its address's service type and account number. Under 301 (FedEx,
        // FX-1001), Indigo has quantity 2 from the earlier plus and Sateen keeps its 2; under 302
        // (DHL, empty account), only Indigo at 1 remains, because its Sateen line was removed.
        String[][] expected = {{"301", "FedEx", "FX-1001", "20011", "2", "1"}, {"301", "FedEx", "FX-1001", "20051", "2", "0"},
                {"302", "DHL", "", "20011", "1", "1"}};
        for (int i = 0; i < 3; i++) {
            org.json.JSONObject line = lines.getJSONObject(i);
            String[] got = {line.getString("SHIPPING_ADDRESS_ID"), line.getString("SERVICE_TYPE"), line.getString("ACCOUNTNO"),
                    line.getString("INVENTERY_ITEM_ID"), line.getString("QTY"), line.getString("LEG_PANEL")};
            assertArrayEquals(expected[i], got);
        }

        // The main screen's history shows the new order first, as "Order# " plus the digits of the
        // toast, with status pending.
        ListView history = (ListView) main.findViewById(R.id.lv_order_history);
        waitFor(() -> history != null && history.getAdapter() != null);
        String placed = ShadowToast.getTextOfLatestToast().replaceAll("\\D", "");
        assertEquals("Order# " + placed, ((TextView) row(history, 0).findViewById(R.id.txt_order_number)).getText().toString());
        assertEquals("pending", ((TextView) row(history, 0).findViewById(R.id.txt_order_status)).getText().toString());
    }

    @Test
    public void cartWarnsOverTenAndClosesWhenEmptied() {
        addToCart("Indigo Classic", "3/1 RHT Twill", "20011", "6", "0");
        addToCart("Raw Rigid", "3/1 RHT Twill", "20021", "5", "1");
        // getMetersCount gives 11 for quantities 6 and 5, one above the 10 that the warning dialog
        // is about.
        assertEquals(11, new Database(RuntimeEnvironment.getApplication()).getMetersCount());
        TestActivity cart = openCart();
        click(cart, R.id.btn_confirm_cart);
        assertEquals("Sample yardages ordered over 10 meters/yards might be charged.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Declining the warning keeps the cart open; accepting it moves on to checkout.
        answerDialog(false);
        assertTrue(top(cart) instanceof MyCartFragment);
        click(cart, R.id.btn_confirm_cart);
        answerDialog(true);
        assertTrue(top(cart) instanceof CheckOutFragment);

        cart.onBackPressed();
        ListView list = (ListView) cart.findViewById(R.id.lv_my_cart);
        // Meter minus on row 0 lowers 6 to 5, for a total of 10; resetting ShadowAlertDialog
        // clears the earlier dialog, so the null check proves that no new warning appeared.
        clickIn(row(list, 0), R.id.imgMeterBottom);
        assertEquals("5,5", column("QTY"));
        ShadowAlertDialog.reset();
        click(cart, R.id.btn_confirm_cart);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(top(cart) instanceof CheckOutFragment);

        cart.onBackPressed();
        // Two confirmed removals empty the cart, which then shows "Cart is empty." and finishes.
        for (int i = 0; i < 2; i++) {
            row((ListView) cart.findViewById(R.id.lv_my_cart), 0).performLongClick();
            answerDialog(true);
        }
        waitForToast("Cart is empty.");
        assertTrue(cart.isFinishing());

        // Opened with an empty cart (the scanner's cart icon does not check), it closes with one message.
        ShadowToast.reset();
        // Built without an intent and with an empty cart, TestActivity finishes at once and shows
        // exactly one toast.
        assertTrue(Robolectric.buildActivity(TestActivity.class).setup().get().isFinishing());
        assertEquals(1, ShadowToast.shownToastCount());
    }

    private void addAddress(TestActivity cart, String name) {
        click(cart, R.id.btn_sa_new_address);
        waitFor(() -> ((Spinner) cart.findViewById(R.id.sp_na_service_type)).getAdapter() != null);
        fillAddress(cart, name, "", "", 1);
        waitForToast("Address added.");
    }

    @Test
    public void addressFormChecksItsFields() {
        addToCart("Indigo Classic", "3/1 RHT Twill", "20011", "1", "1");
        TestActivity cart = openCart();
        addresses(cart, R.id.btn_single_address, 2);
        click(cart, R.id.btn_sa_new_address);
        waitFor(() -> ((Spinner) cart.findViewById(R.id.sp_na_service_type)).getAdapter() != null);
        // The last add parameters are kept, so assertSame at the end shows that no refused form
        // produced a new add call.
        Map<String, String> before = SERVER.lastParams("user/shipping_address_add");
        String tooLong = "12345678901234567890123456789012345678901";
        click(cart, R.id.btn_na_save);
        waitForToast("Please fill all fields.");
        fillAddress(cart, tooLong, "", "", 1);
        waitForToast("Name is too long.");
        fillAddress(cart, "Mira Das", tooLong, "", 1);
        waitForToast("Address Line 3 is too long.");
        fillAddress(cart, "Mira Das", "", tooLong, 1);
        waitForToast("Postal code is too long.");
        fillAddress(cart, "Mira Das", "", "411001", 0);
        waitForToast("Please select service type.");
        assertSame(before, SERVER.lastParams("user/shipping_address_add"));
    }

    @Test
    public void checkoutNeedsAnAddressThatStillExistsAndACart() {
        addToCart("Indigo Classic", "3/1 RHT Twill", "20011", "1", "1");
        TestActivity cart = openCart();
        ListView single = addresses(cart, R.id.btn_single_address, 2);
        // The addresses are loaded but none is picked, so checkout is refused.
        click(cart, R.id.btn_sa_check_out);
        waitForToast("You must select one address to proceed");

        // The picked address is deleted: nothing is left picked.
        addAddress(cart, "Mira Das");
        ListView three = (ListView) top(cart).getView().findViewById(R.id.lv_my_cart);
        waitFor(() -> three.getCount() == 3);
        // The new address is picked and then deleted, so nothing is left picked and checkout is
        // refused again.
        three.performItemClick(row(three, 2), 2, 2);
        three.getOnItemLongClickListener().onItemLongClick(three, row(three, 2), 2, 2);
        answerDialog(true);
        waitFor(() -> three.getCount() == 2);
        ShadowToast.reset();
        click(cart, R.id.btn_sa_check_out);
        waitForToast("You must select one address to proceed");

        // Address 301 is picked, but the cart rows are deleted behind the screen; checkout then
        // answers "Cart is empty.".
        three.performItemClick(row(three, 0), 0, 0);
        db.deleteAllProducts(personId);
        click(cart, R.id.btn_sa_check_out);
        waitForToast("Cart is empty.");

        // Multiple: 301 on, the new one on, 301 off, the new one deleted: none is left on.
        addToCart("Indigo Classic", "3/1 RHT Twill", "20011", "1", "1");
        // Back to checkout, to open the multi-address list with the new cart row.
        cart.onBackPressed();
        cart.findViewById(R.id.btn_multi_address).performClick();
        ListView loaded = (ListView) top(cart).getView().findViewById(R.id.lv_my_cart);
        waitFor(() -> loaded.getCount() == 2);
        addAddress(cart, "Ravi Rao");
        ListView multi = (ListView) top(cart).getView().findViewById(R.id.lv_my_cart);
        waitFor(() -> multi.getCount() == 3);
        clickIn(row(multi, 0), R.id.switch_multi_address);
        clickIn(row(multi, 2), R.id.switch_multi_address);
        clickIn(row(multi, 0), R.id.switch_multi_address);
        View newRow = row(multi, 2);
        newRow.performLongClick();
        answerDialog(true);
        waitFor(() -> multi.getCount() == 2);
        // After the deletion, row 0 (301) shows its switch off, matching the refused checkout that
        // follows.
        assertFalse(((CompoundButton) row(multi, 0).findViewById(R.id.switch_multi_address)).isChecked());
        ShadowToast.reset();
        click(cart, R.id.btn_sa_check_out);
        waitForToast("You must select one address to proceed");
        assertTrue(top(cart) instanceof MultiAddressFragment);
    }

    /** Whether a progress dialog (a plain Dialog) is still up. */
    private static boolean progressShown() {
        // A progress dialog counts only when its class is exactly Dialog and it is showing, so
        // alert dialogs and other subclasses are ignored.
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) if (d.getClass() == android.app.Dialog.class && d.isShowing()) return true;
        return false;
    }

    @Test
    public void failedCallsAreToldAndBlockNothing() {
        addToCart("Indigo Classic", "3/1 RHT Twill", "20011", "1", "1");
        TestActivity cart = openCart();
        addresses(cart, R.id.btn_single_address, 2);
        // With get_service_types failing, the progress dialog still goes away, and the form cannot
        // pass the service-type check.
        SERVER.failing.put("user/get_service_types", 500);
        click(cart, R.id.btn_sa_new_address);
        waitFor(() -> !progressShown());
        fillAddress(cart, "Mira Das", "", "", 1);
        waitForToast("Please select service type.");

        cart.onBackPressed();
        // The add call fails while the service types load, so the save shows the retry message.
        SERVER.failing.put("user/shipping_address_add", 500);
        SERVER.failing.remove("user/get_service_types");
        click(cart, R.id.btn_sa_new_address);
        waitFor(() -> ((Spinner) cart.findViewById(R.id.sp_na_service_type)).getAdapter() != null);
        fillAddress(cart, "Mira Das", "", "", 1);
        waitForToast("Unable to save address.\nPlease try again.");

        cart.onBackPressed();
        // After the failures the flow still works: pick 301, check out, confirm, and reach the
        // review.
        ListView list = (ListView) top(cart).getView().findViewById(R.id.lv_my_cart);
        waitFor(() -> list.getCount() == 2);
        list.performItemClick(row(list, 0), 0, 0);
        click(cart, R.id.btn_sa_check_out);
        click(cart, R.id.btn_confirm_cart);
        assertTrue(top(cart) instanceof ReviewFragment);
        // A failed orders/save shows its message and leaves no progress dialog up.
        SERVER.failing.put("orders/save", 500);
        click(cart, R.id.btn_review_cart);
        waitForToast("Unable to process your order.\nTry again later.");
        assertFalse(progressShown());

        // Refused twice (a double tap): each answer is shown and no progress dialog stays up.
        SERVER.failing.put("orders/save", 200);
        ShadowToast.reset();
        View confirm = cart.findViewById(R.id.btn_review_cart);
        confirm.performClick();
        confirm.performClick();
        // Two quick taps give two toasts, the latest "Not available now.", with no progress dialog
        // left up; once the failures are cleared, the order goes through.
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("Not available now.", ShadowToast.getTextOfLatestToast());
        assertFalse(progressShown());
        SERVER.failing.clear();
        click(cart, R.id.btn_review_cart);
        waitFor(cart::isFinishing);
    }

    @Test
    public void expiredSessionInTheCartLogsOut() {
        addToCart("Indigo Classic", "3/1 RHT Twill", "20011", "1", "1");
        TestActivity cart = openCart();
        ListView single = addresses(cart, R.id.btn_single_address, 2);
        // The ACCESS_TOKEN stored in KMLPref is overwritten with "expired" before the delete is
        // confirmed.
        RuntimeEnvironment.getApplication().getSharedPreferences("KMLPref", 0).edit().putString("ACCESS_TOKEN", "expired").commit();
        single.getOnItemLongClickListener().onItemLongClick(single, row(single, 0), 0, 0);
        answerDialog(true);
        waitForToast("Session Expired");
        assertEquals(LoginActivity.class.getName(), waitForStarted(cart).getComponent().getClassName());
        // Two toasts are awaited, one without and one with a final period; the list still holds
        // two rows, so nothing was deleted.
        waitForToast("Session Expired.");
        assertEquals(2, single.getCount());
    }
}
