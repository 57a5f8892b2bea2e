package com.calmeno.kml;

import static com.calmeno.kml.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.business.kmlapp.MainActivity;
import com.business.kmlapp.TestActivity;
import com.database.Database;
import com.quarevex.CheckOutFragment;
import com.quarevex.MyCartFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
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
        personId = prefs().getUserRecord("PERSION_ID");
    }

    /** Puts a row into the user's cart as the product screens do. */
    private void addToCart(String article, String weave, String item, String qty, String legPanel) {
        db.insertValuesInProductTable(personId, article, SERVER.baseUrl() + "images/" + item + "-m.png", "KM1001",
                "Indigo", "72 x 44", "12.5 oz", "Cotton 98 Elastane 2", weave, "Soft Wash", "58", "Rope Dyed", "0",
                "METERS", qty, legPanel, item, "KM1001-IND");
    }

    private String column(String column) {
        StringBuilder b = new StringBuilder();
        Cursor c = db.getAllProducts(personId);
        while (c.moveToNext()) b.append(b.length() == 0 ? "" : ",").append(c.getString(c.getColumnIndex(column)));
        return b.toString();
    }

    /** Opens the cart from the main screen's toolbar icon. */
    static TestActivity openCart() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        shadowOf(main).clickMenuItem(R.id.action_cart);
        Intent intent = waitForStarted(main);
        return Robolectric.buildActivity(TestActivity.class, intent).setup().get();
    }

    static Fragment top(TestActivity cart) {
        shadowOf(Looper.getMainLooper()).idle();
        return cart.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** The row views the list shows, laid out as on screen. */
    static View row(ListView list, int position) {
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

        clickIn(first, R.id.imgMeterTop);
        clickIn(row(list, 1), R.id.imgPanelTop);
        assertEquals("2,1", column("QTY"));
        assertEquals("1,1", column("LEG_PANEL"));

        row(list, 1).performLongClick();
        assertEquals("Remove this product from cart?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        answerDialog(true);
        assertEquals("Indigo Classic", column("ARTICLE_NAME"));
        assertEquals(1, list.getCount());

        cart.findViewById(R.id.btn_confirm_cart).performClick();
        assertTrue(top(cart) instanceof CheckOutFragment);

        // The scanner's cart icon opens MainActivity with Notification=Camera, which opens the cart.
        Intent camera = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("Notification", "Camera");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, camera).setup().get();
        assertEquals(TestActivity.class.getName(), waitForStarted(main).getComponent().getClassName());
    }
}
