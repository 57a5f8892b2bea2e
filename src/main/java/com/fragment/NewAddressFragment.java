/*
 * Collects a shipping address, fills the service type spinner from the server and posts the
 * validated form to the server. onCreateView inflates once, binds the widgets, starts
 * getServiceTypes when a connection exists, and installs the save handler. The save handler copies
 * every field into member strings. Volley reads those strings through getParams when it builds the
 * request, so the values sent are the ones present at the click. On success the fragment goes back
 * and clears its fields. A session-expired error from either call shows the session message and
 * logs out through TestActivity.
 */
package com.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.AppController;
import com.adapter.AdapterServiceTypeSpinner;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.business.kmlapp.TestActivity;
import com.internet.InternetConnectionDetector;
import com.calmeno.kml.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.manager.KMLPreferenceManager;
import com.utils.Constants;
import com.utils.CustomFonts;
import com.utils.KMLAnalytics;
import com.validation.ValidationUtils;
import com.widget.MyProgressDialog;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewAddressFragment extends BaseFragment {
    private Context context;
    private View view = null;
    private FragmentTransaction transaction;
    private EditText etName, etAddress1, etAddress2, etAddress3, etAddress4, etAccountNumber, etPostalCode;
    private Spinner spServiceType;
    /**
     * Snapshots taken by the save click; apiRequest's getParams reads them when the request is
     * built.
     */
    private String name, address1, address2, address3, address4, serviceType, accountNumber, loginId, postalCode;
    private MyProgressDialog mDialog;
    /**
     * Service type names with the placeholder "Service type" inserted at index 0; cleared at the
     * start of each load so repeated loads do not duplicate entries.
     */
    private ArrayList<String> stArray = new ArrayList<>();
    private InternetConnectionDetector detector;
    private KMLPreferenceManager preferenceManager;
    /**
     * status and message are written only by the service type success handler; apiRequest declares
     * locals of the same names that shadow them.
     */
    private String message;
    private int status;
    private Button btnSave;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = activity;
    }

    /**
     * Create a new instance of NewAddressFragment
     */
    public static NewAddressFragment newInstance() {
        NewAddressFragment f = new NewAddressFragment();
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated once and reused, so text typed earlier stays when the fragment is shown again;
        // onDestroyView detaches the view so it can be re-added.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_new_address, container, false);
        }
        ((TestActivity) getBaseActivity()).setupToolbar("#177B57", "New Address", R.drawable.back_icon);
        setHasOptionsMenu(true);
        registerXMLViews();
        KMLAnalytics.screenTracking(getActivity(),Constants.NEW_ADDRESS_FRAGMENT);
        detector = new InternetConnectionDetector(context);
        mDialog = new MyProgressDialog(context);
        preferenceManager = KMLPreferenceManager.getInstance(context);
        // Without a connection the spinner gets no adapter, and getSelectedItem in the save
        // handler then returns null, which counts as no service type chosen.
        if (detector.isConnected()) {
            getServiceTypes();
        } else {
            showToast("Check your internet connection.");
        }
        final CustomFonts customFonts = CustomFonts.getInstance(context);
        Typeface miniatureFont = customFonts.getFontRobotoLight();
        btnSave.setTypeface(miniatureFont);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard();
                name = etName.getText().toString();
                address1 = etAddress1.getText().toString();
                address2 = etAddress2.getText().toString();
                address3 = etAddress3.getText().toString();
                address4 = etAddress4.getText().toString();
                // A spinner with no adapter returns null here; mapping that to the placeholder
                // lets the same check later reject both a failed load and an unchanged choice.
                serviceType = spServiceType.getSelectedItem() == null ? "Service type" : spServiceType.getSelectedItem().toString();
                accountNumber = etAccountNumber.getText().toString();
                postalCode = etPostalCode.getText().toString();
                // The login id sent with the address is read from the "PERSON_ID" record at save
                // time.
                loginId = preferenceManager.getUserRecord("PERSON_ID");
                if (!ValidationUtils.isEditTextEmpty(etName) && !ValidationUtils.isEditTextEmpty(etAddress1) && !ValidationUtils.isEditTextEmpty(etAddress2) && !ValidationUtils.isEditTextEmpty(etAddress4)) {
                   // A true result from isTextMixLenghtValid is treated as over the 40-character
                   // limit; checks run in this order and the first one that fails shows its toast
                   // and stops the save.
                   if (ValidationUtils.isTextMixLenghtValid(etName, 40)) {
                        showToast("Name is too long.");
                        return;
                    } else if (ValidationUtils.isTextMixLenghtValid(etAddress1, 40)) {
                        showToast("Address Line 1 is too long.");
                        return;
                    } else if (ValidationUtils.isTextMixLenghtValid(etAddress2, 40)) {
                        showToast("Address Line 2 is too long.");
                        return;
                    } else if (!address3.equals("") && ValidationUtils.isTextMixLenghtValid(etAddress3, 40)) {
                        showToast("Address Line 3 is too long.");
                        return;
                    } else if (ValidationUtils.isTextMixLenghtValid(etAddress4, 40)) {
                        showToast("Address Line 4 is too long.");
                        return;
                    } else if (!postalCode.equals("") && ValidationUtils.isTextMixLenghtValid(etPostalCode, 40)) {
                        showToast("Postal code is too long.");
                        return;
                    }else if (!accountNumber.equals("") && ValidationUtils.isTextMixLenghtValid(etAccountNumber, 40)) {
                        showToast("Account number is too long.");
                        return;
                    }else if (serviceType.equalsIgnoreCase("Service type")) {
                        showToast("Please select service type.");
                        return;
                    } else {
                        // Connectivity is checked again at save time, since it may have changed
                        // since the service types were loaded.
                        if (detector.isConnected()) {
                            apiRequest();
                        } else {
                            showToast("Check your internet connection.");
                        }

                    }

                } else {
                    showToast("Please fill all fields.");
                }
            }
        });
        return view;
    }

    public void hideSoftKeyboard() {
        // Uses the fragment view's window token; HIDE_NOT_ALWAYS leaves the keyboard open if the
        // user opened it explicitly.
        InputMethodManager inputManager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        IBinder binder = view.getWindowToken();
        inputManager.hideSoftInputFromWindow(binder, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Register the xml views.
     */
    private void registerXMLViews() {
        etPostalCode = (EditText) view.findViewById(R.id.et_postal_code);
        etName = (EditText) view.findViewById(R.id.et_na_name);
        etAddress1 = (EditText) view.findViewById(R.id.et_na_address1);
        etAddress2 = (EditText) view.findViewById(R.id.et_na_address2);
        etAddress3 = (EditText) view.findViewById(R.id.et_na_address3);
        etAddress4 = (EditText) view.findViewById(R.id.et_na_address4);
        spServiceType = (Spinner) view.findViewById(R.id.sp_na_service_type);
        etAccountNumber = (EditText) view.findViewById(R.id.et_na_account_type);
        btnSave = (Button) view.findViewById(R.id.btn_na_save);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private void showToast(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDestroyView() {
        // The keyboard is hidden before the view is torn down, while the view still has a window
        // token.
        hideSoftKeyboard();
        super.onDestroyView();
        if (view != null) {
            ViewGroup parentViewGroup = (ViewGroup) view.getParent();
            if (parentViewGroup != null) {
                parentViewGroup.removeAllViews();
            }
        }
    }

    /**
     * Send add address request to server.
     */
    private void apiRequest() {
        // The progress dialog is shown before queueing; every branch of both listeners hides it
        // again.
        mDialog.showDialog();
        // Form-encoded POST built from getParams, with the access token header from getHeaders.
        StringRequest postRequest = new StringRequest(Request.Method.POST, Constants.baseUrl + "user/shipping_address_add",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jObj = new JSONObject(response);
                            int status = jObj.getInt("status");
                            String message = jObj.getString("message");
                            // Status 1 means the address was saved; any other status shows the
                            // server's message and keeps the form as typed.
                            if (status == 1) {
                                mDialog.hideDialog();
                                showToast(message);
                                // Going back first and clearing afterwards means the kept view is
                                // already empty if this fragment is shown again.
                                getBaseActivity().onBackPressed();
                                etName.setText("");
                                etAddress1.setText("");
                                etAddress2.setText("");
                                etAddress3.setText("");
                                etAddress4.setText("");
                                etAccountNumber.setText("");
                                etPostalCode.setText("");
                            } else {
                                mDialog.hideDialog();
                                showToast(message);
                            }
                        } catch (JSONException e) {
                            mDialog.hideDialog();
                            showToast("Unable to save address.\nPlease try again.");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mDialog.hideDialog();
                        try {
                            // Only a body that carries the session-expired error leads to logout;
                            // other failures, and bodies that cannot be read, say the address was
                            // not saved.
                            if (error.networkResponse != null) {
                                String body;
                                // The error body is decoded as UTF-8; a body without an "error"
                                // key throws JSONException and falls through to the generic toast.
                                body = new String(error.networkResponse.data, "utf-8");
                                JSONObject jso = new JSONObject(body);
                                String errorMessage = jso.getString("error");
                                if (errorMessage.equalsIgnoreCase(Constants.SESSION_EXPIRED)) {
                                    showToast(Constants.SESSION_MESSAGE);
                                    ((TestActivity) getBaseActivity()).logoutRequest();
                                    return;
                                }
                            }
                        } catch (JSONException | UnsupportedEncodingException exception) {
                        }
                        showToast("Unable to save address.\nPlease try again.");
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                // Authenticates with the access token stored in preferences; both requests in this
                // class send the same header.
                headers.put("X-API-KEY", preferenceManager.getUserRecord("ACCESS_TOKEN"));
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                // The postal code goes out as address5 and the name as attention_to; empty
                // optional fields are sent as empty strings.
                Map<String, String> params = new HashMap<>();
                params.put("login_id", loginId);
                params.put("attention_to", name);
                params.put("address1", address1);
                params.put("address2", address2);
                params.put("address3", address3);
                params.put("address4", address4);
                params.put("service_type", serviceType);
                params.put("accountno", accountNumber);
                params.put("address5", postalCode);
                return params;
            }
        };

        // Queued on the app-wide Volley queue; Volley delivers both listeners on the main thread,
        // so they may touch the views directly.
        AppController.getInstance().addToRequestQueue(postRequest);
    }

    /**
     * Loads the service types from the server into the service type spinner.
     */
    private void getServiceTypes() {
        mDialog.showDialog();
        // Cleared before the request so a second onCreateView does not append a second copy of the
        // types.
        stArray.clear();
        AsyncHttpClient client = null;
        try {
            client = new AsyncHttpClient();
            client.addHeader("X-API-KEY", preferenceManager.getUserRecord("ACCESS_TOKEN"));
            client.get(Constants.baseUrl + "user/get_service_types", new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    // The body is decoded with the platform default charset.
                    String response = new String(responseBody);
                    try {
                        mDialog.hideDialog();
                        JSONObject jsonResponse = new JSONObject(response);
                        status = jsonResponse.getInt("status");
                        message = jsonResponse.getString("message");
                        if (status == 1) {
                            JSONArray array = jsonResponse.getJSONArray("result");
                            // Types are added in server order from each element's SERVICE_TYPE; a
                            // missing key throws JSONException, which leaves the spinner without
                            // an adapter.
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject object = (JSONObject) array.get(i);
                                String shipTo = object.getString("SERVICE_TYPE");
                                stArray.add(shipTo);
                            }
                            if (stArray.size() > 0) {
                                // The placeholder is added only when the server returned types,
                                // e.g. ["A","B"] becomes ["Service type","A","B"]; index 0 is
                                // selected, so save still asks for a choice.
                                stArray.add(0,"Service type");
                                AdapterServiceTypeSpinner dataAdapter2 = new AdapterServiceTypeSpinner(context, stArray);
                                spServiceType.setAdapter(dataAdapter2);
                            } else {
                                mDialog.hideDialog();
                                showToast("Service type not found.");
                            }
                        } else {
                            // A non-1 status leaves the spinner without an adapter, so every save
                            // is rejected as lacking a service type.
                            showToast("Service type not found.");
                        }
                    } catch (JSONException e) {
                        mDialog.hideDialog();
                        showToast("Service type not found.");
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    mDialog.hideDialog();
                    String response;
                    try {
                        // With no response body, new String(null) throws NullPointerException,
                        // which the generic catch absorbs; only a session-expired body gives the
                        // user any feedback.
                        response = new String(responseBody);
                        JSONObject jsonResponse = new JSONObject(response);
                        String errorMessage = jsonResponse.getString("error");
                        if (errorMessage.equalsIgnoreCase(Constants.SESSION_EXPIRED)) {
                            showToast(Constants.SESSION_MESSAGE);
                            ((TestActivity) getBaseActivity()).logoutRequest();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        } catch (Exception e) {
            // Exceptions from building the client or starting the request hide the dialog, so it
            // is not left on screen.
            mDialog.hideDialog();
            e.printStackTrace();
        }
    }

}
