/*
 * Runs the home screen, which plays a looping background video and offers two actions: scanning a
 * fabric barcode or opening the fabric library filter. The scan button checks camera permission
 * and then opens the capture activity. A barcode that comes back through onActivityResult is
 * looked up with an authenticated GET request. A match stores the product on MainActivity and
 * opens SingleProductFragment; a miss offers to go back or scan again. Bus events registered in
 * onCreate can also open the product screen or forward a direct scan result to MainActivity, and
 * the bus registration lasts from onCreateView to onDestroyView.
 */
package com.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.AppController;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.business.kmlapp.MainActivity;
import com.business.kmlapp.ToolbarCaptureActivity;
import com.event.DirectScanResult;
import com.event.Event;
import com.event.EventRunnable;
import com.event.LaunchProductFragment;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.calmeno.kml.R;
import com.manager.KMLPreferenceManager;
import com.utils.AppPermissions;
import com.utils.BusProvider;
import com.utils.Constants;
import com.utils.CustomFonts;
import com.utils.KMLAnalytics;
import com.widget.MyProgressDialog;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends BaseFragment {
    private Button btnFabricSelection, btnSearchFabricLibrary;
    private View view;
    private Context context;
    private FragmentTransaction transaction;
    private TextView appVersionText;
    private MyProgressDialog mDialog;
    KMLPreferenceManager preferenceManager;
    private MediaPlayer mp = null;
    private VideoView videoView = null;

    /**
     * Holds the response from the most recent DirectScanResult event, which is then passed on to
     * goToCart.
     */
    public JSONObject scanResult = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Built in onCreate rather than onCreateView so the permission helper already exists when
        // the view is first built.
        marshMallowPermission = new AppPermissions(getParent());
        addEventRunnable(LaunchProductFragment.class, new EventRunnable() {
            @Override
            public void run(Event event) {
                goToProductsFragment();
            }
        });
        addEventRunnable(DirectScanResult.class, new EventRunnable() {
            @Override
            public void run(Event event) {
                // The cast relies on this runnable being registered only under
                // DirectScanResult.class.
                DirectScanResult directScanResult = (DirectScanResult) event;
                scanResult = directScanResult.response;
                goToCart(scanResult);
            }
        });

    }

    /**
     * Bus callbacks for the two event types; each hands the event to handleEvent, alongside the
     * runnables keyed by the same classes in onCreate.
     */
    public void onEvent(LaunchProductFragment event) {
        handleEvent(event);
    }

    public void onEvent(DirectScanResult event) {
        handleEvent(event);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a MainActivity; any other activity throws ClassCastException here, and
        // later casts of context depend on this.
        context = (MainActivity) activity;
    }

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    AppPermissions marshMallowPermission;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached across view recreation, so onCreateView reuses it instead of
        // inflating a new one; onDestroyView detaches it from its old parent so it can be returned
        // again.
        if (view == null)
            view = inflater.inflate(R.layout.fragment_home, container, false);
        // Registered with each view, as onDestroyView unregisters.
        BusProvider.getInstance().register(this);

        // Runtime permissions exist from API 23 on, so camera access is requested up front
        // (request code 1) only on those versions.
        if (Build.VERSION.SDK_INT >= 23) {
            if (!marshMallowPermission.checkPermissionForCamera()) {
                marshMallowPermission.askForPermission(Manifest.permission.CAMERA, 1);
            }
        }
        getParent().setupToolbar("#E6000000", "  ", R.drawable.ic_menu);
        setHasOptionsMenu(true);
        KMLAnalytics.screenTracking(getActivity(), Constants.HOME_FRAGMENT);
        mDialog = new MyProgressDialog(context);
        preferenceManager = KMLPreferenceManager.getInstance(context);

        appVersionText = (TextView) view.findViewById(R.id.appVersion);
        appVersionText.setText("Version Number 1.0.8");

        mp = new MediaPlayer();
        videoView = (VideoView) view.findViewById(R.id.surface);
        // Builds an android.resource URI from the package name and the raw resource id, so the
        // video plays from the APK and not from a file.
        String uriPath = "android.resource://com.calmeno.kml/" + R.raw.kml_video_1;
        Uri uri = Uri.parse(uriPath);
        videoView.setVideoURI(uri);
        videoView.start();

        // Loop the background video
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                mediaPlayer.start();
            }
        });

        btnFabricSelection = (Button) view.findViewById(R.id.buttonFabricSelection);
        btnSearchFabricLibrary = (Button) view.findViewById(R.id.buttonSearchFabricLibrary);
        CustomFonts fonts = CustomFonts.getInstance(context);
        Typeface ff = fonts.getFontRobotoLight();
        btnFabricSelection.setTypeface(ff);
        btnSearchFabricLibrary.setTypeface(ff);

        btnFabricSelection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Permission is checked again on every tap because the user may have refused at
                // startup; when it is missing, the tap only asks again and does not scan, so the
                // user taps once more after granting.
                if (!marshMallowPermission.checkPermissionForCamera()) {
                    marshMallowPermission.askForPermission(Manifest.permission.CAMERA, 1);
                } else {
                    scan();
                }
            }
        });

        btnSearchFabricLibrary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment fragment = new FilterFragment();
                getParent().switchContent(getParent().currentMenu, fragment, true, MainActivity.FragmentAnimation.SLIDE_UP);
            }
        });

        return view;
    }

    /**
     * Starts the capture screen and passes this class's fully qualified name under "tag" so that
     * screen can identify which screen started it.
     */
    private void scan() {
        Intent intent = new Intent(getParent(), ToolbarCaptureActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("tag", HomeFragment.class.getName());
        intent.putExtras(bundle);
        getParent().startActivity(intent);
    }


    /**
     * Puts the product JSON into MainActivity's static holder; getProductData calls it before
     * switching to SingleProductFragment.
     */
    private void setData(JSONObject result) {
        MainActivity.setProductResult(result);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // IntentIntegrator returns null for request codes it does not own, and getContents is null
        // when the scan was cancelled; in both cases no lookup is made.
        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (scanResult != null) {
            String result = scanResult.getContents();
            if (result != null) {
                getProductData(result);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Marks this fragment as MainActivity's current one each time it returns to the
        // foreground, paired with the reset in onStop, and restarts the background video.
        getParent().setToolbarBelow();
        ((MainActivity) context).currentFragment = this;
        videoView.start();
    }

    @Override
    public void onStop() {
        super.onStop();
        ((MainActivity) context).currentFragment = null;
    }

    private void showToast(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Matches the register call in onCreateView, so each view lifetime has exactly one
        // registration.
        BusProvider.getInstance().unregister(this);
        if (view != null) {
            // Removing the cached view from its old container lets the next onCreateView hand the
            // same view to a new container without the "child already has a parent" error.
            ViewGroup parentViewGroup = (ViewGroup) view.getParent();
            if (parentViewGroup != null) {
                parentViewGroup.removeAllViews();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // With more than one fragment stacked, pops as many times as the stack size counted before
        // the first pop; with one or none, asks whether to exit instead.
        if (getParent().stackSize() > 1) {
            for (int i = 0, size = getParent().stackSize(); i < size; i++) {
                getParent().popFragments();
            }
        } else {
            getParent().showExitDialog();
        }
    }

    //This method to call web service
    private void getProductData(String barCode) {
        // Every branch below hides this progress dialog. The barcode is URL-encoded, so "AB 12" is
        // sent as barcode=AB%2012.
        mDialog.showDialog();
        JsonObjectRequest getRequest = new JsonObjectRequest(Request.Method.GET,
                Constants.baseUrl + "products/scanned_product_details?barcode=" + Uri.encode(barCode), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Status 1 means a product was found. getString("message") throws if
                            // the key is absent, so such a response ends in the catch and shows
                            // the not-found dialog.
                            int status = response.getInt("status");
                            response.getString("message");
                            if (status == 1) {
                                JSONArray result = response.getJSONArray("result");
                                // Only the first result is used; an empty result array throws
                                // JSONException and also ends in the not-found dialog.
                                JSONObject object = (JSONObject) result.get(0);
                                JSONObject product = object.getJSONObject("product");
                                // The product is stored before the product screen is opened.
                                setData(product);
                                mDialog.hideDialog();
                                SingleProductFragment fragment = new SingleProductFragment();
                                getParent().switchContent(getParent().currentMenu, fragment, true, MainActivity.FragmentAnimation.SLIDE_RIGHT);
                            } else {
                                mDialog.hideDialog();
                                showScanDialog();
                            }
                        } catch (JSONException e) {
                            mDialog.hideDialog();
                            showScanDialog();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mDialog.hideDialog();
                        try {
                            // Without a network response (timeout or no connection), the dialog is
                            // only hidden. A body with an error type equal to SESSION_EXPIRED
                            // shows the session message and logs the user out. Other errors, and
                            // bodies that cannot be parsed, are ignored.
                            if (error.networkResponse != null) {
                                String responseBody = new String(error.networkResponse.data, "utf-8");
                                JSONObject jsonObject = new JSONObject(responseBody);
                                String error_type = jsonObject.getString("error");
                                if (error_type.equalsIgnoreCase(Constants.SESSION_EXPIRED)) {
                                    showToast(Constants.SESSION_MESSAGE);
                                    getParent().logoutRequest();
                                }
                            }
                        } catch (JSONException | UnsupportedEncodingException e) {
                        }

                    }
                }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                // The token is read from preferences for each request, so a token refreshed after
                // login is picked up without rebuilding anything.
                headers.put("X-API-KEY", preferenceManager.getUserRecord("ACCESS_TOKEN"));
                return headers;
            }
        };
        AppController.getInstance().addToRequestQueue(getRequest);
    }


    /**
     * Shown when a lookup finds nothing. "Back" runs this fragment's onBackPressed, which pops the
     * stack or shows the exit dialog, and "Scan Again" reopens the capture screen.
     */
    public void showScanDialog() {

        new AlertDialog.Builder(context)
                .setMessage("Sorry no product found.")
                .setPositiveButton("Back", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        onBackPressed();
                    }
                }).setNegativeButton("Scan Again", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        scan();
                    }
                }).show();
    }

    /**
     * Opens the product screen directly, without a barcode lookup.
     */
    public void goToProductsFragment() {
        SingleProductFragment fragment = new SingleProductFragment();
        getParent().switchContent(getParent().currentMenu, fragment, true, MainActivity.FragmentAnimation.SLIDE_RIGHT);

    }

    /**
     * Hands the scan JSON to MainActivity's directScanResult.
     */
    private void goToCart(JSONObject scanResult) {
        getParent().directScanResult(scanResult);
    }
}
