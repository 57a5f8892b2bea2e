/*
 * Drives the Home screen, barcode scanning, the product detail screen with its cart, and the
 * full-size image viewer through Robolectric against the shared stub API server. The helpers build
 * on each other: openHome logs in and waits for HomeFragment, startScanner taps scan and builds
 * the scanner from the intent MainActivity recorded, and decode hands a barcode straight to the
 * scanner view's private callback. scanProduct chains these steps and returns to MainActivity once
 * the product fragment shows. Cart checks read rows from the app's Database for the stored person
 * id, so they test what was saved rather than what the screen shows.
 */
package com.calmeno.kml;

import static com.calmeno.kml.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.business.kmlapp.FullSizeImageActivity;
import com.business.kmlapp.MainActivity;
import com.business.kmlapp.ToolbarCaptureActivity;
import com.database.Database;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CompoundBarcodeView;
import com.fragment.FabricProductDetailsFragment;
import com.fragment.FilterFragment;
import com.fragment.HomeFragment;
import com.fragment.SingleProductFragment;
import com.sun.net.httpserver.HttpServer;
import com.utils.TouchImageView;
import com.widget.Utils;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 5 (Home), 7 (scan), 8 (product details, cart), 9 (full-size image), and their rules. */
@RunWith(RobolectricTestRunner.class)
public class ProductTest {

    /**
     * Robolectric gives each test a new application, but the app's static fields outlive it, so
     * resetApp clears them before every test.
     */
    @Before
    public void setUp() {
        resetApp();
    }

    /** Logs in and starts MainActivity, which shows Home. */
    static ActivityController<MainActivity> openHome(String email, String password) {
        // The user is logged in before MainActivity is created. setup() runs the activity up to
        // resumed, and waitFor then pumps the main looper until Home is in the content frame,
        // because the fragment can arrive after setup returns.
        AccountTest.logIn(email, password);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> content(main.get()) instanceof HomeFragment);
        return main;
    }

    /**
     * Returns whatever fragment sits in the content frame, or null if none has been added yet; the
     * tests poll it to learn which screen is showing.
     */
    static Fragment content(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Home's scan button: the scanner that MainActivity starts. */
    static ToolbarCaptureActivity startScanner(ActivityController<MainActivity> main) {
        // Robolectric records started activities instead of launching them, so the scanner is
        // built here from the exact intent MainActivity asked for.
        click(main.get(), R.id.buttonFabricSelection);
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(ToolbarCaptureActivity.class.getName(), intent.getComponent().getClassName());
        // MainActivity is paused and stopped, as if the scanner now covered it; scanProduct later
        // restarts and resumes it.
        main.pause().stop();
        return Robolectric.buildActivity(ToolbarCaptureActivity.class, intent).setup().get();
    }

    /** What the camera would do: hands a decoded barcode to the callback the scanner view holds. */
    static void decode(ToolbarCaptureActivity scanner, String barcode) throws ReflectiveOperationException {
        // Skips the camera by reading the private field named callback, looked up on the concrete
        // class of the inner barcode view, and calling it with an EAN-13 result whose points and
        // bitmap are null.
        CompoundBarcodeView view = (CompoundBarcodeView) scanner.findViewById(R.id.zxing_barcode_scanner);
        Field field = view.getBarcodeView().getClass().getDeclaredField("callback");
        field.setAccessible(true);
        ((BarcodeCallback) field.get(view.getBarcodeView()))
                .barcodeResult(new BarcodeResult(new Result(barcode, null, null, BarcodeFormat.EAN_13), null));
    }

    /** Scans a known barcode from Home and returns to MainActivity showing the product. */
    static ActivityController<MainActivity> scanProduct(String email, String password, String barcode) throws Exception {
        ActivityController<MainActivity> main = openHome(email, password);
        ToolbarCaptureActivity scanner = startScanner(main);
        decode(scanner, barcode);
        // The scanner finishing is the sign that it has passed the code back. MainActivity is then
        // restarted and resumed, as Android would do, before the test waits for the product
        // screen.
        waitFor(scanner::isFinishing);
        main.restart().resume();
        waitFor(() -> content(main.get()) instanceof SingleProductFragment);
        return main;
    }

    /**
     * Reads a private field declared on the object's own runtime class; superclass fields are not
     * searched. It is used here to reach the stub server's HttpServer.
     */
    static Object field(Object owner, String name) throws ReflectiveOperationException {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /**
     * The view with this id must be a TextView; if it is missing, this throws a
     * NullPointerException rather than returning an empty string.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Taps the swatch of the strip at this index. */
    static void tapSwatch(View root, int index) {
        ((ViewGroup) ((ViewGroup) root.findViewById(R.id.single_product_horizontalScrollView)).getChildAt(0))
                .getChildAt(index).performClick();
    }

    /**
     * Counts the cart rows stored under the id kept at the preference key PERSION_ID, opening the
     * app's Database on the application context.
     */
    static int cartRows() {
        return new Database(RuntimeEnvironment.getApplication()).getCartItemCount(prefs().getUserRecord("PERSION_ID"));
    }

    /**
     * Checks the drawer's first entry, the version text and the video URI built from the raw
     * resource id. It then checks that, without camera permission, the scan button asks for the
     * permission instead of starting the scanner.
     */
    @Test
    public void homeShowsVideoVersionAndOpensTheLibrary() {
        MainActivity main = openHome(USER, USER_PASSWORD).get();
        ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
        assertEquals("Home", drawer.getItemAtPosition(0));
        assertEquals("Version Number 1.0.8", text(main.findViewById(R.id.content_frame), R.id.appVersion));
        assertEquals("android.resource://com.calmeno.kml/" + R.raw.kml_video_1,
                shadowOf((VideoView) main.findViewById(R.id.surface)).getVideoURIString());

        // Takes back the camera permission that resetApp granted, so the scan tap must take the
        // permission path.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        click(main, R.id.buttonFabricSelection);
        // The intent recorded is one without a component, not the scanner's, and the permission
        // requested is the camera.
        assertNull(shadowOf(main).getNextStartedActivity().getComponent());
        assertEquals(Manifest.permission.CAMERA, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);

        click(main, R.id.buttonSearchFabricLibrary);
        waitFor(() -> content(main) instanceof FilterFragment);
        // Two entries: Home with the filter screen pushed on top of it.
        assertEquals(2, main.stackSize());
    }

    @Test
    public void scanOpensTheProductAndTheScannerBadgeCountsTheCart() throws Exception {
        ActivityController<MainActivity> controller = scanProduct(USER, USER_PASSWORD, "8901001000011");
        MainActivity main = controller.get();
        View screen = main.findViewById(R.id.content_frame);
        assertEquals("KM1001", text(screen, R.id.single_product_sample_id));
        assertEquals("Indigo Classic", text(screen, R.id.single_product_sample_name));

        // A swatch has to be chosen before Add to cart is accepted;
        // productShowsFieldsSwatchesAndAddsTheChosenOption shows the refusal.
        tapSwatch(screen, 0);
        click(main, R.id.single_product_add_to_card);
        // waitForToast matches the text exactly, leading space included.
        waitForToast(" item added into cart.");
        assertEquals(1, cartRows());

        main.onBackPressed();
        waitFor(() -> content(main) instanceof HomeFragment);
        // Home's view made again, the fragment itself kept: the scan still reaches it.
        Fragment home = content(main);
        // commitNow runs each transaction at once, so Home's view is destroyed and built again
        // before the scanner starts.
        main.getSupportFragmentManager().beginTransaction().detach(home).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(home).commitNow();
        ToolbarCaptureActivity scanner = startScanner(controller);
        // The scanner's cart icon is a LayerDrawable; its ic_badge layer carries the count, which
        // is one after the single add above.
        LayerDrawable cart = (LayerDrawable) scanner.toolbar.getMenu().findItem(R.id.action_cart).getIcon();
        assertEquals(1, ((Utils.BadgeDrawable) cart.findDrawableByLayerId(R.id.ic_badge)).count);
        decode(scanner, "8901001000021");
        waitFor(scanner::isFinishing);
        controller.restart().resume();
        // Matching the sample id proves that the second barcode, not the first product, is what is
        // now shown.
        waitFor(() -> content(main) instanceof SingleProductFragment
                && "KM1002".equals(text(main.findViewById(R.id.content_frame), R.id.single_product_sample_id)));
    }

    @Test
    public void productShowsFieldsSwatchesAndAddsTheChosenOption() throws Exception {
        // This barcode gives a product whose strip holds four swatches.
        MainActivity main = scanProduct(USER, USER_PASSWORD, "8901001000031").get();
        View screen = main.findViewById(R.id.content_frame);
        assertEquals("2/1 LHT Twill", text(screen, R.id.txt_sp_weave));
        assertEquals("96 x 52", text(screen, R.id.txt_sp_construction));
        assertEquals("54 inch", text(screen, R.id.txt_sp_width));
        assertEquals("SS25", text(screen, R.id.txt_sp_season));
        // For a non-admin user the price block is hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.ll_price_admin).getVisibility());
        assertEquals(4, ((ViewGroup) ((ViewGroup) screen.findViewById(R.id.single_product_horizontalScrollView)).getChildAt(0)).getChildCount());

        // Adding with no swatch chosen is refused with a toast, and nothing is stored.
        click(main, R.id.single_product_add_to_card);
        waitForToast("Please Select any Product.");
        tapSwatch(screen, 1);
        // The length option is chosen before adding, so the saved row reflects both that choice
        // and the second swatch.
        click(main, R.id.single_product_btn_length);
        click(main, R.id.single_product_add_to_card);
        waitForToast(" item added into cart.");
        Cursor row = new Database(main).getCart(prefs().getUserRecord("PERSION_ID"));
        assertTrue(row.moveToFirst());
        // The cursor is read by column index, so reordering the cart table's columns would break
        // this check even if the data were right.
        assertEquals(Arrays.asList("KM1003", "Olive Print", "1", "0", "20032"), Arrays.asList(row.getString(1),
                row.getString(2), row.getString(12), row.getString(13), row.getString(14)));

        // Back to the product from another drawer entry: its view is made again, with each swatch once.
        main.selectMenu("Rating");
        // The looper is drained so the switch to Rating completes before Home is chosen again.
        shadowOf(Looper.getMainLooper()).idle();
        main.selectMenu("Home");
        // Reselecting Home shows the kept product fragment, whose view is built again, so the test
        // waits until that view exists.
        waitFor(() -> content(main) instanceof SingleProductFragment && content(main).getView() != null);
        // Still four swatches, so building the view again does not add the strip's swatches a
        // second time.
        assertEquals(4, ((ViewGroup) ((ViewGroup) main.findViewById(R.id.single_product_horizontalScrollView)).getChildAt(0)).getChildCount());
    }

    @Test
    public void tappingTheProductImageOpensItFullSize() throws Exception {
        MainActivity main = scanProduct(USER, USER_PASSWORD, "8901001000011").get();
        click(main, R.id.image_view_single_product);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(FullSizeImageActivity.class.getName(), intent.getComponent().getClassName());
        // The image URL is the stub server's base URL followed by images/ and the sample id with
        // .png.
        assertEquals(SERVER.baseUrl() + "images/KM1001.png", intent.getStringExtra("image_url"));

        FullSizeImageActivity image = Robolectric.buildActivity(FullSizeImageActivity.class, intent).setup().get();
        TouchImageView view = (TouchImageView) image.findViewById(R.id.imageView420);
        // The bitmap loads from the stub server in the background, so the test polls until it is
        // set.
        waitFor(() -> view.getDrawable() instanceof BitmapDrawable);
        click(image, R.id.img_cancel_full_screen);
        assertTrue(image.isFinishing());

        // A result page opened offline has no image URL: the tap says the image was not found.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // With no active network and empty arguments, the page has no image URL to open.
        FabricProductDetailsFragment page = new FabricProductDetailsFragment();
        page.setArguments(new Bundle());
        main.switchContent(main.currentMenu, page, true, null);
        // Draining the looper commits the switch, so the image view below belongs to the new page.
        shadowOf(Looper.getMainLooper()).idle();
        click(main, R.id.image_view_single_product);
        assertEquals("The image you requested was not found",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void cartRefusesDuplicatesAndAFourthSampleOfOneFabric() throws Exception {
        // This barcode gives the four-swatch product, which lets three different samples be added
        // and a fourth be tried.
        MainActivity main = scanProduct(USER, USER_PASSWORD, "8901001000031").get();
        View screen = main.findViewById(R.id.content_frame);
        // Each of the first three swatches is added once, with no waiting in between.
        for (int i = 0; i < 3; i++) {
            tapSwatch(screen, i);
            click(main, R.id.single_product_add_to_card);
        }
        assertEquals(3, cartRows());
        // With three rows already stored, a repeated swatch gets the duplicate message rather than
        // the limit message, so the duplicate check wins.
        tapSwatch(screen, 0);
        click(main, R.id.single_product_add_to_card);
        waitForToast("Item already exist in cart.");
        // A fourth, different swatch is refused by the limit of three samples per fabric.
        tapSwatch(screen, 3);
        click(main, R.id.single_product_add_to_card);
        waitForToast("Could not add more than 3 samples.");
        // Neither refusal wrote a row.
        assertEquals(3, cartRows());
    }

    @Test
    public void onlyAnAdminSeesThePrice() throws Exception {
        // Logging in as the admin makes the price block visible on the scanned product.
        MainActivity main = scanProduct(ADMIN, ADMIN_PASSWORD, "8901001000011").get();
        View screen = main.findViewById(R.id.content_frame);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_price_admin).getVisibility());
        assertEquals("4.75 USD/yd", text(screen, R.id.tv_price));

        main.onBackPressed();
        waitFor(() -> content(main) instanceof HomeFragment);
        click(main, R.id.buttonSearchFabricLibrary);
        // The price also shows on a filter result page: the library is opened, searched for
        // indigo, and the first page is checked.
        FilterTest.waitForTotal(main, "8 results found");
        FilterTest.search(main, "indigo");
        View page = FilterTest.page(main, 0);
        assertEquals(View.VISIBLE, page.findViewById(R.id.ll_price_admin).getVisibility());
        assertEquals("4.75 USD/yd", text(page, R.id.tv_price));
    }

    @Test
    public void unknownBarcodeOrAFailedLookupOffersBackAndScanAgain() throws Exception {
        ToolbarCaptureActivity scanner = startScanner(openHome(USER, USER_PASSWORD));
        decode(scanner, "8901001009999");
        // The lookup answer arrives in the background, so the test polls until an AlertDialog has
        // been shown.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Sorry no product found.", shadowOf(dialog).getMessage().toString());
        // Every other dialog shown, such as the progress dialog, must already be hidden when the
        // message appears.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertTrue("the progress dialog is hidden", shown instanceof AlertDialog || !shown.isShowing());
        }
        // The negative choice keeps the scanner open, ready to scan again.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(scanner.isFinishing());
        // This time the server fails with a page that is not JSON: the same choice is offered.
        HttpServer http = (HttpServer) field(SERVER, "server");
        String path = "/api/v1/products/scanned_product_details";
        http.createContext(path, exchange -> {
            byte[] page = "<html>502 Bad Gateway</html>".getBytes();
            // The body length is sent with the headers, then the bytes are written and the
            // exchange closed.
            exchange.sendResponseHeaders(502, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        try {
            // The second scan uses a barcode the server would normally find, so the 502 is what
            // causes the dialog.
            decode(scanner, "8901001000011");
            // The test waits for a dialog other than the first one, so the earlier message cannot
            // satisfy it.
            waitFor(() -> ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog() instanceof AlertDialog);
        } finally {
            // SERVER is shared by every test in the run, so the handler is removed even if the
            // wait fails, and later lookups get normal answers.
            http.removeContext(path);
        }
        assertEquals("Sorry no product found.", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive choice closes the scanner.
        assertTrue(scanner.isFinishing());
    }
}
