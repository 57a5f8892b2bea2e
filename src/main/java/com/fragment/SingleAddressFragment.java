/*
 * Shows the signed-in user's shipping addresses in a list, lets the user pick one, delete one, or
 * add a new one, and passes the chosen address on to checkout. On view creation it reads stored
 * user ids and, when a connection is present, sends an authenticated request whose response fills
 * addressArray and a fresh SingleAddressAdapter. A tap (wired in onResume) keeps exactly one
 * address in selectedAddress, and the checkout button serializes that list to JSON for the next
 * fragment. A long press asks for confirmation and calls the delete endpoint, which shrinks both
 * lists on success.
 */
package com.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.AppController;
import com.adapter.SingleAddressAdapter;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.business.kmlapp.TestActivity;
import com.database.Database;
import com.google.gson.Gson;
import com.interfaces.SingleAddressInterface;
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

/**
 * Both network calls send the stored ACCESS_TOKEN as an X-API-KEY header, and on an error body
 * whose "error" field matches Constants.SESSION_EXPIRED (ignoring case) they show the session
 * message and ask the activity to log out.
 */
public class SingleAddressFragment extends BaseFragment {

    private Context context;
    private ImageView btnNewAddress;

    private Button btnCheckOut;
    private ListView lv;
    /**
     * Rows shown in the list, in server order; list positions index straight into it, so it must
     * stay in step with the adapter.
     */
    private ArrayList<AddressModel> addressArray = new ArrayList<>();
    /**
     * Holds at most one element: the item click handler clears it before adding the tapped
     * address.
     */
    private ArrayList<AddressModel> selectedAddress = new ArrayList<>();
    private AddressModel addressModel;
    private String personId, loginId;
    private Database db;
    private int status;
    private String message;
    private InternetConnectionDetector detector;
    private SingleAddressAdapter addressAdapter;
    private View view;
    private MyProgressDialog mDialog;
    private KMLPreferenceManager preferenceManager;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The stored activity context backs the progress dialog, toasts, the database and the
        // delete dialog, so these only work once the fragment is attached.
        this.context = activity;
    }

    public static SingleAddressFragment newInstance() {
        SingleAddressFragment singleAddressFragment = new SingleAddressFragment();
        return singleAddressFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        // The inflated view is cached and reused when the fragment's view is created again, so the
        // lookups and listeners below are reapplied to the same view objects.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_single_address, container, false);
        }
        KMLAnalytics.screenTracking(getActivity(), Constants.SINGLE_ADDRESS_FRAGMENT);
        mDialog = new MyProgressDialog(context);

        preferenceManager = KMLPreferenceManager.getInstance(context);
        detector = new InternetConnectionDetector(context);
        ((TestActivity) getBaseActivity()).setupToolbar("#177B57", "Select Address", R.drawable.back_icon);
        setHasOptionsMenu(true);

        // The two stored records are read under different keys: loginId is sent with the address
        // request and personId is used for the cart check at checkout.
        loginId = preferenceManager.getUserRecord("PERSON_ID");
        personId = preferenceManager.getUserRecord("PERSION_ID");

        // The request is queued before lv is looked up, but Volley delivers its response on the
        // main thread after this method returns, so lv is already assigned when the adapter is
        // set.
        if (detector.isConnected()) {
            apiRequest(loginId);
        } else {
            showToast("Check your internet connection.");
        }

        db = new Database(context);
        btnNewAddress = (ImageView) view.findViewById(R.id.btn_sa_new_address);
        btnCheckOut = (Button) view.findViewById(R.id.btn_sa_check_out);
        lv = (ListView) view.findViewById(R.id.lv_my_cart);

        CustomFonts fonts = CustomFonts.getInstance(context);
        Typeface face = fonts.getFontRobotoLight();
        btnCheckOut.setTypeface(face);

        btnNewAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NewAddressFragment fragment = new NewAddressFragment();
                ((TestActivity) getBaseActivity()).PushFragment(fragment);
            }
        });

        btnCheckOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The selection is serialized before the size check; with one selected address the
                // JSON is a one-element array.
                Gson gson = new Gson();
                String arrayList = gson.toJson(selectedAddress);

                if (selectedAddress.size() > 0) {
                    // Checkout goes ahead only when an address is selected and the local database
                    // reports a cart for personId; otherwise a toast explains which condition
                    // failed.
                    if (db.isCartAvailable(personId)) {
                        CheckOutWithAddressFragment fragment = new CheckOutWithAddressFragment();
                        Bundle b = new Bundle();
                        // The next fragment receives the selected address as a JSON array string
                        // under the "shipping_address" argument key.
                        b.putString("shipping_address", arrayList);
                        fragment.setArguments(b);
                        ((TestActivity) getBaseActivity()).PushFragment(fragment);
                    } else {
                        showToast("Cart is empty.");
                    }

                } else {
                    showToast("You must select one address to proceed");
                }
            }
        });

        lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The pressed row's position is captured so the dialog and the delete call act on
                // the same entry of addressArray.
                showDeleteDialog(i);
                return false;
            }
        });
        return view;
    }

    /**
     * Shows a yes/no confirmation; only "Yes" starts the delete request, and "No" just dismisses
     * the dialog.
     */
    public void showDeleteDialog(final int val) {

        new AlertDialog.Builder(context)
                .setMessage("Do you want to delete this address?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        deleteAddress(val);
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                })
                .show();
    }

    private void deleteAddress(final int position) {

        mDialog.showDialog();
        // The id is read from addressArray at request time, so position must still be valid here;
        // it is reused unchanged when the response arrives.
        StringRequest postRequest = new StringRequest(Request.Method.GET, Constants.baseUrl + "user/delete_shipping_address?SHIPPING_ADDRESS_ID=" + addressArray.get(position).getSHIPPING_ADDRESS_ID(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            mDialog.hideDialog();
                            JSONObject jsonObject = new JSONObject(response);
                            int status = jsonObject.getInt("status");

                            // Lists change only when the server reports status 1; any other status
                            // or a body that is not JSON just hides the progress dialog.
                            if (status == 1) {
                                // addressArray.remove(int) returns the removed model, and removing
                                // that object from selectedAddress clears the selection only if
                                // the deleted address was the selected one; otherwise it has no
                                // effect.
                                selectedAddress.remove(addressArray.remove(position));
                                addressAdapter.notifyDataSetChanged();
                                addressAdapter.notifyDataSetInvalidated();

                                // Deleting the last address leaves the screen by pressing back in
                                // the activity and then tells the user the list is empty.
                                if (addressArray.size() == 0) {
                                    ((TestActivity) getBaseActivity()).onBackPressed();
                                    showToast("Address list is empty.");
                                }
                            }
                        } catch (JSONException e) {
                            mDialog.hideDialog();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        mDialog.hideDialog();
                        try {
                            // Without a network response there is no body to inspect, so nothing
                            // beyond hiding the dialog happens; bodies that fail to parse are
                            // ignored as well.
                            if (error.networkResponse != null) {
                                String responseBody = new String(error.networkResponse.data, "utf-8");
                                JSONObject jsonObject = new JSONObject(responseBody);

                                if (jsonObject.getString("error").equalsIgnoreCase(Constants.SESSION_EXPIRED)) {

                                    showToast(Constants.SESSION_MESSAGE);
                                    getBaseActivity().logoutRequest();

                                }
                            }
                        } catch (JSONException je) {

                        } catch (UnsupportedEncodingException ue) {
                        }
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("X-API-KEY", preferenceManager.getUserRecord("ACCESS_TOKEN"));
                return headers;
            }
        };

        AppController.getInstance().addToRequestQueue(postRequest);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Item taps are wired in onResume, so selection works only once the fragment has resumed;
        // each resume installs a fresh listener that replaces the previous one.
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {


                // Every model's visible flag is cleared before the tapped one is set, giving
                // single selection; for example, tapping row 2 after row 0 leaves only row 2
                // flagged and in selectedAddress.
                for (AddressModel s : addressArray) {
                    s.setVisible(false);
                }

                selectedAddress.clear();
                addressArray.get(position).setVisible(true);
                selectedAddress.add(addressArray.get(position));
                // The adapter is refreshed so rows redraw from the updated visible flags.
                addressAdapter.notifyDataSetChanged();
            }
        });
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
        // Both lists are emptied when the view is torn down, so a rebuilt view starts with no
        // selection and with rows only from the next fetch.
        addressArray.clear();
        selectedAddress.clear();
        super.onDestroyView();
        if (view != null) {
            // The cached view may still sit in its old parent; removing the parent's children lets
            // the same view be returned from onCreateView again without an existing-parent error.
            ViewGroup parentViewGroup = (ViewGroup) view.getParent();
            if (parentViewGroup != null) {
                parentViewGroup.removeAllViews();
            }
        }
    }

    /**
     * The list is cleared first so repeated fetches replace rows instead of appending duplicates;
     * the argument is sent as the login_id query parameter.
     */
    private void apiRequest(String emailId) {

        addressArray.clear();
        mDialog.showDialog();
        // With a null request body, JsonObjectRequest issues a GET.
        JsonObjectRequest getRequest = new JsonObjectRequest(Constants.baseUrl + "user/shipping_address?login_id=" + emailId,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            status = response.getInt("status");
                            message = response.getString("message");

                            // Only status 1 with a non-empty result array fills the list; status
                            // other than 1 just hides the dialog, and an empty array shows "No
                            // address found.".
                            if (status == 1) {
                                final JSONArray result = response.getJSONArray("result");

                                if (result.length() > 0) {

                                    // The count toast uses the raw array length, so three results
                                    // show "3 address found".
                                    showToast(result.length() + " address found");
                                    for (int i = 0; i < result.length(); i++) {

                                        final JSONObject object = (JSONObject) result.get(i);

                                        String SHIPPING_ADDRESS_ID = object.getString("SHIPPING_ADDRESS_ID");
                                        String ATTENTION_TO = object.getString("ATTENTION_TO");
                                        String ADDRESS1 = object.getString("ADDRESS1");
                                        String ADDRESS2 = object.getString("ADDRESS2");
                                        String ADDRESS3 = object.getString("ADDRESS3");
                                        String ADDRESS4 = object.getString("ADDRESS4");
                                        String ADDRESS5 = object.getString("ADDRESS5");
                                        String SERVICE_TYPE = object.getString("SERVICE_TYPE");
                                        String ACCOUNTNO = object.getString("ACCOUNTNO");

                                        // org.json's getString turns a JSON null into the text
                                        // "null", so these four fields are blanked to "" before
                                        // display; the other fields keep that text if the server
                                        // sends null.
                                        if (SERVICE_TYPE.equals("null")) {
                                            SERVICE_TYPE = "";
                                        }
                                        if (ACCOUNTNO.equals("null")) {
                                            ACCOUNTNO = "";
                                        }

                                        if (ADDRESS5.equals("null")) {
                                            ADDRESS5 = "";
                                        }
                                        if (ADDRESS3.equals("null")) {
                                            ADDRESS3 = "";
                                        }

                                        // A missing key in any entry throws JSONException, which
                                        // jumps to the catch below and drops the adapter update
                                        // for the whole response.
                                        addressModel = new AddressModel(SHIPPING_ADDRESS_ID, ATTENTION_TO, ADDRESS1, ADDRESS2, ADDRESS3, ADDRESS4, ADDRESS5, SERVICE_TYPE, ACCOUNTNO);
                                        addressArray.add(addressModel);
                                    }

                                    // A new adapter is built on every successful fetch over the
                                    // shared addressArray, so later changes to that list are shown
                                    // through notifyDataSetChanged; the callback passed in does
                                    // nothing.
                                    addressAdapter = new SingleAddressAdapter(context, addressArray, new SingleAddressInterface() {
                                        @Override
                                        public void getAddress(AddressModel addressModel) {

                                        }
                                    });
                                    lv.setAdapter(addressAdapter);
                                    mDialog.hideDialog();

                                } else {
                                    showToast("No address found.");
                                    mDialog.hideDialog();
                                }
                            } else {
                                mDialog.hideDialog();
                            }

                        } catch (JSONException e) {
                            mDialog.hideDialog();
                            showToast("No address found.");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                mDialog.hideDialog();
                try {
                    if (error.networkResponse != null) {
                        String responseBody = new String(error.networkResponse.data, "utf-8");
                        JSONObject jsonObject = new JSONObject(responseBody);

                        if (jsonObject.getString("error").equalsIgnoreCase(Constants.SESSION_EXPIRED)) {

                            showToast(Constants.SESSION_MESSAGE);
                            ((TestActivity) getBaseActivity()).logoutRequest();
                        }
                    }
                } catch (JSONException je) {

                } catch (UnsupportedEncodingException ue) {
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The token is read from preferences each time Volley asks for headers, so a token
                // stored after the request was created is still sent.
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("X-API-KEY", preferenceManager.getUserRecord("ACCESS_TOKEN"));
                return headers;
            }
        };

        // The request runs on the app-wide Volley queue; the progress dialog shown above is hidden
        // on every response or error path.
        AppController.getInstance().addToRequestQueue(getRequest);
    }
}
