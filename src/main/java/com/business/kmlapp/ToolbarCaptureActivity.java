/*
 * Scans one barcode with the embedded ZXing view and sends it to the server in one of two ways,
 * chosen by the "tag" extra given at launch. onCreate saves the tag in the static barCodeScanned,
 * reads the person id and starts one decode. The callback compares the tag with HomeFragment's
 * class name and calls either getProductData or addToCart. Both send a Volley GET with the stored
 * access token and show the progress dialog until a reply arrives. They then post an event on the
 * shared bus or open showScanDialog, where the user can go back or call scan again. The toolbar's
 * cart badge counts this person's rows in the local Database.
 */
package com.business.kmlapp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import com.AppController;
import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.event.DirectScanResult;
import com.event.LaunchProductFragment;
import com.database.Database;
import com.fragment.HomeFragment;
import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CompoundBarcodeView;
import com.calmeno.kml.R;
import com.manager.KMLPreferenceManager;
import com.utils.BusProvider;
import com.utils.Constants;
import com.utils.CustomFonts;
import com.widget.MyProgressDialog;
import com.widget.Utils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ToolbarCaptureActivity extends BusActivity {
    private CompoundBarcodeView barcodeScannerView;
    /**
     * Static, so every instance shares it and it keeps its value after this activity finishes.
     * onCreate overwrites it only when the launching intent has extras.
     */
    public static String barCodeScanned=null;
    KMLPreferenceManager preferenceManager;
    public int cartCount;
    private Database db;
    private MyProgressDialog mDialog;
    private String personId;
    /**
     * scan() arms this through decodeSingle, which reports one result per call. After each result,
     * no further barcode is handled until scan() runs again.
     */
    private BarcodeCallback callback = new BarcodeCallback() {
        @Override
        public void barcodeResult(BarcodeResult result) {
            if (result.getText() != null) {
                // The tag must equal the fully qualified name of HomeFragment to get a product
                // lookup. Any other tag adds the scanned code through addToCart.
                if(barCodeScanned.equals(HomeFragment.class.getName()))
                {
                    getProductData(result.getText());
                }
                else {
                    addToCart(result.getText());
                }
            }
        }

        // Candidate points seen during decoding are ignored; only the final result is acted on.
        @Override
        public void possibleResultPoints(List<ResultPoint> resultPoints) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.barcode_scan_view);
        db = new Database(ToolbarCaptureActivity.this);
        Bundle bundle = getIntent().getExtras();
        // With no extras, barCodeScanned keeps whatever an earlier launch stored.
        if (bundle != null) {
            barCodeScanned = bundle.getString("tag");
        }
        mDialog = new MyProgressDialog(ToolbarCaptureActivity.this);
        preferenceManager = KMLPreferenceManager.getInstance(ToolbarCaptureActivity.this);
        // This id scopes the cart queries used by the badge and by the cart menu button.
        personId = preferenceManager.getUserRecord("PERSION_ID");
        // toolbar, txtToolbar and face are not declared in this class, so they are inherited from
        // BusActivity. They are assigned here before setupToolbar runs.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        txtToolbar = (TextView) toolbar.findViewById(R.id.toolbar_title);
        CustomFonts ff = CustomFonts.getInstance(this);
        face = ff.getFontRobotoLight();
        ff.getFontRobotoRegular();
        setupToolbar("#177B57","Scan Bar Code", R.drawable.back_icon);

        barcodeScannerView = (CompoundBarcodeView) findViewById(R.id.zxing_barcode_scanner);
        // The first decode is armed at creation. onResume then starts the camera that feeds it.
        scan();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The camera preview follows the activity lifecycle: it runs only between onResume and
        // onPause.
        barcodeScannerView.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        barcodeScannerView.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation goes through onBackPressed, so the toolbar arrow and the back key leave
        // the same way.
        onBackPressed();
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The scanner view sees each key event first. Default handling runs only when the view
        // returns false.
        return barcodeScannerView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }
  /**
   * Looks up a scanned code. The code is appended raw to the query, so "12345" requests baseUrl +
   * "products/scanned_product_details?barcode=12345".
   */
  private void getProductData(String barCode) {
      mDialog.showDialog();
    JsonObjectRequest getRequest = new JsonObjectRequest(Constants.baseUrl + "products/scanned_product_details?barcode=" + barCode, null,
            new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {

                    try {
                        int status = response.getInt("status");
                        String message=response.getString("message");

                        // Only status 1 counts as found; any other status opens the retry dialog.
                        if (status == 1) {

                            JSONArray result = response.getJSONArray("result");
                            // Takes the "product" object of the first element of "result". An
                            // empty array makes get(0) throw JSONException, which also ends in the
                            // retry dialog.
                            JSONObject productObj = ((JSONObject) result.get(0)).getJSONObject("product");
                            setData(productObj);
                            mDialog.hideDialog();
                            // The product is stored before the event is posted, so the subscriber
                            // that opens the product screen can read it. The activity then
                            // finishes.
                            BusProvider.getInstance().post(new LaunchProductFragment());
                            finish();
                        } else {
                            mDialog.hideDialog();
                            showScanDialog();
                        }


                    } catch (JSONException e) {
                        // Reached whenever "status", "message" or the product path is missing or
                        // has the wrong type.
                        mDialog.hideDialog();
                        showScanDialog();
                    }
                }
            }, new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            mDialog.hideDialog();
            String json = null;
            try {

                // An error without a network response, such as a timeout, skips the body check and
                // goes straight to the retry dialog.
                if (error.networkResponse != null) {
                    json = new String(error.networkResponse.data, "utf-8");
                    JSONObject jsonObject = new JSONObject(json);

                    // The error body is read as UTF-8 JSON. When its "error" field matches the
                    // session-expired constant, a toast is shown before the retry dialog.
                    String message = jsonObject.getString("error");
                    if (message.equalsIgnoreCase(Constants.SESSION_EXPIRED)) {
                        showToast(Constants.SESSION_MESSAGE);

                    }
                }
                showScanDialog();
            } catch (JSONException | UnsupportedEncodingException e) {
                showScanDialog();
            }
        }
    }) {
        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
            // The token is read from preferences each time Volley asks for headers, not when the
            // request is built.
            HashMap<String, String> headers = new HashMap<String, String>();
            headers.put("X-API-KEY", preferenceManager.getUserRecord("ACCESS_TOKEN"));
            return headers;
        }


    };
    AppController.getInstance().addToRequestQueue(getRequest);
}
    private void addToCart(String barCode) {
        mDialog.showDialog();
        // Uses the scanned_product endpoint and appends the code in the same raw way as
        // getProductData.
        JsonObjectRequest getRequest = new JsonObjectRequest(Constants.baseUrl + "products/scanned_product?barcode=" + barCode, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            mDialog.hideDialog();
                            int status = response.getInt("status");
                            String message=response.getString("message");
                            mDialog.hideDialog();
                            // The whole reply is posted as a DirectScanResult for any parsable
                            // status, so subscribers see failures too. finish() is called before
                            // the status check, and for a status other than 1 showScanDialog is
                            // still called afterwards.
                            BusProvider.getInstance().post(new DirectScanResult(response));
                            finish();
                            if (status != 1) {
                                showScanDialog();
                            }


                        } catch (JSONException e) {
                            mDialog.hideDialog();
                            showScanDialog();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Every network or HTTP error opens the retry dialog. Unlike getProductData, this
                // path has no session-expired check.
                mDialog.hideDialog();
                showScanDialog();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("X-API-KEY", preferenceManager.getUserRecord("ACCESS_TOKEN"));
                return headers;
            }


        };
        AppController.getInstance().addToRequestQueue(getRequest);
    }
    private void showToast(String text)
    {
        Toast.makeText(ToolbarCaptureActivity.this,text,Toast.LENGTH_SHORT).show();
    }
    private void setData(JSONObject productObj)
    {
       // Hands the product to MainActivity through a static setter, so the product is still there
       // after this activity finishes.
       MainActivity.setProductResult(productObj);
    }
    /**
     * "Back" leaves through onBackPressed. "Scan Again" calls scan() to arm one more decode with
     * the same callback and tag.
     */
    public void showScanDialog() {

        new AlertDialog.Builder(ToolbarCaptureActivity.this)
                .setMessage("Sorry no product found.")
                .setPositiveButton("Back", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {

                        onBackPressed();

                    }
                })
                .setNegativeButton("Scan Again", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {

                        scan();
                    }
                })
                .show();
    }
    private void scan()
    {
        barcodeScannerView.decodeSingle(callback);
    }
    public void setCartCounter() {
        // Counts this person's rows in the local cart table and stores the count for the badge.
        cartCount = db.getCartItemCount(personId);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_with_cart_button, menu);
        final MenuItem item = menu.findItem(R.id.action_cart);
        // The cast needs the cart item's icon to be a LayerDrawable. The count is refreshed just
        // before the badge is drawn, so it shows the table as it is when the menu is created.
        LayerDrawable icon = (LayerDrawable) item.getIcon();
        setCartCounter();
        Utils.setBadgeCount(ToolbarCaptureActivity.this, icon, cartCount);

        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_cart:
                // MainActivity is opened only when this person has at least one cart row; an empty
                // cart only shows a toast.
                if(db.isCartAvailable(personId))
                {
                    goToMainActivity();

                }
                else {
                    showToast("Cart is empty.");
                }
                break;

            default:

        }

        return false;
    }
    private void goToMainActivity() {
        Intent i = new Intent(ToolbarCaptureActivity.this, MainActivity.class);
        Bundle LoginBundle = new Bundle();
        // The "Notification" extra set to "Camera" is how MainActivity learns where it was opened
        // from. This activity is not finished, so it stays on the back stack.
        LoginBundle.putString("Notification", "Camera");
        i.putExtras(LoginBundle);
        startActivity(i);
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

}
