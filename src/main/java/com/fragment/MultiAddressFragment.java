/*
 * Lets the user choose several shipping addresses before checkout, inside a TestActivity host. On
 * view creation it fetches the user's addresses with an authenticated GET when online, builds
 * AddressModel rows, and shows them through MultiAddressAdapter. The adapter's callback replaces
 * selectedAddresses with its current selection. Checkout turns that selection into JSON with Gson
 * and passes it under "shipping_address" to CheckOutWithAddressFragment. This happens only if at
 * least one address is chosen and the local database reports a cart for the person id. Both lists
 * are cleared when the view is destroyed, so a later load starts empty.
 */
package com.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.AppController;
import com.adapter.MultiAddressAdapter;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.business.kmlapp.TestActivity;
import com.database.Database;
import com.google.gson.Gson;
import com.interfaces.MultiAddressInterface;
import com.internet.InternetConnectionDetector;
import com.calmeno.kml.R;
import com.manager.KMLPreferenceManager;
import com.model.AddressModel;
import com.utils.Constants;
import com.utils.CustomFonts;
import com.utils.KMLAnalytics;
import com.widget.MyProgressDialog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MultiAddressFragment extends BaseFragment {
    private Context context;
    private View view;
    private ListView lv;
    private MultiAddressAdapter addressAdapter;
    private AddressModel addressModel;
    /**
     * All rows from the server are appended here, and apiRequest never clears it; onDestroyView
     * empties it so a recreated view does not show duplicates.
     */
    private ArrayList<AddressModel> addressArray = new ArrayList<>();
    /**
     * Reassigned wholesale by the adapter callback, so it always refers to the adapter's latest
     * selection list.
     */
    private ArrayList<AddressModel> selectedAddresses = new ArrayList<>();
    private KMLPreferenceManager preferenceManager;
    private MyProgressDialog mDialog;
    private Database db;
    /**
     * Filled from two different preference keys: loginId goes into the request URL and personId
     * into the local cart check.
     */
    private String personId, loginId;
    /**
     * Overwritten by each address response.
     */
    private String message;
    private int status;
    private ImageView btnAddress;
    private Button btnCheckOut;
    private InternetConnectionDetector detector;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Pops a single fragment only when more than one is stacked; otherwise back does nothing
        // more than the base handling.
        if (getParent().stackSize() > 1) {
            getParent().popFragments();
        }
    }

    public static MultiAddressFragment newInstance() {
        return new MultiAddressFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null)
            view = inflater.inflate(R.layout.fragment_multi_address, container, false);

        KMLAnalytics.screenTracking(getActivity(), Constants.MULTI_ADDRESS_FRAGMENT);
        db = new Database(context);
        mDialog = new MyProgressDialog(context);
        preferenceManager = KMLPreferenceManager.getInstance(context);
        loginId = preferenceManager.getUserRecord("PERSON_ID");
        personId = preferenceManager.getUserRecord("PERSION_ID");
        detector = new InternetConnectionDetector(context);

        // Without a connection no request is made and the list stays empty, but the toolbar and
        // buttons below are still set up.
        if (detector.isConnected()) {
            apiRequest(loginId);
        } else {
            showToast("Check your internet connection.");
        }
        ((TestActivity) getBaseActivity()).setupToolbar("#177B57", "Select Multiple Addresses", R.drawable.back_icon);
        setHasOptionsMenu(true);

        btnAddress = (ImageView) view.findViewById(R.id.btn_sa_new_address);
        btnCheckOut = (Button) view.findViewById(R.id.btn_sa_check_out);
        CustomFonts fonts = CustomFonts.getInstance(context);
        Typeface face = fonts.getFontRobotoLight();
        btnCheckOut.setTypeface(face);

        lv = (ListView) view.findViewById(R.id.lv_my_cart);

        btnAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment fragment = new NewAddressFragment();
                ((TestActivity) getBaseActivity()).PushFragment(fragment);
            }
        });

        btnCheckOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Gson gson = new Gson();
                // Serialized before the size check; an empty selection would give "[]", but that
                // case is stopped by the check below.
                String json = gson.toJson(selectedAddresses);
                if (selectedAddresses.size() > 0) {
                    // The cart lookup uses personId, not the loginId used for the address request.
                    if (db.isCartAvailable(personId)) {
                        CheckOutWithAddressFragment fragment = new CheckOutWithAddressFragment();
                        Bundle b1 = new Bundle();
                        b1.putString("shipping_address", json);
                        fragment.setArguments(b1);
                        ((TestActivity) getBaseActivity()).PushFragment(fragment);
                    } else {
                        showToast("Cart is empty.");
                    }
                } else {
                    showToast("You must select one address to proceed");
                }
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private void showToast(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDestroyView() {
        // Cleared before the view is torn down so a rebuilt view reloads from an empty list
        // instead of adding to old rows.
        selectedAddresses.clear();
        addressArray.clear();
        super.onDestroyView();
        if (view != null) {
            ViewGroup parentViewGroup = (ViewGroup) view.getParent();
            if (parentViewGroup != null) {
                parentViewGroup.removeAllViews();
            }
        }
    }

    /**
     * The argument is URL-encoded into the login_id query parameter; every branch of both
     * listeners hides the progress dialog shown first.
     */
    private void apiRequest(String emailId) {
        mDialog.showDialog();
        // Dropping any earlier selection means checkout is blocked until the user picks again from
        // the newly loaded list.
        selectedAddresses.clear();
        JsonObjectRequest getRequest = new JsonObjectRequest(Request.Method.GET,
                Constants.baseUrl + "user/shipping_address?login_id=" + Uri.encode(emailId), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            status = response.getInt("status");
                            message = response.getString("message");
                            if (status == 1) {
                                JSONArray result = response.getJSONArray("result");
                                if (result.length() > 0) {
                                    // The count comes from the array length, so three rows show "3
                                    // address found".
                                    showToast(result.length() + " address found");
                                    for (int i = 0; i < result.length(); i++) {
                                        JSONObject object = (JSONObject) result.get(i);
                                        String addressID = object.getString("SHIPPING_ADDRESS_ID");
                                        String name = object.getString("ATTENTION_TO");
                                        String address1 = object.getString("ADDRESS1");
                                        String address2 = object.getString("ADDRESS2");
                                        String address3 = object.getString("ADDRESS3");
                                        String address4 = object.getString("ADDRESS4");
                                        String address5 = object.getString("ADDRESS5");
                                        String serviceType = object.getString("SERVICE_TYPE");
                                        String tagName = object.getString("ACCOUNTNO");

                                        // org.json returns a JSON null as the string "null", so
                                        // these four fields are turned into empty strings; the
                                        // other fields keep "null" as text.
                                        if (serviceType.equals("null")) {
                                            serviceType = "";
                                        }
                                        if (tagName.equals("null")) {
                                            tagName = "";
                                        }
                                        if (address5.equals("null")) {
                                            address5 = "";
                                        }
                                        if (address3.equals("null")) {
                                            address3 = "";
                                        }

                                        addressModel = new AddressModel(addressID, name, address1, address2, address3, address4, address5, serviceType, tagName);
                                        addressArray.add(addressModel);
                                    }

                                    // The adapter is built only after all rows parse, and its
                                    // callback is the only place selectedAddresses gets its
                                    // contents.
                                    addressAdapter = new MultiAddressAdapter(context, addressArray, new MultiAddressInterface() {
                                        @Override
                                        public void getSelectedAddresses(ArrayList<AddressModel> modelsArray) {
                                            selectedAddresses = modelsArray;
                                        }
                                    });
                                    lv.setAdapter(addressAdapter);
                                    mDialog.hideDialog();
                                } else {
                                    showToast("No address found.");
                                    mDialog.hideDialog();
                                }
                            } else {
                                // A status other than 1 only hides the dialog, with no message to
                                // the user.
                                mDialog.hideDialog();
                            }
                        } catch (JSONException e) {
                            mDialog.hideDialog();
                            showToast("No address found.");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mDialog.hideDialog();
                        try {
                            // Only a response body whose "error" equals SESSION_EXPIRED causes
                            // action: a toast and a logout through the host activity. Other errors
                            // are ignored after the dialog is hidden.
                            if (error.networkResponse != null) {
                                String responseBody = new String(error.networkResponse.data, "utf-8");
                                JSONObject jsonObject = new JSONObject(responseBody);
                                String error_type = jsonObject.getString("error");
                                if (error_type.equalsIgnoreCase(Constants.SESSION_EXPIRED)) {
                                    showToast(Constants.SESSION_MESSAGE);
                                    ((TestActivity) getBaseActivity()).logoutRequest();
                                }
                            }
                        } catch (JSONException | UnsupportedEncodingException e) {
                        }
                    }
                }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                // Sends the stored access token as the API key header on every address request.
                headers.put("X-API-KEY", preferenceManager.getUserRecord("ACCESS_TOKEN"));
                return headers;
            }
        };
        AppController.getInstance().addToRequestQueue(getRequest);
    }
}
