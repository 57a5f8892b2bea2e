/*
 * Shows the signed-in user's stored profile in editable fields, checks the edits when the
 * toolbar's done item is tapped, and posts them to the server's update_profile endpoint with
 * Volley. onCreateView fills the fields from KMLPreferenceManager once and caches the inflated
 * view. onOptionsItemSelected copies the field text into string fields, which the request's
 * getParams and the success handler read later, so they must be set before updateProfile runs. A
 * successful response writes the same values back into preferences, and a session-expired error
 * logs the user out through the parent.
 */
package com.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.AppController;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.business.kmlapp.MainActivity;
import com.calmeno.kml.R;
import com.manager.KMLPreferenceManager;
import com.utils.Constants;
import com.utils.KMLAnalytics;
import com.validation.ValidationUtils;
import com.widget.MyProgressDialog;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileFragment extends BaseFragment {

    /**
     * Set in onAttach to the host activity; used for toasts, the progress dialog and preference
     * access.
     */
    private Context context;
    /**
     * Cached inflated layout, kept across onCreateView calls so the fields are looked up and
     * filled only the first time.
     */
    private View view = null;
    private KMLPreferenceManager preferenceManager;
    private MyProgressDialog mDialog;
    private EditText etFirstName, etLastName, etEmail, etJobTitle, etComapny,
            etDeptt, etPhoneNumber, etAddress, etOrganication, etSkype,
            etWhatsApp;
    /**
     * Snapshot of the edited text, taken when done is tapped and read afterwards by getParams and
     * by the success callback that saves to preferences.
     */
    private String firstName;
    private String lastName;
    private String email;
    private String jobTitle;
    private String company;
    private String deptt;
    private String phoneNumber;
    private String address;
    private String organization;
    private String whatsApp = null;
    private String skype = null;
    /**
     * Re-read from the PERSON_ID record on every onCreateView and sent as the email parameter.
     */
    private String personId;
    private String deviceId;

    public ProfileFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast requires the host to be MainActivity; any other activity throws
        // ClassCastException here.
        this.context = activity;
        ((MainActivity) context).currentFragment = this;
    }

    public static ProfileFragment newInstance() {
        ProfileFragment profileFragment = new ProfileFragment();
        return profileFragment;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Pops only when more than one fragment is stacked. The size is captured once before the
        // loop, so it runs that many times even as popping shrinks the stack: with three entries,
        // popFragments is called three times.
        if (getParent().stackSize() > 1) {
            for (int i = 0, size = getParent().stackSize(); i < size; i++) {
                getParent().popFragments();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Only the first call inflates and fills; later calls return the same view, so on-screen
        // edits survive and stored values are not reloaded over them.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_profile, container, false);
            getParent().setupToolbar("#177B57", "Profile", R.drawable.menu_icon);
            setHasOptionsMenu(true);
            preferenceManager = KMLPreferenceManager.getInstance(context);
            mDialog = new MyProgressDialog(context);
            KMLAnalytics.screenTracking(getActivity(), Constants.PROFILE_FRAGMENT);
            etFirstName = (EditText) view
                    .findViewById(R.id.profile_first_name);
            etLastName = (EditText) view
                    .findViewById(R.id.profile_last_name);
            etEmail = (EditText) view
                    .findViewById(R.id.profile_email);
            etJobTitle = (EditText) view
                    .findViewById(R.id.profile_job_title);
            etComapny = (EditText) view
                    .findViewById(R.id.profile_company);
            etDeptt = (EditText) view
                    .findViewById(R.id.profile_department);
            etPhoneNumber = (EditText) view
                    .findViewById(R.id.profile_phone);
            etAddress = (EditText) view
                    .findViewById(R.id.profile_address);
            etOrganication = (EditText) view
                    .findViewById(R.id.profile_organization);
            etSkype = (EditText) view
                    .findViewById(R.id.profile_skype);
            etWhatsApp = (EditText) view
                    .findViewById(R.id.profile_whatsapp);

            // Stored records may hold the literal text "null" for missing values
            if (preferenceManager.getUserRecord("FIRST_NAME")
                    .equalsIgnoreCase("null")) {
                etFirstName.setText("");
            } else
                etFirstName.setText(preferenceManager
                        .getUserRecord("FIRST_NAME"));
            // Each record read here must be a non-null String, since equalsIgnoreCase is called on
            // it directly; a missing record would throw NullPointerException.
            if (preferenceManager.getUserRecord("LAST_NAME")
                    .equalsIgnoreCase("null")) {
                etLastName.setText("");
            } else
                etLastName.setText(preferenceManager
                        .getUserRecord("LAST_NAME"));
            // The email box shows PERSON_ID converted to lower case.
            if (preferenceManager.getUserRecord("PERSON_ID")
                    .equalsIgnoreCase("null")) {
                etEmail.setText("");
            } else
                etEmail.setText(preferenceManager
                        .getUserRecord("PERSON_ID").toLowerCase());
            if (preferenceManager.getUserRecord("JOB_TITLE")
                    .equalsIgnoreCase("null")) {
                etJobTitle.setText("");
            } else
                etJobTitle.setText(preferenceManager
                        .getUserRecord("JOB_TITLE"));
            if (preferenceManager.getUserRecord("COMPANY")
                    .equalsIgnoreCase("null")) {
                etComapny.setText("");
            } else
                etComapny.setText(preferenceManager
                        .getUserRecord("COMPANY"));
            if (preferenceManager.getUserRecord("DEPARTMENT")
                    .equalsIgnoreCase("null")) {
                etDeptt.setText("");
            } else
                etDeptt.setText(preferenceManager
                        .getUserRecord("DEPARTMENT"));
            if (preferenceManager.getUserRecord("CONTACT_NO")
                    .equalsIgnoreCase("null")) {
                etPhoneNumber.setText("");
            } else
                etPhoneNumber.setText(preferenceManager
                        .getUserRecord("CONTACT_NO"));
            if (preferenceManager.getUserRecord("COMPANY_ADDRESS")
                    .equalsIgnoreCase("null")) {
                etAddress.setText("");
            } else
                etAddress.setText(preferenceManager
                        .getUserRecord("COMPANY_ADDRESS"));
            if (preferenceManager.getUserRecord("ORGANIZATION")
                    .equalsIgnoreCase("null")) {
                etOrganication.setText("");
            } else
                etOrganication.setText(preferenceManager
                        .getUserRecord("ORGANIZATION"));
            if (preferenceManager.getUserRecord("SKYPEID")
                    .equalsIgnoreCase("null")) {
                etSkype.setText("");
            } else
                etSkype.setText(preferenceManager
                        .getUserRecord("SKYPEID"));
            if (preferenceManager.getUserRecord("WHATSAPPID")
                    .equalsIgnoreCase("null")) {
                etWhatsApp.setText("");
            } else
                etWhatsApp.setText(preferenceManager
                        .getUserRecord("WHATSAPPID"));
        }
        // Runs on every call, even when the cached view is reused, so personId and deviceId follow
        // the currently stored values.
        personId = preferenceManager.getUserRecord("PERSON_ID");
        deviceId = preferenceManager.getDeviceId();
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Supplies the done item whose id is handled in onOptionsItemSelected.
        inflater.inflate(R.menu.menu_with_done_button, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle item selection
        int id = item.getItemId();
        switch (id) {

            case R.id.action_done_profile:
                // The values are kept in fields rather than locals because getParams and the
                // success callback read them after this method has returned.
                firstName = "" + etFirstName.getText().toString();
                lastName = "" + etLastName.getText().toString();
                email = "" + etEmail.getText().toString();
                jobTitle = "" + etJobTitle.getText().toString();
                company = "" + etComapny.getText().toString();
                deptt = "" + etDeptt.getText().toString();
                phoneNumber = "" + etPhoneNumber.getText().toString();
                address = "" + etAddress.getText().toString();
                organization = "" + etOrganication.getText().toString();
                skype = "" + etSkype.getText().toString();
                whatsApp = "" + etWhatsApp.getText().toString();
                // Checks run in order and stop at the first failure, so only one toast appears; a
                // length check counts as failed when the helper returns true for the 40 limit. If
                // both first and last name fail, only the first-name toast shows.
                if (ValidationUtils.isTextMixLenghtValid(etFirstName, 40)) {
                    showToast("First Name is too long.");
                } else if (ValidationUtils.isTextMixLenghtValid(etLastName, 40)) {
                    showToast("Last Name is too long.");
                } else if (ValidationUtils.isTextMixLenghtValid(etJobTitle, 40)) {
                    showToast("Job title is too long.");
                } else if (ValidationUtils.isTextMixLenghtValid(etComapny, 40)) {
                    showToast("Company name is too long.");
                } else if (ValidationUtils.isTextMixLenghtValid(etDeptt, 40)) {
                    showToast("Deptt name is too long.");
                } else if (!phoneNumber.equals("")
                        && (ValidationUtils
                        .isValidPhoneNum(phoneNumber))) {
                    showToast("Not a valid phone number");
                } else if (ValidationUtils.isTextMixLenghtValid(etAddress, 40)) {
                    showToast("Address is too long.");
                } else if (ValidationUtils.isTextMixLenghtValid(etOrganication, 40)) {
                    showToast("Organization name is too long.");
                } else if (!whatsApp.equals("") && ValidationUtils.isValidPhoneNum(whatsApp)) {
                    showToast("Not a valid Whatsapp number.");
                } else if (ValidationUtils.isTextMixLenghtValid(etSkype, 40)) {
                    showToast("Skype id is too long.");
                } else {
                    // Reached only when every check above passed.
                    updateProfile();
                }
                break;
        }
        // Every item, handled or not, ends with the superclass result.
        return super.onOptionsItemSelected(item);
    }

    private void showToast(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private void updateProfile() {
        // The keyboard is hidden and the progress dialog shown before queueing; each callback
        // branch below hides the dialog again.
        hideSoftKeyboard();
        mDialog.showDialog();
        StringRequest postRequest = new StringRequest(Request.Method.POST,
                Constants.baseUrl + "user/update_profile", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    // Status 1 means success, and only then are the submitted values copied into
                    // preferences, so stored data changes only after the server accepts it. Any
                    // other status shows the server's message text.
                    if (jsonResponse.getInt("status") == 1) {
                        mDialog.hideDialog();
                        showToast("profile updated.");
                        preferenceManager.updateUserProfile(firstName, lastName, jobTitle, company, deptt, phoneNumber, address, organization, skype, whatsApp);
                    } else {
                        mDialog.hideDialog();
                        showToast(jsonResponse.getString("message"));
                    }

                } catch (JSONException e) {
                    // Reached when the body is not JSON or lacks status or message.
                    mDialog.hideDialog();
                    showToast("Oops, Something went wrong.");
                }
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mDialog.hideDialog();
                        try {
                            // Only errors carrying a network response are examined; errors without
                            // one just close the dialog with no toast.
                            if (error.networkResponse != null) {
                                String responseBody = new String(error.networkResponse.data, "utf-8");
                                JSONObject jsonObject = new JSONObject(responseBody);
                                String errorCode = jsonObject.getString("error");
                                // Only the session-expired code acts, showing the session message
                                // and asking the parent to log out. Other codes, and bodies that
                                // fail to parse, are ignored by the empty catches.
                                if (errorCode.equalsIgnoreCase(Constants.SESSION_EXPIRED)
                                        ) {
                                    showToast(Constants.SESSION_MESSAGE);
                                    getParent().logoutRequest();
                                }
                            }
                        } catch (JSONException e) {

                        } catch (UnsupportedEncodingException e) {

                        }
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Volley calls getParams when it builds the POST body, so these are the values
                // captured when done was tapped. The email sent is the stored personId, not the
                // text of the email field.
                params.put("email", personId);
                params.put("first_name", firstName);
                params.put("last_name", lastName);
                params.put("organization", organization);
                params.put("job_title", jobTitle);
                params.put("company", company);
                params.put("department", deptt);
                params.put("contact_no", phoneNumber);
                params.put("company_address", address);
                params.put("skype_id", skype);
                params.put("whatsapp_id", whatsApp);
                params.put("device_no", deviceId);
                params.put("device_type", "ANDROID");
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                // The stored access token goes in the X-API-KEY header of the request.
                headers.put("X-API-KEY", preferenceManager.getUserRecord("ACCESS_TOKEN"));
                return headers;
            }

        };
        // Queued on the app-wide request queue; the callbacks run later, after this method
        // returns.
        AppController.getInstance().addToRequestQueue(postRequest);
    }

    public void hideSoftKeyboard() {

        // Uses the cached view's context and window token, so it must run after onCreateView has
        // set view.
        InputMethodManager inputManager = (InputMethodManager) view.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        IBinder binder = view.getWindowToken();
        inputManager.hideSoftInputFromWindow(binder,
                InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
